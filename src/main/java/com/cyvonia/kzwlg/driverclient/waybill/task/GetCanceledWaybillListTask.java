/*
 * Fetches one page of the driver's canceled waybills from the server and delivers the parsed
 * result to a Handler. A caller constructs the task and calls dorequest with an offset and limit.
 * That method posts a JSON body and hands the request to the inherited execute. When the response
 * arrives, onPostExecute either turns its "list" array into WaybillInfo beans through
 * initWaybillList and sends them as message 0, with "hasmore" and "servertime" in the data bundle,
 * or sends the base class's logic-error message.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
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
 * 获取已取消运单列表
 * 
 */
public class GetCanceledWaybillListTask extends BaseAsyncTask {
	/**
	 * Target for both success and logic-error messages; when null, the result gets only the base
	 * class handling in onPostExecute.
	 */
	private Handler mHandler;
	private SJYZApp app;
	private RequestURL requestURL;

	public GetCanceledWaybillListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskMap) {
		super(context, handler, asyncTaskMap);
		// The application context is cast to SJYZApp, so the constructor throws ClassCastException
		// under any other Application class.
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		this.mHandler = handler;
	}

	/**
	 * The body carries the device value plus the paging window, e.g. offset 20 and limit 10 asks
	 * for the page after the first twenty records; the reply is handled later in onPostExecute,
	 * not returned here.
	 */
	public void dorequest(int offset, int limit) {
		// 利用JSONObject组加请求参数
		JSONObject submit = new JSONObject();
		try {
			submit.put("device", app.getDeviceId_2());
			submit.put("offset", offset);
			submit.put("limit", limit);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// The JSON text is sent as the POST body in UTF-8.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/waybill/getcanceledwaybilllist"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// The base class handling runs before any message is posted to mHandler.
		super.onPostExecute(result);
		if (Helper.check(result)) {
			// 初始化运单列表
			ArrayList<WaybillInfo> waybillList = new ArrayList<WaybillInfo>();
			boolean hasmore = result.optBoolean("hasmore");
			JSONArray list = result.optJSONArray("list");
			// When the response has no "servertime", the device clock at parse time is used
			// instead.
			long serverTime = result.optLong("servertime",
					System.currentTimeMillis());
			// A missing or empty "list" keeps the empty list made above, so on success the handler
			// always gets a non-null list. For example, {"hasmore":false} alone yields an empty
			// list with hasmore false.
			if (list != null && list.length() > 0) {
				waybillList = initWaybillList(list);
			}
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = waybillList;
				Bundle bundle = new Bundle();
				bundle.putBoolean("hasmore", hasmore);
				bundle.putLong("servertime", serverTime);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else {
			// 如果有逻辑错误,将结果发送给handler,由handler处理
			if (mHandler != null) {
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Maps each array element to a WaybillInfo with goods and enterprise details, cancel and
	 * create times, and the needcancel and cancomplaint flags. Returns null only for a null array,
	 * which onPostExecute never passes.
	 */
	private ArrayList<WaybillInfo> initWaybillList(JSONArray list) {
		ArrayList<WaybillInfo> waybillList = null;
		if (list != null) {
			waybillList = new ArrayList<WaybillInfo>();
			for (int i = 0; i < list.length(); i++) {
				// Each element is parsed in its own try, so one bad element is logged and skipped.
				// For example, if the second of three elements is not a JSON object, getJSONObject
				// throws and two waybills are returned.
				try {
					JSONObject waybillObj = list.getJSONObject(i);
					JSONObject supplyObj = waybillObj.optJSONObject("goods");
					JSONObject enterpriseObj = waybillObj
							.optJSONObject("enterprise");
					WaybillInfo waybill = new WaybillInfo();
					SupplyInfo supplyInfo = new SupplyInfo();
					EnterpriseInfo enterprise = new EnterpriseInfo();

					// Without a "goods" object, setGoodsInfo is not called and the waybill keeps
					// its own default.
					if (supplyObj != null) {
						supplyInfo.setStartCityName(supplyObj.optString("startcity"));
						supplyInfo.setEndCityName(supplyObj.optString("endcity"));
						supplyInfo.setDescription(supplyObj.optString("des"));
						// optDouble gives NaN for a missing or non-numeric field, while the
						// optString calls give "" and optLong gives 0.
						supplyInfo.setWeight1(supplyObj.optDouble("weight1"));
						supplyInfo.setWeight2(supplyObj.optDouble("weight2"));
						supplyInfo.setVolume1(supplyObj.optDouble("volume1"));
						supplyInfo.setVolume2(supplyObj.optDouble("volume2"));
						supplyInfo.setFreight(supplyObj.optDouble("freight"));
						waybill.setGoodsInfo(supplyInfo);
					}

					if (enterpriseObj != null) {
						enterprise.setRecid(enterpriseObj.optString("recid")); // 公司id
						enterprise.setName(enterpriseObj.optString("name"));
						enterprise.setTelephone(enterpriseObj.optString("telephone"));
						enterprise.setLocation(enterpriseObj.optString("location")); // 公司所在地址
						enterprise.setLng(enterpriseObj.optDouble("lng"));
						enterprise.setLat(enterpriseObj.optDouble("lat"));
						enterprise.setGarden(enterpriseObj.optString("garden"));
						enterprise.setAddress(enterpriseObj.optString("address"));
						enterprise.setPhotoVersion(enterpriseObj.optLong("photover"));
						enterprise.setContactway(enterpriseObj.optString("contactway")); // 公司联系方式
						// The explicit false default makes a missing "iscertificated" read as not
						// certified.
						enterprise.setCertificated(enterpriseObj.optBoolean("iscertificated", false)); // 公司是否已认证
						enterprise.setCredit(enterpriseObj.optDouble("credit")); // 企业的平均信用分
						enterprise.setAttitude(enterpriseObj.optDouble("attitude")); // 企业平均服务态度分
						enterprise.setHasCollected(enterpriseObj.optBoolean("hascollected"));
						waybill.setEnterpriseInfo(enterprise);
					}

					waybill.setRecid(waybillObj.optString("recid")); // 运单id
					waybill.setCancelTime(waybillObj.optLong("canceltime")); // 运单取消时间,单位为毫秒（long类型）
					waybill.setCreateTime(waybillObj.optLong("createtime")); // 运单创建时间,单位为毫秒（long类型）
					waybill.setNeedCancel(waybillObj.optBoolean("needcancel"));
					waybill.setCanComplaint(waybillObj.optBoolean("cancomplaint"));
					waybillList.add(waybill);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return waybillList;
	}

}
