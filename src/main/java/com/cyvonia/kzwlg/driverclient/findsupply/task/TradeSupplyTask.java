/*
 * Asks the server to create a waybill for a supply at a given version and reports the result to a
 * Handler. doRequest posts the device id, supply id and version as a UTF-8 JSON body to the trade
 * path via the base task's execute. onPostExecute sends empty message 100, then one outcome: 102
 * with the new waybill id, 105 or 106 for codes 404 and 405, 107 for 406, and 13715 for everything
 * else. Handling mirrors the lock task except for the success payload and the lack of a 403
 * branch, so a 403 here becomes 13715.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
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
 * 创建运单
 * 
 */
public class TradeSupplyTask extends BaseAsyncTask {
	private RequestURL requestURL;
	private Handler mHandler;
	private SJYZApp app;

	public TradeSupplyTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> aSyncTasks) {
		super(mContext, mHandler, aSyncTasks);
		app = (SJYZApp) mContext.getApplicationContext();
		requestURL = new RequestURL(mContext);
		this.mHandler = mHandler;
	}

	public void doRequest(String supplyId, long supplyVersion) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("device", app.getDeviceId_2());// 设备id
			submit.put("recid", supplyId);// 查询的货源id
			submit.put("recver", supplyVersion);// 获取到的该货源版本号
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity entity = null;
		SJYZLog.d("TradeSupply", submit.toString());
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost httppost = new HttpPost(requestURL.req("/servlets/dr/goods/trade"));
		httppost.setEntity(entity);
		execute(new HttpJson(httppost));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler != null) {
			// Message 100 precedes every outcome message, including success.
			mHandler.sendEmptyMessage(100);
		}

		if (Helper.check(result)) {// 创建运单成功
			if (mHandler != null) {
				Message msg = new Message();
				// Unlike the other outcomes, success carries no reason text: obj is the "waybill"
				// string, which optString returns as an empty string when the key is missing.
				msg.what = 102;
				// 获取返回的运单id
				String waybillId = result.optString("waybill");
				msg.obj = waybillId;
				mHandler.sendMessage(msg);
			}
		} else if (Helper.getErrCode(result) == 404) {
			// 货源信息有更改(货源信息错误)
			if (mHandler != null) {
				Message msg = new Message();
				// A null from initSupplyObj gives 105 without obj; otherwise 106 carries the
				// refreshed SupplyInfo for the caller to retry with.
				SupplyInfo newSupply = GetSupplyByIdTask
						.initSupplyObj(result.optJSONObject("goods"));
				if (newSupply == null) {
					// 货源信息错误
					msg.what = 105;
				} else {
					msg.what = 106;
					msg.obj = newSupply;
				}
				// The reason sits in the Bundle under "description" for 404 and 405, not in obj.
				Bundle bundle = new Bundle();
				bundle.putString("description", Helper.getErrReason(result));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else if (Helper.getErrCode(result) == 405) {
			// 货源补充信息有所更改
			if (mHandler != null) {
				Message msg = new Message();
				// The same 105 as a 404 whose goods failed to parse, so the handler treats both
				// alike.
				msg.what = 105;
				Bundle bundle = new Bundle();
				bundle.putString("description", Helper.getErrReason(result));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else if (Helper.getErrCode(result) == 406) {
			// 有未完成的运单
			if (mHandler != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The pending waybill's id goes under "waybill_id" and the reason text in obj.
				bundle.putString("waybill_id", result.optString("waybill"));
				msg.setData(bundle);
				msg.what = 107;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}else {
			// 其它错误
			if (mHandler != null) {
				Message msg = new Message();
				// Every unmatched code, 403 included, arrives here with the reason text in obj.
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
