/*
 * Shares text through an explicit ACTION_SEND intent to the WX_PACKAGE app, choosing its timeline
 * or friend share screen. If the package is not installed, the user gets a toast and nothing is
 * sent. The shared text is the description and url joined by one space, and the title goes in as
 * the subject.
 */
package com.cyvonia.kzwlg.driverclient.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.util.T;

/**
 * 微信分享：把文字和链接交给微信客户端的分享界面（好友或朋友圈），未安装微信时提示。
 */
public class DoWXShare {
	private static final String WX_PACKAGE = "com.tencent.mm";
	// 微信好友分享界面
	private static final String WX_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
	// 微信朋友圈分享界面
	private static final String WX_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

	private Context mContext;

	public DoWXShare(Context context) {
		mContext = context;
	}

	/**
	 * 分享文字
	 * 
	 * @param title
	 *            标题，可为空
	 * @param description
	 *            内容
	 * @param url
	 *            链接，可为空
	 * @param isTimeline
	 *            true 分享到朋友圈，false 分享给好友
	 */
	public void doShare(String title, String description, String url, boolean isTimeline) {
		if (!isWXAppInstalled()) {
			T.showShort(mContext, "您尚未安装微信客户端");
			return;
		}
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(description)) {
			text.append(description);
		}
		if (!TextUtils.isEmpty(url)) {
			// The space goes in only when both parts are present, e.g. "Hi" and "x" give "Hi x",
			// while an empty description sends the url alone.
			if (text.length() > 0) {
				text.append(' ');
			}
			text.append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setComponent(new ComponentName(WX_PACKAGE, isTimeline ? WX_TIMELINE_UI : WX_FRIEND_UI));
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			T.showShort(mContext, "分享失败:" + e.getMessage());
		}
	}

	/**
	 * 分享带图片的内容。图片是网络地址，系统分享只能带文字，所以只发标题、内容和链接。
	 */
	public void doShareWithImgUrl(String title, String description, String url, String imgUrl,
			boolean isTimeline) {
		doShare(title, description, url, isTimeline);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, and that is read as not
	 * installed.
	 */
	private boolean isWXAppInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
