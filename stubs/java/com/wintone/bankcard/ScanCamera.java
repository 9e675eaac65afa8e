/*
 * Stand-in for the Wintone bank-card OCR camera screen (an outside scanner module the app starts by
 * the action "sjyzdr.wintone.bankcard.camera.ScanCamera"): a device with its recogniser. The
 * recognition engine is not here and the app's "devCode" licence code is a placeholder, so no card
 * number is ever recognised: it opens the app's result screen named in "ResultAciton" with an empty
 * "bankcard", as the scanner hands over a scan that found nothing, and closes. It shows no view.
 */
package com.wintone.bankcard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ScanCamera extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ScanCamera", "银行卡识别未成功：识别引擎未授权 devCode=" + getIntent().getStringExtra("devCode"));
		String resultAction = getIntent().getStringExtra("ResultAciton");
		if (resultAction != null) {
			Intent result = new Intent();
			result.setComponent(new ComponentName(getPackageName(), resultAction));
			result.putExtra("bankcard", new char[0]);
			startActivity(result);
		}
		finish();
	}
}
