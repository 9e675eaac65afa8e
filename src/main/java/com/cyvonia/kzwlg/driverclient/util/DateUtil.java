package com.cyvonia.kzwlg.driverclient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期解析
 */
public class DateUtil {

	/**
	 * 把"yyyy-MM-dd"格式的日期转为毫秒时间(当天0点)，格式不对时返回-1
	 */
	public static long getLongDate(String dateStr) {
		if (dateStr == null) {
			return -1;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		format.setLenient(false);
		try {
			return format.parse(dateStr.trim()).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}
}
