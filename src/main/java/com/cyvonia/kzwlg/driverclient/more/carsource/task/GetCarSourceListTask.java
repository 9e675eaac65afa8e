/*
 * Fetches one page of the driver's car source records by limit and offset, parses them into
 * CarSourceBean objects, and delivers them through the handler. getRecords posts the paging
 * request. onPostExecute first sends message 111 whatever the outcome, then either the parsed page
 * or a logic-error message.
 */
package com.cyvonia.kzwlg.driverclient.more.carsource.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.carsource.bean.CarSourceBean;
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

public class GetCarSourceListTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	private Handler mHandler;
	public GetCarSourceListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;
	}

	/**
	 * limit is the page size and offset the number of records to skip, both sent unchanged in
	 * reqdata.
	 */
	public void getRecords(int limit,int offset) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("limit", limit);
			reqdata.put("offset", offset);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SJYZLog.d("CarSrcList", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The body is JSON with the device identity and the paging fields. A null entity from a
		// failed encode is still attached.
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/carsource/records"));
		post.setEntity(entity);
		this.execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler != null) {
			// This is sent before any result or error message, so the receiver gets 111 first on
			// both paths.
			mHandler.sendEmptyMessage(111);
		}
		if (Helper.check(result)) {
			ArrayList<CarSourceBean> carBeans = new ArrayList<CarSourceBean>();
			JSONObject respdata = result.optJSONObject("respdata");
			// The response's top-level time is passed on with the page. It falls back to the
			// device clock when absent.
			long serverTime = result.optLong("time", System.currentTimeMillis());
			// If a successful response has no respdata, nothing is sent after message 111.
			if(respdata!=null){
				JSONArray list = respdata.optJSONArray("list");
				// A missing hasmore reads as false.
				boolean hasmore = respdata.optBoolean("hasmore");
				// A missing or empty list still sends a message, carrying an empty ArrayList.
				if(list!=null&&list.length()>0){
					carBeans = parseList(list);
				}
				if (mHandler != null) {
					// what = 0 carries the bean list in obj, and hasmore and time in the Bundle.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = carBeans;
					Bundle data = new Bundle();
					data.putBoolean("hasmore", hasmore);
					data.putLong("time", serverTime);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}
		} else {
			if (mHandler != null) {
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}

	}

	private ArrayList<CarSourceBean> parseList(JSONArray list){
		ArrayList<CarSourceBean> carBeans = new ArrayList<CarSourceBean>();
		if(list!=null){
			for (int i = 0; i < list.length(); i++) {
				try {
					// An element that is not an object throws here. That element is skipped and
					// parsing continues with the next one.
					JSONObject cBeanObj = list.getJSONObject(i);
					CarSourceBean cBean = new CarSourceBean();
					// Missing fields read as an empty string, 0 or false instead of failing the
					// record.
					cBean.setRecid(cBeanObj.optString("recid"));
					cBean.setStartCity(cBeanObj.optString("startcity"));
					cBean.setEndCity(cBeanObj.optString("endcity"));
					cBean.setDepartTime(cBeanObj.optLong("departtime"));
					cBean.setReturnTrip(cBeanObj.optBoolean("isreturntrip"));
					cBean.setPublishTime(cBeanObj.optLong("publishtime"));
					carBeans.add(cBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
		}
		return carBeans;
	}
	
}
