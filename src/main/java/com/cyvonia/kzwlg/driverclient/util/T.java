/*
 * Provides thin wrappers that build and immediately show a short or long Toast, from text or from
 * a string resource id. Each call must run on a thread with a Looper.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class T {

	/** 短时间显示 */
	public static void showShort(Context context, CharSequence message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 短时间显示(字符串资源) */
	public static void showShort(Context context, int message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** 长时间显示 */
	public static void showLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
