/*
 * Asks the vehicle-remove endpoint to delete the vehicle with a given plate number and reports the
 * result to a Handler. exe posts the device identity and the plate in a JSON body. onPostExecute
 * sends code 111 first, then either 113 with no payload on success or 13715 with the error reason
 * on failure.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.task;

import android.content.Context;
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
import org.json.JSONException;
import org.json.JSONObject;

public class DoRemoveTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	
	public DoRemoveTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskNun) {
		super(context, mHandler, taskNun);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * 提交删除车辆申请
	 * @param plateNo 车牌号
	 */
	public void exe( String plateNo){
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			
			JSONObject reqdata = new JSONObject();
			// The plate is put as given. Android's JSONObject.put removes a key whose value is
			// null, so a null plate yields an empty reqdata.
			reqdata.put("plateno", plateNo);
			
			submit.put("reqdata", reqdata);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("/servlets/dr/vehicle/remove", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/vehicle/remove"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		
		// 111 goes out before the result is checked, so the Handler receives it for both outcomes.
		if(mHandler != null){
			mHandler.sendEmptyMessage(111);
		}
		
		
		
		if(Helper.check(result)){
			if(mHandler != null){
				Message msg = new Message();
				msg.what = 113;
				mHandler.sendMessage(msg);
			}
		}else{
			if(mHandler != null){
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
		
		
	}

}
