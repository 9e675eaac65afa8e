/*
 * Walks each job of finding supply end to end across the real screens: browsing and filtering the
 * supply list, goods details, quoting and cancelling, the driver's quote list, the route map and
 * navigation, enterprise details and nearby gardens. Most tests start from supplyList(DR1) or
 * main(DR1) and move between screens with open and details. Results are checked on screen by view
 * id, and on the server through quote(...) and list(...). Async loads are awaited with until,
 * loaded or filled before any assertion. The tests depend on the same seeded data, for example
 * gd0001 on 杭州市 to 苏州市 and gd0005 already quoted at 2500 by dr0001.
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
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextureMapView;
import com.cyvonia.kzwlg.driverclient.AppHarness;
import com.cyvonia.kzwlg.driverclient.DriverTestRunner;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.findenterprise.FindEnterpriseActivity;
import com.cyvonia.kzwlg.driverclient.nearbygarden.NearbyGardenActivity;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseRatingListActivity;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/**
 * One test per job of finding supply: from the launcher through the real screens against
 * the server stand-in.
 */
@RunWith(DriverTestRunner.class)
public class SupplyJobsTest {

	@Test
	public void browseSupplyListsTheMatchingGoodsAndKeepsTheFilters() throws Exception {
		// The list opens unfiltered, and 广州市 goods are expected to stay out of it.
		FindSupplyListActivity list = supplyList(DR1);
		// whole-vehicle goods open on the server, newest first
		assertNotNull(text(list, "苏州市"));
		assertNotNull(text(list, "上海市"));
		assertNotNull(text(list, "面议"));
		assertNull(text(list, "广州市"));

		// The car-length choice comes from a dialog, and loaded waits for the list to reload
		// before the checks.
		list.findViewById(R.id.carlength).performClick();
		AppHarness.pump(100, 100, null);
		clickRow(text(dialog().getWindow().getDecorView(), "9.6米"));
		loaded(list);
		assertEquals("9.6米", textOf(list, R.id.tv_carlength));
		assertNotNull(text(list, "苏州市"));
		// With 9.6米 chosen, the 上海市 goods drop out while 苏州市 stays.
		assertNull("7.7 m goods left out", text(list, "上海市"));

		// Switching to bulk shows 南京市 and hides 苏州市.
		list.findViewById(R.id.btn_bulk).performClick();
		loaded(list);
		assertNotNull("bulk goods of any length", text(list, "南京市"));
		assertNull(text(list, "苏州市"));
		// The saved filter in the "filtershare" pref is JSON, and its carlength is still 9.6 after
		// the switch to bulk.
		assertEquals(9.6, new JSONObject(new SharedPrefsUtils(list).getValuesByKey("filtershare"))
				.getDouble("carlength"), 0.001);
	}

	@Test
	public void supplyDetailsShowTheGoodsAndDialTheShipper() throws Exception {
		SupplyDetailsActivity details = details(supplyList(DR1), "苏州市");
		assertEquals("杭州顺达物流有限公司", textOf(details, R.id.tv_enterprise_name));
		assertEquals("0571-55550101", textOf(details, R.id.tv_enterprise_phonenum));
		assertEquals("杭州市", textOf(details, R.id.tv_startPlace_city));
		assertEquals("苏州市", textOf(details, R.id.tv_endPlace_city));
		assertEquals("日用百货 10-12吨", textOf(details, R.id.tv_des_weight));
		assertEquals("厢式货车9.6米", textOf(details, R.id.tv_carlength_type));
		assertEquals("3000元/车", textOf(details, R.id.tv_price));
		assertEquals("我要报价", textOf(details, R.id.btn_quote));
		// The driver has no quote on gd0001 yet, so only "我要报价" shows and the cancel button is
		// hidden.
		assertFalse(shown(details, R.id.btn_cancel_quote));

		// With CALL_PHONE granted, the phone icon is expected to start ACTION_CALL directly with
		// the shown number.
		shadowOf(details.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
		details.findViewById(R.id.img_phone).performClick();
		Intent call = startedIntent();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0571-55550101", call.getDataString());
	}

	@Test
	public void quoteSendsThePriceAndTheDetailsShowIt() throws Exception {
		SupplyDetailsActivity details = details(supplyList(DR1), "苏州市");
		// The quote screen takes its route text and price unit from the goods the details show.
		QuoteActivity quote = (QuoteActivity) open(details, R.id.btn_quote);
		assertEquals("杭州市-苏州市", textOf(quote, R.id.tv_src_dest));
		assertEquals("元/车", textOf(quote, R.id.tv_quote_unit));
		((EditText) quote.findViewById(R.id.edt_quote)).setText("2900");
		quote.findViewById(R.id.btn_quote).performClick();
		// finished polls for the quote screen to close, and the toast text becomes the failure
		// message.
		assertTrue(toast(), finished(quote));

		// A first quote is stored with version 1 and the entered price.
		JSONObject stored = quote("gd0001", "dr0001");
		assertEquals(2900, stored.getDouble("price"), 0.001);
		assertEquals(1, stored.getLong("version"));
		// The details change only after the quote screen's result is delivered: they then show the
		// price and the labels for re-quoting and cancelling.
		deliverResultAndPump(details, quote);
		assertEquals("2900元/车", textOf(details, R.id.tv_myquote));
		assertEquals("重新报价", textOf(details, R.id.btn_quote));
		assertEquals("取消报价", textOf(details, R.id.btn_cancel_quote));
	}

	@Test
	public void cancelQuoteFromTheDetailsRemovesItOnTheServer() throws Exception {
		// The "面议" row is gd0005, which dr0001 has already quoted at 2500, so the cancel button is
		// there from the start.
		SupplyDetailsActivity details = details(supplyList(DR1), "面议");
		assertEquals("2500元/车", textOf(details, R.id.tv_myquote));
		details.findViewById(R.id.btn_cancel_quote).performClick();
		assertEquals("您确定取消对南京市-杭州市这条货源的报价？", dialogMessage());
		confirm();
		assertTrue(until(() -> "报价已取消".equals(toast())));
		// After the server confirms, no quote for gd0005 remains, and the buttons return to the
		// unquoted state.
		assertNull(quote("gd0005", "dr0001"));
		assertEquals("我要报价", textOf(details, R.id.btn_quote));
		assertFalse(shown(details, R.id.btn_cancel_quote));
	}

	@Test
	public void myQuotesListTheDriversQuotesAndOpenTheirDetails() throws Exception {
		// My quotes opens from the current tab of the main screen.
		final QuoteListActivity quotes = (QuoteListActivity) open(current(main(DR1)), R.id.rlyt_myquote);
		// Quotes on goods that were withdrawn or changed stay listed with those states.
		assertTrue(until(() -> text(quotes, "货源已失效") != null));
		assertNotNull(text(quotes, "货源已更新"));
		assertNotNull(text(quotes, "2500元/车"));
		assertNotNull(text(quotes, "(承运30吨)"));

		clickRow(text(quotes, "2500元/车"));
		SupplyDetailsActivity details = (SupplyDetailsActivity) AppHarness.next(500, 5000);
		// filled waits for the details of the clicked quote's goods to load.
		filled(details);
		assertEquals("南京通达货运有限公司", textOf(details, R.id.tv_enterprise_name));
		assertEquals("取消报价", textOf(details, R.id.btn_cancel_quote));
	}

	@Test
	public void routeMapShowsTheDrivingRouteAndHandsOverToNavigation() throws Exception {
		SupplyDetailsActivity details = details(supplyList(DR1), "苏州市");
		// The distance on the details is a rounded estimate; the route screen works out its own
		// length.
		assertEquals("约121公里", textOf(details, R.id.tv_distance));
		final TrackActivity track = (TrackActivity) open(details, R.id.distanceLayout);
		// The route is computed asynchronously, so tv_route_single is polled until it shows.
		assertTrue(until(() -> shown(track, R.id.tv_route_single)));
		assertEquals("杭州市-苏州市", textOf(track, R.id.tv_route));
		assertTrue(textOf(track, R.id.tv_route_single), textOf(track, R.id.tv_route_single).endsWith("公里"));

		assertTrue("the steps can be browsed", shown(track, R.id.next));
		track.findViewById(R.id.next).performClick();
		TextureMapView map = (TextureMapView) track.findViewById(R.id.bmapsView);
		// Stepping with next puts a view with the text "提示" inside the map view.
		assertTrue(text(map, "提示") != null);

		// The log is cleared so that only this navigation request's entries are joined and
		// searched.
		ShadowLog.clear();
		track.findViewById(R.id.btn_navi).performClick();
		track.findViewById(R.id.pic_choose_photograph_layout).performClick();
		String trip = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaiduMapNavigation")) {
			trip += item.msg;
		}
		// The navigation request must carry the destination latitude of 苏州.
		assertTrue("the trip to 苏州 went to the navigation service: " + trip, trip.contains("latitude: 31.299"));
	}

	@Test
	public void enterpriseDetailsCollectAndShowRatings() throws Exception {
		SupplyDetailsActivity details = details(supplyList(DR1), "苏州市");
		final EnterpriseInfoDetailActivity en = (EnterpriseInfoDetailActivity) open(details, R.id.enterpriseLayout);
		// The rating arrives asynchronously, so it serves as the sign that the enterprise has
		// loaded.
		assertTrue(until(() -> "4.5".equals(textOf(en, R.id.tv_rateReliable_value))));
		assertEquals("杭州顺达物流有限公司", textOf(en, R.id.tv_enterprise_name));
		assertTrue(shown(en, R.id.img_fkp));

		// The collect icon toggles: the first click stores one collections record for en0001, and
		// the second click removes it.
		en.findViewById(R.id.img_collect).performClick();
		assertTrue(until(() -> "收藏成功".equals(toast())));
		assertEquals(1, list("collections", "enterprise", "en0001").length());
		en.findViewById(R.id.img_collect).performClick();
		assertTrue(until(() -> "已取消收藏".equals(toast())));
		assertEquals(0, list("collections", "enterprise", "en0001").length());

		final EnterpriseRatingListActivity ratings = (EnterpriseRatingListActivity) open(en, R.id.rateValueLayout);
		assertTrue(until(() -> text(ratings, "装货快，结算及时") != null));
		assertNotNull(text(ratings, "赵师傅"));

		// The share icon is expected to open a dialog.
		en.findViewById(R.id.img_share).performClick();
		assertNotNull("the share sheet", dialog());
	}

	@Test
	public void nearbyGardensShowOnTheMapAndListTheirEnterprises() throws Exception {
		// The fixed location sets where the nearby search centres.
		locateAt(30.2741, 120.1551);
		ActivityGroup main = main(DR1);
		final NearbyGardenActivity gardens = (NearbyGardenActivity) open(tab(main, R.id.img_discover), R.id.rl_nearbyGarden);
		final BaiduMap map = ((TextureMapView) gardens.findViewById(R.id.bmapsView)).getMap();
		// Three overlays are expected once the gardens load, and the garden marker is the one with
		// z-index 0.
		assertTrue(until(() -> map.getOverlays().size() == 3));
		Marker garden = null;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay.getZIndex() == 0) {
				garden = (Marker) overlay;
			}
		}
		assertTrue(map.performMarkerClick(garden));
		View popup = gardens.findViewById(R.id.bgLayout);
		assertEquals("杭州传化公路港", ((android.widget.TextView) popup.findViewById(R.id.tv_name)).getText().toString());

		// Clicking the marker's popup opens the enterprises of that garden, and a row opens one
		// enterprise's details.
		final FindEnterpriseActivity enterprises = (FindEnterpriseActivity) open(popup);
		assertTrue(until(() -> text(enterprises, "杭州顺达物流有限公司") != null));
		assertNotNull(text(enterprises, "杭州远航货运代理有限公司"));
		EnterpriseInfoDetailActivity en = (EnterpriseInfoDetailActivity) open(row(text(enterprises, "杭州远航货运代理有限公司")));
		assertTrue(until(() -> "0571-86660102".equals(textOf(en, R.id.tv_enterprise_phonenum))));
	}
}
