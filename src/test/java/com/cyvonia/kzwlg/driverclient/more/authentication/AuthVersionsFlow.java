package com.cyvonia.kzwlg.driverclient.more.authentication;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.SelectProAbbActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.wentongocr.ScanCameraActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the two other verification versions do as the driver besides AppHarness's steps:
 * start a screen with the extras its code reads, take photos with the camera it opens, hand a
 * finished screen's result back to the one that started it (as Android does), pick a province or a date.
 */
public class AuthVersionsFlow {

	public static final String DRIVER1 = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";	// dr0001: all verified
	public static final String DRIVER2 = "5b1d3f72a9c84e6b8d0f1a2b3c4d5e02";	// dr0002: nothing verified

	/** Each test's start: the server back to its seed, the app pointed at it, a bound device. */
	public static void setUp(String identity) throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(identity);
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
		waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((ImageView) root.findViewById(imgId)).getDrawable() instanceof BitmapDrawable;
			}
		});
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
						waitFor(3000, new BooleanSupplier() {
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

	/** Taps a date row and sets the date picker that opens to y-m-d (month from 1), then 确定. */
	public static void pickDate(Activity screen, int rowId, int y, int m, int d) throws Exception {
		screen.findViewById(rowId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue("no date picker", dialog.isShowing());
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHarness.pump(100, 100, null);
	}
}
