/*
 * Reports that a waybill has arrived, optionally with a confirm flag and attached files. exe
 * builds reqdata from the record id, the flag and the enclosure descriptions, remembers the
 * FileBean list and posts to the reportarrived servlet. onPostExecute copies fid and url from
 * respdata.list back into the stored FileBeans by index and sends code 114 with the list. A failed
 * reply is split by error code: 3001 goes out as 115 and every other failure as 13715, each
 * carrying the reason text. Message 111 comes before any of these.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 上报已抵达
 * 
 * 
 * 
 * */
public class DoReportArrivedTask extends BaseAsyncTask {

	private SJYZApp app;

	private RequestURL requestURL;

	private ArrayList<FileBean> fileBeans;

	public DoReportArrivedTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	public void exe(String recid, ArrayList<FileBean> fileBeans, boolean iscanrelate) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("recid", recid);
			// confirm is added only when iscanrelate is true, so false omits the key rather than
			// sending false.
			if (iscanrelate) {
				reqdata.put("confirm", true);
			}
			// The list is remembered only when non-empty, and without it no enclosure key is sent.
			if (fileBeans != null && fileBeans.size() > 0) {
				this.fileBeans = fileBeans;
				JSONArray enclosure = new JSONArray();
				FileBean tmpFileBean = null;
				JSONObject tmpJsonObject = null;
				for (int i = 0; i < fileBeans.size(); i++) {
					tmpFileBean = fileBeans.get(i);
					tmpJsonObject = new JSONObject();
					tmpJsonObject.put("size", tmpFileBean.getSize());
					tmpJsonObject.put("md5", tmpFileBean.getMd5());
					// Each entry is named by its list index, 0 for the first file, which is the
					// same position the reply list is matched against.
					tmpJsonObject.put("name", i);
					tmpJsonObject.put("type", tmpFileBean.getType());

					enclosure.put(tmpJsonObject);
				}
				reqdata.put("enclosure", enclosure);
			}
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		SJYZLog.d("ReportArrived", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/waybill/reportarrived"));
		post.setEntity(entity);

		execute(new HttpJson[] { new HttpJson(post) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (mHandler != null) {
			mHandler.sendEmptyMessage(111);
		}
		if (Helper.check(result)) {
			JSONObject respdata = result.optJSONObject("respdata");
			if (respdata != null) {
				JSONArray tmpArray = respdata.optJSONArray("list");
				if (tmpArray != null && tmpArray.length() > 0) {
					JSONObject tmp = null;
					// Reply entry i updates fileBeans.get(i). A non-object entry is printed and
					// skipped, and a missing fid or url is stored through optString's default
					// instead of throwing.
					for (int i = 0; i < tmpArray.length(); i++) {
						try {
							tmp = tmpArray.getJSONObject(i);
							fileBeans.get(i).setFid(tmp.optString("fid"));
							fileBeans.get(i).setUploadUrl(tmp.optString("url"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (mHandler != null) {
				Message msg = new Message();
				// The bundle is attached empty; the file list travels in obj, which is null when
				// no files were sent.
				Bundle bundle = new Bundle();
				msg.what = 114;
				if (fileBeans != null) {
					msg.obj = fileBeans;
				}
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		} else {

			// Error code 3001 is routed to message 115 instead of the generic 13715; both carry
			// the reason text as obj.
			if (Helper.getErrCode(result) == 3001) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 115;
					msg.obj = Helper.getErrReason(result);
					mHandler.sendMessage(msg);
				}
			} else {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 13715;
					msg.obj = Helper.getErrReason(result);
					mHandler.sendMessage(msg);
				}
			}

		}
	}
}
