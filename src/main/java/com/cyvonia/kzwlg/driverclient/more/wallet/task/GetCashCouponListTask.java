/*
 * Fetches one page of cash coupons for the device id held by the application object and reports
 * them to the caller's Handler. execute(pageIndex) sends pageIndex as offset with a fixed limit of
 * 20. onPostExecute sends empty message 2, then either message 1, with a list of CouponInfo and a
 * Bundle holding only hasmore, or message 13715. A missing respdata is caught by a null check
 * rather than by an exception, and servertime is not forwarded.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.CouponInfo;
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
 * 获取现金券列表
 */
public class GetCashCouponListTask extends BaseAsyncTask {

	/**
	 * Resolves the coupon list endpoint path into a full URL and is built once in the constructor.
	 */
	private RequestURL requestURL;
	/**
	 * Application object cast from the context's application context. It supplies the device id,
	 * so callers pass no identity.
	 */
	private SJYZApp app;

	public GetCashCouponListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.app = (SJYZApp)context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * pageIndex is put into offset as is. For example, pageIndex 2 sends offset 2 and limit 20.
	 */
	public void execute(int pageIndex) {
		JSONObject submit = new JSONObject();
		// Any failure filling the body is swallowed silently, and the request is still sent.
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("offset", pageIndex);
			reqData.put("limit", 20);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
		}
		SJYZLog.v("GetCashCouponList", submit.toString());

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/wallet/drcashcouponlist"));
		post.setEntity(entity);
		execute(new HttpJson[] { new HttpJson(post) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (mHandler != null) {
			mHandler.sendEmptyMessage(2);
		}

		if (Helper.check(result)) {
			// optJSONObject returns null instead of throwing. This method has no try block, so
			// this null check is what routes a missing respdata to message 13715.
			JSONObject respData = result.optJSONObject("respdata");
			if (respData != null) {

				JSONArray coupons = respData.optJSONArray("list");
				ArrayList<CouponInfo> voucherList = new ArrayList<CouponInfo>();

				// A missing list still produces message 1 with an empty list.
				if (coupons != null) {
					for (int i = 0; i < coupons.length(); i++) {

						JSONObject voucherObj = coupons.optJSONObject(i);

						CouponInfo coupon = new CouponInfo();
						coupon.setRecid(voucherObj.optString("recid"));
						// amount and limit are read with optInt, so a fractional value in the
						// reply is truncated. begintime and expiredtime become 0 when absent.
						coupon.setAmount(voucherObj.optInt("amount"));
						coupon.setLimit(voucherObj.optInt("limit"));
						coupon.setState(voucherObj.optInt("state"));
						coupon.setBeginTime(voucherObj.optLong("begintime"));
						coupon.setExpiredTime(voucherObj.optLong("expiredtime"));
						voucherList.add(coupon);

					}
				}

				if (mHandler != null) {

					Message msg = new Message();
					msg.what = 1;
					msg.obj = voucherList;

					Bundle data = new Bundle();
					// The explicit default of false applies when hasmore is absent or not a
					// boolean.
					data.putBoolean("hasmore",
							respData.optBoolean("hasmore", false));
					msg.setData(data);

					mHandler.sendMessage(msg);
				}
			} else {
				if (mHandler != null) {

					Message msg = new Message();
					msg.what = 13715;
					msg.obj = "服务器返回数据异常";

					mHandler.sendMessage(msg);
				}
			}
		} else {

			// When Helper.check rejects the reply, the error text comes from Helper.getErrReason.
			if (mHandler != null) {

				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);

				mHandler.sendMessage(msg);
			}
		}
	}

}
