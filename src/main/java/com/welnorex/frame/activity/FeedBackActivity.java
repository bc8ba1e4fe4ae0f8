/*
 * Lets the logged-in user type feedback and submit it together with their uid and phone number,
 * then closes the screen once the server accepts it. onCreate wires the views and reads the login
 * state. The submit click checks that the text is not empty and sends a request, and the listener
 * turns the JSON reply into a toast.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.FeedbackApi;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.StringUtils;
import com.welnorex.frame.utils.ToastUtils;
import com.welnorex.frame.utils.UserInfoUtils;

import org.json.JSONObject;

/**
 * 
 * 意见反馈
 * 
 * 
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private ApiClient apiClient;
	
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;

	/**
	 * Only checkLogin sets these fields. feedback() reads uid and phone from userModel, so
	 * submitting relies on a logged-in user.
	 */
	private Boolean isLogin;
	private UserModel userModel;
	private FeedbackApi feedbackApi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		ViewUtils.inject(this);
		checkLogin();
		init();
	}

	private void checkLogin() {
		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
		}
	}

	private void init() {
		tv_tittle.setText("意见反馈");
		ibtn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			feedback();
			break;
			case R.id.ibtn_back:	
			onBackPressed();
			break;
		default:
			break;
		}

	}

	private void feedback() {
		// The text is taken as typed, without trimming, so input made only of spaces passes
		// whatever StringUtils.isEmpty checks.
		String string = et_content.getText().toString();
		if(StringUtils.isEmpty(string)){
			ToastUtils.showShortToast(this, "请输入您的意见！");
		}else{
			// A new client and request are made on each submit, so every press sends its own
			// request.
			apiClient = new ApiClient(this);
			feedbackApi = new FeedbackApi();
			feedbackApi.act = "add";
			feedbackApi.uid = userModel.uid;
			// The account's phone number is sent as the contact field, and the user is not asked
			// for one.
			feedbackApi.contactway = userModel.phone;
			feedbackApi.content = string;

			apiClient.api(feedbackApi, new ApiListener() {
				
				@Override
				public void onStart() {
					ProgressDialogUtil.createLoadingDialog(FeedBackActivity.this, "反馈中...");
				}

				@Override
				public void onError(String error) {
					ProgressDialogUtil.closeLoadingDialog();
					Toast.makeText(FeedBackActivity.this, error, Toast.LENGTH_SHORT).show();
				}

				// Hands the exception to the base listener. This handler does not close the
				// loading dialog or show a toast itself.
				@Override
				public void onException(Exception e) {
					super.onException(e);
				}

				@Override
				public void onComplete(String jsonStr) {
					ProgressDialogUtil.closeLoadingDialog();
					// For a blank reply, the dialog is closed and nothing else is shown.
					if (StringUtils.isNotBlank(jsonStr)) {
						try{
						JSONObject jsonObject = new JSONObject(jsonStr);
						boolean success = jsonObject.optBoolean("success");
						int result = jsonObject.optInt("result");
						String error_msg = jsonObject.optString("error_msg");
						
						// Both flags must agree. For example, success true with result 0 shows
						// error_msg and keeps the screen open.
						if(success&&result==1){
							ToastUtils.showShortToast(FeedBackActivity.this, "提交成功，感谢您的宝贵意见");
							FeedBackActivity.this.finish();
						}else{
							ToastUtils.showShortToast(FeedBackActivity.this, error_msg);
						}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
			}, true);
		}
	}

	
}
