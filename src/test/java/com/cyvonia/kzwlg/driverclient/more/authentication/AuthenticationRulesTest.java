/*
 * Opens AuthenticationActivity over an identity certificate seeded straight into the harness
 * server, whose licence photo id matches no stored enclosure. With identitystate -1, the failed
 * download is reported and a new photo can be submitted. With identitystate 1, a new submit is
 * refused and the record is left as it was. certificate must run before the screen opens, because
 * the tip comes from the state the screen loads at start.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication;

import static com.cyvonia.kzwlg.driverclient.AppHarness.record;
import static com.cyvonia.kzwlg.driverclient.AppHarness.textOf;
import static com.cyvonia.kzwlg.driverclient.AppHarness.toast;
import static com.cyvonia.kzwlg.driverclient.AppHarness.waitFor;
import static com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow.DRIVER2;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The rules and error paths the oldest verification version rests on. */
@RunWith(DriverTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AuthenticationRulesTest {

	@Before
	public void setUp() throws Exception {
		AuthVersionsFlow.setUp(DRIVER2);
	}

	/** A certificate whose photo the server no longer has: the failure shows, the slot takes a new photo. */
	private static void certificate(int state, String instruction) throws Exception {
		AppHarness.add("idauths", new JSONObject().put("recid", "dr0002").put("name", "李明")
				.put("drivinglicfid", "gone").put("drivinglicver", 5).put("instruction", instruction));
		AppHarness.patch("drivers", "dr0002", new JSONObject().put("identitystate", state));
	}

	@Test
	public void missingPhotoIsReportedAndCanBeRetaken() throws Exception {
		certificate(-1, "");
		final Activity auth = AuthenticationJobsTest.openAuthentication();
		assertEquals("身份认证未通过", textOf(auth, R.id.tv_tips));
		// Waits for the progress bar to hide, which marks the end of the download attempt, before
		// reading the toast it leaves.
		waitFor(3000, () -> auth.findViewById(R.id.pb_drivingLicence).getVisibility() == View.GONE);
		assertEquals("图片不存在", toast());
		AuthVersionsFlow.takePhoto(auth, auth.getWindow().getDecorView(), R.id.drivingLicencePiclayout, R.id.img_drivingLicence);
		auth.findViewById(R.id.btn_submit).performClick();
		waitFor(3000, auth::isFinishing);
		assertEquals(1, record("drivers", "dr0002").getInt("identitystate"));
	}

	@Test
	public void underReviewCannotBeSubmittedAgain() throws Exception {
		certificate(1, "");
		final Activity auth = AuthenticationJobsTest.openAuthentication();
		assertEquals("您的认证申请正在审核中,请耐心等待审核结果", textOf(auth, R.id.tv_tips));
		waitFor(3000, () -> auth.findViewById(R.id.pb_drivingLicence).getVisibility() == View.GONE);
		AuthVersionsFlow.takePhoto(auth, auth.getWindow().getDecorView(), R.id.drivingLicencePiclayout, R.id.img_drivingLicence);
		auth.findViewById(R.id.btn_submit).performClick();
		// The refusal arrives as a toast rather than a finish. The record still naming "gone"
		// shows that no new photo id was written.
		waitFor(3000, () -> "您的认证申请正在审核中,请耐心等待审核结果".equals(toast()));
		assertFalse(auth.isFinishing());
		assertEquals("gone", record("idauths", "dr0002").getString("drivinglicfid"));
	}
}
