/*
 * Asks the server to reset the hxpwd value for the stored device identity, then passes the new
 * value, or an error text, to the caller's handler. doReset posts the request. onPostExecute sends
 * what 0 with the value, or what 13715 with a reason when the reply is rejected or carries no
 * value.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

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

public class DoResetHXPwdTask extends BaseAsyncTask {

	private SJYZApp app;
	private String hxpwd = null;
	/**
	 * Hides the base class's handler field; the constructor sets it to the same handler, and every
	 * send checks it for null.
	 */
	private Handler mHandler;

	private RequestURL requestURL;

	public DoResetHXPwdTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTasks) {
		super(context, handler, mTasks);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		this.mHandler = handler;
	}

	public void doReset() {
		JSONObject submit = new JSONObject();
		StringEntity entity = null;
		try {
			// The body holds only the identity, with no reqdata.
			submit.put("identity", app.getDeviceId_2());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		SJYZLog.v("/servlets/dr/user/resethxpwd", submit.toString());
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost httpPost = new HttpPost(requestURL.req("/servlets/dr/user/resethxpwd"));

		httpPost.setEntity(entity);

		execute(new HttpJson(httpPost));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task reports nothing.
		if (isCancelled())
			return;
		if (Helper.check(result)) {
			JSONObject respdata = result.optJSONObject("respdata");
			// Kept in the hxpwd field as well as sent; optString yields "" for a missing key,
			// which takes the error branch.
			hxpwd = respdata.optString("hxpwd");
			if (TextUtils.isEmpty(hxpwd)) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 13715;
					msg.obj = "未获取密码";
					mHandler.sendMessage(msg);
				}
			} else {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = hxpwd;
					mHandler.sendMessage(msg);
				}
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
