package com.cyvonia.kzwlg.driverclient;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Steps the tests of the other-version screens share besides AppHarness's: start
 * a screen with the extras its code reads as a bound driver located in Hangzhou, see what a click
 * starts, pick a district, find a list row.
 */
public class OldScreensSteps {

	/** 张建国 (dr0001, phone 13800000001): vehicle verified, waybills with en0001. */
	public static final String DR1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";

	/** The server back to its seed, the device bound to the driver (none for "") and located in Hangzhou. */
	public static void as(String identity) throws Exception {
		AppHarness.useServer();
		if (identity.length() > 0) {
			AppHarness.bindDevice(identity);
		}
		AppHarness.setLocation(30.2741, 120.1551);
	}

	/** Starts a screen with this intent, as Android does, and lets its first replies land. */
	public static Activity start(Intent intent) throws Exception {
		Activity activity = AppHarness.start(intent);
		AppHarness.settle();
		return activity;
	}

	/** The class name of the screen a click starts (the intent is taken, not built). */
	public static String startedBy(View view) {
		view.performClick();
		Intent intent = startedIntent();
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
	}

	/** Picks a district as a driver taps it: province, city, then 全市 if the picker asks. */
	public static void pickDistrict(Activity caller, Activity picker, String... names) throws Exception {
		for (String name : names) {
			until(() -> text(picker, name) != null);
			clickRow(text(picker, name));
			AppHarness.pump(200, 300, null);
		}
		if (!picker.isFinishing()) {
			clickRow(text(picker, "全市"));
		}
		until(() -> picker.isFinishing());
		deliverResultAndPump(caller, picker);
	}

	/** The list row (the child of the list) holding this view. */
	public static View rowOf(View view) {
		View v = view;
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
