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
 * The older find-supply flow: the driver's needs (找货需求, "carreports": driver, startcitycode,
 * startcity, endcitycode, endcity, position, time; one per driver and route) with the open goods
 * matching each, and reports on goods ("goodsreports": goods, driver, content, time; one per driver
 * and goods). End city "000000" is 全国: any end. Goods match a need when their start and end lie in
 * the need's districts (a city takes its districts). The need list also holds, without a recid,
 * the route from the city of the driver's last reported position to 全国.
 */
public class OldSupplyPaths implements Area {

	static final String NATIONWIDE = "000000";
	/** The need list previews this many goods per route. */
	private static final int PREVIEW = 2;

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/goods/searchbyneeds", (Outside) this::searchByNeeds);	// old Path.SearchGoodsByNeeds
		paths.put("/servlets/dr/goods", this::goods);	// old Path.Goods, method "needlist"
		paths.put("/servlets/dr/carreport/delete", this::deleteCarReport);	// old Path.DeleteCarReport
		paths.put("/servlets/dr/goods/report", this::report);	// Goods.Report
		paths.put("/servlets/dr/goods/report/state", this::reportState);	// Goods.ReportState
	}

	/**
	 * Records the driver's need for a route and answers with the goods matching it, in the older
	 * flat form this servlet had (fields beside retcode, no respdata): description, servertime,
	 * startcitycode (taken from the position's city when no start was chosen), hasmore, list.
	 */
	private JSONObject searchByNeeds(Req r) throws Exception {
		try {
			JSONObject driver = r.driver();
			JSONObject q = r.body;
			String start = q.optString("startcity");
			JSONObject position = q.optJSONObject("position");
			if (start.length() == 0 && position != null) {
				start = cityCode(r.store, position.optString("city"));
			}
			if (start.length() == 0 || r.store.find("districts", "code", start) == null) {
				throw new Req.Fail(2001, "请选择出发地");
			}
			String end = q.optString("endcity");
			if (!NATIONWIDE.equals(end) && r.store.find("districts", "code", end) == null) {
				throw new Req.Fail(2001, "请选择目的地");
			}
			JSONObject need = null;
			for (JSONObject n : r.store.findAll("carreports", "driver", driver.optString("recid"))) {
				if (n.optString("startcitycode").equals(start) && n.optString("endcitycode").equals(end)) {
					need = n;
				}
			}
			if (need == null) {
				need = r.store.add("carreports", new JSONObject().put("driver", driver.optString("recid"))
						.put("startcitycode", start).put("startcity", cityName(r.store, start))
						.put("endcitycode", end).put("endcity", cityName(r.store, end)));
			}
			need.put("time", r.store.now());
			if (position != null) {
				need.put("position", position);
			}
			List<JSONObject> found = matching(r.store, start, end);
			int limit = q.optInt("limit", 20);
			JSONArray list = new JSONArray();
			for (int i = 0; i < found.size() && i < limit; i++) {
				list.put(goodsRow(r.store, found.get(i), driver));
			}
			return new JSONObject().put("retcode", 0)
					.put("description", found.isEmpty() ? "该线路暂无货源，已为您记录找货需求" : "为您找到" + found.size() + "条货源")
					.put("servertime", r.store.now()).put("startcitycode", start).put("hasmore", found.size() > limit)
					.put("list", list);
		} catch (Req.Fail f) {
			return new JSONObject().put("retcode", f.code).put("description", f.getMessage());
		}
	}

	/** The older goods servlet: the method names the call; only "needlist" is left. */
	private JSONObject goods(Req r) throws Exception {
		if (!"needlist".equals(r.method())) {
			throw new Req.Fail(2001, "不支持的方法" + r.method());
		}
		JSONObject driver = r.driver();
		JSONArray list = new JSONArray();
		JSONObject position = lastPosition(r.store, driver);
		String here = position != null ? cityCode(r.store, position.optString("city")) : "";
		if (here.length() > 0) {
			list.put(need(r.store, driver, new JSONObject().put("startcitycode", here).put("startcity", cityName(r.store, here))
					.put("endcitycode", NATIONWIDE).put("endcity", cityName(r.store, NATIONWIDE))));
		}
		List<JSONObject> needs = r.store.findAll("carreports", "driver", driver.optString("recid"));
		Collections.sort(needs, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		for (JSONObject n : needs) {
			list.put(need(r.store, driver, n));
		}
		return new JSONObject().put("list", list);
	}

	/** Body {device, recid} of the older form. */
	private JSONObject deleteCarReport(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject need = r.store.byId("carreports", r.body.optString("recid"));
		if (need == null || !need.optString("driver").equals(driver.optString("recid"))) {
			throw new Req.Fail(2001, "该找货需求不存在");
		}
		r.store.remove("carreports", need);
		return null;
	}

	private JSONObject report(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		JSONObject g = r.store.byId("supplies", q.optString("recid"));
		if (g == null) {
			throw new Req.Fail(2204, "货源不存在");
		}
		if (q.optString("content").trim().length() == 0) {
			throw new Req.Fail(2001, "举报内容不能为空");
		}
		if (reportOf(r.store, g, driver) != null) {
			throw new Req.Fail(2205, "您已举报过该货源");
		}
		r.store.add("goodsreports", new JSONObject().put("goods", g.optString("recid"))
				.put("driver", driver.optString("recid")).put("content", q.optString("content").trim())
				.put("time", r.store.now()));
		r.description = "举报成功，我们会尽快核实处理";
		return null;
	}

	private JSONObject reportState(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject g = r.store.byId("supplies", r.reqdata().optString("recid"));
		if (g == null) {
			throw new Req.Fail(2204, "货源不存在");
		}
		return new JSONObject().put("isreport", reportOf(r.store, g, driver) != null);
	}

	/** A need as the list shows it: its route, how many goods match, the first of them. */
	private static JSONObject need(Store store, JSONObject driver, JSONObject n) throws Exception {
		List<JSONObject> found = matching(store, n.optString("startcitycode"), n.optString("endcitycode"));
		JSONArray goods = new JSONArray();
		for (int i = 0; i < found.size() && i < PREVIEW; i++) {
			goods.put(goodsRow(store, found.get(i), driver));
		}
		JSONObject view = new JSONObject().put("recid", n.optString("recid"));
		for (String key : new String[] { "startcity", "startcitycode", "endcity", "endcitycode" }) {
			view.put(key, n.optString(key));
		}
		return view.put("count", found.size()).put("list", goods);
	}

	/** Open goods on the route, newest first. */
	static List<JSONObject> matching(Store store, String start, String end) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : store.all("supplies")) {
			if (g.optInt("state") == 0 && inDistrict(g.optString("startcitycode"), start)
					&& inDistrict(g.optString("endcitycode"), end)) {
				found.add(g);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("publishtime"), a.optLong("publishtime"));
			}
		});
		return found;
	}

	/**
	 * Goods.Search's route filter: the goods on the route, or with fuzzy (the older matched list
	 * widening to 附近货源) those within the route's provinces that are not on the route itself.
	 */
	static boolean onRoute(JSONObject g, String start, String end, boolean fuzzy) {
		boolean exact = inDistrict(g.optString("startcitycode"), start) && inDistrict(g.optString("endcitycode"), end);
		if (!fuzzy) {
			return exact;
		}
		return !exact && inDistrict(g.optString("startcitycode"), province(start))
				&& inDistrict(g.optString("endcitycode"), province(end));
	}

	private static String province(String code) {
		return code.length() == 6 && !NATIONWIDE.equals(code) ? code.substring(0, 2) + "0000" : code;
	}

	/** 330000 takes 330100 and 330106; "" and 000000 take all. */
	static boolean inDistrict(String code, String filter) {
		if (filter.length() == 0 || NATIONWIDE.equals(filter)) {
			return true;
		}
		String prefix = filter;
		while (prefix.endsWith("00") && prefix.length() > 2) {
			prefix = prefix.substring(0, prefix.length() - 2);
		}
		return code.startsWith(prefix);
	}

	/** The goods in full, with its places and its enterprise, and this driver's quote. */
	private static JSONObject goodsRow(Store store, JSONObject g, JSONObject driver) throws Exception {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "recid", "startcity", "endcity", "goodsdes", "cartypecode", "cartype", "memo" }) {
			row.put(key, g.optString(key));
		}
		for (String key : new String[] { "weight1", "weight2", "volume1", "volume2", "price", "carlength" }) {
			row.put(key, g.optDouble(key, 0));
		}
		row.put("unit", g.optInt("unit", 1)).put("pricetype", g.optInt("pricetype")).put("state", g.optInt("state"))
				.put("loadingtime", g.optLong("loadingtime")).put("publishtime", g.optLong("publishtime"))
				.put("version", g.optLong("version")).put("onlyvehicle", g.optBoolean("onlyvehicle"))
				.put("payoffline", g.optBoolean("payoffline")).put("distance", GoodsPaths.distanceKm(g));
		row.put("startplace", place(g.optString("startcity"), g.optJSONObject("startplace")));
		row.put("endplace", place(g.optString("endcity"), g.optJSONObject("endplace")));
		row.put("enterprise", GoodsPaths.enterpriseView(store, g.optString("enterprise"), driver));
		JSONObject quote = GoodsPaths.quoteOf(store, g, driver);
		row.put("myquote", quote != null ? quote.optDouble("price") : 0);
		return row;
	}

	private static JSONObject place(String city, JSONObject p) throws Exception {
		JSONObject place = new JSONObject().put("city", city);
		if (p != null) {
			place.put("lat", p.optDouble("lat", 0)).put("lng", p.optDouble("lng", 0)).put("address", p.optString("address"));
		}
		return place;
	}

	private static JSONObject reportOf(Store store, JSONObject g, JSONObject driver) {
		for (JSONObject rec : store.findAll("goodsreports", "goods", g.optString("recid"))) {
			if (rec.optString("driver").equals(driver.optString("recid"))) {
				return rec;
			}
		}
		return null;
	}

	/** The driver's newest position report that names a city, or null. */
	private static JSONObject lastPosition(Store store, JSONObject driver) {
		JSONObject last = null;
		for (JSONObject p : store.findAll("positions", "driver", driver.optString("recid"))) {
			if (p.optString("city").length() > 0 && (last == null || p.optLong("time") >= last.optLong("time"))) {
				last = p;
			}
		}
		return last;
	}

	/** The code of a city by its name (杭州市), "" when none has it. */
	private static String cityCode(Store store, String name) {
		for (JSONObject d : store.findAll("districts", "name", name)) {
			if (d.optInt("type") == 1 && !d.optBoolean("deleted") && d.optString("code").endsWith("00")) {
				return d.optString("code");
			}
		}
		return "";
	}

	private static String cityName(Store store, String code) {
		if (NATIONWIDE.equals(code)) {
			return "全国";
		}
		JSONObject d = store.find("districts", "code", code);
		return d != null ? d.optString("name") : "";
	}
}
