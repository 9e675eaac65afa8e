/*
 * Drives the newer verification screens under Robolectric and checks the harness server's records
 * afterwards. The flows run from the AuthMainActivity hub or from a single info or fill screen.
 * Each test calls AuthVersionsFlow.setUp for DRIVER1, who has passed, or DRIVER2, who has not.
 * Nested AuthVersionsFlow.through blocks act on each screen opened from the one enclosing them,
 * down the upload, fill and result chain. Where a fill screen starts an upload service, the test
 * waits for the next started activity and then runs the service itself through
 * AppHarness.runUploadService. Only after that are the uploaded enclosures checked.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication;

import static com.cyvonia.kzwlg.driverclient.AppHarness.record;
import static com.cyvonia.kzwlg.driverclient.AppHarness.records;
import static com.cyvonia.kzwlg.driverclient.AppHarness.textOf;
import static com.cyvonia.kzwlg.driverclient.AppHarness.toast;
import static com.cyvonia.kzwlg.driverclient.AppHarness.waitFor;
import static com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow.DRIVER1;
import static com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow.DRIVER2;
import static com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.DriverLicInfoBean;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.IdAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.AddCrDetailActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.AuthFillinCarNumActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.AuthMainActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.ChooseDrivingTypeActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.CrAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.DrAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.FillInCarSizeActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.FillInfoCrActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.FillInfoDrActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.FillInfoIdActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.UploadCrPicActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.UploadDrPicActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.UploadIdPicActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.service.UploadCrPicService;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.service.UploadIdPicService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The newer verification version (more/newauthentication): its screens started with the
 * extras their code reads (AuthMainActivity, the hub, with none), against the server stand-in.
 */
@RunWith(DriverTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewAuthenticationJobsTest {

	/**
	 * Typed as both the ID number and the driving licence number, since the identity form refuses
	 * a pair that differs (see NewAuthenticationRulesTest).
	 */
	static final String ID_NUM = "320505199002021230";

	/**
	 * The hub takes no extras; as with the older screen, the tip is filled after start, so this
	 * waits for it.
	 */
	static Activity openMain() throws Exception {
		final Activity main = AppHarness.start(new Intent(AppHarness.app(), AuthMainActivity.class));
		waitFor(3000, () -> textOf(main, R.id.tv_tips).length() > 0);
		return main;
	}

	/** The hub shows the three states from the server and says what to do next. */
	@Test
	public void hubShowsStates() throws Exception {
		// Setting up a second driver within the same test shows the hub reading the state afresh
		// on each start. DRIVER1 sees the all-passed tip; DRIVER2 sees the prompt to verify
		// identity first.
		AuthVersionsFlow.setUp(DRIVER1);
		assertEquals("您已通过全部认证", textOf(openMain(), R.id.tv_tips));

		AuthVersionsFlow.setUp(DRIVER2);
		Activity main = openMain();
		assertEquals("您还未进行认证,请先进行身份认证", textOf(main, R.id.tv_tips));
		// For a driver with no identity certificate, the vehicle entry only answers with a toast.
		main.findViewById(R.id.clAuthLayout).performClick();
		assertEquals("请先进行身份认证", toast());
	}

	/** Hub → 身份认证: four photos, the identity and licence text, submit, the photos uploaded. */
	@Test
	public void submitIdentity() throws Exception {
		AuthVersionsFlow.setUp(DRIVER2);
		Activity main = openMain();
		main.findViewById(R.id.idAuthLayout).performClick();
		AuthVersionsFlow.through(main, UploadIdPicActivity.class, upload -> {
			View root = upload.getWindow().getDecorView();
			AuthVersionsFlow.takePhoto(upload, root, R.id.idPicFrontLayout, R.id.img_idfront);
			AuthVersionsFlow.takePhoto(upload, root, R.id.idPicBackLayout, R.id.img_idback);
			AuthVersionsFlow.takePhoto(upload, root, R.id.drPicFrontLayout, R.id.img_drfront);
			upload.findViewById(R.id.btn_next).performClick();
			// With three of the four photos set, Next is refused until the avatar is also
			// provided.
			assertEquals("未设置头像照片", toast());
			AuthVersionsFlow.takePhoto(upload, root, R.id.avatarPicLayout, R.id.img_avatar);
			upload.findViewById(R.id.btn_next).performClick();
			AuthVersionsFlow.through(upload, FillInfoIdActivity.class, fill -> {
				((EditText) fill.findViewById(R.id.edt_name)).setText("李明");
				((EditText) fill.findViewById(R.id.edt_idno)).setText(ID_NUM);
				((EditText) fill.findViewById(R.id.edt_drLicNo)).setText(ID_NUM);
				fill.findViewById(R.id.rl_drTypeClick).performClick();
				AuthVersionsFlow.through(fill, ChooseDrivingTypeActivity.class, type -> {
					type.findViewById(R.id.b2Layout).performClick();
					type.findViewById(R.id.tv_submit).performClick();
				});
				// Three dates go through the date picker: first issue, validity start and expiry.
				pickDate(fill, R.id.rl_firstDateClick, 2012, 3, 1);
				pickDate(fill, R.id.validfromdateClick, 2018, 3, 1);
				pickDate(fill, R.id.termClick, 2030, 3, 1);
				fill.findViewById(R.id.btn_submit).performClick();
				// Submitting saves the text and starts the next screen. The photo upload service
				// does not run on its own here, so it is run by hand with the identity upload
				// action before the info screen is checked.
				waitFor(3000, () -> shadowOf(AppHarness.app()).peekNextStartedActivity() != null);
				AppHarness.runUploadService(UploadIdPicService.class,
						"com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
				AuthVersionsFlow.through(fill, IdAuthInfoActivity.class, info -> {
					assertEquals("李明", textOf(info, R.id.tv_name));
					info.findViewById(R.id.img_titleback).performClick();
				});
			});
		});
		assertEquals(1, record("drivers", "dr0002").getInt("identitystate"));
		JSONObject idauth = record("idauths", "dr0002");
		assertEquals(ID_NUM, idauth.getString("idnum"));
		assertEquals("B2", idauth.getString("drivingtype"));
		List<JSONObject> photos = records("enclosures", "driver", "dr0002");
		// Four enclosures for dr0002 match the four photos taken, and each must be marked
		// uploaded, not just recorded.
		assertEquals(4, photos.size());
		for (JSONObject photo : photos) {
			assertTrue(photo.toString(), photo.getBoolean("uploaded"));
		}
	}

	/** 驾驶证 info screen → photos of both sides → the licence text goes to the server with the identity. */
	@Test
	public void submitDriverLicence() throws Exception {
		AuthVersionsFlow.setUp(DRIVER2);
		// An empty DriverLicInfoBean gives the info screen no licence data, which produces the
		// not-verified tip and a submit button leading to the photo screen.
		DriverLicInfoBean none = new DriverLicInfoBean();
		Activity info = AppHarness.start(new Intent(AppHarness.app(), DrAuthInfoActivity.class)
				.putExtra("driverlicinfo", none));
		assertEquals("驾驶证认证未认证", textOf(info, R.id.tv_tips));
		info.findViewById(R.id.btn_submit).performClick();
		AuthVersionsFlow.through(info, UploadDrPicActivity.class, upload -> {
			View root = upload.getWindow().getDecorView();
			AuthVersionsFlow.takePhoto(upload, root, R.id.drFrontLayout, R.id.img_drfront);
			AuthVersionsFlow.takePhoto(upload, root, R.id.drBackLayout, R.id.img_drback);
			// the driver's own profile came through the older User path
			assertEquals("dr0002", AppHarness.app().getDriverInfo().getRecid());
			upload.findViewById(R.id.btn_next).performClick();
			AuthVersionsFlow.through(upload, FillInfoDrActivity.class, fill -> {
				((EditText) fill.findViewById(R.id.edt_name)).setText("李明");
				((EditText) fill.findViewById(R.id.edt_drno)).setText(ID_NUM);
				pickDate(fill, R.id.firstissueddateLayout, 2012, 3, 1);
				fill.findViewById(R.id.drivingtypeLayout).performClick();
				AuthVersionsFlow.through(fill, ChooseDrivingTypeActivity.class, type -> {
					type.findViewById(R.id.a2Layout).performClick();
					type.findViewById(R.id.tv_submit).performClick();
				});
				pickDate(fill, R.id.validfromdateLayout, 2018, 3, 1);
				pickDate(fill, R.id.termLayout, 2030, 3, 1);
				fill.findViewById(R.id.btn_submit).performClick();
				// Once the fill screen finishes, the info screen that started the chain is
				// expected to finish too.
				waitFor(3000, fill::isFinishing);
			});
		});
		assertTrue(info.isFinishing());
		JSONObject idauth = record("idauths", "dr0002");
		// The licence number and driving type land on the idauths record, and identitystate
		// becomes 1. The licence is submitted together with the identity, with no separate licence
		// state.
		assertEquals(ID_NUM, idauth.getString("driverlicnum"));
		assertEquals("A2", idauth.getString("drivingtype"));
		assertEquals(1, record("drivers", "dr0002").getInt("identitystate"));
	}

	/** Hub → 行驶证认证 (identity under review): three photos, plate, owner and model, the photos uploaded. */
	@Test
	public void submitVehicle() throws Exception {
		AuthVersionsFlow.setUp(DRIVER2);
		// Seeds an identity under review so that the hub allows the vehicle flow, whose entry was
		// refused for DRIVER2 in hubShowsStates.
		AppHarness.add("idauths", new JSONObject().put("recid", "dr0002").put("name", "李明").put("idnum", ID_NUM)
				.put("driverlicnum", ID_NUM));
		AppHarness.patch("drivers", "dr0002", new JSONObject().put("identitystate", 1));
		Activity main = openMain();
		assertEquals("现在可进行行驶证认证", textOf(main, R.id.tv_tips));
		main.findViewById(R.id.clAuthLayout).performClick();
		AuthVersionsFlow.through(main, UploadCrPicActivity.class, upload -> {
			View root = upload.getWindow().getDecorView();
			AuthVersionsFlow.takePhoto(upload, root, R.id.crPicFrontLayout, R.id.img_crfront);
			AuthVersionsFlow.takePhoto(upload, root, R.id.crPicBackLayout, R.id.img_crback);
			AuthVersionsFlow.takePhoto(upload, root, R.id.carPhotoPicLayout, R.id.img_carPhoto);
			upload.findViewById(R.id.btn_next).performClick();
			AuthVersionsFlow.through(upload, FillInfoCrActivity.class, fill -> {
				((EditText) fill.findViewById(R.id.edt_carNum)).setText("苏E54321");
				((EditText) fill.findViewById(R.id.edt_owner)).setText("李明");
				((EditText) fill.findViewById(R.id.edt_model)).setText("解放J6");
				fill.findViewById(R.id.btn_submit).performClick();
				// Same pattern as the identity flow, with the vehicle upload service and action;
				// the result screen then shows the pending state and the plate.
				waitFor(3000, () -> shadowOf(AppHarness.app()).peekNextStartedActivity() != null);
				AppHarness.runUploadService(UploadCrPicService.class,
						"com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
				AuthVersionsFlow.through(fill, CrAuthInfoActivity.class, result -> {
					assertEquals("车辆认证正在审核中", textOf(result, R.id.tv_tips));
					assertEquals("苏E54321", textOf(result, R.id.tv_plateno));
					result.findViewById(R.id.img_titleback).performClick();
				});
			});
		});
		JSONObject driver = record("drivers", "dr0002");
		assertEquals(1, driver.getInt("vehiclelicstate"));
		assertEquals("苏E54321", driver.getJSONObject("vehicle").getString("plateno"));
		List<JSONObject> photos = records("enclosures", "driver", "dr0002");
		// Three enclosures, one for each photo taken: both sides of the vehicle licence and the
		// car photo.
		assertEquals(3, photos.size());
		for (JSONObject photo : photos) {
			assertTrue(photo.toString(), photo.getBoolean("uploaded"));
		}
	}

	/** A passed vehicle without details: 车辆认证 info → 去填写 → VIN, engine, dates, load and size saved. */
	@Test
	public void addVehicleDetails() throws Exception {
		AuthVersionsFlow.setUp(DRIVER1);
		// DRIVER1 already has a passed vehicle with plate 浙A12345. With no extras, the screen
		// loads it from the server, and tv_reason opens the detail screen.
		final Activity info = AppHarness.start(new Intent(AppHarness.app(), CrAuthInfoActivity.class));
		waitFor(3000, () -> textOf(info, R.id.tv_tips).length() > 0);
		assertEquals("您已通过车辆认证", textOf(info, R.id.tv_tips));
		assertEquals("浙A12345", textOf(info, R.id.tv_plateno));
		info.findViewById(R.id.tv_reason).performClick();
		AuthVersionsFlow.through(info, AddCrDetailActivity.class, add -> {
			((EditText) add.findViewById(R.id.edt_vin)).setText("LFWADRJF011002346");
			((EditText) add.findViewById(R.id.edt_engineno)).setText("CA6DM2420");
			((EditText) add.findViewById(R.id.edt_load)).setText("18");
			pickDate(add, R.id.rl_issueddateClick, 2016, 5, 10);
			pickDate(add, R.id.rl_scrapdateClick, 2031, 5, 10);
			add.findViewById(R.id.rl_sizeClick).performClick();
			AuthVersionsFlow.through(add, FillInCarSizeActivity.class, size -> {
				((EditText) size.findViewById(R.id.edt_length)).setText("9600");
				((EditText) size.findViewById(R.id.edt_width)).setText("2300");
				((EditText) size.findViewById(R.id.edt_height)).setText("2700");
				size.findViewById(R.id.btn_submit).performClick();
			});
			// The size screen hands back length, width and height in that order, joined by ×.
			assertEquals("9600×2300×2700", textOf(add, R.id.tv_size));
			add.findViewById(R.id.btn_submit).performClick();
			waitFor(3000, add::isFinishing);
		});
		// Saving the details hides the tv_reason link on the info screen, while vehiclelicstate
		// stays at 2, the passed state.
		assertEquals(View.GONE, info.findViewById(R.id.tv_reason).getVisibility());
		JSONObject vehicle = record("drivers", "dr0001").getJSONObject("vehicle");
		assertEquals("LFWADRJF011002346", vehicle.getString("vin"));
		assertEquals(9600, vehicle.getInt("sizelength"));
		assertEquals(2, record("drivers", "dr0001").getInt("vehiclelicstate"));
	}

	/** Stored sizes open the detail screen in the order the size screen gives: length×width×height. */
	@Test
	public void storedSizeReadsLengthWidthHeight() throws Exception {
		AuthVersionsFlow.setUp(DRIVER1);
		// The stored sizes go in as three int extras, and the screen must show them in the same
		// order the size screen returns.
		Activity add = AppHarness.start(new Intent(AppHarness.app(), AddCrDetailActivity.class)
				.putExtra("sizelength", 9600).putExtra("sizewidth", 2300).putExtra("sizeheight", 2700));
		assertEquals("9600×2300×2700", textOf(add, R.id.tv_size));
	}

	/** The plate screen returns province, its code and the number. */
	@Test
	public void fillInPlate() throws Exception {
		AuthVersionsFlow.setUp(DRIVER2);
		Activity plate = AppHarness.start(new Intent(AppHarness.app(), AuthFillinCarNumActivity.class));
		((EditText) plate.findViewById(R.id.edt_carNum)).setText("a88888");
		plate.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择车辆注册地", toast());
		plate.findViewById(R.id.carLocLayout).performClick();
		AuthVersionsFlow.pickProvince(plate, "京");
		plate.findViewById(R.id.btn_submit).performClick();
		assertTrue(plate.isFinishing());
		Intent result = shadowOf(plate).getResultIntent();
		// The result carries three parts, read with the screen's own keys: the number without the
		// province, the province name, and the code the screen gives for 京.
		assertEquals("A88888", result.getStringExtra(AuthFillinCarNumActivity.INTENT_CARNUM_NO_SNAME));
		assertEquals("京", result.getStringExtra(AuthFillinCarNumActivity.INTENT_SNAME));
		assertEquals("110000", result.getStringExtra(AuthFillinCarNumActivity.INTENT_SCODE));
	}
}
