/*
 * Submits authentication data to the server. exe turns parallel key and value arrays into a JSON
 * body holding the device id and an identification object, Base64-encoding the file for each key
 * that ends in "pic", and posts it to the identity apply path through the inherited execute. If
 * building the body fails, the handler gets what 2 with the exception message, and no request is
 * made. onPostExecute turns the response into a what 0 message or into the inherited logic error
 * message.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 提交认证资料。结果发给handler：what为0，obj为服务器的提示；失败时what为2，obj为原因
 */
public class DouploadAuthPicTask extends BaseAsyncTask {

    private SJYZApp app = null;

    public DouploadAuthPicTask(Context context, Handler handler,
                               HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
        app = (SJYZApp) context.getApplicationContext();
    }

    /**
     * keys[i]对应values[i]。以"pic"结尾的键(如"idcardfrontpic")的值是图片路径，图片以Base64发送
     */
    public void exe(String[] keys, String[] values) {
        JSONObject submit = new JSONObject();
        try {
            submit.put("device", app.getDeviceId_2());// 设备号
            JSONObject identification = new JSONObject();
            // values must be at least as long as keys. A shorter array throws inside the try and
            // ends as a what 2 message.
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].endsWith("pic")) {
                    // Each file is read whole into memory and encoded with Base64.DEFAULT, which
                    // adds line breaks. Every 3 bytes become 4 characters, so a 300 KB photo
                    // becomes about 400 KB of text.
                    byte[] bytes_64 = Base64.encode(FileUtils.getByteFromFile(values[i]), Base64.DEFAULT);
                    identification.put(keys[i], new String(bytes_64));
                } else {
                    identification.put(keys[i], values[i]);
                }
            }
            submit.put("identification", identification);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.obtainMessage(2, e.getMessage()).sendToTarget();
            return;
        }
        SJYZLog.v("IdentityApply", submit.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(submit.toString(), "UTF-8");// 中文编码
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(app.getRequestURL().req("/servlets/dr/identity/apply"));
        post.setEntity(entity);
        execute(new HttpJson(post));
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // On success, obj holds whatever Helper.getErrReason returns for the response; otherwise
        // createLogicErrorMsg builds the message.
        if (Helper.check(json)) {
            String drivinglicver = json.optString("drivinglicver");
            String photover = json.optString("photover");
            Message msg = new Message();
            msg.what = 0;
            msg.obj = Helper.getErrReason(json);
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(json));
        }
    }

}
