/*
 * Sends a new car-source entry to the server as a JSON POST on a background task, then reports the
 * outcome to the caller's Handler. The entry holds the start and end city codes, the departure
 * time and a return-trip flag. A success sends a message with what set to 0. Any other result is
 * turned into a message by createLogicErrorMsg.
 */
package com.cyvonia.kzwlg.driverclient.more.carsource.task;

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

public class CarSourceAdd extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	private Handler mHandler;

	public CarSourceAdd(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> handlerPool) {
		super(context, handler, handlerPool);
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
		mHandler = handler;
	}

	public void add(String startCode, String endCode, long time,
			boolean backTrip) {
		JSONObject submit = new JSONObject();
		try {
			// Body shape: the app's device id sits at the top level under identity, and the trip
			// fields are nested under reqdata; a JSONException is only printed, and the request is
			// still sent.
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("startcitycode", startCode);
			reqdata.put("endcitycode", endCode);
			reqdata.put("departtime", time);
			reqdata.put("isreturntrip", backTrip);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		SJYZLog.d("CarSourceAdd", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(
				requestURL.req("/servlets/dr/carsource/add"));
		httpPost.setEntity(entity);
		// Hands the POST to the inherited execute; the reply comes back in onPostExecute.
		execute(new HttpJson(httpPost));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			// With a null Handler the outcome is dropped.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}

}
