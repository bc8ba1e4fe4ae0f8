/*
 * Keeps the signed-in user in two places: as JSON under USERINFO in the application's sp store,
 * and as the login user cached on BaseApplication. setUserInfo writes both, and getUserInfo
 * restores the cache from storage. isLogin checks the cache before falling back to storage, and
 * signOut clears both. The class also stores a first-launch flag and a push account ID, and holds
 * order and delivery details in static fields.
 */
package com.welnorex.frame.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnorex.frame.base.BaseApplication;
import com.welnorex.frame.model.UserModel;

import java.lang.reflect.Type;

/**
 * 用户信息工具类
 */
public class UserInfoUtils {
	public static final String USERINFO = "userinfo";
	public static final String FIRSTLOGIN = "firstlogin";
	/**
	 * These static fields live only in memory; nothing here saves them, so they return to their
	 * initial values when the process restarts.
	 */
	public static String address = null;//送水地址
	public static Double user_lng = null;//用户经度
	public static Double user_lat = null;//用户纬度
	public static String total_fee = "";//订单金额
	public static Integer pay_channel =  null;//支付方式

	/**
	 * 设置是否第一次进入
	 * 
	 * @param first
	 *            true第一次登陆,false非第一次登陆
	 */
	public static void setFirst(Boolean first) {

		BaseApplication.getInstance().sp.setBoolean(FIRSTLOGIN, first);
	}

	/**
	 * 是否第一次进入
	 * 
	 * @return true第一次登陆,false非第一次登陆
	 */
	public static Boolean getIsFirst() {
		// Defaults to true when the flag was never written, so a fresh install counts as the first
		// entry.
		Boolean firstlogin = BaseApplication.getInstance().sp
				.getBoolean(FIRSTLOGIN, true);
		return firstlogin;
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public static UserModel getUserInfo() {
		String user = BaseApplication.getInstance().sp.getString(USERINFO, null);
		UserModel info = null;
		if (!StringUtils.isBlank(user)) {
			Gson gson = new Gson();
			Type type;
			try {
				type = new TypeToken<UserModel>() {
				}.getType();
				info = gson.fromJson(user, type);
				// Reading also refreshes the cached login user, so isLogin later finds it without
				// parsing again.
				BaseApplication.getInstance().setLoginUser(info);
			} catch (Exception e) {
				// Bad JSON is logged and gives null, the same as having no stored user.
				LogUtil.ErrorLog(e);
				info = null;
			}
		}
		return info;
	}

	/***
	 * 保存用户信息
	 * 
	 * @param info
	 */
	public static void setUserInfo(UserModel info) {
		Gson gson = new Gson();
		// A null info is written as the text null, which getUserInfo parses back to null.
		String jsonStr = gson.toJson(info);
		BaseApplication.getInstance().sp.setString(USERINFO, jsonStr);
		BaseApplication.getInstance().setLoginUser(info);
	}

	/**
	 * 保存推送账号ID
	 * 
	 * @param baidu_uid
	 *            账号ID
	 */
	public static void setBaiduUserid(String baidu_uid) {

		BaseApplication.getInstance().sp.setString("baidu_uid", baidu_uid);
	}

	/**
	 * 获取推送账号ID
	 * 
	 * @return 推送账号ID
	 */
	public static String getBaiduUserid() {

		return BaseApplication.getInstance().sp.getString("baidu_uid", null);
	}

	/**
	 * 判断是否已经登录
	 * 
	 * @return
	 */
	public static boolean isLogin() {
		// A cached user answers at once; otherwise the stored JSON decides, and a successful parse
		// also fills the cache.
		if (BaseApplication.getInstance().getLoginUser() == null) {
			UserModel user = UserInfoUtils.getUserInfo();
			if (user != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}

	}

	/**
	 * 登出
	 * 
	 */
	public static void signOut() {
		BaseApplication.getInstance().setLoginUser(null);
		BaseApplication.getInstance().sp.removeParam(USERINFO);
	}

	public static void updateUserInfo(UserModel info) {
		// Clearing first and then writing leaves both the cache and the stored JSON holding only
		// the new info.
		signOut();
		setUserInfo(info);
	}
}
