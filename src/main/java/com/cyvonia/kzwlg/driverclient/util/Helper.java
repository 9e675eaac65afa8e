/*
 * Static helpers for the driver client. They read status and error fields from server JSON
 * replies, check and mask user input, and turn timestamps into relative Chinese labels or short
 * dates. They also build display names from xzqh codes using the map held by SJYZApp, convert
 * between two map coordinate forms, and handle small UI chores. The class keeps no mutable state:
 * each method works only on its arguments, the default time zone and locale, and the application's
 * xzqh map. Progress dialogs are returned to the caller, who must keep the returned instance for
 * the next show or hide call.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfo;

import java.io.File;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

	/**
	 * Group size used by formatStr4BankCard when inserting spaces; the loop there also uses a
	 * literal 4 for segment ends, so both must change together.
	 */
	public static final int INTERVAL = 4;

	/**
	 * Character class used by FilterStr and isContainsSpecialStr: ASCII and full-width
	 * punctuation, digits, underscore, newline and tab. Letters, spaces and CJK characters are
	 * outside it, so they survive filtering. Inside the class ")-+" is a range covering ')', '*'
	 * and '+'.
	 */
	private static final String regExWithoutEn = "[`～~!@#$%^&*()-+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。\"，、？0123456789_\n\t]";
	private static final String regLowercase = "[a-z]";
	/**
	 * Whole-string match in isCarNum: one uppercase ASCII letter, then exactly five uppercase
	 * letters, digits or underscores. "A12345" passes; "a12345" and "A1234" fail.
	 */
	private static final String REG_CARNUM = "[A-Z]{1}[A-Z_0-9]{5}";

	/** 获取错误信息 */
	public static String getErrReason(JSONObject retServerObj) {
		// This default is kept when the reply has no "description" string, because the
		// JSONException is swallowed; the caller always gets a message.
		String errReason = "服务器处理异常(错误代码1007)";
		try {
			errReason = retServerObj.getString("description");
		} catch (JSONException e) {
		}
		return errReason;
	}

	/** 获取错误信息 */
	public static String getErrReason(JSONObject retServerObj, int errCode) {
		String errReason;
		try {
			errReason = retServerObj.getString("description");
		} catch (JSONException e) {
			// Unlike the one-argument overload, the fallback embeds the caller's code: errCode 500
			// gives "服务器处理异常(错误代码500)".
			errReason = "服务器处理异常(错误代码" + String.valueOf(errCode) + ")";
		}
		return errReason;
	}

	/** 获取JSON状态信息 */
	public static boolean check(JSONObject retObj) {
		boolean success = false;
		try {
			// equals(0) compares against a boxed Integer, so success requires the stored value to
			// be an Integer zero. A string "0" yields false, and a missing key goes to the catch
			// and yields false.
			success = retObj.get("retcode").equals(0);
		} catch (JSONException e) {
		}
		return success;
	}

	/** 获取错误代码信息 */
	public static int getErrCode(JSONObject json) {
		int errCode;
		try {
			errCode = json.getInt("retcode");
		} catch (JSONException e) {
			// A missing or non-integer "retcode" returns 1005.
			errCode = 1005;
			e.printStackTrace();
		}
		return errCode;
	}

	/** 判断float是否为0 */
	public static boolean isZero(float data) {
		// NaN counts as zero, and so does any value within 0.001 of it, such as 0.0005f or
		// -0.0009f.
		return Float.isNaN(data) || Math.abs(data - 0) < 0.001;
	}

	/** 判断double是否为0 */
	public static boolean isZero(double data) {
		return Double.isNaN(data) || Math.abs(data - 0) < 0.001;
	}

	public static boolean isLocFailed(double locLatitude, double locLongitude) {
		// A fix counts as failed when either coordinate is NaN or within 0.001 of zero. Because &&
		// binds tighter than ||, the two Double.MIN_VALUE tests only count together, as one more
		// alternative.
		return isZero(locLatitude) || isZero(locLongitude) || Math.abs(locLatitude - Double.MIN_VALUE) < 0.001
				&& Math.abs(locLongitude - Double.MIN_VALUE) < 0.001;
	}

	// 关闭键盘事件
	public static void hideKeyboard(Context context, EditText edt) {
		// Any failure, such as a null context or EditText, is printed and ignored rather than
		// thrown.
		try {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 显示Toast，空内容不显示 */
	public static void displayToast(Context context, String msg) {
		// A null context or a null or empty message skips the T.showShort call.
		if (context != null && !TextUtils.isEmpty(msg)) {
			T.showShort(context, msg);
		}
	}

	/** 过滤掉除了字母以外的字符串 */
	public static String FilterStr(String currentName) {
		Pattern p = Pattern.compile(regExWithoutEn);
		Matcher m = p.matcher(currentName);
		// Every character in regExWithoutEn is deleted, then outer whitespace is trimmed: "Li, Lei
		// 3" becomes "Li Lei".
		currentName = m.replaceAll("").trim();
		return currentName;
	}

	/** 判断是否是包含特殊字符，如标点，符号等 */
	public static boolean isContainsSpecialStr(String currentName) {
		Pattern p = Pattern.compile(regExWithoutEn);
		Matcher m = p.matcher(currentName);
		// find() reports a hit if any single character from the class occurs anywhere, so one
		// comma in a long name makes this true.
		return m.find();
	}

	/** 将几个字符串每四个为一组增加空格输出 */
	public static String formatStr4BankCard(String str) {
		String newstr = "";
		int count;
		// count is the number of groups, rounded up: length 10 gives 3 groups, and length 8 gives
		// 2.
		if ((str.length() % INTERVAL) == 0) {
			count = (str.length() / INTERVAL);
		} else {
			count = (str.length() / INTERVAL) + 1;
		}
		for (int i = 0; i < count; i++) {
			int item = (i + 1) * 4;
			// The last group runs to the end of the string, so a short tail is allowed:
			// "1234567890" becomes "1234 5678 90". An empty string gives "".
			if (i + 1 == count) {
				item = str.length();
			}
			if (i == 0) {
				newstr = newstr + str.substring(i, item);
			} else {
				newstr = newstr + " " + str.substring(i * INTERVAL, item);
			}
		}
		return newstr;
	}

	/** 将银行卡号前多个字符用*代替 */
	public static String formatStr4BankCardWithStar(String str) {
		// Only the last four characters follow the fixed mask; input shorter than four characters
		// makes substring throw.
		String cardNo = "**** **** **** " + str.substring(str.length() - 4, str.length());
		return cardNo;
	}

	/** 将手机号中间几个字符用*代替 */
	public static String formatPhoneNumberWithAsterisk(String phoneNumber) {
		String newstr = null;
		// Only input of exactly 11 characters is masked, keeping the first three and last four:
		// "13812345678" becomes "138****5678". Anything else returns null.
		if (phoneNumber != null && phoneNumber.length() == 11) {
			newstr = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
		}
		return newstr;
	}

	/** 显示android进度条 */
	public static ProgressDialog showProgress(Context activity, ProgressDialog progressDialog, int type) {
		// The previous dialog is dismissed first. hideProgress does nothing when activity is null,
		// so with a null activity the old dialog stays up and is returned unchanged.
		if (progressDialog != null) {
			hideProgress(progressDialog, activity);
		}
		if (activity != null) {
			try {
				// Types 1 to 6 each build a fresh dialog with their own message. Any other type
				// leaves progressDialog as passed in, so show() is called on that dismissed
				// dialog; if it was null, the call fails, is caught, and null is returned.
				if (type == 1) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("正在加载数据...");
				} else if (type == 2) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("正在提交数据...");
				} else if (type == 3) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("提交评价信息...");
				} else if (type == 4) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("请稍候...");
				} else if (type == 5) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("正在获取验证码...");
				} else if (type == 6) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("正在验证...");
				}
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Callers must store this return value, since a new instance replaces the one passed in.
		return progressDialog;
	}

	/** 显示android进度条 */
	public static ProgressDialog showProgress(Context activity, ProgressDialog progressDialog, String text,
			boolean isCancel) {
		if (progressDialog != null) {
			hideProgress(progressDialog, activity);
		}
		if (activity != null) {
			try {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setMessage(text);
				// isCancel decides whether the back key can dismiss the dialog.
				progressDialog.setCancelable(isCancel);
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return progressDialog;
	}

	/** 隐藏android进度条 */
	public static void hideProgress(ProgressDialog progressDialog, Context activity) {
		// Returns silently if either argument is null; exceptions from dismiss are printed and
		// swallowed.
		if (activity == null || progressDialog == null) {
			return;
		}
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isMobileNO(String mobiles) {
		// Matches exactly 11 digits starting with 1, for example "13812345678".
		Pattern p = Pattern.compile("^(1)\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static boolean isEmail(String email) {
		boolean matched = false;
		// Null or empty input returns false without compiling the pattern.
		if (email != null && !"".equals(email)) {
			Pattern p = Pattern.compile(
					"[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?");
			Matcher m = p.matcher(email);
			matched = m.matches();
		}
		return matched;
	}

	/** 保留数字和字母 */
	public static String filterOnlyDigitLetter(String str) {
		String resultStr = "";
		String reg = "[a-zA-Z]";
		String regNum = "[0-9]";

		// Walks the input one char at a time. Digits are kept, ASCII letters are kept and
		// uppercased with the default locale, and everything else is dropped: "ab-12c" becomes
		// "AB12C".
		char[] tempChar = str.toCharArray();
		for (int i = 0; i < tempChar.length; i++) {
			String key = "" + tempChar[i];
			if (key.matches(regNum)) {
				resultStr += key;
			} else {
				if (key.matches(reg)) {
					resultStr += key.toUpperCase(Locale.getDefault());
				}
			}
		}
		return resultStr;
	}

	public static boolean isOnlyDigitLetter(String str) {
		String pattern = "^[a-zA-Z0-9]+$";
		// The + quantifier means an empty string returns false.
		return str.matches(pattern);
	}

	public static boolean isContainsLowercase(String str) {
		Pattern p = Pattern.compile(regLowercase);
		Matcher m = p.matcher(str);
		// Only ASCII a to z count; accented or full-width lowercase letters do not.
		return m.find();
	}

	/** 获取预约货源车辆时间 */
	public static String getCarReportPlanTimeStr(long planTime, long currentTime) {
		// When the plan is before now, diff is negative and differs from its absolute value; that
		// is how the past branch below is chosen.
		long diff = planTime - currentTime;
		long diff2 = Math.abs(diff);
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(currentTime);
		int nowYeay = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(planTime);
		int planYeay = cal.get(Calendar.YEAR);
		String reportPlanTimeStr;
		// 装车日期为今天
		if (localDay(planTime) == localDay(currentTime)) {
			reportPlanTimeStr = "今天";
		} else if (diff != diff2) {
			// Past branch: one and two local days back get words. Older plans fall through to
			// MM-dd, with the year added only when it differs.
			long dateDiff = localDay(currentTime) - localDay(planTime);
			if (dateDiff == 1) {
				reportPlanTimeStr = "昨天";
			} else if (dateDiff == 2) {
				reportPlanTimeStr = "前天";
			} else {
				if (nowYeay == planYeay) {
					SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
					reportPlanTimeStr = sDateWithoutYearFormat.format(new Date(planTime));
				} else {
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					reportPlanTimeStr = sDateFormat.format(new Date(planTime));
				}
			}
		} else {
			// Future branch: one to seven local days ahead get words, so a plan two local days
			// ahead gives 后天. Anything later falls back to a date.
			int dateDiff = (int) (localDay(planTime) - localDay(currentTime));
			switch (dateDiff) {
				case 1:
					reportPlanTimeStr = "明天";
					break;
				case 2:
					reportPlanTimeStr = "后天";
					break;
				case 3:
					reportPlanTimeStr = "三天后";
					break;
				case 4:
					reportPlanTimeStr = "四天后";
					break;
				case 5:
					reportPlanTimeStr = "五天后";
					break;
				case 6:
					reportPlanTimeStr = "六天后";
					break;
				case 7:
					reportPlanTimeStr = "七天后";
					break;
				default:
					if (nowYeay == planYeay) {
						SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
						reportPlanTimeStr = sDateWithoutYearFormat.format(new Date(planTime));
					} else {
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						reportPlanTimeStr = sDateFormat.format(new Date(planTime));
					}
					break;
			}
		}
		return reportPlanTimeStr;
	}

	private static long localDay(long time) {
		// Shifts epoch millis by the default zone's offset at that instant, DST included, then
		// divides by 86,400,000 ms to get a local day number. In UTC+8, 72,000,000 + 28,800,000 =
		// 100,800,000, which gives day 1.
		return (time + TimeZone.getDefault().getOffset(time)) / 86400000L;
	}

	/** 获取发布货源日期 */
	public static String getSupplyPlanTimeStr(long planTime, long currentTime, boolean isFullDate) {
		final Calendar cal = Calendar.getInstance();
		int currentYear;
		int currentDayOfYear;
		int planYear;
		int planDayOfYear;
		String reportPlanTimeStr;

		cal.setTimeInMillis(planTime);
		planYear = cal.get(Calendar.YEAR);
		planDayOfYear = cal.get(Calendar.DAY_OF_YEAR);

		cal.setTimeInMillis(currentTime);
		currentYear = cal.get(Calendar.YEAR);
		currentDayOfYear = cal.get(Calendar.DAY_OF_YEAR);

		// 计划日期与当前日期在同一年
		if (planYear == currentYear) {
			// Same year: the day-of-year difference picks a word for 0 to 7. Negative values (a
			// plan earlier this year) and values above 7 reach default, where isFullDate chooses
			// between MM-dd and a plain 今天.
			int intervalDay = planDayOfYear - currentDayOfYear;
			switch (intervalDay) {
				case 0:
					reportPlanTimeStr = "今天";
					break;
				case 1:
					reportPlanTimeStr = "明天";
					break;
				case 2:
					reportPlanTimeStr = "后天";
					break;
				case 3:
					reportPlanTimeStr = "三天后";
					break;
				case 4:
					reportPlanTimeStr = "四天后";
					break;
				case 5:
					reportPlanTimeStr = "五天后";
					break;
				case 6:
					reportPlanTimeStr = "六天后";
					break;
				case 7:
					reportPlanTimeStr = "七天后";
					break;
				default:
					if (isFullDate) {
						SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
						reportPlanTimeStr = sDateWithoutYearFormat.format(new Date(planTime));
					} else {
						reportPlanTimeStr = "今天";
					}
					break;
			}
		}
		// 计划天是当前天的明年;或当前今年的天数+计划天数-此刻天数
		else if ((planYear - currentYear) == 1) {
			// Next year: the days left in the current year plus the plan's day of year. Current
			// day 364 of a 365-day year and plan day 2 give 365 - 364 + 2 = 3, so 三天后.
			int intervalDay = getDayNumOfYear(currentTime) - currentDayOfYear + planDayOfYear;
			switch (intervalDay) {
				case 0:
					reportPlanTimeStr = "今天";
					break;
				case 1:
					reportPlanTimeStr = "明天";
					break;
				case 2:
					reportPlanTimeStr = "后天";
					break;
				case 3:
					reportPlanTimeStr = "三天后";
					break;
				case 4:
					reportPlanTimeStr = "四天后";
					break;
				case 5:
					reportPlanTimeStr = "五天后";
					break;
				case 6:
					reportPlanTimeStr = "六天后";
					break;
				case 7:
					reportPlanTimeStr = "七天后";
					break;
				default:
					if (isFullDate) {
						SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						reportPlanTimeStr = sDateFormat.format(new Date(planTime));
					} else {
						reportPlanTimeStr = "今天";
					}
					break;
			}
		} else {
			// Plans in an earlier year, or two or more years ahead, show the full yyyy-MM-dd date
			// regardless of isFullDate.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			reportPlanTimeStr = sDateFormat.format(new Date(planTime));
		}

		return reportPlanTimeStr;
	}

	/**
	 * 计算这一年有多少天
	 */
	public final static int getDayNumOfYear(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(time));
		int year = cal.get(Calendar.YEAR);
		// Leap rule: divisible by 4 and not by 100, or divisible by 400, gives 366. A year
		// divisible by 100 but not by 400 gives 365. The year is read in the default time zone.
		return ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) ? 366 : 365;
	}

	/** 获取发布货源时间 */
	public static String getSupplyCreateTimeStr(long createTime, long currentTime) {
		// Whole minutes elapsed, truncated: 90 s gives 1 and shows 刚刚发布, while 150 s gives 2 and
		// shows "2分钟前发布". A createTime in the future gives zero or a negative count, which also
		// lands in 刚刚发布.
		int diff = (int) ((currentTime - createTime) / (60 * 1000));
		String reportCreateTimeStr = "";
		if (diff <= 1) {
			reportCreateTimeStr = "刚刚发布";
		} else if (diff <= 60) {
			reportCreateTimeStr = diff + "分钟前发布";
		} else {
			// Over an hour old: the date and time are shown, with the year prefixed only when it
			// differs from the current one.
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(createTime);
			int createYeay = cal.get(Calendar.YEAR);
			cal.setTimeInMillis(currentTime);
			int nowYeay = cal.get(Calendar.YEAR);
			if (nowYeay == createYeay) {
				SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
				reportCreateTimeStr = sDateWithoutYearFormat.format(new Date(createTime));
			} else {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				reportCreateTimeStr = sDateFormat.format(new Date(createTime));
			}
		}
		return reportCreateTimeStr;
	}

	/** 获取司机报价时间 */
	public static String getSupplyQuoteTimeStr(long quoteTime, long currentTime) {

		int diff = (int) ((currentTime - quoteTime) / (60 * 1000));// 分钟数
		String quoteTimeStr = "";
		// As in getSupplyCreateTimeStr, a quoteTime later than currentTime gives a diff of at most
		// 1 and shows 刚刚报价.
		if (diff <= 1) {
			quoteTimeStr = "刚刚报价";
		} else if (diff <= 60) {
			quoteTimeStr = diff + "分钟前报价";
		} else {

			int quoteDayOfYear;
			int currentDayOfYear;

			int quoteYear;
			int currentYear;

			Calendar cal = Calendar.getInstance();

			cal.setTimeInMillis(quoteTime);
			quoteDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
			quoteYear = cal.get(Calendar.YEAR);

			cal.setTimeInMillis(currentTime);
			currentDayOfYear = cal.get(Calendar.DAY_OF_YEAR);
			currentYear = cal.get(Calendar.YEAR);

			// Same year: calendar days between the quote and now. Day 0 reports whole hours from
			// diff, so 125 minutes gives "2小时前报价"; days 1 to 7 get words. In default, the years
			// are always equal here, so MM-dd HH:mm is the format used.
			if (quoteYear == currentYear) {
				int interval = currentDayOfYear - quoteDayOfYear;
				switch (interval) {
					case 0:
						quoteTimeStr = diff / 60 + "小时前报价";
						break;
					case 1:
						quoteTimeStr = "昨天报价";
						break;
					case 2:
						quoteTimeStr = "前天报价";
						break;
					case 3:
						quoteTimeStr = "三天前报价";
						break;
					case 4:
						quoteTimeStr = "四天前报价";
						break;
					case 5:
						quoteTimeStr = "五天前报价";
						break;
					case 6:
						quoteTimeStr = "六天前报价";
						break;
					case 7:
						quoteTimeStr = "七天前报价";
						break;
					default:
						if (currentYear == quoteYear) {
							SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd HH:mm",
									Locale.getDefault());
							quoteTimeStr = sDateWithoutYearFormat.format(new Date(quoteTime));
						} else {
							SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
									Locale.getDefault());
							quoteTimeStr = sDateFormat.format(new Date(quoteTime));
						}
						break;
				}
			} else if ((currentYear - quoteYear) == 1) {
				// Quote in the previous year: the days left in the quote's year plus today's day
				// of year. A quote on day 365 of a 365-day year and today as day 1 give 365 - 365
				// + 1 = 1, so 昨天报价. Here the years always differ, so default uses yyyy-MM-dd
				// HH:mm.
				int interval = getDayNumOfYear(quoteTime) - quoteDayOfYear + currentDayOfYear;
				switch (interval) {
					case 0:
						quoteTimeStr = diff / 60 + "小时前报价";
						break;
					case 1:
						quoteTimeStr = "昨天报价";
						break;
					case 2:
						quoteTimeStr = "前天报价";
						break;
					case 3:
						quoteTimeStr = "三天前报价";
						break;
					case 4:
						quoteTimeStr = "四天前报价";
						break;
					case 5:
						quoteTimeStr = "五天前报价";
						break;
					case 6:
						quoteTimeStr = "六天前报价";
						break;
					case 7:
						quoteTimeStr = "七天前报价";
						break;
					default:
						if (currentYear == quoteYear) {
							SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd HH:mm",
									Locale.getDefault());
							quoteTimeStr = sDateWithoutYearFormat.format(new Date(quoteTime));
						} else {
							SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
									Locale.getDefault());
							quoteTimeStr = sDateFormat.format(new Date(quoteTime));
						}
						break;
				}

			} else {
				// Two or more years apart: the full date with time.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
				quoteTimeStr = sDateFormat.format(new Date(quoteTime));
			}
		}
		return quoteTimeStr;
	}

	public static boolean isCarNum(String carNum) {
		// Null or empty input returns false before the regex runs.
		if (TextUtils.isEmpty(carNum)) {
			return false;
		}
		Pattern p = Pattern.compile(REG_CARNUM);
		Matcher m = p.matcher(carNum);
		return m.matches();
	}

	public static String getFormatCityName(LocationInfo position) {
		if (null == position || null == position.getProvince()) {
			return "";
		} else {
			String province = position.getProvince();
			String city = position.getCity();

			// A province name containing one of the four listed names is returned on its own.
			// Otherwise, a city name containing 直辖, 市辖, 省辖 or 区辖 is replaced by the district, and
			// any other city is returned as it is.
			return (province.contains("北京") || province.contains("上海") || province.contains("天津") || province.contains("重庆"))
					? position.getProvince() : (city.contains("直辖") || city.contains("市辖") || city.contains("省辖") || city.contains("区辖")) ? position.getDistric()
							: position.getCity();
		}
	}

	public static String getFormatCityName(ReverseGeoCodeResult reverseGeoCodeResult) {
		// Only the result and its address string are null-checked. The names come from
		// getAddressDetail() and go through the same choice as the LocationInfo overload.
		if (null == reverseGeoCodeResult || null == reverseGeoCodeResult.getAddress()) {
			return "";
		} else {
			String province = reverseGeoCodeResult.getAddressDetail().province;
			String city = reverseGeoCodeResult.getAddressDetail().city;

			return (province.contains("北京") || province.contains("上海") || province.contains("天津") || province.contains("重庆"))
					? reverseGeoCodeResult.getAddressDetail().province : (city.contains("直辖") || city.contains("市辖") || city.contains("省辖") || city.contains("区辖"))
							? reverseGeoCodeResult.getAddressDetail().district : reverseGeoCodeResult.getAddressDetail().city;

		}
	}

	public static String loadAssetsData(Context context, String fileName, String encoding) {
		String result = "";
		try {
			// Any failure while opening, reading or decoding the asset is printed and leaves the
			// result as "".
			InputStream in = context.getResources().getAssets().open(fileName);
			try {
				// The buffer is sized from available() and filled by a single read call, then
				// decoded with the caller's encoding name.
				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				result = EncodingUtils.getString(buffer, encoding);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {

		// Without an adapter the layout is left unchanged.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is created through the adapter with no recycled view. measure(0, 0) passes
			// UNSPECIFIED specs, so each row reports its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows plus one divider between each pair: three 50 px rows with a 2 px divider give 150 +
		// 2 * 2 = 154. An empty adapter gives minus the divider height. getLayoutParams() must be
		// non-null, so the ListView must already sit in a layout.
		params.height = listView.getDividerHeight() * (listAdapter.getCount() - 1) + totalHeight;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度

		listView.setLayoutParams(params);
	}

	public static String replaceBlank(final String str) {
		String dest = "";
		if (str != null) {
			// The net effect is deleting every whitespace character: "a b\tc" becomes "abc". Empty
			// matches of \\s* are replaced by "" and change nothing. Null input gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/** 小数最多保留两位，以小数点开头时返回空串 */
	public static String formatDecimalNum(final String str) {
		String returnStr;
		String decimaNum;
		int index;
		// Input must be non-empty, or substring(0, 1) throws. A leading dot returns "", so ".5" is
		// rejected.
		if (str.substring(0, 1).equals(".")) {
			returnStr = "";
		} else {
			index = str.indexOf(".");
			if (index != -1) {
				decimaNum = str.substring(index);
				// decimaNum includes the dot, so a length over 3 means more than two fraction
				// digits. Extra digits are cut, not rounded: "3.14159" becomes "3.14", while "3.1"
				// and "12" pass unchanged.
				if (decimaNum.length() > 3) {
					decimaNum = decimaNum.substring(0, 3);
					returnStr = str.substring(0, index);
					returnStr += decimaNum;
				} else {
					returnStr = str;
				}
			} else {
				returnStr = str;
			}
		}
		return returnStr;
	}

	/** 获取本地文件bitmap */
	public static Bitmap findBestPictureOnLocal(String picPath) {
		Bitmap bp = null;
		File file = new File(picPath);
		// 本地已缓存
		if (file.exists()) {
			// The file is decoded only when it exists; otherwise the result is null. The fixed
			// arguments -1 and 1000000 are passed to FileUtils.tryGetBitmap as they are.
			bp = FileUtils.tryGetBitmap(picPath, -1, 1000000);
		}
		return bp;
	}

	public static String showFormatXzqh(Context context, String xzqhCode) {
		String showXzqh = null;
		// The code is looked up in the xzqh map held by SJYZApp, so context must belong to that
		// application. A null code, a missing map or an unknown code all return null.
		if (xzqhCode != null) {
			SJYZApp app = (SJYZApp) context.getApplicationContext();
			HashMap<String, XzqhInfo> xzqhMap = app.getXzqhMap();
			if (xzqhMap != null) {
				XzqhInfo selectXzqh = xzqhMap.get(xzqhCode);
				if (selectXzqh != null) {
					// Level-3 codes get a parent prefix. Under the four prefixes isMunicipality
					// accepts, the parent is the prefix plus "0000". Otherwise it is the first
					// four characters plus "00": "320102" looks up "320100", and falls back to
					// "320000" when that entry is absent or isVirtualXzqh holds for it.
					if (Helper.getXzqhLevel(xzqhCode) == 3) {

						String provinceCode = xzqhCode.substring(0, 2);
						if ("11".equals(provinceCode) || "12".equals(provinceCode) || "31".equals(provinceCode) || "50".equals(provinceCode)) {
							XzqhInfo provinceXzqh = xzqhMap.get(provinceCode + "0000");
							showXzqh = provinceXzqh.getName() + selectXzqh.getName();
						} else {
							String cityCode = xzqhCode.substring(0, 4) + "00";
							XzqhInfo cityXzqh = xzqhMap.get(cityCode);

							if (cityXzqh == null || isVirtualXzqh(cityXzqh)) {
								XzqhInfo provinceXzqh = xzqhMap.get(provinceCode + "0000");
								showXzqh = provinceXzqh.getName() + selectXzqh.getName();
							} else {
								showXzqh = cityXzqh.getName() + selectXzqh.getName();
							}
						}
					} else if (Helper.getXzqhLevel(xzqhCode) == 2 && isVirtualXzqh(selectXzqh)) {
						// Reached for a level-2 entry for which isVirtualXzqh holds: its
						// province-level entry's name is prefixed. Every other entry shows its own
						// name only.
						String provinceCode = xzqhCode.substring(0, 2) + "0000";
						XzqhInfo provinceXzqh = xzqhMap.get(provinceCode);
						showXzqh = provinceXzqh.getName() + selectXzqh.getName();
					} else {
						showXzqh = selectXzqh.getName();
					}
				}

			}
		}
		return showXzqh;

	}

	/**
	 * 获取行政区划级别
	 */

	public static int getXzqhLevel(String xzqhCode) {
		// Codes are read as six characters: "320000" is level 1, "320100" is level 2 and "320102"
		// is level 3. Shorter codes make substring throw.
		String xzqhString = xzqhCode.substring(2, 6);
		if ("0000".equals(xzqhString)) {
			return 1;
		} else {
			String cityString = xzqhCode.substring(4, 6);
			if ("00".equals(cityString)) {
				return 2;
			} else {
				return 3;
			}
		}
	}

	public static boolean isVirtualXzqh(XzqhInfo xzqhInfo) {
		String xzqhName = xzqhInfo.getName();
		// True when the name contains 直辖, 市辖, 省辖 or 区辖.
		return xzqhName.contains("直辖") || xzqhName.contains("市辖") || xzqhName.contains("省辖") || xzqhName.contains("区辖");
	}

	/** 判断是否有小数部分，没有则按整数格式化 */
	public static String formatDouble(double number) {
		String numberStr;
		// Fractions of at least 0.0099 keep the Double.toString form, and smaller ones are
		// truncated away. 3.5 gives "3.5", 3.004 gives "3" and 2.999 gives "2.999". -3.001 gives
		// "-3" because abs is taken before the modulo.
		double mod = Math.abs(number) % 1;
		if (mod >= 0.0099) {
			numberStr = Double.toString(number);
		} else {
			long longNum = (long) number;
			numberStr = Long.toString(longNum);
		}
		return numberStr;
	}

	/**
	 * 格式化时间 格式:yyyy/MM/dd HH:mm:ss
	 */
	public static String formatTimeMMddHHmmss(long time) {

		Date date = new Date(time);

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		return formatter.format(date);
	}

	/**
	 * 根据特定时间戳格式返回时间字符串
	 */
	public static String formatTime(long time, String type) {

		Date date = new Date(time);

		// type is a SimpleDateFormat pattern, and an invalid pattern throws
		// IllegalArgumentException. The default time zone and locale apply.
		SimpleDateFormat formatter = new SimpleDateFormat(type, Locale.getDefault());
		return formatter.format(date);
	}

	/**
	 * 格式化时间 格式:09-01 20:21
	 */
	public static String formatTimeMMddHHmm(long time) {

		Date date = new Date(time);

		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		return formatter.format(date);
	}

	/**
	 * 格式化日期明,后天,几天后
	 */
	public static String formatIntervalDate(long currentTime, long targetTime) {
		String dateStr;
		// Counts whole 24-hour spans truncated toward zero, not calendar days. 36 hours ahead
		// gives 1 and 明天, and 10 hours in the past also gives 0 and 今天. Eight or more days ahead,
		// or a full day or more in the past, shows MM-dd HH:mm.
		int day = (int) ((targetTime - currentTime) / (24 * 60 * 60 * 1000));

		if (day >= 0 && day < 1) {
			dateStr = "今天";
		} else if (day >= 1 && day < 2) {
			dateStr = "明天";
		} else if (day >= 2 && day < 3) {
			dateStr = "后天";
		} else if (day >= 3 && day < 4) {
			dateStr = "三天后";
		} else if (day >= 4 && day < 5) {
			dateStr = "四天后";
		} else if (day >= 5 && day < 6) {
			dateStr = "五天后";
		} else if (day >= 6 && day < 7) {
			dateStr = "六天后";
		} else if (day >= 7 && day < 8) {
			dateStr = "七天后";
		} else {
			dateStr = formatTimeMMddHHmm(targetTime);
		}
		return dateStr;
	}

	/**
	 * 根据当前年份相比该天的年份，格式化返回时间 同一年返回 MM-dd HH:mm，不同年返回
	 * yyyy-MM-dd HH:mm
	 *
	 * @param date 需要转换的时间
	 * @param currentTime 需要对比的年份所在的时间,一般代表当前时间 ,不大于0
	 *          则默认取客户端当前时间
	 */
	public static final String getDateHHmmCompareCurrentY(long date, long currentTime) {
		final Calendar currentClendar = Calendar.getInstance();
		final Calendar clendar = Calendar.getInstance();
		// With currentTime at 0 or below, the calendar keeps the instant of this call, so the year
		// is compared with the device clock.
		if (currentTime > 0) {
			currentClendar.setTime(new Date(currentTime));
		}
		clendar.setTime(new Date(date));
		SimpleDateFormat sDateFormat = null;
		if (currentClendar.get(Calendar.YEAR) == clendar.get(Calendar.YEAR)) {
			sDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		} else {
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		}

		return sDateFormat.format(new Date(date));
	}

	/**
	 * 根据当前年份相比该天的年份，格式化返回时间 同一年返回 MM-dd，不同年返回 yyyy-MM-dd
	 *
	 * @param date 需要转换的时间
	 * @param currentTime 需要对比的年份所在的时间,一般代表当前时间 ,不大于0
	 *          则默认取客户端当前时间
	 */
	public static final String getDateCompareCurrentY(long date, long currentTime) {
		final Calendar currentClendar = Calendar.getInstance();
		final Calendar clendar = Calendar.getInstance();
		// Same fallback to the device clock as getDateHHmmCompareCurrentY.
		if (currentTime > 0) {
			currentClendar.setTime(new Date(currentTime));
		}
		clendar.setTime(new Date(date));
		SimpleDateFormat sDateFormat = null;
		if (currentClendar.get(Calendar.YEAR) == clendar.get(Calendar.YEAR)) {
			sDateFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
		} else {
			sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		}

		return sDateFormat.format(new Date(date));
	}

	/**
	 * 根据发布时间，获取已发布天数
	 *
	 * @param releaseTime 货源发布时间
	 * @param currentTime 当前时间
	 */
	public static int getIntervalDays(long releaseTime, long currentTime) {
		int days = 0;
		if (currentTime > releaseTime) {
			// Returns 0 unless currentTime is after releaseTime. The seconds are cast before the
			// division, so the result is whole days, truncated: 90,000 s gives 1.
			long intervalTime = (currentTime - releaseTime) / 1000;
			days = (int) intervalTime / (3600 * 24);
		}
		return days;
	}

	/**
	 * 根据发布时间，获取已发布小时
	 *
	 * @param releaseTime 货源发布时间
	 * @param currentTime 当前时间
	 */
	public static int getIntervalHours(long releaseTime, long currentTime) {
		int hours = 0;
		if (currentTime > releaseTime) {
			// Whole hours of elapsed seconds, truncated: 7,200 s gives 2 and 7,199 s gives 1.
			long intervalTime = (currentTime - releaseTime) / 1000;
			hours = (int) intervalTime / (3600);
		}
		return hours;
	}

	/**
	 * 设置当前用户等级: 五颗星
	 */
	public static void setRatingbarValue(Context context, ImageView ratingbar, double rate) {
		// The star image is cropped to rate / 5 of its width, clamped between 1 pixel and the full
		// width. With rate 3.5 and a 200 px image, per is 0.7 and cutW is 140.
		float per = (float) rate / 5.0F;
		Bitmap original = BitmapFactory.decodeResource(context.getResources(), R.drawable.five_star_orange);
		int cutW = (int) (original.getWidth() * per);
		cutW = cutW <= 0 ? 1 : cutW > original.getWidth() ? original.getWidth() : cutW;
		Bitmap target = Bitmap.createBitmap(original, 0, 0, cutW, original.getHeight());
		ratingbar.setImageBitmap(target);
		// The view width follows the same fraction of 70 dp (49 dp for rate 3.5), with a fixed 14
		// dp height. The width is not clamped like cutW. The new RelativeLayout params replace any
		// earlier ones, including margins and rules.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DensityUtil.dip2px(context, 70.0F * per),
				DensityUtil.dip2px(context, 14.0F));
		ratingbar.setLayoutParams(params);
	}

	/**
	 * 百度坐标解密，返回谷歌坐标
	 */
	public static LatLng bdDecrypt(LatLng bd_lat) {
		// Removes the fixed offsets, converts to polar form, subtracts the small radius and angle
		// terms that bdEncrypt adds, then converts back. The terms are computed from the shifted
		// point, so this reverses bdEncrypt only approximately.
		double x = bd_lat.longitude - 0.0065, y = bd_lat.latitude - 0.006;
		// 52.35987755982988 = π * 3000 / 180
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * 52.35987755982988);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		return new LatLng(gg_lat, gg_lon);
	}

	/**
	 * 百度坐标加密，返回百度坐标 gcj 谷歌坐标；
	 */
	public static LatLng bdEncrypt(LatLng gcj_lat) {
		// Adds a small sine term to the radius and a cosine term to the angle, both driven by the
		// input, then shifts by 0.0065 in longitude and 0.006 in latitude.
		double x = gcj_lat.longitude, y = gcj_lat.latitude;
		// 52.35987755982988 = π * 3000 / 180
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		LatLng bdPoint = new LatLng(bd_lat, bd_lon);
		return bdPoint;
	}

	// 格式化运费
	public static String formatFreight(double freight, boolean isShowRmb) {
		// Currency formatting for Locale.CHINA gives grouping separators and two fraction digits,
		// with the currency symbol in front.
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
		String freightStr = nf.format(freight);
		if (isShowRmb) {
			return freightStr.trim();
		} else {
			// Only the "￥" character is removed; trim drops spaces left around the number.
			return freightStr.replace("￥", "").trim();
		}
	}

	public static boolean isXzqhSame(String leaderXzqhCode, String followXzqhCode) {
		boolean isSame = false;

		// Null or empty on either side never matches. Different codes are compared by their first
		// two and four characters, so they need at least four characters.
		if (!TextUtils.isEmpty(leaderXzqhCode) && !TextUtils.isEmpty(followXzqhCode)) {
			if (leaderXzqhCode.equals(followXzqhCode)) {
				isSame = true;
			} else {
				String leaderProvinceCode = leaderXzqhCode.substring(0, 2);
				String followProvinceCode = followXzqhCode.substring(0, 2);

				if (!leaderProvinceCode.equals(followProvinceCode)) {
					isSame = false;
				} else {
					// Under the four municipality prefixes, different codes match only when one of
					// them is the province-level code (prefix + "0000"). Two different district
					// codes do not match.
					if (Helper.isMunicipality(leaderProvinceCode)) {
						String leaderCityCode = leaderProvinceCode + "0000";
						String followCityCode = followProvinceCode + "0000";

						if (leaderXzqhCode.equals(followCityCode) || followXzqhCode.equals(leaderCityCode)) {
							isSame = true;
						} else {
							isSame = false;
						}
					} else {

						String leaderProviceCode = leaderProvinceCode + "0000";
						String leaderCityCode = leaderXzqhCode.substring(0, 4) + "00";
						String followCityCode = followXzqhCode.substring(0, 4) + "00";

						// Elsewhere, codes match when one is the other's city-level code, or
						// either is the province-level code. "320102" matches "320100" and
						// "320000" but not "320105".
						if (leaderXzqhCode.equals(followCityCode) || followXzqhCode.equals(leaderCityCode) || leaderXzqhCode.equals(leaderProviceCode)
								|| followXzqhCode.equals(leaderProviceCode)) {
							isSame = true;
						} else {
							isSame = false;
						}
					}
				}
			}

		} else {
			isSame = false;
		}

		return isSame;
	}

	public static boolean isMunicipality(String provinceCode) {
		boolean isMunicipality = false;
		if (!TextUtils.isEmpty(provinceCode)) {
			// Null or empty returns false; otherwise only these four exact strings return true.
			if ("11".equals(provinceCode) || "12".equals(provinceCode) || "31".equals(provinceCode) || "50".equals(provinceCode)) {
				isMunicipality = true;
			} else {
				isMunicipality = false;
			}
		}
		return isMunicipality;
	}

	public static void callPhone(final Context context, final String phonenum) {
		// 判断是否有电话权限
		boolean hasPermission = (context.getPackageManager().checkPermission(Manifest.permission.CALL_PHONE, "com.cyvonia.kzwlg.driverclient") == PackageManager.PERMISSION_GRANTED);
		if (hasPermission) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phonenum));
			// No FLAG_ACTIVITY_NEW_TASK is set, so context must be an Activity for startActivity
			// to succeed.
			context.startActivity(intent);
		} else {
			T.showLong(context, "请先在手机系统设置司机驿站拨打电话权限为允许");
		}
	}

	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {
			SJYZLog.e("INT_ERROR", e.toString());
		}
		return version;
	}

	/**
	 * 将HTML格式的网页字符串解析为对应的TextView样式
	 *
	 * @param htmlString HTML字符串
	 * @return 经过HTML解析后的Spanned
	 */
	public static Spanned getSpannedFromHtml(String htmlString) {

		// Silences the deprecation warning on the one-argument Html.fromHtml, which parses in
		// legacy mode.
		@SuppressWarnings("deprecation")
		Spanned result = Html.fromHtml(htmlString);
		return result;
	}
}
