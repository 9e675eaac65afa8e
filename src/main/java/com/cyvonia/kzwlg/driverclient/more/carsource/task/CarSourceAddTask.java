/*
 * Submits one new car source: a start city code, an end city code, a departure time and a
 * return-trip flag. The request is posted as JSON to the car source add endpoint, and the outcome
 * goes back through the handler. add builds and starts the request. onPostExecute reports either a
 * plain success message or the base class's logic-error message.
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

public class CarSourceAddTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	private Handler mHandler;
	public CarSourceAddTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;
	}

	/**
	 * time is sent unchanged as departtime. isReturn is sent as isreturntrip.
	 */
	public void add(String sCode,String eCode,long time,boolean isReturn) {
		JSONObject submit = new JSONObject();
		// If building the JSON throws, the error is only printed, and whatever fields were already
		// added are still sent.
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("startcitycode", sCode);
			reqdata.put("endcitycode", eCode);
			reqdata.put("departtime", time);
			reqdata.put("isreturntrip", isReturn);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SJYZLog.d("CarSourceAdd", submit.toString());
		// If the entity cannot be built, it stays null and the post is sent without a body.
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/carsource/add"));
		post.setEntity(entity);
		// execute runs the request through the base async task. The result arrives in
		// onPostExecute.
		this.execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Helper.check decides success. A success message carries what = 0 and no payload.
		if (Helper.check(result)) {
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
