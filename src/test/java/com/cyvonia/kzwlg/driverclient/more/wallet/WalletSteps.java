package com.cyvonia.kzwlg.driverclient.more.wallet;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the wallet tests share besides AppHarness's: from the launcher to the wallet, rows, results,
 * dialogs, the wallet record.
 */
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
		ActivityGroup main = (ActivityGroup) launchAndWait();
		AppHarness.settle();
		Activity wallet = open(main.getLocalActivityManager().getCurrentActivity(), R.id.rlyt_mywallet);
		AppHarness.settle();
		return wallet;
	}

	/** Clicks row i (header of an XListView counted) and builds what it starts. */
	static Activity openRow(ListView list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Activity next = AppHarness.next(500, 5000);
		assertNotNull("nothing started from row " + position, next);
		return next;
	}

	/** deliverResult, then the replies of what the caller does with the result land. */
	static void deliverResultAndSettle(Activity caller, Activity finished) throws Exception {
		deliverResult(caller, finished);
		AppHarness.settle();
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
