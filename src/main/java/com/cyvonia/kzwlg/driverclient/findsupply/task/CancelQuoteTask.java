/*
 * Sends a request to cancel a quote on one goods record and reports the outcome to the caller's
 * Handler. doRequest stores the goods id, builds a JSON body with the device identity and a
 * reqdata object holding that id, POSTs it as UTF-8 to the cancel path and starts the task through
 * execute. When the response arrives, onPostExecute sends message 0 with the stored goods id on
 * success, or message 2 with the error reason otherwise.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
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
 * 取消报价请求接口类
 * 
 */
public class CancelQuoteTask extends BaseAsyncTask
{

    private SJYZApp app;

    private RequestURL requestURL;
    
    private Handler mHandler;
    
    /**
     * Kept from doRequest so onPostExecute can hand it back in the success message, because the
     * response is not read for it; a second doRequest on the same instance overwrites it.
     */
    private String goodsId;//货源id

    public CancelQuoteTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap)
    {
        super(context, handler, taskMap);
        app = (SJYZApp) context.getApplicationContext();
        requestURL = new RequestURL(context);
        // Both branches of onPostExecute check this for null, so a null handler just means no
        // result is delivered.
        mHandler = handler;
    }

    public void doRequest(String goodsId)
    {
    	this.goodsId = goodsId;
        StringEntity str_entity = null;
        JSONObject submit = new JSONObject();
        
//        [identity ....]
//        [reqdata 
//          goods 	  => 货源id
//        ]
        
        try
        {
            submit.put("identity", app.getDeviceId_2());
            
            JSONObject reqData = new JSONObject();
            reqData.put("goods", goodsId);
            
            submit.put("reqdata", reqData);
            
        } catch (JSONException e1)
        {
            // The exception is only printed, and the request still goes out with whatever keys
            // were added before it.
            e1.printStackTrace();
        }
        SJYZLog.d("CancelQuoteTask", submit.toString());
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
                requestURL.req("/servlets/dr/goods/quote/cancel"));
        request.setEntity(str_entity);

        execute(new HttpJson(request));
    }

    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        
        // When Helper.check rejects the result, the reason from Helper.getErrReason is sent as
        // message 2 instead of the goods id.
        if(Helper.check(result))
        {
        	if (mHandler != null) {
    			Message msg = new Message();
    			msg.what = 0;
    			msg.obj = goodsId;
				mHandler.sendMessage(msg);
    		}
        }
        else
        {
        	if (mHandler != null) {
        		Message msg = new Message();
        		msg.what = 2;
        		msg.obj = Helper.getErrReason(result);
        		mHandler.sendMessage(msg);
        	}
        }
    }

}
