/*
 * Callback base for network requests: subclasses supply start and success handling, and the error
 * and exception handlers close both loading dialogs and log, so overrides should call super to
 * keep that behaviour.
 */
package com.welnorex.frame.api;

import com.welnorex.frame.utils.LogUtil;
import com.welnorex.frame.utils.ProgressDialogUtil;

public abstract class ApiListener {
	public abstract void onStart();// 开始请求成功回调

	public abstract void onComplete(String response);// 请求成功回调

	public void onError(String error) {// 请求错误回调
		ProgressDialogUtil.closeProgressDialog();// 关闭加载等待图标
		ProgressDialogUtil.closeLoadingDialog();// 关闭刷新图标
		LogUtil.e(error);
	}

	public void onException(Exception e) {// 捕获网络异常回调
		ProgressDialogUtil.closeProgressDialog();// 关闭加载等待图标
		ProgressDialogUtil.closeLoadingDialog();// 关闭刷新图标
		LogUtil.ErrorLog(e);
	}
}
