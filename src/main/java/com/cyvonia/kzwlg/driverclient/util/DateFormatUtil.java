package com.cyvonia.kzwlg.driverclient.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日期格式
 */
public class DateFormatUtil {

	/** 年-月-日 时:分 */
	public static final SimpleDateFormat YEAR_MONTH_DAY_HOUR_MINUTE_WITH_SPACE = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);
}
