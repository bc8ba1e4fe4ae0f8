/*
 * Tops up the user's balance. The chosen pay method code is changed through ChosePayMethodActivity
 * and shown by showPaymethod. recharge checks the amount, records it in UserInfoUtils and sends an
 * OrderApi "recharge" request. On success the returned PaidModel goes to wxPay or to aliPay. wxPay
 * only sends a request to the WeChat SDK, while aliPay runs PayTask on a worker thread and reports
 * its result with a toast.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.OrderApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.PaidModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;

import java.lang.reflect.Type;

/**
 * 充值: pay_method 1 Alipay, 2 WeChat.
 */
public class RechargeActivity extends Activity {

	/**
	 * Request code that pairs startActivityForResult with the check in onActivityResult.
	 */
	private static final int CHOSE_PAYMETHOD = 1;

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.et_money)
	private EditText et_money;
	@ViewInject(R.id.rl_paymethod)
	private RelativeLayout rl_paymethod;
	@ViewInject(R.id.tv_paymethod)
	private TextView tv_paymethod;
	@ViewInject(R.id.btn_recharge)
	private Button btn_recharge;

	/**
	 * Pay method code sent as pay_method. 2, the default, pays by WeChat and any other value pays
	 * by Alipay; on screen only 1 shows as Alipay.
	 */
	private int paymethod = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_activity);
		ViewUtils.inject(this);
		tv_tittle.setText("充值");
		showPaymethod();
	}

	private void showPaymethod() {
		tv_paymethod.setText(paymethod == 1 ? "支付宝" : "微信");
	}

	@OnClick({ R.id.ibtn_back, R.id.rl_paymethod, R.id.btn_recharge })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.rl_paymethod:
			Intent intent = new Intent(this, ChosePayMethodActivity.class);
			intent.putExtra("paymethod", paymethod);
			startActivityForResult(intent, CHOSE_PAYMETHOD);
			break;
		case R.id.btn_recharge:
			recharge();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a missing intent keeps the current method; a result without the
		// extra falls back to 2.
		if (requestCode == CHOSE_PAYMETHOD && resultCode == RESULT_OK && data != null) {
			paymethod = data.getIntExtra("paymethod", 2);
			showPaymethod();
		}
	}

	private void recharge() {
		String text = et_money.getText().toString().trim();
		double money;
		// Non-numeric text such as "" or "abc" becomes 0, so the single check below rejects it
		// along with zero and negative amounts.
		try {
			money = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0) {
			ToastUtils.showShortToast(this, "请输入正确的充值金额");
			return;
		}
		// The trimmed text, not the parsed number, is stored: "10.50" stays "10.50" while paymoney
		// is 10.5. Both globals are set before the request is sent.
		UserInfoUtils.total_fee = text;
		UserInfoUtils.pay_channel = 1;

		OrderApi api = new OrderApi();
		api.act = "recharge";
		api.uid = UserInfoUtils.getUserInfo().uid;
		api.paymoney = money;
		api.pay_method = paymethod;
		new ApiClient(this).api(api, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(RechargeActivity.this, "提交中...");
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(RechargeActivity.this, error);
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				try {
					Type type = new TypeToken<BaseModel<PaidModel>>() {
					}.getType();
					BaseModel<PaidModel> base = new Gson().fromJson(jsonStr, type);
					// Both the success flag and a result are required; otherwise the server's
					// error_msg is shown.
					if (base.success && base.result != null) {
						if (paymethod == 2) {
							wxPay(base.result);
						} else {
							aliPay(base.result);
						}
					} else {
						ToastUtils.showShortToast(RechargeActivity.this, base.error_msg);
					}
				} catch (Exception e) {
					LogUtil.ErrorLog(e);
				}
			}
		}, true);
	}

	private void wxPay(PaidModel paid) {
		// The app id from the server is used both to create and to register the WeChat API before
		// the request is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(this, paid.appid);
		api.registerApp(paid.appid);
		PayReq req = new PayReq();
		req.appId = paid.appid;
		req.partnerId = paid.partnerid;
		req.prepayId = paid.prepayid;
		// The package value is a fixed string; every other field comes from the server reply.
		req.packageValue = "Sign=WXPay";
		req.nonceStr = paid.noncestr;
		req.timeStamp = paid.timestamp;
		req.sign = paid.sign;
		api.sendReq(req);
	}

	private void aliPay(PaidModel paid) {
		// Builds the Alipay order string as key="value" pairs joined by & in the order shown,
		// ending with the server-supplied sign and sign_type.
		final String orderInfo = "partner=\"" + paid.partner + "\"&seller_email=\""
				+ paid.seller_email + "\"&out_trade_no=\"" + paid.out_trade_no
				+ "\"&subject=\"" + paid.subject + "\"&body=\"" + paid.body
				+ "\"&total_fee=\"" + paid.total_fee + "\"&notify_url=\"" + paid.notify_url
				+ "\"&service=\"" + paid.service + "\"&payment_type=\"" + paid.payment_type
				+ "\"&_input_charset=\"" + paid._input_charset + "\"&sign=\"" + paid.sign
				+ "\"&sign_type=\"" + paid.sign_type + "\"";
		// PayTask blocks, so it runs off the main thread.
		new Thread() {
			@Override
			public void run() {
				// A reply that contains resultStatus={9000} counts as success; anything else,
				// including null, counts as not completed.
				final String result = new PayTask(RechargeActivity.this).pay(orderInfo, true);
				// Toasts must be shown on the main thread, so the result is posted back to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null && result.contains("resultStatus={9000}")) {
							ToastUtils.showShortToast(RechargeActivity.this, "充值成功");
						} else {
							ToastUtils.showShortToast(RechargeActivity.this, "支付未完成");
						}
					}
				});
			}
		}.start();
	}
}
