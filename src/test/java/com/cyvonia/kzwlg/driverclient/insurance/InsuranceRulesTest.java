/*
 * Checks the rules around the insurance flow. These are which clause page each mode loads, the
 * agreement gate, each form step's field checks, recreating and abandoning the form, and what the
 * server refuses at confirmation. Most tests start single screens with AppHarness.start or a
 * Robolectric controller rather than walking from the launcher, usually after main() has bound the
 * driver. policy() builds a complete InsuranceInfo for waybill wb0101, and confirm() opens the
 * confirmation screen on it. That way the server's refusals can be checked without filling the
 * form.
 */
package com.cyvonia.kzwlg.driverclient.insurance;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.insurance.InsuranceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.insurance.activity.FillInPolicyFragmentActivity;
import com.cyvonia.kzwlg.driverclient.insurance.activity.InsuranceClausesActivity;
import com.cyvonia.kzwlg.driverclient.insurance.activity.PolicyConfirmActivity;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.more.LawWebViewActivity;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules and error paths the insurance jobs rest on: the clause pages, the agreement, each step's
 * checks, leaving the form, and what the server refuses (a past start, too little balance).
 */
@RunWith(DriverTestRunner.class)
public class InsuranceRulesTest {

	@Test
	public void clausePagesByModeAndTheAgreement() throws Exception {
		// Titles are indexed by intent_mode. An empty entry marks a mode with no page, and index 0
		// is never tried because the loop starts at 1.
		String[] titles = { "", "服务协议", "银行卡绑定协议", "", "货物运输协议", "运输须知", "人身伤亡须知", "保险条款", "免责条款", "理赔须知" };
		for (int mode = 1; mode < titles.length; mode++) {
			Activity law = AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), LawWebViewActivity.class)
					.putExtra("intent_mode", mode));
			String url = shadowOf((WebView) law.findViewById(R.id.webView)).getLastLoadedUrl();
			// For a mode without a page the web view loads nothing and the screen shows an address
			// error toast.
			if (titles[mode].length() == 0) {
				assertEquals(null, url);
				assertEquals("网页地址错误，无法加载页面", toast());
			} else {
				assertEquals(titles[mode], textOf(law, R.id.tv_title));
				// Asset URLs are mapped back to the project's source assets, so each page can be
				// checked as a file that exists.
				String page = url.replace("file:///android_asset/", "src/main/assets/");
				assertTrue(url, new File(page).isFile());
			}
		}
		Activity clauses = AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), InsuranceClausesActivity.class)
				.putExtra("waybill", new WaybillInfo()));
		// If the agreement is not ticked, the button only shows a toast and starts no screen.
		clauses.findViewById(R.id.btn_insure_full).performClick();
		assertEquals("请先阅读并同意以上条款", toast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void eachStepStopsUntilItsFieldsAreFilled() throws Exception {
		main();
		FragmentActivity form = (FragmentActivity) AppHarness.start(new Intent(RuntimeEnvironment.getApplication(),
				FillInPolicyFragmentActivity.class));
		View one = page(form, 0);
		// Each click reports the first empty field in order. With nothing filled that is the goods
		// name; once the name, types and count are filled, it is the goods value.
		one.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入货物名称", toast());
		((EditText) one.findViewById(R.id.edt_goodsName)).setText("钢材");
		pick(form, one.findViewById(R.id.goodsTypeLayout), "建筑材料");
		pick(form, one.findViewById(R.id.packingTypeLayout), "裸装");
		((EditText) one.findViewById(R.id.edt_goodsNum)).setText("3");
		one.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入货物价值", toast());
		// step 3 stays shut until step 2 is done
		form.findViewById(R.id.tab_three).performClick();
		assertEquals(0, ((android.support.v4.view.ViewPager) form.findViewById(R.id.viewpager)).getCurrentItem());
		((EditText) one.findViewById(R.id.edt_goodsprice)).setText("20000");
		one.findViewById(R.id.btn_next).performClick();
		// Once the goods value is filled, next moves the pager to page 1.
		assertEquals(1, ((android.support.v4.view.ViewPager) form.findViewById(R.id.viewpager)).getCurrentItem());

		// no waybill: the cities are for the driver to choose
		page(form, 1).findViewById(R.id.btn_next).performClick();
		// Without a waybill the start city is empty, so step two stops at it.
		assertEquals("请选择起运地", toast());

		View three = page(form, 2);
		((EditText) three.findViewById(R.id.edt_driver2Phone)).setText("13900000099");
		three.findViewById(R.id.btn_next).performClick();
		// A second driver's phone with no name is refused, and no screen is started.
		assertEquals("请输入第二驾驶员姓名", toast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPickAfterTheFormIsRecreatedShowsOnItsPage() throws Exception {
		main();
		ActivityController<FillInPolicyFragmentActivity> controller = Robolectric.buildActivity(
				FillInPolicyFragmentActivity.class, intent(FillInPolicyFragmentActivity.class)).setup();
		page(controller.get(), 0);
		// as on a rotation: the pager takes up the pages the old form left
		controller.recreate();
		// After recreate() the controller hands out the new activity, and only that one is used
		// from here on.
		FragmentActivity form = controller.get();
		View one = page(form, 0);
		pick(form, one.findViewById(R.id.goodsTypeLayout), "建筑材料");
		// The picked result must show on the page of the recreated form.
		assertEquals("建筑材料", textOf(one, R.id.tv_goodsType));
	}

	@Test
	public void abandoningTheFormLeavesTheClausesOpen() throws Exception {
		main();
		WaybillInfo waybill = new WaybillInfo();
		waybill.setRecid("wb0101");
		waybill.setGoodsDes("家用电器");
		Activity clauses = AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), InsuranceClausesActivity.class)
				.putExtra("waybill", waybill));
		clauses.findViewById(R.id.cb_readagree).performClick();
		FragmentActivity form = (FragmentActivity) open(clauses, R.id.btn_insure_full);
		page(form, 0);
		// Pressing back on a started form asks before discarding. Confirming finishes the form
		// with RESULT_CANCELED.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否放弃当前填写的信息?", textOf(dialog.getWindow().getDecorView(), R.id.tv_content));
		dialog.findViewById(R.id.dialog_btnconfirm).performClick();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
		deliverResultAndPump(clauses, form);
		// A cancelled form leaves the clauses screen open, while a paid policy finishes it.
		assertFalse(clauses.isFinishing());
	}

	@Test
	public void backBeforeThePolicyLoadsClosesTheForm() throws Exception {
		main();
		Activity form;
		// the server answers nothing while the test holds its store
		synchronized (AppHarness.server().store()) {
			// The form is created and backed out of while the lock is held, so the request for
			// policy pl0003 cannot have been answered yet.
			form = AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), FillInPolicyFragmentActivity.class)
					.putExtra("insuranceid", "pl0003"));
			form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		// The form closes at once rather than waiting for the load.
		assertTrue(form.isFinishing());
		// settle() lets the work held back by the lock finish before the test ends.
		AppHarness.settle();
	}

	@Test
	public void theServerRefusesAPastStartAndAShortBalance() throws Exception {
		main();
		Calendar yesterday = Calendar.getInstance();
		// A start one day before now is refused by the server.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		Activity confirm = confirm(policy(yesterday.getTimeInMillis()));
		confirm.findViewById(R.id.btn_orange).performClick();
		assertTrue(until(() -> toast().equals("起运日期不能早于今天")));
		// A refused quote leaves the premium row hidden.
		assertEquals(View.GONE, confirm.findViewById(R.id.premiumLayout).getVisibility());

		// A balance of 10 is below the 30 premium, which is 60000 x 0.0005 for the goods with no
		// accident copy.
		patch("drivers", "dr0001", new JSONObject().put("cash", 10));
		confirm = confirm(policy(System.currentTimeMillis()));
		confirm.findViewById(R.id.btn_orange).performClick();
		final Activity shown = confirm;
		assertTrue(until(() -> textOf(shown, R.id.tv_premium).equals("30元")));
		confirm.findViewById(R.id.btn_orange).performClick();
		assertTrue(until(() -> toast().equals("余额不足，请先充值")));
		// The refused payment keeps the confirmation screen open so the driver can top up.
		assertFalse(confirm.isFinishing());
		// The balance stays at 10 and the waybill can still be insured.
		assertEquals(10, record("drivers", "dr0001").getDouble("cash"), 0.001);
		assertTrue(record("waybills", "wb0101").getBoolean("caninsure"));

		// sent again, the waybill's unpaid policy changes rather than a second one being made
		String recid = record("waybills", "wb0101").getJSONObject("insurance").getString("recid");
		confirm = confirm(policy(System.currentTimeMillis()));
		confirm.findViewById(R.id.btn_orange).performClick();
		final Activity again = confirm;
		assertTrue(until(() -> textOf(again, R.id.tv_premium).equals("30元")));
		// The second quote reuses the unpaid policy's recid.
		assertEquals(recid, record("waybills", "wb0101").getJSONObject("insurance").getString("recid"));
	}

	/** A filled policy for wb0101 as the form hands it on: goods worth 60000, no accident copy. */
	private static InsuranceInfo policy(long startTime) {
		InsuranceInfo info = new InsuranceInfo();
		info.setWaybillId("wb0101");
		info.setStartCity("杭州市");
		info.setStartCityCode("330100");
		info.setEndCity("上海市");
		info.setEndCityCode("310100");
		info.setGoodsName("家用电器");
		info.setGoodsType(5);
		info.setPackingType("纸箱");
		info.setGoodsNum(50);
		info.setGoodsUnit(2);
		// This goods value drives the premiums checked above: 60000 x 0.0005 = 30.
		info.setGoodsPrice(60000);
		info.setPlateNo("浙A12345");
		info.setCarInfo("厢式货车9.6米 载重18吨");
		info.setCarOwner("张建国");
		info.setTransportType("人工装卸");
		info.setStartTime(startTime);
		info.setDriverName1("张建国");
		info.setDrivingYears1(8);
		info.setDriverPhone1("13800000001");
		info.setDriverIdNo1("330106198001011234");
		return info;
	}

	private static Activity confirm(InsuranceInfo info) throws Exception {
		// Starts the confirmation screen directly with the policy under "insurance", in the same
		// form the filled-in form hands it on.
		return AppHarness.start(new Intent(RuntimeEnvironment.getApplication(), PolicyConfirmActivity.class)
				.putExtra("insurance", info));
	}
}
