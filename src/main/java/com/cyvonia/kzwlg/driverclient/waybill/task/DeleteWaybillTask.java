/*
 * Deletes one waybill by posting device id and recid, then tells the handler the outcome. Unlike
 * the sibling tasks, it sends no 100 message. On success the handler gets code 0 with the deleted
 * waybill's id in msg.obj. On failure it gets the message built by the inherited
 * createLogicErrorMsg. A caller can therefore remove the matching entry by id without keeping its
 * own record of the request.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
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
 * 删除运单
 *
 */
public class DeleteWaybillTask extends BaseAsyncTask {

    private SJYZApp app;
    private RequestURL requestURL;
    private Handler mHandler;
    /**
     * Remembered by dorequest so onPostExecute can tell the handler which waybill was removed; a
     * second dorequest on the same instance overwrites it.
     */
    private String waybillId;

    public DeleteWaybillTask(Context context, Handler handler,
                             HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
        super(context, handler, tasks);
        app = (SJYZApp) context.getApplicationContext();
        requestURL = new RequestURL(context);
        mHandler = handler;
    }

    public void dorequest(String waybillId) {
        // Stored before the request starts, so it is set by the time onPostExecute reads it.
        this.waybillId = waybillId;
        JSONObject submit = new JSONObject();
        try {
            submit.put("device", app.getDeviceId_2());
            submit.put("recid", waybillId);

        } catch (JSONException e1) {
            // Only the trace is printed; the request is still sent with whatever keys were put.
            e1.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(requestURL.req("/servlets/dr/waybill/deletewaybill"));
        post.setEntity(entity);
        // Runs in the background; the reply comes back to onPostExecute.
        execute(new HttpJson(post));

    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // No 100 is sent here, so a caller showing a progress dialog has to hide it itself when
        // handling 0 or the error message.
        if (Helper.check(result)) {
            if (mHandler != null) {
                Message msg = new Message();
                // Code 0 marks success; msg.obj holds the id passed to dorequest, not anything
                // taken from the reply.
                msg.what = 0;
                msg.obj = waybillId;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                // The error message comes from the base class, so its code and payload are set
                // there.
                Message msg = createLogicErrorMsg(result);
                mHandler.sendMessage(msg);
            }
        }
    }
}
