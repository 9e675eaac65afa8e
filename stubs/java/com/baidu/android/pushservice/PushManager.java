/*
 * Stand-in for the Baidu push service (com.baidu.android.pushservice.PushManager). No push server is
 * reachable: startWork binds at once with this install's ids (user id and channel id made once and
 * kept in the stand-in's own preferences, app id derived from the api key; an empty api key fails
 * with a non-zero error code) and stopWork unbinds. Results and pushes reach the app's receivers as
 * the service's broadcasts would: every receiver the manifest declares that extends
 * PushMessageReceiver gets them through onReceive, on the main thread, later.
 * deliverMessage / deliverNotificationClick send a push as the service would (tests call them).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PushManager {
	private static final String TAG = "PushManager";
	private static final String PREFS = "baidu_push_standin";
	/** 绑定失败：api key为空 */
	private static final int ERROR_NO_API_KEY = 1;

	private static final Random sRandom = new Random();

	/** 开启推送服务，结果通过onBind返回 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Context app = context.getApplicationContext();
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, newId(8));
		if (TextUtils.isEmpty(apiKey)) {
			Log.e(TAG, "绑定失败：api key为空");
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
		} else {
			SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String userId = prefs.getString("user_id", null);
			String channelId = prefs.getString("channel_id", null);
			if (userId == null || channelId == null) {
				userId = newId(18);
				channelId = newId(19);
				prefs.edit().putString("user_id", userId).putString("channel_id", channelId).commit();
			}
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushMessageReceiver.EXTRA_APP_ID,
					String.valueOf(Math.abs((long) apiKey.hashCode())));
			intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
			intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		}
		broadcast(app, intent);
	}

	/** 关闭推送服务，结果通过onUnbind返回 */
	public static void stopWork(Context context) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_UNBIND);
		intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, newId(8));
		broadcast(context.getApplicationContext(), intent);
	}

	/** A pass-through push, as the service sends it (onMessage). */
	public static void deliverMessage(Context context, String message, String customContent) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
		intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
		broadcast(context.getApplicationContext(), intent);
	}

	/** A click on a notification push, as the service reports it (onNotificationClicked). */
	public static void deliverNotificationClick(Context context, String title, String description,
			String customContent) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK);
		intent.putExtra(PushMessageReceiver.EXTRA_TITLE, title);
		intent.putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description);
		intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContent);
		broadcast(context.getApplicationContext(), intent);
	}

	private static void broadcast(final Context app, final Intent intent) {
		intent.setPackage(app.getPackageName());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (PushMessageReceiver receiver : findReceivers(app)) {
					receiver.onReceive(app, intent);
				}
			}
		});
	}

	/** New instances of the manifest's receivers that extend PushMessageReceiver. */
	private static List<PushMessageReceiver> findReceivers(Context app) {
		List<PushMessageReceiver> receivers = new ArrayList<PushMessageReceiver>();
		PackageInfo info;
		try {
			info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "找不到应用包信息", e);
			return receivers;
		}
		if (info.receivers == null) {
			Log.w(TAG, "清单中没有推送接收器");
			return receivers;
		}
		for (ActivityInfo ai : info.receivers) {
			try {
				Class<?> cls = Class.forName(ai.name, true, app.getClassLoader());
				if (PushMessageReceiver.class.isAssignableFrom(cls)) {
					receivers.add((PushMessageReceiver) cls.getDeclaredConstructor().newInstance());
				}
			} catch (Exception e) {
				Log.e(TAG, "无法创建接收器：" + ai.name, e);
			}
		}
		if (receivers.isEmpty()) {
			Log.w(TAG, "清单中没有推送接收器");
		}
		return receivers;
	}

	private static String newId(int digits) {
		StringBuilder sb = new StringBuilder();
		sb.append(1 + sRandom.nextInt(9));
		for (int i = 1; i < digits; i++) {
			sb.append(sRandom.nextInt(10));
		}
		return sb.toString();
	}
}
