package com.cyvonia.kzwlg.driverclient;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The tabs of homepage/SJYZActivity run in an ActivityGroup. From SDK 34 on,
 * ActivityThread.performLaunchActivity asks isSdkSandboxActivityIntent with the system context,
 * which Robolectric leaves null. An app screen is never an SDK-sandbox one.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
