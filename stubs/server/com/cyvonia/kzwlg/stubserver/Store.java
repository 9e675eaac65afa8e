// Stand-in for the freight platform's server (test and start use only; not app code).
package com.cyvonia.kzwlg.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's data, in memory. Loaded from the seed file: each top-level key is one kind (drivers,
 * identities, waybills, districts, ...) holding an array of records, most with a "recid". Files
 * (uploads and the seed's files/ folder beside the seed) are kept by name. reset() goes back to the seed.
 */
public class Store {

	private final File seedFile;
	private JSONObject data;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private String baseUrl = "";

	public Store(String seedPath) throws IOException {
		seedFile = new File(seedPath);
		reset();
	}

	public synchronized void reset() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("bad seed " + seedFile + ": " + e.getMessage(), e);
		}
		files.clear();
		File[] seedFiles = new File(seedFile.getParentFile(), "files").listFiles();
		if (seedFiles != null) {
			for (File f : seedFiles) {
				files.put(f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
	}

	/** The records of one kind; an unknown kind starts empty. */
	public synchronized JSONArray list(String kind) {
		JSONArray list = data.optJSONArray(kind);
		if (list == null) {
			list = new JSONArray();
			try {
				data.put(kind, list);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return list;
	}

	public synchronized List<JSONObject> all(String kind) {
		JSONArray list = list(kind);
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			all.add(list.optJSONObject(i));
		}
		return all;
	}

	/** The records whose field, read as text, equals value. */
	public synchronized List<JSONObject> findAll(String kind, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject rec : all(kind)) {
			if (rec.has(field) && rec.optString(field).equals(value)) {
				found.add(rec);
			}
		}
		return found;
	}

	public synchronized JSONObject find(String kind, String field, String value) {
		List<JSONObject> found = findAll(kind, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized JSONObject byId(String kind, String recid) {
		return find(kind, "recid", recid);
	}

	/** Adds a record, giving it a new recid when it has none. */
	public synchronized JSONObject add(String kind, JSONObject rec) throws JSONException {
		if (rec.optString("recid").length() == 0) {
			rec.put("recid", newId());
		}
		list(kind).put(rec);
		return rec;
	}

	public synchronized void remove(String kind, JSONObject rec) {
		JSONArray list = list(kind);
		for (int i = 0; i < list.length(); i++) {
			if (list.opt(i) == rec) {
				list.remove(i);
				return;
			}
		}
	}

	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public long now() {
		return System.currentTimeMillis();
	}

	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	public synchronized void putFile(String name, byte[] content) {
		files.put(name, content);
	}

	/** Where the server serves a stored file. */
	public String fileUrl(String name) {
		return baseUrl + "/files/" + name;
	}

	void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
