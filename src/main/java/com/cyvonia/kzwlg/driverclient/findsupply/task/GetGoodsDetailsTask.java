/*
 * Fetches the full details of one goods record and posts them as a SupplyInfo to the caller's
 * Handler. doRequest sends the device identity and the record id in reqdata to the details path.
 * onPostExecute first sends empty message 100, then on a passing check parses respdata through
 * initSupply and posts message 104 with the record and the server time in a Bundle. A failed check
 * posts 13715 with the server's error reason, and a parsing exception posts 13715 with a fixed
 * text.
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
 * 获取货源详情请求接口类
 * 
 */
public class GetGoodsDetailsTask extends BaseAsyncTask
{

    private SJYZApp app;

    private RequestURL requestURL;
    
    private Handler mHandler;

    public GetGoodsDetailsTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap)
    {
        super(context, handler, taskMap);
        app = (SJYZApp) context.getApplicationContext();
        requestURL = new RequestURL(context);
        mHandler = handler;
    }

    /**
     * supplyId goes into reqdata under recid; nothing is kept on the instance, so the callback
     * cannot tell which id was asked for.
     */
    public void doRequest(String supplyId)
    {
        StringEntity str_entity = null;
        
        JSONObject submit = new JSONObject();
        try
        {
            submit.put("identity", app.getDeviceId_2());
            
//            [identity ....]                                               
//            [reqdata                                                      
//              recid => ....     -- 货源id
//            ]                                                                                                                               
            
            JSONObject reqData = new JSONObject();
            reqData.put("recid", supplyId);
            
            submit.put("reqdata", reqData);
        } catch (JSONException e1)
        {
            // The exception is only printed and the request is still sent with whatever was added.
            e1.printStackTrace();
        }
        
        SJYZLog.d("GetSupplyById", submit.toString());
        try
        {
            str_entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e)
        {
            // If the entity cannot be built, str_entity stays null and is set on the request as
            // is.
            e.printStackTrace();
        }
        
        HttpPost request = new HttpPost(
                requestURL.req("/servlets/dr/goods/details"));
        request.setEntity(str_entity);

        execute(new HttpJson(request));

    }

    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);

        // Message 100 is sent before the result is checked, so the handler gets it on success and
        // failure alike, and always ahead of 104 or 13715.
        if(mHandler != null)
        {
            mHandler.sendEmptyMessage(100);
        }
        
        if(Helper.check(result))
        {       
            try
            {
                // Falls back to the device clock when the response has no numeric time field, so a
                // missing key never puts 0 into the Bundle.
                long servertime = result.optLong("time", System.currentTimeMillis());
                // A missing respdata throws here and lands in the catch below, which reports the
                // fixed text instead of the server's reason.
                JSONObject respData = result.getJSONObject("respdata");
                
                SupplyInfo supply = initSupply(respData);
                
                if(mHandler != null)
                {
                    Message msg = new Message();
                    msg.what = 104;
                    msg.obj = supply; 
                    Bundle bundle = new Bundle();
                    bundle.putLong("servertime", servertime);
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
                
            }
            catch(Exception e)
            {
                e.printStackTrace();
                if(mHandler != null)
                {
                    Message msg = new Message();
                    msg.what = 13715;
                    msg.obj = "服务器返回数据异常";
                    mHandler.sendMessage(msg);
                }
                
            }
        }
        else
        {
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 13715;
                msg.obj = Helper.getErrReason(result);
                mHandler.sendMessage(msg);
            }
        }
    }
    
    /**
     * Reads more than the search list does: a nested enterprise object, start and end place
     * objects with coordinates and full address, plus version, quantity, quote type, memo, state,
     * distance, own quote, goods type and fixed-price flag. The enterprise is only attached when
     * the enterprise object is present; otherwise the record's enterprise stays unset.
     */
    private SupplyInfo initSupply(JSONObject supplyObj) {

        JSONObject enterpriseObj = supplyObj
                .optJSONObject("enterprise");

        SupplyInfo supplyInfo = new SupplyInfo();

        // Created before the null check but only filled and attached inside it, so an absent
        // enterprise object leaves it unused.
        EnterpriseInfo enterprise = new EnterpriseInfo();
        if (enterpriseObj != null) {
            enterprise.setRecid(enterpriseObj.optString("recid"));
            enterprise.setTelephone(enterpriseObj
                    .optString("telephone"));
            enterprise.setName(enterpriseObj.optString("name"));
            enterprise.setContactway(enterpriseObj
                    .optString("contactway"));
            enterprise.setLocation(enterpriseObj
                    .optString("location"));
            enterprise.setGarden(enterpriseObj.optString("garden"));
            enterprise.setAddress(enterpriseObj
                    .optString("address"));
            enterprise.setPhotoVersion(enterpriseObj
                    .optLong("photover"));
            // credit, attitude, lng and lat default to 0 and the three document flags to false;
            // goodsofmonth and photover fall back to 0 when missing.
            enterprise.setCredit(enterpriseObj.optDouble("credit",
                    0));
            enterprise.setAttitude(enterpriseObj.optDouble(
                    "attitude", 0));
            enterprise.setHascorporation(enterpriseObj.optBoolean(
                    "hascorporation", false));
            enterprise.setHasbizlic(enterpriseObj.optBoolean(
                    "hasbizlic", false));
            enterprise.setHasorgcode(enterpriseObj.optBoolean(
                    "hasorgcode", false));
            enterprise.setLng(enterpriseObj.optDouble("lng", 0));
            enterprise.setLat(enterpriseObj.optDouble("lat", 0));
            enterprise.setGoodsOfMonth(enterpriseObj
                    .optInt("goodsofmonth"));
            enterprise.setCooperated(enterpriseObj
                    .optBoolean("cooperated"));
            enterprise.setHasClaim(enterpriseObj
                    .optBoolean("hasclaim"));
            enterprise.setAvatarFid(enterpriseObj
                    .optString("avatarfid"));
            supplyInfo.setEnterprise(enterprise);
        }

        supplyInfo.setRecId(supplyObj.optString("recid"));

        // The server field is named version but is stored through setRecver.
        supplyInfo.setRecver(supplyObj.optLong("version"));

        LocationInfo startCityPosition = new LocationInfo();
        startCityPosition.setCity(supplyObj.optString("startcity"));

        // startcity is set even when startplace is absent, so the city name survives without
        // coordinates; lat, lng and the full address then keep the LocationInfo defaults.
        JSONObject startPlaceObj = supplyObj.optJSONObject("startplace");
        if (startPlaceObj != null) {
            startCityPosition.setLat(startPlaceObj.optDouble("lat", 0));
            startCityPosition
                    .setLng(startPlaceObj.optDouble("lng", 0));
            startCityPosition.setFullAddr(startPlaceObj.optString("address"));
        }
        supplyInfo.setStartPlace(startCityPosition);

        LocationInfo endCityPosition = new LocationInfo();
        endCityPosition.setCity(supplyObj.optString("endcity"));

        // Same handling as the start place: the end city is always set and the coordinates only
        // when endplace is present.
        JSONObject endPlaceObj = supplyObj.optJSONObject("endplace");
        if (endPlaceObj != null) {
            endCityPosition.setLat(endPlaceObj.optDouble("lat", 0));
            endCityPosition.setLng(endPlaceObj.optDouble("lng", 0));
            endCityPosition.setFullAddr(endPlaceObj.optString("address"));
        }
        supplyInfo.setEndPlace(endCityPosition);

        supplyInfo.setGoodsDes(supplyObj.optString("goodsdes"));

        supplyInfo.setWeight1(supplyObj.optDouble("weight1", 0));
        supplyInfo.setWeight2(supplyObj.optDouble("weight2", 0));
        supplyInfo.setVolume1(supplyObj.optDouble("volume1", 0));
        supplyInfo.setVolume2(supplyObj.optDouble("volume2", 0));

        // A missing unit defaults to 1, while price defaults to 0 and pricetype to 0.
        supplyInfo.setUnit(supplyObj.optInt("unit", 1));
        supplyInfo.setPrice(supplyObj.optDouble("price", 0));
        supplyInfo.setPriceType(supplyObj.optInt("pricetype"));

        // optDouble with no default returns NaN when quantity is missing, unlike the other numeric
        // fields here that default to 0.
        supplyInfo.setQuantity(supplyObj.optDouble("quantity"));
        supplyInfo.setQuoteType(supplyObj.optInt("quotetype"));

        supplyInfo.setLoadingTime(supplyObj.optLong("loadingtime"));

        supplyInfo.setCarType(supplyObj.optString("cartype"));
        supplyInfo.setCarLength(supplyObj.optDouble("carlength", 0));

        supplyInfo.setMemo(supplyObj.optString("memo"));

        supplyInfo.setOnlyVehicle(supplyObj.optBoolean("onlyvehicle"));
        supplyInfo.setState(supplyObj.optInt("state"));

        supplyInfo.setPublishTime(supplyObj.optLong("publishtime"));

        // distance is read as an int, so a fractional value from the server is truncated, for
        // example 12.7 becomes 12.
        supplyInfo.setDistance(supplyObj.optInt("distance"));
        supplyInfo.setMyQuote(supplyObj.optDouble("myquote", 0));
        
        supplyInfo.setGoodstype(supplyObj.optInt("goodstype"));
        
        supplyInfo.setFixedPrice(supplyObj.optBoolean("isfixedprice"));

        return supplyInfo;

    }

}
