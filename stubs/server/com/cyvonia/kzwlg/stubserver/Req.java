// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * One request: {"identity": device id, "reqdata": {...}}, or from older tasks {"device": ..., "method": ...}.
 * Admin calls may also pass their arguments as query parameters, which reqdata() then holds as strings.
 */
public class Req {

	public final String path;
	public final JSONObject body;
	public final Store store;
	/** A handler may set the text a success reply carries as "description". */
	public String description;

	Req(String path, JSONObject body, Map<String, String> query, Store store) throws Exception {
		this.path = path;
		this.body = body;
		this.store = store;
		if (!query.isEmpty()) {
			JSONObject reqdata = reqdata();
			for (Map.Entry<String, String> e : query.entrySet()) {
				if (!reqdata.has(e.getKey())) {
					reqdata.put(e.getKey(), e.getValue());
				}
			}
			body.put("reqdata", reqdata);
		}
	}

	/** The device identity, "" when none was sent. */
	public String identity() {
		return body.optString("identity", body.optString("device", ""));
	}

	/** The method name of the older request form. */
	public String method() {
		return body.optString("method", "");
	}

	public JSONObject reqdata() {
		JSONObject reqdata = body.optJSONObject("reqdata");
		return reqdata != null ? reqdata : new JSONObject();
	}

	/** The driver bound to the identity, or null. */
	public JSONObject driverOrNull() {
		JSONObject binding = store.find("identities", "identity", identity());
		if (identity().length() == 0 || binding == null) {
			return null;
		}
		return store.byId("drivers", binding.optString("driver"));
	}

	/** The driver bound to the identity: 2002 for an unknown or unbound device, 2003 for a stopped account. */
	public JSONObject driver() throws Fail {
		JSONObject driver = driverOrNull();
		if (driver == null) {
			throw new Fail(2002, "设备未绑定或已在其他设备登录，请重新验证手机号");
		}
		if (driver.optBoolean("disabled")) {
			throw new Fail(2003, "您的账号已被停用，请联系客服");
		}
		return driver;
	}

	/** An error reply: a non-zero retcode with its description. */
	public static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		public final int code;
		/** What the error reply carries as "respdata", or null (e.g. the changed record). */
		public final JSONObject respdata;

		public Fail(int code, String description) {
			this(code, description, null);
		}

		public Fail(int code, String description, JSONObject respdata) {
			super(description);
			this.code = code;
			this.respdata = respdata;
		}
	}
}
