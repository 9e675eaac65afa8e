/*
 * Replaces each Chinese character with the uppercase initial of its pinyin. Each character is
 * encoded in GB2312, and the initial is found from the range of LETTER_START that its two-byte
 * code falls in. ASCII characters, characters with no two-byte GB2312 form and codes outside the
 * table pass through unchanged. A null input gives an empty string.
 */
package com.cyvonia.kzwlg.driverclient.util;

import java.io.UnsupportedEncodingException;

/**
 * 汉字拼音首字母(按GB2312一级汉字的拼音排序区间取首字母)
 */
public class Pinyin4jUtil {

	/** 各首字母在GB2312中的起始编码，最后一项为一级汉字结束位置 */
	private static final int[] LETTER_START = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
			49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481,
			55290 };

	/**
	 * Holds one entry fewer than LETTER_START, so the loop's LETTER_START[i + 1] stays in bounds;
	 * I, U and V have no entry.
	 */
	private static final char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/**
	 * 取每个汉字拼音的首字母(大写)，其他字符原样保留；不在一级汉字内的汉字也原样保留
	 */
	public static String getPinYinHeadChar(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(getHeadChar(str.charAt(i)));
		}
		return sb.toString();
	}

	private static char getHeadChar(char c) {
		// ASCII characters are returned as they are, without encoding.
		if (c < 128) {
			return c;
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return c;
		}
		// Characters that GB2312 cannot encode do not come back as two bytes, so they pass through
		// unchanged.
		if (bytes.length != 2) {
			return c;
		}
		// Both bytes are masked to unsigned and combined high byte first, giving a value in
		// 0..65535 to search the ranges.
		int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= LETTER_START[i] && code < LETTER_START[i + 1]) {
				return LETTERS[i];
			}
		}
		return c;
	}
}
