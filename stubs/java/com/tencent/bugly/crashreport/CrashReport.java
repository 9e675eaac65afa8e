/*
 * Stand-in for the Tencent Bugly crash-report service (com.tencent.bugly.crashreport.CrashReport):
 * no report server is reachable, so it records nothing; it logs the set-up and the user id it would
 * attach to reports.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	private static final String TAG = "CrashReport";

	/** 初始化异常上报 */
	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + isDebug);
	}

	/** 设置用户标识 */
	public static void setUserId(String userId) {
		Log.i(TAG, "setUserId " + userId);
	}
}
