/*
 * Fetches a summary of the driver's cash coupons for a given identity and reports it to a Handler.
 * execute(deviceID) posts the identity to the cash coupon endpoint. onPostExecute unpacks five
 * numeric fields plus a description into a Bundle and sends them as message 100. A missing
 * respdata, or a reply that Helper.check rejects, is reported as message 13715 carrying
 * Helper.getErrReason(result).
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

public class GetMyCashCouponTask extends BaseAsyncTask {

	private RequestURL reqUrl;

	public GetMyCashCouponTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> httpTasks) {
		super(context, handler, httpTasks);
		reqUrl = new RequestURL(context);
	}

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
		HttpPost post = new HttpPost(reqUrl.req("/servlets/dr/wallet/drcashcoupon"));
		post.setEntity(entity);

		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			try {
				// Only this call can throw, and only when respdata is missing or not an object.
				// The opt reads below never throw: missing doubles become NaN and missing ints
				// become 0.
				JSONObject respData = result.getJSONObject("respdata");
				double amount = respData.optDouble("amount");
				double oldReward = respData.optDouble("oldreward");
				int couponCount = respData.optInt("couponcount");
				int enableCount = respData.optInt("enablecount");
				double enableAmount = respData.optDouble("enableamount");

				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putDouble("amount", amount);
				bundle.putDouble("oldreward", oldReward);
				bundle.putInt("couponcount", couponCount);
				bundle.putInt("enablecount", enableCount);
				bundle.putDouble("enableamount", enableAmount);
				// The description is filled from Helper.getErrReason even though the reply
				// succeeded, so it carries whatever reason text that helper pulls from a
				// successful result.
				bundle.putString("description", Helper.getErrReason(result));
				msg.setData(bundle);
				// Success uses message 100, distinct from the 101 used by the bail task.
				msg.what = 100;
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
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
