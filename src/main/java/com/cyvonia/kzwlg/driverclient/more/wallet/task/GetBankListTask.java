/*
 * Fetches the list of banks and passes it to the caller's Handler as BankItem objects, each
 * holding a name and the bank code stored as recid. execute(deviceId) builds a JSON body holding
 * only the identity and posts it. If building the body or its UTF-8 entity fails, execute passes a
 * failure text to T.showShort and returns without starting the task. onPostExecute sends message 1
 * with the list, or message 13715 with an error text.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.BankListActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankItem;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取银行列表
 * 
 */
public class GetBankListTask extends BaseAsyncTask {

	/**
	 * Turns the endpoint path into the full request URL and is built once per task in the
	 * constructor.
	 */
	private RequestURL reqUrl;

	public GetBankListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		reqUrl = new RequestURL(context);
	}

	public void execute(String deviceId) {
		JSONObject submit = new JSONObject();
		try {
			// Unlike the other wallet tasks, each failure here stops execute before any request is
			// built.
			submit.put("identity", deviceId);
		} catch (JSONException e) {
			e.printStackTrace();
			T.showShort(mContext, "银行列表获取失败");
			return;
		}

		SJYZLog.v("GetBankList", submit.toString());
		StringEntity entity;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			T.showShort(mContext, "银行列表获取失败");
			return;
		}

		HttpPost post = new HttpPost(
				reqUrl.req("/servlets/basedata/bank/getlist"));
		post.setEntity(entity);
		execute(new HttpJson[] { new HttpJson(post) });

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Message 3 is sent only when the creating context is a BankListActivity. It goes out
		// before the reply is checked, so that screen gets it on success and on failure.
		if (mContext instanceof BankListActivity && mHandler != null) {
			mHandler.sendEmptyMessage(3);
		}
		if (Helper.check(result)) {
			try {

				// A missing respdata throws here and is reported as message 13715.
				JSONObject respData = result.getJSONObject("respdata");
				JSONArray banks = respData.optJSONArray("list");

				ArrayList<BankItem> bankList = new ArrayList<BankItem>();
				// A missing or empty list still yields message 1 with an empty list. A list of
				// three banks yields three BankItem objects in reply order.
				if (banks != null && banks.length() > 0) {
					bankList = new ArrayList<BankItem>();
					for (int i = 0; i < banks.length(); i++) {

						JSONObject bankObj = banks.optJSONObject(i);
						BankItem bank = new BankItem();
						bank.setName(bankObj.optString("name"));
						bank.setRecid(bankObj.optString("code"));
						bankList.add(bank);
					}
				}

				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = bankList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mHandler != null) {

					Message msg = new Message();
					msg.what = 13715;
					// A parse failure reports the same text that execute shows when building the
					// request fails.
					msg.obj = "银行列表获取失败";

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
