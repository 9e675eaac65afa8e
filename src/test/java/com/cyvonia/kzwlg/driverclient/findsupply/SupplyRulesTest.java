/*
 * Drives the supply screens through Robolectric, as a located driver or as a guest, and checks
 * list paging, the goods-type and start-city filters, the login and vehicle gates, the quote and
 * accept flows, the handling of changed or deleted goods, the nearby-garden map and the route map.
 * Each test starts from the main screen through SupplySteps and AppHarness, then acts on views and
 * dialogs. It waits with until or pump so the looper can deliver server replies, and checks both
 * the screen and the harness store through quote. Store edits made with add or patch before a
 * screen opens, or before a button is pressed, are what lead each test into the branch it checks.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import static com.cyvonia.kzwlg.driverclient.AppHarness.*;
import static com.cyvonia.kzwlg.driverclient.findsupply.SupplySteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.TextureMapView;
import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.nearbygarden.NearbyGardenActivity;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rules, branches and error paths the supply jobs rest on.
 */
@RunWith(DriverTestRunner.class)
public class SupplyRulesTest {

	/**
	 * Counts the wrapped adapter rather than the ListView, so header and footer views such as the
	 * load-more row are not counted and 20 means twenty supply rows.
	 */
	private static int rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.listview);
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount();
	}

	/** 22 more whole-vehicle supplies: with the seed's, a page of 20 and five more. */
	private static void addWholeVehicleSupplies() throws Exception {
		// Adds 22 goods of type 1 (whole vehicle) from 宁波市 to 上海市, each with its own price and
		// publish time. The paging test then expects 25 whole-vehicle rows in all: a first page of
		// 20 and a second page of 5.
		for (int i = 0; i < 22; i++) {
			// The rows go into the store's "supplies" collection before the list opens, so the
			// list's first request already sees them.
			add("supplies", new JSONObject().put("enterprise", "en0101").put("state", 0).put("version", 1)
					.put("goodstype", 1).put("startcitycode", "330200").put("startcity", "宁波市")
					.put("endcitycode", "310100").put("endcity", "上海市").put("goodsdes", "配件" + i)
					.put("price", 1000 + i).put("publishtime", 1797000000000L + i));
		}
	}

	@Test
	public void supplyComesTwentyAPageWithLoadMoreAndPullToRefresh() throws Exception {
		Activity home = current(main(DR1));
		addWholeVehicleSupplies();
		final FindSupplyListActivity list = (FindSupplyListActivity) open(home, R.id.rlyt_findsupply);
		loaded(list);
		assertEquals(20, rows(list));

		ListView view = (ListView) list.findViewById(R.id.listview);
		// Selecting the last position brings the load-more footer on screen, and the pump lets the
		// list lay out before the footer row is clicked.
		view.setSelection(view.getCount() - 1);
		AppHarness.pump(100, 100, null);
		clickRow(text(list, "查看更多"));
		// 20 rows plus a second page of 5 gives 25. Once no further page exists, the footer text
		// disappears.
		assertTrue(until(() -> rows(list) == 25));
		assertNull("no more to load", text(list, "查看更多"));

		view.setSelection(0);
		AppHarness.pump(100, 100, null);
		long t = SystemClock.uptimeMillis();
		// From the top position, a down at y 100, a move to y 500 and an up within 100 ms make a
		// downward drag that the list takes as pull-to-refresh. The list reloads from the first
		// page, so the count drops from 25 back to 20.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 500, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 500, 0));
		assertTrue(until(() -> rows(list) == 20));
	}

	@Test
	public void theGoodsTypeStaysWhileAPageIsStillLoading() throws Exception {
		Activity home = current(main(DR1));
		addWholeVehicleSupplies();
		final FindSupplyListActivity list = (FindSupplyListActivity) open(home, R.id.rlyt_findsupply);
		loaded(list);
		ListView view = (ListView) list.findViewById(R.id.listview);
		view.setSelection(view.getCount() - 1);
		AppHarness.pump(100, 100, null);
		clickRow(text(list, "查看更多"));
		// The bulk button is pressed while the load-more request is still pending, so the list
		// refuses the switch with a toast and keeps the whole-vehicle type.
		list.findViewById(R.id.btn_bulk).performClick();
		assertEquals("货源列表正在刷新,请稍后重试", toast());
		assertTrue("the next whole-vehicle page is appended", until(() -> rows(list) == 25));
	}

	@Test
	public void startCityFilterComesFromTheDistrictPickerAndIsKept() throws Exception {
		FindSupplyListActivity list = supplyList(DR1);
		final Activity xzqh = open(list, R.id.startcity);
		assertTrue(xzqh instanceof XzqhActivity);
		// The province and then the city are chosen row by row, with a pump after each click so
		// the picker can load the next level.
		for (String name : new String[] { "浙江省", "杭州市" }) {
			assertTrue(name, until(() -> text(xzqh, name) != null));
			clickRow(text(xzqh, name));
			AppHarness.pump(200, 300, null);
		}
		// If choosing the city has not already closed the picker, the 全市 row is clicked to take
		// the whole city.
		if (!xzqh.isFinishing()) {
			clickRow(text(xzqh, "全市"));
		}
		assertTrue(finished(xzqh));
		// The picker's result goes back to the list, which reloads with the start-city filter
		// applied.
		deliverResultAndPump(list, xzqh);
		loaded(list);
		assertEquals("杭州市", textOf(list, R.id.tv_startcity));
		assertNotNull(text(list, "苏州市"));
		assertNull("goods from 南京市 left out", text(list, "面议"));

		// a new list starts from the kept filter
		list.finish();
		// A new main screen and a new list show the same start city and the same filtered rows, so
		// the filter outlives the list activity.
		FindSupplyListActivity again = (FindSupplyListActivity) open(current(main(DR1)), R.id.rlyt_findsupply);
		loaded(again);
		assertEquals("杭州市", textOf(again, R.id.tv_startcity));
		assertNull(text(again, "面议"));
	}

	@Test
	public void aGuestIsAskedToLogInBeforeTheDetails() throws Exception {
		// An empty identity opens the app as a guest. Tapping a row raises the verification
		// dialog, and no details screen is started.
		FindSupplyListActivity list = supplyList("");
		clickRow(text(list, "苏州市"));
		AppHarness.pump(100, 100, null);
		assertEquals("使用此功能需验证身份，是否验证？", dialogMessage());
		assertNull(startedIntent());
	}

	@Test
	public void fixedPriceWholeVehicleGoodsAreTakenAtTheirPrice() throws Exception {
		// The 上海市 row is fixed-price whole-vehicle goods. Accepting it needs only a confirm, and
		// the stored quote takes the goods' own price of 2800 without any price being entered.
		final SupplyDetailsActivity details = details(supplyList(DR1), "上海市");
		assertEquals("一口价", textOf(details, R.id.tv_priceStr));
		assertEquals("承接货源", textOf(details, R.id.btn_quote));
		details.findViewById(R.id.btn_quote).performClick();
		assertEquals("是否确定承接货源？", dialogMessage());
		confirm();
		assertTrue(until(() -> "承接货源成功".equals(toast())));
		assertEquals(2800, quote("gd0002", "dr0001").getDouble("price"), 0.001);
		assertEquals("取消承接", textOf(details, R.id.btn_cancel_quote));
		assertFalse(shown(details, R.id.btn_quote));
	}

	@Test
	public void bulkGoodsAreQuotedWithAQuantity() throws Exception {
		FindSupplyListActivity list = supplyList(DR1);
		list.findViewById(R.id.btn_bulk).performClick();
		loaded(list);
		// After the switch to bulk, the 南京市 row opens bulk goods. Its quote screen hides the price
		// input and refuses to send without a quantity.
		SupplyDetailsActivity details = details(list, "南京市");
		QuoteActivity quote = (QuoteActivity) open(details, R.id.btn_quote);
		assertFalse("a fixed price is not entered", shown(quote, R.id.rl_quote_input));
		quote.findViewById(R.id.btn_quote).performClick();
		assertEquals("请输入承运量", toast());

		((EditText) quote.findViewById(R.id.edt_quantity)).setText("20");
		quote.findViewById(R.id.btn_quote).performClick();
		assertTrue(toast(), finished(quote));
		// The stored quote has the goods' price of 180, the quantity of 20 from the field, and
		// quotetype 1. The details then show the quantity and offer to change it.
		JSONObject stored = quote("gd0004", "dr0001");
		assertEquals(180, stored.getDouble("price"), 0.001);
		assertEquals(20, stored.getDouble("quantity"), 0.001);
		assertEquals(1, stored.getInt("quotetype"));
		deliverResultAndPump(details, quote);
		assertEquals("20吨", textOf(details, R.id.tv_myquantity));
		assertEquals("修改承运量", textOf(details, R.id.btn_quote));
	}

	@Test
	public void aDriverWithoutAVerifiedVehicleGetsTheAddCarDialog() throws Exception {
		// DR2 has no vehicle, so the quote button shows the add-vehicle dialog, starts no screen
		// and stores no quote.
		SupplyDetailsActivity details = details(supplyList(DR2), "苏州市");
		details.findViewById(R.id.btn_quote).performClick();
		assertEquals("请先添加车辆并且审核通过后,再进行报价", dialogMessage());
		assertNull(startedIntent());
		assertNull(quote("gd0001", "dr0002"));
	}

	@Test
	public void goodsChangedWhileQuotingAreShownAfresh() throws Exception {
		SupplyDetailsActivity details = details(supplyList(DR1), "苏州市");
		// The goods move to version 2 with price 3200 after the details loaded version 1. The
		// quote of 2900 is therefore refused with the changed-goods dialog and nothing is stored.
		// On return, the details reload and show 3200.
		patch("supplies", "gd0001", new JSONObject().put("version", 2).put("price", 3200));
		QuoteActivity quote = (QuoteActivity) open(details, R.id.btn_quote);
		((EditText) quote.findViewById(R.id.edt_quote)).setText("2900");
		quote.findViewById(R.id.btn_quote).performClick();
		assertTrue(until(() -> dialogMessage() != null));
		assertEquals("当前货源已被货主修改，请查看最新的货源信息后再报价", dialogMessage());
		confirm();
		assertTrue(finished(quote));
		assertNull(quote("gd0001", "dr0001"));
		deliverResultAndPump(details, quote);
		assertEquals("货源数据已更新", toast());
		assertEquals("3200元/车", textOf(details, R.id.tv_price));
		assertEquals("整车", textOf(details, R.id.tv_supply_type));
	}

	@Test
	public void deletedGoodsEndTheAcceptWithTheirState() throws Exception {
		final SupplyDetailsActivity details = details(supplyList(DR1), "上海市");
		// Setting state -1 after the details loaded means the first confirm starts an accept that
		// the server answers with the deleted-goods dialog. The second confirm closes the details.
		patch("supplies", "gd0002", new JSONObject().put("state", -1));
		details.findViewById(R.id.btn_quote).performClick();
		confirm();
		assertTrue(until(() -> "当前货源已被货主删除，去看看别的货源吧".equals(dialogMessage())));
		confirm();
		assertTrue(finished(details));
		// The default of 0 tells a missing extra apart from the retcode 2 that the details set for
		// deleted goods.
		assertEquals(2, shadowOf(details).getResultIntent().getIntExtra("retcode", 0));
		assertNull(quote("gd0002", "dr0001"));
	}

	@Test
	public void aQuoteIsCancelledFromTheListBySwipe() throws Exception {
		final QuoteListActivity quotes = (QuoteListActivity) open(current(main(DR1)), R.id.rlyt_myquote);
		assertTrue(until(() -> text(quotes, "2500元/车") != null));
		// The row's swipe-revealed delete area is clicked directly; its dialog names the route of
		// the quoted goods.
		row(text(quotes, "2500元/车")).findViewById(R.id.deleteLayout).performClick();
		assertEquals("您确定取消对南京市-杭州市这条货源的报价？", dialogMessage());
		confirm();
		assertTrue(until(() -> text(quotes, "2500元/车") == null));
		assertNull(quote("gd0005", "dr0001"));
		// Only the cancelled quote leaves the list; other quotes whose goods are no longer valid
		// stay listed.
		assertNotNull(text(quotes, "货源已失效"));
	}

	@Test
	public void noGardenNearbyStillClosesTheLoadingDialog() throws Exception {
		// The location is placed at 39.9042, 116.4074 so that the garden search returns nothing.
		locateAt(39.9042, 116.4074);
		ActivityGroup main = main(DR1);
		final NearbyGardenActivity gardens = (NearbyGardenActivity) open(tab(main, R.id.img_discover), R.id.rl_nearbyGarden);
		// The wait ends once the latest dialog is either not a progress dialog or no longer
		// showing. The settle afterwards lets pending work run, so a dialog that is shown again
		// late would still fail the next check.
		assertTrue(until(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing()));
		AppHarness.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("only the driver's own marker", 1,
				((TextureMapView) gardens.findViewById(R.id.bmapsView)).getMap().getOverlays().size());
	}

	@Test
	public void theRouteToTheStartPlaceStartsAtTheDriversPosition() throws Exception {
		// At 30.2400, 120.1000 the driver is located, so the start row offers the map and the
		// route runs from the current position to 杭州市.
		locateAt(30.2400, 120.1000);
		SupplyDetailsActivity details = details(supplyList(DR1), "苏州市");
		assertTrue("the start row opens the map once the driver is located", shown(details, R.id.img_startPlace_loc));
		final TrackActivity track = (TrackActivity) open(details, R.id.startPlaceLayout);
		assertEquals("当前位置-杭州市", textOf(track, R.id.tv_route));
		// The single-route distance view appears once the route search answers, and its text ends
		// in the kilometre unit.
		assertTrue(until(() -> shown(track, R.id.tv_route_single)));
		assertTrue(textOf(track, R.id.tv_route_single), textOf(track, R.id.tv_route_single).endsWith("公里"));
	}

	@Test
	public void theRouteMapShowsAgainAfterAQuickPauseAndResume() throws Exception {
		SupplyDetailsActivity details = details(supplyList(DR1), "苏州市");
		final TrackActivity track = (TrackActivity) open(details, R.id.distanceLayout);
		assertTrue(until(() -> shown(track, R.id.tv_route_single)));
		// A bare Instrumentation calls pause and resume straight on the activity, without
		// Robolectric's lifecycle controller. After a 500 ms pump, the map view must be visible
		// again.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(track);
		instrumentation.callActivityOnResume(track);
		AppHarness.pump(500, 500, null);
		assertTrue(shown(track, R.id.bmapsView));
	}
}
