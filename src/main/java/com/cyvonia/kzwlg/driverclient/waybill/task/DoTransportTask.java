/*
 * Starts transport of a waybill. exe sends the record id, an arrival time and descriptions of any
 * attached files to the transport servlet, and keeps the FileBean list for later. When the reply
 * passes Helper.check, onPostExecute fills each stored FileBean with the fid and url at the same
 * index in respdata.list and sends code 120 with the list. Otherwise the handler gets 13715 with
 * the error reason, and message 111 precedes either outcome.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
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
 * 开始运输
 * 
 * */
public class DoTransportTask extends BaseAsyncTask {

	private SJYZApp app;

	private RequestURL requestURL;

	private ArrayList<FileBean> fileBeans;

	public DoTransportTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskList) {
		super(context, handler, taskList);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	public void exe(String recid, long arrivetime, ArrayList<FileBean> fileBeans) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("recid", recid);
			// arrivetime is sent as the raw long the caller passed, with no conversion.
			reqdata.put("arrivetime", arrivetime);
			// Only a non-empty list is stored and described, so a null or empty argument sends no
			// enclosure key.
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
					// name carries the index, not a file name: the second file is sent as 1.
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

		SJYZLog.d("TRANSPORT", submit.toString());

		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/waybill/transport"));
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
					// Positions pair up, so respdata.list[0] fills the first FileBean. A bad entry
					// is printed and skipped, leaving that bean unchanged.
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
				msg.what = 120;
				// obj is left null when no files were attached.
				if (fileBeans != null) {
					msg.obj = fileBeans;
				}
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
