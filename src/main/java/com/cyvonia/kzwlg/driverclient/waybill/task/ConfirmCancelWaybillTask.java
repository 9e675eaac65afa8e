/*
 * Posts device id and waybill recid to the confirm-cancel servlet path and reports the result to
 * the handler passed in. After the reply it sends 100 to stop progress, then 101 when Helper.check
 * accepts the result. Otherwise it sends 13715 with the text from Helper.getErrReason. Each
 * message is sent only when the handler is non-null.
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
 * 运单取消：货主发起：司机确定
 *
 */
public class ConfirmCancelWaybillTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	private Handler mHandler;

	public ConfirmCancelWaybillTask(Context context, Handler handler,
							  HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;
	}

	/**
	 * Takes the waybill recid. A JSONException only prints its trace, and the request is still
	 * built from whatever keys were already put.
	 */
	public void dorequest(String waybillId) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("device", app.getDeviceId_2());
			submit.put("recid", waybillId);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// When encoding throws, the entity stays null and the post still executes.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/waybill/confirmcancelwaybill"));
		post.setEntity(entity);
		// Starts the request asynchronously; onPostExecute receives the parsed JSON reply.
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
				// 101 is the success code this task shares with the complaint and finish tasks;
				// msg.obj carries the reason text even on success.
				msg.what = 101;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				// Failure code; receivers read msg.obj as the error reason.
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}

}
