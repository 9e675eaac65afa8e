package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;

/**
 * 窗口相关
 */
public class ActivityUtil {

	/** 获取窗口宽度(像素) */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
