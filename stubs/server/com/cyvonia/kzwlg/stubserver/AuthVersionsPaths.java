// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.Base64;
import java.util.Map;

import org.json.JSONObject;

/**
 * The two other versions of identity and vehicle verification, on the same records as AuthPaths
 * (the driver's "identitystate" and "vehiclelicstate", the identity in "idauths" with recid = the
 * driver's recid, the vehicle in the driver's "vehicle"; a reviewer's verdict through
 * /admin/review).
 * <ul>
 * <li>The oldest one (more/authentication, device form, fields beside retcode): one certificate,
 * the name and a driving licence photo sent inline as Base64; certificatestate is the identity
 * state. A stored photo has a version (its time), which the app keeps in its cached file names;
 * the avatar is the driver's "avatarfid", its version the time of that enclosure. Its tabbed
 * screen sends each tab on the same path (TABS): every field and photo is needed, each photo
 * "xpic" is stored as "xfid" in the identity or a new vehicle, and the tab's state goes under review.</li>
 * <li>The newer one (more/newauthentication): the identity with its driving licence and the
 * vehicle licence are sent as text (applydrauthinfo), then their photos are announced
 * (applydrauthpicinfo: a fid and upload URL for each photo with a name; a photo sent with an empty
 * name is one the app kept, and stays as it is), PUT to /files/fid and reported through
 * Enclosure.UpFileResult. Its profile call is the older User path with method "getmyinfo".</li>
 * </ul>
 */
public class AuthVersionsPaths implements Area {

	private static final String[] ID_PICS = { "identitypic1", "identitypic2", "driverlicpic", "avatar" };
	private static final String[] VEHICLE_PICS = { "vehiclepic1", "vehiclepic2", "vehiclepic3" };
	/** The oldest version's tabs: the driver's state each puts under review, then its fields (photos end in "pic"). */
	private static final String[][] TABS = { { "identitystate", "name", "idcardfrontpic", "idcardbackpic", "avatarpic" },
			{ "driverlicstate", "dlfrontpic", "dlbackpic" },
			{ "vehiclelicstate", "plateno", "cartypecode", "cartype", "carlength", "load", "clfrontpic", "clbackpic", "carphotopic" } };

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/identity/getinfo", (Flat) this::identityInfo);	// old Path.GetIdentityInfo
		paths.put("/servlets/dr/identity/apply", (Flat) this::identityApply);	// old Path.IdentityApply
		paths.put("/servlets/dr/enclosure/get", (Flat) this::enclosure);	// old Path.GetEnclosure
		paths.put("/servlets/dr/auth/getdrauthinfo", this::getDrAuthInfo);
		paths.put("/servlets/dr/auth/applydrauthinfo", this::applyDrAuthInfo);
		paths.put("/servlets/dr/auth/applydrauthpicinfo", this::applyDrAuthPicInfo);
		paths.put("/servlets/dr/user", this::user);	// old Path.User, method "getmyinfo"
	}

	/** The certificate state, the name, the photo versions (0: none) and a rejection's reason. */
	private JSONObject identityInfo(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject auth = auth(r, driver, false);
		return new JSONObject().put("certificatestate", driver.optInt("identitystate"))
				.put("identification", new JSONObject().put("name", auth.optString("name", driver.optString("name")))
						.put("photover", avatarVersion(r, driver)).put("drivinglicver", auth.optLong("drivinglicver"))
						.put("instruction", auth.optString("instruction")));
	}

	/**
	 * Name, driving licence photo and an optional avatar: the certificate goes under review, each
	 * photo gets a new version. 2001 for a short name, no licence photo, or a certificate under
	 * review or passed. A tab's submit, told by its photos, goes to tabApply.
	 */
	private JSONObject identityApply(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.body.optJSONObject("identification");
		for (String[] tab : TABS) {
			for (int i = 1; q != null && !q.has("drivinglicpic") && i < tab.length; i++) {
				if (tab[i].endsWith("pic") && q.has(tab[i])) {
					return tabApply(r, driver, q, tab);
				}
			}
		}
		if (q == null || q.optString("name").trim().length() < 2) {
			throw new Req.Fail(2001, "请输入姓名且不能少于两位字符");
		}
		byte[] pic = pic(q, "drivinglicpic");
		if (pic.length == 0) {
			throw new Req.Fail(2001, "请选择驾驶证照片");
		}
		int state = driver.optInt("identitystate");
		if (state == 1) {
			throw new Req.Fail(2001, "您的认证申请正在审核中,请耐心等待审核结果");
		}
		if (state == 2) {
			throw new Req.Fail(2001, "您已通过认证,如需修改认证信息,请联系客服");
		}
		JSONObject enclosure = storePic(r, driver, "drivinglicpic", pic);
		byte[] avatar = pic(q, "avatarpic");
		if (avatar.length > 0) {
			driver.put("avatarfid", storePic(r, driver, "avatarpic", avatar).optString("recid"));
		}
		JSONObject auth = auth(r, driver, true);
		auth.put("name", q.optString("name").trim()).put("drivinglicfid", enclosure.optString("recid"))
				.put("drivinglicver", enclosure.optLong("time")).put("instruction", "").put("time", r.store.now());
		driver.put("identitystate", 1);
		return applied(r, driver);
	}

	/** A tab of the tabbed screen: 2001 for a missing field or photo, or a short name. */
	private JSONObject tabApply(Req r, JSONObject driver, JSONObject q, String[] tab) throws Exception {
		for (int i = 1; i < tab.length; i++) {
			boolean photo = tab[i].endsWith("pic");
			if (photo ? pic(q, tab[i]).length == 0 : q.optString(tab[i]).trim().length() == 0) {
				throw new Req.Fail(2001, photo ? "请上传完整的认证照片" : "请填写完整的认证信息");
			}
		}
		if (q.has("name") && q.optString("name").trim().length() < 2) {
			throw new Req.Fail(2001, "请输入姓名且不能少于两位字符");
		}
		JSONObject record = tab == TABS[2] ? new JSONObject() : auth(r, driver, true);
		if (tab == TABS[2]) {
			driver.put("vehicle", record);
		}
		for (int i = 1; i < tab.length; i++) {
			if (tab[i].endsWith("pic")) {
				String fid = storePic(r, driver, tab[i], pic(q, tab[i])).optString("recid");
				record.put(tab[i].substring(0, tab[i].length() - 3) + "fid", fid);
			} else {
				record.put(tab[i], q.optString(tab[i]).trim());
			}
		}
		record.put("instruction", "").put("time", r.store.now());
		driver.put(tab[0], 1);
		return applied(r, driver);
	}

	/** The reply to an apply: under review, the photo versions the app keeps. */
	private static JSONObject applied(Req r, JSONObject driver) throws Exception {
		r.description = "提交成功,请耐心等待审核结果";
		return new JSONObject().put("drivinglicver", auth(r, driver, false).optLong("drivinglicver"))
				.put("photover", avatarVersion(r, driver));
	}

	/** A photo sent inline as Base64; empty when missing or not Base64. */
	private static byte[] pic(JSONObject q, String key) {
		try {
			return Base64.getMimeDecoder().decode(q.optString(key));
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/** A photo sent inline, stored as an uploaded enclosure of the driver. */
	private static JSONObject storePic(Req r, JSONObject driver, String name, byte[] pic) throws Exception {
		JSONObject enclosure = enclosure(r, driver, 2, name, EnclosurePaths.md5(pic), pic.length);
		r.store.putFile(enclosure.optString("recid"), pic);
		return enclosure.put("uploaded", true).put("uploadtime", enclosure.optLong("time"));
	}

	/** A stored photo inline as Base64: type 1 the avatar, 2 the driving licence. */
	private JSONObject enclosure(Req r) throws Exception {
		JSONObject driver = r.driver();
		int type = r.body.optInt("type");
		String fid = type == 1 ? driver.optString("avatarfid") : type == 2 ? auth(r, driver, false).optString("drivinglicfid") : "";
		byte[] content = fid.length() > 0 ? r.store.file(fid) : null;
		if (content == null) {
			throw new Req.Fail(2001, "图片不存在");
		}
		return new JSONObject().put("data", Base64.getEncoder().encodeToString(content));
	}

	/** Type 1 the identity (with its driving licence), 2 the vehicle licence, else both. */
	private JSONObject getDrAuthInfo(Req r) throws Exception {
		JSONObject driver = r.driver();
		int type = r.reqdata().optInt("type");
		JSONObject respdata = new JSONObject();
		if (type != 2) {
			int state = driver.optInt("identitystate");
			JSONObject auth = auth(r, driver, false);
			JSONObject info = new JSONObject().put("state", state).put("reauth", state != 1 && state != 2)
					.put("name", auth.optString("name", driver.optString("name")))
					.put("idnum", auth.optString("idnum", driver.optString("idnum")))
					.put("instruction", auth.optString("instruction"));
			for (String key : new String[] { "driverlicnum", "drivingtype" }) {
				info.put(key, auth.optString(key));
			}
			for (String key : new String[] { "firstissueddate", "validfromdate", "expirationdate" }) {
				info.put(key, auth.optLong(key));
			}
			JSONObject pics = auth.optJSONObject("pics");
			for (String name : ID_PICS) {
				String fid = pics == null ? "" : pics.optString(name, "driverlicpic".equals(name) ? pics.optString("driverlicpic1") : "");
				info.put(name, picInfo(r, fid));
			}
			respdata.put("identityinfo", info);
		}
		if (type != 1) {
			int state = driver.optInt("vehiclelicstate");
			JSONObject v = driver.optJSONObject("vehicle");
			if (v == null) {
				v = new JSONObject();
			}
			JSONObject info = new JSONObject().put("state", state).put("reauth", state != 1 && state != 2)
					.put("owner", v.optString("carowner")).put("vehicletype", v.optString("cartype"))
					.put("load", (int) v.optDouble("load", 0));
			for (String key : new String[] { "model", "plateno", "vin", "engineno", "trailerno", "instruction" }) {
				info.put(key, v.optString(key));
			}
			for (String key : new String[] { "issueddate", "scrapdate", "sizelength", "sizewidth", "sizeheight" }) {
				info.put(key, v.optLong(key));
			}
			JSONObject pics = v.optJSONObject("pics");
			for (String name : VEHICLE_PICS) {
				info.put(name, picInfo(r, pics == null ? "" : pics.optString(name)));
			}
			respdata.put("vehiclelicinfo", info);
		}
		return respdata;
	}

	/**
	 * The identity (its driving licence fields with it) and the vehicle licence as text. The
	 * identity and a vehicle sent with its owner go under review; a vehicle's details alone
	 * (VIN, engine, dates, load, size) are added to the driver's vehicle as they are. 2001 for a
	 * certificate already passed, a missing name, a wrong ID number or plate, a plate bound to
	 * another driver, details without a vehicle.
	 */
	private JSONObject applyDrAuthInfo(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject id = r.reqdata().optJSONObject("identityinfo");
		JSONObject cr = r.reqdata().optJSONObject("vehiclelicinfo");
		if (id == null && cr == null) {
			throw new Req.Fail(2001, "没有要提交的认证信息");
		}
		if (id != null) {
			if (driver.optInt("identitystate") == 2) {
				throw new Req.Fail(2001, "您已通过身份认证");
			}
			if (id.optString("name").trim().length() == 0) {
				throw new Req.Fail(2001, "请填写姓名");
			}
			if (id.has("idnum") && !id.optString("idnum").matches("\\d{15}|\\d{17}[\\dX]")) {
				throw new Req.Fail(2001, "请填写正确的身份证号");
			}
		}
		JSONObject v = driver.optJSONObject("vehicle");
		boolean apply = cr != null && cr.has("plateno");
		if (apply) {
			String plateno = cr.optString("plateno");
			if (driver.optInt("vehiclelicstate") == 2) {
				throw new Req.Fail(2001, "您已通过车辆认证");
			}
			if (plateno.length() < 7 || cr.optString("owner").length() == 0) {
				throw new Req.Fail(2001, "请填写正确的车牌号和所有人");
			}
			for (JSONObject other : r.store.all("drivers")) {
				JSONObject ov = other.optJSONObject("vehicle");
				if (other != driver && ov != null && plateno.equals(ov.optString("plateno"))) {
					throw new Req.Fail(2001, "该车辆已被其他司机绑定");
				}
			}
		}
		if (cr != null && cr.has("vin")) {
			if (cr.optString("vin").length() != 17) {
				throw new Req.Fail(2001, "请填写正确的车辆识别码");
			}
			if (v == null && !apply) {
				throw new Req.Fail(2001, "请先提交车辆认证");
			}
		}
		if (id != null) {
			JSONObject auth = auth(r, driver, true);
			for (String key : new String[] { "name", "idnum", "driverlicnum", "drivingtype", "firstissueddate",
					"validfromdate", "expirationdate" }) {
				if (id.has(key)) {
					auth.put(key, id.get(key));
				}
			}
			auth.put("instruction", "").put("time", r.store.now());
			driver.put("identitystate", 1);
		}
		if (apply) {
			if (v == null || !cr.optString("plateno").equals(v.optString("plateno"))) {
				v = new JSONObject();
				driver.put("vehicle", v);
			}
			v.put("plateno", cr.optString("plateno")).put("carowner", cr.optString("owner")).put("model", cr.optString("model"))
					.put("vehiclestate", 1).put("instruction", "").put("time", r.store.now());
			driver.put("vehiclelicstate", 1);
		}
		if (cr != null && cr.has("vin")) {
			for (String key : new String[] { "vin", "engineno", "issueddate", "scrapdate", "sizelength", "sizewidth",
					"sizeheight", "load" }) {
				v.put(key, cr.opt(key));
			}
			v.put("carlength", cr.optLong("sizelength") / 1000.0);
		}
		if (cr != null && cr.has("trailerno") && v != null) {
			v.put("trailerno", cr.optString("trailerno"));
		}
		return null;
	}

	/**
	 * Each photo announced with a name becomes an enclosure of the driver, answered with its fid
	 * and upload URL under the same key; the identity's and the vehicle's text must be there first.
	 */
	private JSONObject applyDrAuthPicInfo(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject idPics = r.reqdata().optJSONObject("identitypicinfo");
		JSONObject crPics = r.reqdata().optJSONObject("vehiclelicpicinfo");
		if (idPics == null && crPics == null) {
			throw new Req.Fail(2001, "没有要上传的照片");
		}
		if (idPics != null && r.store.byId("idauths", driver.optString("recid")) == null) {
			throw new Req.Fail(2001, "请先提交身份信息");
		}
		if (crPics != null && driver.optJSONObject("vehicle") == null) {
			throw new Req.Fail(2001, "请先提交车辆信息");
		}
		checkPics(idPics, ID_PICS, "请上传完整的证件照片");
		checkPics(crPics, VEHICLE_PICS, "请上传完整的车辆照片");
		JSONObject respdata = new JSONObject();
		if (idPics != null) {
			JSONObject auth = auth(r, driver, true);
			JSONObject pics = pics(r, driver, idPics, ID_PICS, respdata, auth.optJSONObject("pics"));
			auth.put("pics", pics);
			if (respdata.has("avatar")) {
				auth.put("avatarfid", pics.optString("avatar"));
			}
		}
		if (crPics != null) {
			JSONObject v = driver.getJSONObject("vehicle");
			JSONObject pics = pics(r, driver, crPics, VEHICLE_PICS, respdata, v.optJSONObject("pics"));
			v.put("pics", pics);
			if (respdata.has("vehiclepic3")) {
				v.put("avatarfid", pics.optString("vehiclepic3"));
			}
		}
		return respdata;
	}

	/** The older User path: method "getmyinfo" answers the driver's profile. */
	private JSONObject user(Req r) throws Exception {
		JSONObject driver = r.driver();
		if (!"getmyinfo".equals(r.method())) {
			throw new Req.Fail(2001, "不支持的请求");
		}
		JSONObject view = UserPaths.driverView(r.store, driver);
		JSONObject v = driver.optJSONObject("vehicle");
		if (v != null) {
			view.put("plateno", v.optString("plateno")).put("load", v.optDouble("load", 0))
					.put("cartype", v.optString("cartype")).put("cartypecode", v.optString("cartypecode"));
		}
		view.put("driverlicstate", driver.optInt("driverlicstate")).put("photover", avatarVersion(r, driver))
				.put("avatar", picInfo(r, driver.optString("avatarfid")));
		return new JSONObject().put("driver", view);
	}

	/** The driver's identity record; an empty one (not stored) when none and create is false. */
	private static JSONObject auth(Req r, JSONObject driver, boolean create) throws Exception {
		String recid = driver.optString("recid");
		JSONObject auth = r.store.byId("idauths", recid);
		if (auth == null) {
			auth = create ? r.store.add("idauths", new JSONObject().put("recid", recid)) : new JSONObject();
		}
		return auth;
	}

	/** The avatar's version: the time of its enclosure while its file is stored, else 0. */
	private static long avatarVersion(Req r, JSONObject driver) {
		String fid = driver.optString("avatarfid");
		JSONObject enclosure = fid.length() > 0 ? r.store.byId("enclosures", fid) : null;
		return enclosure != null && r.store.file(fid) != null ? enclosure.optLong("time") : 0;
	}

	/** A photo as the app reads it back: fid, name, md5, size and download URL ("" until uploaded). */
	private static JSONObject picInfo(Req r, String fid) throws Exception {
		JSONObject enclosure = fid.length() > 0 ? r.store.byId("enclosures", fid) : null;
		if (enclosure == null) {
			return new JSONObject();
		}
		return new JSONObject().put("fid", fid).put("name", enclosure.optString("name")).put("md5", enclosure.optString("md5"))
				.put("size", enclosure.optLong("size")).put("url", r.store.file(fid) != null ? r.store.fileUrl(fid) : "");
	}

	private static void checkPics(JSONObject q, String[] names, String missing) throws Req.Fail {
		for (String name : names) {
			JSONObject info = q == null ? null : q.optJSONObject(name);
			if (info != null && info.optString("name").length() > 0
					&& (info.optLong("size") <= 0 || info.optString("md5").length() == 0)) {
				throw new Req.Fail(2001, missing);
			}
		}
	}

	/** New enclosures for the photos with a name, into respdata and the fids kept so far. */
	private static JSONObject pics(Req r, JSONObject driver, JSONObject q, String[] names, JSONObject respdata, JSONObject kept)
			throws Exception {
		JSONObject fids = kept != null ? kept : new JSONObject();
		for (String name : names) {
			JSONObject info = q.optJSONObject(name);
			if (info == null || info.optString("name").length() == 0) {
				continue;
			}
			JSONObject enclosure = enclosure(r, driver, info.optInt("type"), info.optString("name"), info.optString("md5"),
					info.optLong("size"));
			fids.put(name, enclosure.optString("recid"));
			respdata.put(name, new JSONObject().put("fid", enclosure.optString("recid"))
					.put("url", r.store.fileUrl(enclosure.optString("recid"))));
		}
		return fids;
	}

	private static JSONObject enclosure(Req r, JSONObject driver, int type, String name, String md5, long size) throws Exception {
		return r.store.add("enclosures", new JSONObject().put("recid", Store.newId()).put("driver", driver.optString("recid"))
				.put("correlation", driver.optString("recid")).put("type", type).put("name", name).put("md5", md5)
				.put("size", size).put("uploaded", false).put("time", r.store.now()));
	}
}
