// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users: device login, SMS captcha login, registration, push id, profile. A phone's captcha is made
 * here and returned in the reply (no SMS gateway); a login or registration binds a new device
 * identity to the driver and unbinds the driver's older ones.
 */
public class UserPaths implements Area {

	private final Random random = new Random();

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/user/verify", this::verify);	// User.Verify
		paths.put("/servlets/dr/user/captcha/send", this::sendCaptcha);	// User.SendCaptcha
		paths.put("/servlets/dr/user/login/verify", this::verifyCaptcha);	// User.VerifyCaptcha
		paths.put("/servlets/dr/user/registerinfo", this::registerInfo);	// User.RegisterInfo
		paths.put("/servlets/dr/user/uploadpushid", this::uploadPushId);	// User.UploadPushId
		paths.put("/servlets/dr/user/getinfo", this::getInfo);	// User.GetInfo
		paths.put("/admin/captcha", this::adminCaptcha);	// ?telephone=: the captcha last sent to a phone
	}

	/** Login by device identity: the bound driver, 2005 while the driver's info is not filled in. */
	private JSONObject verify(Req r) throws Exception {
		JSONObject driver = r.driver();
		if (!filled(driver)) {
			throw new Req.Fail(2005, "请先完善司机信息");
		}
		return new JSONObject().put("driver", driverView(r.store, driver));
	}

	/** Types 3 login, 4 register, 5 new phone, 6 new email: for type 6 the code is kept per email. */
	private JSONObject sendCaptcha(Req r) throws Exception {
		int type = r.reqdata().optInt("type");
		String telephone = r.reqdata().optString(type == 6 ? "email" : "telephone");
		if (type == 6) {
			if (!telephone.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				throw new Req.Fail(2001, "邮箱格式不正确");
			}
		} else if (!telephone.matches("1\\d{10}")) {
			throw new Req.Fail(2001, "手机号码格式不正确");
		}
		if (type == 5 && r.store.find("drivers", "telephone", telephone) != null) {
			throw new Req.Fail(2004, "该手机号已被注册");
		}
		String captcha = String.format("%06d", random.nextInt(1000000));
		JSONObject rec = r.store.find("captchas", "telephone", telephone);
		if (rec == null) {
			rec = r.store.add("captchas", new JSONObject().put("telephone", telephone));
		}
		rec.put("captcha", captcha).put("type", type).put("time", r.store.now());
		return new JSONObject().put("captcha", captcha);
	}

	/** Login by phone and captcha: 2006 for a phone not registered, 2005 while its info is not filled in. */
	private JSONObject verifyCaptcha(Req r) throws Exception {
		String telephone = r.reqdata().optString("telephone");
		useCaptcha(r, telephone);
		JSONObject driver = r.store.find("drivers", "telephone", telephone);
		if (driver == null) {
			throw new Req.Fail(2006, "该手机号尚未注册，请先注册");
		}
		if (driver.optBoolean("disabled")) {
			throw new Req.Fail(2003, "您的账号已被停用，请联系客服");
		}
		if (!filled(driver)) {
			throw new Req.Fail(2005, "请先完善司机信息");
		}
		return new JSONObject().put("identity", bind(r.store, driver)).put("driver", driverView(r.store, driver));
	}

	/** Registration: creates the driver, or fills in a registered phone's driver, and binds an identity. */
	private JSONObject registerInfo(Req r) throws Exception {
		JSONObject reqdata = r.reqdata();
		String telephone = reqdata.optString("telephone");
		JSONObject info = reqdata.optJSONObject("driver");
		useCaptcha(r, telephone);
		JSONObject driver = r.store.find("drivers", "telephone", telephone);
		if (driver != null && filled(driver)) {
			throw new Req.Fail(2004, "该手机号已注册，请直接登录");
		}
		if (info == null || info.optString("name").length() < 2) {
			throw new Req.Fail(2001, "请输入姓名");
		}
		if (r.store.find("districts", "code", info.optString("residentcode")) == null) {
			throw new Req.Fail(2001, "常住地不存在");
		}
		if (driver == null) {
			driver = r.store.add("drivers", new JSONObject().put("telephone", telephone)
					.put("identitystate", 0).put("vehiclelicstate", 0).put("driverlicstate", 0)
					.put("cash", 0).put("hxpwd", Store.newId().substring(0, 12)).put("createtime", r.store.now()));
		}
		driver.put("name", info.optString("name")).put("residentcode", info.optString("residentcode"));
		if (info.has("recommender")) {
			driver.put("recommender", info.optString("recommender"));
		}
		return new JSONObject().put("identity", bind(r.store, driver)).put("driver", driverView(r.store, driver));
	}

	private JSONObject uploadPushId(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject rec = r.store.find("pushids", "identity", r.identity());
		if (rec == null) {
			rec = r.store.add("pushids", new JSONObject().put("identity", r.identity()));
		}
		rec.put("driver", driver.optString("recid")).put("clientos", r.reqdata().optInt("clientos"))
				.put("pushid", r.reqdata().optString("pushid")).put("time", r.store.now());
		return null;
	}

	private JSONObject getInfo(Req r) throws Exception {
		return new JSONObject().put("driver", driverView(r.store, r.driver()));
	}

	private JSONObject adminCaptcha(Req r) throws Exception {
		JSONObject rec = r.store.find("captchas", "telephone", r.reqdata().optString("telephone"));
		if (rec == null) {
			throw new Req.Fail(2001, "no captcha sent to this phone");
		}
		return rec;
	}

	/** A captcha is good once, for the phone (or, type 6, the email) it was sent to. */
	static void useCaptcha(Req r, String telephone) throws Req.Fail {
		JSONObject rec = r.store.find("captchas", "telephone", telephone);
		String captcha = r.reqdata().optString("captcha");
		if (rec == null || captcha.length() == 0 || !captcha.equals(rec.optString("captcha"))) {
			throw new Req.Fail(2001, "验证码错误，请重新输入");
		}
		r.store.remove("captchas", rec);
	}

	private static boolean filled(JSONObject driver) {
		return driver.optString("name").length() > 0;
	}

	/** Binds a new identity to the driver; the driver's older identities stop working. */
	static String bind(Store store, JSONObject driver) throws JSONException {
		String recid = driver.optString("recid");
		for (JSONObject old : store.findAll("identities", "driver", recid)) {
			store.remove("identities", old);
		}
		String identity = Store.newId();
		store.add("identities", new JSONObject().put("recid", identity).put("identity", identity).put("driver", recid));
		return identity;
	}

	/** The driver as the app reads it (login, verify, registration, profile). */
	static JSONObject driverView(Store store, JSONObject d) throws JSONException {
		JSONObject view = new JSONObject();
		for (String key : new String[] { "recid", "telephone", "name", "email", "residentcode", "idnum", "hxpwd", "avatarfid" }) {
			view.put(key, d.optString(key));
		}
		view.put("resident", BasedataPaths.fullName(store, d.optString("residentcode")));
		view.put("drivingyears", d.optInt("drivingyears"));
		view.put("identitystate", d.optInt("identitystate"));
		view.put("vehiclelicstate", d.optInt("vehiclelicstate"));
		if (d.has("vehicle")) {
			view.put("vehicle", d.optJSONObject("vehicle"));
		}
		return view;
	}
}
