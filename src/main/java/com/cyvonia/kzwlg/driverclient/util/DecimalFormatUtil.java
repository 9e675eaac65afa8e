package com.cyvonia.kzwlg.driverclient.util;

import java.text.DecimalFormat;

/**
 * 数字格式
 */
public class DecimalFormatUtil {

	/** 金额格式，保留两位小数 */
	public static final DecimalFormat price_Format = new DecimalFormat("0.00");
}
