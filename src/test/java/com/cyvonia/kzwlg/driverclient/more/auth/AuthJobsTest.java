package com.cyvonia.kzwlg.driverclient.more.auth;

import static com.cyvonia.kzwlg.driverclient.AppHarness.textOf;
import static com.cyvonia.kzwlg.driverclient.more.auth.AuthFlow.DRIVER1;
import static com.cyvonia.kzwlg.driverclient.more.auth.AuthFlow.DRIVER2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.homepage.HomeActivity;
import com.cyvonia.kzwlg.driverclient.homepage.MeActivity;
import com.cyvonia.kzwlg.driverclient.homepage.WalletActivity;
import com.cyvonia.kzwlg.driverclient.more.ChooseCarTypeListActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.CrAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.IdAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.UploadCrPicActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.UploadIdPicActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.service.UploadCrPicService;
import com.cyvonia.kzwlg.driverclient.more.auth.service.UploadIdPicService;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test per job: identity and vehicle verification from the Me tab, against the
 * server stand-in.
 */
@RunWith(DriverTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AuthJobsTest {

	/**
	 * JUnit makes a new test instance for each test, so each test gets its own AuthFlow, whose
	 * main field holds that test's main screen.
	 */
	private final AuthFlow flow = new AuthFlow();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from the server's seed and sees no records
		// left by another test.
		AuthFlow.setUp();
	}

	/** Me → 身份认证 (state 0): five photos, submit, the photos uploaded in the background, Me shows 审核中. */
	@Test
	public void submitIdentity() throws Exception {
		// DRIVER2 has nothing verified, so the identity row opens the upload form here, while
		// identityResult, with a submitted identity, gets the result screen.
		MeActivity me = flow.openMe(DRIVER2);
		me.findViewById(R.id.rl_identification).performClick();
		// The intent is kept so that deliver can later return the upload screen's result to Me
		// under this same request.
		Intent started = AppHarness.nextStarted();
		Activity upload = AppHarness.start(started);
		assertTrue(upload instanceof UploadIdPicActivity);
		assertEquals("身份认证", AppHarness.textOf(upload, R.id.tv_title));

		upload.findViewById(R.id.btn_submit).performClick();
		// Submitting with no photos stops at the first photo that is missing, the ID front.
		assertEquals("未设置身份证正面照片", AppHarness.toast());

		AuthFlow.takePhoto(upload, R.id.idPicFrontLayout, R.id.img_idfront);	// OCR camera
		AuthFlow.takePhoto(upload, R.id.idPicBackLayout, R.id.img_idback);
		AuthFlow.takePhoto(upload, R.id.drPicFrontLayout, R.id.img_drfront);
		AuthFlow.takePhoto(upload, R.id.drBackPicLayout, R.id.img_drBack);
		upload.findViewById(R.id.btn_submit).performClick();
		// With four of the five photos set, the check moves on to the avatar, so the checks run in
		// order and stop at the first gap.
		assertEquals("未设置头像照片", AppHarness.toast());
		AuthFlow.takePhoto(upload, R.id.avatarPicLayout, R.id.img_avatar);	// system camera

		upload.findViewById(R.id.btn_submit).performClick();
		// The form finishes only once the server has stored the submission, and identitystate is
		// already 1 before any photo is uploaded.
		AppHarness.waitFor(3000, upload::isFinishing);
		assertEquals(1, AuthFlow.driver("dr0002").getInt("identitystate"));
		// Robolectric does not run a started service by itself, so runUploadService is handed the
		// service class and the identity broadcast name from AuthConst.
		AppHarness.runUploadService(UploadIdPicService.class, AuthConst.BROADCAST_NAME_IDINFO);
		List<JSONObject> photos = AppHarness.records("enclosures", "driver", "dr0002");
		// One enclosure record per photo box, five in all, and each of them must be marked
		// uploaded.
		assertEquals(5, photos.size());
		for (JSONObject photo : photos) {
			assertTrue(photo.toString(), photo.getBoolean("uploaded"));
		}

		// Me is a tab, so deliver routes the result through its ActivityGroup; after that Me shows
		// the 审核中 icon.
		AuthFlow.deliver(me, started, upload);
		AppHarness.waitFor(3000, shows(me, R.id.iv_idAuthState, R.drawable.auth_icon_shz));
		me.findViewById(R.id.rl_identification).performClick();
		// While the identity is under review, tapping the row shows a dialog rather than starting
		// a screen.
		assertTrue(AuthFlow.dialogText(), AuthFlow.dialogText().contains("您的身份认证正在审核中"));
	}

	/** Me → 身份认证 (rejected): the server's state, fields and reason; 提交 opens the upload screen again. */
	@Test
	public void identityResult() throws Exception {
		// The store is seeded with the identity details and the driver is marked submitted (state
		// 1); the admin call then rejects it (state -1) with a reason, before Me opens.
		AppHarness.add("idauths", new JSONObject().put("recid", "dr0002").put("name", "李明")
				.put("idnum", "320505199002021234").put("driverlicnum", "320505199002021234").put("drivingtype", "B2")
				.put("avatarfid", ""));
		AppHarness.patch("drivers", "dr0002", new JSONObject().put("identitystate", 1));
		AppHarness.admin("/admin/review", new JSONObject().put("driver", "dr0002").put("cert", "identity")
				.put("state", -1).put("instruction", "身份证照片不清晰"));

		MeActivity me = flow.openMe(DRIVER2);
		me.findViewById(R.id.rl_identification).performClick();
		final Activity info = AppHarness.startNext(IdAuthInfoActivity.class);
		// The result screen fills its fields only after the server answers, so the test waits for
		// the tips text before it reads any field.
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return textOf(info, R.id.tv_tips).length() > 0;
			}
		});
		assertEquals("抱歉您的身份认证未通过！", textOf(info, R.id.tv_tips));
		assertEquals("身份证照片不清晰", textOf(info, R.id.tv_rejectreason));
		assertEquals("李明", textOf(info, R.id.tv_name));
		assertEquals("320505199002021234", textOf(info, R.id.tv_idno));
		assertEquals("B2", textOf(info, R.id.tv_drtype));

		info.findViewById(R.id.btn_submit).performClick();
		Intent again = AppHarness.nextStarted();
		assertEquals(UploadIdPicActivity.class.getName(), again.getComponent().getClassName());
		// 提交 on a rejected result starts the upload form with the current IdInfoBean in the
		// identityinfo extra.
		assertEquals("李明", ((IdInfoBean) again.getSerializableExtra("identityinfo")).getName());
	}

	/** Me → 车辆认证 (state 0): plate by the plate keyboard, car type, load, length, three photos; submit and upload. */
	@Test
	public void addVehicle() throws Exception {
		MeActivity me = flow.openMe(DRIVER2);
		me.findViewById(R.id.rl_vehicleAuth).performClick();
		Intent started = AppHarness.nextStarted();
		final Activity add = AppHarness.start(started);
		assertTrue(add instanceof UploadCrPicActivity);
		assertEquals("车辆认证", AppHarness.textOf(add, R.id.tv_title));

		final EditText plate = (EditText) add.findViewById(R.id.edt_carNum);
		// tap sends a real touch down and up inside the field, the way a finger opens the plate
		// keyboard.
		AuthFlow.tap(plate, 5, 5);
		final KeyboardView keyboard = (KeyboardView) add.findViewById(R.id.keyboard_view);
		// press works out key centres from the keyboard's layout, so the keyboard must be visible
		// and measured (width above zero) before any key is pressed.
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return keyboard.getVisibility() == View.VISIBLE && keyboard.getWidth() > 0;
			}
		});
		// The first key is the province character; each press after it appends one letter or
		// digit.
		for (String key : new String[] { "苏", "E", "8", "8", "6", "6", "8" }) {
			press(keyboard, key);
		}
		assertEquals("苏E88668", plate.getText().toString());

		add.findViewById(R.id.tv_carType).performClick();
		Intent typeIntent = AppHarness.nextStarted();
		final Activity types = AppHarness.start(typeIntent);
		assertTrue(types instanceof ChooseCarTypeListActivity);
		// The car type list fills its rows after it loads, so the test waits until the row is
		// there before it clicks the row's rlt_bg.
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return row((ListView) types.findViewById(R.id.listView), "平板车") != null;
			}
		});
		row((ListView) types.findViewById(R.id.listView), "平板车").findViewById(R.id.rlt_bg).performClick();
		// Clicking the row finishes the list, which deliver checks; the choice then comes back to
		// the form.
		AuthFlow.deliver(add, typeIntent, types);
		assertEquals("平板车", textOf(add, R.id.tv_carType));

		((EditText) add.findViewById(R.id.edt_carLoad)).setText("10");
		((EditText) add.findViewById(R.id.edt_carLength)).setText("6.8");
		add.findViewById(R.id.btn_add).performClick();
		// With plate, type, load and length filled in, the next check is the licence front photo.
		assertEquals("未设置行驶证正面照片", AppHarness.toast());
		AuthFlow.takePhoto(add, R.id.crPicFrontLayout, R.id.img_crfront);	// OCR camera
		AuthFlow.takePhoto(add, R.id.crPicBackLayout, R.id.img_crback);
		AuthFlow.takePhoto(add, R.id.carPhotoPicLayout, R.id.img_carPhoto);	// system camera

		add.findViewById(R.id.btn_add).performClick();
		AppHarness.waitFor(3000, add::isFinishing);
		// The server stores the vehicle inside the driver record, and the type picked by its name
		// comes back as the code CT02.
		JSONObject vehicle = AuthFlow.driver("dr0002").getJSONObject("vehicle");
		assertEquals("苏E88668", vehicle.getString("plateno"));
		assertEquals("CT02", vehicle.getString("cartypecode"));
		// The length is read back as a double, so 6.8 is compared within 0.001.
		assertEquals(6.8, vehicle.getDouble("carlength"), 0.001);
		AppHarness.runUploadService(UploadCrPicService.class, AuthConst.BROADCAST_NAME_CRINFO);
		List<JSONObject> photos = AppHarness.records("enclosures", "driver", "dr0002");
		// Three enclosure records this time, one for each vehicle photo, all uploaded.
		assertEquals(3, photos.size());
		for (JSONObject photo : photos) {
			assertTrue(photo.toString(), photo.getBoolean("uploaded"));
		}

		AuthFlow.deliver(me, started, add);
		// The vehicle row now shows the same 审核中 drawable that the identity row showed in
		// submitSubmitIdentity's check.
		AppHarness.waitFor(3000, shows(me, R.id.iv_vehicleAuthState, R.drawable.auth_icon_shz));
	}

	/** Me → 车辆认证 (bound): the vehicle and its state; 解绑 removes it on the server and Me shows 未认证. */
	@Test
	public void vehicleResultAndUnbind() throws Exception {
		// DRIVER1 has a bound vehicle, so Me shows its plate and the row opens the result screen,
		// not the form.
		MeActivity me = flow.openMe(DRIVER1);
		assertEquals("浙A12345", textOf(me, R.id.tv_plano));
		me.findViewById(R.id.rl_vehicleAuth).performClick();
		Intent started = AppHarness.nextStarted();
		final Activity info = AppHarness.start(started);
		assertTrue(info instanceof CrAuthInfoActivity);
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return textOf(info, R.id.tv_plateno).length() > 0;
			}
		});
		assertEquals("浙A12345", textOf(info, R.id.tv_plateno));
		assertEquals("厢式货车", textOf(info, R.id.tv_cartype));
		// tv_load puts length before load: a length of 9.6 and a load of 18 read 9.6米，18吨.
		assertEquals("9.6米，18吨", textOf(info, R.id.tv_load));
		assertEquals("车辆状态：已绑定", textOf(info, R.id.tv_tips));

		info.findViewById(R.id.btn_unbind).performClick();
		assertTrue(AuthFlow.dialogText().contains("是否解绑当前车辆？"));
		// 解绑 asks first, and only the dialog's confirm button sends the unbind.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btnconfirm).performClick();
		AppHarness.waitFor(3000, info::isFinishing);
		assertFalse(AuthFlow.driver("dr0001").has("vehicle"));
		// The server drops the vehicle object and sets vehiclelicstate back to 0.
		assertEquals(0, AuthFlow.driver("dr0001").getInt("vehiclelicstate"));

		AuthFlow.deliver(me, started, info);
		AppHarness.waitFor(3000, shows(me, R.id.iv_vehicleAuthState, R.drawable.auth_icon_wrz));
		// After the result comes back, Me shows the 未认证 icon and hides the plate row.
		assertEquals(View.GONE, me.findViewById(R.id.tv_plano).getVisibility());
	}

	/** The wallet's actions wait for every certificate passed: blocked for dr0002 until the reviewer passes both. */
	@Test
	public void walletGate() throws Exception {
		Activity home = flow.openMain(DRIVER2);
		// openMain returns the first tab, which is where the wallet row is.
		assertTrue(home instanceof HomeActivity);
		Activity wallet = openWallet(home);
		wallet.findViewById(R.id.rl_recharge).performClick();
		assertEquals("请您先通过全部认证再操作", AppHarness.toast());
		// Blocked: the click only shows a toast and starts no screen.
		assertNull(shadowOf(AppHarness.app()).peekNextStartedActivity());

		// The states are written straight into the store; the wallet is then closed and opened
		// again, so the gate is checked on a freshly opened wallet.
		AppHarness.patch("drivers", "dr0002", new JSONObject().put("identitystate", 2).put("vehiclelicstate", 2));
		wallet.finish();
		wallet = openWallet(home);
		int toasts = ShadowToast.shownToastCount();
		wallet.findViewById(R.id.rl_recharge).performClick();
		// The toast count must not grow, so the gate's message was not shown again.
		assertEquals(toasts, ShadowToast.shownToastCount());
		// past the gate: the recharge screen, or first the pay password it needs
		assertTrue(shadowOf(AppHarness.app()).peekNextStartedActivity() != null
				|| AuthFlow.dialogText().contains("设置支付密码才能充值"));
	}

	/** Home → 我的钱包, once the wallet has loaded. */
	static Activity openWallet(Activity home) throws Exception {
		home.findViewById(R.id.rlyt_mywallet).performClick();
		final Activity wallet = AppHarness.startNext(WalletActivity.class);
		AppHarness.waitFor(3000, new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				// The test takes a tv_bankcard text ending in 张 as the sign that the wallet has
				// loaded.
				return textOf(wallet, R.id.tv_bankcard).endsWith("张");
			}
		});
		return wallet;
	}

	/**
	 * Builds a condition for waitFor: true once the image shows a drawable created from that
	 * resource id. A null drawable counts as not yet, so shownRes is never called on it.
	 */
	static BooleanSupplier shows(final Activity activity, final int imageId, final int drawable) {
		return new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				ImageView image = (ImageView) activity.findViewById(imageId);
				return image.getDrawable() != null && AuthFlow.shownRes(image) == drawable;
			}
		};
	}

	/** Presses the key with this label on the plate keyboard, as a finger would. */
	static void press(KeyboardView keyboardView, String label) {
		Keyboard keyboard = keyboardView.getKeyboard();
		for (Keyboard.Key key : keyboard.getKeys()) {
			// Keys with only an icon have a null label; contentEquals compares the characters of
			// the label.
			if (key.label != null && label.contentEquals(key.label)) {
				// Key coordinates start inside the keyboard's padding, so the padding is added.
				// For a key at x 0 with width 72 and left padding 4, the tap lands at x 40.
				AuthFlow.tap(keyboardView, keyboardView.getPaddingLeft() + key.x + key.width / 2f,
						keyboardView.getPaddingTop() + key.y + key.height / 2f);
				return;
			}
		}
		// A label that matches no key fails the test instead of doing nothing.
		throw new AssertionError("no key " + label);
	}

	/** The list row showing this text, or null. */
	static View row(ListView list, String text) {
		// Only the rows the ListView has laid out are counted by getChildCount, so a row off
		// screen is not found and the caller's waitFor times out.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHarness.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
