/*
 * Asks the server to lock a supply at a given version and turns the reply into Handler messages.
 * doRequest posts the device id, the supply id ("recid") and the version ("recver") as a UTF-8
 * JSON body to the lock path through the base task's execute. onPostExecute sends empty message
 * 100 first, then one outcome message. That outcome is chosen first by Helper.check and then by
 * error code: 403, 404, 405 and 406 each map to their own what value, and any other code maps to
 * 13715.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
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
 * 锁定货源
 * 
 */
public class LockSupplyTask extends BaseAsyncTask {
	private RequestURL requestURL;
	private Handler mHandler;
	private SJYZApp app;
	
	public LockSupplyTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> aSyncTasks) {
		super(mContext, mHandler, aSyncTasks);
		app = (SJYZApp) mContext.getApplicationContext();
		requestURL = new RequestURL(mContext);
		this.mHandler = mHandler;
	}

	/**
	 * supplyVersion is the version the caller last saw. A 404 reply may carry the current goods
	 * object, which the 404 branch passes on.
	 */
	public void doRequest(String supplyId, long supplyVersion) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("device", app.getDeviceId_2());// 设备id
			submit.put("recid", supplyId);
			submit.put("recver", supplyVersion);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost httppost = new HttpPost(requestURL.req("/servlets/dr/goods/lock"));
		httppost.setEntity(entity);
		execute(new HttpJson(httppost));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler != null) {
			mHandler.sendEmptyMessage(100);
		}

		// Success sends 101 with the reply's reason text in obj.
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 101;
				// 获取返回的描述信息
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		} else if (Helper.getErrCode(result) == 403) {
			// 货源已锁定
			if (mHandler != null) {
				// Code 403 sends 108 with the reason text in obj.
				Message msg = new Message();
				msg.what = 108;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		} else if (Helper.getErrCode(result) == 404) {
			// 货源信息有更改
			if (mHandler != null) {
				Message msg = new Message();
				// The reply's "goods" object is parsed by GetSupplyByIdTask.initSupplyObj. A null
				// result turns the message into 105 with no obj; otherwise it becomes 106 carrying
				// the new SupplyInfo.
				SupplyInfo newSupply = GetSupplyByIdTask
						.initSupplyObj(result.optJSONObject("goods"));
				if (newSupply == null) {
					// 货源信息错误
					msg.what = 105;
				} else {
					msg.what = 106;
					msg.obj = newSupply;
				}
				// For 404 and 405 the reason travels in the Bundle under "description" rather than
				// in obj, so the handler must read getData for these what values.
				Bundle bundle = new Bundle();
				bundle.putString("description", Helper.getErrReason(result));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else if (Helper.getErrCode(result) == 405) {
			// 货源信息有更改
			if (mHandler != null) {
				Message msg = new Message();
				// Code 405 reuses 105, so the handler cannot tell it apart from a 404 whose goods
				// object did not parse.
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
				// Code 406 stores the reply's "waybill" value under "waybill_id". optString yields
				// an empty string if that key is absent. The reason text goes in obj.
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
				// Any code not matched above, including a missing or unexpected one, ends here as
				// 13715.
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
