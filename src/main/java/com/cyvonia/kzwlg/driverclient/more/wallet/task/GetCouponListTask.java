/*
 * Loads one page of coupons. execute(int) builds a wallet request that names the coupon-list
 * method with a fixed page size of 20 and posts it to the shared wallet path; onPostExecute parses
 * the reply into CouponInfo objects for the handler. Callers page by passing offsets 0, 20, 40 and
 * so on, and read the hasmore flag from the message data. Each completion with a handler first
 * sends message 2, then either 1 with the list or 13715 with an error text.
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
import com.cyvonia.kzwlg.driverclient.util.RequestMethod;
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
 * 获取优惠劵列表。完成时先发2；成功发1(obj为CouponInfo列表，数据中有hasmore)，失败发13715
 */
public class GetCouponListTask extends BaseAsyncTask {

	private RequestURL requestURL;
	private SJYZApp app;

	public GetCouponListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		this.app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * This overloads the inherited execute. The closing call passes an HttpJson, so it reaches the
	 * inherited method, not this one again.
	 */
	public void execute(int offset) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			submit.put("method", RequestMethod.Wallet.COUPON_LIST);
			JSONObject reqData = new JSONObject();
			reqData.put("offset", offset);
			// Fixed page size: the second page is requested with offset 20, the third with offset
			// 40.
			reqData.put("limit", 20);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetCouponList", submit.toString());

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The coupon and score lists share this path; the method field in the body tells them
		// apart.
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/wallet"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler == null) {
			return;
		}
		// Sent before parsing on every outcome, so the receiver gets 2 on success and failure
		// alike, always ahead of 1 or 13715.
		mHandler.sendEmptyMessage(2);
		JSONObject respData = result.optJSONObject("respdata");
		if (Helper.check(result) && respData != null) {
			ArrayList<CouponInfo> couponList = new ArrayList<CouponInfo>();
			JSONArray coupons = respData.optJSONArray("list");
			// A missing list yields an empty list that is still sent as success. Null entries are
			// skipped, so the list can be shorter than the server array.
			for (int i = 0; coupons != null && i < coupons.length(); i++) {
				JSONObject couponObj = coupons.optJSONObject(i);
				if (couponObj == null) {
					continue;
				}
				CouponInfo coupon = new CouponInfo();
				coupon.setRecid(couponObj.optString("recid"));
				coupon.setAmount(couponObj.optInt("amount"));
				coupon.setLimit(couponObj.optInt("limit"));
				coupon.setState(couponObj.optInt("state"));
				coupon.setBeginTime(couponObj.optLong("begintime"));
				coupon.setExpiredTime(couponObj.optLong("expiredtime"));
				couponList.add(coupon);
			}
			Message msg = new Message();
			msg.what = 1;
			msg.obj = couponList;
			Bundle data = new Bundle();
			// optBoolean gives false when hasmore is absent.
			data.putBoolean("hasmore", respData.optBoolean("hasmore"));
			msg.setData(data);
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = 13715;
			// When Helper.check accepts the result but respdata is missing, a fixed data-error
			// text is sent instead of the server's reason.
			msg.obj = Helper.check(result) ? "服务器返回数据异常" : Helper.getErrReason(result);
			mHandler.sendMessage(msg);
		}
	}
}
