/*
 * Builds a request that gives up a waybill, posts it to the cancel servlet on a background task
 * and reports the outcome to the caller's handler. exe assembles an identity value and a reqdata
 * object from the record id, the reason and optional extra text. It wraps them as a UTF-8 entity
 * and calls execute, after which onPostExecute handles the parsed JSON reply.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 放弃运单
 * 
 * */
public class DoCancelWaybillTask extends BaseAsyncTask {

	private SJYZApp app;

	private RequestURL requestURL;

	public DoCancelWaybillTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	public void exe(String recid, String reason, String extraldes) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("recid", recid);
			reqdata.put("reason", reason);
			// extraldes is sent only when non-empty, so a null or empty argument leaves the key
			// out of reqdata entirely.
			if (!TextUtils.isEmpty(extraldes)) {
				reqdata.put("extraldes", extraldes);
			}
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		SJYZLog.d("waybillcancel", submit.toString());

		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/waybill/cancel"));
		post.setEntity(entity);

		execute(new HttpJson[] { new HttpJson(post) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Message 111 is sent first on every reply, before the success or failure code.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(111);
		}
		if (Helper.check(result)) {

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 113;
				mHandler.sendMessage(msg);
			}
		} else {
			// On failure the handler gets 13715, with the reason Helper.getErrReason takes from
			// the reply as obj.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}

	}
}
