/*
 * Submits the driver's name, telephone, email, resident code and a captcha to the user modify
 * endpoint. The overloaded execute builds the request and hands it to the inherited execute.
 * onPostExecute sends what 0 when the response passes Helper.check; otherwise it sends the message
 * from createLogicErrorMsg.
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
import org.json.JSONObject;

/**
 * 修改信息
 *
 */
public class ModifyInfoTask extends BaseAsyncTask {
	/**
	 * The same handler that is passed to the base class; the error branch sends through this
	 * field.
	 */
	private Handler handler;
	private SJYZApp app;
	private RequestURL reqUrl;
	public ModifyInfoTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> backgroundTasks) {
		super(context, handler, backgroundTasks);
		this.handler = handler;
		app = (SJYZApp) context.getApplicationContext();
		reqUrl = app.getRequestURL();
	}

	@SuppressWarnings("deprecation")
	public void execute(String name, String telephone, String email, String residentcode, String captcha){
		JSONObject submit = new JSONObject();
		try {
			// Any put failure is swallowed silently, so the body can be only partly filled.
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("name", name);
			reqData.put("telephone", telephone);
			reqData.put("email", email);
			reqData.put("residentcode", residentcode);
			reqData.put("captcha", captcha);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
		}
		SJYZLog.v("ModifyInfo", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(reqUrl.req("/servlets/dr/user/modify"));
		post.setEntity(entity);
		// This calls the inherited execute taking an HttpJson, not this overload, because the
		// argument types differ.
		execute(new HttpJson(post));
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		// There is no isCancelled check here, so the handler is messaged whatever the task state.
		super.onPostExecute(result);
		if (Helper.check(result)) {
			Message msg = new Message();
			msg.what = 0;
			mHandler.sendMessage(msg);
		} else {
			Message msg = createLogicErrorMsg(result);
			handler.sendMessage(msg);
		}
	}
}
