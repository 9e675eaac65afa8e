/*
 * Registers a phone the server does not know, then checks the driver record, district code and
 * device binding the server ends up with. It also checks the form's own field checks and the
 * refusal of a phone already registered. District answers come from driving the real picker screen
 * and handing its result back with StartSteps.returnResult. The last test checks that the picker
 * first loads the districts shipped with the app, and that once the list in memory is cleared it
 * fetches the server's later changes by data version.
 */
package com.cyvonia.kzwlg.driverclient.more;

import static com.cyvonia.kzwlg.driverclient.AppHarness.list;
import static com.cyvonia.kzwlg.driverclient.AppHarness.textOf;
import static com.cyvonia.kzwlg.driverclient.AppHarness.type;
import static com.cyvonia.kzwlg.driverclient.AppHarness.until;
import static com.cyvonia.kzwlg.driverclient.StartSteps.click;
import static com.cyvonia.kzwlg.driverclient.StartSteps.clickRow;
import static com.cyvonia.kzwlg.driverclient.StartSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.StartSteps;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Registration of a phone the server does not know, with its district from the district picker. */
@RunWith(DriverTestRunner.class)
public class StartRegistTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.useServer();
		AppHarness.setLocation(30.2741, 120.1551);
	}

	@Test
	public void unknownPhoneRegistersWithNameDistrictAndCode() throws Exception {
		final Activity login = StartSteps.guestToLogin();
		type(login, R.id.edt_phoneNum, "13900000099");
		click(login, R.id.btn_get_verifycode);
		assertTrue(until(() -> textOf(login, R.id.edt_verifycode).length() == 6));
		click(login, R.id.btn_submit);
		// 2006: not registered
		final Activity regist = AppHarness.next(500, 8000);
		assertTrue(regist instanceof RegistInfoActivity);

		type(regist, R.id.edt_phone, "13900000099");
		click(regist, R.id.btn_get_verifycode);
		assertTrue(until(() -> textOf(regist, R.id.edt_verify).length() == 6));
		type(regist, R.id.edt_name, "王小二");
		click(regist, R.id.residentLayout);
		// The picker's intent is peeked before next builds the screen, so returnResult can match
		// the answer to it.
		Intent toPicker = shadowOf(AppHarness.app()).peekNextStartedActivity();
		Activity picker = AppHarness.next(0, 1000);
		assertTrue(picker instanceof XzqhActivity);
		ListView list = (ListView) picker.findViewById(R.id.listView);
		clickRow(list, "浙江省");
		clickRow(list, "杭州市");
		clickRow(list, "西湖区");
		StartSteps.returnResult(regist, toPicker, picker);
		// After three levels are picked, the field shows city and district together, and the
		// server later holds the district's code 330106.
		assertEquals("杭州市西湖区", textOf(regist, R.id.tv_liveDistrict));

		click(regist, R.id.btn_submit);
		Activity main = AppHarness.next(500, 8000);
		assertTrue(main instanceof SJYZActivity);
		SJYZApp app = AppHarness.app();
		JSONObject driver = list("drivers", "telephone", "13900000099").getJSONObject(0);
		assertEquals("王小二", driver.getString("name"));
		assertEquals("330106", driver.getString("residentcode"));
		// The new driver's recid is the driver bound to this device's identity.
		assertEquals(driver.getString("recid"), list("identities", "identity", app.getDeviceId_2())
				.getJSONObject(0).getString("driver"));
		assertEquals("王小二", app.getDriverInfo().getName());
	}

	@Test
	public void registrationChecksItsFieldsAndARegisteredPhoneIsRefused() throws Exception {
		final Activity regist = AppHarness.start(new Intent(AppHarness.app(), RegistInfoActivity.class));
		type(regist, R.id.edt_phone, "13800000001");
		type(regist, R.id.edt_verify, "123456");
		type(regist, R.id.edt_name, "张");
		click(regist, R.id.btn_submit);
		// A one-character name fails first. Once a name is given, the missing district is the next
		// check.
		assertEquals("请输入姓名且不能少于两位字符", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.edt_name, "张建国");
		click(regist, R.id.btn_submit);
		assertEquals("请先选择常住地", ShadowToast.getTextOfLatestToast());

		// with a district and a good code, the server refuses a phone already registered
		click(regist, R.id.residentLayout);
		Intent toPicker = shadowOf(AppHarness.app()).peekNextStartedActivity();
		Activity picker = AppHarness.next(0, 1000);
		ListView list = (ListView) picker.findViewById(R.id.listView);
		clickRow(list, "北京市");
		// 全市 picks the whole city, so only 北京市 shows.
		clickRow(list, "全市");
		StartSteps.returnResult(regist, toPicker, picker);
		assertEquals("北京市", textOf(regist, R.id.tv_liveDistrict));
		// Clears the typed code and fetches a real one, so the server's refusal can only be about
		// the phone.
		type(regist, R.id.edt_verify, "");
		click(regist, R.id.btn_get_verifycode);
		assertTrue(until(() -> textOf(regist, R.id.edt_verify).length() == 6));
		click(regist, R.id.btn_submit);
		assertTrue(until(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(regist.isFinishing());
		// The refused phone leaves the device unbound.
		assertEquals("", AppHarness.app().getDeviceId_2());
	}

	@Test
	public void districtPickerShipsItsDataThenTakesTheServersChanges() throws Exception {
		SJYZApp app = AppHarness.app();
		// A fresh app has data version 0, below the shipped version.
		assertEquals(0, app.getXzqhDataVersion());
		// first use: the districts shipped with the app, at their data version
		Activity picker = AppHarness.start(new Intent(app, XzqhActivity.class));
		// Opening the picker loads the shipped data and takes its version.
		assertEquals(1418696499253L, app.getXzqhDataVersion());
		ListView list = (ListView) picker.findViewById(R.id.listView);
		clickRow(list, "浙江省");
		clickRow(list, "杭州市");
		assertNotNull(row(list, "上城区"));

		// the platform adds one district and removes another
		AppHarness.admin("/admin/district", new JSONObject().put("code", "330110").put("name", "余杭区")
				.put("sname", "余杭").put("type", 3));
		AppHarness.admin("/admin/district", new JSONObject().put("code", "330102").put("deleted", true));
		// the next start of the app (no districts in memory) asks for the changes since its version
		app.setXzqhList(null);
		picker = AppHarness.start(new Intent(app, XzqhActivity.class));
		// After the two changes the version ends two above the shipped one.
		assertTrue(until(() -> app.getXzqhDataVersion() == 1418696499255L));
		list = (ListView) picker.findViewById(R.id.listView);
		clickRow(list, "浙江省");
		clickRow(list, "杭州市");
		assertNotNull(row(list, "余杭区"));
		// The removed code 330102 takes 上城区 out of the list, and the added 余杭区 now shows.
		assertNull(row(list, "上城区"));
	}
}
