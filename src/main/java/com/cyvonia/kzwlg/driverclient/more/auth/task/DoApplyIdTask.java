/*
 * Submits identity and driver-licence authentication data to the applyauthpic endpoint and reports
 * back through a Handler. exe turns an IdInfoBean into a reqdata object with metadata for up to
 * five photos plus optional text fields, and posts it with the device identity through the base
 * task. onPostExecute writes the returned fid and upload URL of each photo onto the FileBeans of
 * the stored bean. It then hands that bean to the Handler with code 113, or an error reason with
 * code 13715. Only these two codes are sent here.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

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

public class DoApplyIdTask extends BaseAsyncTask {
	
	private SJYZApp app;
	private RequestURL requestURL;
	private IdInfoBean idBean;

	public DoApplyIdTask(
			Context context,
			Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskNun) {
		super(context, mHandler, taskNun);
		// Casting the application context requires the running Application to be an SJYZApp.
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	
	/**
	 * 提交认证信息
	 * @param idBean
	 */
	public void exe(IdInfoBean idBean){
		
		// The bean is stored before the request so that onPostExecute can update the photos that
		// were described in it.
		this.idBean = idBean;
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			
			JSONObject reqdata = new JSONObject();
			
			// A null bean still produces a request, with an empty reqdata object.
			if(idBean != null){
				// Photo keys pair with type codes as identitypic1/4, identitypic2/5,
				// driverlicpic1/2, driverlicpic2/8 and avatar/1. Each entry also carries size, md5
				// and name, and absent photos are skipped.
				if(idBean.getFrontpic() != null){
					FileBean file = idBean.getFrontpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 4);
					
					reqdata.put("identitypic1", info);
				}
				if(idBean.getBackpic() != null){
					FileBean file = idBean.getBackpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 5);
					
					reqdata.put("identitypic2", info);
				}
				if(idBean.getDrLicFrontpic() != null){
					FileBean file = idBean.getDrLicFrontpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 2);
					
					reqdata.put("driverlicpic1", info);
				}
				if(idBean.getDrLicBackpic() != null){
					FileBean file = idBean.getDrLicBackpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 8);
					
					reqdata.put("driverlicpic2", info);
				}
				
				if(idBean.getAvatarpic() != null){
					FileBean file = idBean.getAvatarpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 1);
					
					reqdata.put("avatar", info);
				}
				// Text fields are sent only when they are neither null nor zero-length, so a
				// missing name leaves the key out instead of sending a blank value.
				if(!TextUtils.isEmpty(idBean.getName())){
					reqdata.put("name", idBean.getName());
				}
				if(!TextUtils.isEmpty(idBean.getNum())){
					reqdata.put("idnum", idBean.getNum());
				}
				
				if(!TextUtils.isEmpty(idBean.getDrNum())){
					reqdata.put("driverlicnum", idBean.getDrNum());
				}
				
				if(!TextUtils.isEmpty(idBean.getDrivingtype())){
					reqdata.put("drivingtype", idBean.getDrivingtype());
				}
				
				// The expiry date is sent only when positive; 0 or a negative value omits the key.
				if(idBean.getDrLicexpirationdate() > 0){
					reqdata.put("expirationdate", idBean.getDrLicexpirationdate());
				}
				
			}
			
			
			
			submit.put("reqdata", reqdata);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// UTF-8 keeps non-ASCII characters, such as those in a name, intact in the body.
			entity = new StringEntity(submit.toString(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("/servlets/dr/auth/applyauthpic", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/auth/applyauthpic"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		if(Helper.check(result)){
			
			JSONObject respdata = result.optJSONObject("respdata");
			// Without respdata no photo is updated, but the success message below is still sent.
			if(respdata != null){
				Log.d("RESPDATA_UPLOADPID", respdata.toString());
				
				JSONObject idpic1 = respdata.optJSONObject("identitypic1");
				JSONObject idpic2 = respdata.optJSONObject("identitypic2");
				
				JSONObject avatar = respdata.optJSONObject("avatar");
				JSONObject drpic1 = respdata.optJSONObject("driverlicpic1");
				JSONObject drpic2 = respdata.optJSONObject("driverlicpic2");
				
				// Each response key matches the request key it answers: identitypic1 updates the
				// front photo, avatar the avatar, driverlicpic2 the licence back, and so on.
				if(idpic1 != null){
					idBean.getFrontpic().setFid(idpic1.optString("fid"));
					idBean.getFrontpic().setUploadUrl(idpic1.optString("url"));
				}
				if(idpic2 != null){
					idBean.getBackpic().setFid(idpic2.optString("fid"));
					idBean.getBackpic().setUploadUrl(idpic2.optString("url"));
				}
				if(avatar != null){
					idBean.getAvatarpic().setFid(avatar.optString("fid"));
					idBean.getAvatarpic().setUploadUrl(avatar.optString("url"));
				}
				if(drpic1 != null){
					idBean.getDrLicFrontpic().setFid(drpic1.optString("fid"));
					idBean.getDrLicFrontpic().setUploadUrl(drpic1.optString("url"));
				}
				if(drpic2 != null){
					idBean.getDrLicBackpic().setFid(drpic2.optString("fid"));
					idBean.getDrLicBackpic().setUploadUrl(drpic2.optString("url"));
				}
			}
			if(mHandler != null){
				Message msg = new Message();
				msg.what = 113;
				// The same bean passed to exe is sent, carrying any fid and url values just set.
				msg.obj = idBean;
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
