// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.util.Map;

import org.json.JSONObject;

/**
 * One area of the server: it puts its paths, each with its handler, into the server's map.
 * A handler returns the "respdata" object of a success reply, or throws Req.Fail for an error reply.
 */
public interface Area {

	interface Handler {
		JSONObject handle(Req r) throws Exception;
	}

	/**
	 * A handler for an outside service the app calls besides the platform (e.g. a card bin
	 * lookup): its returned object is the whole reply, as that service sends it.
	 */
	interface Outside extends Handler {
	}

	/**
	 * A handler for the older tasks that read the reply's fields beside "retcode" (no "respdata"):
	 * the fields of its returned object go at the top level of the success reply.
	 */
	interface Flat extends Handler {
	}

	void register(Map<String, Handler> paths);
}
