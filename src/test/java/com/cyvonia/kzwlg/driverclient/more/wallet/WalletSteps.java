package com.cyvonia.kzwlg.driverclient.more.wallet;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the wallet tests share: from the launcher to the wallet, clicks, waits, the server's store. */
class WalletSteps {

	/** 张建国: verified, balance 1280.50, bail 500, pay password 123456, an ICBC card. */
	static final String DR1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";
	/** 李明: not verified, no money, no pay password, no card. */
	static final String DR2 = "5b1d3f72a9c84e6b8d0f1a2b3c4d5e02";

	/** The store back to the seed, then launcher -> main screen -> Home's 我的钱包 as this identity's driver. */
	static Activity wallet(String identity) throws Exception {
		AppHarness.useServer();
		return enter(identity);
	}

	/** Launcher -> main screen -> Home's 我的钱包, on the store as it is; the wallet loaded. */
	static Activity enter(String identity) throws Exception {
		AppHarness.bindDevice(identity);
		AppHarness.launch();
		ActivityGroup main = (ActivityGroup) AppHarness.next(10000, 10000);
		assertNotNull("the splash did not hand over", main);
		AppHarness.settle();
		Activity wallet = open(main.getLocalActivityManager().getCurrentActivity(), R.id.rlyt_mywallet);
		AppHarness.settle();
		return wallet;
	}

	static Activity open(View view) throws Exception {
		view.performClick();
		Activity next = AppHarness.next(500, 5000);
		assertNotNull("nothing started from " + view, next);
		return next;
	}

	static Activity open(Activity activity, int viewId) throws Exception {
		return open(activity.findViewById(viewId));
	}

	/** Clicks row i (header of an XListView counted) and builds what it starts. */
	static Activity openRow(ListView list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Activity next = AppHarness.next(500, 5000);
		assertNotNull("nothing started from row " + position, next);
		return next;
	}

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
		AppHarness.settle();
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The showing MaterialDialog's message, after clicking its confirm button when confirm is set. */
	static String dialog(boolean confirm) {
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
		if (confirm) {
			dialog.findViewById(R.id.dialog_btnconfirm).performClick();
		}
		return message;
	}

	static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static JSONArray list(String kind, String field, String value) throws Exception {
		JSONObject q = new JSONObject().put("kind", kind).put("field", field).put("value", value);
		return AppHarness.admin("/admin/list", q).getJSONObject("respdata").getJSONArray("list");
	}

	static JSONObject record(String kind, String recid) throws Exception {
		return AppHarness.admin("/admin/get", new JSONObject().put("kind", kind).put("recid", recid))
				.getJSONObject("respdata");
	}

	static void patch(String kind, String recid, JSONObject set) throws Exception {
		AppHarness.admin("/admin/patch", new JSONObject().put("kind", kind).put("recid", recid).put("set", set));
	}

	/** A driver's wallet record (bail, pay password). */
	static JSONObject walletOf(String driver) throws Exception {
		return list("wallets", "driver", driver).getJSONObject(0);
	}

	static void startedNothing(Activity from) {
		assertNotNull(from);
		Intent next = shadowOf(from.getApplication()).getNextStartedActivity();
		if (next != null) {
			throw new AssertionError("started " + next);
		}
	}
}
