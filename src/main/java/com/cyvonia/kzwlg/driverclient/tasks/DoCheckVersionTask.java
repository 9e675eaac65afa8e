/*
 * Sends the installed version to the server's version check and tells the caller's handler whether
 * an update is offered. The execute(String) overload builds the request and starts the base task.
 * onPostExecute then sends HASUPDATE with the update details in a Bundle, or NOUPDATE. A reply
 * that Helper.check rejects sends no message at all.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DoCheckVersionTask extends BaseAsyncTask {

	/**
	 * These are the msg.what values sent to the handler.
	 */
	public static final int HASUPDATE = 1;
	public static final int NOUPDATE = 2;
	private RequestURL reqUrl;
	private SJYZApp app;

	public DoCheckVersionTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTasks) {
		super(context, handler, mTasks);
		reqUrl = new RequestURL(context);
		app = SJYZApp.getInstance();
	}

	public void execute(String version) {
		JSONObject submit = new JSONObject();
		StringEntity entity = null;
		try {
			// identity is left out of the body when the stored device id is null or empty.
			if (!TextUtils.isEmpty(app.getDeviceId_2())) {
				submit.put("identity", app.getDeviceId_2());
			}
			JSONObject reqData = new JSONObject();
			// clientos is always sent as 1, as in DoUploadSysInfoTask.
			reqData.put("clientos", 1);
			reqData.put("version", version);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("CheckVersion", submit.toString());
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Uses its own RequestURL built from the context rather than one taken from the
		// application object.
		HttpPost httpPost = new HttpPost(reqUrl.req("/servlets/dr/sys/checkver"));

		httpPost.setEntity(entity);

		execute(new HttpJson(httpPost));

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		SJYZLog.d("CheckVersion", "升级返回:" + result.toString());
		if (Helper.check(result)) {
			JSONObject respData = result.optJSONObject("respdata");
			if (respData != null) {
				// optBoolean returns false when hasupdate is missing, which also leads to
				// NOUPDATE.
				boolean hasUpdate = respData.optBoolean("hasupdate");
				if (hasUpdate) {
					JSONObject versioninfo = respData
							.optJSONObject("versioninfo");
					boolean isForceupdate = versioninfo
							.optBoolean("forceupdate");
					String url = versioninfo.optString("uri");
					String instruction = versioninfo.optString("instruction");
					Bundle bundle = new Bundle();
					// Bundle keys are forceupdate, uri, instruction and version; optString turns
					// missing string fields into "".
					bundle.putBoolean("forceupdate", isForceupdate);
					String versionname = versioninfo.optString("version");
					bundle.putString("uri", url);
					bundle.putString("instruction", instruction);
					bundle.putString("version", versionname);
					Message msg = new Message();
					msg.what = HASUPDATE;
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = NOUPDATE;
					mHandler.sendMessage(msg);
				}
			} else {
				// A missing respdata is treated the same as no update.
				Message msg = new Message();
				msg.what = NOUPDATE;
				mHandler.sendMessage(msg);
			}
		}
	}
}
