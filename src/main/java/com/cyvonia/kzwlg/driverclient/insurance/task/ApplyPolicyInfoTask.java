/*
 * Sends the filled policy to the insurance apply endpoint and turns the reply into a handler
 * message. exe builds a JSON body with the device identity and a reqdata object mirroring the form
 * fields, then posts it through the base task's execute. It keeps the same InsuranceInfo so
 * onPostExecute can write the server's values into it. The handler receives that updated object on
 * success, or the error text otherwise.
 */
package com.cyvonia.kzwlg.driverclient.insurance.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.insurance.InsuranceConst;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交保单信息。有recid时修改该保单，否则新建。成功时what为113，obj为带上服务器所给保单id、
 * 保额、保费和保险期限的保单；失败时what为13715，obj为错误原因。
 */
public class ApplyPolicyInfoTask extends BaseAsyncTask {
	private RequestURL requestURL;
	private SJYZApp app;
	/**
	 * Set by exe and updated in onPostExecute; the caller's own object is modified, not a copy.
	 */
	private InsuranceInfo insuranceInfo;

	public ApplyPolicyInfoTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(context, handler, list);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	public void exe(InsuranceInfo info) {
		this.insuranceInfo = info;
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			// A null or empty recid leaves the key out entirely rather than sending an empty
			// value.
			if (!TextUtils.isEmpty(info.getRecid())) {
				reqdata.put("recid", info.getRecid());
			}
			reqdata.put("waybillid", info.getWaybillId());
			reqdata.put("startcity", info.getStartCity());
			reqdata.put("startcitycode", info.getStartCityCode());
			reqdata.put("endcity", info.getEndCity());
			reqdata.put("endcitycode", info.getEndCityCode());
			reqdata.put("goodsname", info.getGoodsName());
			reqdata.put("goodstype", info.getGoodsType());
			reqdata.put("packingtype", info.getPackingType());
			reqdata.put("goodsnum", info.getGoodsNum());
			reqdata.put("goodsunit", info.getGoodsUnit());
			reqdata.put("goodsprice", info.getGoodsPrice());
			reqdata.put("isinvoiceprice", info.isInvoicePrice());
			reqdata.put("containtax", info.isContainTax());
			reqdata.put("plateno", info.getPlateNo());
			reqdata.put("carinfo", info.getCarInfo());
			reqdata.put("carowner", info.getCarOwner());
			reqdata.put("isairtight", info.isAirtight());
			reqdata.put("transporttype", info.getTransportType());
			reqdata.put("starttime", info.getStartTime());
			reqdata.put("drivername1", info.getDriverName1());
			reqdata.put("drivingyears1", info.getDrivingYears1());
			reqdata.put("driverphone1", info.getDriverPhone1());
			reqdata.put("driveridno1", info.getDriverIdNo1());
			reqdata.put("drivername2", info.getDriverName2());
			reqdata.put("drivingyears2", info.getDrivingYears2());
			reqdata.put("driverphone2", info.getDriverPhone2());
			reqdata.put("driveridno2", info.getDriverIdNo2());
			reqdata.put("buyaccident", info.isBuyAccident());
			// Sends 0 when accident cover is off, even though the form still holds the spinner's
			// last amount.
			reqdata.put("accidentcoverage", info.isBuyAccident() ? info.getAccidentCoverage() : 0);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity entity = null;
		try {
			// Encodes the body as UTF-8 so non-ASCII text, such as names and cities, survives.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		SJYZLog.d("applyPolicyInfo", submit.toString());
		HttpPost post = new HttpPost(requestURL.req(RequestURL.Insurance.ApplyPolicyInfo));
		post.setEntity(entity);
		// Hands the request to the base task; the result arrives in onPostExecute.
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// super runs first, and the result is delivered only when a handler was supplied.
		super.onPostExecute(result);
		if (mHandler == null) {
			return;
		}
		// A reply counts as success only when Helper.check passes and it carries a respdata
		// object; otherwise the error branch runs.
		JSONObject respdata = Helper.check(result) ? result.optJSONObject("respdata") : null;
		if (respdata != null) {
			// optString gives an empty string when recid is absent, and a later exe would then
			// send no recid.
			insuranceInfo.setRecid(respdata.optString("recid"));
			insuranceInfo.setGoodsInsuranceDes(respdata.optString("goodsinsurancedes"));
			// Missing numbers become 0 through the explicit defaults; optInt and optLong likewise
			// give 0 for absent keys.
			insuranceInfo.setGoodsCoverage(respdata.optDouble("goodscoverage", 0));
			insuranceInfo.setAccidentNum(respdata.optInt("accidentnum"));
			insuranceInfo.setAccidentCoverage(respdata.optDouble("accidentcoverage", 0));
			// The server's value replaces the date picked in step two; an absent key sets it to 0.
			insuranceInfo.setStartTime(respdata.optLong("starttime"));
			insuranceInfo.setExpirationTime(respdata.optLong("expirationtime"));
			insuranceInfo.setPremium(respdata.optDouble("premium", 0));
			Message msg = new Message();
			msg.what = InsuranceConst.MSG_POLICY_CONFIRM_SUCCESS;
			msg.obj = insuranceInfo;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 13715;
			// The raw result, not respdata, is passed to Helper.getErrReason to get the message.
			msg.obj = Helper.getErrReason(result);
			mHandler.sendMessage(msg);
		}
	}
}
