package com.cyvonia.kzwlg.driverclient.util;

import android.util.TypedValue;
import android.widget.TextView;

/**
 * 公共常量
 */
public class Constants {

	/** 错误日志目录名(在存储卡根目录或应用files目录下)，存放崩溃日志.log文件 */
	public static final String ERROR_FILE_NAME = "JQSJYZ_ErrorLog";

	/** 标题文字大小，占窗口宽度的比例 */
	public static final float TITLE_TEXTSIZE = 0.04f;

	/** 列表文字大小，占窗口宽度的比例 */
	public static final float LIST_TEXTSIZE = 0.038f;

	/**
	 * 设置文字大小(像素)
	 */
	public static void setSize(TextView tv, float size) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) size);
	}

	/**
	 * 设置一组文字大小(像素)
	 */
	public static void setSize(TextView[] tvs, float size) {
		for (TextView tv : tvs) {
			setSize(tv, size);
		}
	}
}
