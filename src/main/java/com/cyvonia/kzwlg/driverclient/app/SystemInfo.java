/*
 * Reads the installed app's version name from the PackageManager, using the Context given at
 * construction.
 */
package com.cyvonia.kzwlg.driverclient.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 客户端系统信息
 */
public class SystemInfo {

	private Context mContext;

	public SystemInfo(Context context) {
		this.mContext = context;
	}

	/**
	 * 获取当前版本名称，取不到时返回空字符串
	 */
	public String getVersionInfo() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			if (info.versionName != null) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached when the package lookup fails or versionName is null, so callers always get a
		// non-null string.
		return "";
	}
}
