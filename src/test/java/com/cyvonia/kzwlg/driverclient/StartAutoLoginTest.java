/*
 * Tests what happens when the app launches on a device that already holds a bound identity: where
 * the launch lands, and what the app keeps or wipes. Each test starts from setUp's server and
 * fixed position. It binds an identity with AppHarness.bindDevice and then launches. The
 * assertions read the resulting screen, the app's driver info and shared prefs, toasts, and the
 * dialog shown. The third test runs three launches in a row against the same app object, so each
 * step's binding and server patch hold until the next.
 */
package com.cyvonia.kzwlg.driverclient;

import static com.cyvonia.kzwlg.driverclient.AppHarness.launchAndWait;
import static com.cyvonia.kzwlg.driverclient.AppHarness.until;
import static com.cyvonia.kzwlg.driverclient.StartSteps.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.more.LoginValidatePhoneActivity;
import com.cyvonia.kzwlg.driverclient.more.RegistInfoActivity;
import com.cyvonia.kzwlg.driverclient.util.BindConfigInSD;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The next launch of a bound device: User.Verify with the stored identity and where its reply leads. */
@RunWith(DriverTestRunner.class)
public class StartAutoLoginTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.useServer();
		// The same coordinates are set before every test, so any screen that reads a position
		// during launch finds one.
		AppHarness.setLocation(30.2741, 120.1551);
	}

	@Test
	public void boundDeviceOpensTheMainScreenWithoutLogin() throws Exception {
		// The binding must come before the launch, because the launch reads the stored identity.
		AppHarness.bindDevice(StartSteps.DRIVER1);
		Activity main = launchAndWait();
		assertTrue(main instanceof SJYZActivity);
		SJYZApp app = AppHarness.app();
		assertEquals("张建国", app.getDriverInfo().getName());
		// The stored phone number must match the seed driver's, which shows that the verify reply
		// filled the prefs.
		assertEquals(2, app.getDriverInfo().getIdentityState());
		assertEquals("13800000001", app.getSharedPrefs().getValuesByKey("telephone"));
		// the phone's info follows the verify
		assertTrue(until(() -> count("sysinfos", "identity", StartSteps.DRIVER1) == 1));
	}

	@Test
	public void bindingOfAnotherDeviceSendsToLogin() throws Exception {
		AppHarness.bindDevice(StartSteps.DRIVER1);
		SJYZApp app = AppHarness.app();
		// DRIVER1 stays bound while the stored encrypted device is overwritten with one built for
		// DRIVER2, so the two stored values disagree on the next launch.
		app.getSharedPrefs().saveValues("encryptDevice", BindConfigInSD.buildEncryptionDeviceid(StartSteps.DRIVER2, app));
		Activity next = launchAndWait();
		assertTrue(next instanceof LoginValidatePhoneActivity);
		assertEquals("设备校验错误,请重新验证手机号", ShadowToast.getTextOfLatestToast());
		// After the mismatch, both the device id and the encrypted device are empty strings, not
		// null.
		assertEquals("", app.getDeviceId_2());
		assertEquals("", app.getSharedPrefs().getValuesByKey("encryptDevice"));
	}

	@Test
	public void serverRepliesRouteToLoginRegistrationOrAStop() throws Exception {
		SJYZApp app = AppHarness.app();
		// an identity the server no longer binds (2002): its text, the prefs wiped, login
		AppHarness.bindDevice("0123456789abcdef0123456789abcdef");
		assertTrue(launchAndWait() instanceof LoginValidatePhoneActivity);
		assertEquals("设备未绑定或已在其他设备登录，请重新验证手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("", app.getDeviceId_2());
		// The wipe keeps the server address pointed at the harness server.
		assertEquals(AppHarness.server().url(), app.getServerIP());

		// a driver whose info is not filled in (2005): registration
		AppHarness.bindDevice(StartSteps.DRIVER3);
		assertTrue(launchAndWait() instanceof RegistInfoActivity);
		assertEquals("0", app.getSharedPrefs().getValuesByKey("hasFilledInfo"));

		// a stopped account (2003): a dialog whose OK closes the app
		AppHarness.patch("drivers", "dr0001", new JSONObject().put("disabled", true));
		AppHarness.bindDevice(StartSteps.DRIVER1);
		// This uses launch rather than launchAndWait because the flow stops at a dialog and not at
		// a new screen.
		final Activity splash = AppHarness.launch();
		// the splash asks after its 3 s
		assertTrue(AppHarness.pump(4000, 8000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的账号已被停用，请联系客服", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		StartSteps.confirmDialog();
		assertTrue(splash.isFinishing());
		// After OK, no further screen is started.
		assertEquals(null, AppHarness.next(500, 500));
	}
}
