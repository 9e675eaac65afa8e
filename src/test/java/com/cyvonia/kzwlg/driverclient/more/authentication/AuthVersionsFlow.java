package com.cyvonia.kzwlg.driverclient.more.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.SelectProAbbActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.wentongocr.ScanCameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests of the two other verification versions do as the driver: start a screen with the
 * extras its code reads, take photos with the camera it opens, hand a finished screen's result back
 * to the one that started it (as Android does), run an upload service, read the stand-in's store.
 */
public class AuthVersionsFlow {

	public static final String DRIVER1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";	// dr0001: all verified
	public static final String DRIVER2 = "5b1d3f72a9c84e6b8d0f1a2b3c4d5e02";	// dr0002: nothing verified

	/** Each test's start: the server back to its seed, the app pointed at it, a bound device. */
	public static void setUp(String identity) throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(identity);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void waitFor(BooleanSupplier done) throws Exception {
		assertTrue("timed out", AppHarness.pump(3000, 8000, done));
	}

	public static Intent nextStarted() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	public static Activity startNext(Class<? extends Activity> expected) throws Exception {
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return AppHarness.start(intent);
	}

	/** A finished screen's result goes to the screen that started it. */
	public static void deliver(Activity caller, Intent started, Activity finished) {
		assertTrue(finished + " did not finish", finished.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Starts the screen the caller opened next, lets act fill it in, hands its result back. */
	public static Activity through(Activity caller, Class<? extends Activity> expected, Step act) throws Exception {
		Intent started = nextStarted();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		Activity screen = AppHarness.start(started);
		act.on(screen);
		deliver(caller, started, screen);
		return screen;
	}

	public interface Step {
		void on(Activity screen) throws Exception;
	}

	/**
	 * Taps a photo box (in root), chooses 拍照 there if a chooser opens, and takes the photo with the camera the host
	 * opens: the OCR camera (its stand-in opens the system camera and recognises nothing) or the
	 * system camera. Waits until root shows the compressed photo in imgId.
	 */
	public static void takePhoto(Activity host, final View root, int boxId, final int imgId) throws Exception {
		root.findViewById(boxId).performClick();
		View choose = root.findViewById(R.id.pic_choose_photograph_layout);
		if (choose != null && choose.isShown()) {
			choose.performClick();
		}
		Intent started = nextStarted();
		if (started.getComponent() != null
				&& ScanCameraActivity.class.isAssignableFrom(Class.forName(started.getComponent().getClassName()))) {
			Activity scan = AppHarness.start(started);
			Intent capture = nextStarted();
			shoot(capture);
			shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, null);
			deliver(host, started, scan);
		} else {
			shoot(started);
			shadowOf(host).receiveResult(started, Activity.RESULT_OK, null);
		}
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((ImageView) root.findViewById(imgId)).getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	/** The system camera: writes a photo where the capture intent asks. */
	public static void shoot(Intent capture) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(430, 300, Bitmap.Config.ARGB_8888);
		new Canvas(photo).drawColor(Color.rgb(40 + (int) (SystemClock.uptimeMillis() % 200), 90, 160));
		FileOutputStream os = new FileOutputStream(new File(out.getPath()));
		try {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} finally {
			os.close();
		}
	}

	/** In the province list the caller opened, taps the province with this abbreviation. */
	public static void pickProvince(Activity caller, final String abbreviation) throws Exception {
		through(caller, SelectProAbbActivity.class, new Step() {
			@Override
			public void on(final Activity screen) throws Exception {
				ListView list = (ListView) screen.findViewById(R.id.listview);
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					View row = list.getAdapter().getView(i, null, list);
					if (texts(row).contains(abbreviation)) {
						row.findViewById(R.id.ll_proabb).performClick();
						waitFor(new BooleanSupplier() {
							@Override
							public boolean getAsBoolean() {
								return screen.isFinishing();
							}
						});
						return;
					}
				}
				throw new AssertionError("no province " + abbreviation);
			}
		});
	}

	/** Runs the upload service the screen started, as Android would, until it broadcasts status 1 on action. */
	public static void runUploadService(Class<? extends Service> cls, final String action) throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		assertNotNull("no upload service started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				for (Intent b : shadowOf(app()).getBroadcastIntents()) {
					if (action.equals(b.getAction()) && b.getIntExtra("broadcast_upload_status", 0) == 1) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Taps a date row and sets the date picker that opens to y-m-d (month from 1), then 确定. */
	public static void pickDate(Activity screen, int rowId, int y, int m, int d) throws Exception {
		screen.findViewById(rowId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue("no date picker", dialog.isShowing());
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.pump(100, 100, null);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view tree. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				collect(((android.view.ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The store's records of a kind whose field equals value. */
	public static List<JSONObject> records(String kind, String field, String value) throws Exception {
		JSONArray list = AppHarness.admin("/admin/list",
				new JSONObject().put("kind", kind).put("field", field).put("value", value))
				.getJSONObject("respdata").getJSONArray("list");
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			records.add(list.getJSONObject(i));
		}
		return records;
	}

	public static JSONObject record(String kind, String recid) throws Exception {
		return AppHarness.admin("/admin/get", new JSONObject().put("kind", kind).put("recid", recid))
				.getJSONObject("respdata");
	}

	public static void patch(String kind, String recid, JSONObject set) throws Exception {
		AppHarness.admin("/admin/patch", new JSONObject().put("kind", kind).put("recid", recid).put("set", set));
	}
}
