package com.cyvonia.kzwlg.driverclient;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.OldScreensSteps.*;
import static com.cyvonia.kzwlg.driverclient.OldScreensSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.view.SlideMenu;
import com.cyvonia.ui.widget.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The old main screen (root SJYZActivity), started as Android would start it:
 * its per-route supply list loads and refreshes, its slide menu opens the screens it names, its
 * quick entries open find supply, quotes and waybills.
 */
@RunWith(DriverTestRunner.class)
public class OldMainScreenTest {

	/**
	 * Adds a carreports record for driver dr0001 through the admin add call, as another party
	 * would. The city names and codes given here come back as the list row's text and as the
	 * matched list's endcitycode extra.
	 */
	private static void need(String start, String startCode, String end, String endCode) throws Exception {
		add("carreports", new JSONObject().put("driver", "dr0001").put("startcity", start).put("startcitycode", startCode)
				.put("endcity", end).put("endcitycode", endCode).put("time", System.currentTimeMillis()));
	}

	@Test
	public void supplyListLoadsTheNeedsAndRefreshes() throws Exception {
		as(DR1);
		need("杭州市", "330100", "上海市", "310100");
		final Activity main = start(intent(SJYZActivity.class));
		assertTrue(until(() -> text(main, "杭州市 - 上海市") != null));
		// This goods line is not added by need, so it comes from the store's own records for the
		// route.
		assertNotNull(text(main, "服装 8吨"));
		assertTrue("my quotes entry once goods are listed", shown(main.findViewById(R.id.rl_tomyquote)));

		// a new need shows after pulling the list down
		need("南京市", "320100", "杭州市", "330100");
		XListView list = (XListView) main.findViewById(R.id.listview);
		// A drag from y 100 to y 500 within 100 ms, fed straight to onTouchEvent, with all three
		// events sharing down time t. The new route row appearing afterwards shows that the list
		// reloaded.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500, 0));
		assertTrue(until(() -> text(main, "南京市 - 杭州市") != null));
		assertNotNull(text(main, "家电 5吨"));

		// a route opens its matched list, a supply its details
		clickRow(text(main, "杭州市 - 上海市"));
		// startedIntent takes the intent off the started queue, so each click's intent is read
		// only once and is not built into a screen.
		Intent matched = startedIntent();
		assertEquals(".findsupply.SupplyListActivity", matched.getComponent().getShortClassName());
		assertEquals("310100", matched.getStringExtra("endcitycode"));
		clickRow(text(main, "服装 8吨"));
		// A 0.1 s pump runs before this intent is read. Its data extra is the SupplyInfo of record
		// gd0002.
		AppHarness.pump(100, 100, null);
		assertEquals("gd0002", ((SupplyInfo) startedIntent().getSerializableExtra("data")).getRecId());
	}

	@Test
	public void emptyListOffersARetryAndASearchByNeedsFillsIt() throws Exception {
		as(DR1);
		final Activity main = start(intent(SJYZActivity.class));
		// With no carreports added, the error layout shows and the my-quotes entry stays hidden.
		assertTrue(until(() -> shown(main.findViewById(R.id.layout_error))));
		assertFalse(shown(main.findViewById(R.id.rl_tomyquote)));
		assertEquals("找货源", textOf(main, R.id.tv_report_car_src));

		// the find-supply screen tells the main screen to reload once its search went through
		Activity find = open(main.findViewById(R.id.rl_report_car_src));
		pickDistrict(find, open(find.findViewById(R.id.srcLayout)), "浙江省", "杭州市");
		pickDistrict(find, open(find.findViewById(R.id.destLayout)), "江苏省", "苏州市");
		// Only the find screen is clicked here, yet the main screen's list fills, so the reload
		// reaches main without any click on it.
		find.findViewById(R.id.btn_addbankcard).performClick();
		assertTrue(until(() -> text(main, "杭州市 - 苏州市") != null));
		assertTrue(shown(main.findViewById(R.id.listview)));
		assertFalse(shown(main.findViewById(R.id.layout_error)));
	}

	@Test
	public void slideMenuAndQuickEntriesOpenTheirScreens() throws Exception {
		as(DR1);
		need("杭州市", "330100", "上海市", "310100");
		final Activity main = start(intent(SJYZActivity.class));
		assertTrue(until(() -> text(main, "杭州市 - 上海市") != null));

		SlideMenu menu = (SlideMenu) main.findViewById(R.id.slide_menu);
		main.findViewById(R.id.img_slide_menu).performClick();
		// isMainScreenHidding false means the menu is open.
		assertFalse("the menu is open", menu.isMainScreenHidding());
		int[] rows = { R.id.rl_userinfo, R.id.rl_mywallet, R.id.rl_illegalQuery, R.id.rl_partners, R.id.rl_notice,
				R.id.rl_softset, R.id.rl_sharedaward, R.id.rl_myrecommend, R.id.rl_FAQ, R.id.rl_aboutus,
				R.id.nearbyGardenLayout };
		String[] screens = { ".more.ModifyInfoActivity", ".more.wallet.MyWalletActivity",
				".more.illegalquery.IllegalQueryActivity", ".partners.PartnersActivity", ".more.NoticeActivity",
				".more.SoftSetActivity", ".more.SharedAwardActivity", ".myrecommend.MyRecommondActivity",
				".more.FAQActivity", ".more.AboutActivity", ".nearbygarden.NearbyGardenActivity" };
		// rows and screens are paired by index (eleven each), so both arrays must keep the same
		// order and length.
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i], startedBy(main.findViewById(rows[i])));
		}
		main.findViewById(R.id.rl_chat).performClick();
		assertEquals("chat is not logged in here", "沟通登录失败，请尝试重启程序", toast());
		// The chat click shows a toast and queues no activity start.
		assertNull(startedIntent());

		assertEquals(".findsupply.FindSupplyActivity", startedBy(main.findViewById(R.id.rl_report_car_src)));
		// The quick entry also closes the menu, so the menu state is checked after the find-supply
		// click.
		assertTrue("the list closes the menu", menu.isMainScreenHidding());
		assertEquals(".findsupply.QuoteListActivity", startedBy(main.findViewById(R.id.rl_tomyquote)));
		assertEquals(".waybill.activity.WaybillFragmentActivity", startedBy(main.findViewById(R.id.rl_waybill)));
	}
}
