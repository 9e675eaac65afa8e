/*
 * Fetches the driver's overall list of supply routes from the server and passes the parsed result
 * to a Handler. doRequest builds a JSON body holding the device identity and the method
 * "needlist", then posts it through the inherited execute. onPostExecute sends message 1 whenever
 * a handler is set. On a response that Helper.check accepts, it then sends message 3 with a list
 * of GoodsNeedInfo and the server time in a Bundle. Otherwise it sends message 4 with an error
 * reason. initGoodsNeedList turns each route entry into a GoodsNeedInfo, with nested SupplyInfo
 * records that carry places, enterprise and staff.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.GoodsNeedInfo;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.bean.Staff;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求司机版货源总单
 */
public class GetSupplyTotalListTask extends BaseAsyncTask {

    /**
     * Kept apart from the handler given to the superclass so that onPostExecute can post results;
     * it may be null, and every send checks for that first.
     */
    private Handler mHandler;
	private SJYZApp app;
	private RequestURL requestURL;
	
	public GetSupplyTotalListTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runningTask) {
		super(context, handler, runningTask);
		// The application context must be an SJYZApp or this cast throws; the app supplies the
		// device identity sent with the request.
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
        this.mHandler = handler;
	}
	
	public void doRequest() {
		JSONObject paramer = new JSONObject();
		try {
			paramer.put("identity", this.app.getDeviceId_2());
			paramer.put("method", "needlist");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity paramsEntity = null;
		SJYZLog.v("GetSupplyTotalListTask", paramer.toString());
		try {
			paramsEntity = new StringEntity(paramer.toString(),
					HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(requestURL.req("/servlets/dr/goods"));
		httpPost.setEntity(paramsEntity);
		// The HttpJson wraps the prepared post; the JSON reply comes back to onPostExecute.
		execute(new HttpJson[] { new HttpJson(httpPost) });
	}

	@Override
	protected void onPostExecute(JSONObject jobj) {
		// Message 1 goes out before success is checked, so the receiver gets it ahead of both
		// message 3 and message 4.
		super.onPostExecute(jobj);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
		if (Helper.check(jobj)) {
			// Starts as an empty list so that a missing "respdata" or an empty "list" still sends
			// message 3 with an empty list rather than null.
			ArrayList<GoodsNeedInfo> goodsNeedList = new ArrayList<GoodsNeedInfo>();
			// optLong yields 0 when "time" is absent, so the Bundle then carries 0 as the server
			// time.
			long servetime = jobj.optLong("time");
			JSONObject dataObj = jobj.optJSONObject("respdata");
			JSONArray goodsNeedArr = dataObj != null ? dataObj.optJSONArray("list") : null;
			if (goodsNeedArr != null && goodsNeedArr.length() > 0) {
				goodsNeedList = initGoodsNeedList(goodsNeedArr);
			}
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 3;
                msg.obj = goodsNeedList;
                Bundle bundle = new Bundle();
                bundle.putLong("servertime", servetime);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
		} else {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 4;
                // The failure reason comes from Helper.getErrReason applied to the same reply.
                msg.obj = Helper.getErrReason(jobj);
                mHandler.sendMessage(msg);
            }
		}
	}

	/**
	 * Returns null only for a null array; onPostExecute calls it only with a non-empty array, so
	 * it gets a list there.
	 */
	private ArrayList<GoodsNeedInfo> initGoodsNeedList(JSONArray goodsNeedArr) {
		ArrayList<GoodsNeedInfo> goodsNeedList = null;
		if (goodsNeedArr != null) {
			goodsNeedList = new ArrayList<GoodsNeedInfo>();
			for (int i = 0; i < goodsNeedArr.length(); i++) {
				// Each route entry is parsed inside its own try block. If an element is not an
				// object, the whole entry is skipped, including any of its goods already parsed,
				// and the loop moves on to the next entry.
				try {
					JSONObject goodsNeedObj = goodsNeedArr.getJSONObject(i);
					JSONArray goodsArr = goodsNeedObj.optJSONArray("list");
					GoodsNeedInfo need = new GoodsNeedInfo();
					String recid = goodsNeedObj.optString("recid");
					need.setRecid(recid);
					need.setStartCity(goodsNeedObj.optString("startcity"));
					need.setStartCityCode(goodsNeedObj.optString("startcitycode"));
					need.setEndCity(goodsNeedObj.optString("endcity"));
					need.setEndCityCode(goodsNeedObj.optString("endcitycode"));
					// The count is read as sent by the server and is not worked out from the size
					// of the nested goods list.
					need.setCount(goodsNeedObj.optInt("count"));
					
					ArrayList<SupplyInfo> needGoodsList = new ArrayList<SupplyInfo>();
					// The goods list is set on the route only when the nested array has items;
					// otherwise the GoodsNeedInfo keeps whatever goods list it starts with.
					if (goodsArr != null && goodsArr.length()>0) {
						for (int j = 0;j < goodsArr.length();j++) {
							JSONObject goodsObj = goodsArr.getJSONObject(j);
							SupplyInfo supply = new SupplyInfo();
							supply.setRecId(goodsObj.optString("recid"));
							JSONObject splaceObj = goodsObj.optJSONObject("startplace");
							if (splaceObj != null) {
								LocationInfo splace = new LocationInfo();
								splace.setCity(splaceObj.optString("city"));
								// optDouble with a default of 0 gives 0 for a missing or
								// non-numeric coordinate.
								splace.setLng(splaceObj.optDouble("lng",0));
								splace.setLat(splaceObj.optDouble("lat",0));
								splace.setFullAddr(splaceObj.optString("address"));
								supply.setStartPlace(splace);
							}
							JSONObject eplaceObj = goodsObj.optJSONObject("endplace");
							if (eplaceObj != null) {
								LocationInfo eplace = new LocationInfo();
								eplace.setCity(eplaceObj.optString("city"));
								eplace.setLng(eplaceObj.optDouble("lng",0));
								eplace.setLat(eplaceObj.optDouble("lat",0));
								eplace.setFullAddr(eplaceObj.optString("address"));
								supply.setEndPlace(eplace);
							}
							supply.setGoodsDes(goodsObj.optString("goodsdes"));
							supply.setWeight1(goodsObj.optDouble("weight1",0));
							supply.setWeight2(goodsObj.optDouble("weight2",0));
							supply.setVolume1(goodsObj.optDouble("volume1",0));
							supply.setVolume2(goodsObj.optDouble("volume2",0));
							// A missing unit becomes 1, while most other numeric fields here fall
							// back to 0.
							supply.setUnit(goodsObj.optInt("unit",1));
							supply.setPrice(goodsObj.optDouble("price",0));
							supply.setPriceType(goodsObj.optInt("pricetype"));
							// optDouble without a default returns NaN when the key is missing. So
							// an item without "quantity" gets NaN, unlike weight1, which gets 0.
							// The same holds for "myquote" below.
							supply.setQuantity(goodsObj.optDouble("quantity"));
							supply.setLoadingTime(goodsObj.optLong("loadingtime"));
							supply.setCarTypeCode(goodsObj.optString("cartypecode"));
							supply.setCarType(goodsObj.optString("cartype"));
							supply.setCarLength(goodsObj.optDouble("carlength",0));
							supply.setMemo(goodsObj.optString("memo"));
							supply.setOnlyVehicle(goodsObj.optBoolean("onlyvehicle"));
							supply.setPayOffline(goodsObj.optBoolean("payoffline"));
							supply.setState(goodsObj.optInt("state"));
							// Enterprise and its staff are optional; when either object is absent,
							// the matching setter is not called.
							JSONObject enterpriseObj = goodsObj.optJSONObject("enterprise");
							if (enterpriseObj != null) {
								EnterpriseInfo enterprise = new EnterpriseInfo();
								enterprise.setRecid(enterpriseObj.optString("recid"));
								enterprise.setTelephone(enterpriseObj.optString("telephone"));
								enterprise.setName(enterpriseObj.optString("name"));
								enterprise.setContactway(enterpriseObj.optString("contactway"));
								enterprise.setLocation(enterpriseObj.optString("location"));
								enterprise.setGarden(enterpriseObj.optString("garden"));
								enterprise.setAddress(enterpriseObj.optString("address"));
								enterprise.setPhotoVersion(enterpriseObj.optLong("photover"));
								enterprise.setCredit(enterpriseObj.optDouble("credit",0));
								enterprise.setAttitude(enterpriseObj.optDouble("attitude",0));
								enterprise.setCertificated(enterpriseObj.optBoolean("iscertificated"));
								enterprise.setCooperated(enterpriseObj.optBoolean("cooperated"));
								enterprise.setHasClaim(enterpriseObj.optBoolean("hasclaim"));
								JSONObject staffObj = enterpriseObj.optJSONObject("staff");
								if (staffObj != null) {
									Staff staff = new Staff();
									staff.setRecid(staffObj.optString("recid"));
									staff.setName(staffObj.optString("name"));
									staff.setTelephone(staffObj.optString("telephone"));
									enterprise.setStaff(staff);
								}
								supply.setEnterprise(enterprise);
							}
							supply.setDistance(goodsObj.optInt("distance"));
							// The server's "version" field is stored through setRecver.
							supply.setRecver(goodsObj.optLong("version"));
							supply.setPublishTime(goodsObj.optLong("publishtime"));
							supply.setMyQuote(goodsObj.optDouble("myquote"));
							needGoodsList.add(supply);
						}
						need.setGoodsList(needGoodsList);
					}
					goodsNeedList.add(need);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return goodsNeedList;
	}
}
