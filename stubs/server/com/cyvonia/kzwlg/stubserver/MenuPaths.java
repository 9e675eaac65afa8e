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
 * The Me and Discover menus: the driver's own profile changes (a new phone or email needs the code
 * sent to it, see UserPaths.sendCaptcha types 5 and 6), push settings per driver ("settings"),
 * feedback ("feedbacks"), notices ("notices": a type 0 notice is text, any other type a web page,
 * whose address is the stand-in's own for the record's "page" file), the driver's oil cards
 * ("oilcards", each may belong to a waybill). Lists are paged by offset and limit, with "hasmore".
 */
public class MenuPaths implements Area {

	/** Oil cards in one page; the app asks only with an offset. */
	static final int OILCARD_PAGE = 10;

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/user/modify", this::modify);	// User.Modify
		paths.put("/servlets/dr/sys/setting/load", this::settingLoad);	// Sys.SettingLoad
		paths.put("/servlets/dr/sys/setting/set", this::settingSet);	// Sys.SettingSet
		paths.put("/servlets/dr/sys/feedback", this::feedback);	// Sys.Feedback
		paths.put("/servlets/dr/notice/list", this::noticeList);	// Notice.NoticeList
		paths.put("/servlets/dr/notice/byid", this::noticeById);	// Notice.GetNoticById
		paths.put("/servlets/dr/oilcard/list", this::oilCardList);	// OilCard.List
		paths.put("/servlets/dr/oilcard/byid", this::oilCardById);	// OilCard.ById
	}

	/**
	 * Changes what the request holds of name, telephone, email, residentcode. The name is locked once
	 * the identity is verified (state 2); a new phone or email needs its captcha.
	 */
	private JSONObject modify(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		if (q.has("name")) {
			if (q.optString("name").trim().length() == 0) {
				throw new Req.Fail(2001, "请填写姓名");
			}
			if (driver.optInt("identitystate") == 2) {
				throw new Req.Fail(2001, "身份认证已通过，不能修改姓名");
			}
		}
		if (q.has("telephone")) {
			String telephone = q.optString("telephone");
			if (!telephone.matches("1\\d{10}")) {
				throw new Req.Fail(2001, "手机号码格式不正确");
			}
			JSONObject other = r.store.find("drivers", "telephone", telephone);
			if (other != null && other != driver) {
				throw new Req.Fail(2004, "该手机号已被注册");
			}
		}
		if (q.has("email") && !q.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw new Req.Fail(2001, "邮箱格式不正确");
		}
		if (q.has("residentcode")) {
			JSONObject district = r.store.find("districts", "code", q.optString("residentcode"));
			if (district == null || district.optBoolean("deleted")) {
				throw new Req.Fail(2001, "常住地不存在");
			}
		}
		if (q.has("telephone")) {
			UserPaths.useCaptcha(r, q.optString("telephone"));
		}
		if (q.has("email")) {
			UserPaths.useCaptcha(r, q.optString("email"));
		}
		for (String key : new String[] { "name", "telephone", "email", "residentcode" }) {
			if (q.has(key)) {
				driver.put(key, q.optString(key).trim());
			}
		}
		return null;
	}

	/** The driver's settings; before any save: push and voice on, no quiet hours. */
	private JSONObject settingLoad(Req r) throws Exception {
		JSONObject s = r.store.find("settings", "driver", r.driver().optString("recid"));
		JSONObject view = new JSONObject();
		view.put("acceptpush", s == null || s.optBoolean("acceptpush"));
		view.put("usevoice", s == null || s.optBoolean("usevoice"));
		view.put("silent", s != null && s.optBoolean("silent"));
		view.put("silentfrom", s == null ? "" : s.optString("silentfrom"));
		view.put("silentto", s == null ? "" : s.optString("silentto"));
		return view;
	}

	/** Saves the settings; quiet hours, when sent, are H:mm or HH:mm. */
	private JSONObject settingSet(Req r) throws Exception {
		String recid = r.driver().optString("recid");
		JSONObject q = r.reqdata();
		for (String key : new String[] { "silentfrom", "silentto" }) {
			if (q.has(key) && !q.optString(key).matches("([01]?\\d|2[0-3]):[0-5]\\d")) {
				throw new Req.Fail(2001, "免打扰时间格式不正确");
			}
		}
		JSONObject s = r.store.find("settings", "driver", recid);
		if (s == null) {
			s = r.store.add("settings", new JSONObject().put("driver", recid));
		}
		s.put("acceptpush", q.optBoolean("acceptpush")).put("usevoice", q.optBoolean("usevoice"))
				.put("silent", q.optBoolean("silent"));
		for (String key : new String[] { "silentfrom", "silentto" }) {
			if (q.has(key)) {
				s.put(key, q.optString(key));
			}
		}
		s.put("time", r.store.now());
		return null;
	}

	private JSONObject feedback(Req r) throws Exception {
		JSONObject driver = r.driver();
		String content = r.reqdata().optString("content").trim();
		if (content.length() == 0) {
			throw new Req.Fail(2001, "反馈内容不能为空");
		}
		r.store.add("feedbacks", new JSONObject().put("driver", driver.optString("recid")).put("content", content)
				.put("time", r.store.now()));
		r.description = "提交成功，感谢您的反馈";
		return null;
	}

	/** Notices, newest first. */
	private JSONObject noticeList(Req r) throws Exception {
		r.driver();
		List<JSONObject> notices = new ArrayList<JSONObject>(r.store.all("notices"));
		Collections.sort(notices, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("createtime"), a.optLong("createtime"));
			}
		});
		int offset = Math.max(0, r.reqdata().optInt("offset"));
		int limit = r.reqdata().optInt("limit", 20);
		JSONArray list = new JSONArray();
		for (int i = offset; i < notices.size() && i < offset + limit; i++) {
			list.put(noticeView(r.store, notices.get(i)));
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < notices.size());
	}

	private JSONObject noticeById(Req r) throws Exception {
		r.driver();
		JSONObject notice = r.store.byId("notices", r.reqdata().optString("recid"));
		if (notice == null) {
			throw new Req.Fail(2001, "公告不存在或已删除");
		}
		return noticeView(r.store, notice);
	}

	private static JSONObject noticeView(Store store, JSONObject n) throws Exception {
		return new JSONObject().put("recid", n.optString("recid")).put("title", n.optString("title"))
				.put("description", n.optString("description"))
				.put("content", n.optInt("type") == 0 ? n.optString("content") : store.fileUrl(n.optString("page")))
				.put("createtime", n.optLong("createtime")).put("type", n.optInt("type"));
	}

	/** The driver's oil cards, newest first; with a waybillid only that waybill's. */
	private JSONObject oilCardList(Req r) throws Exception {
		String driver = r.driver().optString("recid");
		String waybillid = r.reqdata().optString("waybillid");
		List<JSONObject> cards = new ArrayList<JSONObject>();
		for (JSONObject c : r.store.findAll("oilcards", "driver", driver)) {
			if (waybillid.length() == 0 || waybillid.equals(c.optString("waybill"))) {
				cards.add(c);
			}
		}
		Collections.sort(cards, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		int offset = Math.max(0, r.reqdata().optInt("offset"));
		JSONArray list = new JSONArray();
		for (int i = offset; i < cards.size() && i < offset + OILCARD_PAGE; i++) {
			JSONObject c = cards.get(i);
			list.put(new JSONObject().put("recid", c.optString("recid")).put("code", c.optString("code"))
					.put("denomination", c.optDouble("denomination", 0)).put("time", c.optLong("time"))
					.put("needrecharge", c.optBoolean("needrecharge")).put("company", c.optString("company")));
		}
		return new JSONObject().put("list", list).put("hasmore", offset + OILCARD_PAGE < cards.size());
	}

	/** One of the driver's cards, with its waybill when it has one. */
	private JSONObject oilCardById(Req r) throws Exception {
		JSONObject c = r.store.byId("oilcards", r.reqdata().optString("recid"));
		if (c == null || !c.optString("driver").equals(r.driver().optString("recid"))) {
			throw new Req.Fail(2001, "油卡不存在");
		}
		JSONObject card = new JSONObject().put("recid", c.optString("recid")).put("code", c.optString("code"))
				.put("denomination", c.optDouble("denomination", 0)).put("state", c.optInt("state"))
				.put("company", c.optString("company")).put("needrecharge", c.optBoolean("needrecharge"))
				.put("topayamount", c.optDouble("topayamount", 0));
		JSONObject w = r.store.byId("waybills", c.optString("waybill"));
		if (w != null) {
			JSONObject enterprise = r.store.byId("enterprises", w.optString("enterprise"));
			JSONObject waybill = new JSONObject().put("recid", w.optString("recid"))
					.put("enname", enterprise != null ? enterprise.optString("name") : "")
					.put("unit", w.optInt("unit", 1)).put("pricetype", w.optInt("pricetype"))
					.put("state", w.optInt("state")).put("canevaluate", w.optBoolean("canevaluate"));
			for (String key : new String[] { "startcity", "endcity", "goodsdes" }) {
				waybill.put(key, w.optString(key));
			}
			for (String key : new String[] { "price", "weight", "volume", "freight" }) {
				waybill.put(key, w.optDouble(key, 0));
			}
			for (String key : new String[] { "loadingtime", "tradedtime", "billconfirmtime", "payedtime",
					"transporttime", "arrivetime", "confirmtime", "settletime", "finishtime", "canceltime" }) {
				waybill.put(key, w.optLong(key));
			}
			card.put("waybill", waybill);
		}
		return card;
	}
}
