// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A driver's recommendations: the drivers and enterprises that named his phone as "recommender"
 * when they registered (their "createtime" is the date). A recommended driver is certificated once
 * his identity is verified (identitystate 2), an enterprise once its corporation, business licence
 * and organisation code are. Each certificated driver earns the recommender REWARD yuan, added to
 * his cash when he opens the reward page (the recommended driver is then marked "rewarded"); that
 * page is made per driver and served among the stored files.
 */
public class RecommendPaths implements Area {

	static final int REWARD = 20;
	private static final int TYPE_ENTERPRISE = 2;
	private static final String[] PERIODS = { "today", "month", "year", "total" };

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/recommend/sum", this::sum);	// Recommend.RecSum
		paths.put("/servlets/dr/recommend/details", this::details);	// Recommend.RecDetail
		paths.put("/servlets/dr/recommend/reward", this::reward);	// Recommend.GetReward
	}

	/** How many drivers and enterprises he recommended today, this month, this year and in all. */
	private JSONObject sum(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject reply = new JSONObject();
		for (String kind : new String[] { "drivers", "enterprises" }) {
			List<JSONObject> recommended = recommended(r.store, kind, driver);
			JSONObject counts = new JSONObject();
			for (int i = 0; i < PERIODS.length; i++) {
				counts.put(PERIODS[i], inPeriod(r.store, recommended, i + 1).size());
			}
			reply.put("drivers".equals(kind) ? "driver" : "enterprise", counts);
		}
		return reply;
	}

	/** One page of the recommended drivers (type 2: enterprises) of a period, newest first. */
	private JSONObject details(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject q = r.reqdata();
		int datetype = q.optInt("datetype", 4);
		if (datetype < 1 || datetype > 4) {
			throw new Req.Fail(2001, "时间类型错误");
		}
		boolean enterprises = q.optInt("type") == TYPE_ENTERPRISE;
		List<JSONObject> found = inPeriod(r.store, recommended(r.store, enterprises ? "enterprises" : "drivers", driver),
				datetype);
		int offset = Math.max(0, q.optInt("offset"));
		int limit = q.optInt("limit", 20);
		JSONArray list = new JSONArray();
		for (int i = offset; i < found.size() && i < offset + limit; i++) {
			JSONObject rec = found.get(i);
			list.put(new JSONObject().put("recid", rec.optString("recid")).put("name", rec.optString("name"))
					.put("telephone", rec.optString("telephone")).put("date", rec.optLong("createtime"))
					.put("certificated", certificated(rec, enterprises)));
		}
		return new JSONObject().put("list", list).put("hasmore", offset + limit < found.size());
	}

	/**
	 * Takes the reward of the certificated drivers not yet rewarded, and answers the reward page
	 * with what it shows and what a share sends: the app's download address and his phone.
	 */
	private JSONObject reward(Req r) throws Exception {
		JSONObject driver = r.driver();
		List<JSONObject> drivers = recommended(r.store, "drivers", driver);
		int certificated = 0;
		int taken = 0;
		for (JSONObject d : drivers) {
			if (certificated(d, false)) {
				certificated++;
				if (!d.optBoolean("rewarded")) {
					d.put("rewarded", true);
					taken += REWARD;
				}
			}
		}
		driver.put("cash", driver.optDouble("cash", 0) + taken);
		String page = "reward-" + driver.optString("recid") + ".html";
		String html = "<html><head><meta charset=\"utf-8\"><title>推荐有奖</title></head><body>"
				+ "<p>您已推荐司机" + drivers.size() + "人，其中" + certificated + "人已通过认证</p>"
				+ "<p>每推荐一位司机通过认证奖励" + REWARD + "元，累计奖励" + certificated * REWARD + "元</p>"
				+ (taken > 0 ? "<p>本次领取奖励" + taken + "元，已存入您的余额</p>" : "")
				+ "<p><a href=\"sjyz://share\">分享给好友</a></p></body></html>";
		r.store.putFile(page, html.getBytes(StandardCharsets.UTF_8));
		return new JSONObject().put("pageurl", r.store.fileUrl(page)).put("shareurl", downloadUrl(r.store))
				.put("title", "司机驿站：找货、运货都方便")
				.put("content", "我在用司机驿站找货，注册时推荐人填写" + driver.optString("telephone") + "，认证后我们都有奖励");
	}

	private static List<JSONObject> recommended(Store store, String kind, JSONObject driver) {
		String telephone = driver.optString("telephone");
		List<JSONObject> found = telephone.length() == 0 ? new ArrayList<JSONObject>()
				: store.findAll(kind, "recommender", telephone);
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("createtime"), a.optLong("createtime"));
			}
		});
		return found;
	}

	/** Those since the start of today (1), this month (2), this year (3), or all (4). */
	private static List<JSONObject> inPeriod(Store store, List<JSONObject> recs, int datetype) {
		Calendar from = Calendar.getInstance();
		from.setTimeInMillis(store.now());
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		if (datetype >= 2) {
			from.set(Calendar.DAY_OF_MONTH, 1);
		}
		if (datetype >= 3) {
			from.set(Calendar.MONTH, Calendar.JANUARY);
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject rec : recs) {
			if (datetype == 4 || rec.optLong("createtime") >= from.getTimeInMillis()) {
				found.add(rec);
			}
		}
		return found;
	}

	private static boolean certificated(JSONObject rec, boolean enterprise) {
		return enterprise ? rec.optBoolean("hascorporation") && rec.optBoolean("hasbizlic") && rec.optBoolean("hasorgcode")
				: rec.optInt("identitystate") == 2;
	}

	/** Where the newest client is downloaded. */
	private static String downloadUrl(Store store) {
		String file = "";
		String newest = "";
		for (JSONObject v : store.findAll("appversions", "clientos", "1")) {
			if (v.optString("version").compareTo(newest) >= 0) {
				newest = v.optString("version");
				file = v.optString("file");
			}
		}
		return store.fileUrl(file);
	}
}
