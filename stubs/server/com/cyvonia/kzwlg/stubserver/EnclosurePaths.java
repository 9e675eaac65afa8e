// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Enclosures (uploaded files) and the car's position reports. An enclosure is a record of
 * "enclosures" (recid = fid, the driver, the record it belongs to as "correlation", type, name, md5,
 * size, "uploaded"); the app PUTs the file to its URL under /files/fid, then reports it with
 * UpFileResult, which checks that the stored bytes have the announced MD5. Download URLs point at
 * the stored files. Positions go to "positions" (a report with no reqdata is a failed fix).
 */
public class EnclosurePaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/enclosure/reqfileupurl", this::reqFileUpUrl);	// Enclosure.ReqFileUpUrl
		paths.put("/servlets/dr/enclosure/upfileresult", this::upFileResult);	// Enclosure.UpFileResult
		paths.put("/servlets/dr/enclosure/deletefile", this::deleteFile);	// Enclosure.DeleteFile
		paths.put("/servlets/dr/enclosure/reqfileurl", this::reqFileUrl);	// Enclosure.ReqFileUrl
		paths.put("/servlets/dr/carreport/uploadposition", this::uploadPosition);	// CarReport.UploadPosition
	}

	/** One fid and upload URL for each file announced, in the order sent. */
	private JSONObject reqFileUpUrl(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONArray enclosure = r.reqdata().optJSONArray("enclosure");
		if (enclosure == null || enclosure.length() == 0) {
			throw new Req.Fail(2001, "没有要上传的文件");
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < enclosure.length(); i++) {
			JSONObject info = enclosure.getJSONObject(i);
			String fid = Store.newId();
			r.store.add("enclosures", new JSONObject().put("recid", fid).put("driver", driver.optString("recid"))
					.put("correlation", r.reqdata().optString("recid")).put("type", info.optInt("type"))
					.put("name", info.optString("name")).put("md5", info.optString("md5"))
					.put("size", info.optLong("size")).put("uploaded", false).put("time", r.store.now()));
			list.put(new JSONObject().put("fid", fid).put("url", r.store.fileUrl(fid)));
		}
		return new JSONObject().put("list", list);
	}

	/** The app reports a finished upload: the file must be there, with the MD5 announced. */
	private JSONObject upFileResult(Req r) throws Exception {
		JSONObject enclosure = own(r, r.reqdata().optString("fid"));
		byte[] content = r.store.file(enclosure.optString("recid"));
		if (content == null) {
			throw new Req.Fail(2001, "文件未上传");
		}
		String md5 = enclosure.optString("md5");
		if (md5.length() > 0 && !md5.equalsIgnoreCase(md5(content))) {
			throw new Req.Fail(2001, "文件校验失败，请重新上传");
		}
		enclosure.put("uploaded", true).put("uploadtime", r.store.now());
		if (r.reqdata().optString("recid").length() > 0) {
			enclosure.put("correlation", r.reqdata().optString("recid"));
		}
		return null;
	}

	private JSONObject deleteFile(Req r) throws Exception {
		JSONObject enclosure = own(r, r.reqdata().optString("fid"));
		r.store.remove("enclosures", enclosure);
		r.store.putFile(enclosure.optString("recid"), null);
		return null;
	}

	/** The download URL of each fid asked for, in the order asked; "" for a file not stored. */
	private JSONObject reqFileUrl(Req r) throws Exception {
		JSONArray fids = r.reqdata().optJSONArray("list");
		JSONArray list = new JSONArray();
		for (int i = 0; fids != null && i < fids.length(); i++) {
			String fid = fids.optString(i);
			list.put(new JSONObject().put("fid", fid).put("url", r.store.file(fid) != null ? r.store.fileUrl(fid) : ""));
		}
		return new JSONObject().put("list", list);
	}

	private JSONObject uploadPosition(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.body.optJSONObject("reqdata");
		JSONObject rec = new JSONObject().put("driver", driver.optString("recid")).put("identity", r.identity())
				.put("time", r.store.now());
		if (q == null) {
			rec.put("failed", true);
		} else {
			for (String key : new String[] { "province", "city", "county", "address" }) {
				rec.put(key, q.optString(key));
			}
			rec.put("lat", q.optDouble("lat")).put("lng", q.optDouble("lng")).put("positiontype", q.optInt("positiontype"));
		}
		r.store.add("positions", rec);
		return null;
	}

	/** The driver's own enclosure with this fid. */
	private static JSONObject own(Req r, String fid) throws Exception {
		JSONObject driver = r.driver();
		JSONObject enclosure = r.store.byId("enclosures", fid);
		if (enclosure == null || !enclosure.optString("driver").equals(driver.optString("recid"))) {
			throw new Req.Fail(2001, "文件不存在");
		}
		return enclosure;
	}

	static String md5(byte[] content) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
