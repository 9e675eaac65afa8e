package com.cyvonia.kzwlg.driverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests and the start share: the server stand-in (started once per JVM on 127.0.0.1, a free
 * port, the seed), the app's server setting, launching and following screens under Robolectric with
 * bounded waits, printing a screen's visible texts and saving a screenshot (needs
 * GraphicsMode NATIVE). Robolectric's clock is a fake one that runs postDelayed work as it is
 * advanced; real waits here are counted in sleeps. Below admin(), the steps the areas' tests share:
 * clicks and texts on the real views, results, waits, dialogs, toasts, photos and the store's records.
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
		// FileProvider caches its roots statically, and each test has data dirs of its own
		ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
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

	/** From the launcher through the splash: the screen it hands over to (asserted). */
	public static Activity launchAndWait() throws Exception {
		launch();
		Activity next = next(10000, 10000);
		assertNotNull("the splash did not hand over", next);
		return next;
	}

	/**
	 * The store back to the seed, the device bound to the driver of this identity ("" for a guest),
	 * then from the launcher to the main screen with its first replies landed.
	 */
	public static ActivityGroup mainScreen(String identity) throws Exception {
		useServer();
		if (identity.length() > 0) {
			bindDevice(identity);
		}
		Activity main = launchAndWait();
		settle();
		return (ActivityGroup) main;
	}

	/** Taps a bottom tab of the main screen (R.id.img_me, img_discover...) and returns the tab's activity. */
	public static Activity tab(ActivityGroup main, int tabId) throws Exception {
		main.findViewById(tabId).performClick();
		pump(200, 300, null);
		return main.getLocalActivityManager().getCurrentActivity();
	}

	public static Intent intent(Class<? extends Activity> cls) {
		return new Intent(app(), cls);
	}

	/** Clicks a view and builds the activity it starts. */
	public static Activity open(View view) throws Exception {
		view.performClick();
		Activity next = next(500, 5000);
		assertNotNull("nothing started from " + view, next);
		return next;
	}

	public static Activity open(Activity activity, int viewId) throws Exception {
		return open(activity.findViewById(viewId));
	}

	/** The intent the app started last (not built), or null. */
	public static Intent startedIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The intent the app started last (asserted). */
	public static Intent nextStarted() {
		Intent intent = startedIntent();
		assertNotNull("no activity started", intent);
		return intent;
	}

	/** Builds the activity the app started last, which must be of the expected class. */
	public static Activity startNext(Class<? extends Activity> expected) throws Exception {
		Intent intent = nextStarted();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(intent);
	}

	/** Hands a finished activity's result to the one that started it for a result. */
	public static void deliverResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** deliverResult, then a short pump (0.1 s) for what the caller does with the result. */
	public static void deliverResultAndPump(Activity caller, Activity finished) throws Exception {
		deliverResult(caller, finished);
		pump(100, 100, null);
	}

	/** Runs the looper until the condition holds, replies landing (1 s of app time, 8 s real at most). */
	public static boolean until(BooleanSupplier done) throws Exception {
		return pump(1000, 8000, done);
	}

	/** Waits (2 s of app time, 8 s real at most) until done holds; fails the test when it does not. */
	public static void waitFor(BooleanSupplier done) throws Exception {
		waitFor(2000, done);
	}

	/** As waitFor, with up to appMs of app time for the screen's delayed work. */
	public static void waitFor(long appMs, BooleanSupplier done) throws Exception {
		assertTrue("timed out", pump(appMs, 8000, done));
	}

	public static boolean finished(final Activity activity) throws Exception {
		return until(() -> activity.isFinishing());
	}

	/** The row (the view with the click listener, or the list or grid item) holding this view. */
	public static View row(View view) {
		View v = view;
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			if (v.getParent() instanceof AdapterView) {
				return v;
			}
			v = (View) v.getParent();
		}
		return v;
	}

	/** Clicks a list row as a tap does: its own listener, or the list's item click. */
	public static void clickRow(View view) {
		View v = row(view);
		if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
	}

	/** The first visible TextView under root with exactly this text, or null. */
	public static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = text(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static TextView text(Activity activity, String text) {
		return text(activity.getWindow().getDecorView(), text);
	}

	public static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String textOf(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The visible texts of a view tree, e.g. a dialog's window. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	public static boolean shown(Activity activity, int id) {
		return shown(activity.findViewById(id));
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The showing dialog, or null. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The showing dialog's confirm button is tapped. */
	public static void confirm() throws Exception {
		Dialog dialog = dialog();
		assertNotNull("no dialog", dialog);
		dialog.findViewById(R.id.dialog_btnconfirm).performClick();
		pump(100, 100, null);
	}

	/** The message of the showing dialog (WhiteTitleDialog / MaterialDialog), once it shows. */
	public static String dialogText() throws Exception {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_content) != null;
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
	}

	public static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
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

	/**
	 * Runs the upload service a verification screen started, as Android would, until it broadcasts
	 * status 1 (AuthConst.BROADCAST_UPLOAD_STATUS of both versions) on action.
	 */
	public static void runUploadService(Class<? extends Service> cls, final String action) throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		assertNotNull("no upload service started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		waitFor(3000, () -> {
			// a copy: the service's upload thread may broadcast meanwhile
			for (Intent b : shadowOf(app()).getBroadcastIntents().toArray(new Intent[0])) {
				if (action.equals(b.getAction()) && b.getIntExtra("broadcast_upload_status", 0) == 1) {
					return true;
				}
			}
			return false;
		});
	}

	/** Records of a kind in the server's store, optionally (field not null) where field equals value. */
	public static JSONArray list(String kind, String field, String value) throws Exception {
		JSONObject q = new JSONObject().put("kind", kind);
		if (field != null) {
			q.put("field", field).put("value", value);
		}
		return admin("/admin/list", q).getJSONObject("respdata").getJSONArray("list");
	}

	/** The store's records of a kind whose field equals value, as a list. */
	public static List<JSONObject> records(String kind, String field, String value) throws Exception {
		JSONArray list = list(kind, field, value);
		List<JSONObject> records = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			records.add(list.getJSONObject(i));
		}
		return records;
	}

	/** A record as the server stores it. */
	public static JSONObject record(String kind, String recid) throws Exception {
		return admin("/admin/get", new JSONObject().put("kind", kind).put("recid", recid))
				.getJSONObject("respdata");
	}

	/** What another party does: a record of a kind is added to the store. Returns it, with its recid. */
	public static JSONObject add(String kind, JSONObject record) throws Exception {
		return admin("/admin/add", new JSONObject().put("kind", kind).put("record", record))
				.getJSONObject("respdata");
	}

	/** What another party does: changes fields of a record. Returns the record as patched. */
	public static JSONObject patch(String kind, String recid, JSONObject set) throws Exception {
		return admin("/admin/patch", new JSONObject().put("kind", kind).put("recid", recid).put("set", set))
				.getJSONObject("respdata");
	}
}
