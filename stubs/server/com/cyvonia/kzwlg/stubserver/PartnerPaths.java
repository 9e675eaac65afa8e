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
 * The driver's partner enterprises, three lists paged by offset and limit: those he has carried
 * for (a waybill with them, by name), those that added him ("additions": enterprise, driver, time;
 * newest first) and those he collected ("collections", see EnterprisePaths; newest first).
 * An enterprise counts as certificated when its corporation, business licence and organisation
 * code are all verified.
 */
public class PartnerPaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/cooperation/cooperenterprise", this::cooperated);	// Cooperation.Cooperenterprise
		paths.put("/servlets/dr/cooperation/addition", this::addition);	// Cooperation.Addition
		paths.put("/servlets/dr/cooperation/mycollection", this::myCollection);	// Cooperation.MyCollection
	}

	private JSONObject cooperated(Req r) throws Exception {
		JSONObject driver = r.driver();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject w : r.store.findAll("waybills", "driver", driver.optString("recid"))) {
			JSONObject en = r.store.byId("enterprises", w.optString("enterprise"));
			if (en != null && !found.contains(en)) {
				found.add(en);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("name").compareTo(b.optString("name"));
			}
		});
		return page(r, found, driver);
	}

	private JSONObject addition(Req r) throws Exception {
		JSONObject driver = r.driver();
		return page(r, byTime(r.store, "additions", driver), driver);
	}

	private JSONObject myCollection(Req r) throws Exception {
		JSONObject driver = r.driver();
		return page(r, byTime(r.store, "collections", driver), driver);
	}

	/** The enterprises of the driver's records of a kind, the newest record first. */
	private static List<JSONObject> byTime(Store store, String kind, JSONObject driver) {
		List<JSONObject> recs = store.findAll(kind, "driver", driver.optString("recid"));
		Collections.sort(recs, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject rec : recs) {
			JSONObject en = store.byId("enterprises", rec.optString("enterprise"));
			if (en != null) {
				found.add(en);
			}
		}
		return found;
	}

	private static JSONObject page(Req r, List<JSONObject> found, JSONObject driver) throws Exception {
		int offset = Math.max(0, r.reqdata().optInt("offset"));
		int limit = r.reqdata().optInt("limit", 20);
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			JSONObject en = found.get(i);
			String recid = en.optString("recid");
			JSONObject row = new JSONObject();
			for (String key : new String[] { "recid", "name", "telephone", "avatarfid", "address" }) {
				row.put(key, en.optString(key));
			}
			boolean collected = false;
			for (JSONObject c : r.store.findAll("collections", "enterprise", recid)) {
				collected |= c.optString("driver").equals(driver.optString("recid"));
			}
			row.put("iscertificated", en.optBoolean("hascorporation") && en.optBoolean("hasbizlic") && en.optBoolean("hasorgcode"))
					.put("credit", EnterprisePaths.average(r.store, recid, "credit"))
					.put("attitude", EnterprisePaths.average(r.store, recid, "attitude"))
					.put("hascollected", collected);
			list.put(row);
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < found.size());
	}
}
