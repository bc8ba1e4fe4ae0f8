/*
 * Routes app launch. On the first run it clears the first-run flag and shows the guide fragment
 * inside this activity. On later runs it opens the main tab screen and finishes itself, so Back
 * does not return here.
 */
package com.welnorex.frame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.welnorex.frame.R;
import com.welnorex.frame.fragment.AdFragment04;
import com.welnorex.frame.utils.UserInfoUtils;

/**
 * 启动页：首次进入显示引导页，否则直接进入主界面
 */
public class WelcomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (UserInfoUtils.getIsFirst()) {
			// The flag is cleared before the guide is shown, so the guide appears on one launch
			// only, even if the user leaves it early.
			UserInfoUtils.setFirst(false);
			setContentView(R.layout.welcome_activity);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_content, new AdFragment04()).commit();
		} else {
			startActivity(new Intent(this, MainTabActivity.class));
			finish();
		}
	}
}
