package com.cyvonia.kzwlg.driverclient.smsobserver;

import android.net.Uri;

/**
 * 系统短信表
 */
public class SMS {

	public static final Uri CONTENT_URI = Uri.parse("content://sms");

}
