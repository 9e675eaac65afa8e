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
 * Waybills: the driver's lists by state, one waybill, start of transport, arrival report, cancel,
 * evaluation, complaint and its state.
 * <p>
 * A record of "waybills" holds the waybill as the detail reply shows it (recid, state, startcity(code),
 * endcity(code), goodsdes, unit, pricetype, price, weight, volume, freight, distance, memo, cartype,
 * carlength, the times tradedtime ... canceltime, downpayment, dpmemo, finalpayment, deposit, caninsure,
 * mustbeinsure, insurance {...}, consignor/consignee {name, telephone, address, lat, lng, ...}) plus:
 * driver and enterprise (recids), staff (recid of one of the enterprise's staff), canevaluate,
 * drevaluate (the driver's rating of the shipper, also added to the shipper's "evaluations" that
 * EnterprisePaths averages) and enevaluate (the shipper's rating of the driver),
 * cancelreason/cancelextra, and complaint {state, reason, isappeal, otheramount, dealresult {result,
 * amount}}. Complaint states: 0 none, 1 the driver's complaint in hand, 2 the other party complained
 * (the driver may appeal), 3 the driver's appeal in hand, 4 dealt with, -1 out of date; what the
 * platform or the shipper does to a complaint comes through /admin/patch.
 * States: 10 to hand over, 15 unpaid, 18 paying, 11 to load, 12 in transport, 13 arrived (to confirm),
 * 16 to settle, 20 settling, 14 complete, -1 cancelled. The photos of a waybill are "enclosures"
 * (EnclosurePaths) whose correlation is the waybill: type 20 transport, 21 complaint, 22 arrival.
 */
public class WaybillPaths implements Area {

	/** List state 4: not finished yet. */
	private static final int[] TRANSPORTING = { 10, 15, 18, 11, 12 };
	/** List state 3: arrived and after. */
	private static final int[] COMPLETE = { 13, 16, 20, 14 };
	/** List state -1: cancelled. */
	private static final int[] CANCELED = { -1 };

	/** Farther than this from the unloading place, an arrival report needs the driver's confirmation. */
	static final double ARRIVE_METRES = 5000;

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/waybill/getrecords", this::list);	// Waybill.List
		paths.put("/servlets/dr/waybill/getbyid", this::getById);	// Waybill.GetById
		paths.put("/servlets/dr/waybill/transport", this::transport);	// Waybill.Transport
		paths.put("/servlets/dr/waybill/cancel", this::cancel);	// Waybill.Cancel
		paths.put("/servlets/dr/waybill/reportarrived", this::reportArrived);	// Waybill.Reportarrived
		paths.put("/servlets/dr/waybill/evaluate", this::evaluate);	// Waybill.Evaluate
		paths.put("/servlets/dr/waybill/complain", this::complain);	// Waybill.Complain
		paths.put("/servlets/dr/waybill/querycomplain", this::queryComplain);	// Waybill.QueryComplain
	}

	/** One page of the driver's waybills in a list state (4, 3 or -1), the latest first. */
	private JSONObject list(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		int[] states;
		switch (q.optInt("state")) {
		case 4:
			states = TRANSPORTING;
			break;
		case 3:
			states = COMPLETE;
			break;
		case -1:
			states = CANCELED;
			break;
		default:
			throw new Req.Fail(2001, "运单状态不正确");
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject w : r.store.findAll("waybills", "driver", driver.optString("recid"))) {
			for (int state : states) {
				if (w.optInt("state") == state) {
					found.add(w);
				}
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(latest(b), latest(a));
			}
		});
		int offset = Math.max(0, q.optInt("offset"));
		int limit = q.optInt("limit", 20) > 0 ? q.optInt("limit", 20) : 20;
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			list.put(summary(r.store, found.get(i)));
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < found.size());
	}

	private JSONObject getById(Req r) throws Exception {
		return detail(r.store, own(r), r.driver());
	}

	/** Start of transport: a waybill to load (11) goes into transport, with the expected arrival date. */
	private JSONObject transport(Req r) throws Exception {
		JSONObject w = own(r);
		if (w.optInt("state") != 11) {
			throw new Req.Fail(3002, "运单当前状态不能起运");
		}
		JSONArray list = newEnclosures(r, w);
		w.put("state", 12).put("transporttime", r.store.now()).put("arrivetime", Math.max(0, r.reqdata().optLong("arrivetime")));
		return new JSONObject().put("list", list);
	}

	/** The driver cancels a waybill not yet in transport, with a reason. */
	private JSONObject cancel(Req r) throws Exception {
		JSONObject w = own(r);
		int state = w.optInt("state");
		if (state != 10 && state != 15 && state != 18 && state != 11) {
			throw new Req.Fail(3002, state == -1 ? "运单已取消" : "运单已起运，不能取消");
		}
		String reason = r.reqdata().optString("reason");
		if (reason.length() == 0) {
			throw new Req.Fail(2001, "请选择取消原因");
		}
		w.put("state", -1).put("canceltime", r.store.now()).put("cancelreason", reason)
				.put("cancelextra", r.reqdata().optString("extraldes"));
		return null;
	}

	/**
	 * Arrival of a waybill in transport, with its photos. Away from the unloading place (or with no
	 * position known) the reply is 3001 until the driver confirms.
	 */
	private JSONObject reportArrived(Req r) throws Exception {
		JSONObject w = own(r);
		if (w.optInt("state") != 12) {
			throw new Req.Fail(3002, "运单不在运输中");
		}
		if (!r.reqdata().optBoolean("confirm")) {
			JSONObject position = lastPosition(r.store, w.optString("driver"));
			JSONObject consignee = w.optJSONObject("consignee");
			if (position == null) {
				throw new Req.Fail(3001, "未获取到您的当前位置，是否确认货物已运达？");
			}
			if (consignee != null && consignee.has("lat")
					&& EnterprisePaths.metres(position.optDouble("lat"), position.optDouble("lng"),
							consignee.optDouble("lat"), consignee.optDouble("lng")) > ARRIVE_METRES) {
				throw new Req.Fail(3001, "您当前的位置与卸货地不符，是否确认货物已运达？");
			}
		}
		JSONArray list = newEnclosures(r, w);
		w.put("state", 13).put("arrivetime", r.store.now());
		return new JSONObject().put("list", list);
	}

	/** The driver rates the shipper of a completed waybill, once. */
	private JSONObject evaluate(Req r) throws Exception {
		JSONObject w = own(r);
		if (!w.optBoolean("canevaluate")) {
			throw new Req.Fail(3003, w.has("drevaluate") ? "该运单已评价" : "该运单暂不能评价");
		}
		JSONObject e = r.reqdata().optJSONObject("evaluate");
		if (e == null || !score(e.optDouble("credit")) || !score(e.optDouble("attitude"))) {
			throw new Req.Fail(2001, "评分不正确");
		}
		w.put("drevaluate", new JSONObject().put("credit", e.optDouble("credit")).put("attitude", e.optDouble("attitude"))
				.put("remark", e.optString("remark")).put("time", r.store.now()));
		w.put("canevaluate", false);
		// the shipper's ratings (EnterprisePaths) show drivers as "X师傅"
		String name = r.driver().optString("name");
		r.store.add("evaluations", new JSONObject().put("enterprise", w.optString("enterprise")).put("waybill", w.optString("recid"))
				.put("name", (name.length() > 0 ? name.substring(0, 1) : "") + "师傅").put("credit", e.optDouble("credit"))
				.put("attitude", e.optDouble("attitude")).put("remark", e.optString("remark")).put("createtime", r.store.now()));
		return null;
	}

	/**
	 * A complaint by the driver, or, when the other party has complained (state 2), the driver's
	 * appeal; its photos are announced as enclosures.
	 */
	private JSONObject complain(Req r) throws Exception {
		JSONObject w = own(r);
		int state = w.optInt("state");
		if (state == 12 || state == 13 || state == 14 || state == 16 || state == 20) {
			throw new Req.Fail(3004, "该运单不能投诉");
		}
		String reason = r.reqdata().optString("reason").trim();
		if (reason.length() == 0) {
			throw new Req.Fail(2001, "请填写投诉理由");
		}
		JSONObject complaint = w.optJSONObject("complaint");
		if (complaint == null) {
			complaint = new JSONObject().put("state", 0);
			w.put("complaint", complaint);
		}
		switch (complaint.optInt("state")) {
		case 0:
			complaint.put("state", 1).put("isappeal", false);
			break;
		case 2:
			complaint.put("state", 3).put("isappeal", true);
			break;
		case 1:
		case 3:
			throw new Req.Fail(3004, "已提交，请耐心等待处理结果");
		case 4:
			throw new Req.Fail(3004, "投诉已处理完毕");
		default:
			throw new Req.Fail(3004, "运单已过期，不能投诉");
		}
		complaint.put("reason", reason).put("time", r.store.now());
		return new JSONObject().put("list", newEnclosures(r, w));
	}

	/** The complaint state of a waybill: the driver's own complaint, the other party's amount, the result. */
	private JSONObject queryComplain(Req r) throws Exception {
		JSONObject w = own(r);
		JSONObject complaint = w.optJSONObject("complaint");
		if (complaint == null) {
			return new JSONObject().put("state", 0);
		}
		JSONObject reply = new JSONObject().put("state", complaint.optInt("state"))
				.put("amount", complaint.optDouble("otheramount", 0)).put("isappeal", complaint.optBoolean("isappeal"));
		if (complaint.optString("reason").length() > 0) {
			reply.put("mycomplain", new JSONObject().put("reason", complaint.optString("reason"))
					.put("amount", complaint.optDouble("amount", 0))
					.put("enclosure", enclosures(r.store, w.optString("recid"), 21)));
		}
		JSONObject deal = complaint.optJSONObject("dealresult");
		if (deal != null) {
			reply.put("dealresult", new JSONObject().put("result", deal.optString("result"))
					.put("amount", deal.optDouble("amount", 0)));
		}
		return reply;
	}

	/** The driver's own waybill named by reqdata.recid. */
	private static JSONObject own(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject w = r.store.byId("waybills", r.reqdata().optString("recid"));
		if (w == null || !w.optString("driver").equals(driver.optString("recid"))) {
			throw new Req.Fail(3000, "运单不存在");
		}
		return w;
	}

	/** One fid and upload URL for each file of reqdata.enclosure, stored as the waybill's enclosures. */
	private static JSONArray newEnclosures(Req r, JSONObject w) throws Exception {
		JSONArray enclosure = r.reqdata().optJSONArray("enclosure");
		JSONArray list = new JSONArray();
		for (int i = 0; enclosure != null && i < enclosure.length(); i++) {
			JSONObject info = enclosure.getJSONObject(i);
			String fid = Store.newId();
			r.store.add("enclosures", new JSONObject().put("recid", fid).put("driver", w.optString("driver"))
					.put("correlation", w.optString("recid")).put("type", info.optInt("type"))
					.put("name", info.optString("name")).put("md5", info.optString("md5"))
					.put("size", info.optLong("size")).put("uploaded", false).put("time", r.store.now()));
			list.put(new JSONObject().put("fid", fid).put("url", r.store.fileUrl(fid)));
		}
		return list;
	}

	/** The waybill's enclosures of one type, as the app reads files (url "" until uploaded). */
	private static JSONArray enclosures(Store store, String waybill, int type) throws Exception {
		JSONArray files = new JSONArray();
		for (JSONObject e : store.findAll("enclosures", "correlation", waybill)) {
			if (e.optInt("type") == type) {
				String fid = e.optString("recid");
				files.put(new JSONObject().put("fid", fid).put("name", e.optString("name")).put("md5", e.optString("md5"))
						.put("size", e.optLong("size")).put("type", type)
						.put("url", store.file(fid) != null ? store.fileUrl(fid) : ""));
			}
		}
		return files;
	}

	private static final String[] TEXTS = { "recid", "startcity", "endcity", "goodsdes", "cartype", "memo" };
	private static final String[] NUMBERS = { "price", "weight", "volume", "freight", "carlength", "deposit" };
	private static final String[] TIMES = { "loadingtime", "tradedtime", "payedtime", "transporttime", "arrivetime",
			"confirmtime", "canceltime", "finishtime", "settletime", "billconfirmtime" };

	/** A row of the list. */
	private static JSONObject summary(Store store, JSONObject w) throws Exception {
		JSONObject v = new JSONObject();
		for (String key : TEXTS) {
			v.put(key, w.optString(key));
		}
		for (String key : NUMBERS) {
			v.put(key, w.optDouble(key, 0));
		}
		for (String key : TIMES) {
			v.put(key, w.optLong(key));
		}
		JSONObject enterprise = store.byId("enterprises", w.optString("enterprise"));
		v.put("state", w.optInt("state")).put("unit", w.optInt("unit", 1)).put("pricetype", w.optInt("pricetype"))
				.put("distance", w.optInt("distance")).put("canevaluate", w.optBoolean("canevaluate"))
				.put("isdepositpaid", w.optBoolean("isdepositpaid"))
				.put("enname", enterprise != null ? enterprise.optString("name") : "");
		return v;
	}

	/** The whole waybill, as Waybill.GetById answers. */
	private static JSONObject detail(Store store, JSONObject w, JSONObject driver) throws Exception {
		JSONObject v = summary(store, w);
		v.remove("enname");
		v.put("startcitycode", w.optString("startcitycode")).put("endcitycode", w.optString("endcitycode"))
				.put("downpayment", w.optDouble("downpayment", 0)).put("dpmemo", w.optString("dpmemo"))
				.put("dppaymentway", w.optInt("dppaymentway")).put("finalpayment", w.optDouble("finalpayment", 0))
				.put("payoffline", w.optBoolean("payoffline")).put("downpayoffline", w.optBoolean("downpayoffline"))
				.put("adjustfreight", w.optDouble("adjustfreight", 0)).put("adjustreason", w.optString("adjustreason"))
				.put("arrivedweight", w.optDouble("arrivedweight", 0)).put("arrivedvolume", w.optDouble("arrivedvolume", 0))
				.put("caninsure", w.optBoolean("caninsure")).put("mustbeinsure", w.optBoolean("mustbeinsure"))
				.put("oilcardnum", store.findAll("oilcards", "waybill", w.optString("recid")).size());
		// only a waybill with arrival photos has "arrivalfiles" (the app takes an empty list for photos to retake)
		JSONArray arrivalfiles = enclosures(store, w.optString("recid"), 22);
		if (arrivalfiles.length() > 0) {
			v.put("arrivalfiles", arrivalfiles);
		}
		for (String key : new String[] { "consignor", "consignee", "drevaluate", "enevaluate", "insurance" }) {
			if (w.optJSONObject(key) != null) {
				v.put(key, w.optJSONObject(key));
			}
		}
		JSONObject enterprise = store.byId("enterprises", w.optString("enterprise"));
		if (enterprise != null) {
			v.put("enterprise", enterpriseView(store, enterprise, w.optString("staff"), driver));
		}
		return v;
	}

	/** The shipper, as EnterprisePaths rates it: averages of its "evaluations", cooperated, collected. */
	static JSONObject enterpriseView(Store store, JSONObject e, String staffId, JSONObject driver) throws Exception {
		String recid = e.optString("recid");
		boolean collected = false;
		for (JSONObject c : store.findAll("collections", "enterprise", recid)) {
			collected |= c.optString("driver").equals(driver.optString("recid"));
		}
		JSONObject v = new JSONObject().put("recid", recid).put("name", e.optString("name"))
				.put("telephone", e.optString("telephone")).put("address", e.optString("address"))
				.put("location", e.optString("location")).put("garden", e.optString("garden"))
				.put("contactway", e.optString("contactway")).put("avatarfid", e.optString("avatarfid"))
				.put("lat", e.optDouble("lat", 0)).put("lng", e.optDouble("lng", 0)).put("photover", e.optLong("photover"))
				.put("iscertificated", e.optBoolean("iscertificated")).put("hasclaim", e.optBoolean("hasclaim"))
				.put("credit", EnterprisePaths.average(store, recid, "credit"))
				.put("attitude", EnterprisePaths.average(store, recid, "attitude"))
				.put("cooperated", EnterprisePaths.cooperated(store, recid, driver)).put("hascollected", collected);
		JSONArray staff = e.optJSONArray("staff");
		for (int i = 0; staff != null && i < staff.length(); i++) {
			if (staff.getJSONObject(i).optString("recid").equals(staffId)) {
				v.put("staff", staff.getJSONObject(i));
			}
		}
		return v;
	}

	/** The time of the last step a waybill reached, for the order of the lists. */
	static long latest(JSONObject w) {
		long latest = 0;
		for (String key : TIMES) {
			if (!key.equals("loadingtime")) {
				latest = Math.max(latest, w.optLong(key));
			}
		}
		return latest;
	}

	/** The driver's last position report with a fix, or null. */
	static JSONObject lastPosition(Store store, String driver) {
		JSONObject last = null;
		for (JSONObject p : store.findAll("positions", "driver", driver)) {
			if (!p.optBoolean("failed") && (last == null || p.optLong("time") >= last.optLong("time"))) {
				last = p;
			}
		}
		return last;
	}

	private static boolean score(double value) {
		return value >= 1 && value <= 5;
	}
}
