/*
 * Downloads one review picture and saves it locally. exe keeps the target directory, file name and
 * picture type in fields, then posts the device id and the type to the enclosure get path.
 * onPostExecute Base64-decodes the response's "data" and writes it to that directory under the
 * name plus ".sjyz". Each outcome sends one handler message tagged with the type. On success, what
 * is the type itself and obj holds the full path. Failures use TYPE_GETPIC_FAIL or
 * TYPE_RESULT_FAIL as what, with the type in arg1.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 从服务器获取审核图片并保存到本地
 */
public class GetPicTask extends BaseAsyncTask {

    /**
     * The arguments are kept in fields because onPostExecute needs them later to name the file and
     * to tag the messages.
     */
    public void exe(String pic_path, String pic_name, int type) {
        this.pic_path = pic_path;
        this.pic_name = pic_name;
        this.type = type;
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("device", app.getDeviceId_2());// 设备号
            jsonobject.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SJYZLog.v("GetEnclosure", jsonobject.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonobject.toString(), "UTF-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        HttpPost method = new HttpPost(app.getRequestURL().req(
                "/servlets/dr/enclosure/get"));
        method.setEntity(entity);
        execute(new HttpJson(method));
    }

    private String pic_path;
    private String pic_name;
    private SJYZApp app;
    private int type;
    /**
     * The failure codes 1201 and 1202 are kept apart from the type values 1 and 2 that a success
     * sends as what, so a handler can switch on what alone.
     */
    public static final int TYPE_RESULT_FAIL = 1201;
    public static final int TYPE_GETPIC_FAIL = 1202;
    public static final int TYPE_AVATAR = 1;
    public static final int TYPE_DRIVINGLIC = 2;

    public GetPicTask(Context context, Handler handler,
                      HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
        app = (SJYZApp) context.getApplicationContext();
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        if (Helper.check(json)) {
            String picByteStr = json.optString("data");
            // An empty or missing "data" counts as a download failure, not a server failure.
            if (TextUtils.isEmpty(picByteStr)) {
                Message msg = new Message();
                msg.what = TYPE_GETPIC_FAIL;
                msg.arg1 = type;
                mHandler.sendMessage(msg);
                return;
            }
            try {
                byte[] picByte = Base64.decode(picByteStr, Base64.DEFAULT);
                // The suffix is appended to the field itself, so the success message below
                // includes it. For example, exe(dir, "avatar", TYPE_AVATAR) writes dir/avatar.sjyz
                // and sends what 1 with that path.
                pic_name = pic_name + ".sjyz";
                FileUtils.wirteDataFileByPathName(pic_path, pic_name, picByte);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = TYPE_GETPIC_FAIL;
                msg.arg1 = type;
                mHandler.sendMessage(msg);
                return;
            } catch (OutOfMemoryError e) {
                Message msg = new Message();
                msg.what = TYPE_GETPIC_FAIL;
                msg.arg1 = type;
                mHandler.sendMessage(msg);
                return;
            }
            Message msg = new Message();
            msg.what = type;
            msg.obj = pic_path + "/" + pic_name;
            mHandler.sendMessage(msg);

        } else {
            Message msg = new Message();
            msg.what = TYPE_RESULT_FAIL;
            String errReason = Helper.getErrReason(json);
            msg.obj = errReason;
            msg.arg1 = type;
            mHandler.sendMessage(msg);
        }
        // Only the success and server-failure paths reach this call; the early returns above skip
        // it.
        super.onPostExecute(json);
    }

}
