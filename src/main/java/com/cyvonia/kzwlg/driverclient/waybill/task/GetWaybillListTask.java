/*
 * Requests one page of the driver's waybills, filtered by state, and delivers them to the handler
 * as a list of summary WaybillInfo objects. exe sends offset, limit and state as reqdata to the
 * records endpoint. When a handler is set, onPostExecute sends 111, then either 110 with the list
 * and a bundle holding hasmore and the server time, or 13715 with the error reason.
 * parseWaybillList maps only summary fields, and it takes the enterprise name from the flat enname
 * key instead of a nested object.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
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

/**
 * 获取运单列表
 *
 */
public class GetWaybillListTask extends BaseAsyncTask {
	private RequestURL requestURL;

	private SJYZApp app;



	public GetWaybillListTask(Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(context, handler,list);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * Values go to the server unchecked. For example, offset 20 with limit 10 asks for up to ten
	 * records after the first twenty, and state narrows which waybills are returned.
	 */
	public void exe(int offset, int limit ,int state) {

		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
            JSONObject reqdata = new JSONObject();
            reqdata.put("offset", offset);
            reqdata.put("limit", limit);
            reqdata.put("state",state);
            submit.put("reqdata",reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

        SJYZLog.d("waybillList",submit.toString());
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/waybill/getrecords"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Unlike GetWaybillById, this reads the mHandler inherited from BaseAsyncTask.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(111);
		}
		if (Helper.check(result)) {
			ArrayList<WaybillInfo> waybillList = new ArrayList<WaybillInfo>();
			JSONObject respdata = result.optJSONObject("respdata");
			long serverTime = result.optLong("time",System.currentTimeMillis());
			// A reply that passes the check but has no respdata produces no message beyond 111.
			if (respdata != null) {
				JSONArray list = respdata.optJSONArray("list");
				//boolean代表有无更多数据标记
				boolean hasmore = respdata.optBoolean("hasmore");
				// An absent or empty list keeps the empty ArrayList, so the receiver gets an empty
				// list rather than null. A missing hasmore reads as false.
				if (list != null && list.length() > 0) {
					waybillList =  parseWaybillList(list);
				}
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 110;
					msg.obj = waybillList;
					Bundle data = new Bundle();
					data.putBoolean("hasmore", hasmore);
					// The key is "time" here, where the single-waybill task uses "servertime".
					data.putLong("time",serverTime);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}

		}else {
			if (mHandler!=null) {
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * The null branch is not reached from onPostExecute, which tests the array first. Each element
	 * is parsed in its own try. One element that fails, such as a non-object, is dropped while the
	 * others keep their order.
	 */
	private ArrayList<WaybillInfo> parseWaybillList(JSONArray list) {
		ArrayList<WaybillInfo> waybillList = null;
		if (list != null) {
			waybillList = new ArrayList<WaybillInfo>();
			for (int i = 0; i < list.length(); i++)
				try {
					JSONObject waybillObj = list.getJSONObject(i);
					WaybillInfo waybill = new WaybillInfo();
					EnterpriseInfo enterprise = new EnterpriseInfo();
					waybill.setStartCity(waybillObj.optString("startcity"));
					waybill.setEndCity(waybillObj.optString("endcity"));
					waybill.setGoodsDes(waybillObj.optString("goodsdes"));
					waybill.setUnit(waybillObj.optInt("unit", 1));
					waybill.setPrice(waybillObj.optDouble("price"));
					waybill.setPriceType(waybillObj.optInt("pricetype"));
					waybill.setLoadingTime(waybillObj.optLong("loadingtime"));
					waybill.setCarType(waybillObj.optString("cartype"));
					waybill.setCarLength(waybillObj.optDouble("carlength"));
					waybill.setMemo(waybillObj.optString("memo"));
					waybill.setWeight(waybillObj.optDouble("weight"));
					waybill.setVolume(waybillObj.optDouble("volume"));
					waybill.setDistance(waybillObj.optInt("distance"));
					waybill.setFreight(waybillObj.optDouble("freight"));
					//加入企业信息
					enterprise.setName(waybillObj.optString("enname"));
					// Only the name is filled in, so the other enterprise fields keep whatever a
					// fresh EnterpriseInfo holds.
					waybill.setEnterpriseInfo(enterprise);
					//请求返回数据中取出运单的id
					waybill.setRecid(waybillObj.optString("recid"));
					waybill.setState(waybillObj.optInt("state"));
					waybill.setTradedtime(waybillObj.optLong("tradedtime"));
					waybill.setPayedtime(waybillObj.optLong("payedtime"));
					waybill.setTransporttime(waybillObj.optLong("transporttime"));
					waybill.setArrivetime(waybillObj.optLong("arrivetime"));
					waybill.setConfirmtime(waybillObj.optLong("confirmtime"));
					waybill.setCancelTime(waybillObj.optLong("canceltime"));
					waybill.setFinishTime(waybillObj.optLong("finishtime"));
					waybill.setSettleTime(waybillObj.optLong("settletime"));
					waybill.setBillconfirmtime(waybillObj.optLong("billconfirmtime"));
					waybill.setCanEvaluate(waybillObj.optBoolean("canevaluate"));
					//我的保证金和保证金状态
	                waybill.setDeposit(waybillObj.optDouble("deposit",0));
	                waybill.setDepositPaid(waybillObj.optBoolean("isdepositpaid"));
					waybillList.add(waybill);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return waybillList;
	}

}
