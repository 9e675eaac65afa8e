/*
 * Requests one page of waybills that can still be insured and passes the parsed page to the
 * caller's handler. A caller builds the task with a context and handler, then calls exe with an
 * offset and limit. exe wraps the device identity and the paging values in a JSON body, posts it
 * to the uninsured-waybill endpoint and starts the inherited execution. When the reply reaches
 * onPostExecute, a result that passes Helper.check and carries a respdata object becomes a
 * WaybillInfo list via parseWaybillList. That list is sent with the hasmore flag and a server
 * time; anything else is sent as an error reason.
 */
package com.cyvonia.kzwlg.driverclient.insurance.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.insurance.InsuranceConst;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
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
 * 获取可投保(未投保)的运单列表。成功时what为110，obj为运单列表，data中有hasmore和servertime；
 * 失败时what为13715，obj为错误原因。
 */
public class GetInsuredWaybillListTask extends BaseAsyncTask {
	private RequestURL requestURL;
	/**
	 * Application object, read only to get the device identity placed in every request body.
	 */
	private SJYZApp app;

	public GetInsuredWaybillListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(context, handler, list);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * Paging uses the offset and limit exactly as passed; for example exe(20, 10) sends
	 * {"identity":…,"reqdata":{"offset":20,"limit":10}}. The call returns at once and the reply
	 * arrives later through onPostExecute.
	 */
	public void exe(int offset, int limit) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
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

		SJYZLog.d("uninsuredWaybills", submit.toString());
		HttpPost post = new HttpPost(requestURL.req(RequestURL.Insurance.UninsuredWaybills));
		post.setEntity(entity);
		// The JSONObject reply of this HttpJson request is what onPostExecute later receives.
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// With no handler there is nobody to notify, so the reply is dropped once the base class
		// has seen it.
		if (mHandler == null) {
			return;
		}
		// respdata is null both when Helper.check rejects the result and when the reply has no
		// respdata object, so either case takes the error branch.
		JSONObject respdata = Helper.check(result) ? result.optJSONObject("respdata") : null;
		if (respdata != null) {
			ArrayList<WaybillInfo> waybillList = parseWaybillList(respdata.optJSONArray("list"));
			Message msg = new Message();
			msg.what = InsuranceConst.MSG_REFRESH_DATA;
			msg.obj = waybillList;
			Bundle data = new Bundle();
			data.putBoolean("hasmore", respdata.optBoolean("hasmore"));
			// Uses the reply's top-level time field and falls back to the device clock when that
			// field is missing or not numeric, so receivers always get a timestamp.
			data.putLong("servertime", result.optLong("time", System.currentTimeMillis()));
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			// Failure uses the literal 13715 rather than a named constant; receivers such as
			// BankListActivity match on this same literal.
			msg.what = 13715;
			msg.obj = Helper.getErrReason(result);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 解析运单列表，某条解析出错时只丢弃该条
	 */
	private ArrayList<WaybillInfo> parseWaybillList(JSONArray list) {
		// Always returns a list, never null; an absent array gives an empty list.
		ArrayList<WaybillInfo> waybillList = new ArrayList<WaybillInfo>();
		if (list == null) {
			return waybillList;
		}
		for (int i = 0; i < list.length(); i++) {
			// The try wraps each element separately, so an entry that is not a JSON object, or
			// that throws in a setter, is skipped while the rest are parsed; for example, 5
			// entries with a bad third one give 4 waybills.
			try {
				JSONObject waybillObj = list.getJSONObject(i);
				WaybillInfo waybill = new WaybillInfo();
				waybill.setRecid(waybillObj.optString("recid"));
				waybill.setState(waybillObj.optInt("state"));
				waybill.setStartCity(waybillObj.optString("startcity"));
				waybill.setStartCityCode(waybillObj.optString("startcitycode"));
				waybill.setEndCity(waybillObj.optString("endcity"));
				waybill.setEndCityCode(waybillObj.optString("endcitycode"));
				waybill.setGoodsDes(waybillObj.optString("goodsdes"));
				// Missing fields take the optX defaults: empty string for text, 0 for ints and
				// longs, and false for flags. Unit is the exception and defaults to 1, while the
				// decimal amounts default to 0.
				waybill.setUnit(waybillObj.optInt("unit", 1));
				waybill.setPrice(waybillObj.optDouble("price", 0));
				waybill.setPriceType(waybillObj.optInt("pricetype"));
				waybill.setWeight(waybillObj.optDouble("weight", 0));
				waybill.setVolume(waybillObj.optDouble("volume", 0));
				waybill.setFreight(waybillObj.optDouble("freight", 0));
				waybill.setLoadingTime(waybillObj.optLong("loadingtime"));
				waybill.setTradedtime(waybillObj.optLong("tradedtime"));
				waybill.setPayedtime(waybillObj.optLong("payedtime"));
				waybill.setCanInsure(waybillObj.optBoolean("caninsure"));
				waybill.setMustBeInsure(waybillObj.optBoolean("mustbeinsure"));
				// 企业信息
				EnterpriseInfo enterprise = new EnterpriseInfo();
				enterprise.setName(waybillObj.optString("enname"));
				enterprise.setHasClaim(waybillObj.optBoolean("hasclaim"));
				waybill.setEnterpriseInfo(enterprise);
				// 已填写未支付的保单
				JSONObject insuranceObj = waybillObj.optJSONObject("insurance");
				// Only the recid of a filled-in but unpaid policy is kept; without an insurance
				// object the waybill's insurance is left unset.
				if (insuranceObj != null) {
					InsuranceInfo insurance = new InsuranceInfo();
					insurance.setRecid(insuranceObj.optString("recid"));
					waybill.setInsurance(insurance);
				}
				waybillList.add(waybill);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return waybillList;
	}
}
