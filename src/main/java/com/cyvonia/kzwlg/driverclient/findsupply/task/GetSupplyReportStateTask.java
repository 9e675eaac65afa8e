/*
 * Asks the server whether a goods record has been reported and tells the Handler with message 109
 * carrying a Boolean. doRequest builds the identity and reqdata body with the goods id under recid
 * and POSTs it to the report state path taken from the app's RequestURL. onPostExecute does
 * nothing if the task was cancelled; otherwise it sends the isreport flag on success and false on
 * every failure path.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 货源是否被成功举报任务类
 * 
 */
public class GetSupplyReportStateTask extends BaseAsyncTask
{

    private SJYZApp app = null;
    
    public GetSupplyReportStateTask(
            Context context,
            Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskMap
            )
    {
        super(context, handler, taskMap);
        app = (SJYZApp)context.getApplicationContext();
    }
    
    /**
     * Only goods is placed in reqdata; the identity comes from the app's device id.
     */
    public void doRequest(String device, String goods) {
        
        JSONObject submit = new JSONObject();
        
        try
        {
            submit.put("identity", app.getDeviceId_2());
            
//            [identity ...]
//            [reqdata
//              recid => ...             -- 货源id
//            ]
            JSONObject reqData = new JSONObject();
            reqData.put("recid", goods);
            
            submit.put("reqdata", reqData);
            
        } catch (Exception e)
        {
            // Catches any exception, not only JSONException, and still sends the body built so
            // far.
            e.printStackTrace();
        }
        
        SJYZLog.v("GetSupplyReportState",submit.toString());
        
        StringEntity str_entity = null;
        try
        {
            str_entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // The URL comes from the app-wide RequestURL rather than a per-task instance as in the
        // other tasks.
        HttpPost request = new HttpPost(
                app.getRequestURL().req("/servlets/dr/goods/report/state"));
        request.setEntity(str_entity);
        execute(new HttpJson(request));
    }
    
    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        // A cancelled task sends nothing, so the handler gets no 109 at all in that case.
        if(!isCancelled())
        {
            if(Helper.check(result))
            {                
                Message msg = new Message();
                
                // isreport: 是否已举报
                boolean isReport = false;
                // isReport stays false if respdata is missing, and optBoolean gives false when
                // isreport is absent, so message 109 always carries a Boolean.
                try {
                    isReport = result.getJSONObject("respdata").optBoolean("isreport", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg.obj = isReport;
                msg.what = 109;
                mHandler.sendMessage(msg);
            }
            else
            {
            	// A failed check also reports false, so the handler cannot tell a failed request
            	// from a record that has not been reported.
            	Message msg = new Message();  
            	msg.obj = false;
                msg.what = 109;
                mHandler.sendMessage(msg);
            }
        }
    }

}
