/*
 * Fetches the driver's wallet summary and spreads it to shared state as well as to a Handler.
 * execute(deviceID) posts the identity to the wallet endpoint. On success, onPostExecute first
 * sends message 2. It then writes the identity and vehicle licence states to the driver info and
 * to shared preferences, and records the no-pay-password flag on the application object. Finally
 * it sends message 1 with a Bundle of balances, counts and permission flags. Failure paths send 2
 * followed by 13715 with an error text, as the cash task does.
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
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GetMyWalletTask extends BaseAsyncTask {

	/**
	 * Application object used to update driver info, shared preferences and the no-pay-password
	 * flag after a reply.
	 */
	private SJYZApp app;

	private RequestURL reqUrl;

	public GetMyWalletTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> httpTasks) {
		super(context, handler, httpTasks);
		app = (SJYZApp) context.getApplicationContext();
		reqUrl = new RequestURL(context);
	}

	public void execute(String deviceID) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", deviceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetMyWallet", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(reqUrl.req("/servlets/dr/wallet/my"));
		post.setEntity(entity);

		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			// Message 2 goes out before respdata is examined. When respdata is missing, the
			// receiver therefore gets message 2 here and again in the else branch below.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(2);
			}

			JSONObject respData = result.optJSONObject("respdata");
			if (respData != null) {
				// Cash and bail default to 0.0 here, not -1 as in the cash task. Missing int
				// fields become 0, and nopaypwd defaults to true.
				double cash = respData.optDouble("cash", 0.0);
				int bankCardCount = respData.optInt("bankcardcount");
				double bail = respData.optDouble("bail", 0.0);
				int cashCoupon = respData.optInt("cashcoupon");
				double reward = respData.optDouble("reward", 0.0);
				boolean noPayPwd = respData.optBoolean("nopaypwd", true);
				int identityState = respData.optInt("identitystate");
				int vehicleLicState = respData.optInt("vehiclelicstate");

				// Driver info is updated only when present. Shared preferences are written either
				// way, as strings: an identitystate of 2 is stored as "2".
				if (app.getDriverInfo() != null) {
					app.getDriverInfo().setIdentityState(identityState);
					app.getDriverInfo().setVehiclelicState(vehicleLicState);
				}
				SharedPrefsUtils sharedPrefs = app.getSharedPrefs();
				sharedPrefs.saveValues("vehiclelicState", Integer.toString(vehicleLicState));
				sharedPrefs.saveValues("identityState", Integer.toString(identityState));

				// Stored on the application object, independently of the Bundle sent below.
				app.setNoPayPwd(noPayPwd);

				JSONObject withdrawObj = respData.optJSONObject("withdraw");
				boolean canWithDraw = true;
				String withdrawExtra = null;
				if (withdrawObj != null) {
					canWithDraw = withdrawObj.optBoolean("canwithdraw", true);
					withdrawExtra = withdrawObj.optString("extrades");
				}

				// phonerecharge is read the same way as withdraw: recharge counts as allowed
				// unless the object says otherwise. Its extra text stays null when the object is
				// absent.
				JSONObject rechargeObj = respData.optJSONObject("phonerecharge");
				boolean canRecharge = true;
				String rechargeExtra = null;
				if (rechargeObj != null) {
					canRecharge = rechargeObj.optBoolean("canrecharge", true);
					rechargeExtra = rechargeObj.optString("extrades");
				}

				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 1;
					Bundle data = new Bundle();
					data.putDouble("cash", cash);
					data.putInt("bankcardcount", bankCardCount);
					data.putDouble("bail", bail);
					data.putBoolean("nopaypwd", noPayPwd);
					data.putBoolean("canwithdraw", canWithDraw);
					data.putString("withdraw_extrades", withdrawExtra);
					data.putBoolean("canrecharge", canRecharge);
					data.putDouble("reward", reward);
					data.putInt("cashcoupon", cashCoupon);
					// score and couponcount are read straight into the Bundle and are 0 when
					// absent.
					data.putInt("score", respData.optInt("score"));
					data.putInt("couponcount", respData.optInt("couponcount"));
					data.putString("recharge_extrades", rechargeExtra);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}else{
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
