/*
 * Sends a complaint text for one waybill as JSON, with the device id and recid, and reports back
 * through the handler. It posts 100 to stop progress. It then posts 101 when Helper.check accepts
 * the reply, or 13715 carrying whatever Helper.getErrReason returns. In WaybillComplainActivity
 * these mean hide the dialog, finish with RESULT_OK, and show a toast.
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
 * 运单投诉
 *
 */
public class ComplainWaybillTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	private Handler mHandler;

	public ComplainWaybillTask(Context context, Handler handler,
							  HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;
	}

	/**
	 * Body keys are complaint, device and recid; content is sent exactly as given. A JSONException
	 * only prints its trace, and the request still goes out.
	 */
	public void dorequest(String waybillId,String content) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("complaint", content);
			submit.put("device", app.getDeviceId_2());
			submit.put("recid", waybillId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// On an encoding failure the entity remains null and the post is sent with it anyway.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/waybill/complainwaybill"));
		post.setEntity(entity);
		// Asynchronous; the reply is handled in onPostExecute on completion.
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
				// Matches MSG_COMPLAIN_SUCCESS; the activity ignores msg.obj for this code.
				msg.what = 101;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				// The activity shows msg.obj as a toast for this code, and shows nothing when the
				// reason is null.
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}

}
