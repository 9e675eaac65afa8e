/*
 * Fetches one page of the user's insurance policies and reports it to the caller's handler. exe
 * posts the device identity plus offset and limit to the policy-list endpoint. onPostExecute then
 * either builds an InsuranceInfo list through parsePolicy and sends it with hasmore and the server
 * time, or sends an error reason under 13715. Request building and reply handling follow the same
 * pattern as the uninsured-waybill task and differ in the endpoint and in how list entries are
 * parsed.
 */
package com.cyvonia.kzwlg.driverclient.insurance.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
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
 * 获取我的保单列表。成功时what为110，obj为保单列表，data中有hasmore和servertime；
 * 失败时what为13715，obj为错误原因。
 */
public class GetMyPolicyListTask extends BaseAsyncTask {
	private RequestURL requestURL;
	private SJYZApp app;

	public GetMyPolicyListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(context, handler, list);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * Returns immediately and the page is delivered later by onPostExecute; for exe(0, 20) the
	 * body is {"identity":…,"reqdata":{"offset":0,"limit":20}}.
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

		SJYZLog.d("myPolicys", submit.toString());
		HttpPost post = new HttpPost(requestURL.req(RequestURL.Insurance.MyPolicys));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler == null) {
			return;
		}
		// A result rejected by Helper.check and a reply without respdata both leave this null and
		// go to the error branch.
		JSONObject respdata = Helper.check(result) ? result.optJSONObject("respdata") : null;
		if (respdata != null) {
			ArrayList<InsuranceInfo> policyList = new ArrayList<InsuranceInfo>();
			JSONArray list = respdata.optJSONArray("list");
			// A missing list gives an empty page rather than an error. Entries that are not
			// objects make optJSONObject return null and are skipped without stopping the loop.
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				if (obj != null) {
					policyList.add(parsePolicy(obj));
				}
			}
			Message msg = new Message();
			msg.what = InsuranceConst.MSG_REFRESH_DATA;
			msg.obj = policyList;
			Bundle data = new Bundle();
			data.putBoolean("hasmore", respdata.optBoolean("hasmore"));
			// The top-level time field is used when present and numeric; otherwise the device
			// clock is sent.
			data.putLong("servertime", result.optLong("time", System.currentTimeMillis()));
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			// The same literal failure code as the other insurance tasks, so one handler can treat
			// all of them alike.
			msg.what = 13715;
			msg.obj = Helper.getErrReason(result);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps one policy object field by field. Absent keys give empty strings, zeros and 0.0
	 * amounts, so every entry still produces a policy even if it is mostly blank.
	 */
	private InsuranceInfo parsePolicy(JSONObject obj) {
		InsuranceInfo insurance = new InsuranceInfo();
		insurance.setRecid(obj.optString("recid"));
		insurance.setWaybillId(obj.optString("waybillid"));
		insurance.setState(obj.optInt("state"));
		insurance.setGoodsPolicyNo(obj.optString("goodspolicyno"));
		insurance.setGoodsInsuranceDes(obj.optString("goodsinsurancedes"));
		insurance.setGoodsCoverage(obj.optDouble("goodscoverage", 0));
		insurance.setAccidentNum(obj.optInt("accidentnum"));
		insurance.setAccidentCoverage(obj.optDouble("accidentcoverage", 0));
		insurance.setStartTime(obj.optLong("starttime"));
		insurance.setExpirationTime(obj.optLong("expirationtime"));
		insurance.setPremium(obj.optDouble("premium", 0));
		return insurance;
	}
}
