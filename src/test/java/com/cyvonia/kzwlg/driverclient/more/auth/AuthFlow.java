package com.cyvonia.kzwlg.driverclient.more.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.homepage.MeActivity;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.wentongocr.ScanCameraActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the verification tests do as the driver: start the app as a bound device, open the Me tab,
 * take photos with the camera the screens open, hand a finished screen's result back to the one
 * that started it (as Android does), and read the server stand-in's store.
 */
class AuthFlow {

	static final String DRIVER1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";	// dr0001: both verified, 浙A12345
	static final String DRIVER2 = "5b1d3f72a9c84e6b8d0f1a2b3c4d5e02";	// dr0002: nothing verified

	Activity main;

	/** Each test's start: the server back to its seed, the app pointed at it, a memory card in. */
	static void setUp() throws Exception {
		AppHarness.useServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The app started from its launcher as a device bound to a driver: the main screen's first tab. */
	Activity openMain(String identity) throws Exception {
		AppHarness.bindDevice(identity);
		MeActivity.isNeedRefresh = true;
		AppHarness.launch();
		main = AppHarness.next(10000, 10000);
		assertTrue(String.valueOf(main), main instanceof SJYZActivity);
		AppHarness.settle();
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/** As openMain, then the Me tab once it has shown the driver. */
	MeActivity openMe(String identity) throws Exception {
		openMain(identity);
		main.findViewById(R.id.img_me).performClick();
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return me() != null && !isShowing(ShadowDialog.getLatestDialog());
			}
		});
		return me();
	}

	MeActivity me() {
		Activity tab = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		return tab instanceof MeActivity ? (MeActivity) tab : null;
	}

	static boolean isShowing(Dialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		assertTrue("timed out", AppHarness.pump(3000, 8000, done));
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next activity the app started (asserted). */
	static Intent nextStarted() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	static Activity startNext(Class<? extends Activity> expected) throws Exception {
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return AppHarness.start(intent);
	}

	/**
	 * A finished screen's result goes to the screen that started it; a tab's results go through
	 * its ActivityGroup, as Android delivers them.
	 */
	static void deliver(Activity caller, Intent started, Activity finished) {
		assertTrue(finished + " did not finish", finished.isFinishing());
		Activity host = caller.getParent() != null ? caller.getParent() : caller;
		shadowOf(host).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/**
	 * Taps a photo box, chooses 拍照 and takes the photo with the camera that opens: the OCR camera
	 * (its stand-in opens the system camera, then recognises nothing) or the system camera. Waits
	 * until the screen shows the compressed photo in imgId.
	 */
	static void takePhoto(final Activity screen, int boxId, final int imgId) throws Exception {
		screen.findViewById(boxId).performClick();
		screen.findViewById(R.id.pic_choose_photograph_layout).performClick();
		Intent started = nextStarted();
		if (started.getComponent() != null
				&& ScanCameraActivity.class.getName().equals(started.getComponent().getClassName())) {
			Activity scan = AppHarness.start(started);
			Intent capture = nextStarted();
			shoot(capture);
			shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, null);
			assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra("fromocr", false));
			deliver(screen, started, scan);
		} else {
			shoot(started);
			shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
		}
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((ImageView) screen.findViewById(imgId)).getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	/** The system camera: writes a photo where the capture intent asks. */
	static void shoot(Intent capture) throws Exception {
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

	/** Runs the upload service the screen started, as Android would, until it reports every photo sent. */
	static void runUploadService(Class<? extends android.app.Service> cls, final String action) throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		assertNotNull("no upload service started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		org.robolectric.Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				for (Intent b : shadowOf(app()).getBroadcastIntents()) {
					if (action.equals(b.getAction()) && b.getIntExtra(AuthConst.BROADCAST_UPLOAD_STATUS, 0) == 1) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** Taps a view: a down and an up at (x, y) inside it. */
	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, e.g. a dialog's window. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog showing", isShowing(dialog));
		return texts(dialog.getWindow().getDecorView()).toString();
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	static int shownRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The store's records of a kind whose field equals value. */
	static List<JSONObject> records(String kind, String field, String value) throws Exception {
		JSONArray list = AppHarness.admin("/admin/list",
				new JSONObject().put("kind", kind).put("field", field).put("value", value))
				.getJSONObject("respdata").getJSONArray("list");
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			records.add(list.getJSONObject(i));
		}
		return records;
	}

	static JSONObject driver(String recid) throws Exception {
		return AppHarness.admin("/admin/get", new JSONObject().put("kind", "drivers").put("recid", recid))
				.getJSONObject("respdata");
	}
}
