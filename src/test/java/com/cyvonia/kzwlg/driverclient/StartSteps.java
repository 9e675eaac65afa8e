package com.cyvonia.kzwlg.driverclient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the start area's tests share besides AppHarness's: the seed's drivers, the way to the login
 * screen, clicks and rows on the real views, the showing dialog, a picture, the stand-in's answers.
 */
public class StartSteps {

	/** dr0001 张建国, 13800000001: identity and vehicle verified, a waybill to load (state 11), cash 1280.5. */
	public static final String DRIVER1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";
	/** dr0002 李明, 13800000002: nothing verified. */
	public static final String DRIVER2 = "5b1d3f72a9c84e6b8d0f1a2b3c4d5e02";
	/** dr0003, 13800000003: registered by phone, info not filled in. */
	public static final String DRIVER3 = "9e4a6c03b7d54f1a8c2e3f4a5b6c7d03";

	/** As a guest: the main screen, Me tab, "verify?" yes: the login screen. */
	public static Activity guestToLogin() throws Exception {
		Activity main = AppHarness.launchAndWait();
		assertTrue(main instanceof SJYZActivity);
		click(main, R.id.img_me);
		confirmDialog();
		Activity login = AppHarness.next(500, 2000);
		assertNotNull("no login screen", login);
		return login;
	}

	/** The activity the caller started for a result finishes: its result reaches the caller. */
	public static void returnResult(Activity caller, Intent started, Activity finished) {
		assertTrue("not finished", finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowMainLooper().idle();
	}

	/** Clicks the row of a list whose adapter shows this text (the adapters handle their own clicks). */
	public static void clickRow(ListView list, String rowText) {
		View row = row(list, rowText);
		assertNotNull("no row " + rowText, row);
		assertTrue(row.performClick());
		shadowMainLooper().idle();
	}

	/** The row of a list's adapter that shows this text, or null. */
	public static View row(ListView list, String rowText) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (hasText(row, rowText)) {
				return row;
			}
		}
		return null;
	}

	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A PNG of this size, as the server or the camera would give it. */
	public static byte[] png(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static void click(Activity a, int id) {
		assertTrue("not clickable", a.findViewById(id).performClick());
		shadowMainLooper().idle();
	}

	/** The showing dialog's confirm button. */
	public static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog showing", dialog != null && dialog.isShowing());
		dialog.findViewById(R.id.dialog_btnconfirm).performClick();
		shadowMainLooper().idle();
	}

	/** What the stand-in answers a device for a path (its respdata), as the app would ask it. */
	public static JSONObject ask(String path, String identity, JSONObject reqdata) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.server().url() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(new JSONObject().put("identity", identity).put("reqdata", reqdata).toString()
				.getBytes(StandardCharsets.UTF_8));
		out.close();
		try {
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
					.getJSONObject("respdata");
		} finally {
			c.disconnect();
		}
	}

	/** How many records AppHarness.list() finds; for waits. */
	public static int count(String kind, String field, String value) {
		try {
			return AppHarness.list(kind, field, value).length();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
