// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Identity and vehicle verification. A driver's states are on the driver ("identitystate",
 * "vehiclelicstate": 0 not verified, 1 under review, 2 passed, -1 rejected, 3 expired); the
 * identity details are in "idauths" (recid = the driver's recid), the vehicle in the driver's
 * "vehicle". Each photo the app announces becomes an "enclosures" record as EnclosurePaths keeps
 * them (recid = fid, the driver as its correlation, "uploaded" false) with an upload URL under
 * /files/fid, which the app PUTs to and then reports through Enclosure.UpFileResult. A
 * reviewer's verdict comes through /admin/review. Car types ("cartypes": recid, code, name, ver,
 * deleted) are sent as increments like the districts.
 */
public class AuthPaths implements Area {

	private static final String[] ID_PICS = { "identitypic1", "identitypic2", "driverlicpic1", "driverlicpic2", "avatar" };
	private static final String[] VEHICLE_PICS = { "vehiclepic1", "vehiclepic2", "vehiclepic3" };

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/auth/applyauthpic", this::applyAuthPic);	// Auth.APPLYAUTHPIC
		paths.put("/servlets/dr/auth/getauthinfo", this::getAuthInfo);	// Auth.GETAUTHINFO
		paths.put("/servlets/dr/vehicle/add", this::addVehicle);	// Vehicle.ADDVEHICLE
		paths.put("/servlets/dr/vehicle/get", this::getVehicle);	// Vehicle.GETVEHICLE
		paths.put("/servlets/dr/vehicle/remove", this::removeVehicle);	// Vehicle.REMOVE
		paths.put("/servlets/basedata/cartype/increment", this::cartypeIncrement);	// Basedata.CartypeListIncrement
		paths.put("/admin/review", this::adminReview);	// {driver, cert: identity|vehicle, state, instruction}
	}

	/** Identity and driving licence with their five photos: under review, a fid and upload URL per photo. */
	private JSONObject applyAuthPic(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		JSONObject respdata = pics(r, driver, q, ID_PICS, "请上传完整的证件照片");
		String recid = driver.optString("recid");
		JSONObject auth = r.store.byId("idauths", recid);
		if (auth == null) {
			auth = r.store.add("idauths", new JSONObject().put("recid", recid));
		}
		auth.put("name", q.optString("name", driver.optString("name")))
				.put("idnum", q.optString("idnum", driver.optString("idnum")))
				.put("driverlicnum", q.optString("driverlicnum", auth.optString("driverlicnum")))
				.put("drivingtype", q.optString("drivingtype", auth.optString("drivingtype")))
				.put("expirationdate", q.optLong("expirationdate", auth.optLong("expirationdate")))
				.put("avatarfid", respdata.getJSONObject("avatar").getString("fid"))
				.put("pics", fids(respdata)).put("instruction", "").put("time", r.store.now());
		driver.put("identitystate", 1);
		return respdata;
	}

	private JSONObject getAuthInfo(Req r) throws Exception {
		JSONObject driver = r.driver();
		int state = driver.optInt("identitystate");
		JSONObject auth = r.store.byId("idauths", driver.optString("recid"));
		if (auth == null) {
			auth = new JSONObject();
		}
		return new JSONObject().put("state", state)
				.put("name", auth.optString("name", driver.optString("name")))
				.put("idnum", auth.optString("idnum", driver.optString("idnum")))
				.put("driverlicnum", auth.optString("driverlicnum")).put("drivingtype", auth.optString("drivingtype"))
				.put("expirationdate", auth.optLong("expirationdate")).put("instruction", auth.optString("instruction"))
				.put("reauth", state != 1 && state != 2).put("avatarfid", auth.optString("avatarfid"));
	}

	/**
	 * A vehicle with its licence and head photos: under review. 2001 for an unknown car type, a
	 * plate bound to another driver, or a vehicle of this driver still under review or bound.
	 */
	private JSONObject addVehicle(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		String plateno = q.optString("plateno");
		if (plateno.length() < 7) {
			throw new Req.Fail(2001, "请输入正确的车牌号码");
		}
		JSONObject cartype = r.store.find("cartypes", "code", q.optString("cartypecode"));
		if (cartype == null || cartype.optBoolean("deleted")) {
			throw new Req.Fail(2001, "车辆类型不存在");
		}
		if (q.optDouble("load", 0) <= 0 || q.optDouble("sizelength", 0) <= 0) {
			throw new Req.Fail(2001, "请填写载重和车长");
		}
		int state = driver.optInt("vehiclelicstate");
		if (state == 1 || state == 2) {
			throw new Req.Fail(2001, "您已有车辆在审核中或已绑定，请先解绑");
		}
		for (JSONObject other : r.store.all("drivers")) {
			JSONObject v = other.optJSONObject("vehicle");
			if (other != driver && v != null && plateno.equals(v.optString("plateno"))) {
				throw new Req.Fail(2001, "该车辆已被其他司机绑定");
			}
		}
		JSONObject respdata = pics(r, driver, q, VEHICLE_PICS, "请上传完整的车辆照片");
		driver.put("vehicle", new JSONObject().put("vehiclestate", 1).put("plateno", plateno)
				.put("cartype", cartype.optString("name")).put("cartypecode", cartype.optString("code"))
				.put("carlength", q.optDouble("sizelength")).put("load", q.optDouble("load"))
				.put("carowner", driver.optString("name")).put("instruction", "")
				.put("avatarfid", respdata.getJSONObject("vehiclepic3").getString("fid"))
				.put("pics", fids(respdata)).put("time", r.store.now()));
		driver.put("vehiclelicstate", 1);
		return respdata;
	}

	/** The driver's vehicle; state 0 and free to add when there is none. */
	private JSONObject getVehicle(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject v = driver.optJSONObject("vehicle");
		int state = driver.optInt("vehiclelicstate");
		JSONObject respdata = new JSONObject().put("state", state).put("readd", state != 1 && state != 2);
		if (v != null) {
			respdata.put("plateno", v.optString("plateno")).put("cartype", v.optString("cartype"))
					.put("sizelength", v.optDouble("carlength", 0)).put("load", v.optDouble("load", 0))
					.put("instruction", v.optString("instruction")).put("avatarfid", v.optString("avatarfid"));
		}
		return respdata;
	}

	/** Unbinds the driver's vehicle with that plate; the vehicle state goes back to 0. */
	private JSONObject removeVehicle(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject v = driver.optJSONObject("vehicle");
		if (v == null || !v.optString("plateno").equals(r.reqdata().optString("plateno"))) {
			throw new Req.Fail(2001, "未找到该车辆");
		}
		driver.remove("vehicle");
		driver.put("vehiclelicstate", 0);
		return null;
	}

	/** What changed after the client's version: ulist to add or update, dlist of recids removed. */
	private JSONObject cartypeIncrement(Req r) throws Exception {
		long since = r.reqdata().optLong("version");
		long version = 0;
		JSONArray ulist = new JSONArray();
		JSONArray dlist = new JSONArray();
		for (JSONObject t : r.store.all("cartypes")) {
			version = Math.max(version, t.optLong("ver"));
			if (t.optLong("ver") <= since) {
				continue;
			}
			if (t.optBoolean("deleted")) {
				dlist.put(t.optString("recid"));
			} else {
				ulist.put(new JSONObject().put("recid", t.optString("recid")).put("code", t.optString("code"))
						.put("name", t.optString("name")));
			}
		}
		return new JSONObject().put("ulist", ulist).put("dlist", dlist).put("version", version);
	}

	/**
	 * The platform's reviewer decides on a driver's identity or vehicle: state 2 passed (the
	 * identity's name, number and avatar become the driver's), -1 rejected with an instruction,
	 * 3 expired.
	 */
	private JSONObject adminReview(Req r) throws Exception {
		JSONObject q = r.reqdata();
		JSONObject driver = r.store.byId("drivers", q.optString("driver"));
		if (driver == null) {
			throw new Req.Fail(404, "no such driver");
		}
		int state = q.optInt("state");
		String instruction = q.optString("instruction");
		if ("vehicle".equals(q.optString("cert"))) {
			JSONObject v = driver.optJSONObject("vehicle");
			if (v == null) {
				throw new Req.Fail(404, "no vehicle");
			}
			v.put("vehiclestate", state).put("instruction", instruction);
			driver.put("vehiclelicstate", state);
		} else {
			JSONObject auth = r.store.byId("idauths", driver.optString("recid"));
			if (auth == null) {
				throw new Req.Fail(404, "no identity applied");
			}
			auth.put("instruction", instruction);
			if (state == 2) {
				driver.put("name", auth.optString("name")).put("idnum", auth.optString("idnum"))
						.put("avatarfid", auth.optString("avatarfid"));
			}
			driver.put("identitystate", state);
		}
		return driver;
	}

	/**
	 * Each named photo of the request becomes an enclosure of the driver, answered with its fid
	 * and upload URL under the same name; the photos must all be there.
	 */
	private static JSONObject pics(Req r, JSONObject driver, JSONObject q, String[] names, String missing) throws Exception {
		for (String name : names) {
			JSONObject info = q.optJSONObject(name);
			if (info == null || info.optLong("size") <= 0 || info.optString("md5").length() == 0) {
				throw new Req.Fail(2001, missing);
			}
		}
		JSONObject respdata = new JSONObject();
		for (String name : names) {
			JSONObject info = q.getJSONObject(name);
			String fid = Store.newId();
			r.store.add("enclosures", new JSONObject().put("recid", fid).put("driver", driver.optString("recid"))
					.put("correlation", driver.optString("recid")).put("type", info.optInt("type")).put("name", info.optString("name"))
					.put("md5", info.optString("md5")).put("size", info.optLong("size"))
					.put("uploaded", false).put("time", r.store.now()));
			respdata.put(name, new JSONObject().put("fid", fid).put("url", r.store.fileUrl(fid)));
		}
		return respdata;
	}

	private static JSONObject fids(JSONObject respdata) throws Exception {
		JSONObject fids = new JSONObject();
		for (Iterator<String> names = respdata.keys(); names.hasNext();) {
			String name = names.next();
			fids.put(name, respdata.getJSONObject(name).getString("fid"));
		}
		return fids;
	}
}
