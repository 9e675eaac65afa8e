/*
 * Fetches the wallet balance and whether withdrawal is allowed, and reports the outcome to a
 * Handler. execute() sends the device identity from the application object as a UTF-8 JSON body to
 * the cash endpoint, through the inherited execute(HttpJson). onPostExecute then receives the
 * parsed JSON reply. A usable respdata produces message 1, carrying cash, a withdrawal flag and an
 * extra description. A missing respdata, or a reply that Helper.check rejects, produces message 2
 * and then message 13715 with an error text.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Bundle;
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
 * 
 * @Description: 获取余额和是否可提现
 */
public class GetCashTask extends BaseAsyncTask {

	/**
	 * Application object; its device id becomes the identity field of the request.
	 */
	private SJYZApp app;

	private RequestURL reqUrl;

	public GetCashTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> httpTasks) {
		super(context, handler, httpTasks);
		app = (SJYZApp) context.getApplicationContext();
		reqUrl = new RequestURL(context);
	}

	/**
	 * Takes no argument, unlike the sibling tasks: the identity is read from app rather than
	 * passed in by the caller.
	 */
	public void execute() {
		JSONObject submit = new JSONObject();
		try {
			// A failure here is only printed, so the request still goes out with whatever the JSON
			// holds.
			submit.put("identity", app.getDeviceId_2());
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetCashTask", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(reqUrl.req("/servlets/dr/wallet/cash/my"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The base class handling runs first, before any Handler message is sent.
		super.onPostExecute(result);
		if (Helper.check(result)) {
			JSONObject respData = result.optJSONObject("respdata");
			if (respData != null) {
				// Defaults to -1 when cash is absent or not numeric, so a receiver can tell a
				// missing balance from a real zero.
				double cash = respData.optDouble("cash", -1);
				JSONObject withdrawObj = respData.optJSONObject("withdraw");
				// Withdrawal counts as allowed unless a withdraw object says canwithdraw is false.
				// extraDes stays null when that object is absent, and becomes "" when the object
				// lacks extrades.
				boolean canWithdraw = true;
				String extraDes = null;
				if (withdrawObj != null) {
					canWithdraw = withdrawObj.optBoolean("canwithdraw", true);
					extraDes = withdrawObj.optString("extrades");
				}
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					data.putDouble("cash", cash);
					data.putBoolean("canwithdraw", canWithdraw);
					data.putString("withdraw_extrades", extraDes);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}else{
				// Both failure paths send empty message 2 before the 13715 message, so a receiver
				// on this Handler sees them in that order.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(2);
					Message msg = new Message();
					msg.what = 13715;
					msg.obj = "服务器返回数据错误";
					mHandler.sendMessage(msg);
				}
			}
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(2);
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}

}
