/*
 * Loads one page of account records together with account state. execute posts identity, offset
 * and limit to the deal-list endpoint, and onPostExecute splits the reply into several handler
 * messages. On success it sends 3 with the no-pay-password flag, then 1 with DealRecordItem
 * objects and balance, withdraw and paging data in the bundle. Error codes 102 and 2002 produce
 * only message 4; any other failure sends 2 and then 13715. Unlike the sibling list tasks, 2 is
 * not sent on success.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.DealRecordItem;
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
import org.json.JSONObject;

/**
 * 获取收支记录列表，同时带回账户余额和提现状态。
 * 成功：先发3(obj为是否未设置钱包密码)，再发1(obj为记录列表，数据中有serverTime、balance、canwithdraw、
 * withdraw_extrades、hasmore)；设备未通过验证发4；其他失败先发2再发13715
 */
public class GetDealListTask extends BaseAsyncTask {

	private RequestURL reqUrl;

	public GetDealListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> httpTasks) {
		super(context, handler, httpTasks);
		reqUrl = new RequestURL(context);
	}

	public void execute(String deviceID, int offset, int limit) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", deviceID);
			JSONObject reqData = new JSONObject();
			reqData.put("offset", offset);
			reqData.put("limit", limit);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetDealList", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(reqUrl.req(RequestURL.Wallet.DrdealsList));
		post.setEntity(entity);

		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler == null) {
			return;
		}
		JSONObject respData = result.optJSONObject("respdata");
		if (Helper.check(result) && respData != null) {
			// 钱包密码是否未设置
			Message pwdMsg = new Message();
			pwdMsg.what = 3;
			// Defaults to true when nopaypwd is missing, so an incomplete reply is read as having
			// no password set.
			pwdMsg.obj = respData.optBoolean("nopaypwd", true);
			mHandler.sendMessage(pwdMsg);

			ArrayList<DealRecordItem> list = new ArrayList<DealRecordItem>();
			JSONArray records = respData.optJSONArray("list");
			// A missing list gives an empty list and entries that are not objects are skipped.
			// Only time, type text, amount, state text and description are copied from each
			// record.
			for (int i = 0; records != null && i < records.length(); i++) {
				JSONObject recordObj = records.optJSONObject(i);
				if (recordObj == null) {
					continue;
				}
				DealRecordItem item = new DealRecordItem();
				item.setTime(recordObj.optLong("time"));
				item.setTypeDes(recordObj.optString("typedes"));
				// amount falls back to 0.0 when it is missing or non-numeric.
				item.setAmount(recordObj.optDouble("amount", 0));
				item.setStateDes(recordObj.optString("statedes"));
				item.setDescription(recordObj.optString("description"));
				list.add(item);
			}

			Message msg = new Message();
			msg.what = 1;
			msg.obj = list;
			Bundle data = new Bundle();
			// The key is serverTime, with a capital T, unlike servertime in GetRewardListTask; its
			// value is the top-level time of the response.
			data.putLong("serverTime", result.optLong("time"));
			// -1 is put when balance is missing or non-numeric.
			data.putDouble("balance", respData.optDouble("balance", -1));
			data.putBoolean("hasmore", respData.optBoolean("hasmore"));
			// 未带提现信息时按可提现处理
			JSONObject withdrawObj = respData.optJSONObject("withdraw");
			// Examples: no withdraw object gives true; a withdraw object with canwithdraw false
			// gives false; an object without that key gives true.
			data.putBoolean("canwithdraw", withdrawObj == null || withdrawObj.optBoolean("canwithdraw", true));
			if (withdrawObj != null) {
				// Absent from the bundle when there is no withdraw object; present but empty when
				// the object lacks extrades.
				data.putString("withdraw_extrades", withdrawObj.optString("extrades"));
			}
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else if (Helper.getErrCode(result) == 102 || Helper.getErrCode(result) == 2002) {
			// 设备未通过验证，需要重新登录
			mHandler.sendEmptyMessage(4);
		} else {
			// Reached by any reply not handled above, including one that passes Helper.check but
			// lacks respdata with an error code other than 102 or 2002; that case gets the fixed
			// data-error text.
			mHandler.sendEmptyMessage(2);
			Message msg = new Message();
			msg.what = 13715;
			msg.obj = Helper.check(result) ? "服务器返回数据错误" : Helper.getErrReason(result);
			mHandler.sendMessage(msg);
		}
	}
}
