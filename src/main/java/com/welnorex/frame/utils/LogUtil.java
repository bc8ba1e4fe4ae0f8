/*
 * Wraps Android logging. Info messages pass through a single switch and use a default tag, while
 * errors are always written. The overloads without a tag use TAG.
 */
package com.welnorex.frame.utils;

import android.util.Log;

/**
 * Log管理类
 */
public class LogUtil {
	
	// 调式时是否打印log
	public static final boolean hasLog = true;
	
    // 项目标识
	public static final String TAG = "Toby";
	
    /**
     * Log
     * 
     * @param className 打印log的类
     * @param content log信息
     */
    public static void Log(String className, String content) {
	// hasLog gates only the info-level methods; ErrorLog and e ignore it.
	if (hasLog) {
	    Log.i(className, content);
	}
    }
    
    public static void Log(String content){
    	Log(TAG, content);
    }
    
    /**
     * 异常
     * 
     * @param e
     */
    public static void ErrorLog(Exception e) {
	ErrorLog(TAG, e);
    }
    
    public static void ErrorLog(String className, Exception e) {
	// An empty message with the throwable, so the log line carries the exception's stack trace.
	Log.e(className, "", e);
    }

    /**
     * 打印错误信息
     * 
     */
    public static void e(String str) {
	    Log.e(TAG, str);
    }
}
