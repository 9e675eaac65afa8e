package com.cyvonia.kzwlg.driverclient.more;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the menu tests share: start as a bound driver, open a tab of the main screen, click and wait,
 * hand a result back, read the server's store.
 */
class MenusSteps {

	/** 张建国: identity verified (state 2), has an email, oil cards. */
	static final String DR1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";
	/** 李明: not verified, no email. */
	static final String DR2 = "5b1d3f72a9c84e6b8d0f1a2b3c4d5e02";

	/** From the launcher to the main screen as the driver of this device identity. */
	static ActivityGroup main(String identity) throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(identity);
		AppHarness.launch();
		Activity main = AppHarness.next(10000, 10000);
		assertNotNull("the splash did not hand over", main);
		AppHarness.settle();
		return (ActivityGroup) main;
	}

	/** Taps a bottom tab (R.id.img_me, img_discover...) and returns the tab's activity. */
	static Activity tab(ActivityGroup main, int tabId) throws Exception {
		main.findViewById(tabId).performClick();
		AppHarness.pump(200, 300, null);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Clicks a view and builds the activity it starts. */
	static Activity open(View view) throws Exception {
		view.performClick();
		Activity next = AppHarness.next(500, 5000);
		assertNotNull("nothing started from " + view, next);
		return next;
	}

	static Activity open(Activity activity, int viewId) throws Exception {
		return open(activity.findViewById(viewId));
	}

	/** Runs the looper until the condition holds, replies landing (a few seconds at most). */
	static boolean until(BooleanSupplier done) throws Exception {
		return AppHarness.pump(1000, 8000, done);
	}

	static boolean finished(final Activity activity) throws Exception {
		return until(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return activity.isFinishing();
			}
		});
	}

	/** Hands a finished activity's result to the one that started it for a result. */
	static void deliverResult(Activity caller, Activity finished) {
		Intent started = finished.getIntent();
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The intent the app started last (not built), or null. */
	static Intent startedIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The first visible TextView under root with exactly this text, or null. */
	static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = text(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Records of a kind in the server's store, optionally where field equals value. */
	static JSONArray list(String kind, String field, String value) throws Exception {
		JSONObject q = new JSONObject().put("kind", kind);
		if (field != null) {
			q.put("field", field).put("value", value);
		}
		return AppHarness.admin("/admin/list", q).getJSONObject("respdata").getJSONArray("list");
	}

	static JSONObject record(String kind, String recid) throws Exception {
		return AppHarness.admin("/admin/get", new JSONObject().put("kind", kind).put("recid", recid))
				.getJSONObject("respdata");
	}

	static void add(String kind, JSONObject record) throws Exception {
		AppHarness.admin("/admin/add", new JSONObject().put("kind", kind).put("record", record));
	}
}
