/*
 * Checks Chinese resident ID numbers of 15 or 18 characters and widens 15-character numbers to 18.
 * verify dispatches on length: every form must be digits (only the first 17 for the 18-character
 * form) and must carry a real birth date that is not in the future. The 18-character form must
 * also end with the check code that getCheckCode derives from its first 17 digits. uptoeighteen
 * inserts "19" into the year and reuses the same check-code routine.
 */
package com.cyvonia.kzwlg.driverclient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号校验(15位和18位)与15位转18位
 */
public class IdentityCardUtil {

	/** 18位号码前17位的加权因子 */
	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和模11对应的校验码 */
	private static final char[] CHECK_CODE = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 校验身份证号：15位全数字且出生日期有效；18位前17位为数字、出生日期有效且校验码正确(末位X不区分大小写)
	 */
	public boolean verify(String idNum) {
		if (idNum == null) {
			return false;
		}
		if (idNum.length() == 15) {
			// A 15-character number holds a two-digit year at offsets 6-11, so "19" is prefixed to
			// form yyyyMMdd; for example, "820315" becomes "19820315".
			return isDigits(idNum) && isValidDate("19" + idNum.substring(6, 12));
		}
		if (idNum.length() == 18) {
			String body = idNum.substring(0, 17);
			if (!isDigits(body) || !isValidDate(idNum.substring(6, 14))) {
				return false;
			}
			// Upper-casing lets a trailing lowercase 'x' match the 'X' check code.
			return Character.toUpperCase(idNum.charAt(17)) == getCheckCode(body);
		}
		return false;
	}

	/**
	 * 15位号码转为18位：出生年份补"19"，再加校验码
	 */
	public String uptoeighteen(String idNum15) {
		// With a 15-character input, the spliced body is 6 + 2 + 9 = 17 characters, which is
		// exactly what getCheckCode reads.
		String body = idNum15.substring(0, 6) + "19" + idNum15.substring(6);
		return body + getCheckCode(body);
	}

	private char getCheckCode(String body17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body17.charAt(i) - '0') * WEIGHT[i];
		}
		// The weighted sum modulo 11 lies in 0..10 and indexes CHECK_CODE; a remainder of 2, for
		// example, gives 'X'.
		return CHECK_CODE[sum % 11];
	}

	private boolean isDigits(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/** yyyyMMdd为真实日期且不晚于今天 */
	private boolean isValidDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing rejects dates such as 0230 instead of rolling them into March.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			// A birth date equal to now passes; any later instant fails.
			return !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
