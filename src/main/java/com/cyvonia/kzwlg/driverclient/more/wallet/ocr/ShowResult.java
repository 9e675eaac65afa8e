/*
 * Invisible relay activity: it reads the recognized card number from its launch intent, broadcasts
 * it within this app's own package and finishes at once.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.ocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 银行卡扫描结果界面：把扫描模块识别出的卡号（"bankcard"）广播给添加银行卡界面，然后关闭
 */
public class ShowResult extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		char[] bankcard = getIntent().getCharArrayExtra("bankcard");
		Intent intent = new Intent("sjyzdr.bankcard.ocr.broadcast");
		intent.setPackage(getPackageName());
		// A missing extra is sent as an empty char array, so receivers never get null.
		intent.putExtra("bankcard", bankcard == null ? new char[0] : bankcard);
		sendBroadcast(intent);
		finish();
	}
}
