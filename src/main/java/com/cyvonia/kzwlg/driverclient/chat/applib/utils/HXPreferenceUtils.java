/*
 * Keeps the local file path of the current chat user's avatar in a private SharedPreferences file
 * named hxSaveInfo. Access goes through one lazily created, process-wide instance built on the
 * application object, and the setter and getter both read and write that same file.
 */
package com.cyvonia.kzwlg.driverclient.chat.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;

/**
 * 聊天的偏好设置：当前用户头像在本机的路径
 */
public class HXPreferenceUtils {
	private static final String PREFERENCE_NAME = "hxSaveInfo";
	private static final String SHARED_KEY_CURRENTUSER_AVATAR = "SHARED_KEY_CURRENTUSER_AVATAR";

	private static HXPreferenceUtils mPreferenceUtils;
	private SharedPreferences mSharedPreferences;

	private HXPreferenceUtils(Context context) {
		mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so that two threads calling this for the first time create only one instance.
	 * SJYZApp.getInstance() must already return the application object here, because the
	 * constructor opens the preferences file on it.
	 */
	public static synchronized HXPreferenceUtils getInstance() {
		if (mPreferenceUtils == null) {
			mPreferenceUtils = new HXPreferenceUtils(SJYZApp.getInstance());
		}
		return mPreferenceUtils;
	}

	public void setCurrentUserAvatar(String avatar) {
		// commit writes to disk synchronously on the calling thread. Until this has run once,
		// getCurrentUserAvatar returns null.
		mSharedPreferences.edit().putString(SHARED_KEY_CURRENTUSER_AVATAR, avatar).commit();
	}

	public String getCurrentUserAvatar() {
		return mSharedPreferences.getString(SHARED_KEY_CURRENTUSER_AVATAR, null);
	}
}
