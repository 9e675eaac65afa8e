/*
 * Looks up the bail amount for a caller-supplied device identity and reports it to a Handler.
 * execute(deviceID) posts the identity as JSON to the bail endpoint. On success, onPostExecute
 * sends message 101 with a double "bail" in its Bundle. Failures produce message 13715, whose obj
 * is Helper.getErrReason(result). Unlike the cash and wallet tasks, no message 2 is sent first.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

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
import org.json.JSONObject;

public class GetMyBailTask extends BaseAsyncTask {

	private RequestURL reqUrl;

	public GetMyBailTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> httpTasks) {
		super(context, handler, httpTasks);
		reqUrl = new RequestURL(context);
	}

	/**
	 * The caller supplies the identity; this class does not read it from the application object.
	 */
	public void execute(String deviceID) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", deviceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetMyBenefit", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(reqUrl.req("/servlets/dr/wallet/bail/my"));
		post.setEntity(entity);

		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			try {
				// getJSONObject and getDouble throw when respdata or bail is missing or not
				// numeric, which sends control to the catch below. That catch reports the error
				// reason instead of a bail value.
				JSONObject respData = result.getJSONObject("respdata");
				Double bail = respData.getDouble("bail");

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putDouble("bail", bail);
				msg.setData(bundle);
				// Success uses message 101 rather than 1, so a Handler shared with other wallet
				// tasks can tell this result apart.
				msg.what = 101;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 13715;
					msg.obj = Helper.getErrReason(result);
					mHandler.sendMessage(msg);
				}
			}
		} else {
			// A reply that Helper.check rejects takes the same 13715 path as a parse failure.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
