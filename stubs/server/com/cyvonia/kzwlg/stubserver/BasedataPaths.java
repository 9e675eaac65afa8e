// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base data. Districts ("districts": code, name, sname, type, unselectable) carry the data version
 * "ver" they last changed in, and "deleted" once removed; the data version is the highest ver.
 */
public class BasedataPaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/basedata/district/increment", this::districtIncrement);	// Basedata.DistrictIncrement
		paths.put("/admin/district", this::adminDistrict);	// {code, name, sname, type, unselectable} or {code, deleted: true}
	}

	/** What changed after the client's version: ulist to add or update, dlist of codes removed. */
	private JSONObject districtIncrement(Req r) throws Exception {
		long since = r.reqdata().optLong("version");
		JSONArray ulist = new JSONArray();
		JSONArray dlist = new JSONArray();
		for (JSONObject d : r.store.all("districts")) {
			if (d.optLong("ver") <= since) {
				continue;
			}
			if (d.optBoolean("deleted")) {
				dlist.put(d.optString("code"));
			} else {
				ulist.put(new JSONObject().put("code", d.optString("code")).put("name", d.optString("name"))
						.put("sname", d.optString("sname")).put("type", d.optInt("type", 2))
						.put("unselectable", d.optBoolean("unselectable")));
			}
		}
		return new JSONObject().put("ulist", ulist).put("dlist", dlist).put("version", version(r.store));
	}

	/** The platform changes a district: a new data version. */
	private JSONObject adminDistrict(Req r) throws Exception {
		JSONObject change = r.reqdata();
		JSONObject d = r.store.find("districts", "code", change.optString("code"));
		if (d == null) {
			d = r.store.add("districts", new JSONObject().put("code", change.optString("code")));
		}
		for (String key : new String[] { "name", "sname", "type", "unselectable", "deleted" }) {
			if (change.has(key)) {
				d.put(key, change.get(key));
			}
		}
		d.put("ver", version(r.store) + 1);
		return d;
	}

	static long version(Store store) {
		long version = 0;
		for (JSONObject d : store.all("districts")) {
			version = Math.max(version, d.optLong("ver"));
		}
		return version;
	}

	/** A district's full name from its province down, e.g. 浙江省杭州市西湖区; "" for an unknown code. */
	static String fullName(Store store, String code) {
		if (code.length() != 6) {
			return "";
		}
		StringBuilder name = new StringBuilder();
		String last = "";
		for (String part : new String[] { code.substring(0, 2) + "0000", code.substring(0, 4) + "00", code }) {
			JSONObject d = store.find("districts", "code", part);
			if (d != null && !d.optBoolean("deleted") && !d.optString("name").equals(last)) {
				last = d.optString("name");
				name.append(last);
			}
		}
		return name.toString();
	}
}
