/*
 * Settings screen with a row that opens ServiceDealActivity and a logout button that is shown only
 * while a user is logged in. Logging out calls UserInfoUtils.signOut, returns RESULT_OK to the
 * caller and finishes.
 */
package com.welnorex.frame.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.welnorex.frame.R;
import com.welnorex.frame.utils.UserInfoUtils;

/**
 * 设置
 */
public class SiteActivity extends Activity {

	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtn_back;
	@ViewInject(R.id.tv_tittle)
	private TextView tv_tittle;
	@ViewInject(R.id.rl_service_deal)
	private RelativeLayout rl_service_deal;
	@ViewInject(R.id.btn_logout)
	private Button btn_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_activity);
		ViewUtils.inject(this);
		tv_tittle.setText("设置");
		// Visibility is decided once here, so it does not follow login changes made while this
		// screen stays open.
		btn_logout.setVisibility(UserInfoUtils.isLogin() ? View.VISIBLE : View.GONE);
	}

	@OnClick({ R.id.ibtn_back, R.id.rl_service_deal, R.id.btn_logout })
	private void onclick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_back:
			onBackPressed();
			break;
		case R.id.rl_service_deal:
			startActivity(new Intent(this, ServiceDealActivity.class));
			break;
		case R.id.btn_logout:
			UserInfoUtils.signOut();
			// Logout is the only path that returns RESULT_OK, so a caller that used
			// startActivityForResult can tell a logout from a plain back press.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
