/*
 * Pays the premium for a policy that is already filled in and reports the outcome to a handler.
 * exe remembers the given InsuranceInfo, posts its recid with the device identity to the
 * pay-premium endpoint and starts the request. onPostExecute later writes the returned policy
 * number and state into that same object and sends it under MSG_PAY_SUCCESS, or sends an error
 * reason under 13715. exe has to run before the reply is handled, because the success path updates
 * the object that exe stored.
 */
package com.cyvonia.kzwlg.driverclient.insurance.task;

import android.content.Context;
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

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付保费。成功时what为114，obj为带上保单号和状态的保单；失败时what为13715，obj为错误原因。
 */
public class PayPremiumTask extends BaseAsyncTask {
	private RequestURL requestURL;
	private SJYZApp app;
	/**
	 * The policy passed to exe; it is updated in place on success, so the caller's own reference
	 * also sees the new number and state.
	 */
	private InsuranceInfo insuranceInfo;

	public PayPremiumTask(Context context, Handler handler,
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
			// Only the recid identifies the policy to pay; no amount is sent from here.
			reqdata.put("recid", info.getRecid());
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

		SJYZLog.d("payPremium", submit.toString());
		HttpPost post = new HttpPost(requestURL.req(RequestURL.Insurance.PayPremium));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler == null) {
			return;
		}
		// Either a failed Helper.check or a missing respdata object leads to the error branch.
		JSONObject respdata = Helper.check(result) ? result.optJSONObject("respdata") : null;
		if (respdata != null) {
			// Overwrites the stored values, so a reply without goodspolicyno sets an empty string
			// and one without state sets 0.
			insuranceInfo.setGoodsPolicyNo(respdata.optString("goodspolicyno"));
			insuranceInfo.setState(respdata.optInt("state"));
			Message msg = new Message();
			msg.what = InsuranceConst.MSG_PAY_SUCCESS;
			msg.obj = insuranceInfo;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 13715;
			msg.obj = Helper.getErrReason(result);
			mHandler.sendMessage(msg);
		}
	}
}
