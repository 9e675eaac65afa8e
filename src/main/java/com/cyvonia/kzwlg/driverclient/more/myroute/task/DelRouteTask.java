/*
 * Asks the server to delete one subscribed route by its record id and reports the result to a
 * handler. doRequest stores the id in a field before posting, so onPostExecute can send it back
 * with code 101 on success. On failure it sends the base class's logic-error message instead.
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

public class DelRouteTask extends BaseAsyncTask{

	private SJYZApp app;
	private String recid;
	public DelRouteTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(mContext, mHandler, tasks);
		app = (SJYZApp) mContext.getApplicationContext();
	}

	public void doRequest(String recid) {
		// This must be set before execute, because the reply handler reads this field and not
		// anything in the response.
		this.recid = recid;
		
		JSONObject submit = new JSONObject();
		try {
			// 第一步：组包
			submit.put("identity", app.getDeviceId_2());

			JSONObject reqdata = new JSONObject();
			reqdata.put("recid", recid);
			submit.put("reqdata", reqdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 写请求日志
		SJYZLog.v("QuerySupplyAddr", submit.toString());
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			// 不太可能抛出这个，忽略
			e.printStackTrace();
		}
		
		HttpPost post = new HttpPost(app.getRequestURL().req("/servlets/dr/goods/route/delete"));
		post.setEntity(entity);
		
		execute(new HttpJson(post));
	}
	
	// 第二步：处理结果
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// AddRouteTask also uses code 101 on success, but it carries the new id there, not the
		// deleted one.
		if (Helper.check(result)) {
			Message msg = new Message();
			msg.what = 101;
			msg.obj = recid;
			mHandler.sendMessage(msg);
		} else {
			Message msg = createLogicErrorMsg(result);
			mHandler.sendMessage(msg);
		}
	}
}
