/*
 * Fetches one page of debt waybills and hands them to a Handler as WaybillInfo objects. exe sends
 * method "debtlist" with the caller's offset, a fixed limit of 20 and the istraded flag, posted as
 * UTF-8 JSON to the waybill servlet through the base task. onPostExecute first sends empty message
 * 111. It then sends either message 101, with the parsed list as obj and hasmore and time in its
 * Bundle, or message 13715 with Helper.getErrReason(result) when Helper.check rejects the result.
 * parseWaybillList copies each item's fields through opt* getters, so missing fields become
 * defaults rather than errors.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取查询运单列表的Json任务
 */
public class GetDebtsWaybillListTask extends BaseAsyncTask {

	private SJYZApp app;

	private RequestURL requestURL;

	public GetDebtsWaybillListTask(Context c, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> iTasks) {
		super(c, mHandler, iTasks);
		app = (SJYZApp) c.getApplicationContext();
		requestURL = new RequestURL(c);
	}

	/**
	 * @param offset
	 *            页码
	 * @param isTraded
	 *            是否是历史运单
	 */
	public void exe(int offset, boolean isTraded) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			submit.put("method", "debtlist");
			JSONObject reqdata = new JSONObject();
			reqdata.put("offset", offset);
			// The page size is always 20, whatever offset is passed.
			reqdata.put("limit", 20);
			reqdata.put("istraded", isTraded);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("debtlist", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/waybill"));
		post.setEntity(entity);

		HttpJson httpJson = new HttpJson(post);
		this.execute(httpJson);

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (mHandler != null) {
			mHandler.sendEmptyMessage(111);
		}

		if (Helper.check(result)) {
			// 返回结果
			ArrayList<WaybillInfo> list = new ArrayList<WaybillInfo>();
			// optJSONObject returns null when respdata is missing, and then the null check below
			// skips the 101 message.
			JSONObject respData = result.optJSONObject("respdata");

			// 服务器时间戳，缺省为本机时间
			long time = result.optLong("time",
					System.currentTimeMillis());

			// When respdata is absent, the handler gets only the earlier 111 message, with neither
			// 101 nor 13715.
			if (respData != null) {
				JSONArray listJson = respData.optJSONArray("list");
				// hasmore is false when the field is missing.
				boolean hasmore = respData.optBoolean("hasmore");

				// A missing or empty list keeps the empty ArrayList made above, so message 101
				// always carries a non-null list.
				if (listJson != null && listJson.length() > 0) {
					list = parseWaybillList(listJson);
				}

				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 101;
					msg.obj = list;

					Bundle data = new Bundle();
					data.putBoolean("hasmore", hasmore);
					data.putLong("time", time);
					msg.setData(data);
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

	/**
	 * Returns null only for a null array, and onPostExecute calls it only after checking that the
	 * array is non-null and non-empty.
	 */
	private ArrayList<WaybillInfo> parseWaybillList(JSONArray listJson) {
		ArrayList<WaybillInfo> list = null;
		if (listJson != null) {
			list = new ArrayList<WaybillInfo>();

			for (int i = 0; i < listJson.length(); i++) {
				// Each item is parsed inside its own try, so one bad item is dropped without
				// stopping the loop; for example, three entries where the second is not an object
				// yield a two-element list.
				try {
					// getJSONObject throws for an element that is not a JSON object.
					JSONObject item = listJson.getJSONObject(i);
					JSONObject enterpriseObj = item.optJSONObject("enterprise");
					JSONObject drEvaluateObj = item.optJSONObject("drevaluate");
					JSONObject enEvaluateObj = item.optJSONObject("enevaluate");
					JSONObject consignorObj = item.optJSONObject("consignor");
					JSONObject consigneeObj = item.optJSONObject("consignee");
					JSONArray arrivalfilesObj = item
							.optJSONArray("arrivalfiles");

					WaybillInfo waybill = new WaybillInfo();
					EnterpriseInfo enInfo = new EnterpriseInfo();
					EvaluateInfo dinfo = new EvaluateInfo();
					EvaluateInfo eninfo = new EvaluateInfo();
					LocationInfo conInfo = new LocationInfo();
					LocationInfo coeInfo = new LocationInfo();
					ArrayList<String> arrivefiles = new ArrayList<String>();

					waybill.setStartCity(item.optString("startcity"));
					waybill.setEndCity(item.optString("endcity"));
					waybill.setGoodsDes(item.optString("goodsdes")); // 货物描述
					// unit falls back to 1 when absent, while the other numeric fields fall back
					// to 0 (optInt, optLong) or NaN (optDouble).
					waybill.setUnit(item.optInt("unit", 1)); // 货物单位
					waybill.setPrice(item.optDouble("price")); // 货物价格
					waybill.setPriceType(item.optInt("pricetype")); // 价格类型
					waybill.setLoadingTime(item.optLong("loadingtime"));// 预装车时间
					waybill.setCarType(item.optString("cartype")); // 车厢类型
					waybill.setCarLength(item.optDouble("carlength"));// 车厢长度
					waybill.setMemo(item.optString("memo"));// 备注
					waybill.setQuantity(item.optDouble("quantity"));

					// A missing distance becomes 0 and a missing freight becomes NaN.
					waybill.setDistance(item.optInt("distance"));
					waybill.setFreight(item.optDouble("freight"));

					// The enterprise name comes from the item's top-level enname field and is
					// stored in a new EnterpriseInfo set on the waybill below.
					enInfo.setName(item.optString("enname"));
					// 设置运单的企业信息
					waybill.setEnterpriseInfo(enInfo);
					// 设置运单的id
					waybill.setRecid(item.optString("recid"));
					// 运单状态
					waybill.setState(item.optInt("state"));

					// 交易时间
					waybill.setTradedtime(item.optLong("tradedtime"));
					// 支付时间
					waybill.setPayedtime(item.optLong("payedtime"));
					// 出车时间
					waybill.setTransporttime(item.optLong("transporttime"));
					// 送抵时间
					waybill.setArrivetime(item.optLong("arrivetime"));
					// 接单时间
					waybill.setConfirmtime(item.optLong("confirmtime"));
					// 撤销时间
					waybill.setCancelTime(item.optLong("canceltime"));
					// 完成时间
					waybill.setFinishTime(item.optLong("finishtime"));
					// 结算时间
					waybill.setSettleTime(item.optLong("settletime"));
					// As with the other timestamps above, a missing billconfirmtime becomes 0
					// through optLong.
					waybill.setBillconfirmtime(item.optLong("billconfirmtime"));
					// canevaluate becomes false when the field is absent.
					waybill.setCanEvaluate(item.optBoolean("canevaluate"));

					// An item is added only after every setter has run, so an exception part way
					// through leaves it out of the list.
					list.add(waybill);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		// Items come out in the same order as the JSON array, less any that failed to parse.
		return list;
	}
}
