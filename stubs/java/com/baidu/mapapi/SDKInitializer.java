/*
 * Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer): the outside map SDK
 * is not on Maven Central. It keeps the application context that the map stand-ins need (icons from
 * resources) and logs; no licence server is reached.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
	private static Context sContext;

	/** 初始化地图SDK，保存全局Context */
	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
		Log.i("SDKInitializer", "地图SDK初始化");
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return sContext;
	}
}
