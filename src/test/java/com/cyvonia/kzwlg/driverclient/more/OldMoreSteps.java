package com.cyvonia.kzwlg.driverclient.more;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.StartSteps;

/**
 * Steps the tests of the other versions' screens share (car source, routes, violation query, small
 * screens) besides AppHarness's: nothing in the program starts these screens, so each is started with
 * what its code reads.
 */
class OldMoreSteps {

	/** 张建国 (dr0001): vehicle 浙A12345, one watched route, one car source. */
	static final String DR1 = StartSteps.DRIVER1;

	/** The stand-in back to its seed, this device bound to the driver, the screen started. */
	static Activity screen(String identity, Intent intent) throws Exception {
		AppHarness.useServer();
		if (identity != null) {
			AppHarness.bindDevice(identity);
		}
		return AppHarness.start(intent);
	}

	/** Clicks a view (the click asserted taken) and builds the activity it starts. */
	static Activity open(View view) throws Exception {
		assertTrue(view.performClick());
		Activity next = AppHarness.next(500, 5000);
		assertNotNull("nothing started from " + view, next);
		return next;
	}

	static Activity open(Activity a, int id) throws Exception {
		return open(a.findViewById(id));
	}

	/** A finished screen's result reaches the screen that started it. */
	static void back(Activity caller, Activity finished) {
		StartSteps.returnResult(caller, finished.getIntent(), finished);
	}

	/** In the district picker, taps each name in turn (each list loads from the server first). */
	static void pick(Activity xzqh, String... names) throws Exception {
		ListView list = (ListView) xzqh.findViewById(R.id.listView);
		for (final String name : names) {
			if (!until(() -> StartSteps.row(list, name) != null)) {
				AppHarness.printScreen(xzqh);
				throw new AssertionError("no " + name);
			}
			StartSteps.clickRow(list, name);
			AppHarness.pump(200, 300, null);
		}
		assertTrue("picker still open", until(() -> xzqh.isFinishing()));
	}

	static boolean toastIs(final String text) throws Exception {
		return until(() -> text.equals(toast()));
	}

	/** The rows a list shows now (laid out as Android would), for reading their views. */
	static View rowView(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Clicks a view inside a row, the dialog it opens asks to confirm: yes. */
	static void clickAndConfirm(View view) {
		assertTrue(view.performClick());
		shadowMainLooper().idle();
		StartSteps.confirmDialog();
	}

	static ViewGroup content(Activity a) {
		return (ViewGroup) a.findViewById(android.R.id.content);
	}

	static void result(Activity caller, Intent started, int code, Intent data) {
		shadowOf(caller).receiveResult(started, code, data);
		shadowMainLooper().idle();
	}
}
