/*
 * Sends a "pay" request for one waybill and reports the outcome to a Handler. exe packs the record
 * id, the offline-payment flag and the freight into reqdata and posts the body as UTF-8 JSON to
 * the waybill servlet through the base task. When the reply arrives, onPostExecute first sends
 * empty message 111. It then sends 118 if Helper.check accepts the result, or 13715 if it does
 * not. Both of those messages carry Helper.getErrReason(result) as obj.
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

public class DoPayWaybillTask extends BaseAsyncTask {

	private SJYZApp app;

	private RequestURL requestURL;

	public DoPayWaybillTask(Context c, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> iTasks) {
		super(c, mHandler, iTasks);
		app = (SJYZApp)c.getApplicationContext();
		requestURL = new RequestURL(c);
	}

	/**
	 * For example, exe("A1", true, 350.0) posts a reqdata holding recid "A1", payoffline true and
	 * freight 350.0, alongside identity and method "pay".
	 */
	public void exe(String waybillId, boolean payoffline, double freight) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			submit.put("method", "pay");
			JSONObject reqdata = new JSONObject();
			reqdata.put("recid", waybillId);
			reqdata.put("payoffline", payoffline);
			reqdata.put("freight", freight);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// On an encoding failure, entity stays null and the post carries no body.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("pay", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/waybill"));
		post.setEntity(entity);

		HttpJson httpJson = new HttpJson(post);
		this.execute(httpJson);

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (mHandler != null) {
			// Message 111 goes out before the outcome message, so the handler receives it on
			// success and on failure alike.
			mHandler.sendEmptyMessage(111);
		}

		if (Helper.check(result)) {

			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 118;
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
