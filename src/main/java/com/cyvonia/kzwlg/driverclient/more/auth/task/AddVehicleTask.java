/*
 * Submits a vehicle record to the vehicle-add endpoint and reports the outcome to a Handler. exe
 * builds a JSON body from the device identity and a reqdata object. That object holds the plate,
 * type code, load, length and metadata for up to three photos, and exe posts it through the base
 * task. When the response arrives, onPostExecute copies the fid and upload URL issued by the
 * server onto the same FileBean objects held by the stored VehicleInfo, then sends that
 * VehicleInfo to the Handler. exe must run before a result is handled, because onPostExecute reads
 * the vehicleInfo field that exe sets.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.VehicleInfo;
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

public class AddVehicleTask extends BaseAsyncTask {
	
	private SJYZApp app;
	private RequestURL requestURL;
	private VehicleInfo vehicleInfo;

	public AddVehicleTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskNun) {
		super(context, mHandler, taskNun);
		// The application context is cast to SJYZApp, so the running Application must be an
		// SJYZApp or construction throws ClassCastException.
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	
	/**
	 * 提交车辆信息
	 * @param vehicleInfo
	 */
	public void exe(VehicleInfo vehicleInfo){
		this.vehicleInfo = vehicleInfo;
		
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			
			JSONObject reqdata = new JSONObject();
			
			reqdata.put("plateno", vehicleInfo.getPlateNo());
			reqdata.put("cartypecode", vehicleInfo.getCarTypeCode());
			
			reqdata.put("load", vehicleInfo.getLoad());
			reqdata.put("sizelength", vehicleInfo.getCarlength());
			
			
			// Each photo that is present is described by size, md5, file name and a fixed type
			// code (10, 11 or 9 here) under its own key. An absent photo is left out of reqdata
			// entirely.
			if(vehicleInfo.getFrontpic() != null){
				FileBean file = vehicleInfo.getFrontpic();
				JSONObject info = new JSONObject();
				info.put("size", file.getSize());
				info.put("md5", file.getMd5());
				info.put("name", file.getFileName());
				info.put("type", 10);
				
				reqdata.put("vehiclepic1", info);
			}
			if(vehicleInfo.getBackpic() != null){
				FileBean file = vehicleInfo.getBackpic();
				JSONObject info = new JSONObject();
				info.put("size", file.getSize());
				info.put("md5", file.getMd5());
				info.put("name", file.getFileName());
				info.put("type", 11);
				
				reqdata.put("vehiclepic2", info);
			}
			if(vehicleInfo.getAvatarpic() != null){
				FileBean file = vehicleInfo.getAvatarpic();
				JSONObject info = new JSONObject();
				info.put("size", file.getSize());
				info.put("md5", file.getMd5());
				info.put("name", file.getFileName());
				info.put("type", 9);
				
				reqdata.put("vehiclepic3", info);
			}
			
			
			submit.put("reqdata", reqdata);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			// The body is encoded as UTF-8 rather than the StringEntity default charset, so
			// non-ASCII text reaches the server intact.
			entity = new StringEntity(submit.toString(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("/servlets/dr/vehicle/add", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/vehicle/add"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		// Code 111 is sent before the result is checked, so the Handler gets it on both the
		// success and the failure path.
		if(mHandler != null){
			mHandler.sendEmptyMessage(111);
		}
		
		if(Helper.check(result)){
			
			// A missing respdata is replaced by an empty object, so the three lookups below return
			// null and no photo is updated.
			JSONObject respdata = result.optJSONObject("respdata");
			if(respdata == null){
				respdata = new JSONObject();
			}
			
			JSONObject vehiclepic1 = respdata.optJSONObject("vehiclepic1");
			JSONObject vehiclepic2 = respdata.optJSONObject("vehiclepic2");
			JSONObject vehiclepic3 = respdata.optJSONObject("vehiclepic3");
			
			// Response keys mirror the request keys: vehiclepic1 answers the front photo,
			// vehiclepic2 the back and vehiclepic3 the avatar.
			if(vehiclepic1 != null){
				vehicleInfo.getFrontpic().setFid(vehiclepic1.optString("fid"));
				vehicleInfo.getFrontpic().setUploadUrl(vehiclepic1.optString("url"));
			}
			if(vehiclepic2 != null){
				vehicleInfo.getBackpic().setFid(vehiclepic2.optString("fid"));
				vehicleInfo.getBackpic().setUploadUrl(vehiclepic2.optString("url"));
			}
			if(vehiclepic3 != null){
				vehicleInfo.getAvatarpic().setFid(vehiclepic3.optString("fid"));
				vehicleInfo.getAvatarpic().setUploadUrl(vehiclepic3.optString("url"));
			}
			
			
			if(mHandler != null){
				Message msg = new Message();
				// The message carries the same VehicleInfo passed to exe, now holding any fid and
				// url values from the response.
				msg.obj = vehicleInfo;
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
