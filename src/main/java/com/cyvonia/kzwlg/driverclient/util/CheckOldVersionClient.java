package com.cyvonia.kzwlg.driverclient.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

/**
 * 检测手机上是否还装着旧版本客户端(包名为com.cyvonia.kzwlg的旧客户端)，有则提示卸载
 */
public class CheckOldVersionClient {

	/** 旧版本客户端包名 */
	private static final String OLD_CLIENT_PACKAGE = "com.cyvonia.kzwlg";

	private static MaterialDialog dialog;

	public static void checkOlderApp(final Activity activity) {
		if (!isInstalled(activity, OLD_CLIENT_PACKAGE)) {
			return;
		}
		// 每次回到主界面都会检测，提示框已显示时不再重复弹出
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new MaterialDialog(activity, false);
		dialog.setTitle("提示信息");
		dialog.setMessage("检测到手机上装有旧版本客户端，请卸载旧版本");
		dialog.setConfirmBtnText("卸载");
		dialog.setCancelBtnText("以后再说");
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + OLD_CLIENT_PACKAGE));
				activity.startActivity(intent);
			}
		});
		dialog.showDialog();
	}

	private static boolean isInstalled(Activity activity, String packageName) {
		try {
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
