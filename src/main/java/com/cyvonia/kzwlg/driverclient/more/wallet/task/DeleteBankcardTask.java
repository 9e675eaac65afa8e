/*
 * Unbinds a bank card. deleteBankcard builds a JSON body with the device identity and the card
 * number and posts it to the wallet delete-card endpoint through the inherited execute;
 * onPostExecute then turns the response into handler message 0 or 1. The handler and task map go
 * straight to BaseAsyncTask.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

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
import org.json.JSONObject;

/**
 * 解除绑定银行卡：成功发消息0，失败发消息1，obj为错误原因
 */
public class DeleteBankcardTask extends BaseAsyncTask {

	private SJYZApp app;

	public DeleteBankcardTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		app = (SJYZApp) context.getApplicationContext();
	}

	/**
	 * The body has the shape {"identity": device id, "reqdata": {"cardno": cardNo}}. A JSON error
	 * is only printed, so the request still goes out with whatever had been put before the error.
	 */
	public void deleteBankcard(String cardNo) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("cardno", cardNo);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("DeleteBankcard", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(app.getRequestURL().req(RequestURL.Wallet.DeleteBankcard));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Without a handler the result is dropped silently.
		if (mHandler == null) {
			return;
		}
		Message msg = new Message();
		// Only the failure message carries an obj, which is the reason text from
		// Helper.getErrReason.
		if (Helper.check(result)) {
			msg.what = 0;
		} else {
			msg.what = 1;
			msg.obj = Helper.getErrReason(result);
		}
		mHandler.sendMessage(msg);
	}
}
