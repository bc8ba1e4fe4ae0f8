/*
 * Keeps at most one loading dialog in a static field. Creating one closes the previous one first,
 * and closing clears the field so a second close does nothing.
 */
package com.welnorex.frame.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载等待框
 */
public class ProgressDialogUtil {
	private static ProgressDialog loadingDialog;

	public static void createLoadingDialog(Context context, String msg) {
		closeLoadingDialog();
		loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(msg);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	public static void closeLoadingDialog() {
		if (loadingDialog != null) {
			// An exception from dismiss, for example when the owning window is gone, is logged.
			// The reference is still cleared.
			try {
				loadingDialog.dismiss();
			} catch (Exception e) {
				LogUtil.ErrorLog(e);
			}
			loadingDialog = null;
		}
	}

	/**
	 * 只有一个等待框，与closeLoadingDialog相同
	 */
	public static void closeProgressDialog() {
		closeLoadingDialog();
	}
}
