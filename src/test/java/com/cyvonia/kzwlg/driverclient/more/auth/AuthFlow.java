package com.cyvonia.kzwlg.driverclient.more.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.homepage.MeActivity;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.wentongocr.ScanCameraActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What the verification tests do as the driver besides AppHarness's steps: start the app as a bound
 * device, open the Me tab, take photos with the camera the screens open, hand a finished screen's
 * result back to the one that started it (as Android does), and read a driver in the stand-in's store.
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
		AppHarness.waitFor(3000, new BooleanSupplier() {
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
		Intent started = AppHarness.nextStarted();
		if (started.getComponent() != null
				&& ScanCameraActivity.class.getName().equals(started.getComponent().getClassName())) {
			Activity scan = AppHarness.start(started);
			Intent capture = AppHarness.nextStarted();
			AppHarness.shoot(capture);
			shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, null);
			assertTrue(shadowOf(scan).getResultIntent().getBooleanExtra("fromocr", false));
			deliver(screen, started, scan);
		} else {
			AppHarness.shoot(started);
			shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
		}
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((ImageView) screen.findViewById(imgId)).getDrawable() instanceof BitmapDrawable;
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

	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog showing", isShowing(dialog));
		return AppHarness.texts(dialog.getWindow().getDecorView()).toString();
	}

	static int shownRes(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	static JSONObject driver(String recid) throws Exception {
		return AppHarness.record("drivers", recid);
	}
}
