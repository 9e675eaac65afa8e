/*
 * Key-code strings for the province keys of the plate keyboard, one per region, each with its
 * character in the trailing comment. KeyboardForCarNum maps every constant to that character in
 * provinceName. Its onKey turns a pressed key's primary code into a decimal string and looks that
 * string up, so a key whose code is 110000 enters 京. For the lookup to hit, each value must equal
 * the code of its key in the province keyboard layout.
 */
package com.cyvonia.kzwlg.driverclient.more.keyboard;

/**
 * Values must stay unique, because provinceName is keyed by them and a repeated value would
 * overwrite another province's character.
 */
public class KeyboardConst  {
	public static final  String KEYBOARD_KEY_JING = "110000";//京
	public static final  String KEYBOARD_KEY_JINI = "120000";//津
	public static final  String KEYBOARD_KEY_JII = "220000";//吉
	public static final  String KEYBOARD_KEY_JIN = "140000";//晋
	public static final  String KEYBOARD_KEY_JI = "130000";//冀
	public static final  String KEYBOARD_KEY_HU = "310000";//沪
	public static final  String KEYBOARD_KEY_SU = "320000";//苏
	public static final  String KEYBOARD_KEY_ZHE = "330000";//浙
	public static final  String KEYBOARD_KEY_YU = "410000";//豫
	public static final  String KEYBOARD_KEY_E = "420000";//鄂
	public static final  String KEYBOARD_KEY_XIANG = "430000";//湘
	public static final  String KEYBOARD_KEY_GAN = "360000";//赣
	public static final  String KEYBOARD_KEY_YUU = "500000";//渝
	public static final  String KEYBOARD_KEY_LIAO = "210000";//辽
	public static final  String KEYBOARD_KEY_HEI = "230000";//黑
	public static final  String KEYBOARD_KEY_MIN = "350000";//闽
	public static final  String KEYBOARD_KEY_MENG = "150000";//蒙
	public static final  String KEYBOARD_KEY_LU = "370000";//鲁
	public static final  String KEYBOARD_KEY_YUE = "440000";//粤
	/**
	 * 港, 澳 and 台 are treated apart in onKey: pressing one clears the field instead of entering the
	 * character.
	 */
	public static final  String KEYBOARD_KEY_GANG = "810000";//港
	public static final  String KEYBOARD_KEY_AO = "820000";//澳
	public static final  String KEYBOARD_KEY_GUI = "520000";//贵
	public static final  String KEYBOARD_KEY_QIONG = "460000";//琼
	public static final  String KEYBOARD_KEY_SHAN = "610000";//陕
	public static final  String KEYBOARD_KEY_GANA = "620000";//甘
	public static final  String KEYBOARD_KEY_TAI = "710000";//台
	public static final  String KEYBOARD_KEY_GUII = "450000";//桂
	public static final  String KEYBOARD_KEY_CHUAN = "510000";//川
	public static final  String KEYBOARD_KEY_YUN = "530000";//云
	public static final  String KEYBOARD_KEY_ZANG = "540000";//藏
	public static final  String KEYBOARD_KEY_QING = "630000";//青
	public static final  String KEYBOARD_KEY_XIN = "650000";//新
	public static final  String KEYBOARD_KEY_WAN = "340000";//皖
	public static final  String KEYBOARD_KEY_NING = "640000";//宁
}
