/*
 * Fetches one page of bill records and reports them to the caller's Handler. execute(deviceID,
 * offset, limit) posts the identity and a reqdata object with offset and limit as UTF-8 JSON to
 * the bill records endpoint, then starts the inherited task. onPostExecute sends empty message 2
 * on every completion. It then sends either message 1, with a list of BillRecord and a Bundle of
 * hasmore and servertime, or message 13715 with an error text.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BillRecord;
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
 * 获取账单流水
 * 
 */
public class GetBillListTask extends BaseAsyncTask {

	/**
	 * Built from the context in the constructor and used only to resolve the endpoint path into a
	 * full URL.
	 */
	private RequestURL requestURL;

	public GetBillListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		requestURL = new RequestURL(context);
	}

	/**
	 * offset and limit go into reqdata unchanged. A JSON failure is only printed, and the request
	 * is still sent.
	 */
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
		SJYZLog.v("BillList", submit.toString());

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/wallet/bill/getrecords"));
		post.setEntity(entity);
		// The inherited execute runs the post, and its JSON result arrives in onPostExecute.
		execute(new HttpJson[] { new HttpJson(post) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Sent before the reply is checked, so the handler receives message 2 whether the request
		// succeeded or not.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
		}
		if (Helper.check(result)) {
			try {
				// A missing respdata throws and ends in the catch as message 13715 with a fixed
				// text. A missing list or hasmore falls back to an empty list and false.
				JSONObject respData = result.getJSONObject("respdata");
				JSONArray detailRecords = respData.optJSONArray("list");
				boolean hasmore = respData.optBoolean("hasmore");

				ArrayList<BillRecord> detailList = new ArrayList<BillRecord>();

				// Taken from the top-level reply rather than respdata, and 0 when absent.
				long serverTime = result.optLong("servertime");

				if (detailRecords != null && detailRecords.length() > 0) {

					for (int i = 0; i < detailRecords.length(); i++) {

						JSONObject recordObj = detailRecords.optJSONObject(i);
						BillRecord record = new BillRecord();
						// Unlike DetailRecord, a bill record also carries recid, a numeric type
						// and state, and a state description. Absent ints and times become 0, and
						// absent strings become empty.
						record.setRecid(recordObj.optString("recid"));
						record.setType(recordObj.optInt("type"));
						record.setTypeDes(recordObj.optString("typedes"));
						record.setAmount(recordObj.optDouble("amount"));
						record.setTime(recordObj.optLong("time"));
						record.setState(recordObj.optInt("state"));
						record.setStateDes(recordObj.optString("statedes"));
						detailList.add(record);

					}

				}

				// For example, a page of five records with hasmore false yields message 1 with
				// five BillRecord objects and hasmore false in the Bundle.
				if (mHandler != null) {

					Message msg = new Message();
					msg.what = 1;
					msg.obj = detailList;

					Bundle data = new Bundle();
					data.putBoolean("hasmore", hasmore);
					data.putLong("servertime", serverTime);

					msg.setData(data);

					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mHandler != null) {

					Message msg = new Message();
					msg.what = 13715;
					msg.obj = "服务器返回数据异常";

					mHandler.sendMessage(msg);
				}
			}
		} else {

			// When Helper.check rejects the reply, the error text comes from Helper.getErrReason.
			if (mHandler != null) {

				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);

				mHandler.sendMessage(msg);
			}
		}
	}

}
