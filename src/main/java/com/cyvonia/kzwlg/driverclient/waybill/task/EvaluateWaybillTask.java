/*
 * Submits a rating for a waybill. doRequest nests credit, attitude and remark under
 * reqdata.evaluate next to the record id and posts them to the evaluate servlet. onPostExecute
 * sends 100 to the handler first, then 101 when Helper.check accepts the reply or 13715 when it
 * does not. Both outcome messages carry Helper.getErrReason's text as obj.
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
 * 
 * 评价运单
 * 
 * */
public class EvaluateWaybillTask extends BaseAsyncTask {

	private SJYZApp app;

	private RequestURL requestURL;
	
	/**
	 * This reference, set from the constructor argument, is the one onPostExecute uses; it hides
	 * any same-named field of the base class.
	 */
	private Handler mHandler;

	public EvaluateWaybillTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		this.mHandler = handler;
	}

	public void doRequest(String recid, double credit, double attitude, String remark) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			JSONObject evaluate = new JSONObject();
			evaluate.put("credit", credit);
			evaluate.put("attitude", attitude);
			// remark is put as given; passing null to JSONObject.put removes the key, so the
			// evaluate object then has only the two scores.
			evaluate.put("remark", remark);
			reqdata.put("recid", recid);
			reqdata.put("evaluate", evaluate);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/waybill/evaluate"));
		post.setEntity(entity);

		execute(new HttpJson[] { new HttpJson(post) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Message 100 is sent before the outcome message on every reply.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(100);
		}
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 101;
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
