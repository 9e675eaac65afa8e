/*
 * Stand-in for the Baidu navigation hand-over (com.baidu.mapapi.navi.BaiduMapNavigation): the real
 * SDK passes the trip to the Baidu Map app or its web navigation. No such app or site is here, so
 * the stand-in starts nothing and logs the trip it would hand over. A trip needs an end point or an
 * end name.
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.util.Log;

public class BaiduMapNavigation {
	private static final String TAG = "BaiduMapNavigation";
	private static boolean sSupportWebNavi;

	/** 无百度地图客户端时是否使用网页导航 */
	public static void setSupportWebNavi(boolean support) {
		sSupportWebNavi = support;
	}

	public static void openBaiduMapNavi(NaviParaOption option, Context context) {
		if (option == null || context == null) {
			throw new IllegalArgumentException("option or context can not be null");
		}
		if (option.mEndPoint == null && option.mEndName == null) {
			throw new IllegalArgumentException("end point or end name must be set");
		}
		Log.i(TAG, "导航: " + option.mStartName + "(" + option.mStartPoint + ") -> "
				+ option.mEndName + "(" + option.mEndPoint + ")"
				+ (sSupportWebNavi ? " 网页导航" : ""));
	}
}
