/*
 * Converts a Gregorian date into a lunar month and day using ICU's ChineseCalendar, and formats
 * lunar days and months as Chinese text. The constructor computes both fields once. getDate packs
 * them into an ordinary Date so they can be formatted as month and day. The two static formatters
 * are independent of any instance.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * 农历：由公历日期算出农历月、日
 */
public class LunarCalendar {

	private static final String[] CHINESE_NUMBER = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private static final String[] MONTH_NAME = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };

	/** 农历月(1-12) */
	private int lunarMonth;
	/** 农历日(1-30) */
	private int lunarDay;
	/** getDate用的闰年，使二月有29日 */
	private static final int LEAP_YEAR = 2000;

	public LunarCalendar(Calendar calendar) {
		ChineseCalendar chinese = new ChineseCalendar(calendar.getTime());
		// ICU's MONTH field is 0-based, hence the +1; the leap-month flag is not read, so a leap
		// month reports the same number as the month it repeats.
		lunarMonth = chinese.get(ChineseCalendar.MONTH) + 1;
		lunarDay = chinese.get(ChineseCalendar.DAY_OF_MONTH);
	}

	/**
	 * 农历月、日放在月、日字段上的日期(年份无意义)，供按"MM-dd"取出农历月日。
	 * 公历二月没有30日，农历二月三十会落到三月一日
	 */
	public Date getDate() {
		Calendar c = Calendar.getInstance();
		// clear zeroes the time-of-day and every other field, so only the year, month and day set
		// next are meaningful.
		c.clear();
		c.set(LEAP_YEAR, lunarMonth - 1, lunarDay);
		return c.getTime();
	}

	/**
	 * 农历日的中文写法，如1为"初一"，15为"十五"，20为"二十"，21为"廿一"，30为"三十"
	 */
	public static String getChinaDayString(int day) {
		// Values outside 1-30 give an empty string.
		if (day < 1 || day > 30) {
			return "";
		}
		if (day <= 10) {
			return "初" + CHINESE_NUMBER[day - 1];
		}
		if (day < 20) {
			// Covers 11-19: for example, 15 uses index 4 to give "十五".
			return "十" + CHINESE_NUMBER[day - 11];
		}
		if (day == 20) {
			return "二十";
		}
		if (day < 30) {
			// Covers 21-29: for example, 21 uses index 0 to give "廿一".
			return "廿" + CHINESE_NUMBER[day - 21];
		}
		return "三十";
	}

	/**
	 * 农历月的中文写法，如1为"正"，11为"冬"，12为"腊"
	 */
	public static String getChinaMonString(int month) {
		if (month < 1 || month > 12) {
			return "";
		}
		// For example, month 11 maps to index 10, "冬".
		return MONTH_NAME[month - 1];
	}
}
