/*
 * Wraps one private SharedPreferences file that holds the driver's settings as strings, plus one
 * boolean flag for the version-2 migration. The preferences handle is static, so constructing any
 * instance sets it for every instance, and each method needs one construction first. Two methods
 * rewrite the whole file: updateToVersion2 clears it but keeps five connection and device keys,
 * and modifyServerIP keeps only the SSL flag and the new address.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class SharedPrefsUtils {
	private static final String SHARE_FILES = "KZWLG_DR_FILES";
	/**
	 * Assigned by each constructor call and shared by all instances; any method called before the
	 * first construction throws NullPointerException.
	 */
	private static SharedPreferences settings;
	public static final String SHARE_HAS_FILLED_INFO = "hasFilledInfo"; // 是否填写司机信息
	public static final String SHARE_ISREQUESTBYSSL = "isRequestBySSL"; // 是否使用https请求
	public static final String SHARE_KEY_SERVERIP = "share_key_serverip";
	public static final String SHARE_DEVICE = "device";
	public static final String SHARE_ENCRYPT_DEVICE = "encryptDevice"; // 加密过后的设备号
	public static final String SHARE_ID = "id";
	public static final String SHARE_TELEPHONE = "telephone";
	public static final String SHARE_NAME = "name";
	public static final String SHARE_EMAIL = "email";
	public static final String SHARE_RESIDENT = "resident";
	public static final String SHARE_CARTYPEVERSION = "cartypeversion";
	public static final String SHARE_CAR_TYPE_CODE = "carTypeCode";
	public static final String SHARE_CAR_TYPE_NAME = "carTypeName";
	public static final String SHARE_PLATE_NO = "plateNo";
	public static final String SHARE_LOAD = "load";
	public static final String SHARE_CARTYPELIST = "cartypelist";
	public static final String SHARE_HIGHTFREQUENCYCITY = "HighFrequencyCity";
	public static final String SHARE_XZQH_VERSION = "XzqhVersion";
	public static final String SHARE_HXPWD = "hxpwd";
	public static final String SHARE_UPLOAD_LOC_TIME = "uploadLocTime";
	public static final String SHARE_UPLOAD_LOC_INTERVALTIME = "uploadLocIntervalTime";
	public static final String SHARE_ENGINE_NO = "engineNo";
	public static final String SHARE_FRAME_NO = "frameNo";
	public static final String SHARE_REG_LOCATION = "regLocation";
	public static final String SHARE_REG_LOCATION_CODE = "regLocationCode";
	public static final String SHARE_SIZE_LENGTH = "sizeLength";
	public static final String SHARE_SIZE_WIDTH = "sizeWidth";
	public static final String SHARE_SIZE_HEIGHT = "sizeHeight";
	/**
	 * Holds the same string as SHARE_RESIDENT, so both constants read and write one entry.
	 */
	public static final String SHARE_USER_RESIDENT = "resident";
	public static final String SHARE_USER_RESIDENT_CODE = "residentCode";
	public static final String SHARE_IDENTITY_STATE = "identityState"; // 身份验证状态
	public static final String SHARE_VEHICLELIC_STATE = "vehiclelicState"; // 车辆行驶证的状态
	public static final String SHARE_DRIVERLIC_STATE = "driverlicState"; // 驾驶证的状态
	public static final String SHARE_HAS_UPDATE_TO_VER2 = "hasUpdateToVer2";

	public SharedPrefsUtils(Context context) {
		settings = context.getSharedPreferences(SHARE_FILES, Context.MODE_PRIVATE);
	}

	public void setServerIP(String ip) {
		Editor editor = settings.edit();
		editor.putString(SHARE_KEY_SERVERIP, ip);
		// commit writes synchronously; its success result is discarded here.
		editor.commit();
	}

	public String getServerIP(String default_ip) {
		// A stored empty string also yields default_ip, not only a missing key. For example, after
		// updateToVersion2 writes back an absent address as an empty string, this still returns
		// default_ip.
		String values = settings.getString(SHARE_KEY_SERVERIP, default_ip);
		if (TextUtils.isEmpty(values)) {
			values = default_ip;
		}
		return values;
	}

	public boolean containsKey(String key) {
		return settings.contains(key);
	}

	public String getValuesByKey(String key) {
		// A missing key returns an empty string. SharedPreferences throws ClassCastException if
		// the key holds a non-string value, such as the boolean under SHARE_HAS_UPDATE_TO_VER2.
		String values = settings.getString(key, "");
		return values;
	}

	public void saveValues(String key, String values) {
		Editor editor = settings.edit();
		editor.putString(key, values);
		editor.commit();
	}

	/**
	 * 清除所有
	 * 
	 * @return 是否清除成功
	 */
	public boolean clearAllSharePres() {
		Editor editor = settings.edit();
		editor.clear();
		boolean result = editor.commit();
		return result;
	}

	/**
	 * 是否更新到新版本，第一次更新到新版本要把之前数据清空
	 */
	public boolean hasUpdateToVersion2() {
		return settings.getBoolean(SHARE_HAS_UPDATE_TO_VER2, false);
	}

	public void setUpdateToVersion2(boolean hasUpdateToVer2) {
		Editor editor = settings.edit();
		editor.putBoolean(SHARE_HAS_UPDATE_TO_VER2, hasUpdateToVer2);
		editor.commit();
	}

	/**
	 * 用户更新到新版本的时候，保存用户的一些信息
	 */
	public void updateToVersion2() {
		Editor editor = settings.edit();
		// All five values are read before the clear wipes them. A key that was absent is written
		// back as an empty string, so containsKey returns true for all five afterwards.
		String hasFilledInfo = settings.getString(SharedPrefsUtils.SHARE_HAS_FILLED_INFO, "");
		String isRequestbySsl = settings.getString(SharedPrefsUtils.SHARE_ISREQUESTBYSSL, "");
		String serverIP = settings.getString(SharedPrefsUtils.SHARE_KEY_SERVERIP, "");
		String deviceId = settings.getString(SharedPrefsUtils.SHARE_DEVICE, "");
		String encryptDevice = settings.getString(SharedPrefsUtils.SHARE_ENCRYPT_DEVICE, "");

		// 清空之前信息
		editor.clear();
		// The clear is committed first and the puts in a second commit, so the file ends up
		// holding only the five kept keys.
		editor.commit();

		// 重新保存可继续使用的信息
		editor.putString(SharedPrefsUtils.SHARE_HAS_FILLED_INFO, hasFilledInfo);
		editor.putString(SharedPrefsUtils.SHARE_ISREQUESTBYSSL, isRequestbySsl);
		editor.putString(SHARE_KEY_SERVERIP, serverIP);
		editor.putString(SHARE_DEVICE, deviceId);
		editor.putString(SHARE_ENCRYPT_DEVICE, encryptDevice);
		// The clear also removed the version-2 flag, so the flag is set back to true only after
		// the kept values are committed.
		editor.commit();

		// 记录为已经更新成功
		setUpdateToVersion2(true);
	}

	// 改变了配置服务器路径地址后调用方法
	public void modifyServerIP(String newServerIP) {
		Editor editor = settings.edit();

		// 恢复的信息
		String isRequestbySsl = settings.getString(SharedPrefsUtils.SHARE_ISREQUESTBYSSL, "");

		// 清空之前信息
		editor.clear();
		// The clear drops every other key, including the version-2 flag, so hasUpdateToVersion2
		// returns false after this call.
		editor.commit();

		// 重新保存可继续使用的信息
		editor.putString(SHARE_ISREQUESTBYSSL, isRequestbySsl);
		editor.putString(SHARE_KEY_SERVERIP, newServerIP);
		editor.commit();
	}
}
