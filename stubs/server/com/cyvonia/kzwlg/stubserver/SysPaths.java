// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * System: the phone's system info (kept in "sysinfos" for tests to read through /admin/list), the
 * version check against the newest "appversions" entry for the client's os, the home banners.
 */
public class SysPaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/sys/uploadsysinfo", this::uploadSysInfo);	// Sys.UploadSysInfo
		paths.put("/servlets/dr/sys/checkver", this::checkVer);	// Sys.CheckVer
		paths.put("/servlets/dr/sys/getloopplaypic", this::getLoopPlayPic);	// Sys.GetLoopPlayPic
	}

	/** Sent before and after login: identity may be absent. */
	private JSONObject uploadSysInfo(Req r) throws Exception {
		JSONObject rec = new JSONObject(r.reqdata().toString());
		JSONObject driver = r.driverOrNull();
		rec.put("identity", r.identity()).put("driver", driver != null ? driver.optString("recid") : "")
				.put("time", r.store.now());
		r.store.add("sysinfos", rec);
		return null;
	}

	private JSONObject checkVer(Req r) throws Exception {
		String version = r.reqdata().optString("version");
		JSONObject latest = null;
		for (JSONObject v : r.store.findAll("appversions", "clientos", r.reqdata().optString("clientos", "1"))) {
			if (latest == null || compare(v.optString("version"), latest.optString("version")) > 0) {
				latest = v;
			}
		}
		JSONObject respdata = new JSONObject();
		boolean hasUpdate = latest != null && compare(latest.optString("version"), version) > 0;
		respdata.put("hasupdate", hasUpdate);
		if (hasUpdate) {
			respdata.put("versioninfo", new JSONObject().put("version", latest.optString("version"))
					.put("forceupdate", latest.optBoolean("forceupdate"))
					.put("uri", r.store.fileUrl(latest.optString("file")))
					.put("instruction", latest.optString("instruction")));
		}
		return respdata;
	}

	/** All banners, each with the address its picture is served at. */
	private JSONObject getLoopPlayPic(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject pic : r.store.all("loopplaypics")) {
			list.put(new JSONObject().put("recid", pic.optString("recid")).put("fid", pic.optString("fid"))
					.put("url", r.store.fileUrl(pic.optString("fid"))).put("linkurl", pic.optString("linkurl")));
		}
		return new JSONObject().put("list", list);
	}

	/** Compares dotted version numbers: "1.10" > "1.9", "1" == "1.0". */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int i) {
		try {
			return i < parts.length ? Long.parseLong(parts[i].replaceAll("\\D", "")) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
