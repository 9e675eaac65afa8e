// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * System: the phone's system info (kept in "sysinfos" for tests to read through /admin/list), the
 * version check against the newest "appversions" entry for the client's os, the home banners,
 * the start images ("startuppics": fid, version, starttime, endtime in millis, displaytime in s)
 * newer than the client's and not yet ended.
 */
public class SysPaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/sys/uploadsysinfo", this::uploadSysInfo);	// Sys.UploadSysInfo
		paths.put("/servlets/dr/sys/checkver", this::checkVer);	// Sys.CheckVer
		paths.put("/servlets/dr/sys/getloopplaypic", this::getLoopPlayPic);	// Sys.GetLoopPlayPic
		paths.put("/servlets/dr/sys/uploadlog", this::uploadLog);	// Sys.UploadLog
		paths.put("/servlets/dr/sys/startuppic", this::startUpPic);	// Sys.StartUpPic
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

	/** One error log file, its text sent as Base64; kept in "logs" (identity may be absent). */
	private JSONObject uploadLog(Req r) throws Exception {
		JSONObject q = r.reqdata();
		String content;
		try {
			content = new String(Base64.getMimeDecoder().decode(q.optString("filedata")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			throw new Req.Fail(2001, "日志数据格式不正确");
		}
		if (q.optString("filename").length() == 0) {
			throw new Req.Fail(2001, "缺少日志文件名");
		}
		JSONObject driver = r.driverOrNull();
		r.store.add("logs", new JSONObject().put("identity", r.identity())
				.put("driver", driver != null ? driver.optString("recid") : "").put("version", q.optString("version"))
				.put("filename", q.optString("filename")).put("content", content).put("time", r.store.now()));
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

	private JSONObject startUpPic(Req r) throws Exception {
		long version = r.reqdata().optLong("version");
		JSONArray list = new JSONArray();
		for (JSONObject pic : r.store.all("startuppics")) {
			if (pic.optLong("version") > version && pic.optLong("endtime") > r.store.now()) {
				list.put(new JSONObject().put("fid", pic.optString("fid")).put("url", r.store.fileUrl(pic.optString("fid")))
						.put("version", pic.optLong("version")).put("displaytime", pic.optInt("displaytime"))
						.put("starttime", pic.optLong("starttime")).put("endtime", pic.optLong("endtime")));
			}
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
