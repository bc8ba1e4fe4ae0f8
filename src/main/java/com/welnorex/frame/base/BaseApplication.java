/*
 * Holds the running Application as a static instance, the preference helper on the "welnorex"
 * store, and the logged-in user, which is kept in memory only.
 */
package com.welnorex.frame.base;

import android.app.Application;

import com.welnorex.frame.model.UserModel;
import com.welnorex.frame.utils.SharePreferenceUtil;

/**
 * 应用入口：保存全局实例、偏好存储和当前登录用户
 */
public class BaseApplication extends Application {
	private static BaseApplication instance;
	public SharePreferenceUtil sp;
	private UserModel loginUser;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this onCreate has run.
		instance = this;
		sp = new SharePreferenceUtil(this, "welnorex");
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public UserModel getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(UserModel loginUser) {
		this.loginUser = loginUser;
	}
}
