/*
 * Covers the newer version's refusals and the edge cases its screens handle. These include the hub
 * tip for mixed states, the identity form's number rule, and refusal of an identity that has
 * already passed. They also include a cancelled date picker and a plate already bound to another
 * driver. Every test starts with AuthVersionsFlow.setUp for one driver, then patches or seeds
 * records, or starts a single screen with extras, before asserting.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication;

import static com.cyvonia.kzwlg.driverclient.AppHarness.record;
import static com.cyvonia.kzwlg.driverclient.AppHarness.textOf;
import static com.cyvonia.kzwlg.driverclient.AppHarness.toast;
import static com.cyvonia.kzwlg.driverclient.AppHarness.waitFor;
import static com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow.DRIVER1;
import static com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow.DRIVER2;
import static com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.more.authentication.AuthVersionsFlow;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.FillInfoCrActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.activity.FillInfoIdActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The rules and error paths the newer verification version rests on. */
@RunWith(DriverTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewAuthenticationRulesTest {

	/** The hub's advice follows the three states: one rejected, or all under review. */
	@Test
	public void hubAdviceFollowsStates() throws Exception {
		AuthVersionsFlow.setUp(DRIVER1);
		// A single rejected state (vehiclelicstate -1) is enough for the redo tip, even though
		// DRIVER1's other certificates passed.
		AppHarness.patch("drivers", "dr0001", new JSONObject().put("vehiclelicstate", -1));
		assertEquals("您的认证未通过,请重新认证", textOf(NewAuthenticationJobsTest.openMain(), R.id.tv_tips));
		// With identity and vehicle both back at 1, the hub moves to the under-review tip.
		AppHarness.patch("drivers", "dr0001", new JSONObject().put("vehiclelicstate", 1).put("identitystate", 1));
		assertEquals("您的认证正在审核中", textOf(NewAuthenticationJobsTest.openMain(), R.id.tv_tips));
	}

	/**
	 * Fills the identity form from an IdInfoBean extra rather than typing, with dates as epoch
	 * milliseconds. It submits at once, so only drLicNum varies between calls.
	 */
	private static Activity fillId(String drLicNum) throws Exception {
		IdInfoBean id = new IdInfoBean();
		id.setName("张建国");
		id.setNum(NewAuthenticationJobsTest.ID_NUM);
		id.setDrNum(drLicNum);
		id.setDrivingtype("A2");
		id.setFirstissueddate(1300000000000L);
		id.setDrLicStartDate(1500000000000L);
		id.setDrLicexpirationdate(1900000000000L);
		Activity fill = AppHarness.start(new Intent(AppHarness.app(), FillInfoIdActivity.class).putExtra("identityinfo", id));
		fill.findViewById(R.id.btn_submit).performClick();
		return fill;
	}

	/** The licence number must be the ID number; a passed identity is not applied for again. */
	@Test
	public void identityIsRefused() throws Exception {
		AuthVersionsFlow.setUp(DRIVER1);
		// A licence number one digit off the ID number is refused locally with a toast.
		fillId("320505199002021231");
		assertEquals("身份证号和驾驶证号要一致", toast());
		fillId(NewAuthenticationJobsTest.ID_NUM);
		// Matching numbers pass the local check, but the server refuses because DRIVER1's identity
		// has already passed. No upload service is started, and the stored idnum keeps DRIVER1's
		// own number.
		waitFor(3000, () -> "您已通过身份认证".equals(toast()));
		assertNull(shadowOf(AppHarness.app()).getNextStartedService());
		assertEquals("330106198001011234", record("idauths", "dr0001").getString("idnum"));
	}

	/** A date picker closed with 取消 does not swallow the date picked next. */
	@Test
	public void cancelledDateKeepsTheNextPick() throws Exception {
		AuthVersionsFlow.setUp(DRIVER2);
		Activity fill = AppHarness.start(new Intent(AppHarness.app(), FillInfoIdActivity.class));
		// Opens the expiry picker and closes it with the negative button; the pump lets the
		// dismissal run before the next pick.
		fill.findViewById(R.id.termClick).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHarness.pump(100, 100, null);
		pickDate(fill, R.id.termClick, 2030, 3, 1);
		// The next pick must still reach tv_term as 2030-03-01.
		assertEquals("2030-03-01", textOf(fill, R.id.tv_term));
	}

	/** A plate bound to another driver is refused; the driver's vehicle state stays. */
	@Test
	public void boundPlateIsRefused() throws Exception {
		AuthVersionsFlow.setUp(DRIVER2);
		// 浙A12345 is the plate DRIVER1's vehicle carries in addVehicleDetails, so DRIVER2 is
		// refused with a toast. The screen stays open, and vehiclelicstate remains 0.
		Activity fill = AppHarness.start(new Intent(AppHarness.app(), FillInfoCrActivity.class));
		((EditText) fill.findViewById(R.id.edt_carNum)).setText("浙A12345");
		((EditText) fill.findViewById(R.id.edt_owner)).setText("李明");
		((EditText) fill.findViewById(R.id.edt_model)).setText("解放J6");
		fill.findViewById(R.id.btn_submit).performClick();
		waitFor(3000, () -> "该车辆已被其他司机绑定".equals(toast()));
		assertFalse(fill.isFinishing());
		assertEquals(0, record("drivers", "dr0002").getInt("vehiclelicstate"));
	}
}
