// Stand-in for the freight platform's server and for the outside violation-query site the app asks
// (IllegalQueryActivity.CHESHOUYE_URL); test and start use only, not app code.
package com.cyvonia.kzwlg.stubserver;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Traffic violations (违章).
 * The platform keeps the frame and engine numbers a driver last queried with ("peccancyvalues":
 * driver, frameno, engineno, time).
 * The outside site answers form posts: its cities ("wzprovinces": province_id, province_name,
 * province_short_name, citys [city_id, city_name, car_head, classno, engineno, registno]; classno and
 * engineno say how many last characters of the frame and engine numbers a city asks for, 0 none,
 * -1 all) and a query task for one car in one city. The cars it knows ("wzcars": hphm, classno,
 * engineno, historys [city_id, occur_date, occur_area, info, fen, money, code, officer, archive, status])
 * and the apps allowed to ask ("wzapps": app_id, app_key; a request is signed with
 * md5(app_id + car_info + timestamp + app_key)).
 * A query's status: 2001 with violations, 2000 none in that city, 5003 a bad request (unknown app, bad
 * sign, unknown city), 5008 car details that don't match.
 */
public class PeccancyPaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/peccancy/add", this::addValues);	// Peccnacy.AddPec
		paths.put("/api/weizhang/get_all_config", (Area.Outside) this::allConfig);
		paths.put("/api/weizhang/query_task", (Area.Outside) this::queryTask);
	}

	private JSONObject addValues(Req r) throws Exception {
		JSONObject driver = r.driver();
		String frameno = r.reqdata().optString("frameno");
		String engineno = r.reqdata().optString("engineno");
		if (frameno.length() == 0 || engineno.length() == 0) {
			throw new Req.Fail(2001, "车架号和发动机号不能为空");
		}
		JSONObject rec = r.store.find("peccancyvalues", "driver", driver.optString("recid"));
		if (rec == null) {
			rec = r.store.add("peccancyvalues", new JSONObject().put("driver", driver.optString("recid")));
		}
		rec.put("frameno", frameno).put("engineno", engineno).put("time", r.store.now());
		return null;
	}

	private JSONObject allConfig(Req r) throws Exception {
		JSONArray configs = new JSONArray();
		for (JSONObject p : r.store.all("wzprovinces")) {
			configs.put(p);
		}
		return new JSONObject().put("configs", configs);
	}

	private JSONObject queryTask(Req r) throws Exception {
		JSONObject q = r.reqdata();
		String carInfo = q.optString("car_info");
		JSONObject app = r.store.find("wzapps", "app_id", q.optString("app_id"));
		if (app == null || !md5(app.optString("app_id") + carInfo + q.optString("timestamp") + app.optString("app_key"))
				.equals(q.optString("sign"))) {
			return status(5003);
		}
		// car_info: {hphm=...&classno=...&engineno=...&city_id=...&car_type=...}
		Map<String, String> car = new HashMap<String, String>();
		String fields = carInfo.startsWith("{") && carInfo.endsWith("}") ? carInfo.substring(1, carInfo.length() - 1) : "";
		for (String pair : fields.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				car.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		JSONObject city = null;
		JSONObject province = null;
		for (JSONObject p : r.store.all("wzprovinces")) {
			JSONArray citys = p.optJSONArray("citys");
			for (int i = 0; citys != null && i < citys.length(); i++) {
				if (citys.getJSONObject(i).optString("city_id").equals(car.get("city_id"))) {
					city = citys.getJSONObject(i);
					province = p;
				}
			}
		}
		if (city == null) {
			return status(5003);
		}
		JSONObject known = r.store.find("wzcars", "hphm", String.valueOf(car.get("hphm")));
		if (known == null || !matches(known.optString("classno"), car.get("classno"), city.optInt("classno"))
				|| !matches(known.optString("engineno"), car.get("engineno"), city.optInt("engineno"))) {
			return status(5008);
		}
		JSONArray historys = new JSONArray();
		int score = 0;
		int money = 0;
		JSONArray all = known.optJSONArray("historys");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject h = all.getJSONObject(i);
			if (!h.optString("city_id").equals(city.optString("city_id"))) {
				continue;
			}
			JSONObject row = new JSONObject(h.toString());
			row.put("id", String.valueOf(i + 1)).put("car_id", known.optString("hphm"))
					.put("province_id", province.optString("province_id")).put("city_name", city.optString("city_name"));
			historys.put(row);
			score += h.optInt("fen");
			money += h.optInt("money");
		}
		if (historys.length() == 0) {
			return status(2000);
		}
		return status(2001).put("total_score", score).put("total_money", money).put("count", historys.length())
				.put("historys", historys);
	}

	private static JSONObject status(int status) throws Exception {
		return new JSONObject().put("status", status);
	}

	/** The number given is what the city asks for of the car's: its last n characters, all (-1) or none (0). */
	private static boolean matches(String full, String given, int n) {
		if (n == 0) {
			return true;
		}
		if (given == null) {
			return false;
		}
		if (n < 0) {
			return full.equals(given);
		}
		return full.length() >= n && full.substring(full.length() - n).equals(given);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
