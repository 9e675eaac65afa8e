/*
 * Stand-in for the Wintone OCR camera screen (the outside OCR SDK's ScanCameraActivity): a device
 * with its recogniser. It takes the photo with the system camera (ACTION_IMAGE_CAPTURE into a file
 * of its own; under Robolectric a test answers that request after writing the file), then hands it
 * to the recogniser. The recogniser engine is not here and the licence code the app passes
 * ("devcode") is a placeholder, so recognition never succeeds. The result is RESULT_OK with
 * "fromocr" true, "path" (the photo) and "isOcrSuccess" false, no "recogResult"; RESULT_CANCELED
 * when no photo was taken. It shows no view of its own.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.wentongocr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ScanCameraActivity extends Activity {
	private static final String TAG = "ScanCameraActivity";
	/** true：拍照模式，false：扫描模式 */
	public static final String INTENT_IS_CAMERA = "isCamera";

	private static final int REQUEST_CAPTURE = 1;
	private static final String STATE_PHOTO_PATH = "photo_path";

	private String mPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString(STATE_PHOTO_PATH);
			return;
		}
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File photo = new File(dir, "ocr_" + System.currentTimeMillis() + ".jpg");
		mPhotoPath = photo.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		try {
			startActivityForResult(intent, REQUEST_CAPTURE);
		} catch (RuntimeException e) {
			Log.e(TAG, "无法启动相机", e);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PHOTO_PATH, mPhotoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		File photo = mPhotoPath == null ? null : new File(mPhotoPath);
		if (resultCode != RESULT_OK || photo == null || !photo.isFile() || photo.length() == 0) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		boolean success = recognize(photo, getIntent().getIntExtra("nMainId", 0),
				getIntent().getStringExtra("devcode"));
		Intent result = new Intent();
		result.putExtra("fromocr", true);
		result.putExtra("path", mPhotoPath);
		result.putExtra("isOcrSuccess", success);
		setResult(RESULT_OK, result);
		finish();
	}

	/** 识别证件：无识别引擎，授权码为占位值，识别不成功 */
	private boolean recognize(File photo, int mainId, String devcode) {
		Log.i(TAG, "OCR识别未成功：识别引擎未授权 devcode=" + devcode + " nMainId=" + mainId
				+ " photo=" + photo.getName());
		return false;
	}
}
