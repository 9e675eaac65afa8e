/*
 * Computes how many of the driver's two certificates have passed and whether both have. It uses
 * the level cached on the app's DriverInfo when one exists; otherwise it rebuilds the level from
 * the identity and vehicle-licence states stored as strings in shared preferences.
 */
package com.cyvonia.kzwlg.driverclient.more.auth;

import android.content.Context;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;

public class AuthUtil {

	/**
	 * 证件等级,求出已审核通过的证件数量
	 * 
	 * @param identitystate
	 *            身份证认证状态
	 * @param vehiclelicstate
	 *            行驶证认证状态
	 */
	public static int getCertificateLevel(int identitystate, int vehiclelicstate) {
		// The level is 0, 1 or 2, one point per passed certificate. For example, identity 2 and
		// vehicle 1 give 1.
		int level = 0;
		if (hasAuthPass(identitystate)) {
			level++;
		}
		if (hasAuthPass(vehiclelicstate)) {
			level++;
		}
		return level;
	}

	public static boolean hasAuthPass(int authState) {
		// Both STATUS_AUTHENTICATED (2) and STATUS_OVERDUE (3) count as passed; -1, 0 and 1 do
		// not.
		return authState == 2 || authState == 3;
	}



	/**
	 * 判断用户信息是否都已认证通过，true：已认证通过
	 *
	 */
	public static boolean hasAllAuthPass(Context context) {
		try {
			SJYZApp app = (SJYZApp) context.getApplicationContext();
			int authState = 0;
			SharedPrefsUtils sharedPrefs = app.getSharedPrefs();
			if (app.getDriverInfo() == null) { // 从sharedPrefs获取
				String identityStateStr = sharedPrefs
						.getValuesByKey("identityState");
				String vehicleLicStateStr = sharedPrefs.getValuesByKey("vehiclelicState");
				int identityState = 0;
				// A missing or non-numeric stored value stays 0 (unauthenticated), so it adds
				// nothing to the level.
				try {
					identityState = Integer.parseInt(identityStateStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				int vehicleLicState = 0;
				try {
					vehicleLicState = Integer.parseInt(vehicleLicStateStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				authState = AuthUtil.getCertificateLevel(
						identityState,
						vehicleLicState);
			} else {// 从driverInfo获取
				authState = app.getDriverInfo().getCertificateLevel();
			}

			// Only level 2 means both passed. Any exception above, such as an application that is
			// not SJYZApp, falls through to false.
			if (authState == 2) { //  身份证  行驶证 认证都通过
				return true;
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}


}
