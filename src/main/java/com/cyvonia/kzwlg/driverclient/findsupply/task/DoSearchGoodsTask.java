/*
 * Searches goods records page by page and delivers the parsed list to the caller's Handler. Both
 * doRequest overloads build the same JSON body: the device identity plus a reqdata object with
 * optional filters, an offset and a fixed page size of 20. The second overload also adds
 * goodstype. onPostExecute reads the server time, the hasmore flag and the list array, converts
 * each entry to a SupplyInfo through initSupplyList, and posts message 101 with the list and a
 * Bundle holding hasmore and servertime. On a failed check it posts 13715 with the error reason,
 * then empty message 102.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询货源请求接口类
 * 
 */
public class DoSearchGoodsTask extends BaseAsyncTask
{

    private SJYZApp app;

    private RequestURL requestURL;
    
    private Handler mHandler;

    public DoSearchGoodsTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap)
    {
        super(context, handler, taskMap);
        app = (SJYZApp) context.getApplicationContext();
        requestURL = new RequestURL(context);
        mHandler = handler;
    }

    /**
     * Empty or null city and car type codes are left out of reqdata rather than sent as blank
     * strings, and carlength is only sent when above 1.0, so 0 or 1.0 means no length filter; for
     * example ("", "X", null, 0, 40) sends only endcitycode X, offset 40 and limit 20.
     */
    public void doRequest(String startcitycode, //始发地--城市编码 
                          String endcitycode, //目的地--城市编码
                          String cartypecode, //车型编码
                          double carlength, //车长（米）
                          int offset) //起始位置
    {
        StringEntity str_entity = null;
        
        JSONObject submit = new JSONObject();
        try
        {
            submit.put("identity", app.getDeviceId_2());
            
            JSONObject reqData = new JSONObject();
            
            if(!TextUtils.isEmpty(startcitycode))
            {
            	reqData.put("startcitycode", startcitycode);
            }
            
            if(!TextUtils.isEmpty(endcitycode))
            {
            	reqData.put("endcitycode", endcitycode);
            }
            
            if(!TextUtils.isEmpty(cartypecode))
            {
            	reqData.put("cartypecode", cartypecode);
            }
            
            if(carlength > 1.0){
            	reqData.put("carlength", carlength);
            }
            
            // offset is always sent, even when it is 0, while limit is fixed at 20 here, so
            // callers cannot change the page size.
            reqData.put("offset", offset);
            reqData.put("limit", 20);
            
            submit.put("reqdata", reqData);
            
        } catch (JSONException e1)
        {
            // The exception is only printed; the request is still sent with the keys added so far.
            e1.printStackTrace();
        }
        
        SJYZLog.v("DoSearchGoodsTask", submit.toString());
        try
        {
            str_entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e)
        {
            // A failed entity leaves str_entity null, and it is set on the request unchanged.
            e.printStackTrace();
        }
        
        HttpPost request = new HttpPost(
                requestURL.req("/servlets/dr/goods/search"));
        request.setEntity(str_entity);

        execute(new HttpJson(request));

    }
    
    /**
     * Same as the five-argument overload except that goodstype is always added to reqdata, with no
     * check for a default value; the filter rules for the other fields are copied, so a change to
     * one overload's filters needs the same change in the other.
     */
    public void doRequest(String startcitycode, //始发地--城市编码 
            String endcitycode, //目的地--城市编码
            String cartypecode, //车型编码
            double carlength, //车长（米）
            int offset, //起始位置
            int goodstype) //货源类型
	{
		StringEntity str_entity = null;
		
		JSONObject submit = new JSONObject();
		try
		{
			submit.put("identity", app.getDeviceId_2());
			
			JSONObject reqData = new JSONObject();
			
            if(!TextUtils.isEmpty(startcitycode))
            {
            	reqData.put("startcitycode", startcitycode);
            }
            
            if(!TextUtils.isEmpty(endcitycode))
            {
            	reqData.put("endcitycode", endcitycode);
            }
            
            if(!TextUtils.isEmpty(cartypecode))
            {
            	reqData.put("cartypecode", cartypecode);
            }
            
            if(carlength > 1.0){
            	reqData.put("carlength", carlength);
            }
            
            reqData.put("goodstype", goodstype);
            reqData.put("offset", offset);
			reqData.put("limit", 20);
			
			submit.put("reqdata", reqData);
			
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		
		SJYZLog.v("DoSearchGoodsTask", submit.toString());
		try
		{
			str_entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		HttpPost request = new HttpPost(
				requestURL.req("/servlets/dr/goods/search"));
		request.setEntity(str_entity);
		
		execute(new HttpJson(request));
		
	}

    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);

        if(Helper.check(result))
        {
            try
            {
                // Starts as an empty list so message 101 still carries a non-null list when the
                // response has no list array or an empty one.
                ArrayList<SupplyInfo> supplyList = new ArrayList<SupplyInfo>();
                // optLong yields 0 when the response has no numeric time field; unlike
                // GetGoodsDetailsTask there is no fallback to the device clock.
                long serverTime = result.optLong("time");
                // getJSONObject throws when respdata is missing; the catch below only prints it,
                // so in that case no message at all reaches the handler.
                JSONObject respData = result.getJSONObject("respdata");
                // A missing hasmore reads as false.
                boolean hasmore = respData.optBoolean("hasmore");
                JSONArray list = respData.optJSONArray("list");
                
                if((list!=null) && (list.length() > 0))
                {
                    supplyList = initSupplyList(list);
                }
                
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = supplyList;
                    Bundle data = new Bundle();
                    data.putBoolean("hasmore", hasmore);
                    data.putLong("servertime", serverTime);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
        }
        else
        {
            if (mHandler != null) {
                Message msg = new Message();
                // The error message is queued first and the empty 102 right after on the same
                // handler, so they arrive in that order.
                msg.what = 13715;
                msg.obj = Helper.getErrReason(result);
                mHandler.sendMessage(msg);
                
                mHandler.sendEmptyMessage(102);
            }
        }
    }
    
    /**
     * Maps each list entry to a SupplyInfo using only the summary fields the search list carries,
     * with no coordinates or memo as the details task reads. An entry that is not a JSON object
     * throws inside the loop, is printed and skipped, so the returned list can be shorter than the
     * array. A null array returns null, though the only caller here passes a non-empty one.
     */
    private ArrayList<SupplyInfo> initSupplyList(JSONArray list)
    {
        ArrayList<SupplyInfo> supplyList = null;
        
        if (list != null) {
            supplyList = new ArrayList<SupplyInfo>();
            for (int i = 0; i < list.length(); i++) {
                try {
                	JSONObject supplyObj = list.getJSONObject(i);
                	
                	SupplyInfo supplyInfo = new SupplyInfo();
                    supplyInfo.setRecId(supplyObj.optString("recid"));
                    
                    LocationInfo startCityPosition = new LocationInfo();
                    startCityPosition.setCity(supplyObj.optString("startcity"));
                    supplyInfo.setStartPlace(startCityPosition);
                    
                    LocationInfo endCityPosition = new LocationInfo();
                    endCityPosition.setCity(supplyObj.optString("endcity"));
                    supplyInfo.setEndPlace(endCityPosition);
                    
                    EnterpriseInfo enterprise = new EnterpriseInfo();
                    enterprise.setName(supplyObj.optString("enname"));
                    enterprise.setHasClaim(supplyObj.optBoolean("hasclaim"));
                    supplyInfo.setEnterprise(enterprise);
                    
                    supplyInfo.setGoodsDes(supplyObj.optString("goodsdes"));
                    // Missing weights, volumes, price and car length default to 0 and unit to 1;
                    // pricetype, loadingtime and publishtime fall back to 0, and missing string
                    // fields become empty strings.
                    supplyInfo.setWeight1(supplyObj.optDouble("weight1", 0));
                    supplyInfo.setWeight2(supplyObj.optDouble("weight2", 0));
                    supplyInfo.setVolume1(supplyObj.optDouble("volume1", 0));
                    supplyInfo.setVolume2(supplyObj.optDouble("volume2", 0));
                    supplyInfo.setUnit(supplyObj.optInt("unit", 1));
                    
                    supplyInfo.setPrice(supplyObj.optDouble("price", 0));
                    supplyInfo.setPriceType(supplyObj.optInt("pricetype"));
                    
                    supplyInfo.setLoadingTime(supplyObj.optLong("loadingtime"));
                    
                    supplyInfo.setCarType(supplyObj.optString("cartype"));
                    supplyInfo.setCarLength(supplyObj.optDouble("carlength", 0));
                    
                    supplyInfo.setPublishTime(supplyObj.optLong("publishtime"));
                    supplyInfo.setHasquote(supplyObj.optBoolean("hasquote"));

                    supplyList.add(supplyInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return supplyList;
    }
    
}
