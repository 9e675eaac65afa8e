package com.cyvonia.kzwlg.driverclient;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.IllegalQueryActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.QueryBankByCardNumTask;
import com.cyvonia.kzwlg.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests and the start share: the server stand-in (started once per JVM on 127.0.0.1, a free
 * port, the seed), the app's server setting, launching and following screens under Robolectric with
 * bounded waits, printing a screen's visible texts and saving a screenshot (needs
 * GraphicsMode NATIVE). Robolectric's clock is a fake one that runs postDelayed work as it is
 * advanced; real waits here are counted in sleeps.
 */
public class AppHarness {

	public static final String SEED = "stubs/server/seed.json";
	private static final long STEP_MS = 50;
	private static final long SLEEP_MS = 10;

	private static StubServer server;
	private static int toastsSeen;

	/** The server stand-in, started on first use. */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start("127.0.0.1", 0, SEED);
		}
		return server;
	}

	/**
	 * First call of each test: the store back to the seed, external storage mounted, and the app's
	 * server setting pointed at the stand-in as AboutActivity writes it (pref isRequestBySSL and
	 * HttpJson's flag, then the address).
	 */
	public static void useServer() throws Exception {
		server().store().reset();
		toastsSeen = 0;
		// the photo and image caches live on external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SJYZApp app = app();
		app.getSharedPrefs().saveValues("isRequestBySSL", "false");
		HttpJson.IsRequestBySSLClient = false;
		// the card bin lookup (an outside service) is answered by the stand-in too
		QueryBankByCardNumTask.CARD_BIN_URL = server().url();
		// and so is the violation query's site
		IllegalQueryActivity.CHESHOUYE_URL = server().url();
		app.setServerIP(server().url());
	}

	public static SJYZApp app() {
		return (SJYZApp) RuntimeEnvironment.getApplication();
	}

	/** Starts as a device already bound to a driver (see "identities" in the seed). */
	public static void bindDevice(String identity) throws Exception {
		app().setDeviceId(identity);
	}

	/** The phone's position as its GPS last fixed it; the location stand-in hands it to the app. */
	public static void setLocation(double lat, double lng) {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Launches the manifest's launcher activity, as the home screen would. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			throw new IllegalStateException("no launcher activity in the manifest");
		}
		return start(intent);
	}

	/** Builds an activity for an intent and takes it to resumed and visible. */
	public static Activity start(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null) {
			component = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
		}
		if (component == null) {
			System.out.println("   started, not built: " + intent);
			return null;
		}
		Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Runs the main looper until the app starts an activity, then builds that one: app time advances
	 * up to appMs (postDelayed), real time passes up to realMs. Null when none started.
	 */
	public static Activity next(long appMs, long realMs) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		BooleanSupplier started = new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		};
		if (!pump(appMs, realMs, started)) {
			return null;
		}
		return start(shadowOf(app).getNextStartedActivity());
	}

	/** Lets replies from the server land: about a second of real time, a little app time. */
	public static void settle() throws Exception {
		pump(500, 1500, null);
	}

	/**
	 * Idles the main looper in steps, app time by up to appMs and real time by up to realMs (short
	 * sleeps while background threads talk to the server), until done holds. Prints new toasts.
	 */
	public static boolean pump(long appMs, long realMs, BooleanSupplier done) throws Exception {
		long advanced = 0;
		for (long waited = 0; ; waited += SLEEP_MS) {
			if (advanced < appMs) {
				shadowMainLooper().idleFor(Duration.ofMillis(STEP_MS));
				advanced += STEP_MS;
			} else {
				shadowMainLooper().idle();
			}
			if (ShadowToast.shownToastCount() > toastsSeen) {
				toastsSeen = ShadowToast.shownToastCount();
				System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (done != null && done.getAsBoolean()) {
				return true;
			}
			if (advanced >= appMs && waited >= realMs) {
				return false;
			}
			Thread.sleep(SLEEP_MS);
		}
	}

	/** Prints the activity's class and visible texts; for an ActivityGroup its current tab's too, and a showing dialog. */
	public static void printScreen(Activity activity) {
		System.out.println("== " + activity.getClass().getName());
		if (activity instanceof ActivityGroup) {
			Activity tab = ((ActivityGroup) activity).getLocalActivityManager().getCurrentActivity();
			if (tab != null) {
				System.out.println("   tab: " + tab.getClass().getName());
			}
		}
		printTexts(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("   -- dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			String text = tv.getText().toString();
			if (text.length() == 0 && view instanceof EditText && tv.getHint() != null) {
				text = "[" + tv.getHint() + "]";
			}
			if (text.trim().length() > 0) {
				System.out.println("   " + view.getClass().getSimpleName() + ": " + text.replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}

	/** Draws the activity's window (an ActivityGroup's tab is inside it) into a PNG file. */
	public static File screenshot(Activity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("   screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		return file;
	}

	/** An admin call of the stand-in (/admin/...): what another party does. Returns the whole reply. */
	public static JSONObject admin(String path, JSONObject reqdata) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(new JSONObject().put("reqdata", reqdata).toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		try {
			return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			c.disconnect();
		}
	}

}
