/*
 * Fetches the driver home-page summary: doRequest posts the device identity with an empty request
 * body to the homepage info servlet, and onPostExecute turns the reply into a Handler message. A
 * reply accepted by Helper.check that has a respdata object becomes code 0, carrying cash and, if
 * the server sent one, a parsed waybill. A missing respdata or any parse exception becomes code 1
 * with a fixed error text. A reply Helper.check rejects goes through createLogicErrorMsg instead.
 * Nothing is sent after the task is cancelled.
 */
package com.cyvonia.kzwlg.driverclient.homepage.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeInfoTask extends BaseAsyncTask {
	
	/**
	 * Receives every result message; it is the same handler passed to the base class.
	 */
	private Handler mHandler;
	private SJYZApp app;

	public GetHomeInfoTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> waittingList) {
		super(context, handler, waittingList);
		mHandler = handler;
		app = (SJYZApp) context.getApplicationContext();
	}
	
	public void doRequest(){
		JSONObject submit = new JSONObject();
		JSONObject reqdata;
		try {
			// The identity and an empty reqdata object are the whole request; this endpoint takes
			// no parameters.
			submit.put("identity", app.getDeviceId_2());
			reqdata = new JSONObject();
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
		// The servlet path is joined onto the app's base request URL; execute then runs the POST
		// and hands the JSON reply to onPostExecute.
		HttpPost post = new HttpPost(app.getRequestURL().req("/servlets/dr/homepage/info"));
		post.setEntity(entity);
		execute(new HttpJson[] { new HttpJson(post) });
	}

	/** 成功Msg 0 成功;1 :服务器返回数据异常 **/
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			if (Helper.check(result)) {
				try {
					JSONObject respdata = result.optJSONObject("respdata");
					if (respdata != null) {
						JSONObject waybillObject = respdata.optJSONObject("waybill");
						WaybillInfo wInfo =null;
						if(waybillObject!=null)
						 wInfo = parseWaybill(waybillObject);
						// optDouble with a default gives 0 when cash is absent or not numeric,
						// e.g. {"respdata":{}} still yields code 0 with cash 0.0.
						Double cash = respdata.optDouble("cash", 0);
						Message msg = new Message();
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putDouble("cash", cash);
						// The waybill key is left out of the bundle when the server sent none, so
						// receivers must handle its absence.
						if(wInfo!=null)
						 bundle.putSerializable("waybill", wInfo);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "服务器返回数据异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "服务器返回数据异常";
					mHandler.sendMessage(msg);
				}
			} else {
				// A reply that fails Helper.check is turned into a message by the base class.
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 解析单个运单信息
	 */
	private WaybillInfo parseWaybill(JSONObject waybillObj) {
		// Returns null only for null input; otherwise missing keys give optString's empty string,
		// optInt's and optLong's 0, and optDouble's NaN for freight.
		WaybillInfo waybill = null;
		if (waybillObj != null) {
			waybill = new WaybillInfo();
			// Only the enterprise name is filled in, from the waybill's own enname key.
			EnterpriseInfo enterprise = new EnterpriseInfo();
			waybill.setStartCity(waybillObj.optString("startcity"));
			waybill.setEndCity(waybillObj.optString("endcity"));
			waybill.setGoodsDes(waybillObj.optString("goodsdes"));
			waybill.setFreight(waybillObj.optDouble("freight"));
			enterprise.setName(waybillObj.optString("enname"));
			waybill.setEnterpriseInfo(enterprise);
			waybill.setRecid(waybillObj.optString("recid"));
			waybill.setState(waybillObj.optInt("state"));
			waybill.setTimeTitle(waybillObj.optString("timetitle"));
			waybill.setTime(waybillObj.optLong("time"));
		}
		return waybill;
	}
}
