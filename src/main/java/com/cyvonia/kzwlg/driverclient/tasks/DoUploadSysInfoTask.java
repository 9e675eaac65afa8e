/*
 * Collects device and network details and posts them to the server's system-info endpoint.
 * getSysInfoAndUpload gathers the values from AndroidDeviceInfo and SystemInfo and hands them to
 * the nine-argument execute. That method builds the JSON body and starts the base task with it.
 * The reply is only logged, and no message goes to the handler.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.app.SystemInfo;
import com.cyvonia.kzwlg.driverclient.bean.AndroidDeviceInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DoUploadSysInfoTask extends BaseAsyncTask {

	public static final int HASUPDATE = 1;
	public static final int NOUPDATE = 2;
	private RequestURL requestURL;

	private SJYZApp app;

	public DoUploadSysInfoTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mTasks) {
		super(context, handler, mTasks);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	public void getSysInfoAndUpload() {
		// mContext comes from the base task. When no device info is available, nothing is sent.
		AndroidDeviceInfo infos = AndroidDeviceInfo.getAndroidDeviceInfo(mContext);
		if (infos != null) {
			// Build.VERSION.RELEASE supplies the OS release string as sysver; it is the only value
			// not taken from infos or SystemInfo.
			execute(new SystemInfo(mContext).getVersionInfo(), infos.getBrand(), infos.getModel(), Build.VERSION.RELEASE,
					infos.getNetworkType(), infos.getOperatorCode(), infos.getOperatorName(), infos.getScreenSize(),
					infos.isWifi());
		}
	}

	/**
	 * Each argument is stored under the reqdata key of the same name, next to clientos 1; identity
	 * is added only when the device id is non-empty.
	 */
	public void execute(String version, String brand, String model, String sysver, String nettype, String operatorcode,
			String operatorname, String screensize, boolean iswifi) {
		JSONObject submit = new JSONObject();
		StringEntity entity = null;
		try {
			if (!TextUtils.isEmpty(app.getDeviceId_2())) {
				submit.put("identity", app.getDeviceId_2());
			}
			JSONObject reqData = new JSONObject();
			reqData.put("clientos", 1);
			reqData.put("version", version);
			reqData.put("brand", brand);
			reqData.put("model", model);
			reqData.put("sysver", sysver);
			reqData.put("nettype", nettype);
			reqData.put("operatorcode", operatorcode);
			reqData.put("operatorname", operatorname);
			reqData.put("screensize", screensize);
			reqData.put("iswifi", iswifi);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("UploadSysInfo", submit.toString());
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpPost httpPost = new HttpPost(requestURL.req("/servlets/dr/sys/uploadsysinfo"));

		httpPost.setEntity(entity);

		// This calls the base class's execute with an HttpJson, not this overload, because the
		// argument type differs.
		execute(new HttpJson(httpPost));

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			// Success and failure both log the same text from Helper.getErrReason.
			SJYZLog.v("UploadSysInfo", "result：" + Helper.getErrReason(result));
		} else {
			SJYZLog.v("UploadSysInfo", "result：" + Helper.getErrReason(result));
		}

	}

}
