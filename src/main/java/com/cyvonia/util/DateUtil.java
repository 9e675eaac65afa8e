/*
 * Formats a Date, or epoch milliseconds wrapped in a Date, with a caller's SimpleDateFormat
 * pattern in the Chinese locale, building a new formatter on each call.
 */
package com.cyvonia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateUtil {

	/** 按格式输出时间 */
	public static String getTimeStamp(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 按格式输出毫秒时间 */
	public static String getTimeStamp(long time, String pattern) {
		return getTimeStamp(new Date(time), pattern);
	}
}
