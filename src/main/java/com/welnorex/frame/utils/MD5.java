/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters. On any
 * exception, including a null input, it logs and returns null.
 */
package com.welnorex.frame.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

	/**
	 * 32位小写MD5
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0–255 and padding to two digits writes byte 0x0a as "0a" and -1 as
				// "ff", which keeps the length at 32.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.ErrorLog(e);
			return null;
		}
	}
}
