/*
 * Sends a new route subscription, from one city code to another, to the server and reports the
 * outcome to the caller's handler as a Message. doRequest builds a JSON body with the device
 * identity and a "reqdata" object, then posts it through the base task's execute. onPostExecute
 * turns the reply into message code 101, code 1, or the base class's logic-error message.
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

/**
 * @Description: 添加订阅路线请求
 */
public class AddRouteTask  extends BaseAsyncTask {

	private SJYZApp app;
	public AddRouteTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(mContext, mHandler, tasks);
		app = (SJYZApp) mContext.getApplicationContext();
	}

	public void doRequest(String startCityCode, String endCityCode) {
		JSONObject submit = new JSONObject();
		try {
			// 第一步：组包
			submit.put("identity", app.getDeviceId_2());

			JSONObject reqdata = new JSONObject();
			reqdata.put("place1code", startCityCode);
			reqdata.put("place2code", endCityCode);
			submit.put("reqdata", reqdata);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 写请求日志
		SJYZLog.v("AddRouteTask", submit.toString());
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			// 不太可能抛出这个，忽略
			e.printStackTrace();
		}
		
		// The path is resolved by the app's request URL builder. If the entity could not be built
		// above, the post is sent with a null entity.
		HttpPost post = new HttpPost(app.getRequestURL().req("/servlets/dr/goods/route/add"));
		post.setEntity(entity);
		
		execute(new HttpJson(post));
	}
	
	// 第二步：处理结果
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			// 成功时的分支
			JSONObject respdata = result.optJSONObject("respdata");
			// On success, code 101 carries the new record id; optString yields an empty string
			// when "recid" is absent.
			if(respdata!=null) {
				String recid = respdata.optString("recid");
				Message msg = new Message();
				msg.what = 101;
				msg.obj = recid;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = "服务器返回数据错误";
				mHandler.sendMessage(msg);
			}
		} else {
			Message msg = createLogicErrorMsg(result);
			mHandler.sendMessage(msg);
		}
	}
}
