package com.cyvonia.kzwlg.driverclient;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps of the tests of the older screens besides AppHarness's: they start at the screen
 * with the extras its code reads, as the seed's driver dr0001, against the server stand-in.
 */
public class OldSteps {

	/** The device bound to the seed's verified driver dr0001. */
	public static final String DRIVER = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";

	/** The store back to the seed, the app pointed at the stand-in, the device bound to dr0001. */
	public static void prepare() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(DRIVER);
	}

	/** Starts a screen as dr0001 with the given extras (null: none) and waits until it has loaded. */
	public static <T extends Activity> T start(Class<T> cls, Intent extras) throws Exception {
		prepare();
		return open(cls, extras);
	}

	/** Starts a screen (the server already set up) and waits until it has loaded. */
	public static <T extends Activity> T open(Class<T> cls, Intent extras) throws Exception {
		Intent intent = extras != null ? extras : new Intent();
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		T screen = cls.cast(AppHarness.start(intent));
		loaded();
		return screen;
	}

	/** Builds the screen the app has just started. */
	public static Activity next() throws Exception {
		Activity next = AppHarness.next(1000, 3000);
		assertNotNull("no screen started", next);
		loaded();
		return next;
	}

	/** Waits while a progress dialog shows, then lets follow-up replies land. */
	public static void loaded() throws Exception {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
		});
		AppHarness.pump(200, 300, null);
	}

	/** Hands a finished screen's result to the screen that started it, which pauses and resumes around it. */
	public static void deliver(Activity parent, Activity child) throws Exception {
		assertTrue(child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(parent);
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		instrumentation.callActivityOnResume(parent);
		loaded();
	}

	/** Answers the showing dialog with its confirm button and waits for the request it starts. */
	public static void confirmDialog() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.dialog_btnconfirm).performClick());
		loaded();
	}

	/** The rows of a list, without its header and footer. */
	public static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The row of a list whose text view shows the text. */
	public static View row(ListView list, int id, String text) {
		ListAdapter rows = rows(list);
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (row.findViewById(id) != null && text.equals(textOf(row, id))) {
				return row;
			}
		}
		throw new AssertionError("no row showing " + text);
	}

	/** The row the list shows (laid out in it) whose text view shows the text. */
	public static View shownRow(ListView list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(id) != null && text.equals(textOf(row, id))) {
				return row;
			}
		}
		throw new AssertionError("no row shown with " + text);
	}
}
