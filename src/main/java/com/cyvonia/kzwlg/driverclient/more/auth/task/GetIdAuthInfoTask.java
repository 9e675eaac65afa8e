/*
 * Fetches the driver's identity authentication status and turns the response into an IdInfoBean
 * for a Handler. exe posts only the device identity to getauthinfo. onPostExecute sends code 111
 * and then acts on the check. On success it reads respdata into a new bean and sends it, with the
 * response time, in a Bundle under code 110. On failure it sends the error reason under 13715.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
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

public class GetIdAuthInfoTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	
	public GetIdAuthInfoTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskNun) {
		super(context, mHandler, taskNun);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * 执行查询身份证认证信息
	 */
	public void exe(){
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("/servlets/dr/auth/getauthinfo", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/auth/getauthinfo"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}
	
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		if(mHandler != null){
			mHandler.sendEmptyMessage(111);
		}
		
		if(Helper.check(result)){
		
			JSONObject respdata = result.optJSONObject("respdata");
			// An absent respdata becomes an empty object, so every field below takes its opt
			// default: state 0, empty strings, expiration 0 and reauth false.
			if(respdata == null){
				respdata = new JSONObject();
			}
			// The time is read from the top level of the response, not from respdata, and is 0
			// when missing.
			long time = result.optLong("time");
			IdInfoBean idinfoBean = new IdInfoBean();
			
			int state = respdata.optInt("state");
			String name = respdata.optString("name");
			String idnum = respdata.optString("idnum");
			String driverlicnum = respdata.optString("driverlicnum");
			String drivingtype =respdata.optString("drivingtype");
			long expirationdate = respdata.optLong("expirationdate");
			String instruction = respdata.optString("instruction");
			boolean canreauth = respdata.optBoolean("reauth");
			String avatarfid = respdata.optString("avatarfid");
			
			
			idinfoBean.setIdentitystate(state);
			idinfoBean.setName(name);
			idinfoBean.setNum(idnum);
			idinfoBean.setDrNum(driverlicnum);
			idinfoBean.setDrivingtype(drivingtype);
			idinfoBean.setDrLicexpirationdate(expirationdate);
			idinfoBean.setInstruction(instruction);
			idinfoBean.setCanReauth(canreauth);
			
			
			// The response gives only an avatar fid, so the FileBean built here holds just that
			// fid. With no fid, the avatar stays unset on the new bean.
			if(!TextUtils.isEmpty(avatarfid)){
				FileBean fileBean = new FileBean();
				fileBean.setFid(avatarfid);
				idinfoBean.setAvatarpic(fileBean);
			}
			
			if(mHandler != null){
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The bean travels as a Serializable under identityinfo beside the time under
				// time, so the receiver reads both from getData().
				bundle.putSerializable("identityinfo", idinfoBean);
				bundle.putLong("time", time);
				msg.setData(bundle);
				msg.what = 110;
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
