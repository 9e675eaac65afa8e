/*
 * Opens the system dialer or SMS composer with the number, and for SMS the text, already filled
 * in; nothing is dialled or sent until the user acts in the opened screen.
 */
package com.cyvonia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 界面跳转工具：拨号、短信
 */
public class UIUtil {

	/**
	 * 打开拨号界面并填入号码
	 */
	public static void dial(Context context, String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		context.startActivity(intent);
	}

	/**
	 * 打开短信编辑界面
	 * 
	 * @param phoneNumber
	 *            收信号码，可为空
	 * @param content
	 *            短信内容
	 */
	public static void sendSmsUi(Context context, String phoneNumber, String content) {
		// A null number becomes an empty smsto: URI, so the composer opens with no recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phoneNumber == null ? "" : phoneNumber)));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}
}
