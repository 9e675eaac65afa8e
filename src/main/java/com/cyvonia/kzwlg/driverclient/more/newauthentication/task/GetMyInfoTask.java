/*
 * Fetches the signed-in driver's profile from the user servlet and, on an accepted reply, copies
 * the driver object's fields into a new DriverInfo stored on the application. exe sends the device
 * identity and the method getmyinfo through the shared async-task base, and onPostExecute reads
 * respdata.driver from the reply. The handler gets what 0 when Helper.check passes, even if no
 * driver object came back. It gets what 13715 with a reason string when the check fails or a
 * required field is missing. A cancelled task sends nothing.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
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

public class GetMyInfoTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;

	public GetMyInfoTask(Context context, Handler h,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
		super(context, h, asyncTasks);
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
	}

	public void exe() {
		
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			submit.put("method", "getmyinfo");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		SJYZLog.v("getmyinfo", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = requestURL.req("/servlets/dr/user");

		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(entity);
		this.execute(new HttpJson(httpPost));
	
	}

    @Override 

    protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// After cancellation the handler receives no message at all, neither success nor failure.
		if (!this.isCancelled()) {
			boolean check = Helper.check(result);
			if (check) {
				JSONObject respdata;
				try {
					DriverInfo driverInfo = new DriverInfo();
					respdata = result.optJSONObject("respdata");
					// When respdata or its driver object is absent, the app's DriverInfo is left
					// as it was, yet the success message below is still sent.
					if(respdata != null && respdata.optJSONObject("driver")!=null){
						JSONObject driver = respdata.optJSONObject("driver");
						driverInfo.setRecid(driver.optString("recid"));
						driverInfo.setPlateNo(driver.optString("plateno"));
						// Unlike its neighbours, telephone is read with getString, so a missing
						// key throws JSONException. The handler then gets 13715 with the fixed
						// failure text instead of 0, and the partly filled DriverInfo is never
						// stored.
						driverInfo.setTelephone(driver.getString("telephone"));
						driverInfo.setResident(driver.optString("resident"));
						driverInfo.setResidentCode(driver.optString("residentcode"));
						driverInfo.setReglocation(driver.optString("reglocation"));
						driverInfo.setReglocationCode(driver.optString("reglocationcode"));
						// load falls back to 0.0 when absent; the int and long fields below fall
						// back to 0 through optInt and optLong.
						driverInfo.setLoad(driver.optDouble("load",0.00));
						driverInfo.setName(driver.optString("name"));
						driverInfo.setCarTypeName(driver.optString("cartype"));
						driverInfo.setCarTypeCode(driver.optString("cartypecode"));
						driverInfo.setIdentityState(driver.optInt("identitystate"));
						driverInfo.setDriverlicState(driver.optInt("driverlicstate"));
						driverInfo.setVehiclelicState(driver.optInt("vehiclelicstate"));
						driverInfo.setPhotover(driver.optLong("photover"));
						
						// Only identity states 2 and 3 get an IdInfoBean carrying the state, plus
						// an avatar built by GetAuthInfoTask.getFileBean with the argument 1. Any
						// other state leaves the bean as the new DriverInfo created it.
						if(driverInfo.getIdentityState()==2 || driverInfo.getIdentityState()==3){
							if(driverInfo.getIdinfoBean()==null){
								IdInfoBean idInfoBean = new IdInfoBean();
								idInfoBean.setIdentitystate(driver.optInt("identitystate"));
								driverInfo.setIdinfoBean(idInfoBean);
							}else{
								driverInfo.getIdinfoBean().setIdentitystate(driver.optInt("identitystate"));
							}
							FileBean avatarBean = GetAuthInfoTask.getFileBean(driver.optJSONObject("avatar"), 1);
							driverInfo.getIdinfoBean().setAvatarpic(avatarBean);
						}
						// This replaces the app-wide DriverInfo, which MyWalletActivity reads
						// through app.getDriverInfo() when it opens phone recharge.
						app.setDriverInfo(driverInfo);
					}
					if(mHandler != null){
						Message msg= new Message();
						msg.what=0;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(mHandler != null){
						Message msg= new Message();
						msg.what=13715;
						msg.obj="信息获取失败";
						mHandler.sendMessage(msg);
					}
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

}
