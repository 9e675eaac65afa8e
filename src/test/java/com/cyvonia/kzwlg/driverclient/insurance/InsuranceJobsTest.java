/*
 * Runs each insurance job end to end through the app's screens: insuring a waybill from its
 * detail, listing the driver's policies, and choosing a waybill to insure. Screens are opened with
 * open() and the shared InsuranceSteps helpers. Results are handed back by hand with
 * deliverResultAndPump, because each screen returns to the one that started it. The checks read
 * both the screens and the server's records, so a test fails if either the UI or the stored data
 * is wrong.
 */
package com.cyvonia.kzwlg.driverclient.insurance;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.insurance.InsuranceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.insurance.activity.ChooseInsuredWaybillActivity;
import com.cyvonia.kzwlg.driverclient.insurance.activity.FillInPolicyFragmentActivity;
import com.cyvonia.kzwlg.driverclient.insurance.activity.InsuranceClausesActivity;
import com.cyvonia.kzwlg.driverclient.insurance.activity.MyInsuranceListActivity;
import com.cyvonia.kzwlg.driverclient.insurance.activity.PolicyConfirmActivity;
import com.cyvonia.kzwlg.driverclient.more.LawWebViewActivity;
import com.cyvonia.kzwlg.driverclient.view.SlipButton;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailUnTransportActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.ShipmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * One test per insurance job, through the real screens against the server stand-in.
 */
@RunWith(DriverTestRunner.class)
public class InsuranceJobsTest {

	@Test
	public void insureAWaybillFromItsDetail() throws Exception {
		// Home → 我的运单 → the waybill to load from 杭州市 to 上海市
		ActivityGroup main = main();
		FragmentActivity waybills = (FragmentActivity) open(main.getLocalActivityManager().getCurrentActivity(),
				R.id.rlyt_waybill);
		final Activity detail = open(waybillRow(waybills, "杭州市", "上海市").findViewById(R.id.itemLayout));
		assertTrue(detail instanceof DetailUnTransportActivity);
		// The detail loads asynchronously, so waiting for the insure button's listener makes sure
		// the screen is ready before its buttons are clicked.
		assertTrue(until(() -> detail.findViewById(R.id.btn_white).hasOnClickListeners()));
		// insurance is a must before shipment
		detail.findViewById(R.id.btn_orange).performClick();
		// Shipping a waybill that has no insurance is refused with a toast instead of opening the
		// shipment screen.
		assertEquals("请先购买保险后再起运", toast());

		Activity clauses = open(detail, R.id.btn_white);
		assertTrue(clauses instanceof InsuranceClausesActivity);
		Activity law = open(clauses, R.id.rl_insurelawInfo);
		assertTrue(law instanceof LawWebViewActivity);
		assertEquals("保险条款", textOf(law, R.id.tv_title));
		// The agreement must be ticked before the full-insurance button does anything. Because
		// this clauses screen came from a waybill, the button goes straight to the form.
		clauses.findViewById(R.id.tv_readagree).performClick();
		FragmentActivity form = (FragmentActivity) open(clauses, R.id.btn_insure_full);
		assertTrue(form instanceof FillInPolicyFragmentActivity);

		// page() waits until the fragment has a view. Page one arrives prefilled with the
		// waybill's goods description.
		View one = page(form, 0);
		assertEquals("家用电器", textOf(one, R.id.edt_goodsName));
		pick(form, one.findViewById(R.id.goodsTypeLayout), "电子电器");
		pick(form, one.findViewById(R.id.packingTypeLayout), "纸箱");
		((EditText) one.findViewById(R.id.edt_goodsNum)).setText("50");
		((EditText) one.findViewById(R.id.edt_goodsprice)).setText("60000");
		one.findViewById(R.id.btn_next).performClick();

		View two = page(form, 1);
		assertEquals("杭州市", textOf(two, R.id.tv_startCity));
		assertEquals("张建国", textOf(two, R.id.edt_carOwn));
		((EditText) two.findViewById(R.id.edt_plateNo)).setText("浙A12345");
		two.findViewById(R.id.startTimeLayout).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pick(form, two.findViewById(R.id.assemblyTypeLayout), "人工装卸");
		two.findViewById(R.id.btn_next).performClick();

		View three = page(form, 2);
		assertEquals("张建国", textOf(three, R.id.edt_driver1Name));
		// Switching on the accident copy adds one driver's accident cover to the premium.
		three.findViewById(R.id.sButton_buyaccident).performClick();
		Activity confirm = open(three.findViewById(R.id.btn_next));
		assertTrue(confirm instanceof PolicyConfirmActivity);
		assertEquals("电子电器", textOf(confirm, R.id.tv_goodsType));

		// The first click on the confirm button asks the server for the premium; the second click,
		// below, pays it.
		confirm.findViewById(R.id.btn_orange).performClick();
		// 60000 x 0.0005 for the goods, 100000 x 0.0002 for one driver's accident copy
		assertTrue(toast(), until(() -> textOf(confirm, R.id.tv_premium).equals("50元")));
		confirm.findViewById(R.id.btn_orange).performClick();
		assertTrue(toast(), finished(confirm));
		// The balance drops by the 50 premium, 30 for the goods and 20 for the accident copy:
		// 1280.5 - 50 = 1230.5, read from the server's driver record.
		assertEquals(1230.5, record("drivers", "dr0001").getDouble("cash"), 0.001);

		// Results travel back one screen at a time: confirm to form, form to clauses, clauses to
		// detail. The first two receivers must finish on the result.
		deliverResultAndPump(form, confirm);
		assertTrue(form.isFinishing());
		deliverResultAndPump(clauses, form);
		assertTrue(clauses.isFinishing());
		deliverResultAndPump(detail, clauses);
		JSONObject insurance = record("waybills", "wb0101").getJSONObject("insurance");
		// The reloaded detail must show the same goods policy number the server stored on the
		// waybill.
		assertTrue(until(() -> textOf(detail, R.id.tv_policyNo).equals(insurance.optString("goodspolicyno"))));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.insuranceLayout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_white).getVisibility());
		// With insurance in place, the orange button that was refused earlier now opens the
		// shipment screen.
		assertTrue(open(detail, R.id.btn_orange) instanceof ShipmentActivity);
	}

	@Test
	public void myPoliciesListAndOpenOne() throws Exception {
		ActivityGroup main = main();
		main.findViewById(R.id.img_discover).performClick();
		// The discover tab needs a pump after the switch before its current activity can be read.
		AppHarness.pump(200, 300, null);
		Activity mine = open(main.getLocalActivityManager().getCurrentActivity(), R.id.rl_insurance);
		assertTrue(mine instanceof MyInsuranceListActivity);
		final ListView list = (ListView) mine.findViewById(R.id.listview);
		// The count leaves out the list's header and footer views; the driver has three policies.
		assertTrue(until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3));
		// rows() joins the visible texts of each row with spaces, so the checks below look for
		// phrases in the joined text.
		String rows = rows(list);
		assertTrue(rows, rows.contains("HY202611300002 保障中"));
		assertTrue(rows, rows.contains("未生效"));
		assertTrue(rows, rows.contains("HY202601040001 已过期"));
		assertTrue(rows, rows.contains("1份 100000 元"));

		// the unpaid policy of wb0102 (second row) opens in the form, loaded
		FragmentActivity form = (FragmentActivity) openRow(list, list.getHeaderViewsCount() + 1);
		assertTrue(form instanceof FillInPolicyFragmentActivity);
		View one = page(form, 0);
		// The form fills each page-one field from the stored policy: goods name, picked types and
		// goods value.
		assertEquals("纸制品", textOf(one, R.id.edt_goodsName));
		assertEquals("其他货物", textOf(one, R.id.tv_goodsType));
		assertEquals("袋装", textOf(one, R.id.tv_packingType));
		assertEquals("8000", textOf(one, R.id.edt_goodsprice));
	}

	@Test
	public void chooseAWaybillToInsure() throws Exception {
		main();
		// Started with no waybill extra, the clauses screen's full-insurance button opens the
		// waybill chooser instead of the form.
		Activity clauses = AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), InsuranceClausesActivity.class));
		// Here the checkbox itself is clicked, not its label as in the detail path.
		clauses.findViewById(R.id.cb_readagree).performClick();
		Activity choose = open(clauses, R.id.btn_insure_full);
		assertTrue(choose instanceof ChooseInsuredWaybillActivity);
		final ListView list = (ListView) choose.findViewById(R.id.listview);
		// Only two of the driver's waybills are offered for insurance.
		assertTrue(until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
		String rows = rows(list);
		assertTrue(rows, rows.startsWith("杭州市 上海市 待起运 家用电器 8吨"));
		assertTrue(rows, rows.contains("宁波市 南京市 待交付 纸制品 10吨"));

		// a row opens the form for its waybill, prefilled from it
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		FragmentActivity form = (FragmentActivity) open(row.findViewById(R.id.itemLayout));
		assertTrue(form instanceof FillInPolicyFragmentActivity);
		// The chosen row's WaybillInfo travels in the form's intent under "waybill", and the pages
		// are prefilled from it.
		assertEquals("wb0101", ((WaybillInfo) form.getIntent().getSerializableExtra("waybill")).getRecid());
		assertEquals("家用电器", textOf(page(form, 0), R.id.edt_goodsName));
		assertEquals("上海市", textOf(page(form, 1), R.id.tv_endCity));
		// The tax-included switch starts off for a new policy.
		assertFalse(((SlipButton) page(form, 0).findViewById(R.id.sButton_containtax)).getStatus());
	}
}
