// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain calls for tests, on any kind of the store: what another party (a shipper, the platform) does.
 * Arguments as a JSON body or as query parameters (text).
 */
public class AdminPaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/admin/reset", this::reset);	// back to the seed
		paths.put("/admin/list", this::list);	// {kind[, field, value]} -> {list}
		paths.put("/admin/get", this::get);	// {kind, recid} -> the record
		paths.put("/admin/add", this::add);	// {kind, record} -> the record, with its recid
		paths.put("/admin/patch", this::patch);	// {kind, recid, set: {...}} -> the record
	}

	private JSONObject reset(Req r) throws Exception {
		r.store.reset();
		return null;
	}

	private JSONObject list(Req r) throws Exception {
		JSONObject q = r.reqdata();
		JSONArray list = new JSONArray();
		for (JSONObject rec : q.has("field") ? r.store.findAll(q.optString("kind"), q.optString("field"), q.optString("value"))
				: r.store.all(q.optString("kind"))) {
			list.put(rec);
		}
		return new JSONObject().put("list", list);
	}

	private JSONObject get(Req r) throws Exception {
		JSONObject rec = r.store.byId(r.reqdata().optString("kind"), r.reqdata().optString("recid"));
		if (rec == null) {
			throw new Req.Fail(404, "no such record");
		}
		return rec;
	}

	private JSONObject add(Req r) throws Exception {
		JSONObject rec = r.reqdata().optJSONObject("record");
		return r.store.add(r.reqdata().optString("kind"), rec != null ? rec : new JSONObject());
	}

	private JSONObject patch(Req r) throws Exception {
		JSONObject rec = get(r);
		JSONObject set = r.reqdata().optJSONObject("set");
		if (set != null) {
			for (Iterator<String> keys = set.keys(); keys.hasNext();) {
				String key = keys.next();
				rec.put(key, set.get(key));
			}
		}
		return rec;
	}
}
