package com.cyvonia.kzwlg.driverclient.findsupply;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps the supply tests share (besides AppHarness's): start as a bound driver located in Hangzhou,
 * open the home tiles, wait for the list and the details, read the dialog's message and the quotes.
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
		return AppHarness.mainScreen(identity);
	}

	/** The current tab of the main screen (Home at first). */
	static Activity current(ActivityGroup main) {
		return main.getLocalActivityManager().getCurrentActivity();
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

	static String dialogMessage() {
		Dialog dialog = dialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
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
}
