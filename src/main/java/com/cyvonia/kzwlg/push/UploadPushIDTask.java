/*
 * Sends this device's push id to the server as a JSON POST through the BaseAsyncTask machinery,
 * then logs whether the reply passed Helper.check. upload() builds a body of the form {"identity",
 * "reqdata":{"clientos":1,"pushid"}} and executes it; onPostExecute receives the parsed reply.
 */
package com.cyvonia.kzwlg.push;

import android.content.Context;
import android.os.Handler;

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
 * 上传PushID到服务器的异步操作
 * */
public class UploadPushIDTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;

	public UploadPushIDTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, mHandler, taskList);
		// The application context is cast to SJYZApp, which supplies both the device id and the
		// push id.
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	public void upload() {
		HttpPost httppost;
		StringEntity params = null;
		JSONObject req = new JSONObject();
		JSONObject reqdata = new JSONObject();
		// JSON put failures are only printed, and the request still goes out with whichever fields
		// were added.
		try {

			req.put("identity", app.getDeviceId_2());
			reqdata.put("clientos", 1);
			reqdata.put("pushid", app.getPushID());
			req.put("reqdata", reqdata);

		} catch (Exception e) {
			e.printStackTrace();
		}

		SJYZLog.v("UploadPushId", req.toString());

		try {
			// The body is encoded explicitly as UTF-8 rather than with the entity's default
			// charset.
			params = new StringEntity(req.toString(), "UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		httppost = new HttpPost(requestURL.req("/servlets/dr/user/uploadpushid"));
		httppost.setEntity(params);

		// Hands the request to the base task's execute, and the result arrives in onPostExecute.
		this.execute(new HttpJson(httppost));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The outcome is only logged: nothing is retried or stored on either branch.
		if (Helper.check(result)) {
			SJYZLog.v("Push", "PushID：" + app.getPushID() + " 上传结束");
		} else {
			SJYZLog.v("Push", "PushID上传出现异常");
		}
	}
}
