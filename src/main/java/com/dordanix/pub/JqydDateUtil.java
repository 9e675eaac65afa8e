/*
 * Static helpers format dates into fixed string patterns and build Calendar values for scheduling
 * by minute of day. Minute-of-day values (hour × 60 + minute) come from getIntValeHourMin in a
 * fixed GMT+08:00 zone. The window and period checks compare them with start, end and period
 * values in the same unit, and getCalendarFromInt turns such a value back into a Calendar. The
 * string formatters and getDate use the device's default time zone instead.
 */
package com.dordanix.pub;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class JqydDateUtil {
	/**
	 * Fixed +8 hour offset shared by the Calendar builders; a custom GMT offset has no
	 * daylight-saving shifts.
	 */
	private static TimeZone china =TimeZone.getTimeZone("GMT+08:00"); 
	public static String getDateMillisecond(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return sdf.format(date);
	}
	public static String getDateSecOne(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
		return sdf.format(date);
	}
	
	public static String getDateDayOne(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	public static String getDateDayTwo(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(date);
	}
	public static String getHourMin(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}
	public static String getDateSecTwo(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	/**
	 * Current time in the fixed zone as minutes since midnight, e.g. 13:45 gives 13*60+45 = 825.
	 */
	public static int getIntValeHourMin() {
		Calendar calendar = Calendar.getInstance(china);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60
				+ calendar.get(Calendar.MINUTE);
	}

	public static Calendar getTodayHourMinCalendar(int onhour, int onminute) {
		Calendar calendar = Calendar.getInstance(china);
		long time = System.currentTimeMillis();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, onhour);
		calendar.set(Calendar.MINUTE, onminute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static Calendar getTomorrowHourMinCalendar(int onhour, int onminute) {
		Calendar calendar = Calendar.getInstance(china);
		long time = System.currentTimeMillis();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, onhour);
		calendar.set(Calendar.MINUTE, onminute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Calendar is lenient by default, so day-of-year 366 in a 365-day year rolls over into the
		// first day of the next year.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
		return calendar;
	}

	/**
	 * Returns -1 before the window, 0 inside it with both ends inclusive, and 1 after it, all in
	 * minutes of the day. E.g. start 480, end 1080 and now 1200 give 1. An end earlier than start
	 * can never yield 0, because no wrap past midnight is handled.
	 */
	public static int timeInTheMiddle(int startTime, int endTime) {
		int nowTime = getIntValeHourMin();
		System.out.println("time in the middle" + startTime + " " + nowTime
				+ " " + endTime);
		if (nowTime < startTime)
			return -1;
		if (startTime <= nowTime && nowTime <= endTime)
			return 0;
		return 1;
	}

	/**
	 * Only hour and minute are set, so the date, seconds and milliseconds keep the current
	 * instant's values. Through lenient handling, 1440 or more rolls into the next day.
	 */
	public static Calendar getCalendarFromInt(int timeValue) {

		Calendar calendar = Calendar.getInstance(china);

		int hour = timeValue / 60;
		int minute = timeValue % 60;

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);

		return calendar;
	}

	public static Calendar getCalendarFromLong(long timeValue) {
		Calendar calendar = Calendar.getInstance(china);
		calendar.setTimeInMillis(timeValue);
		return calendar;
	}

	/**
	 * Compares now with the next turn from getNextTurnTimeInt: -1 while a later turn is still
	 * pending, and 0 when now lands exactly on a turn.
	 */
	public static int outOfPeriod(int startTime, int period) {
		int nowTime = getIntValeHourMin();
		int nextTurnTime = getNextTurnTimeInt(nowTime, startTime, period);
		System.out.println(nowTime + "  " + nextTurnTime);
		if (nowTime < nextTurnTime)
			return -1;
		else
			return nextTurnTime == nowTime ? 0 : 1;
	}

	/**
	 * Next slot at or after nowTime on the grid startTime + k*period. E.g. start 480, period 30,
	 * now 500: (500-480)%30 = 20, so the result is 500+10 = 510. With now 510 the result is 510
	 * itself. A zero period throws ArithmeticException.
	 */
	public static int getNextTurnTimeInt(int nowTime, int startTime, int period) {
		if (nowTime < startTime)
			return startTime;
		int beforeTime = (nowTime - startTime) % period;
		return beforeTime == 0 ? nowTime : nowTime + (period - beforeTime);
	}

	public static Calendar getNextTurnTime(int startTime, int period) {
		int nowTime = getIntValeHourMin();
		if (nowTime < startTime)
			return getCalendarFromInt(startTime);
		// Here an exact hit (remainder 0) still advances a whole period, e.g. start 480, period
		// 30, now 510 gives 540.
		int beforeTime = (nowTime - startTime) % period;
		int nextTurn = nowTime + (period - beforeTime);
		return getCalendarFromInt(nextTurn);
	}
	
	@SuppressLint("SimpleDateFormat")
	public static List<String> getSevenDay(){
		List<String> list = new ArrayList<String>();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  
		// The inclusive bound yields eight entries: today and the seven days after it.
		for(int i=0;i<=7;i++){
			Date date = getDate(dateFormat.format(System.currentTimeMillis()),i);
			list.add(dateFormat.format(date));
		}
		return list;
	}
	@SuppressLint("SimpleDateFormat")
	public static Date getDate(String dateString,int afterDays){   
	      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  
	      Date inputDate = null;  
	      try {  
	           inputDate = dateFormat.parse(dateString);  
	      } catch (ParseException e) {  
	          e.printStackTrace();  
	      }  
	      Calendar cal = Calendar.getInstance();  
	      cal.setTime(inputDate);  
	      int inputDayOfYear = cal.get(Calendar.DAY_OF_YEAR);  
	      cal.set(Calendar.DAY_OF_YEAR, inputDayOfYear + afterDays);  
	      return cal.getTime();  
	}  
}
