/*
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent), share service: a share is handed to
 * the mobile QQ app (package com.tencent.mobileqq) as a text share, and reported complete once
 * handed over; with no QQ app installed (the case under Robolectric) the listener gets onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	/** 未安装手机QQ */
	private static final int ERROR_NO_QQ = -1;

	private final String mAppId;
	private final Context mContext;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** 分享给QQ好友 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener);
	}

	/** 分享到QQ空间 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener);
	}

	private void share(Activity activity, Bundle params, IUiListener listener) {
		if (!isQQInstalled()) {
			if (listener != null) {
				listener.onError(new UiError(ERROR_NO_QQ, "未安装手机QQ", null));
			}
			return;
		}
		StringBuilder text = new StringBuilder();
		for (String key : new String[] { "title", "summary", "targetUrl" }) {
			String value = params.getString(key);
			if (!TextUtils.isEmpty(value)) {
				if (text.length() > 0) {
					text.append(' ');
				}
				text.append(value);
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(new UiError(ERROR_NO_QQ, "未安装手机QQ", e.getMessage()));
			}
			return;
		}
		// The stub reports onComplete as soon as the intent starts. The QQ SDK reports a share's
		// result only after QQ returns to the app through onActivityResult.
		if (listener != null) {
			JSONObject response = new JSONObject();
			try {
				response.put("ret", 0);
				response.put("appid", mAppId);
			} catch (JSONException e) {
			}
			listener.onComplete(response);
		}
	}

	private boolean isQQInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
