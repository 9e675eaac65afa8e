/*
 * Posts a driver's cancellation of one waybill as a JSON body holding the device id and waybill
 * recid, then reports the outcome to the handler given at construction. On completion it sends
 * 100. It then sends 102 with whatever Helper.getErrReason returns when Helper.check accepts the
 * result, or 13715 with that reason otherwise. Every message is skipped when the handler is null.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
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
 * 取消运单：司机发起
 * 
 * 
 */
public class CancelWaybillTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	private Handler mHandler;

	public CancelWaybillTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;
	}

	/**
	 * Takes the waybill recid. A JSONException only prints its trace, and the request still goes
	 * out with whatever keys were put before it.
	 */
	public void doRequest(String waybillId) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("device", app.getDeviceId_2());
			submit.put("recid", waybillId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// If encoding fails the entity stays null, and the post is still executed with it.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/waybill/cancelwaybill"));
		post.setEntity(entity);
		// Runs asynchronously; the JSON reply arrives in onPostExecute.
		execute(new HttpJson(post));

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler != null) {
			// stop progress
			mHandler.sendEmptyMessage(100);
		}
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				// Success uses 102 here, where the complaint, confirm-cancel and finish tasks use
				// 101.
				msg.what = 102;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
