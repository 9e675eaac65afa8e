// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Insurance: the waybills a driver may still insure, the policy form sent in (priced by the plan),
 * paying its premium from the driver's balance, the driver's policies and one policy.
 * <p>
 * A record of "policies" holds the form as the app sends it (waybillid, startcity(code), endcity(code),
 * goodsname, goodstype, packingtype, goodsnum, goodsunit, goodsprice, isinvoiceprice, containtax, plateno,
 * carinfo, carowner, isairtight, transporttype, starttime, drivername1 ... driveridno2, buyaccident,
 * accidentcoverage: per copy) plus driver, the priced goodsinsurancedes, goodscoverage, accidentnum (one
 * copy per driver named), premium, expirationtime, createtime, and once paid: paid, paytime,
 * goodspolicyno. The plan ("insuranceplans", the first record) gives name, goodsrate, minpremium,
 * accidentrate (of an accident copy's coverage) and days. Policy states: 1 not in force (unpaid, or
 * before its start), 2 in force, 3 expired.
 * <p>
 * A waybill ("waybills", WaybillPaths) may be insured while its "caninsure" holds; the shipper sets it
 * (and "mustbeinsure"). A policy sent for it is written into the waybill as "insurance" {recid}; once
 * paid, "insurance" holds the policy as the waybill detail shows it and "caninsure" turns false.
 */
public class InsurancePaths implements Area {

	/** Waybills not yet in transport: to hand over, unpaid, paying, to load. */
	private static final int[] BEFORE_TRANSPORT = { 10, 15, 18, 11 };

	private static final long DAY = 24L * 3600 * 1000;

	private static final String[] FORM_TEXTS = { "waybillid", "startcity", "startcitycode", "endcity", "endcitycode",
			"goodsname", "packingtype", "plateno", "carinfo", "carowner", "transporttype", "drivername1",
			"driverphone1", "driveridno1", "drivername2", "driverphone2", "driveridno2" };
	private static final String[] FORM_INTS = { "goodstype", "goodsnum", "goodsunit", "drivingyears1", "drivingyears2" };
	private static final String[] FORM_BOOLEANS = { "isinvoiceprice", "containtax", "isairtight", "buyaccident" };

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/insurance/uninsuredwaybills", this::uninsuredWaybills);	// Insurance.UninsuredWaybills
		paths.put("/servlets/dr/insurance/policy/applyinfo", this::applyInfo);	// Insurance.ApplyPolicyInfo
		paths.put("/servlets/dr/insurance/policy/pay", this::pay);	// Insurance.PayPremium
		paths.put("/servlets/dr/insurance/policy/getrecords", this::myPolicies);	// Insurance.MyPolicys
		paths.put("/servlets/dr/insurance/policy/getbyid", this::getById);	// Insurance.GetPolicyById
	}

	/** One page of the driver's waybills before transport that may still be insured, the next to load first. */
	private JSONObject uninsuredWaybills(Req r) throws Exception {
		JSONObject driver = r.driver();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject w : r.store.findAll("waybills", "driver", driver.optString("recid"))) {
			if (w.optBoolean("caninsure") && beforeTransport(w)) {
				found.add(w);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("loadingtime"), b.optLong("loadingtime"));
			}
		});
		JSONArray list = new JSONArray();
		int[] page = page(r, found.size());
		for (int i = page[0]; i < page[1]; i++) {
			list.put(waybillRow(r.store, found.get(i)));
		}
		return new JSONObject().put("list", list).put("hasmore", page[1] < found.size());
	}

	/**
	 * The policy form: a new policy, or a change to the driver's unpaid one (reqdata.recid, or the
	 * unpaid one of the same waybill). Priced by the plan; the reply gives what the driver will pay.
	 */
	private JSONObject applyInfo(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		checkForm(r.store, q);
		JSONObject waybill = null;
		if (q.optString("waybillid").length() > 0) {
			waybill = r.store.byId("waybills", q.optString("waybillid"));
			if (waybill == null || !waybill.optString("driver").equals(driver.optString("recid"))) {
				throw new Req.Fail(3000, "运单不存在");
			}
			if (!waybill.optBoolean("caninsure") || !beforeTransport(waybill)) {
				throw new Req.Fail(4001, "该运单不能投保");
			}
		}
		JSONObject policy = null;
		if (q.optString("recid").length() > 0) {
			policy = own(r);
		} else if (waybill != null) {
			for (JSONObject p : r.store.findAll("policies", "waybillid", waybill.optString("recid"))) {
				if (!p.optBoolean("paid")) {
					policy = p;
				}
			}
		}
		if (policy != null && policy.optBoolean("paid")) {
			throw new Req.Fail(4002, "保单已支付，不能修改");
		}
		if (policy == null) {
			policy = r.store.add("policies", new JSONObject().put("driver", driver.optString("recid"))
					.put("paid", false).put("createtime", r.store.now()));
		}
		for (String key : FORM_TEXTS) {
			policy.put(key, q.optString(key).trim());
		}
		for (String key : FORM_INTS) {
			policy.put(key, q.optInt(key));
		}
		for (String key : FORM_BOOLEANS) {
			policy.put(key, q.optBoolean(key));
		}
		policy.put("goodsprice", q.optDouble("goodsprice", 0)).put("starttime", q.optLong("starttime"));
		price(r.store, policy, q.optDouble("accidentcoverage", 0));
		if (waybill != null) {
			waybill.put("insurance", new JSONObject().put("recid", policy.optString("recid")));
		}
		return new JSONObject().put("recid", policy.optString("recid"))
				.put("goodsinsurancedes", policy.optString("goodsinsurancedes"))
				.put("goodscoverage", policy.optDouble("goodscoverage", 0)).put("accidentnum", policy.optInt("accidentnum"))
				.put("accidentcoverage", policy.optDouble("accidentcoverage", 0))
				.put("starttime", policy.optLong("starttime")).put("expirationtime", policy.optLong("expirationtime"))
				.put("premium", policy.optDouble("premium", 0));
	}

	/** Pays an unpaid policy's premium from the driver's balance; the policy gets its number and is in force. */
	private JSONObject pay(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject policy = own(r);
		if (policy.optBoolean("paid")) {
			throw new Req.Fail(4002, "保单已支付");
		}
		JSONObject waybill = r.store.byId("waybills", policy.optString("waybillid"));
		if (waybill != null && (!waybill.optBoolean("caninsure") || !beforeTransport(waybill))) {
			throw new Req.Fail(4001, "该运单不能投保");
		}
		double premium = policy.optDouble("premium", 0);
		double cash = driver.optDouble("cash", 0);
		if (cash < premium) {
			throw new Req.Fail(4003, "余额不足，请先充值");
		}
		driver.put("cash", round2(cash - premium));
		int numbered = 0;
		for (JSONObject p : r.store.all("policies")) {
			if (p.optBoolean("paid")) {
				numbered++;
			}
		}
		String no = "HY" + new SimpleDateFormat("yyyyMMdd").format(new Date(r.store.now()))
				+ String.format("%04d", numbered + 1);
		policy.put("paid", true).put("paytime", r.store.now()).put("goodspolicyno", no);
		if (waybill != null) {
			waybill.put("insurance", new JSONObject().put("recid", policy.optString("recid")).put("goodspolicyno", no)
					.put("goodscoverage", policy.optDouble("goodscoverage", 0))
					.put("accidentcoverage", policy.optDouble("accidentcoverage", 0))
					.put("accidentnum", policy.optInt("accidentnum")).put("starttime", policy.optLong("starttime"))
					.put("expirationtime", policy.optLong("expirationtime")));
			waybill.put("caninsure", false);
		}
		return new JSONObject().put("recid", policy.optString("recid")).put("goodspolicyno", no)
				.put("state", state(r.store, policy)).put("cash", driver.optDouble("cash", 0));
	}

	/** One page of the driver's policies, the latest first. */
	private JSONObject myPolicies(Req r) throws Exception {
		JSONObject driver = r.driver();
		List<JSONObject> found = r.store.findAll("policies", "driver", driver.optString("recid"));
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("createtime"), a.optLong("createtime"));
			}
		});
		JSONArray list = new JSONArray();
		int[] page = page(r, found.size());
		for (int i = page[0]; i < page[1]; i++) {
			JSONObject p = found.get(i);
			list.put(new JSONObject().put("recid", p.optString("recid")).put("waybillid", p.optString("waybillid"))
					.put("state", state(r.store, p)).put("goodspolicyno", p.optString("goodspolicyno"))
					.put("goodsinsurancedes", p.optString("goodsinsurancedes"))
					.put("goodscoverage", p.optDouble("goodscoverage", 0)).put("accidentnum", p.optInt("accidentnum"))
					.put("accidentcoverage", p.optDouble("accidentcoverage", 0))
					.put("starttime", p.optLong("starttime")).put("expirationtime", p.optLong("expirationtime"))
					.put("premium", p.optDouble("premium", 0)));
		}
		return new JSONObject().put("list", list).put("hasmore", page[1] < found.size());
	}

	/** The driver's policy as the form shows it. */
	private JSONObject getById(Req r) throws Exception {
		JSONObject p = own(r);
		JSONObject v = new JSONObject();
		for (String key : FORM_TEXTS) {
			v.put(key, p.optString(key));
		}
		for (String key : FORM_INTS) {
			v.put(key, p.optInt(key));
		}
		for (String key : FORM_BOOLEANS) {
			v.put(key, p.optBoolean(key));
		}
		return v.put("recid", p.optString("recid")).put("goodsprice", p.optDouble("goodsprice", 0))
				.put("starttime", p.optLong("starttime")).put("accidentcoverage", p.optDouble("accidentcoverage", 0))
				.put("state", state(r.store, p)).put("goodspolicyno", p.optString("goodspolicyno"));
	}

	/** What a policy form must hold: 2001 with what is missing. */
	private static void checkForm(Store store, JSONObject q) throws Req.Fail {
		String[][] required = { { "goodsname", "货物名称" }, { "packingtype", "包装方式" }, { "startcitycode", "起运地" },
				{ "endcitycode", "目的地" }, { "plateno", "车牌号" }, { "carowner", "车主" }, { "transporttype", "装卸方式" },
				{ "drivername1", "驾驶员姓名" }, { "driverphone1", "驾驶员手机号" }, { "driveridno1", "驾驶员身份证号" } };
		for (String[] field : required) {
			if (q.optString(field[0]).trim().length() == 0) {
				throw new Req.Fail(2001, "请填写" + field[1]);
			}
		}
		if (q.optInt("goodstype") <= 0 || q.optInt("goodsnum") <= 0 || q.optDouble("goodsprice", 0) <= 0) {
			throw new Req.Fail(2001, "请填写货物类别、数量和价值");
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(store.now());
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (q.optLong("starttime") < today.getTimeInMillis()) {
			throw new Req.Fail(2001, "起运日期不能早于今天");
		}
		if (q.optBoolean("buyaccident") && q.optDouble("accidentcoverage", 0) <= 0) {
			throw new Req.Fail(2001, "请选择意外险保额");
		}
	}

	/**
	 * Prices a policy by the plan: the goods are covered at their value, at the goods rate with a
	 * minimum; each named driver gets one accident copy when bought, at the accident rate of its coverage.
	 */
	private static void price(Store store, JSONObject policy, double accidentCoverage) throws Exception {
		List<JSONObject> plans = store.all("insuranceplans");
		if (plans.isEmpty()) {
			throw new Req.Fail(4004, "暂无可投保的险种");
		}
		JSONObject plan = plans.get(0);
		double coverage = policy.optDouble("goodsprice", 0);
		double premium = Math.max(coverage * plan.optDouble("goodsrate", 0), plan.optDouble("minpremium", 0));
		int accidentNum = 0;
		if (policy.optBoolean("buyaccident")) {
			accidentNum = policy.optString("drivername2").length() > 0 ? 2 : 1;
			premium += accidentNum * accidentCoverage * plan.optDouble("accidentrate", 0);
		} else {
			accidentCoverage = 0;
		}
		policy.put("goodsinsurancedes", plan.optString("name")).put("goodscoverage", coverage)
				.put("accidentnum", accidentNum).put("accidentcoverage", accidentCoverage)
				.put("premium", round2(premium))
				.put("expirationtime", policy.optLong("starttime") + plan.optInt("days", 30) * DAY);
	}

	/** 1 not in force (unpaid, or before its start), 2 in force, 3 expired. */
	private static int state(Store store, JSONObject p) {
		long now = store.now();
		if (!p.optBoolean("paid") || now < p.optLong("starttime")) {
			return 1;
		}
		return now < p.optLong("expirationtime") ? 2 : 3;
	}

	/** The driver's own policy named by reqdata.recid. */
	private static JSONObject own(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject p = r.store.byId("policies", r.reqdata().optString("recid"));
		if (p == null || !p.optString("driver").equals(driver.optString("recid"))) {
			throw new Req.Fail(4000, "保单不存在");
		}
		return p;
	}

	private static boolean beforeTransport(JSONObject w) {
		for (int state : BEFORE_TRANSPORT) {
			if (w.optInt("state") == state) {
				return true;
			}
		}
		return false;
	}

	/** A waybill row of the list to insure, with its unpaid policy's recid when there is one. */
	private static JSONObject waybillRow(Store store, JSONObject w) throws Exception {
		JSONObject enterprise = store.byId("enterprises", w.optString("enterprise"));
		JSONObject v = new JSONObject();
		for (String key : new String[] { "recid", "startcity", "startcitycode", "endcity", "endcitycode", "goodsdes" }) {
			v.put(key, w.optString(key));
		}
		for (String key : new String[] { "price", "weight", "volume", "freight" }) {
			v.put(key, w.optDouble(key, 0));
		}
		for (String key : new String[] { "loadingtime", "tradedtime", "payedtime" }) {
			v.put(key, w.optLong(key));
		}
		v.put("state", w.optInt("state")).put("unit", w.optInt("unit", 1)).put("pricetype", w.optInt("pricetype"))
				.put("caninsure", w.optBoolean("caninsure")).put("mustbeinsure", w.optBoolean("mustbeinsure"))
				.put("enname", enterprise != null ? enterprise.optString("name") : "")
				.put("hasclaim", enterprise != null && enterprise.optBoolean("hasclaim"));
		JSONObject insurance = w.optJSONObject("insurance");
		if (insurance != null) {
			v.put("insurance", new JSONObject().put("recid", insurance.optString("recid")));
		}
		return v;
	}

	/** [from, to) of the page asked for by offset and limit (20 when none). */
	private static int[] page(Req r, int size) {
		int offset = Math.max(0, r.reqdata().optInt("offset"));
		int limit = r.reqdata().optInt("limit", 20) > 0 ? r.reqdata().optInt("limit", 20) : 20;
		return new int[] { Math.min(offset, size), Math.min(offset + limit, size) };
	}

	private static double round2(double value) {
		return Math.round(value * 100) / 100.0;
	}
}
