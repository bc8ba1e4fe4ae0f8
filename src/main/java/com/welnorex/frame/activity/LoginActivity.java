/*
 * Runs phone-number login with an SMS code. The send button checks the number, starts a 60-second
 * countdown that locks the button, and requests a code. The login button needs a push registration
 * id, a valid number and a non-empty code before it sends a check request. On success it stores
 * the returned user together with the typed phone number and finishes with RESULT_OK. The
 * TimeCount instance is shared by both paths and cancelled in onDestroy.
 */
package com.welnorex.frame.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.CaptchaApi;
import com.welnorex.frame.api.UserApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;
import com.umeng.message.UmengRegistrar;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class LoginActivity extends FragmentActivity {
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_captcha)
	private EditText et_captcha;
	@ViewInject(R.id.btn_login)
	private Button btn_login;
	@ViewInject(R.id.btn_sendCaptcha)
	private Button btn_sendCaptcha;

	private CaptchaApi api;
	private ApiClient apiClient;
	private String phone;
	private String captcha;

	private UserApi loginApi;
	/**
	 * One countdown is shared for the activity's lifetime. Calling start() again restarts it from
	 * 60 seconds.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		ViewUtils.inject(this);
		// Total time is 60000 ms with a tick every 1000 ms, so the button label counts down in
		// whole seconds.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
		initview();
	}

	private void initview() {
		tv_tittle.setText("快捷登录");
	}

	@Override
	protected void onDestroy() {
		// Cancels the timer so that ticks do not touch the button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

	/**
	 * xUtils binds this one method to all three ids through the annotation, after ViewUtils.inject
	 * has run.
	 */
	@OnClick({ R.id.btn_login, R.id.ibtn_back, R.id.btn_sendCaptcha })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.btn_sendCaptcha:
			phone = et_phone.getText().toString();
			// The number is tested first for empty and then for mobile format. A failure stops the
			// send and does not start the countdown.
			if (phone.equals("") || !StringUtils.isMobileNO(phone)) {

				Toast.makeText(LoginActivity.this, "请检查手机号码", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the request is made, so the button stays locked for
				// the full minute even if the request fails.
				time.start();// 开始计时
				sendVerifyCode();
			}
			break;
		case R.id.btn_login:
			login();
			break;

		default:
			break;
		}
	}

	public void sendVerifyCode() {
		apiClient = new ApiClient(LoginActivity.this);
		api = new CaptchaApi();
		api.phone = phone;
		// 请求验证码
		apiClient.api(api, new ApiListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onException(Exception e) {
				LogUtil.ErrorLog(e);
			}

			@Override
			public void onError(String error) {
				LogUtil.Log(error);
				Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(String jsonStr) {

				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					boolean success = jsonObject.optBoolean("success");
					int result = jsonObject.optInt("result");
					String error_msg = jsonObject.optString("error_msg");
					// The server's error_msg is shown on every parsed reply, whatever success
					// says, so it carries both the success and the failure message.
					ToastUtils.showShortToast(LoginActivity.this, error_msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	public void login() {
		// Reads the push registration id. An empty id means the device is not registered yet, and
		// login stops here with a message.
		String device_token = UmengRegistrar
				.getRegistrationId(LoginActivity.this);
		if (StringUtils.isEmpty(device_token)) {
			ToastUtils.showShortToast(LoginActivity.this, "设备注册中,请稍等,如果长时间注册未成功,请检查网络");
			return;
		}
		phone = et_phone.getText().toString();
		if (phone.equals("") || !StringUtils.isMobileNO(phone)) {
			Toast.makeText(LoginActivity.this, "请检查手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		captcha = et_captcha.getText().toString();
		if (captcha.equals("")) {
			Toast.makeText(LoginActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		apiClient = new ApiClient(LoginActivity.this);
		loginApi = new UserApi();
		loginApi.phone = phone;
		loginApi.captcha = captcha;
		loginApi.act = "check";
		loginApi.device_id = device_token;

		apiClient.api(loginApi, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(LoginActivity.this, "登录中...");
			}

			@Override
			public void onException(Exception e) {
				LogUtil.ErrorLog(e);
				ProgressDialogUtil.closeLoadingDialog();

			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.Log(error);
				Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<UserModel>>() {
					}.getType();
					// BaseModel carries success, error_msg and the user as result. A reply that
					// does not parse is caught below and only printed.
					BaseModel<UserModel> base = gson.fromJson(jsonStr, type);

					// The server message is shown both on success and on failure.
					Toast.makeText(LoginActivity.this, base.error_msg, Toast.LENGTH_SHORT)
							.show();
					if (base.success && base.result != null) {
						UserModel userModel = base.result;
						// The phone number entered here is set on the returned user before it is
						// stored.
						userModel.phone = phone;
						UserInfoUtils.setUserInfo(userModel);
						// Tells the calling screen that login worked before this screen closes.
						setResult(RESULT_OK);
						finish();
					} else {
						LogUtil.Log(base.error_msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, true);
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Takes the total time and the tick interval in milliseconds. onCreate passes 60000 and
		 * 1000.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label, the click state and the base colour once the minute is over.
			btn_sendCaptcha.setText("获取验证码");
			btn_sendCaptcha.setClickable(true);
			btn_sendCaptcha.setTextColor(getResources().getColor(R.color.base));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_sendCaptcha.setClickable(false);
			btn_sendCaptcha.setTextColor(Color.GRAY);
			// Integer division drops the fraction, so 45300 ms left shows 45.
			btn_sendCaptcha.setText("请稍等...(" + millisUntilFinished / 1000 + ")");
		}
	}
}
