/*
 * Asks the server whether one enterprise is already collected for a given device identity, and
 * reports the answer to the caller's handler. doRequest builds the JSON body and posts it through
 * the base task's execute. onPostExecute then receives the parsed reply and sends a what 103
 * message whose obj is a Boolean.
 */
package com.cyvonia.kzwlg.driverclient.partners.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

/**
 * 获取企业是否已经收藏的请求
 */
public class GetHasCollectedEnTask extends BaseAsyncTask {

	/**
	 * Taken from the application context in the constructor; that cast throws ClassCastException
	 * unless the application object is an SJYZApp.
	 */
	private SJYZApp app = null;
	public GetHasCollectedEnTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTasks) {
		super(context, handler, mTasks);
		  app = (SJYZApp) context.getApplicationContext();
	}

	public void doRequest(String device, String enId) {
		JSONObject submit = new JSONObject();
		StringEntity entity = null;
		try {
			submit.put("identity", device);
			JSONObject reqData = new JSONObject();
			reqData.put("enterprise", enId);
			// Body shape: {"identity": device, "reqdata": {"enterprise": enId}}.
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetHasCollectedEn", submit.toString());
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		RequestURL requestURL = app.getRequestURL();
		String url = requestURL.req("/servlets/dr/cooperation/hascollected");
		HttpPost httpPost = new HttpPost(url);

		httpPost.setEntity(entity);

		execute(new HttpJson(httpPost));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task sends nothing, so the handler gets no 103 message at all.
		if (isCancelled())
			return;
		if (Helper.check(result)) {
			JSONObject object = result.optJSONObject("respdata");
			// A missing hascollected key reads as false.
			boolean hasCollected = object.optBoolean("hascollected", false);
			Message msg = new Message();
			msg.obj = hasCollected;
			msg.what = 103;
			mHandler.sendMessage(msg);
		} else {
			// Any reply Helper.check rejects is also reported as false, so the handler cannot tell
			// an error from "not collected".
			Message msg = new Message();
			msg.obj = false;
			msg.what = 103;
			mHandler.sendMessage(msg);
		}
	}
}
