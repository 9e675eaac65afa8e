/*
 * Sends a policy lookup for one record id to the server and turns the JSON reply into an
 * InsuranceInfo, which goes back through the caller's Handler. exe builds the request body from
 * the device identity and the id, stores the id, and starts the inherited async execution with an
 * HTTP POST. onPostExecute then runs with the reply, checks it, and either parses respdata or
 * reports an error. parseRetData reads the id that exe stored, so exe must run before the reply is
 * handled, and one instance serves one lookup.
 */
package com.cyvonia.kzwlg.driverclient.insurance.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GetPolicyByIdTask extends BaseAsyncTask {
	/**
	 * Set by exe and copied into the parsed result, because none of the reply fields read below
	 * holds the record id.
	 */
	private String insurancdId;
	private SJYZApp app;
	private RequestURL requestURL;

	public GetPolicyByIdTask(Context ctx, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(ctx, handler, taskList);
		app = (SJYZApp) ctx.getApplicationContext();
		requestURL = new RequestURL(ctx);
	}

	public void exe(String recid) {
		this.insurancdId = recid;
		JSONObject submit = new JSONObject();
		try {
			// Body shape is {"identity": device id, "reqdata": {"recid": id}}. A JSON failure here
			// is only printed, and the request is still sent with whatever was put so far.
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("recid", recid);
			submit.put("reqdata", reqdata);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// Serialized as UTF-8 so that non-ASCII values reach the server intact.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("GetPolicyById", submit.toString());
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/insurance/policy/getbyid"));
		post.setEntity(entity);
		// The HttpJson wrapper is the task's input, and the reply arrives later in onPostExecute.
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Runs the base class handling before any message is sent to mHandler.
		super.onPostExecute(result);
		// There are three outcomes, each sent only when a Handler was given. A checked reply with
		// respdata sends what 120 with the InsuranceInfo. A checked reply without respdata sends
		// what 13715 with a fixed error text. A reply that Helper.check rejects sends what 13715
		// with the reason from Helper.getErrReason.
		if (Helper.check(result)) {
			// 解析数据
			JSONObject respData = result.optJSONObject("respdata");
			if (respData != null) {
				InsuranceInfo insuranceInfo = parseRetData(respData);
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 120;
					msg.obj = insuranceInfo;
					mHandler.sendMessage(msg);
				}
			} else {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 13715;
					msg.obj = "服务器返回数据错误";
					mHandler.sendMessage(msg);
				}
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
	 * Copies the fields one by one with the org.json opt getters, so a missing key gives a default
	 * instead of an exception: an empty string for text, 0 for ints and longs, false for flags and
	 * NaN for doubles. For example, a reply without goodsprice gives a goods price of NaN, not 0.
	 * The record id comes from the field, not from respData.
	 */
	private InsuranceInfo parseRetData(JSONObject respData) {
		InsuranceInfo insuranceInfo = new InsuranceInfo();
		insuranceInfo.setRecid(insurancdId);
		insuranceInfo.setWaybillId(respData.optString("waybillid"));
		insuranceInfo.setStartCity(respData.optString("startcity"));
		insuranceInfo.setStartCityCode(respData.optString("startcitycode"));
		insuranceInfo.setEndCity(respData.optString("endcity"));
		insuranceInfo.setEndCityCode(respData.optString("endcitycode"));
		insuranceInfo.setGoodsName(respData.optString("goodsname"));
		insuranceInfo.setGoodsType(respData.optInt("goodstype"));
		insuranceInfo.setPackingType(respData.optString("packingtype"));
		insuranceInfo.setGoodsNum(respData.optInt("goodsnum"));
		insuranceInfo.setGoodsUnit(respData.optInt("goodsunit"));
		insuranceInfo.setGoodsPrice(respData.optDouble("goodsprice"));
		insuranceInfo.setInvoicePrice(respData.optBoolean("isinvoiceprice"));
		insuranceInfo.setContainTax(respData.optBoolean("containtax"));
		insuranceInfo.setPlateNo(respData.optString("plateno"));
		insuranceInfo.setCarInfo(respData.optString("carinfo"));
		insuranceInfo.setCarOwner(respData.optString("carowner"));
		insuranceInfo.setAirtight(respData.optBoolean("isairtight"));
		insuranceInfo.setTransportType(respData.optString("transporttype"));
		insuranceInfo.setStartTime(respData.optLong("starttime"));
		insuranceInfo.setDriverName1(respData.optString("drivername1"));
		insuranceInfo.setDrivingYears1(respData.optInt("drivingyears1"));
		insuranceInfo.setDriverPhone1(respData.optString("driverphone1"));
		insuranceInfo.setDriverIdNo1(respData.optString("driveridno1"));
		insuranceInfo.setDriverName2(respData.optString("drivername2"));
		insuranceInfo.setDrivingYears2(respData.optInt("drivingyears2"));
		insuranceInfo.setDriverPhone2(respData.optString("driverphone2"));
		insuranceInfo.setDriverIdNo2(respData.optString("driveridno2"));
		insuranceInfo.setAccidentCoverage(respData.optDouble("accidentcoverage"));
		insuranceInfo.setBuyAccident(respData.optBoolean("buyaccident"));
		return insuranceInfo;
	}
}
