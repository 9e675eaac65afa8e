/*
 * Sends a JSON POST that adds a record built from a frame number and an engine number, and tells a
 * Handler when the reply passes Helper.check. doRequest puts the device identity at the top level
 * and the two numbers under reqdata, then hands an HttpJson wrapping the POST to execute from
 * BaseAsyncTask. The reply comes back in onPostExecute.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery.task;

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

public class AddIllegalValueTask extends BaseAsyncTask{
	
	private RequestURL requestURL;
	private SJYZApp app;
	private Handler mHandler;
	
	/**
	 * The task map goes straight to the superclass. The application context is cast to SJYZApp, so
	 * the app must run with that Application class.
	 */
	public AddIllegalValueTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> listTask) {
		super(context, handler, listTask);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;
	}
	
	public void doRequest(String frameno,String engineno){
		
		JSONObject jsonRequest = new JSONObject();
		JSONObject reqdata = new JSONObject();
		
		try {
			// The body takes the shape {"identity": ..., "reqdata": {"frameno": ..., "engineno":
			// ...}}.
			jsonRequest.put("identity", app.getDeviceId_2());
			reqdata.put("frameno", frameno);
			reqdata.put("engineno", engineno);
			jsonRequest.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SJYZLog.d("AddIllegalValue", jsonRequest.toString());
		
		StringEntity reqEntity = null;
		try {
			// Encoded as UTF-8, so non-ASCII field values keep their bytes.
			reqEntity = new StringEntity(jsonRequest.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpPost mHttpPost = new HttpPost(requestURL.req("/servlets/dr/peccancy/add"));
		mHttpPost.setEntity(reqEntity);

		execute(new HttpJson(mHttpPost));
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Only a reply that passes Helper.check produces a message. Failed replies, and a null
		// handler, send nothing.
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				// what = 0 is the only signal this task sends.
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

		}
	}
	
}
