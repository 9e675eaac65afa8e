/*
 * Drives the older find-supply screens one scenario per test: searching by needs from
 * FindSupplyActivity, listing and deleting needs on SupplyTotalListActivity, and reporting goods
 * on SupplyReportActivity. Each test picks the acting device with as(...) or bindDevice, seeds or
 * changes server records with add and patch, then starts the screen with the extras it reads.
 * Results from pickers are handed back to the parent with deliverResultAndPump before its fields
 * are read. Checks cover both the screen (texts, toasts, whether it finishes) and the server
 * collections through list(...). reportState runs GetSupplyReportStateTask directly and waits for
 * its Handler message.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.OldScreensSteps.*;
import static com.cyvonia.kzwlg.driverclient.OldScreensSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.task.GetSupplyReportStateTask;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The old find-supply flow, each screen started with the extras its code reads:
 * searching by needs, the matched list widening to nearby goods, the per-route needs with their
 * deletion and their loads, and reporting a supply.
 */
@RunWith(DriverTestRunner.class)
public class OldFindSupplyTest {

	@Test
	public void findByNeedsRecordsTheNeedAndListsMatchesThenNearbyGoods() throws Exception {
		as(DR1);
		Activity find = start(intent(FindSupplyActivity.class));
		// The time picker is the screen started from timeLayout, and a row click picks the day.
		Activity time = open(find.findViewById(R.id.timeLayout));
		assertTrue(time instanceof SelectionTimeActivity);
		clickRow(text(time, "明天"));
		assertTrue(time.isFinishing());
		// The picker has finished, but tv_time changes only after its result reaches the search
		// screen.
		deliverResultAndPump(find, time);
		assertEquals("明天", textOf(find, R.id.tv_time));

		pickDistrict(find, open(find.findViewById(R.id.srcLayout)), "浙江省", "杭州市");
		pickDistrict(find, open(find.findViewById(R.id.destLayout)), "江苏省", "苏州市");
		assertEquals("苏州市", textOf(find, R.id.tv_dest));
		// Clicking btn_addbankcard submits the need; the test expects it to store a carreports
		// record, start SupplyListActivity and finish the search screen.
		find.findViewById(R.id.btn_addbankcard).performClick();
		Activity matched = AppHarness.next(1000, 8000);
		assertTrue(matched instanceof SupplyListActivity);
		assertEquals("为您找到1条货源", toast());
		assertTrue(find.isFinishing());
		// The stored need keeps the picked cities as codes, and the assertions compare them with
		// the codes expected for 杭州市 and 苏州市.
		JSONArray needs = list("carreports", "driver", "dr0001");
		assertEquals(1, needs.length());
		assertEquals("330100", needs.getJSONObject(0).getString("startcitycode"));
		assertEquals("320500", needs.getJSONObject(0).getString("endcitycode"));

		// the route's goods, then the nearby ones (Zhejiang to Jiangsu, not on the route)
		assertTrue(until(() -> text(matched, "附近货源") != null && text(matched, "南京市") != null));
		assertNotNull(text(matched, "苏州市"));
		assertNotNull(text(matched, "杭州顺达物流有限公司"));
		assertNull("Ningbo to Guangzhou is not nearby", text(matched, "广州市"));
		clickRow(text(matched, "苏州市"));
		AppHarness.pump(100, 100, null);
		// The clicked row passes its SupplyInfo in the "data" extra, and gd0001 is the goods shown
		// on the 杭州市 to 苏州市 route.
		assertEquals("gd0001", ((SupplyInfo) startedIntent().getSerializableExtra("data")).getRecId());
	}

	@Test
	public void totalListShowsTheNeedsAndDeletesOne() throws Exception {
		as(DR1);
		add("carreports", new JSONObject().put("recid", "cr0001").put("driver", "dr0001").put("startcitycode", "330100")
				.put("startcity", "杭州市").put("endcitycode", "310100").put("endcity", "上海市").put("time", 1));
		add("positions", new JSONObject().put("driver", "dr0001").put("city", "宁波市").put("time", 2));
		final Activity total = start(intent(SupplyTotalListActivity.class));
		assertTrue(until(() -> text(total, "杭州市 - 上海市") != null));
		assertNotNull("the route from where the driver is to anywhere", text(total, "宁波市 - 全国"));
		assertNotNull(text(total, "查看更多"));
		assertNotNull(text(total, "1条"));
		assertNotNull(text(total, "服装 8吨"));

		// The delete control sits inside the row, so the row is found from its route text first.
		View route = rowOf(text(total, "杭州市 - 上海市"));
		route.findViewById(R.id.deleteLayout).performClick();
		assertEquals("您确定删除杭州市-上海市的找货需求？",
				((android.widget.TextView) dialog().findViewById(R.id.tv_content)).getText().toString());
		// Rows show the route as "A - B", while the dialog joins it with a bare "-".
		confirm();
		assertTrue(until(() -> text(total, "杭州市 - 上海市") == null));
		// The row disappearing is not enough on its own; the server record must be gone as well.
		assertEquals(0, list("carreports", "driver", "dr0001").length());

		// a route opens the matched list of its loads: Ningbo to Guangzhou on the nationwide one
		clickRow(text(total, "宁波市 - 全国"));
		// next waits for the activity the row click started, and the nationwide route then lists
		// the 宁波市 to 广州市 load.
		final Activity loads = AppHarness.next(1000, 8000);
		assertTrue(loads instanceof SupplyListActivity);
		assertTrue(until(() -> text(loads, "广州市") != null));
		assertNotNull(text(loads, "宁波市"));
	}

	@Test
	public void aNeedGoneMeanwhileStaysListedWithTheReason() throws Exception {
		as(DR1);
		add("carreports", new JSONObject().put("recid", "cr0001").put("driver", "dr0001").put("startcitycode", "330100")
				.put("startcity", "杭州市").put("endcitycode", "310100").put("endcity", "上海市").put("time", 1));
		final Activity total = start(intent(SupplyTotalListActivity.class));
		assertTrue(until(() -> text(total, "杭州市 - 上海市") != null));
		// Moving the need to another driver after the list has loaded makes the delete fail on the
		// server, while the row on screen stays.
		patch("carreports", "cr0001", new JSONObject().put("driver", "dr0002"));
		rowOf(text(total, "杭州市 - 上海市")).findViewById(R.id.deleteLayout).performClick();
		confirm();
		assertTrue(until(() -> "该找货需求不存在".equals(toast())));
		assertNotNull(text(total, "杭州市 - 上海市"));
	}

	@Test
	public void supplyReportIsStoredOncePerDriver() throws Exception {
		as(DR1);
		SupplyInfo goods = new SupplyInfo();
		goods.setRecId("gd0002");
		final Activity report = start(intent(SupplyReportActivity.class).putExtra("goods", goods));
		report.findViewById(R.id.tv_submit).performClick();
		// An empty report is refused before any request is made.
		assertEquals("内容不可为空", toast());
		((EditText) report.findViewById(R.id.edt_content)).setText("  货主电话打不通  ");
		// The hint counts the raw text, spaces included: 7 characters plus 4 spaces is 11, and 400
		// - 11 = 389.
		assertEquals("389", textOf(report, R.id.tv_counthint));
		report.findViewById(R.id.tv_submit).performClick();
		assertTrue(until(() -> report.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
		JSONArray reports = list("goodsreports", "goods", "gd0002");
		// The stored content has the surrounding spaces trimmed.
		assertEquals("货主电话打不通", reports.getJSONObject(0).getString("content"));

		// the report state the details screen reads, and no second report
		assertEquals(Boolean.TRUE, reportState("gd0002"));
		// Only goods this driver reported read TRUE; gd0001 has no report and reads FALSE.
		assertEquals(Boolean.FALSE, reportState("gd0001"));
		final Activity again = start(intent(SupplyReportActivity.class).putExtra("goods", goods));
		((EditText) again.findViewById(R.id.edt_content)).setText("再次举报");
		again.findViewById(R.id.tv_submit).performClick();
		// The second report for gd0002 is refused by the server, so the toast is polled and the
		// screen must stay open.
		assertTrue(until(() -> "您已举报过该货源".equals(toast())));
		assertFalse(again.isFinishing());
	}

	@Test
	public void findByNeedsNeedsBothPlacesAndABoundDevice() throws Exception {
		// An empty id leaves no device bound, so only the server's refusal remains once both
		// places are set.
		as("");
		Activity find = start(intent(FindSupplyActivity.class));
		find.findViewById(R.id.btn_addbankcard).performClick();
		// The local checks run in order: the start place before the destination.
		assertEquals("起始地不能为空", toast());
		pickDistrict(find, open(find.findViewById(R.id.srcLayout)), "浙江省", "杭州市");
		find.findViewById(R.id.btn_addbankcard).performClick();
		assertEquals("目的地不能为空", toast());
		pickDistrict(find, open(find.findViewById(R.id.destLayout)), "江苏省", "苏州市");
		find.findViewById(R.id.btn_addbankcard).performClick();
		assertTrue(until(() -> toast().startsWith("设备未绑定")));
		assertFalse(find.isFinishing());
		// Passing null filters counts every carreports record, so nothing may be stored for any
		// driver.
		assertEquals(0, list("carreports", null, null).length());
	}

	@Test
	public void todayAgainWithoutAFixDropsTheShownStartCity() throws Exception {
		// bound, but the device cannot be located
		AppHarness.useServer();
		// Only bindDevice is called, with no location set, so the screen has no fix for today.
		AppHarness.bindDevice(DR1);
		Activity find = start(intent(FindSupplyActivity.class));
		Activity time = open(find.findViewById(R.id.timeLayout));
		clickRow(text(time, "明天"));
		deliverResultAndPump(find, time);
		pickDistrict(find, open(find.findViewById(R.id.srcLayout)), "浙江省", "杭州市");
		assertEquals("杭州市", textOf(find, R.id.tv_src));

		Activity today = open(find.findViewById(R.id.timeLayout));
		clickRow(text(today, "今天"));
		deliverResultAndPump(find, today);
		// Choosing today again clears the start city picked by hand, and the next submit then
		// fails the start-place check.
		assertEquals("", textOf(find, R.id.tv_src));
		find.findViewById(R.id.btn_addbankcard).performClick();
		assertEquals("起始地不能为空", toast());
	}

	/** What GetSupplyReportStateTask reports for the goods (what 109). */
	private static Boolean reportState(String goods) throws Exception {
		// The result is set on the main looper's handler and read here, so it is held in an
		// AtomicReference.
		final AtomicReference<Boolean> state = new AtomicReference<Boolean>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Other message codes from the task are ignored.
				if (msg.what == 109) {
					state.set((Boolean) msg.obj);
				}
			}
		};
		// The task is run directly with a null first argument and reports through the handler.
		new GetSupplyReportStateTask(AppHarness.app(), handler, null).doRequest(null, goods);
		// If no message arrives in time, the method returns null, and the caller's assertEquals
		// fails.
		until(() -> state.get() != null);
		return state.get();
	}
}
