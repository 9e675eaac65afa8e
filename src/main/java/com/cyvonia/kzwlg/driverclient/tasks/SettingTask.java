/*
 * Loads and saves the driver's push notification settings. load and set each record in type which
 * call was made, build a JSON body and post to their own endpoint. onPostExecute reads type to
 * decide whether to unpack respdata into the message's Bundle. The handler gets what 0 with arg1
 * set to the type, or the createLogicErrorMsg message when the check fails. Because type is a
 * single field, it reflects whichever of load or set ran last on this instance.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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
 * 推送设置的获取与保存
 *
 */
public class SettingTask extends BaseAsyncTask {
	
	/**
	 * Copied into msg.arg1 so the handler can tell a load result from a save result.
	 */
	public static final int TYPE_LOAD = 2;
	public static final int TYPE_SET = 1;
	
	private SJYZApp app;
	private RequestURL requestURL;
	private Handler mHandler;
	/**
	 * Stays 0 until load or set runs; onPostExecute passes it on unchanged.
	 */
	private int type = 0;

	public SettingTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> backgroundTasks) {
		super(context, handler, backgroundTasks);
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
		this.mHandler = handler;
	}

	/**
	 * 获取推送设置
	 */
	public void load(){
		this.type = TYPE_LOAD;
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SJYZLog.d("PushLoad", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/sys/setting/load"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}
	
 
	/**
	 * 拼接参数，执行请求
	 */
	public void set(boolean acceptpush, boolean silent, boolean usevoice, String silentfrom, String silentto) {
		this.type = TYPE_SET;
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("acceptpush", acceptpush);
			reqdata.put("silent", silent);
			reqdata.put("usevoice", usevoice);
			// Empty silent-period bounds are left out of the request rather than sent as empty
			// strings.
			if(!TextUtils.isEmpty(silentfrom)){
				reqdata.put("silentfrom", silentfrom);
			}
			if(!TextUtils.isEmpty(silentto)){
				reqdata.put("silentto", silentto);
			}
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SJYZLog.d("PushSet", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/sys/setting/set"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	/**
	 * 解析json
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			if (mHandler != null) {
				Message msg = new Message();
				msg.arg1 = type;
				// Only a load result carries a Bundle; a set result has just what and arg1.
				if(type == TYPE_LOAD){
					JSONObject resObject = result.optJSONObject("respdata");
					// If respdata is absent the message is sent without data, so the handler finds
					// none of these keys.
					if(resObject != null){
						Bundle bundle = new Bundle();
						// Missing flags read as false, and missing times read as empty strings.
						bundle.putBoolean("acceptpush", resObject.optBoolean("acceptpush"));
						bundle.putBoolean("silent", resObject.optBoolean("silent"));
						bundle.putBoolean("usevoice", resObject.optBoolean("usevoice"));
						bundle.putString("silentfrom", resObject.optString("silentfrom"));
						bundle.putString("silentto", resObject.optString("silentto"));
						msg.setData(bundle);
					}
				}
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		} else {
			// Nothing is sent when no handler was given.
			if (mHandler != null) {
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
