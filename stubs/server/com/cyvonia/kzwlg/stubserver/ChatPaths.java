// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import com.easemob.chat.EMUserService;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat users and the register-with-vehicle path. A chat user name is the recid of a driver, an
 * enterprise or an enterprise's staff member ("staff" inside "enterprises"); the app asks for their
 * profiles by recid or phone, and for the ones changed since the version it holds (a record's
 * "version", 1 when it has none). A driver's chat password ("hxpwd") is issued here; a reset issues a
 * new one and sets it at the chat service, as the platform does over the chat service's admin API.
 * Enterprises may carry corporation, entype (1 sole trader, 2 company) and certificatestate (2 passed).
 */
public class ChatPaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/user/increment", this::increment);	// User.UpdateUser
		paths.put("/servlets/dr/user/getbytel", this::getByTel);	// User.GetUserByTel
		paths.put("/servlets/dr/user/getbyid", this::getById);	// User.GetUserById
		paths.put("/servlets/dr/user/resethxpwd", this::resetHxPwd);	// User.ResetHxPwd
		paths.put("/servlets/dr/user/register", this::register);	// RegistMoreInfoActivity
	}

	/** The users of the list whose version is newer than the one sent; unknown recids are left out. */
	private JSONObject increment(Req r) throws Exception {
		r.driver();
		JSONArray asked = r.reqdata().optJSONArray("list");
		JSONArray list = new JSONArray();
		for (int i = 0; asked != null && i < asked.length(); i++) {
			JSONObject q = asked.optJSONObject(i);
			JSONObject user = user(r.store, q.optString("recid"));
			if (user != null && version(user) > q.optLong("version")) {
				list.put(user);
			}
		}
		return new JSONObject().put("list", list);
	}

	/** A driver by phone, else an enterprise's staff member, else an enterprise. */
	private JSONObject getByTel(Req r) throws Exception {
		r.driver();
		String telephone = r.reqdata().optString("telephone");
		JSONObject driver = r.store.find("drivers", "telephone", telephone);
		if (driver != null && driver.optString("name").length() > 0) {
			return new JSONObject().put("driver", driverView(driver));
		}
		for (JSONObject en : r.store.all("enterprises")) {
			JSONArray staff = en.optJSONArray("staff");
			for (int i = 0; staff != null && i < staff.length(); i++) {
				if (telephone.equals(staff.optJSONObject(i).optString("telephone"))) {
					return new JSONObject().put("enterprise", enterpriseView(en)).put("staff", staffView(staff.optJSONObject(i)));
				}
			}
			if (telephone.equals(en.optString("telephone"))) {
				return new JSONObject().put("enterprise", enterpriseView(en));
			}
		}
		throw new Req.Fail(2001, "该手机号未注册");
	}

	private JSONObject getById(Req r) throws Exception {
		r.driver();
		JSONObject user = user(r.store, r.reqdata().optString("recid"));
		if (user == null) {
			throw new Req.Fail(2001, "用户不存在");
		}
		return user;
	}

	/** A new chat password for the device's driver, set at the chat service too. */
	private JSONObject resetHxPwd(Req r) throws Exception {
		JSONObject driver = r.driver();
		String hxpwd = "hx" + Store.newId().substring(0, 8);
		driver.put("hxpwd", hxpwd);
		EMUserService.resetPassword(driver.optString("recid"), hxpwd);
		return new JSONObject().put("hxpwd", hxpwd);
	}

	/**
	 * Registration with the driver's vehicle, by the phone verified before: creates the driver or
	 * fills in the phone's driver whose info is not filled in, keeping where the phone was, and binds
	 * a new identity. 2004 for a phone whose driver is filled in already; 2001 for a bad field, an
	 * unknown car type or district, or a plate bound to another driver.
	 */
	private JSONObject register(Req r) throws Exception {
		JSONObject q = r.reqdata();
		String telephone = q.optString("telephone");
		JSONObject info = q.optJSONObject("driver");
		if (!telephone.matches("1\\d{10}")) {
			throw new Req.Fail(2001, "手机号码格式不正确");
		}
		JSONObject driver = r.store.find("drivers", "telephone", telephone);
		if (driver != null && driver.optString("name").length() > 0) {
			throw new Req.Fail(2004, "该手机号已注册，请直接登录");
		}
		if (info == null || info.optString("name").length() < 2) {
			throw new Req.Fail(2001, "请输入姓名");
		}
		String plateno = info.optString("plateno");
		if (plateno.length() < 7) {
			throw new Req.Fail(2001, "请输入正确的车牌号码");
		}
		JSONObject cartype = r.store.find("cartypes", "code", info.optString("cartype"));
		if (cartype == null || cartype.optBoolean("deleted")) {
			throw new Req.Fail(2001, "车辆类型不存在");
		}
		if (info.optDouble("carlength", 0) <= 0 || info.optDouble("load", 0) <= 0) {
			throw new Req.Fail(2001, "请填写载重和车长");
		}
		if (BasedataPaths.fullName(r.store, info.optString("resident")).length() == 0) {
			throw new Req.Fail(2001, "常住地不存在");
		}
		for (JSONObject other : r.store.all("drivers")) {
			JSONObject v = other.optJSONObject("vehicle");
			if (other != driver && v != null && plateno.equals(v.optString("plateno"))) {
				throw new Req.Fail(2001, "该车辆已被其他司机绑定");
			}
		}
		if (driver == null) {
			driver = r.store.add("drivers", new JSONObject().put("telephone", telephone)
					.put("identitystate", 0).put("vehiclelicstate", 0).put("driverlicstate", 0)
					.put("cash", 0).put("hxpwd", "hx" + Store.newId().substring(0, 8)).put("createtime", r.store.now()));
		}
		driver.put("name", info.optString("name")).put("residentcode", info.optString("resident"))
				.put("reglocation", info.optString("reglocation")).put("position", q.optJSONObject("position"))
				.put("vehicle", new JSONObject().put("vehiclestate", 0).put("plateno", plateno)
						.put("cartype", cartype.optString("name")).put("cartypecode", cartype.optString("code"))
						.put("carlength", info.optDouble("carlength")).put("load", info.optDouble("load"))
						.put("carowner", info.optString("name")));
		if (info.has("partner")) {
			driver.put("partner", info.optString("partner"));
		} else if (info.has("recommender")) {
			driver.put("recommender", info.optString("recommender"));
		}
		JSONObject v = driver.optJSONObject("vehicle");
		JSONObject view = new JSONObject().put("recid", driver.optString("recid")).put("name", driver.optString("name"))
				.put("identitystate", driver.optInt("identitystate")).put("vehiclelicstate", driver.optInt("vehiclelicstate"))
				.put("plateno", plateno).put("cartype", v.optString("cartype")).put("cartypecode", v.optString("cartypecode"))
				.put("carlength", v.optDouble("carlength")).put("load", v.optDouble("load"))
				.put("resident", BasedataPaths.fullName(r.store, driver.optString("residentcode")))
				.put("hxpwd", driver.optString("hxpwd"));
		return new JSONObject().put("identity", UserPaths.bind(r.store, driver)).put("driver", view);
	}

	/** A chat user by recid (any case): {driver}, {enterprise, staff} or {enterprise}; null when unknown. */
	static JSONObject user(Store store, String recid) throws Exception {
		for (JSONObject d : store.all("drivers")) {
			if (d.optString("recid").equalsIgnoreCase(recid) && d.optString("name").length() > 0) {
				return new JSONObject().put("driver", driverView(d));
			}
		}
		for (JSONObject en : store.all("enterprises")) {
			if (en.optString("recid").equalsIgnoreCase(recid)) {
				return new JSONObject().put("enterprise", enterpriseView(en));
			}
			JSONArray staff = en.optJSONArray("staff");
			for (int i = 0; staff != null && i < staff.length(); i++) {
				if (staff.optJSONObject(i).optString("recid").equalsIgnoreCase(recid)) {
					return new JSONObject().put("enterprise", enterpriseView(en)).put("staff", staffView(staff.optJSONObject(i)));
				}
			}
		}
		return null;
	}

	private static long version(JSONObject user) {
		JSONObject rec = user.has("staff") ? user.optJSONObject("staff")
				: user.has("driver") ? user.optJSONObject("driver") : user.optJSONObject("enterprise");
		return rec.optLong("version");
	}

	private static JSONObject driverView(JSONObject d) throws Exception {
		JSONObject v = d.optJSONObject("vehicle");
		return new JSONObject().put("recid", d.optString("recid")).put("name", d.optString("name"))
				.put("telephone", d.optString("telephone")).put("plateno", v != null ? v.optString("plateno") : "")
				.put("identitystate", d.optInt("identitystate")).put("vehiclelicstate", d.optInt("vehiclelicstate"))
				.put("version", d.optLong("version", 1)).put("avatarfid", d.optString("avatarfid"));
	}

	private static JSONObject enterpriseView(JSONObject en) throws Exception {
		return new JSONObject().put("recid", en.optString("recid")).put("name", en.optString("name"))
				.put("telephone", en.optString("telephone")).put("corporation", en.optString("corporation"))
				.put("entype", en.optInt("entype")).put("address", en.optString("address"))
				.put("certificatestate", en.optInt("certificatestate")).put("version", en.optLong("version", 1))
				.put("avatarfid", en.optString("avatarfid"));
	}

	private static JSONObject staffView(JSONObject st) throws Exception {
		return new JSONObject().put("recid", st.optString("recid")).put("name", st.optString("name"))
				.put("telephone", st.optString("telephone")).put("version", st.optLong("version", 1));
	}
}
