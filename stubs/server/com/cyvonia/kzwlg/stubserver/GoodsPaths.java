// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Goods (货源) that shippers post, and the drivers' quotes on them.
 * "supplies": recid, enterprise, state (0 open, 2 traded, -1 deleted by the shipper), version (goes up
 * with each change by the shipper), goodstype (1 整车, 2 大宗), isfixedprice, startcitycode/startcity,
 * startplace {lat, lng, address}, the same for end, goodsdes, weight1/2, volume1/2, unit (1 吨, 2 方),
 * price, pricetype (0 per car, 1 per unit, 2 per ton, 3 per cube), cartypecode, cartype, carlength
 * (0: any), loadingtime, publishtime, memo, onlyvehicle, payoffline.
 * "quotes": goods, driver, price, quotetype, quantity, version (of the goods quoted), time, position;
 * one per driver and goods. A quote's state: 0 valid, 1 goods traded, 2 goods changed since, 3 goods
 * deleted. The distance is the straight line from start to end place, in km.
 */
public class GoodsPaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/goods/search", this::search);	// Goods.Search
		paths.put("/servlets/dr/goods/details", this::details);	// Goods.Details
		paths.put("/servlets/dr/goods/quote", this::quote);	// Goods.Quote
		paths.put("/servlets/dr/goods/quote/cancel", this::cancelQuote);	// Goods.CancelQuote
		paths.put("/servlets/dr/goods/quote/myrecords", this::myQuotes);	// Goods.MyQuote
	}

	/** Open goods matching the filters, newest first, one page; no login needed. */
	private JSONObject search(Req r) throws Exception {
		JSONObject q = r.reqdata();
		JSONObject driver = r.driverOrNull();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : r.store.all("supplies")) {
			if (g.optInt("state") != 0
					|| !OldSupplyPaths.onRoute(g, q.optString("startcitycode"), q.optString("endcitycode"), q.optBoolean("isfuzzy"))
					|| q.has("goodstype") && g.optInt("goodstype") != q.optInt("goodstype")
					|| q.optString("cartypecode").length() > 0 && g.optString("cartypecode").length() > 0
							&& !g.optString("cartypecode").equals(q.optString("cartypecode"))
					|| q.optDouble("carlength", 0) > 1 && g.optDouble("carlength", 0) > 0
							&& Math.abs(g.optDouble("carlength") - q.optDouble("carlength")) > 0.05) {
				continue;
			}
			found.add(g);
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("publishtime"), a.optLong("publishtime"));
			}
		});
		int offset = Math.max(0, q.optInt("offset"));
		int limit = q.optInt("limit", 20);
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			JSONObject g = found.get(i);
			JSONObject row = goodsRow(r.store, g);
			row.put("hasquote", driver != null && quoteOf(r.store, g, driver) != null);
			// the older matched list reads the places, the enterprise and the version too
			row.put("startplace", place(g.optString("startcity"), g.optJSONObject("startplace")))
					.put("endplace", place(g.optString("endcity"), g.optJSONObject("endplace")))
					.put("enterprise", enterpriseView(r.store, g.optString("enterprise"), driver)).put("version", g.optLong("version"));
			list.put(row);
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < found.size());
	}

	/** The goods in full, with the enterprise and this driver's own quote (myquote, quantity, quotetype). */
	private JSONObject details(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject g = goods(r.store, r.reqdata().optString("recid"));
		JSONObject view = goodsView(r.store, g);
		JSONObject quote = quoteOf(r.store, g, driver);
		view.put("myquote", quote != null ? quote.optDouble("price") : 0);
		view.put("quantity", quote != null ? quote.optDouble("quantity", 0) : 0);
		view.put("quotetype", quote != null ? quote.optInt("quotetype") : 0);
		view.put("enterprise", enterpriseView(r.store, g.optString("enterprise"), driver));
		return view;
	}

	/**
	 * A quote, or a new one replacing the driver's earlier quote. The vehicle must be verified; goods
	 * deleted give retcode 2, goods changed since the version the driver saw give retcode 1 with the
	 * goods as they are now. Fixed-price goods are taken at their own price; bulk goods need a quantity.
	 */
	private JSONObject quote(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		if (driver.optInt("vehiclelicstate") != 2) {
			throw new Req.Fail(2201, "请先添加车辆并且审核通过后,再进行报价");
		}
		JSONObject g = r.store.byId("supplies", q.optString("goods"));
		if (g == null || g.optInt("state") == -1) {
			throw new Req.Fail(2, "当前货源已被货主删除，去看看别的货源吧");
		}
		if (g.optInt("state") == 2) {
			throw new Req.Fail(2202, "该货源已成交，不能再报价");
		}
		if (q.optLong("version") != g.optLong("version")) {
			JSONObject view = goodsView(r.store, g);
			view.put("enterprise", enterpriseView(r.store, g.optString("enterprise"), driver));
			throw new Req.Fail(1, "当前货源已被货主修改，请查看最新的货源信息后再报价", view);
		}
		boolean fixed = g.optBoolean("isfixedprice");
		double price = fixed ? g.optDouble("price", 0) : q.optDouble("price", 0);
		if (!(price > 0)) {
			throw new Req.Fail(2001, "请输入正确的报价");
		}
		double quantity = q.optDouble("quantity", 0);
		if (g.optInt("goodstype") == 2 && !(quantity > 0)) {
			throw new Req.Fail(2001, "请输入承运量");
		}
		int quotetype = q.has("quotetype") ? q.optInt("quotetype") : (fixed && g.optInt("pricetype") != 0 ? 1 : 0);
		JSONObject quote = quoteOf(r.store, g, driver);
		if (quote == null) {
			quote = r.store.add("quotes", new JSONObject().put("goods", g.optString("recid"))
					.put("driver", driver.optString("recid")));
		}
		quote.put("price", price).put("quotetype", quotetype).put("quantity", quantity > 0 ? quantity : 0)
				.put("version", g.optLong("version")).put("time", r.store.now());
		if (q.has("position")) {
			quote.put("position", q.optJSONObject("position"));
		}
		return null;
	}

	private JSONObject cancelQuote(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject g = goods(r.store, r.reqdata().optString("goods"));
		JSONObject quote = quoteOf(r.store, g, driver);
		if (quote == null) {
			throw new Req.Fail(2203, "您没有对该货源报价");
		}
		r.store.remove("quotes", quote);
		return null;
	}

	/** The driver's quotes, newest first, one page, each with its state and its goods. */
	private JSONObject myQuotes(Req r) throws Exception {
		JSONObject driver = r.driver();
		List<JSONObject> quotes = new ArrayList<JSONObject>();
		for (JSONObject quote : r.store.findAll("quotes", "driver", driver.optString("recid"))) {
			if (r.store.byId("supplies", quote.optString("goods")) != null) {
				quotes.add(quote);
			}
		}
		Collections.sort(quotes, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		int offset = Math.max(0, r.reqdata().optInt("offset"));
		int limit = r.reqdata().optInt("limit", 20);
		JSONArray list = new JSONArray();
		for (int i = offset; i < quotes.size() && i < offset + limit; i++) {
			JSONObject quote = quotes.get(i);
			JSONObject g = r.store.byId("supplies", quote.optString("goods"));
			JSONObject goods = goodsRow(r.store, g);
			for (String key : new String[] { "cartypecode", "memo", "onlyvehicle", "payoffline", "state", "goodstype",
					"version" }) {
				goods.put(key, g.opt(key) != null ? g.opt(key) : JSONObject.NULL);
			}
			goods.put("quantity", quote.optDouble("quantity", 0));
			list.put(new JSONObject().put("price", quote.optDouble("price")).put("quotetype", quote.optInt("quotetype"))
					.put("quantity", quote.optDouble("quantity", 0)).put("time", quote.optLong("time"))
					.put("state", quoteState(quote, g)).put("goods", goods));
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < quotes.size());
	}

	static int quoteState(JSONObject quote, JSONObject g) {
		if (g.optInt("state") == -1) {
			return 3;
		}
		if (g.optInt("state") == 2) {
			return 1;
		}
		return quote.optLong("version") != g.optLong("version") ? 2 : 0;
	}

	private static JSONObject goods(Store store, String recid) throws Req.Fail {
		JSONObject g = store.byId("supplies", recid);
		if (g == null) {
			throw new Req.Fail(2204, "货源不存在");
		}
		return g;
	}

	static JSONObject quoteOf(Store store, JSONObject g, JSONObject driver) {
		for (JSONObject quote : store.findAll("quotes", "goods", g.optString("recid"))) {
			if (quote.optString("driver").equals(driver.optString("recid"))) {
				return quote;
			}
		}
		return null;
	}

	/** A code filters its own district and those under it: 330000 takes 330100 and 330106; "" takes all. */
	private static boolean inDistrict(String code, String filter) {
		if (filter.length() == 0) {
			return true;
		}
		String prefix = filter;
		while (prefix.endsWith("00") && prefix.length() > 2) {
			prefix = prefix.substring(0, prefix.length() - 2);
		}
		return code.startsWith(prefix);
	}

	/** A goods row as the search list shows it. */
	private static JSONObject goodsRow(Store store, JSONObject g) throws Exception {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "recid", "startcity", "endcity", "goodsdes", "cartype", "loadingtime",
				"publishtime" }) {
			row.put(key, g.opt(key) != null ? g.opt(key) : JSONObject.NULL);
		}
		for (String key : new String[] { "weight1", "weight2", "volume1", "volume2", "price", "carlength" }) {
			row.put(key, g.optDouble(key, 0));
		}
		row.put("unit", g.optInt("unit", 1)).put("pricetype", g.optInt("pricetype"));
		JSONObject en = store.byId("enterprises", g.optString("enterprise"));
		row.put("enname", en != null ? en.optString("name") : "").put("hasclaim", en != null && en.optBoolean("hasclaim"));
		row.put("distance", distanceKm(g));
		return row;
	}

	/** The goods in full, without the enterprise and the driver's quote. */
	private static JSONObject goodsView(Store store, JSONObject g) throws Exception {
		JSONObject view = goodsRow(store, g);
		view.put("version", g.optLong("version"));
		view.put("startplace", place(g.optString("startcity"), g.optJSONObject("startplace")));
		view.put("endplace", place(g.optString("endcity"), g.optJSONObject("endplace")));
		for (String key : new String[] { "cartypecode", "memo" }) {
			view.put(key, g.optString(key));
		}
		view.put("onlyvehicle", g.optBoolean("onlyvehicle")).put("payoffline", g.optBoolean("payoffline"))
				.put("state", g.optInt("state")).put("goodstype", g.optInt("goodstype"))
				.put("isfixedprice", g.optBoolean("isfixedprice"));
		return view;
	}

	private static JSONObject place(String city, JSONObject p) throws Exception {
		JSONObject place = new JSONObject().put("city", city);
		if (p != null) {
			place.put("lat", p.optDouble("lat", 0)).put("lng", p.optDouble("lng", 0)).put("address", p.optString("address"));
		}
		return place;
	}

	/** The enterprise as the goods details carry it, for this driver. */
	static JSONObject enterpriseView(Store store, String recid, JSONObject driver) throws Exception {
		JSONObject en = store.byId("enterprises", recid);
		if (en == null) {
			return null;
		}
		JSONObject view = new JSONObject();
		for (String key : new String[] { "recid", "name", "telephone", "contactway", "location", "garden", "address",
				"avatarfid" }) {
			view.put(key, en.optString(key));
		}
		view.put("photover", en.optLong("photover")).put("lat", en.optDouble("lat", 0)).put("lng", en.optDouble("lng", 0))
				.put("hascorporation", en.optBoolean("hascorporation")).put("hasbizlic", en.optBoolean("hasbizlic"))
				.put("hasorgcode", en.optBoolean("hasorgcode")).put("hasclaim", en.optBoolean("hasclaim"))
				.put("credit", EnterprisePaths.average(store, recid, "credit"))
				.put("attitude", EnterprisePaths.average(store, recid, "attitude"))
				.put("goodsofmonth", EnterprisePaths.goodsOfMonth(store, recid))
				.put("cooperated", driver != null && EnterprisePaths.cooperated(store, recid, driver));
		return view;
	}

	/** Straight-line km from start to end place, 0 when either has no point. */
	static int distanceKm(JSONObject g) {
		JSONObject a = g.optJSONObject("startplace");
		JSONObject b = g.optJSONObject("endplace");
		if (a == null || b == null || !a.has("lat") || !b.has("lat")) {
			return 0;
		}
		return (int) Math.round(EnterprisePaths.metres(a.optDouble("lat"), a.optDouble("lng"), b.optDouble("lat"),
				b.optDouble("lng")) / 1000);
	}
}
