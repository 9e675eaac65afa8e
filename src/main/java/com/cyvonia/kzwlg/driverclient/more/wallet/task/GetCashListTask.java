/*
 * Fetches one page of cash change records and reports them to the caller's Handler.
 * execute(deviceID, offset, limit) puts the identity and a reqdata object with offset and limit
 * into JSON. It posts that body as UTF-8 to the cash records endpoint and starts the inherited
 * task. onPostExecute sends empty message 2 first. It then sends either message 1, with a list of
 * DetailRecord and a Bundle of hasmore and servertime, or message 13715 with an error text.
 * Parsing matches GetBailListTask, and only the endpoint and log tag differ.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.DetailRecord;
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
 * 获取代付变更流水
 * 
 */
public class GetCashListTask extends BaseAsyncTask {

	/**
	 * Built from the context in the constructor and used only to resolve the endpoint path into a
	 * full URL.
	 */
	private RequestURL requestURL;

	public GetCashListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		requestURL = new RequestURL(context);
	}

	/**
	 * offset and limit go into reqdata unchanged. A JSON failure while filling the body is only
	 * printed, and the request is still sent.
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
		SJYZLog.v("CashList", submit.toString());

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/wallet/cash/getrecords"));
		post.setEntity(entity);
		// Hands a one-element HttpJson array to the inherited execute, whose result later reaches
		// onPostExecute.
		execute(new HttpJson[] { new HttpJson(post) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Sent before the reply is checked, so message 2 reaches the handler on success and on
		// failure alike.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
		}
		if (Helper.check(result)) {
			try {
				// getJSONObject throws when respdata is missing, and the catch converts that into
				// message 13715 with a fixed text. A missing list or hasmore instead falls back to
				// an empty list and false.
				JSONObject respData = result.getJSONObject("respdata");
				JSONArray detailRecords = respData.optJSONArray("list");
				boolean hasmore = respData.optBoolean("hasmore");

				ArrayList<DetailRecord> detailList = new ArrayList<DetailRecord>();

				// Read from the top-level reply, not from respdata, and 0 when the field is
				// absent.
				long serverTime = result.optLong("servertime");

				if (detailRecords != null && detailRecords.length() > 0) {

					for (int i = 0; i < detailRecords.length(); i++) {

						JSONObject recordObj = detailRecords.optJSONObject(i);
						DetailRecord record = new DetailRecord();
                        // Each field uses an opt getter, so absent values become 0, an empty
                        // string, or NaN for amount. For example, one record with hasmore true
                        // gives message 1 with a one-element list.
                        record.setTime(recordObj.optLong("time"));
                        record.setTypeDes(recordObj.optString("typedes"));
                        record.setAmount(recordObj.optDouble("amount"));
                        record.setPayment(recordObj.optString("payment"));
                        record.setMemo(recordObj.optString("memo"));
                        detailList.add(record);

					}

				}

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
