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
 * The driver's watched routes and reported car sources (车源), both asked for by older screens.
 * "routes": driver, place1code, place2code, time; one per driver and pair of places. The driver's
 * "routetts" (on unless set off) says whether goods on the routes are read out.
 * "carsources": driver, startcitycode, endcitycode, departtime, isreturntrip, publishtime.
 * Places are district codes (000000: 全国), named as the app shows them: a county after its city
 * (or its municipality). The route delete also takes a car source's recid: the records screen
 * deletes through it.
 */
public class RoutePaths implements Area {

	static final String NATIONWIDE = "000000";

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/goods/route/add", this::addRoute);	// Goods.AddRoute
		paths.put("/servlets/dr/goods/route/delete", this::deleteRoute);	// Goods.DeleteRoute
		paths.put("/servlets/dr/goods/route/getwatched", this::watched);	// Goods.WatchedRoute
		paths.put("/servlets/dr/goods/route/settts", this::setTts);	// Goods.SetTTS
		paths.put("/servlets/dr/carsource/add", this::addCarSource);	// CarSource.Add
		paths.put("/servlets/dr/carsource/records", this::carSources);	// CarSource.Records
	}

	/** A new route: two known places, neither within the other, not watched already. */
	private JSONObject addRoute(Req r) throws Exception {
		JSONObject driver = r.driver();
		String place1 = r.reqdata().optString("place1code");
		String place2 = r.reqdata().optString("place2code");
		if (!known(r.store, place1) || !known(r.store, place2)) {
			throw new Req.Fail(2001, "请选择完整的路线");
		}
		if (within(place1, place2) || within(place2, place1)) {
			throw new Req.Fail(2001, "出发地和目的地不能是包含关系");
		}
		for (JSONObject route : r.store.findAll("routes", "driver", driver.optString("recid"))) {
			if (route.optString("place1code").equals(place1) && route.optString("place2code").equals(place2)) {
				throw new Req.Fail(2001, "该路线已订阅");
			}
		}
		JSONObject route = r.store.add("routes", new JSONObject().put("driver", driver.optString("recid"))
				.put("place1code", place1).put("place2code", place2).put("time", r.store.now()));
		return new JSONObject().put("recid", route.optString("recid"));
	}

	/** Deletes one of the driver's routes, or one of its car sources, by recid. */
	private JSONObject deleteRoute(Req r) throws Exception {
		String driver = r.driver().optString("recid");
		String recid = r.reqdata().optString("recid");
		for (String kind : new String[] { "routes", "carsources" }) {
			JSONObject rec = r.store.byId(kind, recid);
			if (rec != null && rec.optString("driver").equals(driver)) {
				r.store.remove(kind, rec);
				return null;
			}
		}
		throw new Req.Fail(2001, "该记录不存在或已删除");
	}

	/** The driver's routes, newest first, with the read-out switch. */
	private JSONObject watched(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONArray routes = new JSONArray();
		for (JSONObject route : newestFirst(r.store.findAll("routes", "driver", driver.optString("recid")), "time")) {
			routes.put(new JSONObject().put("recid", route.optString("recid"))
					.put("place1", placeName(r.store, route.optString("place1code")))
					.put("place2", placeName(r.store, route.optString("place2code"))));
		}
		return new JSONObject().put("routes", routes).put("istts", driver.optBoolean("routetts", true));
	}

	private JSONObject setTts(Req r) throws Exception {
		JSONObject driver = r.driver();
		if (!r.reqdata().has("istts")) {
			throw new Req.Fail(2001, "参数错误");
		}
		driver.put("routetts", r.reqdata().optBoolean("istts"));
		return null;
	}

	/** A car source: a known start, a known end (or 全国), a departure time. */
	private JSONObject addCarSource(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		String start = q.optString("startcitycode");
		String end = q.optString("endcitycode");
		if (NATIONWIDE.equals(start) || !known(r.store, start)) {
			throw new Req.Fail(2001, "请选择出发地");
		}
		if (!known(r.store, end)) {
			throw new Req.Fail(2001, "请选择目的地");
		}
		if (q.optLong("departtime") <= 0) {
			throw new Req.Fail(2001, "请选择发车时间");
		}
		r.store.add("carsources", new JSONObject().put("driver", driver.optString("recid"))
				.put("startcitycode", start).put("endcitycode", end).put("departtime", q.optLong("departtime"))
				.put("isreturntrip", q.optBoolean("isreturntrip")).put("publishtime", r.store.now()));
		return null;
	}

	/** The driver's car sources, newest first, one page. */
	private JSONObject carSources(Req r) throws Exception {
		JSONObject driver = r.driver();
		List<JSONObject> all = newestFirst(r.store.findAll("carsources", "driver", driver.optString("recid")),
				"publishtime");
		int offset = Math.max(0, r.reqdata().optInt("offset"));
		int limit = r.reqdata().optInt("limit", 20);
		JSONArray list = new JSONArray();
		for (int i = offset; i < all.size() && i < offset + limit; i++) {
			JSONObject c = all.get(i);
			list.put(new JSONObject().put("recid", c.optString("recid"))
					.put("startcity", placeName(r.store, c.optString("startcitycode")))
					.put("endcity", placeName(r.store, c.optString("endcitycode")))
					.put("departtime", c.optLong("departtime")).put("isreturntrip", c.optBoolean("isreturntrip"))
					.put("publishtime", c.optLong("publishtime")));
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < all.size());
	}

	private static List<JSONObject> newestFirst(List<JSONObject> records, final String timeField) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(records);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong(timeField), a.optLong(timeField));
			}
		});
		return sorted;
	}

	private static JSONObject district(Store store, String code) {
		JSONObject d = store.find("districts", "code", code);
		return d == null || d.optBoolean("deleted") ? null : d;
	}

	private static boolean known(Store store, String code) {
		return NATIONWIDE.equals(code) || district(store, code) != null;
	}

	/** Whether place lies in area (or is it): 全国 holds all; 330000 holds 330100 and 330106. */
	private static boolean within(String place, String area) {
		if (NATIONWIDE.equals(area) || place.equals(area)) {
			return true;
		}
		String prefix = area;
		while (prefix.endsWith("00") && prefix.length() > 2) {
			prefix = prefix.substring(0, prefix.length() - 2);
		}
		return !NATIONWIDE.equals(place) && place.startsWith(prefix);
	}

	/** The name the app shows for a place: 全国, 浙江省, 杭州市, 杭州市西湖区, 北京市朝阳区. */
	static String placeName(Store store, String code) {
		if (NATIONWIDE.equals(code)) {
			return "全国";
		}
		JSONObject d = district(store, code);
		if (d == null) {
			return "";
		}
		String name = d.optString("name");
		if (code.length() == 6 && !code.endsWith("00")) {
			String province = code.substring(0, 2);
			boolean municipality = "11".equals(province) || "12".equals(province) || "31".equals(province)
					|| "50".equals(province);
			JSONObject parent = district(store, municipality ? province + "0000" : code.substring(0, 4) + "00");
			if (parent != null) {
				name = parent.optString("name") + name;
			}
		}
		return name;
	}
}
