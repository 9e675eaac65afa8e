/*
 * Loads one page of fuel cards for a waybill and posts them to the handler as a list. requestData
 * sends the waybill id and a start offset. onPostExecute parses each list item into an OilCard and
 * puts hasmore and the server time into the message's Bundle, so the caller can decide whether to
 * ask for the next page. Unlike the detail task, it declares no handler field of its own and
 * reports failures through the inherited createLogicErrorMsg.
 */
package com.cyvonia.kzwlg.driverclient.more.oilcard.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.oilcard.bean.OilCard;
import com.cyvonia.kzwlg.driverclient.util.Helper;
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
 * @类功能说明:加载油卡列表
 */
public class GetOilCardListTask extends BaseAsyncTask {
    /**
     * Used for the device identity and for the URL builder.
     */
    private SJYZApp app;

    public GetOilCardListTask(Context context, Handler handler,
                              HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> uuid_tasks) {
        super(context, handler, uuid_tasks);
        app = (SJYZApp) context.getApplicationContext();
    }

    /**
     * 请求数据
     *
     * @param waybillId 运单Id
     * @param offset 从第几张油卡开始
     */
    public void requestData(String waybillId, int offset) {

        // Sends {"identity": deviceId, "reqdata": {"waybillid": waybillId, "offset": offset}};
        // after 20 cards have loaded, the next call passes offset 20.
        JSONObject submit = new JSONObject();
        try {
            submit.put("identity", app.getDeviceId_2());
            JSONObject reqData = new JSONObject();
            reqData.put("waybillid", waybillId);
            reqData.put("offset", offset);
            submit.put("reqdata", reqData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SJYZLog.v("GetOilCardList", submit.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(submit.toString(), HTTP.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 生成HTTPPOST请求
        HttpPost post = new HttpPost(
                app.getRequestURL().req("/servlets/dr/oilcard/list"));
        post.setEntity(entity);
        execute(new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // This path does not consult isCancelled, so results are posted even for a cancelled task.
        if (Helper.check(result)) {
            // Falls back to the device clock when the reply has no time value.
            long servertime = result.optLong("time", System.currentTimeMillis());
            JSONObject respData = result.optJSONObject("respdata");
            // Substituting an empty object turns a missing respdata into an empty page with
            // hasmore false rather than an error.
            if (respData == null) respData = new JSONObject();
            JSONArray list = respData.optJSONArray("list");
            boolean hasmore = respData.optBoolean("hasmore");
            ArrayList<OilCard> tempList = new ArrayList<>();
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    try {
                        // A malformed item is logged and skipped, so the page may hold fewer cards
                        // than the server listed.
                        JSONObject object = list.getJSONObject(i);
                        OilCard bean = new OilCard();
                        bean.setRecid(object.optString("recid"));
                        bean.setCode(object.optString("code"));
                        bean.setDenomination(object.optDouble("denomination"));
                        // Only the fields a list row needs are read; state, toPayAmount and
                        // waybill keep their defaults.
                        bean.setTime(object.optLong("time"));
                        bean.setNeedRecharge(object.optBoolean("needrecharge"));
                        bean.setCompany(object.optString("company"));
                        tempList.add(bean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 0;
                // On this path obj is never null; an empty page arrives as an empty list.
                msg.obj = tempList;
                Bundle bundle = new Bundle();
                // The handler reads these two keys back through msg.getData().
                bundle.putBoolean("hasmore", hasmore);
                bundle.putLong("servertime", servertime);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                // The base class builds the error message from the failed result.
                Message msg = createLogicErrorMsg(result);
                mHandler.sendMessage(msg);
            }
        }
    }
}
