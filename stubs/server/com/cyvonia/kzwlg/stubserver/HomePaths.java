// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * Home page: the driver's balance and current waybill, the one in transport (state 12) or else the
 * one to load next (state 11).
 */
public class HomePaths implements Area {

	@Override
	public void register(Map<String, Handler> paths) {
		paths.put("/servlets/dr/homepage/info", this::info);	// HomePage.info
	}

	private JSONObject info(Req r) throws Exception {
		JSONObject driver = r.driver();
		JSONObject current = null;
		for (JSONObject w : r.store.findAll("waybills", "driver", driver.optString("recid"))) {
			int state = w.optInt("state");
			if (state == 12 && (current == null || current.optInt("state") != 12)) {
				current = w;
			} else if (state == 11 && (current == null
					|| current.optInt("state") == 11 && w.optLong("loadingtime") < current.optLong("loadingtime"))) {
				current = w;
			}
		}
		JSONObject respdata = new JSONObject().put("cash", driver.optDouble("cash", 0));
		if (current != null) {
			JSONObject enterprise = r.store.byId("enterprises", current.optString("enterprise"));
			boolean inTransport = current.optInt("state") == 12;
			respdata.put("waybill", new JSONObject().put("recid", current.optString("recid"))
					.put("state", current.optInt("state"))
					.put("startcity", current.optString("startcity")).put("endcity", current.optString("endcity"))
					.put("goodsdes", current.optString("goodsdes")).put("freight", current.optDouble("freight", 0))
					.put("enname", enterprise != null ? enterprise.optString("name") : "")
					.put("timetitle", inTransport ? "起运时间" : "装货时间")
					.put("time", current.optLong(inTransport ? "transporttime" : "loadingtime")));
		}
		return respdata;
	}
}
