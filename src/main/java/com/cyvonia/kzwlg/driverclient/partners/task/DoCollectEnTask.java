/*
 * Sends a request to collect an enterprise for the driver and reports the outcome to the caller's
 * handler. exe builds the JSON body and starts the task. onPostExecute turns the server reply into
 * either a success message or the base class's logic-error message.
 */
package com.cyvonia.kzwlg.driverclient.partners.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 收藏企业
 */
public class DoCollectEnTask extends BaseAsyncTask {

	private SJYZApp app = null;

	public DoCollectEnTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		app = (SJYZApp) context.getApplicationContext();
	}

	/**
	 * The body is {"identity": device, "reqdata": {"enterprise": enId}}, posted as UTF-8 text; a
	 * JSON or encoding exception is only printed, and the request is still executed.
	 */
	public void exe(String device, String enId) {
		JSONObject submit = new JSONObject();
		// 识别号
		try {
			submit.put("identity", device);
			JSONObject reqData = new JSONObject();
			// 企业ID
			reqData.put("enterprise", enId);
			submit.put("reqdata", reqData);

		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("DoCollectEnterprise", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				app.getRequestURL()
						.req("/servlets/dr/cooperation/collectenterprise"));
		post.setEntity(entity);
		this.execute(new HttpJson[] { new HttpJson(post) });

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task sends nothing to the handler.
		if (!this.isCancelled()) {
			if (Helper.check(result)) {
				Message msg = new Message();
				msg.obj = "收藏成功";
				// Code 101 marks a successful collect and differs from the 102 sent by the removal
				// task, so one handler can serve both.
				msg.what = 101;
				mHandler.sendMessage(msg);
			} else {
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}

}
