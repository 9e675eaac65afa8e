package com.cyvonia.kzwlg.driverclient;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the tests of the other-version screens share (issue 12, part A): start a screen with the
 * extras its code reads as a bound driver located in Hangzhou, click and wait, hand results back,
 * read and change the server's store.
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

	public static Intent intent(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/** Clicks a view and builds the activity it starts. */
	public static Activity open(View view) throws Exception {
		view.performClick();
		Activity next = AppHarness.next(500, 5000);
		assertNotNull("nothing started from " + view, next);
		return next;
	}

	/** The intent the app started last, not built (null when none). */
	public static Intent started() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	/** The class name of the screen a click starts (the intent is taken, not built). */
	public static String startedBy(View view) {
		view.performClick();
		Intent intent = started();
		return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
	}

	/** Runs the looper until the condition holds, replies landing (a few seconds at most). */
	public static boolean until(BooleanSupplier done) throws Exception {
		return AppHarness.pump(1000, 8000, done);
	}

	/** Hands a finished activity's result to the one that started it for a result. */
	public static void deliverResult(Activity caller, Activity finished) throws Exception {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppHarness.pump(100, 100, null);
	}

	/** Clicks a list row as a tap does: its own listener, or the list's item click. */
	public static void clickRow(View view) {
		View v = view;
		while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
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
		deliverResult(caller, picker);
	}

	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The showing dialog's confirm button is tapped. */
	public static void confirm() throws Exception {
		assertNotNull("no dialog", dialog());
		dialog().findViewById(R.id.dialog_btnconfirm).performClick();
		AppHarness.pump(100, 100, null);
	}

	public static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The first visible TextView under root with exactly this text, or null. */
	public static TextView text(View root, String text) {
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

	public static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	public static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** Records of a kind in the server's store, optionally where field equals value. */
	public static JSONArray list(String kind, String field, String value) throws Exception {
		JSONObject q = new JSONObject().put("kind", kind);
		if (field != null) {
			q.put("field", field).put("value", value);
		}
		return AppHarness.admin("/admin/list", q).getJSONObject("respdata").getJSONArray("list");
	}

	public static JSONObject record(String kind, String recid) throws Exception {
		return AppHarness.admin("/admin/get", new JSONObject().put("kind", kind).put("recid", recid))
				.optJSONObject("respdata");
	}

	/** What another party does: a record of a kind is added to the store. */
	public static JSONObject add(String kind, JSONObject record) throws Exception {
		return AppHarness.admin("/admin/add", new JSONObject().put("kind", kind).put("record", record))
				.optJSONObject("respdata");
	}
}
