/*
 * Queries the complaint on a waybill and delivers it to the handler as one ComplainBean. exe posts
 * reqdata.recid to the querycomplain endpoint. When a handler is set, onPostExecute sends 111,
 * then either 110 with the bean or 13715 with the error reason. The bean combines three parts of
 * respdata: the top-level state, amount and appeal flag; the driver's own complaint with its
 * attachments; and the handling result.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.ComplainBean;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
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

public class QueryComplainTask extends BaseAsyncTask {

    private RequestURL requestURL;
    private SJYZApp app;

    public QueryComplainTask(Context context, Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
        super(context,handler,list);
        app = (SJYZApp) context.getApplicationContext();
        requestURL = new RequestURL(context);
    }
    /**
     * The waybill id is sent as recid, the same key the single-waybill request uses.
     */
    public void exe(String waybillid) {
        JSONObject submit = new JSONObject();
        try {
            submit.put("identity", app.getDeviceId_2());
            JSONObject reqdata = new JSONObject();
            reqdata.put("recid", waybillid);
            submit.put("reqdata",reqdata);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SJYZLog.d("QueryComplain",submit.toString());
        HttpPost post = new HttpPost(
                requestURL.req("/servlets/dr/waybill/querycomplain"));
        post.setEntity(entity);
        execute(new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(111);
        }
        if (Helper.check(result)) {
            JSONObject respdata = result.optJSONObject("respdata");
            // A missing respdata is replaced with an empty object, so a bean is still built and
            // sent with defaults: state 0, otherAmount NaN and appeal false.
            if(respdata == null){
                respdata = new JSONObject();

            }
            ComplainBean cBean = new ComplainBean();
            ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
            //投诉处理的结果
            
            cBean.setState(respdata.optInt("state"));
            // Three separate amount keys feed different fields. Top-level amount goes to
            // otherAmount, mycomplain.amount goes to amount (0 when missing), and
            // dealresult.amount goes to the deal amount (NaN when missing).
            cBean.setOtherAmount(respdata.optDouble("amount"));
            cBean.setAppeal(respdata.optBoolean("isappeal"));
            //添加投诉的基本信息
            JSONObject mycomplain = respdata.optJSONObject("mycomplain");
            if(mycomplain != null){
                cBean.setReason(mycomplain.optString("reason"));
                cBean.setAmount(mycomplain.optDouble("amount",0));
                JSONArray enclosure = mycomplain.optJSONArray("enclosure");
                 // An attachment entry that is not an object makes getJSONObject throw and is
                 // skipped. The remaining files keep their order.
                 if (enclosure != null) {
                         for (int i=0;i<enclosure.length();i++) {
                                    try {
                                    JSONObject jsObject = enclosure.getJSONObject(i);
                                    FileBean fileBean = new FileBean();
                                    fileBean.setFid(jsObject.optString("fid"));
                                    fileBean.setFileName(jsObject.optString("name"));
                                    fileBean.setMd5(jsObject.optString("md5"));
                                    fileBean.setSize(jsObject.optLong("size"));
                                    fileBean.setType(jsObject.optInt("type"));
                                    fileBean.setDownloadUrl(jsObject.optString("url"));
                                    fileBeans.add(fileBean);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                         }
                     }
                 }
            JSONObject dealresult = respdata.optJSONObject("dealresult");
            //对数据的结果信息进行处理
            
            if(dealresult != null){
                // Without dealresult, the result and deal amount setters are never called.
                cBean.setResult(dealresult.optString("result"));
                cBean.setDealAmout(dealresult.optDouble("amount"));
                
            }
            // Always called, so the list is empty, never null, when there is no mycomplain or no
            // enclosure.
            cBean.setFileBeans(fileBeans);
            if (mHandler != null) {
                 Message msg = new Message();
                 msg.obj = cBean;
                 // Uses the same 110 code as the list task, but obj here is a single ComplainBean
                 // and no bundle is attached.
                 msg.what = 110;
                 mHandler.sendMessage(msg);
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

}
