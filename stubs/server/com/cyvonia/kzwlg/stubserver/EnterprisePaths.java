// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Enterprises (shippers), their ratings by drivers, the drivers' collected enterprises and the
 * logistics gardens the enterprises sit in.
 * "enterprises" (shared): recid, name, telephone, address, location, lat, lng, garden, flows, contactway,
 * avatarfid, hascorporation, hasbizlic, hasorgcode, hasclaim. Credit and attitude are the averages of
 * its "evaluations" (enterprise, name, credit, attitude, remark, createtime); cooperated: the driver
 * has a waybill with it. "collections": driver, enterprise, time. "gardens": recid, name, address,
 * lat, lng, type; near means within 50 km of the driver's position.
 */
public class EnterprisePaths implements Area {

	private static final double NEARBY_METRES = 50000;

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/enterprise/details", this::details);	// Enterprise.Details
		paths.put("/servlets/dr/enterprise/historyevaluate", this::historyEvaluate);	// Enterprise.HistoryEvaluate
		paths.put("/servlets/dr/enterprise/bygarden", this::byGarden);	// Enterprise.EnListByGarden
		paths.put("/servlets/dr/cooperation/hascollected", this::hasCollected);	// Cooperation.HasCollected
		paths.put("/servlets/dr/cooperation/collectenterprise", this::collect);	// Cooperation.CollectEnterprise
		paths.put("/servlets/dr/cooperation/removeenterprise", this::remove);	// Cooperation.RemoveEnterprise
		paths.put("/servlets/dr/garden/searchnearby", this::searchNearby);	// Garden.SearchNearBy
	}

	private JSONObject details(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject en = enterprise(r.store, r.reqdata().optString("recid"));
		JSONObject view = GoodsPaths.enterpriseView(r.store, en.optString("recid"), driver);
		view.put("hascollected", collection(r.store, en.optString("recid"), driver) != null);
		return view;
	}

	/** An enterprise's ratings, newest first, one page. */
	private JSONObject historyEvaluate(Req r) throws Exception {
		r.driver();
		JSONObject q = r.reqdata();
		enterprise(r.store, q.optString("enterprise"));
		List<JSONObject> found = r.store.findAll("evaluations", "enterprise", q.optString("enterprise"));
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("createtime"), a.optLong("createtime"));
			}
		});
		int offset = Math.max(0, q.optInt("offset"));
		int limit = q.optInt("limit", 20);
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			JSONObject e = found.get(i);
			list.put(new JSONObject().put("name", e.optString("name")).put("remark", e.optString("remark"))
					.put("credit", e.optDouble("credit", 0)).put("attitude", e.optDouble("attitude", 0))
					.put("createtime", e.optLong("createtime")));
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < found.size());
	}

	/** The enterprises of one garden, by name, one page. */
	private JSONObject byGarden(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		if (r.store.byId("gardens", q.optString("garden")) == null) {
			throw new Req.Fail(2302, "园区不存在");
		}
		List<JSONObject> found = r.store.findAll("enterprises", "garden", q.optString("garden"));
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("name").compareTo(b.optString("name"));
			}
		});
		int offset = Math.max(0, q.optInt("offset"));
		int limit = q.optInt("limit", 20);
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			JSONObject en = found.get(i);
			String recid = en.optString("recid");
			JSONObject row = new JSONObject();
			for (String key : new String[] { "recid", "name", "telephone", "location", "address", "flows" }) {
				row.put(key, en.optString(key));
			}
			row.put("lat", en.optDouble("lat", 0)).put("lng", en.optDouble("lng", 0))
					.put("credit", average(r.store, recid, "credit")).put("attitude", average(r.store, recid, "attitude"))
					.put("hascollected", collection(r.store, recid, driver) != null);
			list.put(row);
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < found.size());
	}

	private JSONObject hasCollected(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject en = enterprise(r.store, r.reqdata().optString("enterprise"));
		return new JSONObject().put("hascollected", collection(r.store, en.optString("recid"), driver) != null);
	}

	private JSONObject collect(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject en = enterprise(r.store, r.reqdata().optString("enterprise"));
		if (collection(r.store, en.optString("recid"), driver) != null) {
			throw new Req.Fail(2303, "您已收藏该企业");
		}
		r.store.add("collections", new JSONObject().put("driver", driver.optString("recid"))
				.put("enterprise", en.optString("recid")).put("time", r.store.now()));
		return null;
	}

	private JSONObject remove(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject en = enterprise(r.store, r.reqdata().optString("enterprise"));
		JSONObject rec = collection(r.store, en.optString("recid"), driver);
		if (rec == null) {
			throw new Req.Fail(2304, "您未收藏该企业");
		}
		r.store.remove("collections", rec);
		return null;
	}

	/** Gardens within 50 km of the position sent, nearest first. */
	private JSONObject searchNearby(Req r) throws Exception {
		final JSONObject q = r.reqdata();
		if (!q.has("lat") || !q.has("lng")) {
			throw new Req.Fail(2001, "缺少位置信息");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject g : r.store.all("gardens")) {
			if (metres(q.optDouble("lat"), q.optDouble("lng"), g.optDouble("lat"), g.optDouble("lng")) <= NEARBY_METRES) {
				found.add(g);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(metres(q.optDouble("lat"), q.optDouble("lng"), a.optDouble("lat"), a.optDouble("lng")),
						metres(q.optDouble("lat"), q.optDouble("lng"), b.optDouble("lat"), b.optDouble("lng")));
			}
		});
		JSONArray list = new JSONArray();
		for (JSONObject g : found) {
			list.put(new JSONObject().put("recid", g.optString("recid")).put("name", g.optString("name"))
					.put("address", g.optString("address")).put("lat", g.optDouble("lat")).put("lng", g.optDouble("lng"))
					.put("type", g.optInt("type")));
		}
		return new JSONObject().put("list", list);
	}

	private static JSONObject enterprise(Store store, String recid) throws Req.Fail {
		JSONObject en = store.byId("enterprises", recid);
		if (en == null) {
			throw new Req.Fail(2301, "企业不存在");
		}
		return en;
	}

	private static JSONObject collection(Store store, String enterprise, JSONObject driver) {
		for (JSONObject rec : store.findAll("collections", "enterprise", enterprise)) {
			if (rec.optString("driver").equals(driver.optString("recid"))) {
				return rec;
			}
		}
		return null;
	}

	/** The average of one score over the enterprise's ratings, 0 without ratings. */
	static double average(Store store, String enterprise, String field) {
		List<JSONObject> ratings = store.findAll("evaluations", "enterprise", enterprise);
		double sum = 0;
		for (JSONObject e : ratings) {
			sum += e.optDouble(field, 0);
		}
		return ratings.isEmpty() ? 0 : sum / ratings.size();
	}

	/** Goods the enterprise published this calendar month. */
	static int goodsOfMonth(Store store, String enterprise) {
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(store.now());
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		int count = 0;
		for (JSONObject g : store.findAll("supplies", "enterprise", enterprise)) {
			if (g.optLong("publishtime") >= month.getTimeInMillis()) {
				count++;
			}
		}
		return count;
	}

	/** The driver has (had) a waybill with the enterprise. */
	static boolean cooperated(Store store, String enterprise, JSONObject driver) {
		for (JSONObject w : store.findAll("waybills", "enterprise", enterprise)) {
			if (w.optString("driver").equals(driver.optString("recid"))) {
				return true;
			}
		}
		return false;
	}

	/** Great-circle distance in metres. */
	static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
