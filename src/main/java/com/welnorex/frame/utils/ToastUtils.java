/*
 * Shows long or short toasts from either a string or an int. Each method builds and shows its
 * toast at once, so it needs a Context and a thread with a Looper, usually the main thread.
 */
package com.welnorex.frame.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示框工具类
 */
public class ToastUtils {
	
    /**
     * 显示长时间Toast
     * 
     * @param context
     * @param str
     */
    public static void showToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    /**
     * The int is passed to Toast as a string resource ID, not shown as a number; an unknown ID
     * makes Toast throw.
     */
    public static void showToast(Context context, int str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
    
    /**
     * 显示短时间Toast
     * 
     * @param context
     * @param str
     */
    public static void showShortToast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 显示短时间Toast
     * 
     * @param context
     * @param str
     */
    public static void showShortToast(Context context, int str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
