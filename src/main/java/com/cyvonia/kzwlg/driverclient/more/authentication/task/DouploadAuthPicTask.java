package com.cyvonia.kzwlg.driverclient.more.authentication.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class DouploadAuthPicTask extends BaseAsyncTask {

    public DouploadAuthPicTask(Context context, Handler handler,
                               HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
        super(context, handler, map);
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        // The base post-execute runs before the response is checked. The other authentication
        // tasks call it last.
        super.onPostExecute(json);
        if (Helper.check(json)) {
            String drivinglicver = json.optString("drivinglicver");
            String photover = json.optString("photover");
        }
    }

}
