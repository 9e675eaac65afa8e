/*
 * Drives the oldest verification screens under Robolectric for DRIVER2 and checks the outcome in
 * the harness server's records. AuthenticationActivity covers the single identity form, and
 * AuthFragmentActivity covers the tabbed form for identity, driving licence and vehicle. Each test
 * clicks through a screen and supplies photos with AuthVersionsFlow.takePhoto. It then reads the
 * drivers, idauths and enclosures records to check the certificate state and the stored photos.
 * openAuthentication is package-visible because AuthenticationRulesTest opens the same screen
 * through it.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication;

import static com.cyvonia.kzwlg.driverclient.AppHarness.record;
import static com.cyvonia.kzwlg.driverclient.AppHarness.textOf;
import static com.cyvonia.kzwlg.driverclient.AppHarness.toast;
import static com.cyvonia.kzwlg.driverclient.AppHarness.waitFor;
import static com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow.DRIVER2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.StartSteps;
import com.cyvonia.kzwlg.driverclient.more.ChooseCarTypeListActivity;
import com.cyvonia.kzwlg.driverclient.more.SetCarSizeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The oldest verification version (more/authentication), started with the extras its
 * code reads, against the server stand-in.
 */
@RunWith(DriverTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AuthenticationJobsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the DRIVER2 setup rather than from
		// whatever an earlier test submitted.
		AuthVersionsFlow.setUp(DRIVER2);
	}

	/**
	 * Starts the form with the name and phone extras and returns only once tv_tips has text.
	 * Callers can then assert the tip at once, even though the tip is filled in after start-up and
	 * depends on the certificate state.
	 */
	static Activity openAuthentication() throws Exception {
		final Activity auth = AppHarness.start(new Intent(AppHarness.app(), AuthenticationActivity.class)
				.putExtra(AuthenticationActivity.INTENT_NAME, "李明")
				.putExtra(AuthenticationActivity.INTENT_PHONENUM, "13800000002"));
		// The tip is empty right after start, so reading it before this wait would compare against
		// an empty string.
		waitFor(3000, () -> textOf(auth, R.id.tv_tips).length() > 0);
		return auth;
	}

	/** Not yet verified: the name, a driving licence photo and an avatar go to the server; the screen returns 待审核. */
	@Test
	public void submitIdentity() throws Exception {
		Activity auth = openAuthentication();
		assertEquals("请提供真实的信息和清晰的照片,以便通过认证", textOf(auth, R.id.tv_tips));
		// Submitting before any photo is chosen only raises a toast; the screen stays open and
		// nothing reaches the server.
		auth.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择驾驶证照片", toast());

		// Both the licence photo and the avatar go in before the second submit; the avatar is then
		// checked on the driver record.
		AuthVersionsFlow.takePhoto(auth, auth.getWindow().getDecorView(), R.id.drivingLicencePiclayout, R.id.img_drivingLicence);
		AuthVersionsFlow.takePhoto(auth, auth.getWindow().getDecorView(), R.id.avatarlayout, R.id.img_avatar);
		auth.findViewById(R.id.btn_submit).performClick();
		// The screen finishes only after the server accepts the submission, so the result code and
		// extras are read after this wait.
		waitFor(3000, auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals(1, shadowOf(auth).getResultIntent().getIntExtra("certificatestate", 0));
		assertEquals("提交成功,请耐心等待审核结果", toast());

		// identitystate 1 is the under-review state that the screen also returns as
		// certificatestate. The size check of more than 1000 bytes shows that real image data was
		// stored, not an empty file.
		assertEquals(1, record("drivers", "dr0002").getInt("identitystate"));
		JSONObject idauth = record("idauths", "dr0002");
		assertEquals("李明", idauth.getString("name"));
		JSONObject photo = record("enclosures", idauth.getString("drivinglicfid"));
		assertTrue(photo.getBoolean("uploaded"));
		assertTrue(photo.getLong("size") > 1000);
		JSONObject avatar = record("enclosures", record("drivers", "dr0002").getString("avatarfid"));
		assertTrue(avatar.getLong("size") > 1000);
	}

	/** Rejected, photo on the server only: the reason shows and the licence photo is downloaded. */
	@Test
	public void rejectedIdentityShowsReasonAndPhoto() throws Exception {
		Activity first = openAuthentication();
		AuthVersionsFlow.takePhoto(first, first.getWindow().getDecorView(), R.id.drivingLicencePiclayout, R.id.img_drivingLicence);
		first.findViewById(R.id.btn_submit).performClick();
		waitFor(3000, first::isFinishing);
		// The admin call rejects the identity (state -1) and attaches the reason that the reopened
		// screen must show after its fixed prefix.
		AppHarness.admin("/admin/review", new JSONObject().put("driver", "dr0002").put("cert", "identity")
				.put("state", -1).put("instruction", "驾驶证照片不清晰"));
		// the cached photos are gone (another phone): the screen has to download it
		for (java.io.File f : new java.io.File(android.os.Environment.getExternalStorageDirectory(), "").listFiles()) {
			deleteAll(f);
		}

		final Activity auth = openAuthentication();
		assertEquals("您的身份认证申请未通过,未通过原因:\n驾驶证照片不清晰", textOf(auth, R.id.tv_tips));
		// A BitmapDrawable in the slot means the download finished and was decoded; the progress
		// bar is then expected to be hidden.
		waitFor(3000, () -> ((ImageView) auth.findViewById(R.id.img_drivingLicence)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.GONE, auth.findViewById(R.id.pb_drivingLicence).getVisibility());
	}

	/** The tabbed screen: each tab filled and submitted puts its certificate under review with its photos. */
	@Test
	public void submitCertificatesInTabs() throws Exception {
		// On the identity tab, an empty name is refused by the two-character name rule before any
		// photo is checked.
		AuthFragmentActivity tabs = openTabs(R.id.tab_rb_ID);
		View id = tabs.idCardAuthFragment.getView();
		id.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入姓名且不能少于两位字符", toast());
		((EditText) id.findViewById(R.id.edt_name)).setText("李明");
		AuthVersionsFlow.takePhoto(tabs, id, R.id.idFrontPicLayout, R.id.img_idcardFront);
		AuthVersionsFlow.takePhoto(tabs, id, R.id.idBackPiclayout, R.id.img_idcardBack);
		AuthVersionsFlow.takePhoto(tabs, id, R.id.avastarPicLayout, R.id.img_avatar);
		// Fills the ID front, ID back and avatar photos, then submits, which finishes the
		// activity. The next tab therefore needs a freshly started screen.
		submit(tabs, id);
		assertEquals(1, record("drivers", "dr0002").getInt("identitystate"));
		assertEquals("李明", record("idauths", "dr0002").getString("name"));
		stored(record("idauths", "dr0002"), "idcardfrontfid", "idcardbackfid", "avatarfid");

		// Each certificate uses a new AuthFragmentActivity opened on its own tab, because submit
		// leaves the previous one finishing.
		tabs = openTabs(R.id.tab_rb_Driverslicense);
		View dl = tabs.driverslicenseAuthFragment.getView();
		AuthVersionsFlow.takePhoto(tabs, dl, R.id.driverslicensePicLayout, R.id.img_driverslicense);
		AuthVersionsFlow.takePhoto(tabs, dl, R.id.deputypagePiclayout, R.id.img_deputypage);
		submit(tabs, dl);
		assertEquals(1, record("drivers", "dr0002").getInt("driverlicstate"));
		stored(record("idauths", "dr0002"), "dlfrontfid", "dlbackfid");

		tabs = openTabs(R.id.tab_rb_Carlicense);
		View car = tabs.carlicenseAuthFragment.getView();
		AuthVersionsFlow.takePhoto(tabs, car, R.id.carlicenseLayout, R.id.img_Carlicense);
		AuthVersionsFlow.takePhoto(tabs, car, R.id.deputypageLayout, R.id.img_deputypage);
		AuthVersionsFlow.takePhoto(tabs, car, R.id.carPicLayout, R.id.img_carPhoto);
		// The plate screen refuses a submit with no registration province. With 浙 picked and
		// "a1-2345" typed, the tab shows 浙A12345: the letters are upper-cased and the hyphen is
		// dropped.
		car.findViewById(R.id.carNumLayout).performClick();
		AuthVersionsFlow.through(tabs, AuthFillinCarNumActivity.class, screen -> {
			screen.findViewById(R.id.btn_submit).performClick();
			assertEquals("请选择车辆注册地", toast());
			screen.findViewById(R.id.carLocLayout).performClick();
			AuthVersionsFlow.pickProvince(screen, "浙");
			((EditText) screen.findViewById(R.id.edt_carNum)).setText("a1-2345");
			screen.findViewById(R.id.btn_submit).performClick();
		});
		assertEquals("浙A12345", textOf(tabs, R.id.tv_carNum));
		car.findViewById(R.id.typeLayout).performClick();
		AuthVersionsFlow.through(tabs, ChooseCarTypeListActivity.class, screen -> {
			ListView list = (ListView) screen.findViewById(R.id.listView);
			// The car-type list fills asynchronously, so the row is looked up again after the wait
			// rather than held from before.
			waitFor(3000, () -> StartSteps.row(list, "平板车") != null);
			StartSteps.row(list, "平板车").findViewById(R.id.rlt_bg).performClick();
		});
		car.findViewById(R.id.carLoadLayout).performClick();
		AuthVersionsFlow.through(tabs, AuthFillinCarLoadActivity.class, screen -> {
			((EditText) screen.findViewById(R.id.edt_load)).setText("0");
			screen.findViewById(R.id.btn_submit).performClick();
			assertEquals("请输入正确的车辆载重", toast());
			((EditText) screen.findViewById(R.id.edt_load)).setText("18");
			screen.findViewById(R.id.btn_submit).performClick();
		});
		assertEquals("18吨", textOf(tabs, R.id.tv_carload));
		car.findViewById(R.id.carLengthLayout).performClick();
		AuthVersionsFlow.through(tabs, SetCarSizeActivity.class, screen -> {
			((EditText) screen.findViewById(R.id.edt_long)).setText("9.6");
			screen.findViewById(R.id.btn_submit).performClick();
		});
		assertEquals("9.6米", textOf(tabs, R.id.tv_carlength));
		submit(tabs, car);
		assertEquals(1, record("drivers", "dr0002").getInt("vehiclelicstate"));
		JSONObject vehicle = record("drivers", "dr0002").getJSONObject("vehicle");
		// Joins the five vehicle fields with spaces so one assert covers them all. CT02 is the
		// code that the chosen 平板车 row carries to the server.
		assertEquals("浙A12345 CT02 平板车 9.6 18", vehicle.getString("plateno") + " " + vehicle.getString("cartypecode") + " "
				+ vehicle.getString("cartype") + " " + vehicle.getString("carlength") + " " + vehicle.getString("load"));
		stored(vehicle, "clfrontfid", "clbackfid", "carphotofid");
	}

	/** The tabbed screen on one tab. */
	private static AuthFragmentActivity openTabs(int tabId) throws Exception {
		// Starts a new tabbed screen and clicks the tab's button. The pump gives the switch time
		// to run before the fragment's view is read through its field.
		AuthFragmentActivity tabs = (AuthFragmentActivity) AppHarness.start(new Intent(AppHarness.app(), AuthFragmentActivity.class));
		tabs.findViewById(tabId).performClick();
		AppHarness.pump(100, 100, null);
		return tabs;
	}

	/** 提交 on a tab: the server's answer shows and the screen returns OK. */
	private static void submit(Activity tabs, View tab) throws Exception {
		tab.findViewById(R.id.btn_submit).performClick();
		waitFor(3000, tabs::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
		assertEquals("提交成功,请耐心等待审核结果", toast());
	}

	/** Each photo the record names is stored on the server. */
	private static void stored(JSONObject record, String... fids) throws Exception {
		for (String fid : fids) {
			assertTrue(fid, record("enclosures", record.getString(fid)).getLong("size") > 1000);
		}
	}

	/**
	 * Deletes children before the parent, since File.delete does not remove a non-empty directory.
	 * listFiles returns null for a plain file, which ends the recursion.
	 */
	private static void deleteAll(java.io.File f) {
		java.io.File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		f.delete();
	}
}
