/*
 * Tests the older waybill screens and the debts screens, each started with no extras and driven
 * through its buttons, dialogs and returned results. A detail opened from a list row returns its
 * result to the list through deliver(), and the list then opens the next detail, which next()
 * returns. Each test checks both the screen and the server record it changed. The static helpers
 * are shared with the rules tests: list, firstRows and openRow locate a tab's rows, and pay runs
 * the pay task and records the handler's message codes in order, with the last message's text in
 * lastText.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.OldSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DebtsActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DebtsWaybillActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The older waybill screens (WaybillActivity's three lists, the detail screens and what
 * they do) and the debts screens, started with the extras their code reads, against the stand-in.
 */
@RunWith(DriverTestRunner.class)
public class OldWaybillJobsTest {

	@Test
	public void waybillScreenListsTheWaybillsByState() throws Exception {
		// firstRows waits for the seeded count of each tab (5 unfinished, 4 finished, 3 cancelled)
		// before reading the first lines.
		WaybillActivity screen = start(WaybillActivity.class, null);
		assertTrue(firstRows(screen, UnfinishedBillFragment.class, 5).contains("杭州市-苏州市  日用百货12吨"));
		screen.findViewById(R.id.tab_rb_b).performClick();
		assertTrue(firstRows(screen, FinishedBillFragment.class, 4).contains("苏州市-杭州市  电子元件20方"));
		screen.findViewById(R.id.tab_rb_c).performClick();
		assertTrue(firstRows(screen, CanceledBillFragment.class, 3).contains("上海市-杭州市  建材20吨"));
	}

	@Test
	public void finishingAfterTheServersQuestionOpensTheFinishedDetailFilledById() throws Exception {
		WaybillActivity screen = start(WaybillActivity.class, null);
		Activity detail = openRow(screen, UnfinishedBillFragment.class, "宁波市-上海市  五金配件8吨");
		assertTrue(detail instanceof UnfinishedWaybillDetailsActivity);
		detail.findViewById(R.id.btn_confirm).performClick();
		assertEquals("您和杭州顺达物流有限公司的运单确认已经运达目的地？", dialogText());
		confirmDialog();
		// no position known: the server asks again (503)
		assertEquals("未获取到您的当前位置，是否确认货物已运达？", dialogText());
		confirmDialog();
		assertEquals(13, record("waybills", "wb0002").getInt("state"));
		// deliver passes the detail's result back to the list screen, which then opens the
		// finished detail filled by the waybill id.
		deliver(screen, detail);
		Activity finished = next();
		assertTrue(finished instanceof FinishedWaybillDetailsActivity);
		assertEquals("宁波市-上海市", textOf(finished, R.id.tv_route));
		assertEquals("五金配件8吨", textOf(finished, R.id.tv_description));
		assertEquals("杭州顺达物流有限公司", textOf(finished, R.id.tv_enterprise_name));
	}

	@Test
	public void cancellingOpensTheCancelledDetail() throws Exception {
		WaybillActivity screen = start(WaybillActivity.class, null);
		Activity detail = openRow(screen, UnfinishedBillFragment.class, "杭州市-苏州市  日用百货12吨");
		detail.findViewById(R.id.btn_cancel).performClick();
		assertEquals("您和杭州顺达物流有限公司的运单确认取消？", dialogText());
		confirmDialog();
		// Cancelling stores state -1, and the cancelled detail hides the confirm button.
		assertEquals(-1, record("waybills", "wb0001").getInt("state"));
		deliver(screen, detail);
		Activity cancelled = next();
		assertTrue(cancelled instanceof CanceledWaybillDetailsActivity);
		assertEquals("杭州市-苏州市", textOf(cancelled, R.id.tv_route));
		assertEquals(View.GONE, cancelled.findViewById(R.id.btn_confirm).getVisibility());
	}

	@Test
	public void confirmingTheShippersCancel() throws Exception {
		prepare();
		// The record is patched before the screen is opened, so the cancelled list loads it with
		// needcancel already set.
		patch("waybills", "wb0007", new JSONObject().put("needcancel", true));
		WaybillActivity screen = open(WaybillActivity.class, null);
		screen.findViewById(R.id.tab_rb_c).performClick();
		firstRows(screen, CanceledBillFragment.class, 3);
		Activity detail = openRow(screen, CanceledBillFragment.class, "上海市-杭州市  建材20吨");
		detail.findViewById(R.id.btn_confirm).performClick();
		confirmDialog();
		// Confirming hides the button and clears needcancel in the stored record.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_confirm).getVisibility());
		assertFalse(record("waybills", "wb0007").getBoolean("needcancel"));
	}

	@Test
	public void longPressDeletesAFinishedWaybill() throws Exception {
		WaybillActivity screen = start(WaybillActivity.class, null);
		screen.findViewById(R.id.tab_rb_b).performClick();
		firstRows(screen, FinishedBillFragment.class, 4);
		shownRow(list(screen, FinishedBillFragment.class), R.id.tv_first_row, "广州市-深圳市  家具6吨").performLongClick();
		assertEquals("确定删除与杭州顺达物流有限公司的这条运单?", dialogText());
		confirmDialog();
		// The finished list drops from 4 to 3 rows. The record stays in the data, only marked
		// drdeleted.
		waitFor(() -> rows(list(screen, FinishedBillFragment.class)).getCount() == 3);
		assertTrue(record("waybills", "wb0005").getBoolean("drdeleted"));
	}

	@Test
	public void complainingAboutACancelledWaybill() throws Exception {
		WaybillActivity screen = start(WaybillActivity.class, null);
		screen.findViewById(R.id.tab_rb_c).performClick();
		firstRows(screen, CanceledBillFragment.class, 3);
		Activity detail = openRow(screen, CanceledBillFragment.class, "上海市-杭州市  建材20吨");
		detail.findViewById(R.id.btn_complain).performClick();
		Activity complain = next();
		assertTrue(complain instanceof WaybillComplainActivity);
		((android.widget.EditText) complain.findViewById(R.id.edt_content)).setText("企业无货，白跑一趟");
		complain.findViewById(R.id.tv_submit).performClick();
		loaded();
		// The complaint screen's result reaches the detail, which then hides the complain button;
		// the stored complaint has state 1 and the typed reason.
		deliver(detail, complain);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_complain).getVisibility());
		JSONObject complaint = record("waybills", "wb0007").getJSONObject("complaint");
		assertEquals(1, complaint.getInt("state"));
		assertEquals("企业无货，白跑一趟", complaint.getString("reason"));
	}

	@Test
	public void evaluatingTheShipperShowsTheRating() throws Exception {
		WaybillActivity screen = start(WaybillActivity.class, null);
		screen.findViewById(R.id.tab_rb_b).performClick();
		firstRows(screen, FinishedBillFragment.class, 4);
		Activity detail = openRow(screen, FinishedBillFragment.class, "苏州市-杭州市  电子元件20方");
		detail.findViewById(R.id.btn_rating).performClick();
		Activity evaluate = next();
		assertTrue(evaluate instanceof WaybillEvaluateActivity);
		((RatingBar) evaluate.findViewById(R.id.rb_reliable)).setRating(4);
		((RatingBar) evaluate.findViewById(R.id.rb_attitude)).setRating(5);
		((android.widget.EditText) evaluate.findViewById(R.id.edt_review)).setText("结算及时");
		evaluate.findViewById(R.id.btn_submit).performClick();
		loaded();
		// The rb_reliable rating is stored as credit and rb_attitude as attitude; the returned
		// result makes the detail show the rating and remark.
		deliver(detail, evaluate);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ratingLayout).getVisibility());
		assertEquals("结算及时", textOf(detail, R.id.tv_dr_remark));
		JSONObject rating = record("waybills", "wb0004").getJSONObject("drevaluate");
		assertEquals(4, rating.getInt("credit"));
		assertEquals(5, rating.getInt("attitude"));
	}

	@Test
	public void debtsShowTheSumAndTheirWaybills() throws Exception {
		Activity debts = start(DebtsActivity.class, null);
		// The unpaid debts total ￥900.00 over 2 waybills.
		assertEquals("￥900.00", textOf(debts, R.id.tv_amount));
		assertEquals("共2笔运单", textOf(debts, R.id.tv_billcount));
		debts.findViewById(R.id.lv_detail).performClick();
		Activity waybills = next();
		assertTrue(waybills instanceof DebtsWaybillActivity);
		ListView list = (ListView) waybills.findViewById(R.id.lv_debts);
		// The debts waybill list starts with 3 rows; choosing the paid filter below leaves 1.
		assertEquals(3, rows(list).getCount());
		View row = row(list, R.id.tv_from, "宁波市");
		assertEquals("上海市", textOf(row, R.id.tv_to));
		// the platform's CNY sign (¥ now, ￥ on older Androids) stays before the amount
		assertTrue(textOf(row, R.id.tv_price).endsWith("2,600.00元"));
		// 已完成: the paid ones
		waybills.findViewById(R.id.rl_title_center).performClick();
		// Pumping lets the filter popup show before its content view is read.
		com.cyvonia.kzwlg.driverclient.AppHarness.pump(100, 100, null);
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.rl_complete).performClick();
		loaded();
		assertEquals(1, rows(list).getCount());
		assertEquals("广州市", textOf(rows(list).getView(0, null, list), R.id.tv_from));
	}

	@Test
	public void payingADebtOffline() throws Exception {
		prepare();
		// An offline payment of 600 for wb0002 yields the handler codes 111 then 118.
		List<Integer> got = pay("wb0002", true, 600);
		assertEquals(111, (int) got.get(0));
		assertEquals(118, (int) got.get(1));
		JSONObject debt = record("debts", "db0001");
		assertTrue(debt.getBoolean("paid"));
		assertTrue(debt.getBoolean("payoffline"));
		Activity debts = open(DebtsActivity.class, null);
		// 900 minus the 600 paid leaves ￥300.00, and one unpaid waybill remains.
		assertEquals("￥300.00", textOf(debts, R.id.tv_amount));
		assertEquals("共1笔运单", textOf(debts, R.id.tv_billcount));
	}

	/** Runs DoPayWaybillTask for a waybill; the message codes its handler got, the last one's text. */
	static List<Integer> pay(String waybill, boolean offline, double amount) throws Exception {
		// Codes are collected in arrival order; the handler runs on the main looper, so waitFor
		// must pump it for them to arrive.
		final List<Integer> got = new ArrayList<Integer>();
		android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper(), msg -> {
			got.add(msg.what);
			// Each message overwrites lastText, so it holds the last message's String or null, and
			// it carries over between calls and tests.
			lastText = msg.obj instanceof String ? (String) msg.obj : null;
			return true;
		});
		new com.cyvonia.kzwlg.driverclient.waybill.task.DoPayWaybillTask(
				org.robolectric.RuntimeEnvironment.getApplication(), handler, null).exe(waybill, offline, amount);
		// Every call expects exactly two messages; callers read the second one as the outcome.
		waitFor(() -> got.size() == 2);
		return got;
	}

	static String lastText;

	/** The list of a tab of the older waybill screen. */
	static ListView list(WaybillActivity screen, Class<? extends Fragment> tab) {
		// Only a fragment of the given class whose view exists has a list. Until the tab is
		// created this returns null, which firstRows' wait allows.
		for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(f) && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.listview);
			}
		}
		return null;
	}

	/** Waits for a tab's list to show count rows; their first lines. */
	static List<String> firstRows(final WaybillActivity screen, final Class<? extends Fragment> tab, final int count)
			throws Exception {
		// The wait requires the list, its adapter and the exact row count, so a list still loading
		// or with another count keeps it waiting.
		waitFor(() -> {
			ListView list = list(screen, tab);
			return list != null && list.getAdapter() != null && rows(list).getCount() == count;
		});
		ListView list = list(screen, tab);
		ListAdapter rows = rows(list);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is inflated from the adapter with no recycled view, only to read its first
			// line.
			texts.add(textOf(rows.getView(i, null, list), R.id.tv_first_row));
		}
		return texts;
	}

	/** Taps the row of a tab showing the first line, and builds the detail it starts. */
	static Activity openRow(WaybillActivity screen, Class<? extends Fragment> tab, String firstRow) throws Exception {
		// row() finds the row whose first line matches, the click starts the detail, and next()
		// returns it.
		row(list(screen, tab), R.id.tv_first_row, firstRow).performClick();
		return next();
	}
}
