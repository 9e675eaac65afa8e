package com.cyvonia.kzwlg.driverclient.waybill;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.service.FileUpLoadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the waybill tests share besides AppHarness's: the start as the seed's verified driver, screens,
 * rows, photos, the store.
 */
class WaybillSteps {

	/** The device bound to the seed's verified driver dr0001. */
	static final String DRIVER = "7c2e9a41d3f74e5a8b6c0d1e2f3a4b01";

	/**
	 * Server, bound device, storage, dial permission and the phone's position (in Hangzhou), without
	 * starting a screen.
	 */
	static void prepare() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice(DRIVER);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.2741);
		here.setLongitude(120.1551);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		for (int i = 0; i < info.requestedPermissions.length; i++) {
			if (Manifest.permission.CALL_PHONE.equals(info.requestedPermissions[i])) {
				info.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
			}
		}
	}

	/** From the launcher to the main screen's Home tab, as the driver, with its info loaded. */
	static Activity home() throws Exception {
		prepare();
		return launchHome();
	}

	/** home() after prepare() and the test's own changes to the store. */
	static Activity launchHome() throws Exception {
		Activity main = launchAndWait();
		final Activity home = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return home.findViewById(R.id.rl_waybill).getVisibility() == View.VISIBLE;
			}
		});
		return home;
	}

	/** Taps a view and builds the screen it starts. */
	static Activity tap(View view) throws Exception {
		assertTrue("not clickable: " + view, view.performClick());
		Activity next = AppHarness.next(1000, 3000);
		assertNotNull("nothing started by " + view, next);
		loaded();
		return next;
	}

	/** Waits while a progress dialog shows (a screen loading), then lets follow-up replies land. */
	static void loaded() throws Exception {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog == null || !dialog.isShowing() || ownerFinishing(dialog);
			}
		});
		AppHarness.pump(200, 300, null);
	}

	/** A dialog left showing by a screen that has finished. */
	private static boolean ownerFinishing(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity && ((Activity) context).isFinishing();
	}

	/** Taps a view of a screen by id. */
	static Activity tap(Activity screen, int id) throws Exception {
		return tap(screen.findViewById(id));
	}

	static void click(Activity screen, int id) {
		assertTrue(screen.findViewById(id).performClick());
	}

	/**
	 * Hands a finished screen's result back to the screen that started it for a result, which
	 * pauses and resumes around it as it would under the child.
	 */
	static void back(Activity parent, Activity child) throws Exception {
		assertTrue(child.isFinishing());
		ShadowActivity shadow = shadowOf(child);
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(parent);
		shadowOf(parent).receiveResult(child.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		instrumentation.callActivityOnResume(parent);
		loaded();
	}

	/** The view and all its ancestors visible (View.isShown). */
	static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).isShown();
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The list of the waybill screen's tab (0 transporting, 1 complete, 2 cancelled). */
	static ListView list(FragmentActivity screen, int tab) {
		Class<?>[] tabs = { com.cyvonia.kzwlg.driverclient.waybill.fragment.TransportingWaybillFragment.class,
				com.cyvonia.kzwlg.driverclient.waybill.fragment.CompleteWaybillFragment.class,
				com.cyvonia.kzwlg.driverclient.waybill.fragment.CancelWaybillFragment.class };
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (tabs[tab].isInstance(f) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.listview);
			}
		}
		return null;
	}

	/** The rows of a list, without its header and footer. */
	static ListAdapter rows(ListView list) {
		if (list == null || list.getAdapter() == null) {
			return null;
		}
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Waits until a tab's list shows the first page of the driver's waybills of its states. */
	static ListAdapter waitForRows(final FragmentActivity screen, final int tab) throws Exception {
		return waitForRows(screen, tab, Math.min(serverCount(tab), 20));
	}

	/** How many of the driver's waybills the server has in a tab's states. */
	static int serverCount(int tab) throws Exception {
		int[][] states = { { 10, 15, 18, 11, 12 }, { 13, 16, 20, 14 }, { -1 } };
		JSONArray all = AppHarness.list("waybills", "driver", "dr0001");
		int count = 0;
		for (int i = 0; i < all.length(); i++) {
			for (int state : states[tab]) {
				count += all.getJSONObject(i).getInt("state") == state ? 1 : 0;
			}
		}
		return count;
	}

	/** Waits until a tab's list shows count rows. */
	static ListAdapter waitForRows(final FragmentActivity screen, final int tab, final int count) throws Exception {
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				ListAdapter rows = rows(list(screen, tab));
				return rows != null && rows.getCount() == count;
			}
		});
		return rows(list(screen, tab));
	}

	/** The row of a list showing a waybill, found by its start and end cities. */
	static View row(ListView list, String from, String to) {
		ListAdapter rows = rows(list);
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (from.equals(textOf(row, R.id.tv_from)) && to.equals(textOf(row, R.id.tv_to))) {
				return row;
			}
		}
		throw new AssertionError("no row " + from + "-" + to);
	}

	/** Opens a waybill's detail from a tab of the waybill screen. */
	static Activity openRow(FragmentActivity screen, int tab, String from, String to) throws Exception {
		return tap(row(list(screen, tab), from, to).findViewById(R.id.itemLayout));
	}

	/**
	 * Taps an empty photo box, answers the camera with a picture written where the screen asked,
	 * and waits until the compressed photo is in the box.
	 */
	static void takePhoto(final Activity screen, int boxId, final int imageId) throws Exception {
		click(screen, boxId);
		answerCamera(screen, imageId);
	}

	/** Answers the camera the screen has just started, as takePhoto does. */
	static void answerCamera(final Activity screen, final int imageId) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream stream = new FileOutputStream(new File(out.getPath()));
		stream.write(jpeg(Color.rgb(40, 120, 200)));
		stream.close();
		final android.graphics.drawable.Drawable before = ((android.widget.ImageView) screen.findViewById(imageId)).getDrawable();
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((android.widget.ImageView) screen.findViewById(imageId)).getDrawable() != before;
			}
		});
	}

	/** A small picture as a camera or another device writes it. */
	static byte[] jpeg(int color) {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Runs the upload service the screen started, until the server has every file of the waybill. */
	static void runUploads(final String waybill, final int type, final int count) throws Exception {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no upload started", service);
		assertEquals(FileUpLoadService.class.getName(), service.getComponent().getClassName());
		Service upload = Robolectric.buildService(FileUpLoadService.class, service).create().get();
		upload.onStartCommand(service, 0, 1);
		waitFor(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				try {
					int uploaded = 0;
					JSONArray files = enclosures(waybill);
					for (int i = 0; i < files.length(); i++) {
						JSONObject file = files.getJSONObject(i);
						if (file.optInt("type") == type && file.optBoolean("uploaded")) {
							uploaded++;
						}
					}
					return uploaded == count;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/** Confirms the showing dialog (MaterialDialog). */
	static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialog.findViewById(R.id.dialog_btnconfirm).performClick());
	}

	/** A waybill as the server stores it. */
	static JSONObject waybill(String recid) throws Exception {
		return record("waybills", recid);
	}

	/** What another party does to a waybill. */
	static void patch(String recid, JSONObject set) throws Exception {
		AppHarness.patch("waybills", recid, set);
	}

	static JSONArray enclosures(String waybill) throws Exception {
		return AppHarness.list("enclosures", "correlation", waybill);
	}
}
