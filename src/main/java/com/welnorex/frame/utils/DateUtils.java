/*
 * Turns a year-month-day-hour-minute string, read in the default time zone, into a Unix timestamp
 * in seconds, as a string.
 */
package com.welnorex.frame.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	
	// 返回秒级时间戳字符串，解析失败时返回null
	public static String getTime(String date) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
        String re_time = null;
        try {
            Date d = format.parse(date);
            long l = d.getTime();
            String str = String.valueOf(l);
            // Keeps the first ten digits of the millisecond value, so 1500000000123 becomes
            // 1500000000. Any parse or substring error is swallowed, and the result is null.
            re_time = str.substring(0, 10);
        } catch (Exception e) {
        }
        return re_time;
    }

}
