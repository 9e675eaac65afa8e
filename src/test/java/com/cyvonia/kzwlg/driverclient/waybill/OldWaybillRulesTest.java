/*
 * Tests the rules and error paths of the older waybill and debts screens: the location check when
 * finishing, states that refuse finishing or cancelling, complaint rules, debt payment rules and
 * failures from a device the server reports as not bound. The screen and row helpers and the pay
 * task runner come from OldWaybillJobsTest. Pay results are read from its message codes and its
 * static lastText.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.OldSteps.*;
import static com.cyvonia.kzwlg.driverclient.waybill.OldWaybillJobsTest.firstRows;
import static com.cyvonia.kzwlg.driverclient.waybill.OldWaybillJobsTest.openRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DebtsActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DebtsWaybillActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules and error paths the older waybill screens and the debts rest on. */
@RunWith(DriverTestRunner.class)
public class OldWaybillRulesTest {

	@Test
	public void finishingAtTheUnloadingPlaceAsksOnlyOnce() throws Exception {
		prepare();
		// the last position the phone reported: at wb0002's consignee
		add("positions", new JSONObject().put("driver", "dr0001").put("lat", 31.2304).put("lng", 121.4737)
				.put("time", System.currentTimeMillis()));
		WaybillActivity screen = open(WaybillActivity.class, null);
		Activity detail = openRow(screen, UnfinishedBillFragment.class, "宁波市-上海市  五金配件8吨");
		detail.findViewById(R.id.btn_confirm).performClick();
		dialogText();
		confirmDialog();
		assertTrue(detail.isFinishing());
		// One confirmation was enough: the detail finishes and the state is 13.
		assertEquals(13, record("waybills", "wb0002").getInt("state"));
	}

	@Test
	public void aWaybillNotHandedOverCannotBeFinishedAndOneInTransportNotCancelled() throws Exception {
		WaybillActivity screen = start(WaybillActivity.class, null);
		Activity detail = openRow(screen, UnfinishedBillFragment.class, "杭州市-广州市  茶叶5吨");
		detail.findViewById(R.id.btn_confirm).performClick();
		dialogText();
		// This waybill's state does not allow finishing, so a toast explains and the detail stays
		// open.
		confirmDialog();
		assertEquals("运单当前状态不能完成", toast());
		assertFalse(detail.isFinishing());
		// The detail is finished by hand before the next row is opened from the same list.
		detail.finish();
		detail = openRow(screen, UnfinishedBillFragment.class, "宁波市-上海市  五金配件8吨");
		detail.findViewById(R.id.btn_cancel).performClick();
		dialogText();
		confirmDialog();
		assertEquals("运单已起运，不能取消", toast());
		// A waybill already in transport refuses cancelling, and its state stays 12.
		assertEquals(12, record("waybills", "wb0002").getInt("state"));
	}

	@Test
	public void complainingAnswersTheOtherPartysComplaintAndNotAnOutdatedOne() throws Exception {
		WaybillActivity screen = start(WaybillActivity.class, null);
		screen.findViewById(R.id.tab_rb_c).performClick();
		firstRows(screen, CanceledBillFragment.class, 3);
		Activity outdated = openRow(screen, CanceledBillFragment.class, "深圳市-广州市  服装30方");
		// A complaint that is out of date shows no complain button.
		assertEquals(View.GONE, outdated.findViewById(R.id.btn_complain).getVisibility());
		outdated.finish();
		Activity detail = openRow(screen, CanceledBillFragment.class, "南京市-苏州市  机械设备18吨");
		detail.findViewById(R.id.btn_complain).performClick();
		Activity complain = next();
		complain.findViewById(R.id.tv_submit).performClick();
		// Empty content is refused with a toast; the content is then filled and submitted again.
		assertEquals("内容不可为空", toast());
		((android.widget.EditText) complain.findViewById(R.id.edt_content)).setText("是企业取消的");
		complain.findViewById(R.id.tv_submit).performClick();
		loaded();
		assertTrue(complain.isFinishing());
		JSONObject complaint = record("waybills", "wb0008").getJSONObject("complaint");
		// Answering the other party's complaint stores state 3 with isappeal set.
		assertEquals(3, complaint.getInt("state"));
		assertTrue(complaint.getBoolean("isappeal"));
	}

	@Test
	public void payingTheWrongAmountOrTwiceIsRefusedAndPayingOnlineTakesTheBalance() throws Exception {
		prepare();
		// wb0004's debt is 300. Paying 200 gets code 13715 and the mismatch text, while paying 300
		// gets 118.
		assertEquals(13715, (int) OldWaybillJobsTest.pay("wb0004", false, 200).get(1));
		assertEquals("还款金额与欠款不符", OldWaybillJobsTest.lastText);
		assertEquals(118, (int) OldWaybillJobsTest.pay("wb0004", false, 300).get(1));
		// The online payment comes out of the balance. If the seeded balance is 1280.5, as the
		// reward test's 1300.5 after a 20 reward implies, 1280.5 - 300 = 980.5.
		assertEquals(980.5, record("drivers", "dr0001").getDouble("cash"), 0.001);
		assertFalse(record("debts", "db0002").getBoolean("payoffline"));
		// Paying the same debt again is refused with 13715 and the no-debt text.
		assertEquals(13715, (int) OldWaybillJobsTest.pay("wb0004", false, 300).get(1));
		assertEquals("该运单没有待还欠款", OldWaybillJobsTest.lastText);
	}

	@Test
	public void debtsOfAnUnboundDeviceShowTheReasonAndStopLoading() throws Exception {
		AppHarness.useServer();
		// The server answers this binding with the not-bound reason, which the toast shows.
		AppHarness.bindDevice("00000000000000000000000000000000");
		Activity debts = open(DebtsActivity.class, null);
		assertEquals("设备未绑定或已在其他设备登录，请重新验证手机号", toast());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The failure must dismiss any loading dialog, and the amount stays at ￥0.00.
		assertFalse(dialog != null && dialog.isShowing());
		assertEquals("￥0.00", textOf(debts, R.id.tv_amount));
	}

	@Test
	public void switchingTheDebtsFilterAfterAFailedFirstLoadLoadsTheOtherList() throws Exception {
		AppHarness.useServer();
		AppHarness.bindDevice("00000000000000000000000000000000");
		Activity waybills = open(DebtsWaybillActivity.class, null);
		assertEquals("设备未绑定或已在其他设备登录，请重新验证手机号", toast());
		// Binding the driver's device again lets the load that follows the filter switch succeed.
		AppHarness.bindDevice(DRIVER);
		waybills.findViewById(R.id.rl_title_center).performClick();
		AppHarness.pump(100, 100, null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_complete).performClick();
		loaded();
		assertEquals(1, rows((ListView) waybills.findViewById(R.id.lv_debts)).getCount());
	}

	@Test
	public void aFailedRefreshKeepsTheListedWaybillsShown() throws Exception {
		WaybillActivity screen = start(WaybillActivity.class, null);
		firstRows(screen, UnfinishedBillFragment.class, 5);
		// Binding another device after the 5 rows are shown makes the refresh below fail.
		AppHarness.bindDevice("00000000000000000000000000000000");
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (f instanceof UnfinishedBillFragment) {
				((UnfinishedBillFragment) f).onRefresh();
			}
		}
		waitFor(() -> "设备未绑定或已在其他设备登录，请重新验证手机号".equals(toast()));
		ListView list = OldWaybillJobsTest.list(screen, UnfinishedBillFragment.class);
		assertEquals(View.VISIBLE, list.getVisibility());
		// The failed refresh leaves the list visible with all 5 rows.
		assertEquals(5, rows(list).getCount());
	}
}
