/*
 * Posts a completion request for one waybill with device id, recid and a boolean confirm flag, and
 * reports to the handler like the other waybill tasks. It first sends 100, then 101 when
 * Helper.check accepts the result. On failure it adds one branch: when Helper.getErrCode returns
 * 503, the handler receives code 503 instead of the generic 13715, so the caller can treat that
 * failure on its own. Both failure messages carry the reason from Helper.getErrReason.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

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
 * 完成运单
 * 
 */
public class FinishWaybillTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	private Handler mHandler;

	public FinishWaybillTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;
	}

	/**
	 * isConfirm is sent as a JSON boolean under "confirm". A JSONException only prints its trace,
	 * and the request still goes out.
	 */
	public void doRequest(String waybillId, boolean isConfirm) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("device", app.getDeviceId_2());
			submit.put("recid", waybillId);
			submit.put("confirm", isConfirm);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		// Logs the full request body, device id included, before it is encoded.
		SJYZLog.d("FinishWaybill", submit.toString());
		try {
			// If encoding throws, the entity stays null and the post is executed with it.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/waybill/finishwaybill"));
		post.setEntity(entity);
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
				// Success code shared with the complaint and confirm-cancel tasks; msg.obj still
				// carries the reason text.
				msg.what = 101;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		} else {
			// Checked only after Helper.check has failed; any other error code, e.g. 500, falls
			// through to 13715.
			if (Helper.getErrCode(result) == 503) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 503;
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

}
