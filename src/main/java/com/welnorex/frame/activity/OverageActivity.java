/*
 * Shows the logged-in user's wallet balance and links to the recharge screen. On creation it reads
 * the saved user, sets up the title and buttons, then requests the wallet info for that user id
 * and writes the amount into the price label. Each new intent delivered to the running activity
 * repeats the request, so the balance is read again, for example after returning from
 * RechargeActivity.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.welnorex.frame.R;
import com.welnorex.frame.api.ApiClient;
import com.welnorex.frame.api.ApiListener;
import com.welnorex.frame.api.WalletApi;
import com.welnorex.frame.model.BaseModel;
import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.model.WalletModel;
import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;
import com.welnorex.frame.utils.UserInfoUtils;

import java.lang.reflect.Type;

public class OverageActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_price)
	private TextView tv_price;
	@ViewInject(R.id.btn_affirm)
	private Button btn_affirm;
	private Boolean isLogin;
	private UserModel userModel;
	private WalletApi walletApi;
	private ApiClient apiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overage_activity);
		ViewUtils.inject(this);
		// Must run before loadData, which reads userModel.uid.
		checkLogin();
		init();
		loadData();
	}

	private void loadData() {
		apiClient = new ApiClient(this);
		walletApi = new WalletApi();
		walletApi.act = "info";
		walletApi.uid = userModel.uid;
		apiClient.api(walletApi, new ApiListener() {

			@Override
			public void onStart() {
				ProgressDialogUtil.createLoadingDialog(OverageActivity.this,
						"余额加载中...");
			}

			@Override
			public void onException(Exception e) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.ErrorLog(e);
			}

			@Override
			public void onError(String error) {
				ProgressDialogUtil.closeLoadingDialog();
				LogUtil.Log(error);
				Toast.makeText(OverageActivity.this, error, Toast.LENGTH_SHORT)
						.show();
			}

			// The amount is shown with a yuan sign only when the reply has success set and a
			// result; a reply that fails to parse is caught and the label keeps its old text.
			@Override
			public void onComplete(String jsonStr) {
				ProgressDialogUtil.closeLoadingDialog();
				try {
					Gson gson = new Gson();
					Type type = new TypeToken<BaseModel<WalletModel>>() {
					}.getType();
					BaseModel<WalletModel> base = gson.fromJson(jsonStr, type);
					if (base.success && base.result != null) {
						tv_price.setText("￥" + base.result.amount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, true);
	}

	private void init() {
		tv_tittle.setText("账号余额");
		ibtn_back.setOnClickListener(this);
		btn_affirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.btn_affirm:
			// Opens the recharge screen; the balance here is refreshed when this activity gets a
			// new intent.
			startActivity(new Intent(this, RechargeActivity.class));
			break;
		}
	}

	private void checkLogin() {
		isLogin = UserInfoUtils.isLogin();
		if (isLogin) {
			userModel = UserInfoUtils.getUserInfo();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadData();
	}

}
