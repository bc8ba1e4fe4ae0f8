/*
 * Opens the system dialer with "tel:" plus the number filled in; the user still has to place the
 * call.
 */
package com.welnorex.frame.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {

	/**
	 * 打开拨号界面
	 */
	public static void callPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		context.startActivity(intent);
	}
}
