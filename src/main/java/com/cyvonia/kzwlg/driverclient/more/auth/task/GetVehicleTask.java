/*
 * Fetches the driver's vehicle authentication record and converts it into a VehicleInfo for a
 * Handler. exe posts only the device identity to vehicle/get. onPostExecute sends 111 and then
 * acts on the check. On success it sends the filled VehicleInfo plus the response time in a Bundle
 * under code 110. On failure it sends the error reason under 13715. The static getFileBean helper
 * builds a FileBean from a JSON file description.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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

public class GetVehicleTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	public GetVehicleTask(Context context, Handler mHandler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskNun) {
		super(context, mHandler, taskNun);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * 执行查询车辆认证信息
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
		SJYZLog.d("/servlets/dr/vehicle/get", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/vehicle/get"));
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
			if(respdata == null){
				// An absent respdata becomes an empty object, so the reads below fall back to
				// their defaults: state 0, empty strings and readd false.
				respdata = new JSONObject();
			}
			// The time comes from the top level of the response and is 0 when absent.
			long time = result.optLong("time");
			VehicleInfo vehicle = new VehicleInfo();
			
			
			int state = respdata.optInt("state");
			String plateno = respdata.optString("plateno");
			String cartype = respdata.optString("cartype");
			// optDouble returns NaN, not 0, when sizelength or load is missing or not numeric, so
			// the vehicle can hold NaN for either.
			double sizelength = respdata.optDouble("sizelength");
			double load = respdata.optDouble("load");
			String instruction = respdata.optString("instruction");
			boolean readd = respdata.optBoolean("readd");
			String avatarfid = respdata.optString("avatarfid");
			
			vehicle.setVehicleState(state);
			vehicle.setCarType(cartype);
			vehicle.setPlateNo(plateno);
			vehicle.setCarlength(sizelength);
			vehicle.setLoad(load);
			vehicle.setInstruction(instruction);
			vehicle.setCanReadd(readd);
			
			// Only a non-empty avatar fid creates a FileBean; it carries just the fid, with no
			// name, size or URL.
			if(!TextUtils.isEmpty(avatarfid)){
				FileBean fileBean = new FileBean();
				fileBean.setFid(avatarfid);
				vehicle.setAvatarpic(fileBean);
			}
			
			
			if(mHandler != null){
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// The vehicle is stored as a Serializable under vehiclelicinfo next to time, and
				// the receiver reads both from getData().
				bundle.putSerializable("vehiclelicinfo", vehicle);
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
	
	/**
	 * Copies fid, name, md5, size and url from a file description, storing url as the download URL
	 * and tagging the bean with the given type. A null object yields a FileBean left at its
	 * defaults, without even the type set.
	 */
	public static FileBean getFileBean(JSONObject jsObject,int type){
		FileBean fileBean = new FileBean();
		if(jsObject != null){
			fileBean.setFid(jsObject.optString("fid"));
			fileBean.setFileName(jsObject.optString("name"));
			fileBean.setMd5(jsObject.optString("md5"));
			fileBean.setSize(jsObject.optLong("size"));
			fileBean.setType(type);
			fileBean.setDownloadUrl(jsObject.optString("url"));
		}
		
		
		return fileBean;
		
	}

}
