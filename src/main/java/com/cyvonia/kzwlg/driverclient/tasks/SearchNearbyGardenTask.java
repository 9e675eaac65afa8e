/*
 * Looks up gardens near the app's current location. doRequest posts latitude and longitude, plus
 * province, city and county when a province is known. onPostExecute parses respdata.list into
 * GardenInfo objects and sends them with what 0. A missing respdata gives what 13715 with an error
 * text. A failed check gives createLogicErrorMsg. A missing list array sends nothing.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.GardenInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchNearbyGardenTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	/**
	 * Set from the constructor argument; every message in this class is sent through this field.
	 */
	private Handler mHandler;

	public SearchNearbyGardenTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> backgroundTasks) {
		super(context, handler, backgroundTasks);
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
		this.mHandler = handler;
	}

	/**
	 * 拼接参数，执行请求
	 */
	public void doRequest() {
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();
			try {
				// Without a known location the method returns before execute, so no request is
				// made and the handler hears nothing.
				if(app.getMyLocPosition() == null){
					return;
				}
				// Region names are sent only when province is non-empty; city and county are not
				// checked on their own.
				if(!TextUtils.isEmpty(app.getMyLocPosition().getProvince())){
					reqdata.put("province", app.getMyLocPosition().getProvince());
					reqdata.put("city", app.getMyLocPosition().getCity());
					reqdata.put("county", app.getMyLocPosition().getDistric());
				}
				reqdata.put("lat", app.getMyLocPosition().getLat());
				reqdata.put("lng", app.getMyLocPosition().getLng());
				submit.put("reqdata", reqdata);
				submit.put("identity", app.getDeviceId_2());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
 
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/garden/searchnearby"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	/**
	 * 解析json
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			try {
				JSONObject respdata = result.optJSONObject("respdata");
				if(respdata != null){
					// getJSONArray throws if list is missing or is not an array; the catch below
					// only logs it, so no message is sent.
					JSONArray list = respdata.getJSONArray("list");
					// An empty list is sent too, so the caller's loading dialog closes.
					ArrayList<GardenInfo> gardenList = initGradenList(list);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = gardenList;
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					// Sent when the check passed but respdata is absent.
					msg.what = 13715;
					msg.obj = "服务器返回数据异常";
					mHandler.sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Message msg = createLogicErrorMsg(result);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 解析园区
	 */
	private ArrayList<GardenInfo> initGradenList(JSONArray list){
        // Returns null only for a null list. The caller obtains list through getJSONArray, so from
        // that path it is never null.
        ArrayList<GardenInfo> gardenList = null;
        if(list != null){
            gardenList = new ArrayList<GardenInfo>();
            for(int i = 0; i < list.length(); i++){
                try {
                    // A bad element is logged and skipped, so the result can be shorter than list.
                    // For example, three items with one non-object give two gardens.
                    JSONObject jsonObj = list.getJSONObject(i);
                    GardenInfo garden = new GardenInfo();
                    garden.setRecid(jsonObj.optString("recid"));
                    garden.setName(jsonObj.optString("name"));
                    garden.setAddress(jsonObj.optString("address"));
                    // A missing or non-numeric lat or lng becomes NaN.
                    garden.setLat(jsonObj.optDouble("lat"));
                    garden.setLng(jsonObj.optDouble("lng"));
                    garden.setType(jsonObj.optInt("type"));
                    gardenList.add(garden);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return gardenList;
	}
}
