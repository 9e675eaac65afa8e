/*
 * Fetches the device's subscribed routes together with the "istts" flag and hands them to a
 * handler. doQuery posts only the identity. onPostExecute reads respdata.routes and respdata.istts
 * and turns the routes into maps through initList. It sends them in a Bundle with code 0, sends
 * code 1 when respdata is missing, or sends the base class's logic-error message when the result
 * fails Helper.check.
 */
package com.cyvonia.kzwlg.driverclient.more.myroute.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 查询我的订阅请求
 */
public class GetMyRouteTask extends BaseAsyncTask{

	private SJYZApp app;
	public GetMyRouteTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(mContext, mHandler, tasks);
		app = (SJYZApp) mContext.getApplicationContext();
	}

	public void doQuery() {
		JSONObject submit = new JSONObject();
		try {
			// 第一步：组包
			submit.put("identity", app.getDeviceId_2());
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
		
		HttpPost post = new HttpPost(app.getRequestURL().req("/servlets/dr/goods/route/getwatched"));
		post.setEntity(entity);
		
		execute(new HttpJson(post));
	}
	
	// 第二步：处理结果
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			// 成功时的分支
			JSONObject respData = result.optJSONObject("respdata");
			if (respData != null) {
				JSONArray jsonArray = respData.optJSONArray("routes");
				// optBoolean gives false when the key is absent.
				Boolean istts = respData.optBoolean("istts");
				
				ArrayList<Map<String, String>> list = initList(jsonArray);
				
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The list travels as a Serializable under "list", and receivers read it together
				// with the boolean under "istts".
				bundle.putSerializable("list", list);
				bundle.putBoolean("istts", istts);
				msg.what = 0;
				msg.setData(bundle);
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
	
	/**
	 * Returns an empty list for a null array, so the receiver never gets null. Each element
	 * becomes a map with "recid", "place1" and "place2", the keys MyRouteAdapter reads, and any
	 * missing field becomes an empty string through optString.
	 */
	private ArrayList<Map<String, String>> initList(JSONArray jArray) {
		ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
		if (jArray != null) {
			for (int i = 0; i < jArray.length(); i++) {
				try {
					JSONObject jObject = jArray.getJSONObject(i);
	                //准备数据  
					Map<String, String> routeMap = new HashMap<String, String>();  
					routeMap.put("recid", jObject.optString("recid")); 
					routeMap.put("place1", jObject.optString("place1")); 
					routeMap.put("place2", jObject.optString("place2")); 
					arrayList.add(routeMap);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		return arrayList;
	}
}
