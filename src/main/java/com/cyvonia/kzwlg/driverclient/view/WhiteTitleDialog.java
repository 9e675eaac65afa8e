/*
 * Adds nothing to MaterialDialog; the constructor passes the context and outside-touch flag
 * straight through.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.content.Context;

/**
 * 早期页面使用的白色标题对话框，与MaterialDialog用法相同
 */
public class WhiteTitleDialog extends MaterialDialog {

	public WhiteTitleDialog(Context context, boolean cancelOnTouchOutside) {
		super(context, cancelOnTouchOutside);
	}
}
