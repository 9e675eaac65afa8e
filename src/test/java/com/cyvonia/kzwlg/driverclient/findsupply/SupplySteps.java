package com.cyvonia.kzwlg.driverclient.findsupply;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the supply tests share: start as a bound driver, open the home tiles, click and wait, hand
 * results back, answer the app's dialogs, read and change the server's store.
 */
class SupplySteps {

	/** 张建国: vehicle verified (vehiclelicstate 2); quotes on gd0005, gd0003 (goods changed since), gd0006 (deleted). */
	static final String DR1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";
	/** 李明: no vehicle. */
	static final String DR2 = "5b1d3f72a9c84e6b8d0f1a2b3c4d5e02";

	/**
	 * From the launcher to the main screen as the driver of this device identity ("" for a guest).
	 * The device is located in Hangzhou unless the test placed it elsewhere.
	 */
	static ActivityGroup main(String identity) throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) == null) {
			locateAt(30.2741, 120.1551);
		}
		AppHarness.useServer();
		if (identity.length() > 0) {
			AppHarness.bindDevice(identity);
		}
		AppHarness.launch();
		Activity main = AppHarness.next(10000, 10000);
		assertNotNull("the splash did not hand over", main);
		AppHarness.settle();
		return (ActivityGroup) main;
	}

	/** The current tab of the main screen (Home at first). */
	static Activity current(ActivityGroup main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps a bottom tab and returns the tab's activity. */
	static Activity tab(ActivityGroup main, int tabId) throws Exception {
		main.findViewById(tabId).performClick();
		AppHarness.pump(200, 300, null);
		return current(main);
	}

	/** Home -> 找货: the supply list with its first page loaded. */
	static FindSupplyListActivity supplyList(String identity) throws Exception {
		final FindSupplyListActivity list = (FindSupplyListActivity) open(current(main(identity)), R.id.rlyt_findsupply);
		loaded(list);
		return list;
	}

	/** Waits until the list's loading overlay is gone. */
	static void loaded(final Activity list) throws Exception {
		until(() -> list.findViewById(R.id.refreshLayout).getVisibility() == View.GONE);
		AppHarness.pump(100, 100, null);
	}

	/** Opens the row of the supply list that shows this text, then waits for the details. */
	static SupplyDetailsActivity details(Activity list, String rowText) throws Exception {
		until(() -> text(list, rowText) != null);
		final SupplyDetailsActivity details = (SupplyDetailsActivity) open(row(text(list, rowText)));
		filled(details);
		return details;
	}

	/** Waits until the details have come from the server and are shown. */
	static void filled(final Activity details) throws Exception {
		until(() -> textOf(details, R.id.tv_startPlace_city).length() > 0);
		AppHarness.pump(100, 100, null);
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
		return until(() -> activity.isFinishing());
	}

	/** Hands a finished activity's result to the one that started it for a result. */
	static void deliverResult(Activity caller, Activity finished) throws Exception {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		AppHarness.pump(100, 100, null);
	}

	/** The row (the view with the click listener, or the list or grid item) holding this view. */
	static View row(View view) {
		View v = view;
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				return v;
			}
			v = (View) v.getParent();
		}
		return v;
	}

	/** Clicks a list row as a tap does: its own listener, or the list's item click. */
	static void clickRow(View view) {
		View v = row(view);
		if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
	}

	/** The showing dialog's confirm button is tapped. */
	static void confirm() throws Exception {
		Dialog dialog = dialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(R.id.dialog_btnconfirm).performClick();
		AppHarness.pump(100, 100, null);
	}

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static String dialogMessage() {
		Dialog dialog = dialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The intent the app started last (not built), or null. */
	static Intent startedIntent() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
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

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The driver's position as the device reports it (network provider). */
	static void locateAt(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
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
				.optJSONObject("respdata");
	}

	/** The driver's quote on the goods in the store, or null. */
	static JSONObject quote(String goods, String driver) throws Exception {
		JSONArray quotes = list("quotes", "goods", goods);
		for (int i = 0; i < quotes.length(); i++) {
			if (driver.equals(quotes.getJSONObject(i).optString("driver"))) {
				return quotes.getJSONObject(i);
			}
		}
		return null;
	}

	/** What the shipper does: changes fields of a record. */
	static void patch(String kind, String recid, JSONObject set) throws Exception {
		AppHarness.admin("/admin/patch", new JSONObject().put("kind", kind).put("recid", recid).put("set", set));
	}

	static void add(String kind, JSONObject record) throws Exception {
		AppHarness.admin("/admin/add", new JSONObject().put("kind", kind).put("record", record));
	}
}
