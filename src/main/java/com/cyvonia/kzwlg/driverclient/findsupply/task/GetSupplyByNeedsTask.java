/*
 * Searches the server for cargo listings between two city codes, asking for 20 at a time from a
 * given offset, and passes the parsed list to a Handler. doRequest saves the fuzzy flag and the
 * offset in fields, posts a JSON body to the search path and starts the task. onPostExecute reads
 * those fields back, so they describe the request most recently issued by this instance. On
 * success it sends what 101 with a list of SupplyInfo and puts hasmore, isfuzzy and servertime in
 * the Bundle. On a rejected response it sends an error message with the server's reason, followed
 * by an empty what 102.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据用户发布需求到服务器异步查询货源信息的任务类
 * 
 */
public class GetSupplyByNeedsTask extends BaseAsyncTask {
    /**
     * Application object, used here only for the device identity sent with the request.
     */
    private SJYZApp app;
    /**
     * Turns the search path into the full request URL.
     */
    private RequestURL requestURL;
    /**
     * Kept here for onPostExecute; every send checks it for null first.
     */
    private Handler mHandler;
    /**
     * Set by doRequest and read in onPostExecute, both to echo isfuzzy in the success Bundle and
     * to choose the error code.
     */
    private boolean isFuzzy;
    /**
     * Offset of the requested window; it is read back only to test against 0 when the error code
     * is chosen.
     */
    private int offset;

    public GetSupplyByNeedsTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> global) {
        super(context, handler, global);
        app = (SJYZApp) context.getApplicationContext();
        requestURL = new RequestURL(context);
        this.mHandler = handler;
    }

    /**
     * 请求服务器查找货源的方法
     * 
     * @param startCity 需求发起城市
     * @param endCity 需求目标城市
     * @param isFuzzy 是否进行模糊查询
     * @param offset 偏移量
     */
    public void doRequest(String startCity, String endCity, final boolean isFuzzy, final int offset) {
        // These must be assigned before execute below, because onPostExecute reads the fields, not
        // the arguments.
        this.isFuzzy = isFuzzy;
        this.offset = offset;
        JSONObject submit = new JSONObject();

        try {
            submit.put("identity", app.getDeviceId_2());// 设备标识

            // reqdata carries the two city codes, the window (the caller's offset plus a limit
            // fixed at 20) and the fuzzy flag.
            JSONObject reqData = new JSONObject();// 内容
            reqData.put("startcitycode", startCity);
            reqData.put("endcitycode", endCity);
            reqData.put("offset", offset);
            reqData.put("limit", 20);
            reqData.put("isfuzzy", isFuzzy);
            submit.put("reqdata", reqData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        StringEntity entity = null;
        SJYZLog.v("DoSearchGoodsTask", submit.toString());
        try {
            entity = new StringEntity(submit.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same request pattern as the other tasks, with the search path.
        HttpPost post = new HttpPost(requestURL.req("/servlets/dr/goods/search"));
        post.setEntity(entity);

        execute(new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            try {
                // Starts as an empty list, so the handler receives an empty list rather than null
                // when "list" is missing or empty.
                ArrayList<SupplyInfo> supplyList = new ArrayList<SupplyInfo>();
                // Without a "time" field, serverTime is 0 here; there is no fallback to the device
                // clock.
                long serverTime = result.optLong("time");
                JSONObject respData = result.getJSONObject("respdata");
                // hasmore is false when the key is absent.
                boolean hasmore = respData.optBoolean("hasmore");
                JSONArray list = respData.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    supplyList = initSupplyList(list);
                }

                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = supplyList;
                    Bundle data = new Bundle();
                    data.putBoolean("hasmore", hasmore);
                    data.putBoolean("isfuzzy", isFuzzy);
                    data.putLong("servertime", serverTime);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mHandler != null) {
                Message msg = new Message();
                // 首次模糊查询失败时使用单独的消息
                if (isFuzzy && offset == 0) {
                    msg.what = 200;
                } else {
                    // Example: a fuzzy search at offset 20, or a non-fuzzy search at offset 0,
                    // gets 13715; only a fuzzy search at offset 0 gets 200.
                    msg.what = 13715;
                }
                msg.obj = Helper.getErrReason(result);
                mHandler.sendMessage(msg);

                // Sent after the error message on both error paths, as a second, empty signal.
                mHandler.sendEmptyMessage(102);
            }
        }
    }

    /**
     * Turns each array element into a SupplyInfo. Each element is parsed inside its own try/catch,
     * so a malformed entry is skipped and the rest still arrive, and the list can be shorter than
     * the array. It returns null only for a null array, and onPostExecute never passes one.
     */
    private ArrayList<SupplyInfo> initSupplyList(JSONArray list) {
        ArrayList<SupplyInfo> supplyList = null;
        if (list != null) {
            supplyList = new ArrayList<SupplyInfo>();
            for (int i = 0; i < list.length(); i++) {
                try {
                    JSONObject supplyObj = list.getJSONObject(i);
                    JSONObject enterpriseObj = supplyObj.optJSONObject("enterprise");
                    SupplyInfo supplyInfo = new SupplyInfo();
                    EnterpriseInfo enterprise = new EnterpriseInfo();
                    // The enterprise is attached only when the element has an "enterprise" object.
                    if (enterpriseObj != null) {
                        enterprise.setRecid(enterpriseObj.optString("recid"));
                        enterprise.setTelephone(enterpriseObj.optString("telephone"));
                        enterprise.setName(enterpriseObj.optString("name"));
                        enterprise.setContactway(enterpriseObj.optString("contactway"));
                        enterprise.setLocation(enterpriseObj.optString("location"));
                        enterprise.setGarden(enterpriseObj.optString("garden"));
                        enterprise.setAddress(enterpriseObj.optString("address"));
                        enterprise.setPhotoVersion(enterpriseObj.optLong("photover"));
                        enterprise.setCredit(enterpriseObj.optDouble("credit", 0.0));
                        enterprise.setAttitude(enterpriseObj.optDouble("attitude", 0.0));
                        enterprise.setCertificated(enterpriseObj.optBoolean("iscertificated", false));
                        enterprise.setLng(enterpriseObj.optDouble("lng", 0.0));
                        enterprise.setLat(enterpriseObj.optDouble("lat", 0.0));
                        enterprise.setGoodsOfMonth(enterpriseObj.optInt("goodsofmonth"));
                        enterprise.setCooperated(enterpriseObj.optBoolean("cooperated"));
                        enterprise.setHasClaim(enterpriseObj.optBoolean("hasclaim"));

                        // The optional staff contact is nested inside the enterprise object and is
                        // set only when present.
                        JSONObject staffObj = enterpriseObj.optJSONObject("staff");
                        if (staffObj != null) {
                            Staff staff = new Staff();
                            staff.setRecid(staffObj.optString("recid"));
                            staff.setName(staffObj.optString("name"));
                            staff.setTelephone(staffObj.optString("telephone"));
                            enterprise.setStaff(staff);
                        }

                        supplyInfo.setEnterprise(enterprise);
                    }

                    supplyInfo.setRecId(supplyObj.optString("recid"));
                    supplyInfo.setRecver(supplyObj.optLong("version"));

                    // A location is created only when its place object exists, and the city is
                    // read from inside that object. A listing without startplace or endplace
                    // therefore has that location left unset.
                    JSONObject startPlaceObj = supplyObj.optJSONObject("startplace");
                    if (startPlaceObj != null) {
                        LocationInfo startCityPosition = new LocationInfo();
                        startCityPosition.setLat(startPlaceObj.optDouble("lat", 0.0));
                        startCityPosition.setLng(startPlaceObj.optDouble("lng", 0.0));
                        startCityPosition.setCity(startPlaceObj.optString("city"));
                        startCityPosition.setFullAddr(startPlaceObj.optString("address"));
                        supplyInfo.setStartPlace(startCityPosition);
                    }

                    JSONObject endPlaceObj = supplyObj.optJSONObject("endplace");
                    if (endPlaceObj != null) {
                        LocationInfo endCityPosition = new LocationInfo();
                        endCityPosition.setLat(endPlaceObj.optDouble("lat", 0.0));
                        endCityPosition.setLng(endPlaceObj.optDouble("lng", 0.0));
                        endCityPosition.setCity(endPlaceObj.optString("city"));
                        endCityPosition.setFullAddr(endPlaceObj.optString("address"));
                        supplyInfo.setEndPlace(endCityPosition);
                    }

                    supplyInfo.setGoodsDes(supplyObj.optString("goodsdes"));
                    supplyInfo.setWeight1(supplyObj.optDouble("weight1", 0.0));
                    supplyInfo.setWeight2(supplyObj.optDouble("weight2", 0.0));
                    supplyInfo.setVolume1(supplyObj.optDouble("volume1", 0.0));
                    supplyInfo.setVolume2(supplyObj.optDouble("volume2", 0.0));
                    // unit defaults to 1 rather than 0 when absent.
                    supplyInfo.setUnit(supplyObj.optInt("unit", 1));
                    supplyInfo.setPrice(supplyObj.optDouble("price", 0.0));
                    supplyInfo.setPriceType(supplyObj.optInt("pricetype"));
                    // With no default given, a missing quantity becomes NaN.
                    supplyInfo.setQuantity(supplyObj.optDouble("quantity"));

                    // quotetype and avatarfid are not read from list items, only from the detail
                    // response.
                    supplyInfo.setLoadingTime(supplyObj.optLong("loadingtime"));
                    supplyInfo.setCarType(supplyObj.optString("cartype"));
                    supplyInfo.setCarLength(supplyObj.optDouble("carlength", 0.0));

                    supplyInfo.setMemo(supplyObj.optString("memo"));
                    supplyInfo.setOnlyVehicle(supplyObj.optBoolean("onlyvehicle"));
                    supplyInfo.setState(supplyObj.optInt("state"));
                    supplyInfo.setPublishTime(supplyObj.optLong("publishtime"));
                    supplyInfo.setDistance(supplyObj.optInt("distance"));

                    supplyInfo.setMyQuote(supplyObj.optDouble("myquote", 0.0));
                    // An item is added only after every field is set, so an exception above leaves
                    // the whole element out.
                    supplyList.add(supplyInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both branches return supplyList: the filled list here, or null when the array was
            // null.
            return supplyList;
        } else {
            return supplyList;
        }
    }

}
