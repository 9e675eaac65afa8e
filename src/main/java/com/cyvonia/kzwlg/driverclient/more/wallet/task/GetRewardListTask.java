/*
 * Loads one page of income and expense records with every detail field. execute posts the caller's
 * device id, offset and page size to the deal-list endpoint; onPostExecute builds RewardItem
 * objects, each with an optional withdrawal bank card, and hands them to the handler. Each
 * completion with a handler sends 2 first, then either 1 with the list or 13715 with an error
 * text. It uses the same endpoint as GetDealListTask but copies more fields per record and reports
 * no balance or password state.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.RewardItem;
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

/**
 * 获取收支明细列表，每条带详情所需的全部字段。
 * 完成时先发2；成功发1(obj为RewardItem列表，数据中有hasmore、servertime)，失败发13715
 */
public class GetRewardListTask extends BaseAsyncTask {

	private RequestURL requestURL;

	public GetRewardListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		requestURL = new RequestURL(context);
	}

	/**
	 * Unlike the coupon and score tasks, identity and limit come from the caller rather than from
	 * the app and a fixed 20. offset counts records, so with limit 10 the third page uses offset
	 * 20.
	 */
	public void execute(String deviceID, int offset, int limit) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", deviceID);
			JSONObject reqData = new JSONObject();
			reqData.put("offset", offset);
			reqData.put("limit", limit);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("RewardList", submit.toString());

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req(RequestURL.Wallet.DrdealsList));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler == null) {
			return;
		}
		// Sent on success and failure alike, always before the data or error message.
		mHandler.sendEmptyMessage(2);
		JSONObject respData = result.optJSONObject("respdata");
		if (Helper.check(result) && respData != null) {
			ArrayList<RewardItem> rewardList = new ArrayList<RewardItem>();
			JSONArray records = respData.optJSONArray("list");
			// A missing list gives an empty success list; entries that are not objects are
			// skipped.
			for (int i = 0; records != null && i < records.length(); i++) {
				JSONObject recordObj = records.optJSONObject(i);
				if (recordObj == null) {
					continue;
				}
				RewardItem item = new RewardItem();
				// optString returns an empty string for a missing key, so absent texts arrive as
				// "" rather than null.
				item.setRecid(recordObj.optString("recid"));
				item.setTime(recordObj.optLong("time"));
				item.setTypeDes(recordObj.optString("typedes"));
				// A missing or non-numeric amount becomes 0.0.
				item.setAmount(recordObj.optDouble("amount", 0));
				item.setStateDes(recordObj.optString("statedes"));
				item.setDescription(recordObj.optString("description"));
				item.setExtraDes(recordObj.optString("extrades"));
				item.setContent(recordObj.optString("content"));
				item.setTag(recordObj.optString("tag"));
				// 提现到账的银行卡
				JSONObject cardObj = recordObj.optJSONObject("bankcard");
				// This runs only when bankcard is a JSON object; otherwise getBankcard() stays
				// null. The bank arrives as a plain name string, so the BankItem built here holds
				// only that name.
				if (cardObj != null) {
					BankCardItem card = new BankCardItem();
					card.setName(cardObj.optString("name"));
					card.setCardNo(cardObj.optString("cardno"));
					BankItem bank = new BankItem();
					bank.setName(cardObj.optString("bank"));
					card.setBank(bank);
					item.setBankcard(card);
				}
				rewardList.add(item);
			}

			Message msg = new Message();
			msg.what = 1;
			msg.obj = rewardList;
			Bundle data = new Bundle();
			data.putBoolean("hasmore", respData.optBoolean("hasmore"));
			// servertime is taken from the top-level time of the response, not from respdata, and
			// is 0 when absent.
			data.putLong("servertime", result.optLong("time"));
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 13715;
			msg.obj = Helper.check(result) ? "服务器返回数据异常" : Helper.getErrReason(result);
			mHandler.sendMessage(msg);
		}
	}
}
