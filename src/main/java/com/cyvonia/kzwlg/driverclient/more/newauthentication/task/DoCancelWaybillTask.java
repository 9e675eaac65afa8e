/*
 * Builds a JSON cancel request for one waybill, posts it as UTF-8 to the waybill servlet through
 * the shared async-task base, and reports the result to the caller's Handler. A caller constructs
 * the task with a Handler and then calls exe once. When the reply arrives, onPostExecute always
 * sends 111 first, then either 113 when Helper.check accepts the result or 13715 carrying
 * Helper.getErrReason's text in obj.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.task;

import android.content.Context;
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

public class DoCancelWaybillTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;

	/**
	 * The context's application object must be an SJYZApp, or the cast throws ClassCastException.
	 */
	public DoCancelWaybillTask(Context context, Handler h,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
		super(context, h, asyncTasks);
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
	}
	public void exe(String Recid , String cancelDes , String extraldes){
		
		
		JSONObject submit = new JSONObject();
		try { 
			submit.put("identity", app.getDeviceId_2());
			submit.put("method", "cancel");
			JSONObject reqdata = new JSONObject();
			reqdata.put("recid", Recid);
			reqdata.put("reason", cancelDes);
			// A null or empty extraldes leaves the key out of reqdata entirely, so the server
			// receives no extraldes field rather than an empty one.
			if(!TextUtils.isEmpty(extraldes)){
				reqdata.put("extraldes", extraldes);
			}
			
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
		SJYZLog.d("cancel", submit.toString());
		String url = requestURL.req("/servlets/dr/waybill");
		
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		this.execute(new HttpJson(httpPost));
	}

    @Override

    protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// 111 is sent before the result is checked, so the handler receives it on success and
		// failure alike, ahead of the outcome message.
		if(mHandler != null){
			mHandler.sendEmptyMessage(111);
		}
		boolean check = Helper.check(result);
		if(check){
			if(mHandler != null){
				Message msg= new Message();
				msg.what=113;
				mHandler.sendMessage(msg);
			}
		}else{
			if(mHandler != null){
				Message msg= new Message();
				msg.what=13715;
				msg.obj= Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}


}
