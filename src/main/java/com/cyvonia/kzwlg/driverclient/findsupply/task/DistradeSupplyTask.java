/*
 * Sends a cancel-trade request for one supply and reports the outcome to a Handler. doRequest
 * builds a JSON body from the app's device id and the supply id, posts it to the distrade path,
 * and hands the request to the base task's execute. onPostExecute later receives the parsed JSON
 * reply. The handler first gets an empty message 100, then either 103 or 13715, each with
 * Helper.getErrReason's text in obj.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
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
 * 取消交易
 * 
 */
public class DistradeSupplyTask extends BaseAsyncTask {
	private RequestURL requestURL;
	private Handler mHandler;
	private SJYZApp app;

	public DistradeSupplyTask(Context mContext, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> aSyncTasks) {
		// The base class gets the handler and the shared task map, and this class also keeps its
		// own copy of the handler for the result messages.
		super(mContext, mHandler, aSyncTasks);
		app = (SJYZApp) mContext.getApplicationContext();
		requestURL = new RequestURL(mContext);
		this.mHandler = mHandler;
	}

	/**
	 * A JSONException while filling the body is only printed, so the post still goes out with
	 * whatever keys were added before the failure.
	 */
	public void doRequest(String supplyId) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("device", app.getDeviceId_2());// 设备id
			submit.put("recid", supplyId);// 货源id
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		SJYZLog.d("DistradeSupply", submit.toString());

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost httppost = new HttpPost(
				requestURL.req("/servlets/dr/goods/distrade"));
		httppost.setEntity(entity);
		execute(new HttpJson(httppost));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Message 100 is sent whatever the outcome and before the result message, so the handler
		// sees it ahead of 103 or 13715.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(100);
		}

		if (Helper.check(result)) {//取消交易成功
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 103;
				// 获取返回的描述信息
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
			return;
		}
		
		// Every result that Helper.check rejects lands here. Unlike the lock and trade tasks,
		// there is no per-code branching.
		if (mHandler != null) {
			Message msg = new Message();
			msg.what = 13715;
			msg.obj = Helper.getErrReason(result);
			mHandler.sendMessage(msg);
		}
	}
}
