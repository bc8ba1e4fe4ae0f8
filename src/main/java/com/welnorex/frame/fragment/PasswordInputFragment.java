/*
 * Payment dialog that shows the order price and a grid password field. Once the grid is full, the
 * entered password is sent in a "paid" request for the given order, shop and user. The
 * four-argument constructor also stores its values in the arguments, and onCreate reads them back
 * so they survive re-creation through the empty constructor. An accepted payment posts OrderEven,
 * which makes OrderFragment reload, and then closes the dialog; a refusal or an error clears the
 * grid for another try.
 */
package com.welnorex.frame.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.OrderApi;
import com.welnorex.frame.even.OrderEven;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PasswordInputFragment extends DialogFragment implements
		View.OnClickListener {

	@ViewInject(R.id.gpv)
	private GridPasswordView gpv;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	private String password;
	private OrderApi orderApi;
	private ApiClient apiClient;
	private Double price;
	private Integer oid;
	private Integer shop_id;
	private Integer uid;

	/**
	 * For the system's re-creation of the dialog: onCreate takes the values back from the
	 * arguments.
	 */
	public PasswordInputFragment() {
	}

	/**
	 * The payment values are passed in here and kept in fields and in the arguments.
	 */
	public PasswordInputFragment(Double price, Integer oid, Integer shop_id,
			Integer uid) {
		this.price = price;
		this.oid = oid;
		this.shop_id = shop_id;
		this.uid = uid;
		Bundle args = new Bundle();
		args.putSerializable("price", price);
		args.putSerializable("oid", oid);
		args.putSerializable("shop_id", shop_id);
		args.putSerializable("uid", uid);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments getArguments() is null, so the dialog must first be created through
		// the four-argument constructor.
		price = (Double) getArguments().getSerializable("price");
		oid = (Integer) getArguments().getSerializable("oid");
		shop_id = (Integer) getArguments().getSerializable("shop_id");
		uid = (Integer) getArguments().getSerializable("uid");
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.password_input_fragment,
				container);
		ViewUtils.inject(this, view);
		// The price is joined through Double's string form, so 12.5 shows as "￥12.5" and 12.0 as
		// "￥12.0".
		tv_price.setText("￥" + price);
		gpv.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onMaxLength(String psw) {
				// Filling every cell of the grid is what triggers the payment; there is no
				// separate confirm step.
				password = psw;
				orderPay();
			}

			public void onChanged(String psw) {

			}
		});
		initRgView();
		return view;
	}

	private void initRgView() {
	}

	@Override
	public void onClick(View v) {
		// Both buttons only close the dialog; payment is sent from onMaxLength, never from the
		// define button.
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_define:
			dismiss();
			break;
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		// The dialog window gets a fully transparent background before super runs.
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#00000000")));
		super.onActivityCreated(arg0);
	}

	private void orderPay() {
		// A new request object and client are built for each attempt, carrying the password from
		// the grid.
		orderApi = new OrderApi();
		apiClient = new ApiClient(getActivity());
		orderApi.uid = uid;
		orderApi.act = "paid";
		orderApi.oid = oid;
		orderApi.paymoney = price;
		orderApi.pay_method = 1;
		orderApi.pay_pass = password;
		orderApi.sid = shop_id;
		apiClient.api(orderApi, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(getActivity(), "付款中...");
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				if (StringUtils.isNotBlank(jsonStr)) {
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						// The payment counts as accepted only when success is true and result
						// equals 1. optBoolean gives false and optInt gives 0 for missing keys, so
						// a reply without them counts as refused.
						boolean success = jsonObject.optBoolean("success");
						int result = jsonObject.optInt("result");
						String error_msg = jsonObject.optString("error_msg");
						// The server's error_msg is shown in a toast on both success and refusal.
						ToastUtils.showShortToast(getActivity(), error_msg);
						if (success && result == 1) {
							// Posted before dismiss, so subscribers such as OrderFragment reload
							// while this dialog closes.
							EventBus.getDefault().post(new OrderEven());
							dismiss();
						} else {
							// A refused payment clears the grid for another try, as onError does.
							gpv.clearPassword();
						}
					} catch (Exception e) {
						// A reply that is not valid JSON is only printed; the loading dialog is
						// already closed but the grid keeps the password.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(String error) {
				ToastUtils.showShortToast(getActivity(), error);
				ProgressDialogUtil.closeLoadingDialog();
				gpv.clearPassword();
				// After clearing the grid, ApiListener's own onError handling still runs.
				super.onError(error);
			}

		}, true);

	}

}
