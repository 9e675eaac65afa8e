/*
 * Sends a request to delete one car report record and reports the outcome to a Handler. doRequest
 * builds a JSON body with the device id and record id, posts it to the delete endpoint and hands
 * it to execute. The base task runs the request and passes the JSON reply to onPostExecute. The
 * recid field carries the id from doRequest to onPostExecute, so the success message can name the
 * deleted record.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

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
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCarReportTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	private String recid;
	private Handler mHandler;

	public DeleteCarReportTask(Context currContext, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(currContext, handler, list);
		app = (SJYZApp) currContext.getApplicationContext();
		requestURL = new RequestURL(currContext);
		mHandler = handler;
	}

	/**
	 * 删除车辆上报记录
	 * 
	 * @param recid
	 *            记录id
	 */
	public void doRequest(String recid) {
		// 发请求
		this.recid = recid;
		JSONObject submit = new JSONObject();
		try {
			submit.put("device", app.getDeviceId_2());
			submit.put("recid", recid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		SJYZLog.v("DeleteCarReport", submit.toString());
		// If the UTF-8 encoding fails, entity stays null and is set on the post as it is.
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(requestURL
				.req("/servlets/dr/carreport/delete"));
		post.setEntity(entity);

		HttpJson httpJson = new HttpJson(post);
		execute(httpJson);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (mHandler != null) {
			// Message 1 goes out on every reply, success or failure, before the result message.
			mHandler.sendEmptyMessage(1);
		}

		// Helper.check decides the branch: success sends what 5 with the recid, and anything else
		// sends what 13715 with the server's error reason.
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 5;
				msg.obj = recid;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
