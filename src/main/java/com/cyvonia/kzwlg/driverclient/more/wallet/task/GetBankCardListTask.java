/*
 * Fetches the driver's bank card list, stores it in the application object and passes it to the
 * caller's Handler. execute(deviceID) posts a JSON body holding only the identity to the bank card
 * list endpoint. onPostExecute turns each list entry into a BankCardItem with a nested BankItem.
 * The handler gets the list as message 13 when the creating context is a BankCardListActivity and
 * as message 1 otherwise, or gets message 13715 with an error text. No message 2 is sent first.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.BankCardListActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankItem;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetBankCardListTask extends BaseAsyncTask {

	private RequestURL requestURL;
	/**
	 * Application object, cast from the context's application context, which receives the card
	 * list after a successful reply.
	 */
	private SJYZApp app;

	public GetBankCardListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * Takes no paging arguments. A failure putting identity is swallowed without logging, and the
	 * body is still sent.
	 */
	public void execute(String deviceID) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", deviceID);
		} catch (Exception e) {
		}
		SJYZLog.v("GetBankCardList", submit.toString());

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/wallet/bankcard/getlist"));
		post.setEntity(entity);
		execute(new HttpJson[] { new HttpJson(post) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (Helper.check(result)) {
			try {

				JSONObject respdata = result.getJSONObject("respdata");
				JSONArray cardObjs = respdata.optJSONArray("list");
				ArrayList<BankCardItem> cardList = new ArrayList<BankCardItem>();
				// When list is missing, the stored list is left unchanged and the handler still
				// receives an empty list. When list is present but empty, the stored list is
				// replaced by an empty one.
				if (cardObjs != null) {
					for (int i = 0; i < cardObjs.length(); i++) {

						JSONObject cardObj = cardObjs.optJSONObject(i);
						BankCardItem card = new BankCardItem();
						card.setRecid(cardObj.optString("recid"));
						card.setCardNo(cardObj.optString("cardno"));

						card.setName(cardObj.optString("name"));

						BankItem bank = new BankItem();
						// A card entry without a bank object makes the next line throw. The whole
						// reply is then reported as message 13715, and the stored list is not
						// updated.
						JSONObject bankObj = cardObj.optJSONObject("bank");
						bank.setName(bankObj.optString("name"));
						// The bank code is kept through setRecid, the same mapping GetBankListTask
						// uses.
						bank.setRecid(bankObj.optString("code"));
						card.setBank(bank);

						cardList.add(card);
					}

					app.setBankCardList(cardList);
				}

				if (mHandler != null) {

					Message msg = new Message();
					// The message code depends on the type of the creating context, so one task
					// serves both callers.
					if (mContext instanceof BankCardListActivity) {
						msg.what = 13;
					} else {
						msg.what = 1;
					}
					msg.obj = cardList;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mHandler != null) {

					Message msg = new Message();
					msg.what = 13715;
					msg.obj = "服务器返回数据异常";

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
