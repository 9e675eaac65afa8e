/*
 * Asks the server for the driver's debt summary and passes the figures to a Handler. execute()
 * builds a JSON body with the device identity and method "mydebt", posts it as UTF-8 to the
 * waybill servlet, and hands the request to the base task to run. The base task then delivers the
 * reply to onPostExecute. If Helper.check accepts the reply, the handler gets message 101 with
 * amount and billcount in its Bundle. If the check fails, or respdata cannot be read, it gets
 * message 13715 with Helper.getErrReason(result) as obj.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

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
 * <pre>
 * Title: DoGetMyDebtTask.java
 * Description: 获取运费垫付信息Json任务
 * </pre>
 */
public class DoGetMyDebtTask extends BaseAsyncTask {

	private SJYZApp app;

	private RequestURL reqUrl;

	public DoGetMyDebtTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> iTasks) {
		super(context, mHandler, iTasks);
		// The cast means the app's Application object must be an SJYZApp, which supplies the
		// device identity.
		app = (SJYZApp) context.getApplicationContext();
		reqUrl = new RequestURL(context);
	}

	public void execute() {
		// The request body carries only identity and method; unlike the other waybill tasks, it
		// has no reqdata.
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			submit.put("method", "mydebt");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("MyDebt", submit.toString());

		StringEntity entity = null;
		// If encoding throws, entity stays null and the post is sent without a body.
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost post = new HttpPost(reqUrl.req("/servlets/dr/waybill"));
		post.setEntity(entity);

		HttpJson httpJson = new HttpJson(post);
		// Passes the prepared request to the base class's execute(HttpJson), which is a different
		// overload from this no-argument method.
		this.execute(httpJson);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			try {
				// 返回结果
				JSONObject respData = result.getJSONObject("respdata");
				// optDouble gives NaN for a missing amount, and optInt gives 0 for a missing
				// billcount.
				double amount = respData.optDouble("amount");
				int billcount = respData.optInt("billcount");
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putDouble("amount", amount);
				bundle.putInt("billcount", billcount);
				msg.setData(bundle);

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
			if (mHandler != null) {
				Message msg = new Message();

				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);

			}
		}

	}

}
