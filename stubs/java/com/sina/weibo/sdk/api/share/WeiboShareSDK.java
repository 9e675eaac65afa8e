/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK), share service:
 * shares go through the Weibo app (package com.sina.weibo). It asks Android's PackageManager whether
 * that app is installed (never, under Robolectric): without it the support level is -1 and nothing
 * is sent. With it, a share is handed over as a text share, and the app's answer comes back in an
 * Intent that handleWeiboResponse reads (extras "_weibo_resp_errcode", "_weibo_resp_errmsg").
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sina.weibo.sdk.api.TextObject;

public class WeiboShareSDK {
	private static final String TAG = "WeiboShareSDK";
	private static final String WEIBO_PACKAGE = "com.sina.weibo";
	static final String EXTRA_RESP_ERRCODE = "_weibo_resp_errcode";
	static final String EXTRA_RESP_ERRMSG = "_weibo_resp_errmsg";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new ShareAPI(context.getApplicationContext(), appKey);
	}

	private static class ShareAPI implements IWeiboShareAPI {
		private final Context mContext;
		private final String mAppKey;

		ShareAPI(Context context, String appKey) {
			mContext = context;
			mAppKey = appKey;
		}

		/** 向微博客户端注册应用；未安装客户端时失败 */
		@Override
		public boolean registerApp() {
			boolean installed = isWeiboAppInstalled();
			Log.i(TAG, "registerApp appKey=" + mAppKey + (installed ? "" : "：未安装微博客户端"));
			return installed;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return weiboPackage() != null;
		}

		/** The installed Weibo app's version code, -1 without the app. */
		@Override
		public int getWeiboAppSupportAPI() {
			PackageInfo info = weiboPackage();
			return info == null ? -1 : info.versionCode;
		}

		@Override
		public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
			if (request == null || request.multiMessage == null || !isWeiboAppInstalled()) {
				return false;
			}
			String text = null;
			if (request.multiMessage.textObject != null) {
				text = request.multiMessage.textObject.text;
			} else if (request.multiMessage.mediaObject instanceof TextObject) {
				text = ((TextObject) request.multiMessage.mediaObject).text;
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(WEIBO_PACKAGE);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			try {
				activity.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		/** false when the intent carries no answer from the Weibo app */
		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_ERRCODE)) {
				return false;
			}
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, 0);
			resp.errMsg = intent.getStringExtra(EXTRA_RESP_ERRMSG);
			handler.onResponse(resp);
			return true;
		}

		private PackageInfo weiboPackage() {
			try {
				return mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
	}
}
