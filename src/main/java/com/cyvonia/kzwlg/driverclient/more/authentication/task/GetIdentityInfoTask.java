/*
 * Fetches the driver's identity authentication state. exe posts only the device id to the identity
 * getinfo path. onPostExecute copies certificatestate and the identification fields into a Bundle
 * and sends it as a what 0 message. A response that fails Helper.check is passed on as the
 * inherited logic error message.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication.task;

import android.content.Context;
import android.os.Bundle;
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
import org.json.JSONObject;

public class GetIdentityInfoTask extends BaseAsyncTask {

    private SJYZApp app = null;

    public GetIdentityInfoTask(Context context, Handler handler,
                               HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
        app = (SJYZApp) context.getApplicationContext();
    }

    public void exe() {
        JSONObject jsonobject = new JSONObject();
        try {
            // A failure here is only printed; the request is still sent with whatever the body
            // holds.
            jsonobject.put("device", app.getDeviceId_2());// 设备号
        } catch (Exception e) {
            e.printStackTrace();
        }
        SJYZLog.v("GetIdentityInfo", jsonobject.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonobject.toString(), "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        HttpPost method = new HttpPost(app.getRequestURL().req(
                "/servlets/dr/identity/getinfo"));
        method.setEntity(entity);
        execute(new HttpJson(method));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (Helper.check(json)) {
            // optInt gives 0 when the key is missing.
            int certificatestate = json.optInt("certificatestate");
            long photover = 0L, drivinglicver = 0L;
            String instruction = "", name = "";
            // Without an identification object the defaults stay: both versions are 0 and both
            // strings are empty, so the Bundle always holds all five keys. Inside the object,
            // optLong and optString likewise give 0 and an empty string for missing keys.
            JSONObject identification = json.optJSONObject("identification");
            if (identification != null) {
                photover = identification.optLong("photover");
                drivinglicver = identification.optLong("drivinglicver");
                instruction = identification.optString("instruction");
                name = identification.optString("name");
            }
            Bundle data = new Bundle();
            data.putInt("certificatestate", certificatestate);
            data.putLong("photover", photover);
            data.putLong("drivinglicver", drivinglicver);
            data.putString("instruction", instruction);
            data.putString("name", name);
            Message msg = new Message();
            msg.setData(data);
            msg.what = 0;
            mHandler.sendMessage(msg);
        } else {
            Message msg = createLogicErrorMsg(json);
            mHandler.sendMessage(msg);
        }
        // Here super runs after the message is sent, while DouploadAuthPicTask calls it first.
        super.onPostExecute(json);
    }

}
