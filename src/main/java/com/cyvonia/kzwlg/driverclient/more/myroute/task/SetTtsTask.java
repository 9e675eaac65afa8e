/*
 * Sends the device's new "istts" setting to the server and reports the result: code 102 on
 * success, or code 103 with the error reason. Unlike the other route tasks, it builds its own
 * failure message from Helper.getErrReason rather than calling createLogicErrorMsg.
 */
package com.cyvonia.kzwlg.driverclient.more.myroute.task;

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

public class SetTtsTask extends BaseAsyncTask{

	private SJYZApp app;
	public SetTtsTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(mContext, mHandler, tasks);
		app = (SJYZApp) mContext.getApplicationContext();
	}

	public void doRequest(Boolean istts) {
		JSONObject submit = new JSONObject();
		try {
			// 第一步：组包
			submit.put("identity", app.getDeviceId_2());

			JSONObject reqdata = new JSONObject();
			// A null istts is passed as an Object, and org.json's put removes the key for a null
			// value, so reqdata would then be sent empty.
			reqdata.put("istts", istts);
			submit.put("reqdata", reqdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 写请求日志
		SJYZLog.v("SetTtsTask", submit.toString());
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpPost post = new HttpPost(app.getRequestURL().req("/servlets/dr/goods/route/settts"));
		post.setEntity(entity);
		
		execute(new HttpJson(post));
	}
	
	// 第二步：处理结果
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			Message msg = new Message();
			// The success message carries no object; it only tells the handler that Helper.check
			// accepted the reply.
			msg.what = 102;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 103;
			msg.obj = Helper.getErrReason(result);
			mHandler.sendMessage(msg);
		}
	}
}
