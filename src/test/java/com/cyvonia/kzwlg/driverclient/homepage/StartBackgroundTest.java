/*
 * Runs the main screen's background jobs against the harness server and checks what each job
 * leaves behind. The jobs are the update offer with the APK download and installer intent, push
 * binding, notifications and the screens opened by push types, position reports from launch and
 * from the location and screen services, resumed photo uploads with the avatar download, the start
 * image fetched for the next splash, and crash logs sent and then deleted. Each test binds a
 * device, launches, and then advances virtual time with pump or waits with until before inspecting
 * the store, shared preferences, files and started intents. Robolectric only records started
 * services, so the tests take each intent with nextService and build the service from it
 * themselves.
 */
package com.cyvonia.kzwlg.driverclient.homepage;

import static com.cyvonia.kzwlg.driverclient.AppHarness.launchAndWait;
import static com.cyvonia.kzwlg.driverclient.AppHarness.list;
import static com.cyvonia.kzwlg.driverclient.AppHarness.until;
import static com.cyvonia.kzwlg.driverclient.StartSteps.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.LoadActivity;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.StartSteps;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyDetailsActivity;
import com.cyvonia.kzwlg.driverclient.more.NoticeDetailActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.BillDetailActivity;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.update.service.UpdateService;
import com.cyvonia.kzwlg.driverclient.uploadlocation.manager.ScreenService;
import com.cyvonia.kzwlg.driverclient.uploadlocation.service.UpLocationService;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.service.FileUpLoadService;
import com.cyvonia.kzwlg.driverclient.util.Constants;
import com.cyvonia.kzwlg.driverclient.util.MD5;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;
import com.cyvonia.kzwlg.driverclient.view.MaterialProgressDialog;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCancelActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCompleteActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailInTransportActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailUnTransportActivity;
import com.iflytek.cloud.SpeechSynthesizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's background work: update, push, location, photo uploads, start image, logs. */
@RunWith(DriverTestRunner.class)
public class StartBackgroundTest {

	/**
	 * Every test talks to the harness server from a Hangzhou location. The static flag is set
	 * again before each test because static fields keep their value across tests in the same JVM.
	 */
	@Before
	public void setUp() throws Exception {
		AppHarness.useServer();
		AppHarness.setLocation(30.2741, 120.1551);
		HomeActivity.needUpdataBanner = true;
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedByTheUpdateService() throws Exception {
		byte[] apk = "apk 1.1".getBytes("UTF-8");
		newVersion("1.1", false, apk);
		AppHarness.bindDevice(StartSteps.DRIVER1);
		launchAndWait();
		// The installed version is 1.0. The until wait covers the asynchronous version check, and
		// shownDialogText returns "" until a dialog is showing.
		assertTrue(until(() -> shownDialogText().startsWith("版本升级 1.0 → 1.1")));
		StartSteps.confirmDialog();
		// Confirming only starts UpdateService with the APK's server URL. The test then runs the
		// service itself.
		Intent started = shadowOf(AppHarness.app()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		assertEquals(AppHarness.server().url() + "/files/driverclient-1.1.apk", started.getStringExtra("apkurl"));
		Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
		// The download is written asynchronously, so the test waits until the file reaches the
		// full APK length before comparing its bytes.
		final File file = new File(AppHarness.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk");
		assertTrue(until(() -> file.length() == apk.length));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertInstallScreenOpens(apk);
	}

	@Test
	public void forcedUpdateShowsTheProgressDialogAndNoNewerVersionNothing() throws Exception {
		// With no newer version in the store, a launch followed by settle shows no dialog at all.
		AppHarness.bindDevice(StartSteps.DRIVER1);
		launchAndWait();
		AppHarness.settle();
		assertNull(ShadowDialog.getLatestDialog());

		// A forced 2.0 shows the progress dialog instead of a plain offer. Its confirm button
		// alone leads to the installer, with no UpdateService step in the test.
		newVersion("2.0", true, new byte[] { 1 });
		launchAndWait();
		assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof MaterialProgressDialog));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shownDialogText().startsWith("版本升级 1.0 → 2.0"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnconfirm).performClick();
		assertInstallScreenOpens(new byte[] { 1 });
	}

	@Test
	public void pushBindsUploadsItsIdAndAMessageOpensItsScreen() throws Exception {
		AppHarness.bindDevice(StartSteps.DRIVER1);
		launchAndWait();
		final SJYZApp app = AppHarness.app();
		// Waits until the push id is known and stored exactly once in "pushids", and checks that
		// it is linked to dr0001.
		assertTrue(until(() -> app.getPushID() != null && count("pushids", "pushid", app.getPushID()) == 1));
		assertEquals("dr0001", list("pushids", "pushid", app.getPushID()).getJSONObject(0).getString("driver"));

		JSONObject message = new JSONObject().put("title", "新公告").put("description", "春节期间平台服务安排")
				.put("custom_content", new JSONObject().put("push_type", 100).put("notice_id", "nt0001"));
		// The message is handed to the app as if the push service had received it. It must post
		// exactly one notification titled with the message title.
		PushManager.deliverMessage(app, message.toString(), "");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(until(() -> shadowOf(nm).getAllNotifications().size() == 1));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("新公告", shadowOf(notification).getContentTitle().toString());
		// voice is on unless switched off: the text is spoken
		assertEquals("春节期间平台服务安排", SpeechSynthesizer.getLastText());
		// opening it starts the notice
		notification.contentIntent.send();
		// Sending the notification's content intent must start the notice screen with push_type
		// 100 passed as "type".
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(100, opened.getIntExtra("type", 0));
	}

	@Test
	public void openedPushesStartTheScreenTheirTypeNamesAndOnlyForABoundDevice() throws Exception {
		SJYZApp app = AppHarness.app();
		// Each push_type is paired with the screen its click opens. Types 701 and 99, which name
		// no other screen, open the main screen.
		Object[][] types = { { 100, NoticeDetailActivity.class }, { 101, EnterpriseInfoDetailActivity.class },
				{ 200, SupplyDetailsActivity.class }, { 217, SupplyDetailsActivity.class },
				{ 204, DetailUnTransportActivity.class }, { 216, DetailUnTransportActivity.class },
				{ 206, DetailCancelActivity.class }, { 209, DetailCompleteActivity.class },
				{ 210, DetailCompleteActivity.class }, { 214, DetailInTransportActivity.class },
				{ 701, SJYZActivity.class }, { 802, BillDetailActivity.class }, { 99, SJYZActivity.class } };
		// a guest's device gets nothing
		PushManager.deliverNotificationClick(app, "运单", "新运单", new JSONObject().put("push_type", 204).toString());
		// The pump lets the click be handled. With no bound device, nothing is started.
		AppHarness.pump(100, 0, null);
		assertNull(shadowOf(app).getNextStartedActivity());

		AppHarness.bindDevice(StartSteps.DRIVER1);
		// Every click carries waybill_id and interval 60. Each type must open its screen and pass
		// the type on as the "type" extra.
		for (Object[] type : types) {
			PushManager.deliverNotificationClick(app, "标题", "内容", new JSONObject().put("push_type", type[0])
					.put("waybill_id", "wb0001").put("interval", 60).toString());
			AppHarness.pump(100, 0, null);
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals("push_type " + type[0], ((Class<?>) type[1]).getName(), opened.getComponent().getClassName());
			assertEquals(type[0], opened.getIntExtra("type", 0));
		}
		// a waybill to load with a report interval also starts the location reports at that interval
		assertEquals("60000", app.getSharedPrefs().getValuesByKey("uploadLocIntervalTime"));
		// The interval of 60 s is saved as 60000 ms.
		assertNotNull(nextService(UpLocationService.class));
	}

	@Test
	public void positionIsStoredAndReportedThenTheLocationServicesKeepReporting() throws Exception {
		AppHarness.bindDevice(StartSteps.DRIVER1);
		launchAndWait();
		final SJYZApp app = AppHarness.app();
		// The first fix after launch stores one position whose coordinates and full address match
		// the app's own record.
		assertTrue(until(() -> count("positions", "driver", "dr0001") == 1));
		assertEquals(30.2741, app.getMyLocPosition().getLat(), 1e-6);
		JSONObject reported = list("positions", "driver", "dr0001").getJSONObject(0);
		assertEquals(120.1551, reported.getDouble("lng"), 1e-6);
		assertEquals(app.getMyLocPosition().getFullAddr(), reported.getString("address"));

		// 10 s after the main screen: the location service and the screen listener
		AppHarness.pump(10500, 0, null);
		// After 10.5 s, both services have been started. Other services started meanwhile are
		// passed over.
		Intent service = nextService(UpLocationService.class);
		Intent screen = nextService(ScreenService.class);
		// The interval is saved before the service is created, so the service uses 60 s between
		// reports.
		app.getSharedPrefs().saveValues("uploadLocIntervalTime", "60000");
		Robolectric.buildService(UpLocationService.class, service).create().startCommand(0, 1);
		assertTrue(until(() -> count("positions", "driver", "dr0001") == 2));
		assertFalse(app.getSharedPrefs().getValuesByKey("uploadLocTime").isEmpty());
		// Moving the device and pumping just over one interval gives a third report carrying the
		// new latitude 31.2304.
		AppHarness.setLocation(31.2304, 121.4737);
		AppHarness.pump(60500, 2000, () -> count("positions", "driver", "dr0001") == 3);
		assertEquals(31.2304, list("positions", "driver", "dr0001").getJSONObject(2).getDouble("lat"), 1e-6);

		// the screen listener starts the service again when the screen comes on
		Robolectric.buildService(ScreenService.class, screen).create().startCommand(0, 1);
		// The screen-on broadcast reaches the listener that ScreenService registered, and the
		// listener starts UpLocationService again.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		AppHarness.pump(100, 0, null);
		assertNotNull(nextService(UpLocationService.class));
	}

	@Test
	public void unfinishedPhotoUploadsResumeAndPicturesDownloadByFid() throws Exception {
		SJYZApp app = AppHarness.app();
		AppHarness.bindDevice(StartSteps.DRIVER1);
		// a photo queued by the shipment screen, not sent before the app stopped
		File photo = new File(app.getExternalFilesDir(null), "ship.jpg");
		// The queued file records the waybill, type 20, path, MD5 and size. saveFileInfo stores
		// this queue before launch, as the shipment screen would.
		byte[] bytes = StartSteps.png(64, 48);
		write(photo, bytes);
		FileBean queued = new FileBean();
		queued.setCorrelationid("wb0001");
		queued.setType(20);
		queued.setPath(photo.getPath());
		queued.setMd5(MD5.fileToMD5(photo.getPath()));
		queued.setSize(photo.length());
		ArrayList<FileBean> queue = new ArrayList<FileBean>();
		queue.add(queued);
		FileUpLoadService.saveFileInfo(app, queue);
		// the driver's avatar is a stored file, shown on Me by its fid
		AppHarness.server().store().putFile("avatar-01.png", StartSteps.png(48, 48));
		// The driver record names the stored file as its avatar, so the Me tab must download the
		// image.
		AppHarness.patch("drivers", "dr0001", new JSONObject().put("avatarfid", "avatar-01.png"));

		SJYZActivity main = (SJYZActivity) launchAndWait();
		// About 10.5 s after launch, the upload service has been started.
		AppHarness.pump(10500, 0, null);
		Intent upload = nextService(FileUpLoadService.class);
		Service service = Robolectric.buildService(FileUpLoadService.class, upload).create().startCommand(0, 1).get();
		// The queue empties once the photo is sent. The enclosure for wb0001 is marked uploaded,
		// and the server holds the same bytes under its recid.
		assertTrue(until(() -> FileUpLoadService.getUpLoadFileBean(app).isEmpty()));
		JSONObject enclosure = list("enclosures", "correlation", "wb0001").getJSONObject(0);
		assertTrue(enclosure.getBoolean("uploaded"));
		assertArrayEquals(bytes, AppHarness.server().store().file(enclosure.getString("recid")));
		assertTrue(shadowOf(service).isStoppedBySelf());

		StartSteps.click(main, R.id.img_me);
		// A 48-pixel-wide bitmap shows that the avatar was decoded from the stored 48 by 48 image.
		final ImageView avatar = (ImageView) StartMainScreenTest.tab(main).findViewById(R.id.img_avatar);
		assertTrue(until(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48));
	}

	@Test
	public void startImageIsFetchedAfterTheFirstFixAndShownByTheNextSplash() throws Exception {
		long now = System.currentTimeMillis();
		AppHarness.server().store().putFile("start-01.png", StartSteps.png(41, 67));
		// The image is valid from a minute ago to an hour ahead, with version 5 and a display time
		// of 4.
		AppHarness.add("startuppics", new JSONObject().put("fid", "start-01.png").put("version", 5)
				.put("starttime", now - 60000).put("endtime", now + 3600000).put("displaytime", 4));
		AppHarness.bindDevice(StartSteps.DRIVER1);
		launchAndWait();
		final PropertiesConfig splash = new PropertiesConfig(AppHarness.app(), "JQSJYZ_splashscreen.properties");
		final File saved = new File(AppHarness.app().getFilesDir(), "JQSJYZ_splashscreen.properties");
		// asked 30 s after the first fix (a real timer), then downloaded
		assertTrue(AppHarness.pump(1000, 40000, () -> saved.exists() && splash.getProperty("key", "").contains("imagepath")));
		// The saved properties record the image's version, 5.
		assertEquals("5", splash.getProperty("version", ""));

		// The next launch shows the splash with the saved 41-pixel-wide image.
		Activity next = AppHarness.launch();
		assertTrue(next instanceof LoadActivity);
		assertEquals(41, ((BitmapDrawable) ((ImageView) next.findViewById(R.id.img_splash)).getDrawable())
				.getBitmap().getWidth());
		// No next screen appears within 3900 ms, and one appears shortly after, matching the
		// display time of 4 s stored with the image.
		assertNull(AppHarness.next(3900, 0));
		assertNotNull(AppHarness.next(300, 3000));
	}

	@Test
	public void crashLogsAreSentAMinuteAfterTheMainScreenAndDeleted() throws Exception {
		// The thread dies with an uncaught exception. The test then expects exactly one log file
		// in the error directory.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("运单列表崩溃");
		});
		crash.start();
		crash.join();
		final File dir = new File(Environment.getExternalStorageDirectory(), Constants.ERROR_FILE_NAME);
		assertEquals(1, dir.listFiles().length);
		String name = dir.listFiles()[0].getName();

		AppHarness.bindDevice(StartSteps.DRIVER1);
		launchAndWait();
		// The pump runs 60.5 s and then up to 3 s more, until the directory is empty.
		AppHarness.pump(60500, 3000, () -> dir.listFiles().length == 0);
		assertEquals(0, dir.listFiles().length);
		// The log row is found by the deleted file's name. It is linked to dr0001 and holds the
		// exception message.
		JSONArray logs = list("logs", "filename", name);
		assertEquals("dr0001", logs.getJSONObject(0).getString("driver"));
		assertTrue(logs.getJSONObject(0).getString("content").contains("运单列表崩溃"));
	}

	/**
	 * Stores the APK under a versioned file name and adds an appversions row for clientos 1 with
	 * the forced flag and the file name.
	 */
	private static void newVersion(String version, boolean forced, byte[] apk) throws Exception {
		String file = "driverclient-" + version + ".apk";
		AppHarness.server().store().putFile(file, apk);
		AppHarness.add("appversions", new JSONObject().put("clientos", 1).put("version", version)
				.put("forceupdate", forced).put("file", file).put("instruction", "修复已知问题"));
	}

	/** The installer is started on the downloaded file, which it can read through the app's content:// address. */
	private static void assertInstallScreenOpens(byte[] apk) throws Exception {
		// A one-element array lets the lambda keep the intent it found.
		final Intent[] install = new Intent[1];
		// Other started intents are skipped until one with ACTION_VIEW appears.
		assertTrue(until(() -> (install[0] = AppHarness.startedIntent()) != null
				&& Intent.ACTION_VIEW.equals(install[0].getAction())));
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals("content", install[0].getData().getScheme());
		// Without the read grant, the installer could not open the content URI. Reading it back
		// through the app's resolver must give the same bytes.
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = AppHarness.app().getContentResolver().openInputStream(install[0].getData())) {
			assertArrayEquals(apk, in.readAllBytes());
		}
	}

	private static String shownDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns "" rather than null, so callers can use startsWith inside until before any
		// dialog shows.
		return dialog == null || !dialog.isShowing() ? ""
				: ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
	}

	/** The next started service of this class (others started before it are passed over). */
	private static Intent nextService(Class<?> cls) {
		// Drains the started-service queue in order. Intents of other classes are consumed and
		// lost to later calls, and the loop fails if the class never appears.
		for (Intent i; (i = shadowOf(AppHarness.app()).getNextStartedService()) != null;) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		throw new AssertionError("not started: " + cls.getName());
	}

	private static void write(File file, byte[] bytes) throws Exception {
		// Creates the parent directories first, because external files directories may not exist
		// yet in the test environment.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}
}
