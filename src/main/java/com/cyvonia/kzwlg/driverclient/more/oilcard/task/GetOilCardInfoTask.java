/*
 * Fetches one fuel card's details by record id and turns the JSON reply into an OilCard, with a
 * nested WaybillInfo when the reply includes a waybill. request builds the POST body and calls
 * execute with it. onPostExecute then parses the reply and posts one Message to the handler given
 * at construction. That message has what 0 with the card as obj, or what 13715 with an error
 * string as obj. Once the task is cancelled, nothing is posted.
 */
package com.cyvonia.kzwlg.driverclient.more.oilcard.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.oilcard.bean.OilCard;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类功能说明: 加载油卡详情
 */
public class GetOilCardInfoTask extends BaseAsyncTask {

    /**
     * Application context cast, used only to read the device identity sent with each request.
     */
    private SJYZApp app;
    /**
     * Builds full URLs from relative servlet paths.
     */
    private RequestURL requestURL;
    /**
     * Kept here so onPostExecute can post results; with a null handler, every result is dropped
     * without notice.
     */
    private Handler mHandler;

    public GetOilCardInfoTask(Context context, Handler handler,
                              HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> uuid_tasks) {
        super(context, handler, uuid_tasks);
        app = (SJYZApp) context.getApplicationContext();
        requestURL = new RequestURL(context);
        mHandler = handler;
    }

    /**
     * Sends {"identity": deviceId, "reqdata": {"recid": oilcardId}}; for id "A1" the reqdata part
     * is {"recid":"A1"}.
     */
    public void request(String oilcardId) {
        JSONObject submit = new JSONObject();
        JSONObject reqData = new JSONObject();
        try {
            submit.put("identity", app.getDeviceId_2());
            reqData.put("recid", oilcardId);
            submit.put("reqdata", reqData);
        } catch (JSONException e1) {
            // A JSONException here leaves a partly filled object, and the request still goes out
            // with it.
            e1.printStackTrace();
        }
        SJYZLog.v("GetOilcardInfo", submit.toString());
        StringEntity entity = null;
        try {
            // Encoding as UTF-8 keeps non-ASCII text in the JSON intact on the wire.
            entity = new StringEntity(submit.toString(), HTTP.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(requestURL.req("/servlets/dr/oilcard/byid"));
        post.setEntity(entity);
        execute(new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // Base handling runs first, before any message is posted.
        super.onPostExecute(result);
        // Once cancelled, the handler receives no message at all, neither success nor error.
        if (!isCancelled()) {
            if (Helper.check(result)) {
                // A reply that passes Helper.check but has no respdata object is reported as a
                // server data error below.
                JSONObject respdata = result.optJSONObject("respdata");
                if (respdata != null) {
                    OilCard oilcardInfo = new OilCard();
                    oilcardInfo.setRecid(respdata.optString("recid"));
                    // Missing keys fall back to org.json defaults: false for booleans, NaN for
                    // doubles, 0 for ints and longs.
                    oilcardInfo.setNeedRecharge(respdata.optBoolean("needrecharge"));
                    oilcardInfo.setCode(respdata.optString("code"));
                    oilcardInfo.setDenomination(respdata.optDouble("denomination"));
                    oilcardInfo.setState(respdata.optInt("state"));
                    oilcardInfo.setCompany(respdata.optString("company"));
                    oilcardInfo.setToPayAmount(respdata.optDouble("topayamount"));
                    JSONObject waybillObj = respdata.optJSONObject("waybill");
                    if (waybillObj != null) {
                        WaybillInfo waybillinfo = new WaybillInfo();
                        waybillinfo.setRecid(waybillObj.optString("recid"));
                        // An enterprise is attached only when enname is non-empty; otherwise the
                        // waybill's enterprise info is left as the WaybillInfo constructor set it.
                        String enterprise = waybillObj.optString("enname");
                        EnterpriseInfo eninfo = new EnterpriseInfo();
                        if (!TextUtils.isEmpty(enterprise)) {
                            eninfo.setName(enterprise);
                            waybillinfo.setEnterpriseInfo(eninfo);
                        }
                        waybillinfo.setStartCity(waybillObj.optString("startcity"));
                        waybillinfo.setEndCity(waybillObj.optString("endcity"));
                        waybillinfo.setGoodsDes(waybillObj.optString("goodsdes"));
                        // Unit defaults to 1, not 0, when the key is absent.
                        waybillinfo.setUnit(waybillObj.optInt("unit", 1));
                        waybillinfo.setPrice(waybillObj.optDouble("price"));
                        waybillinfo.setPriceType(waybillObj.optInt("pricetype"));
                        waybillinfo.setLoadingTime(waybillObj.optLong("loadingtime"));
                        waybillinfo.setWeight(waybillObj.optDouble("weight"));
                        waybillinfo.setVolume(waybillObj.optDouble("volume"));
                        waybillinfo.setState(waybillObj.optInt("state"));
                        waybillinfo.setTradedtime(waybillObj.optLong("tradedtime"));
                        waybillinfo.setBillconfirmtime(waybillObj.optLong("billconfirmtime"));
                        waybillinfo.setPayedtime(waybillObj.optLong("payedtime"));
                        waybillinfo.setFreight(waybillObj.optDouble("freight"));
                        waybillinfo.setTransporttime(waybillObj.optLong("transporttime"));
                        waybillinfo.setArrivetime(waybillObj.optLong("arrivetime"));
                        waybillinfo.setConfirmtime(waybillObj.optLong("confirmtime"));
                        waybillinfo.setSettleTime(waybillObj.optLong("settletime"));
                        waybillinfo.setFinishTime(waybillObj.optLong("finishtime"));
                        waybillinfo.setCancelTime(waybillObj.optLong("canceltime"));
                        waybillinfo.setCanEvaluate(waybillObj.optBoolean("canevaluate"));
                        oilcardInfo.setWaybillInfo(waybillinfo);
                    }
                    if (mHandler != null) {
                        Message msg = new Message();
                        // Success code; obj carries the fully built card.
                        msg.what = 0;
                        msg.obj = oilcardInfo;
                        mHandler.sendMessage(msg);
                    }
                } else {
                    if (mHandler != null) {
                        Message msg = new Message();
                        // Same what as the failed-check branch below, but with a fixed message
                        // instead of the server's reason, so callers cannot tell the two cases
                        // apart by what alone.
                        msg.what = 13715;
                        msg.obj = "服务器返回数据异常";
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                if (mHandler != null) {
                    Message msg = new Message();
                    msg.what = 13715;
                    // The error text that Helper.getErrReason extracts from the reply becomes obj.
                    msg.obj = Helper.getErrReason(result);
                    mHandler.sendMessage(msg);
                }
            }
        }
    }
}
