/*
 * Adds nothing to MaterialProgressDialog; the constructor passes the context, version, url and
 * text straight through.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.content.Context;

/**
 * 早期页面使用的强制更新对话框，与MaterialProgressDialog用法相同
 */
public class WhiteTitleProgressDialog extends MaterialProgressDialog {

	public WhiteTitleProgressDialog(Context context, String version, String url, String text) {
		super(context, version, url, text);
	}
}
