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
 * The wallet paths only the older wallet screens call, on the same records as WalletPaths.
 * <p>
 * A driver's deals (收支) are its "bills": drdealslist pages them with the balance and whether it
 * may withdraw, drdealdetails gives one. Cash coupons ("cashcoupons") and coupons ("coupons") are
 * {driver, amount, limit, state (0 usable, 1 used, 2 out of date), begintime, expiredtime}; a usable
 * one past its expiredtime reads as state 2. Scores are "scores" {driver, time, typedes, score}: the
 * driver's score is their sum. "/servlets/dr/wallet" takes the older {"identity", "method", "reqdata"}
 * form: "couponlist" and "scorelist".
 */
public class OldWalletPaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/wallet/drdealslist", this::deals);	// Wallet.DrdealsList
		paths.put("/servlets/dr/wallet/drdealdetails", this::dealDetail);	// Wallet.Drdealdetails
		paths.put("/servlets/dr/wallet/drcashcoupon", this::myCashCoupon);	// Wallet.DrcashCoupon
		paths.put("/servlets/dr/wallet/drcashcouponlist", r -> coupons(r, "cashcoupons"));	// Wallet.DrcashCouponList
		paths.put("/servlets/dr/wallet", this::method);
	}

	/** One page of the driver's deals, newest first, with the balance and the withdraw state. */
	private JSONObject deals(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject wallet = WalletPaths.wallet(r.store, driver);
		List<JSONObject> bills = newestFirst(r.store.findAll("bills", "driver", driver.optString("recid")));
		JSONArray list = new JSONArray();
		boolean hasmore = page(r.reqdata(), bills, list);
		for (int i = 0; i < list.length(); i++) {
			list.put(i, deal(r.store, list.getJSONObject(i)));
		}
		return new JSONObject().put("list", list).put("hasmore", hasmore).put("balance", driver.optDouble("cash", 0))
				.put("nopaypwd", wallet.optString("paypwd").length() == 0)
				.put("withdraw", new JSONObject().put("canwithdraw", wallet.optBoolean("canwithdraw", true))
						.put("extrades", wallet.optString("withdrawdes")));
	}

	private JSONObject dealDetail(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject bill = r.store.byId("bills", r.reqdata().optString("recid"));
		if (bill == null || !bill.optString("driver").equals(driver.optString("recid"))) {
			throw new Req.Fail(2001, "记录不存在");
		}
		return new JSONObject().put("recid", bill.optString("recid")).put("dealrecord", deal(r.store, bill));
	}

	/** A bill as a deal record. */
	private static JSONObject deal(Store store, JSONObject bill) throws Exception {
		JSONObject v = new JSONObject();
		for (String key : new String[] { "recid", "time", "typedes", "amount", "statedes", "description", "extrades",
				"content", "tag" }) {
			if (bill.has(key)) {
				v.put(key, bill.get(key));
			}
		}
		if (bill.has("cardno")) {
			JSONObject bank = store.find("banks", "code", bill.optString("bankcode"));
			v.put("bankcard", new JSONObject().put("cardno", bill.optString("cardno")).put("name", bill.optString("cardname"))
					.put("bank", bank != null ? bank.optString("name") : ""));
		}
		return v;
	}

	/** The driver's cash coupons: all of them, and those still usable. */
	private JSONObject myCashCoupon(Req r) throws Exception {
		JSONObject driver = r.driver();
		double amount = 0;
		List<JSONObject> all = r.store.findAll("cashcoupons", "driver", driver.optString("recid"));
		for (JSONObject c : all) {
			amount += c.optDouble("amount", 0);
		}
		List<JSONObject> usable = usable(r.store, "cashcoupons", driver.optString("recid"));
		return new JSONObject().put("amount", amount).put("oldreward", WalletPaths.wallet(r.store, driver).optDouble("oldreward", 0))
				.put("couponcount", all.size()).put("enablecount", usable.size()).put("enableamount", sum(usable));
	}

	/** One page of the driver's coupons of a kind, the latest first. */
	private JSONObject coupons(Req r, String kind) throws Exception {
		List<JSONObject> found = r.store.findAll(kind, "driver", r.driver().optString("recid"));
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("begintime"), a.optLong("begintime"));
			}
		});
		JSONArray list = new JSONArray();
		boolean hasmore = page(r.reqdata(), found, list);
		for (int i = 0; i < list.length(); i++) {
			JSONObject c = list.getJSONObject(i);
			list.put(i, new JSONObject().put("recid", c.optString("recid")).put("amount", c.optDouble("amount", 0))
					.put("limit", c.optDouble("limit", 0)).put("state", state(r.store, c))
					.put("begintime", c.optLong("begintime")).put("expiredtime", c.optLong("expiredtime")));
		}
		return new JSONObject().put("list", list).put("hasmore", hasmore);
	}

	private JSONObject method(Req r) throws Exception {
		if (r.method().equals("couponlist")) {
			return coupons(r, "coupons");
		}
		if (r.method().equals("scorelist")) {
			JSONObject driver = r.driver();
			List<JSONObject> scores = newestFirst(r.store.findAll("scores", "driver", driver.optString("recid")));
			JSONArray list = new JSONArray();
			boolean hasmore = page(r.reqdata(), scores, list);
			for (int i = 0; i < list.length(); i++) {
				JSONObject s = list.getJSONObject(i);
				list.put(i, new JSONObject().put("time", s.optLong("time")).put("typedes", s.optString("typedes"))
						.put("score", s.optInt("score")));
			}
			return new JSONObject().put("score", score(r.store, driver.optString("recid"))).put("list", list)
					.put("hasmore", hasmore);
		}
		throw new Req.Fail(2001, "不支持的请求");
	}

	/** The driver's score: the sum of its score records. */
	static int score(Store store, String driver) {
		int score = 0;
		for (JSONObject s : store.findAll("scores", "driver", driver)) {
			score += s.optInt("score");
		}
		return score;
	}

	/** The driver's coupons of a kind that can be used now. */
	static List<JSONObject> usable(Store store, String kind, String driver) {
		List<JSONObject> usable = new ArrayList<JSONObject>();
		for (JSONObject c : store.findAll(kind, "driver", driver)) {
			if (state(store, c) == 0) {
				usable.add(c);
			}
		}
		return usable;
	}

	static double sum(List<JSONObject> coupons) {
		double sum = 0;
		for (JSONObject c : coupons) {
			sum += c.optDouble("amount", 0);
		}
		return sum;
	}

	private static int state(Store store, JSONObject coupon) {
		int state = coupon.optInt("state");
		return state == 0 && coupon.optLong("expiredtime") < store.now() ? 2 : state;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> records) {
		Collections.sort(records, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("time"), a.optLong("time"));
			}
		});
		return records;
	}

	/** Puts the page reqdata's offset and limit (20 when none) ask for into list; whether more follow. */
	private static boolean page(JSONObject q, List<JSONObject> all, JSONArray list) {
		int offset = Math.max(0, q.optInt("offset"));
		int limit = q.optInt("limit", 20) > 0 ? q.optInt("limit", 20) : 20;
		for (int i = offset; i < all.size() && i < offset + limit; i++) {
			list.put(all.get(i));
		}
		return offset + limit < all.size();
	}
}
