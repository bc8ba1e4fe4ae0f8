/*
 * Static null-tolerant checks for empty or whitespace-only strings, plus a test for an
 * eleven-digit mobile number.
 */
package com.welnorex.frame.utils;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {
	/**
	 * The pattern is anchored: a 1, then 3 to 9, then nine digits. For example, 13912345678
	 * matches, but the ten-digit 1391234567 does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * 手机号码：1开头，第二位3-9，共11位
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
