/*
 * Builds an order from the cart items passed in the intent and submits it for the logged-in user.
 * On creation it loads the user's default delivery address and the shop's allowed payment modes in
 * two requests, each filling fields and labels when it returns. The user may pick another address
 * through AddressListActivity, switch payment mode once an address is shown, and choose a delivery
 * time for today. Submitting requires both an address id and a mode, then sends the cart item ids,
 * time, mode and remark, and on success opens the main tab screen and closes this one.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.adapter.SumbitOrderProductAdapter;
import com.welnorex.frame.api.AddressApi;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.CartApi;
import com.welnorex.frame.api.OrderApi;
import com.welnorex.frame.api.ShopApi;
import com.welnorex.frame.dialog.PayMethodDialog;
import com.welnorex.frame.dialog.WarningDialogBlue;
import com.welnorex.frame.model.AddressListModel;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.CartDataIntentModel;
import com.welnorex.frame.model.CartModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.DateUtils;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.welnorex.frame.widget.ListViewForScrollView;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class OrderSubmitActivity extends Activity implements
		View.OnClickListener {
	@ViewInject(R.id.rl_address)
	private RelativeLayout rl_address;
	@ViewInject(R.id.tv_time_chose)
	private TextView tv_time_chose;
	@ViewInject(R.id.lv_product_list)
	private ListViewForScrollView listView;
	@ViewInject(R.id.btn_sumbit)
	private Button btn_sumbit;
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.tv_paymethod)
	private TextView tv_paymethod;
	@ViewInject(R.id.rl_paymethod)
	private RelativeLayout rl_paymethod;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_phone)
	private TextView tv_phone;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_tips)
	private TextView tv_tips;
	@ViewInject(R.id.et_mark)
	private EditText et_mark;
	private AddressApi addressApi;
	private ApiClient apiClient;
	private OrderApi api;
	private CartApi cartApi;
	private ShopApi shopApi;
	private UserModel userModel;
	private TimePickerDialog tpd;
	private Boolean isLogin;
	private String time;
	/**
	 * Cart items from the intent model; the first item supplies the shop id used to ask for
	 * payment modes.
	 */
	private List<CartModel> list;
	private String cids;
	/**
	 * Id of the chosen delivery address; it stays null until an address arrives, and submitDate
	 * refuses to send while it is null.
	 */
	private Integer aid;
	private AddressListModel addressListModel;
	private String remark;
	private SumbitOrderProductAdapter adapter;
	private Integer sid;
	/**
	 * Payment mode code sent with the order; "1" is shown as online payment and any other value as
	 * cash on delivery.
	 */
	private String mode;
	/**
	 * Payment modes the shop allows, in server order; the first one becomes the default mode.
	 */
	private List<String> trading_mode;
	private CartDataIntentModel cartDataIntentModel;
	/**
	 * 支付类型
	 */
	private int pay_type = 1;
	private String TAG = OrderSubmitActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_submit_activity);
		LogUtil.Log(TAG, "onCreate");
		ViewUtils.inject(this);
		// Without a model in the intent, list and sid stay null, so the product list stays empty
		// and the mode request goes out with a null shop id.
		cartDataIntentModel = (CartDataIntentModel) this.getIntent()
				.getSerializableExtra("model");
		if (cartDataIntentModel != null) {
			list = cartDataIntentModel.list;
			sid = list.get(0).shop_id;
		}
		apiClient = new ApiClient(this);
		addressListModel = new AddressListModel();
		// Must run before loadData, which reads userModel.uid for the default address request.
		checkLogin();
		init();
		loadData();
		getTradingMode();
	}

	private void checkLogin() {
		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
		}
	}

	/**
	 * Joins the cart item ids into a comma-separated string, for example ids 3, 7 and 9 give
	 * "3,7,9". The first item starts the string because cids is emptied first, as a submit may
	 * be tried again.
	 */
	private void getCids() {
		cids = null;
		for (int i = 0; i < list.size(); i++) {
			cids = StringUtils.isEmpty(cids) ? list.get(i).id + "" : cids + ","
					+ list.get(i).id;

		}
	}

	/**
	 * Asks for the user's default address; when the reply has a result it becomes the current
	 * address and its id sets aid, otherwise the tip stays visible and aid stays null.
	 */
	private void loadData() {
		addressApi = new AddressApi();
		addressApi.act = "get_default";
		addressApi.uid = userModel.uid;
		apiClient.api(addressApi, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(
						OrderSubmitActivity.this, "数据加载中...");
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				if (StringUtils.isNotBlank(jsonStr)) {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<AddressListModel>>() {
					}.getType();
					BaseModel<AddressListModel> base = gson.fromJson(jsonStr,
							type);
					if (base.result != null) {
						addressListModel = base.result;
						aid = addressListModel.id;
						setAddress();
					}
				}
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}
		}, true);
	}

	/**
	 * Fills the address labels from addressListModel and only now makes the payment row clickable,
	 * so the mode dialog cannot open before an address has been loaded or picked.
	 */
	protected void setAddress() {
		tv_tips.setVisibility(View.GONE);
		tv_name.setText("联系人:" + addressListModel.conisgnee);
		tv_phone.setText(addressListModel.mobile);
		tv_address.setText("地址:" + addressListModel.address);
		rl_paymethod.setOnClickListener(this);
	}

	protected void setAdapter() {
		// The adapter is only created when there is at least one cart item.
		if (list != null && list.size() > 0) {
			adapter = new SumbitOrderProductAdapter(this, list);
			listView.setAdapter(adapter);
		}
	}

	private void init() {
		tv_tittle.setText("提交订单");
		ibtn_back.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		tv_time_chose.setOnClickListener(this);
		btn_sumbit.setOnClickListener(this);
		setAdapter();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back asks whether to empty the cart; confirming flushes it on the server, returns
		// RESULT_OK and leaves the screen, while cancelling stays here.
		case R.id.ibtn_back:
			WarningDialogBlue.Builder builder = new WarningDialogBlue.Builder(
					this);
			builder.setTitle("确认清空购物车吗？");
			builder.setPositiveButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, int which) {
					dialog.dismiss();
					clearCart();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					onBackPressed();
				}
			});
			builder.setNegativeButton(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.create().show();
			break;
		case R.id.btn_sumbit:
			submitDate();
			break;
		case R.id.rl_address:
			Intent intent = new Intent(OrderSubmitActivity.this,
					AddressListActivity.class);
			// Request code 14 is matched again in onActivityResult to pick up the chosen address.
			intent.putExtra("tag", 14);
			startActivityForResult(intent, 14);
			break;
		case R.id.rl_paymethod:
			showMethodDialog();
			break;
		case R.id.tv_time_chose:
			initTime();
			break;

		}
	}

	/**
	 * Checks run in order: address first, then payment mode, so the user only sees one
	 * missing-field message per tap.
	 */
	private void submitDate() {
		if (aid == null) {
			ToastUtils.showShortToast(this, "请选择您的收货地址");
		} else if (StringUtils.isEmpty(mode)) {
			ToastUtils.showShortToast(this, "请选择您的支付方式");
		} else {
			if (StringUtils.isEmpty(time)) {
				// current time in seconds
				time = (System.currentTimeMillis() + "").substring(0, 10);
			}
			remark = et_mark.getText().toString();
			// Rebuilds cids from the whole cart on each try, so a repeated submit sends the same
			// ids.
			getCids();
			api = new OrderApi();
			// A new client is made for each submit, replacing the one used by the earlier
			// requests.
			apiClient = new ApiClient(this);
			api.act = "add";
			api.uid = userModel.uid;
			api.aid = aid;
			api.cid = cids;
			api.pay_type = pay_type;
			api.time = time;
			api.mode = mode;
			api.user_remark = remark;
			apiClient.api(api, new ApiListener() {
				@Override
				public void onStart() {
					ProgressDialogUtil.createLoadingDialog(
							OrderSubmitActivity.this, "提交订单中...");
				}

				@Override
				public void onComplete(String jsonStr) {
					ProgressDialogUtil.closeLoadingDialog();
					if (StringUtils.isNotBlank(jsonStr)) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(jsonStr);
							boolean success = jsonObject.optBoolean("success");
							int result = jsonObject.optInt("result");
							String error_msg = jsonObject
									.optString("error_msg");
							// The server message is shown on every reply, success or not.
							ToastUtils.showShortToast(OrderSubmitActivity.this,
									error_msg);
							// Success needs both the success flag and a positive result; anything
							// else leaves the user on this screen to try again.
							if (success && result > 0) {
								setResult(RESULT_OK);
								Intent intent = new Intent(
										OrderSubmitActivity.this,
										MainTabActivity.class);
								// Tab index 1 selects which tab MainTabActivity opens on.
								intent.putExtra("tab", 1);
								startActivity(intent);
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onError(String error) {
					ProgressDialogUtil.closeLoadingDialog();
					ToastUtils.showShortToast(OrderSubmitActivity.this, error);
				}

				@Override
				public void onException(Exception e) {
					ProgressDialogUtil.closeLoadingDialog();
					LogUtil.ErrorLog(e);
				}
			}, true);
		}
	}

	/**
	 * Lets the user pick an hour and minute for today; the picker opens at the current time in
	 * 12-hour style.
	 */
	private void initTime() {
		Time ttime = new Time();
		ttime.setToNow();
		final int nyear = ttime.year;
		// Time.month counts from 0, so one is added; month index 2 gives 3.
		final int nmonth = ttime.month + 1;
		final int nday = ttime.monthDay;
		int nhour = ttime.hour;
		int nminute = ttime.minute;
		TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Minutes are not padded, so picking 9:05 shows "9:5".
				tv_time_chose.setText(hourOfDay + ":" + minute);
				// Builds "year-month-day-hour-minute" with today's date and the picked time, for
				// example a pick of 14:30 ends in "-14-30", and DateUtils.getTime turns it into
				// the value sent as time.
				String ntime = nyear + "-" + nmonth + "-" + nday + "-"
						+ hourOfDay + "-" + minute;
				time = DateUtils.getTime(ntime);
				tpd.dismiss();
			}
		};
		tpd = new TimePickerDialog(this, otsl, nhour, nminute, false);
		tpd.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 14 with RESULT_OK replace the address; a cancelled pick
		// keeps the current one.
		if (resultCode == RESULT_OK && requestCode == 14) {
			addressListModel = (AddressListModel) data
					.getSerializableExtra("data");
			aid = addressListModel.id;
			setAddress();
		}
	}

	/**
	 * Asks the shop for its payment modes and takes the first entry as the default mode and label;
	 * an empty or missing list leaves mode empty, which blocks submitting.
	 */
	private void getTradingMode() {
		apiClient = new ApiClient(this);
		shopApi = new ShopApi();
		shopApi.act = "trading_mode";
		shopApi.sid = sid;
		apiClient.api(shopApi, new ApiListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(String jsonStr) {
				if (StringUtils.isNotBlank(jsonStr)) {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<List<String>>>() {
					}.getType();
					BaseModel<List<String>> base = gson
							.fromJson(jsonStr, type);
					if (base.result != null && base.result.size() > 0) {
						trading_mode = base.result;
						mode = trading_mode.get(0);
						if (mode.equals("1")) {
							tv_paymethod.setText("网上支付");
						} else {
							tv_paymethod.setText("货到付款");
						}
					}
				}
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(OrderSubmitActivity.this, error);
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}
		}, true);
	}

	/**
	 * Offers the modes from getTradingMode; the first option takes index 0 and the second takes
	 * index 1, so the second one needs the list to hold two entries.
	 */
	protected void showMethodDialog() {
		PayMethodDialog.Builder builder = new PayMethodDialog.Builder(this);
		builder.setList(trading_mode);
		builder.setmethod1ClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mode = trading_mode.get(0);
				if (mode.equals("1")) {
					tv_paymethod.setText("网上支付");
				} else {
					tv_paymethod.setText("货到付款");
				}
				dialog.dismiss();
			}
		});
		builder.setmethod2ClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mode = trading_mode.get(1);
				if (mode.equals("1")) {
					tv_paymethod.setText("网上支付");
				} else {
					tv_paymethod.setText("货到付款");
				}
				dialog.dismiss();
			}
		});
		builder.setcancleClickListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back key press is reported as handled, so the hardware back key does not leave
		// the screen; the back button in the title bar calls onBackPressed directly and still
		// works.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Empties the user's cart on the server with the flush action; the reply only closes any
	 * loading dialog and reports errors.
	 */
	private void clearCart() {
		cartApi = new CartApi();
		apiClient = new ApiClient(OrderSubmitActivity.this);
		cartApi.act = "flush";
		cartApi.uid = userModel.uid;
		apiClient.api(cartApi, new ApiListener() {
			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				ToastUtils.showShortToast(OrderSubmitActivity.this, error);
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}
		}, true);
	}

}
