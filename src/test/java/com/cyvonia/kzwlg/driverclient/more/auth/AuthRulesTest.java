/*
 * Checks the rules behind the verification jobs one at a time, using AuthFlow to open screens and
 * AuthJobsTest's press and row helpers. Each form check is read from the toast after a tap on
 * btn_add, in the order the form applies them. The result-screen tests first set server state
 * through AppHarness.admin or patch, then open the screen from Me. Two tests skip Me. One builds
 * IdAuthInfoActivity directly and holds the store's lock to keep the server's answer back. The
 * other builds UploadCrPicService with a VehicleInfo whose only photo points at a file the test
 * never writes.
 */
package com.cyvonia.kzwlg.driverclient.more.auth;

import static com.cyvonia.kzwlg.driverclient.AppHarness.textOf;
import static com.cyvonia.kzwlg.driverclient.more.auth.AuthFlow.DRIVER1;
import static com.cyvonia.kzwlg.driverclient.more.auth.AuthFlow.DRIVER2;
import static com.cyvonia.kzwlg.driverclient.more.auth.AuthJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.VehicleInfo;
import com.cyvonia.kzwlg.driverclient.homepage.MeActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.CrAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.IdAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.UploadCrPicActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.service.UploadCrPicService;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules and error paths the verification jobs rest on: the vehicle form's checks and the
 * server's refusal, the result screens by state, and the all-verified gate without driver info.
 */
@RunWith(DriverTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AuthRulesTest {

	private final AuthFlow flow = new AuthFlow();

	@Before
	public void setUp() throws Exception {
		// Before every test: the server back to its seed and a memory card in.
		AuthFlow.setUp();
	}

	/**
	 * The plate keyboard refuses a digit second and a trailing I or O; the form asks for each
	 * missing field in turn; a plate bound to another driver is refused by the server and the form
	 * stays, with nothing stored.
	 */
	@Test
	public void vehicleFormRulesAndRefusal() throws Exception {
		MeActivity me = flow.openMe(DRIVER2);
		me.findViewById(R.id.rl_vehicleAuth).performClick();
		final Activity add = AppHarness.startNext(UploadCrPicActivity.class);
		EditText plate = (EditText) add.findViewById(R.id.edt_carNum);
		add.findViewById(R.id.btn_add).performClick();
		// An empty plate is the first thing the form checks.
		assertEquals("请输入车牌号", AppHarness.toast());

		AuthFlow.tap(plate, 5, 5);
		final KeyboardView keyboard = (KeyboardView) add.findViewById(R.id.keyboard_view);
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return keyboard.getVisibility() == View.VISIBLE && keyboard.getWidth() > 0;
			}
		});
		press(keyboard, "浙");
		press(keyboard, "8");
		// A digit right after the province character is not added: the field keeps only 浙, and the
		// keyboard shows a toast.
		assertEquals("浙", plate.getText().toString());
		assertEquals("请输入正确的车牌号码", AppHarness.toast());
		for (String key : new String[] { "A", "1", "2", "O" }) {
			press(keyboard, key);
		}
		// O is not added either, so the field holds 浙A12.
		assertEquals("浙A12", plate.getText().toString());
		add.findViewById(R.id.btn_add).performClick();
		// Submit also refuses the short plate, with the same message the keyboard gave.
		assertEquals("请输入正确的车牌号码", AppHarness.toast());
		for (String key : new String[] { "3", "4", "5" }) {
			press(keyboard, key);
		}
		add.findViewById(R.id.btn_add).performClick();
		// Three more digits make the plate 浙A12345, dr0001's seeded plate, so the form now asks
		// for the car type.
		assertEquals("请选择车辆类型", AppHarness.toast());

		add.findViewById(R.id.tv_carType).performClick();
		Intent typeIntent = AppHarness.nextStarted();
		final Activity types = AppHarness.start(typeIntent);
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return AuthJobsTest.row((android.widget.ListView) types.findViewById(R.id.listView), "高栏车") != null;
			}
		});
		AuthJobsTest.row((android.widget.ListView) types.findViewById(R.id.listView), "高栏车")
				.findViewById(R.id.rlt_bg).performClick();
		AuthFlow.deliver(add, typeIntent, types);
		add.findViewById(R.id.btn_add).performClick();
		// Load is checked before length.
		assertEquals("请填写载重", AppHarness.toast());
		((EditText) add.findViewById(R.id.edt_carLoad)).setText("18");
		((EditText) add.findViewById(R.id.edt_carLength)).setText("abc");
		add.findViewById(R.id.btn_add).performClick();
		// A length of abc gets the same message as an empty length.
		assertEquals("请填写车长", AppHarness.toast());
		((EditText) add.findViewById(R.id.edt_carLength)).setText("9.6");
		AuthFlow.takePhoto(add, R.id.crPicFrontLayout, R.id.img_crfront);
		AuthFlow.takePhoto(add, R.id.crPicBackLayout, R.id.img_crback);
		AuthFlow.takePhoto(add, R.id.carPhotoPicLayout, R.id.img_carPhoto);

		add.findViewById(R.id.btn_add).performClick();
		// The refusal comes from the server as a toast, so the test polls until that toast shows.
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return "该车辆已被其他司机绑定".equals(AppHarness.toast());
			}
		});
		assertFalse(add.isFinishing());
		assertFalse(AuthFlow.driver("dr0002").has("vehicle"));
		assertEquals(0, AuthFlow.driver("dr0002").getInt("vehiclelicstate"));
		// On refusal the form stays open and nothing is stored: no vehicle, state still 0 and no
		// enclosure records, so no photo record exists before the server accepts.
		assertTrue(AppHarness.records("enclosures", "driver", "dr0002").isEmpty());
	}

	/** A passed identity offers no resubmission; once the server marks it expired, it shows 已过期 and 提交. */
	@Test
	public void identityResultByState() throws Exception {
		MeActivity me = flow.openMe(DRIVER1);
		Activity info = openIdResult(me);
		// dr0001's identity is passed, so the result screen hides 提交, and its back button finishes
		// it.
		assertEquals("认证状态：已认证", textOf(info, R.id.tv_tips));
		assertEquals("张建国", textOf(info, R.id.tv_name));
		assertEquals("A2", textOf(info, R.id.tv_drtype));
		assertEquals("2030-01-01", textOf(info, R.id.tv_validity));
		assertEquals(View.GONE, info.findViewById(R.id.btn_submit).getVisibility());
		info.findViewById(R.id.img_titleback).performClick();
		assertTrue(info.isFinishing());

		// The review sets state 3; tapping the row again opens a new result screen that shows 已过期,
		// with 提交 visible.
		AppHarness.admin("/admin/review", new JSONObject().put("driver", "dr0001").put("cert", "identity").put("state", 3));
		info = openIdResult(me);
		assertEquals("认证状态：已过期", textOf(info, R.id.tv_tips));
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_submit).getVisibility());
	}

	/** Paused and resumed (screen off and on) while the identity loads: no dialog stays over the result. */
	@Test
	public void identityResultAfterPauseWhileLoading() throws Exception {
		AppHarness.bindDevice(DRIVER1);
		ActivityController<IdAuthInfoActivity> controller;
		// the server answers nothing while the test holds its store
		synchronized (AppHarness.server().store()) {
			controller = Robolectric.buildActivity(IdAuthInfoActivity.class,
					AppHarness.intent(IdAuthInfoActivity.class)).setup();
			controller.pause().resume();
		}
		final Activity info = controller.get();
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return textOf(info, R.id.tv_name).length() > 0;
			}
		});
		// settle lets pending work finish; then every dialog shown so far, a loading dialog
		// included, must be closed.
		AppHarness.settle();
		assertEquals("张建国", textOf(info, R.id.tv_name));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	/** A rejected vehicle shows the reviewer's reason; 重新提交 opens the form with the vehicle. */
	@Test
	public void rejectedVehicle() throws Exception {
		// The vehicle is stored as submitted (vehiclelicstate 1) before the review rejects it with
		// -1 and a reason.
		AppHarness.patch("drivers", "dr0002", new JSONObject().put("vehiclelicstate", 1).put("vehicle", new JSONObject()
				.put("vehiclestate", 1).put("plateno", "苏E12345").put("cartype", "平板车").put("carlength", 6.8)
				.put("load", 10)));
		AppHarness.admin("/admin/review", new JSONObject().put("driver", "dr0002").put("cert", "vehicle")
				.put("state", -1).put("instruction", "行驶证照片不清晰"));
		MeActivity me = flow.openMe(DRIVER2);
		me.findViewById(R.id.rl_vehicleAuth).performClick();
		final Activity info = AppHarness.startNext(CrAuthInfoActivity.class);
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return textOf(info, R.id.tv_plateno).length() > 0;
			}
		});
		assertEquals("抱歉您的车辆审核未通过！", textOf(info, R.id.tv_tips));
		assertEquals("行驶证照片不清晰", textOf(info, R.id.tv_rejectreason));
		assertEquals("重新提交", textOf(info, R.id.btn_submit));
		// A rejected vehicle offers no 解绑.
		assertEquals(View.GONE, info.findViewById(R.id.btn_unbind).getVisibility());
		info.findViewById(R.id.btn_submit).performClick();
		Intent again = AppHarness.nextStarted();
		assertEquals(UploadCrPicActivity.class.getName(), again.getComponent().getClassName());
		// 重新提交 starts the form with the vehicle as a VehicleInfo in the vehiclelicinfo extra.
		assertEquals("苏E12345", ((VehicleInfo) again.getSerializableExtra("vehiclelicinfo")).getPlateNo());
	}

	/**
	 * The gate counts an expired certificate as passed, and without driver info in memory it reads
	 * the identity and vehicle states the login saved.
	 */
	@Test
	public void gateFromSavedStates() throws Exception {
		AppHarness.admin("/admin/review", new JSONObject().put("driver", "dr0001").put("cert", "identity").put("state", 3));
		flow.openMain(DRIVER1);
		SJYZApp app = (SJYZApp) AppHarness.app();
		// Asked first while the driver info loaded at start is still in memory, then again after
		// setDriverInfo(null) has cleared it.
		assertTrue(AuthUtil.hasAllAuthPass(app));
		app.setDriverInfo(null);
		assertTrue(AuthUtil.hasAllAuthPass(app));
	}

	/** A round of vehicle photos that all fail to upload ends the upload service. */
	@Test
	public void vehiclePhotosThatAllFailEndTheUpload() throws Exception {
		FileBean front = new FileBean();
		front.setFid("fid-front");
		// The path names a file in the cache dir that the test never writes, so this photo's
		// upload cannot succeed, and it is the round's only photo.
		front.setPath(new File(AppHarness.app().getCacheDir(), "taken-then-deleted.txt").getPath());
		front.setUploadUrl(AppHarness.server().url() + "/upload/fid-front");
		VehicleInfo vehicle = new VehicleInfo();
		vehicle.setFrontpic(front);
		final UploadCrPicService service = Robolectric.buildService(UploadCrPicService.class,
				new Intent().putExtra("vehiclelicinfo", vehicle)).create().startCommand(0, 1).get();
		AppHarness.waitFor(3000, () -> shadowOf(service).isStoppedBySelf());
		// Once the service has stopped itself, the app's vehicle-photo upload status must read 2.
		assertEquals(2, AppHarness.app().getUploadAuthPicStatus().getUploadCrPicStatus());
	}

	/**
	 * Taps the identity row, starts the result screen and waits until the name has been filled in
	 * from the server, so callers read loaded fields.
	 */
	private static Activity openIdResult(MeActivity me) throws Exception {
		me.findViewById(R.id.rl_identification).performClick();
		final Activity info = AppHarness.startNext(IdAuthInfoActivity.class);
		assertTrue(info instanceof IdAuthInfoActivity);
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return textOf(info, R.id.tv_name).length() > 0;
			}
		});
		return info;
	}
}
