/*
 * Fetches one page of enterprises for a garden id and delivers them to the caller's handler.
 * doRequest posts garden, offset and limit. onPostExecute first sends an empty what 2 message. It
 * then sends either what 1 with an ArrayList of EnterpriseInfo and a hasmore flag, or what 13715
 * with an error text. initEnterpriseList turns the JSON list into those objects.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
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

public class GetEnterpriseByGardenTask extends BaseAsyncTask {

	private RequestURL requestURL;
	private SJYZApp app;

	/**
	 * Hides the base class's handler field; the constructor sets it to the same handler, and every
	 * send checks it for null.
	 */
	private Handler mHandler;

	public GetEnterpriseByGardenTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTasks) {
		super(context, handler, mTasks);
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
		this.mHandler = handler;
	}

	/**
	 * offset and limit go into reqdata as given, with no range check here.
	 */
	public void doRequest(String gardenID, int offset, int limit) {
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			reqdata.put("garden", gardenID);
			reqdata.put("offset", offset);
			reqdata.put("limit", limit);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost httpPost = new HttpPost(requestURL.req("/servlets/dr/enterprise/bygarden"));

		httpPost.setEntity(entity);

		execute(new HttpJson(httpPost));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Sent on every call before any parsing, whatever the outcome, so the handler always gets
		// what 2 ahead of what 1 or 13715.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
		}
		if (Helper.check(result)) {
			JSONObject respdata = result.optJSONObject("respdata");
			if (respdata != null) {
				// Starts empty, so a missing or empty list still delivers a non-null, empty list
				// with what 1.
				ArrayList<EnterpriseInfo> enterpriseList = new ArrayList<EnterpriseInfo>();
				// optBoolean gives false when hasmore is missing.
				boolean hasmore = respdata.optBoolean("hasmore");
				JSONArray list = respdata.optJSONArray("list");
				if (list != null && list.length() > 0) {
					enterpriseList = initEnterpriseList(list);
				}
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = enterpriseList;
					Bundle data = new Bundle();
					data.putBoolean("hasmore", hasmore);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			} else if (mHandler != null) {
				// An accepted reply without respdata sends a fixed error text instead.
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = "服务器返回数据异常";
				mHandler.sendMessage(msg);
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

	/**
	 * Returns null only for a null array; the caller passes only non-null, non-empty arrays.
	 */
	private ArrayList<EnterpriseInfo> initEnterpriseList(JSONArray list) {
		ArrayList<EnterpriseInfo> enterpriseList = null;
		if (list != null) {
			enterpriseList = new ArrayList<EnterpriseInfo>();
			for (int i = 0; i < list.length(); i++) {
				// The try wraps each element separately, so an entry that is not a JSON object is
				// skipped and the rest are kept: a three-entry list whose second entry is a string
				// yields two items.
				try {
					JSONObject enterpriseObj = list.getJSONObject(i);
					EnterpriseInfo enterprise = new EnterpriseInfo();
					enterprise.setRecid(enterpriseObj.optString("recid"));
					enterprise.setName(enterpriseObj.optString("name"));
					enterprise.setTelephone(enterpriseObj.optString("telephone"));
					enterprise.setLocation(enterpriseObj.optString("location"));
					enterprise.setAddress(enterpriseObj.optString("address"));
					enterprise.setHasCollected(enterpriseObj.optBoolean("hascollected"));
					// optDouble yields NaN for a missing lng, lat, credit or attitude, and
					// optString yields "" for missing text.
					enterprise.setLng(enterpriseObj.optDouble("lng"));
					enterprise.setLat(enterpriseObj.optDouble("lat"));
					enterprise.setFlows(enterpriseObj.optString("flows"));
					enterprise.setCredit(enterpriseObj.optDouble("credit"));
					enterprise.setAttitude(enterpriseObj.optDouble("attitude"));
					enterpriseList.add(enterprise);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return enterpriseList;
	}
}
