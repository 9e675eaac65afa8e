/*
 * Fetches the full details of one cargo listing from the server by its record id and passes the
 * parsed result to a Handler. doRequest builds a JSON body with the device identity and the id,
 * posts it to the getbyid path and starts the task. onPostExecute receives the server JSON and
 * always sends what 100 first. It then sends either a SupplyInfo with the server time (what 104)
 * or an error text (what 13715). initSupply maps a supply JSON object onto SupplyInfo, and other
 * code can reach it through initSupplyObj.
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
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据货源ID到服务器获取货源详细的异步任务类
 * 
 */
public class GetSupplyByIdTask extends BaseAsyncTask {

    /**
     * Application object, used here only for the device identity sent with each request.
     */
    private SJYZApp app;
    /**
     * Turns a servlet path into the full request URL.
     */
    private RequestURL requestURL;
    /**
     * Kept here as well as passed to the base class so onPostExecute can post results; every send
     * checks it for null first, so with no handler the results go nowhere.
     */
    private Handler mHandler;

    public GetSupplyByIdTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> global) {
        super(context, handler, global);
        app = (SJYZApp) context.getApplicationContext();
        requestURL = new RequestURL(context);
        this.mHandler = handler;
    }

    /**
     * 请求货源详情信息
     * 
     * @param recid 货源记录ID
     */
    public void doRequest(final String recid) {
        // The body has the shape {"identity": ..., "reqdata": {"recid": ...}}; a JSONException is
        // only printed, and the request still goes out with whatever keys were added before it.
        JSONObject submit = new JSONObject();

        try {
            submit.put("identity", app.getDeviceId_2());// 设备标识

            JSONObject reqData = new JSONObject();// 内容
            reqData.put("recid", recid);
            submit.put("reqdata", reqData);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        StringEntity entity = null;
        SJYZLog.d("GetSupplyById", submit.toString());
        try {
            entity = new StringEntity(submit.toString(), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is resolved by RequestURL, and execute starts the task with the wrapped post.
        HttpPost post = new HttpPost(requestURL.req("/servlets/dr/goods/getbyid"));
        post.setEntity(entity);

        execute(new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (mHandler != null) {
            // what 100 is sent before the result is checked, so the receiver gets it on success,
            // on a parse failure and on a server error alike.
            mHandler.sendEmptyMessage(100);
        }
        if (Helper.check(result)) {
            try {
                // If the response has no "time" field, the device's current clock is used instead,
                // so servertime never falls back to 0.
                long servertime = result.optLong("time", System.currentTimeMillis());
                // getJSONObject throws when respdata is missing or is not an object; that lands in
                // the catch below and becomes a what 13715 message rather than a crash.
                JSONObject respData = result.getJSONObject("respdata");
                SupplyInfo supply = initSupply(respData);
                if (mHandler != null) {
                    // The success message carries the SupplyInfo as obj and the server time under
                    // the "servertime" key of its data Bundle.
                    Message msg = new Message();
                    msg.what = 104;
                    msg.obj = supply;
                    Bundle bundle = new Bundle();
                    bundle.putLong("servertime", servertime);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while reading or parsing the payload is reported with this fixed
                // text instead of the server's own reason.
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = 13715;
                    msg.obj = "服务器返回数据异常";
                    mHandler.sendMessage(msg);
                }
            }
        } else {
            // Helper.check rejected the response, so the reason text is taken from the same result
            // by Helper.getErrReason.
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 13715;
                msg.obj = Helper.getErrReason(result);
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 由服务器返回的货源JSON初始化货源，没有货源时返回null
     */
    public static SupplyInfo initSupplyObj(JSONObject supplyObj) {
        // Null-tolerant entry point for other code; initSupply itself dereferences its argument at
        // once.
        if (supplyObj == null) {
            return null;
        }
        return initSupply(supplyObj);
    }

    /**
     * 初始化货源
     */
    private static SupplyInfo initSupply(JSONObject supplyObj) {

        // The opt calls never throw for a missing key: absent strings become "", absent ints and
        // longs 0, absent booleans false, and doubles take the default given here.
        JSONObject enterpriseObj = supplyObj.optJSONObject("enterprise");
        SupplyInfo supplyInfo = new SupplyInfo();
        EnterpriseInfo enterprise = new EnterpriseInfo();

        // Without an "enterprise" object setEnterprise is never called, and the EnterpriseInfo
        // built above is discarded.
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
            enterprise.setAvatarFid(enterpriseObj.optString("avatarfid"));
            supplyInfo.setEnterprise(enterprise);
        }

        supplyInfo.setRecId(supplyObj.optString("recid"));
        supplyInfo.setRecver(supplyObj.optLong("version"));

        // Start and end locations are always created and attached, even when the place object is
        // missing. The city name comes from the top-level startcity and endcity keys. Coordinates
        // default to 0.0 and the address to "".
        LocationInfo startCityPosition = new LocationInfo();
        startCityPosition.setCity(supplyObj.optString("startcity"));

        JSONObject startPlaceObj = supplyObj.optJSONObject("startplace");
        if (startPlaceObj != null) {
            startCityPosition.setLat(startPlaceObj.optDouble("lat", 0.0));
            startCityPosition.setLng(startPlaceObj.optDouble("lng", 0.0));
            startCityPosition.setFullAddr(startPlaceObj.optString("address"));
        }

        supplyInfo.setStartPlace(startCityPosition);

        LocationInfo endCityPosition = new LocationInfo();
        endCityPosition.setCity(supplyObj.optString("endcity"));
        JSONObject endPlaceObj = supplyObj.optJSONObject("endplace");
        if (endPlaceObj != null) {
            endCityPosition.setLat(endPlaceObj.optDouble("lat", 0.0));
            endCityPosition.setLng(endPlaceObj.optDouble("lng", 0.0));
            endCityPosition.setFullAddr(endPlaceObj.optString("address"));
        }

        supplyInfo.setEndPlace(endCityPosition);

        supplyInfo.setGoodsDes(supplyObj.optString("goodsdes"));

        supplyInfo.setWeight1(supplyObj.optDouble("weight1", 0.0));
        supplyInfo.setWeight2(supplyObj.optDouble("weight2", 0.0));
        supplyInfo.setVolume1(supplyObj.optDouble("volume1", 0.0));
        supplyInfo.setVolume2(supplyObj.optDouble("volume2", 0.0));
        // unit defaults to 1 rather than 0 when the server omits it.
        supplyInfo.setUnit(supplyObj.optInt("unit", 1));
        supplyInfo.setPrice(supplyObj.optDouble("price", 0.0));
        supplyInfo.setPriceType(supplyObj.optInt("pricetype"));
        // optDouble without a default returns NaN for a missing quantity, unlike the 0.0 fallbacks
        // around it.
        supplyInfo.setQuantity(supplyObj.optDouble("quantity"));
        supplyInfo.setQuoteType(supplyObj.optInt("quotetype"));
        supplyInfo.setLoadingTime(supplyObj.optLong("loadingtime"));
        supplyInfo.setCarType(supplyObj.optString("cartype"));
        supplyInfo.setCarLength(supplyObj.optDouble("carlength", 0.0));

        supplyInfo.setMemo(supplyObj.optString("memo"));
        supplyInfo.setOnlyVehicle(supplyObj.optBoolean("onlyvehicle"));
        supplyInfo.setState(supplyObj.optInt("state"));
        supplyInfo.setPublishTime(supplyObj.optLong("publishtime"));
        supplyInfo.setDistance(supplyObj.optInt("distance"));

        supplyInfo.setMyQuote(supplyObj.optDouble("myquote", 0.0));
        return supplyInfo;
    }
}
