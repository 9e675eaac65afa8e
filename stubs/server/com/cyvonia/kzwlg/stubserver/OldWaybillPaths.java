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
 * The paths only the older waybill screens call, on the same "waybills" as WaybillPaths.
 * <p>
 * The older tasks send {"device", "recid", ...} with the fields at the top level and read the
 * reply's fields beside retcode (Area.Flat): the lists by state (unfinished 10, 15, 18, 11, 12;
 * finished 13, 16, 20, 14; cancelled -1; each row with its goods and shipper), finishing
 * (11 or 12 to 13: away from the unloading place, or with no position known, 503 until the driver
 * confirms), cancelling (before transport), confirming a cancel the shipper asked for ("needcancel",
 * set by the shipper through /admin/patch), deleting a finished or cancelled one from the driver's
 * lists ("drdeleted") and complaining about a cancelled one (the same "complaint" WaybillPaths keeps).
 * <p>
 * "/servlets/dr/waybill" takes {"identity", "method", "reqdata"} and answers in "respdata": the
 * driver's debts ("debts": driver, waybill, amount, paid, payoffline, time, paytime): "mydebt" the
 * sum and count still unpaid, "debtlist" their waybills (istraded: only the paid ones), "pay" one.
 */
public class OldWaybillPaths implements Area {

	private static final int[] UNFINISHED = { 10, 15, 18, 11, 12 };
	private static final int[] FINISHED = { 13, 16, 20, 14 };
	private static final int[] CANCELED = { -1 };

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/waybill/getunfinishedwaybilllist", (Area.Flat) r -> list(r, UNFINISHED));
		paths.put("/servlets/dr/waybill/getfinishedwaybilllist", (Area.Flat) r -> list(r, FINISHED));
		paths.put("/servlets/dr/waybill/getcanceledwaybilllist", (Area.Flat) r -> list(r, CANCELED));
		paths.put("/servlets/dr/waybill/finishwaybill", (Area.Flat) this::finish);
		paths.put("/servlets/dr/waybill/cancelwaybill", (Area.Flat) this::cancel);
		paths.put("/servlets/dr/waybill/confirmcancelwaybill", (Area.Flat) this::confirmCancel);
		paths.put("/servlets/dr/waybill/deletewaybill", (Area.Flat) this::delete);
		paths.put("/servlets/dr/waybill/complainwaybill", (Area.Flat) this::complain);
		paths.put("/servlets/dr/waybill", this::method);
	}

	/** One page of the driver's waybills in the states, the latest first, not the deleted ones. */
	private JSONObject list(Req r, int[] states) throws Exception {
		JSONObject driver = r.driver();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject w : r.store.findAll("waybills", "driver", driver.optString("recid"))) {
			if (in(w.optInt("state"), states) && !w.optBoolean("drdeleted")) {
				found.add(w);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(WaybillPaths.latest(b), WaybillPaths.latest(a));
			}
		});
		int offset = Math.max(0, r.body.optInt("offset"));
		int limit = r.body.optInt("limit", 20) > 0 ? r.body.optInt("limit", 20) : 20;
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			list.put(row(r.store, found.get(i), driver));
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < found.size())
				.put("servertime", r.store.now());
	}

	/** A row as the older lists read it: the waybill's goods and shipper, and the times of its state. */
	private static JSONObject row(Store store, JSONObject w, JSONObject driver) throws Exception {
		JSONObject goods = new JSONObject().put("startcity", w.optString("startcity")).put("endcity", w.optString("endcity"))
				.put("des", w.optString("goodsdes")).put("weight1", w.optDouble("weight", 0)).put("weight2", 0)
				.put("volume1", w.optDouble("volume", 0)).put("volume2", 0).put("freight", w.optDouble("freight", 0))
				.put("plantime", w.optLong("loadingtime"))
				.put("startaddress", address(w, "consignor")).put("endaddress", address(w, "consignee"));
		JSONObject v = new JSONObject().put("recid", w.optString("recid")).put("createtime", w.optLong("tradedtime"))
				.put("goods", goods).put("finishtime", w.optLong("finishtime", w.optLong("arrivetime")))
				.put("canevaluate", w.optBoolean("canevaluate")).put("canceltime", w.optLong("canceltime"))
				.put("needcancel", w.optBoolean("needcancel")).put("cancomplaint", canComplain(w));
		if (w.optJSONObject("drevaluate") != null) {
			v.put("driverevaluate", w.optJSONObject("drevaluate"));
		}
		if (w.optJSONObject("enevaluate") != null) {
			v.put("enterpriseevaluate", w.optJSONObject("enevaluate"));
		}
		JSONObject enterprise = store.byId("enterprises", w.optString("enterprise"));
		if (enterprise != null) {
			v.put("enterprise", WaybillPaths.enterpriseView(store, enterprise, w.optString("staff"), driver));
		}
		return v;
	}

	/** The driver reports the goods delivered: the waybill goes to arrived (13). */
	private JSONObject finish(Req r) throws Exception {
		JSONObject w = own(r);
		if (w.optInt("state") != 11 && w.optInt("state") != 12) {
			throw new Req.Fail(3002, "运单当前状态不能完成");
		}
		if (!r.body.optBoolean("confirm")) {
			JSONObject position = WaybillPaths.lastPosition(r.store, w.optString("driver"));
			JSONObject consignee = w.optJSONObject("consignee");
			if (position == null) {
				throw new Req.Fail(503, "未获取到您的当前位置，是否确认货物已运达？");
			}
			if (consignee != null && consignee.has("lat")
					&& EnterprisePaths.metres(position.optDouble("lat"), position.optDouble("lng"),
							consignee.optDouble("lat"), consignee.optDouble("lng")) > WaybillPaths.ARRIVE_METRES) {
				throw new Req.Fail(503, "您当前的位置与卸货地不符，是否确认货物已运达？");
			}
		}
		long now = r.store.now();
		if (w.optLong("transporttime") == 0) {
			w.put("transporttime", now);
		}
		w.put("state", 13).put("arrivetime", now);
		return null;
	}

	/** The driver cancels a waybill not yet in transport. */
	private JSONObject cancel(Req r) throws Exception {
		JSONObject w = own(r);
		if (!in(w.optInt("state"), new int[] { 10, 15, 18, 11 })) {
			throw new Req.Fail(3002, w.optInt("state") == -1 ? "运单已取消" : "运单已起运，不能取消");
		}
		w.put("state", -1).put("canceltime", r.store.now());
		return null;
	}

	/** The driver agrees to the cancel the shipper asked for. */
	private JSONObject confirmCancel(Req r) throws Exception {
		JSONObject w = own(r);
		if (w.optInt("state") != -1 || !w.optBoolean("needcancel")) {
			throw new Req.Fail(3002, "该运单无需确认取消");
		}
		w.put("needcancel", false).put("cancelconfirmtime", r.store.now());
		return null;
	}

	/** Takes a finished or cancelled waybill off the driver's lists. */
	private JSONObject delete(Req r) throws Exception {
		JSONObject w = own(r);
		if (!in(w.optInt("state"), FINISHED) && !in(w.optInt("state"), CANCELED)) {
			throw new Req.Fail(3002, "运单未完成，不能删除");
		}
		w.put("drdeleted", true);
		return null;
	}

	/** A claim about a cancelled waybill, or the driver's appeal when the other party complained. */
	private JSONObject complain(Req r) throws Exception {
		JSONObject w = own(r);
		String reason = r.body.optString("complaint").trim();
		if (reason.length() == 0) {
			throw new Req.Fail(2001, "投诉内容不能为空");
		}
		if (!canComplain(w)) {
			throw new Req.Fail(3004, "该运单不能申请赔偿");
		}
		JSONObject complaint = w.optJSONObject("complaint");
		if (complaint == null) {
			complaint = new JSONObject().put("state", 0);
			w.put("complaint", complaint);
		}
		boolean appeal = complaint.optInt("state") == 2;
		complaint.put("state", appeal ? 3 : 1).put("isappeal", appeal).put("reason", reason).put("time", r.store.now());
		return null;
	}

	/** A cancelled waybill with no complaint yet, or one the other party complained about. */
	private static boolean canComplain(JSONObject w) {
		JSONObject complaint = w.optJSONObject("complaint");
		int state = complaint != null ? complaint.optInt("state") : 0;
		return w.optInt("state") == -1 && (state == 0 || state == 2);
	}

	/** The driver's own waybill named by the top-level recid. */
	private static JSONObject own(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject w = r.store.byId("waybills", r.body.optString("recid"));
		if (w == null || !w.optString("driver").equals(driver.optString("recid"))) {
			throw new Req.Fail(3000, "运单不存在");
		}
		return w;
	}

	// ---- debts

	private JSONObject method(Req r) throws Exception {
		JSONObject driver = r.driver();
		if (r.method().equals("mydebt")) {
			double amount = 0;
			int count = 0;
			for (JSONObject d : r.store.findAll("debts", "driver", driver.optString("recid"))) {
				if (!d.optBoolean("paid")) {
					amount += d.optDouble("amount", 0);
					count++;
				}
			}
			return new JSONObject().put("amount", amount).put("billcount", count);
		}
		if (r.method().equals("debtlist")) {
			return debtList(r, driver);
		}
		if (r.method().equals("pay")) {
			return pay(r, driver);
		}
		throw new Req.Fail(2001, "不支持的请求");
	}

	/** One page of the waybills the driver owes on (istraded: those paid), the latest debt first. */
	private JSONObject debtList(Req r, JSONObject driver) throws Exception {
		JSONObject q = r.reqdata();
		List<JSONObject> debts = new ArrayList<JSONObject>();
		for (JSONObject d : r.store.findAll("debts", "driver", driver.optString("recid"))) {
			if (!q.optBoolean("istraded") || d.optBoolean("paid")) {
				debts.add(d);
			}
		}
		Collections.sort(debts, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		int offset = Math.max(0, q.optInt("offset"));
		int limit = q.optInt("limit", 20) > 0 ? q.optInt("limit", 20) : 20;
		JSONArray list = new JSONArray();
		for (int i = offset; i < debts.size() && i < offset + limit; i++) {
			JSONObject w = r.store.byId("waybills", debts.get(i).optString("waybill"));
			if (w != null) {
				list.put(debtRow(r.store, w));
			}
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < debts.size());
	}

	private static JSONObject debtRow(Store store, JSONObject w) throws Exception {
		int unit = w.optInt("unit", w.has("weight") || !w.has("volume") ? 1 : 2);
		JSONObject enterprise = store.byId("enterprises", w.optString("enterprise"));
		JSONObject v = new JSONObject().put("recid", w.optString("recid")).put("state", w.optInt("state"))
				.put("startcity", w.optString("startcity")).put("endcity", w.optString("endcity"))
				.put("goodsdes", w.optString("goodsdes")).put("unit", unit)
				.put("quantity", w.optDouble(unit == 1 ? "weight" : "volume", 0))
				.put("price", w.optDouble("price", 0)).put("pricetype", w.optInt("pricetype"))
				.put("cartype", w.optString("cartype")).put("carlength", w.optDouble("carlength", 0))
				.put("memo", w.optString("memo")).put("distance", w.optInt("distance"))
				.put("freight", w.optDouble("freight", 0)).put("canevaluate", w.optBoolean("canevaluate"))
				.put("enname", enterprise != null ? enterprise.optString("name") : "");
		for (String key : new String[] { "tradedtime", "payedtime", "transporttime", "arrivetime", "confirmtime",
				"canceltime", "finishtime", "settletime", "billconfirmtime" }) {
			v.put(key, w.optLong(key));
		}
		return v;
	}

	/**
	 * Pays the driver's unpaid debt on a waybill, the whole amount: offline (settled apart, only
	 * recorded here) or from the balance.
	 */
	private JSONObject pay(Req r, JSONObject driver) throws Exception {
		JSONObject q = r.reqdata();
		JSONObject debt = null;
		for (JSONObject d : r.store.findAll("debts", "driver", driver.optString("recid"))) {
			if (d.optString("waybill").equals(q.optString("recid")) && !d.optBoolean("paid")) {
				debt = d;
			}
		}
		if (debt == null) {
			throw new Req.Fail(3000, "该运单没有待还欠款");
		}
		double amount = debt.optDouble("amount", 0);
		if (Math.abs(q.optDouble("freight", 0) - amount) > 0.001) {
			throw new Req.Fail(2001, "还款金额与欠款不符");
		}
		boolean offline = q.optBoolean("payoffline");
		if (!offline) {
			double cash = driver.optDouble("cash", 0);
			if (amount > cash + 1e-9) {
				throw new Req.Fail(2001, "余额不足");
			}
			driver.put("cash", Math.round((cash - amount) * 100) / 100.0);
			r.store.add("bills", new JSONObject().put("driver", driver.optString("recid")).put("type", 6)
					.put("typedes", "运单还款").put("amount", -amount).put("time", r.store.now()).put("state", 1)
					.put("statedes", "已还款").put("description", "运单" + q.optString("recid") + "欠款"));
			r.store.add("cashrecords", new JSONObject().put("driver", driver.optString("recid")).put("time", r.store.now())
					.put("typedes", "运单还款").put("amount", -amount).put("payment", "余额").put("memo", "运单" + q.optString("recid")));
		}
		debt.put("paid", true).put("payoffline", offline).put("paytime", r.store.now());
		return null;
	}

	private static boolean in(int state, int[] states) {
		for (int s : states) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}

	private static String address(JSONObject w, String key) {
		JSONObject contact = w.optJSONObject(key);
		return contact != null ? contact.optString("address") : "";
	}
}
