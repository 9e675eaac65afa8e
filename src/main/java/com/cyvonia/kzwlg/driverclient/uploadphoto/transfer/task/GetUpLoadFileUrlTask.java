/*
 * Asks the server where to upload each file. doGet posts the first bean's recid and, for each
 * bean, its size, md5, index and type to the reqfileupurl endpoint. On success, onPostExecute
 * copies each response entry's fid and url onto the bean at the same position, then sends what 101
 * with the list. FileUpLoadService's getUrlHandler then starts the uploads. A failed check sends
 * 13715 with the error reason.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task;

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
 * 调用服务器的上传接口获取返回的上传文件的url
 */
public class GetUpLoadFileUrlTask extends BaseAsyncTask {
	private SJYZApp app;
	private RequestURL requestURL;
	/**
	 * Held so that the response fills in the caller's own beans; FileUpLoadService later searches
	 * these same objects by path and fid.
	 */
	private ArrayList<FileBean> files;

	public GetUpLoadFileUrlTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> recorder) {
		super(context, handler, recorder);
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
	}

	/**
	 * The list must be non-empty, since get(0) below would throw outside the JSON catch. Only the
	 * first bean's correlation id is sent, so all beans are taken to share it.
	 */
	public void doGet(ArrayList<FileBean> fileBeans) {
		files = fileBeans;
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			// 设置关联id
			reqdata.put("recid", fileBeans.get(0).getCorrelationid());
			JSONArray enclosure = new JSONArray();
			for (int i = 0; i < fileBeans.size(); i++) {
				FileBean file = fileBeans.get(i);
				JSONObject info = new JSONObject();
				info.put("size", file.getSize());
				info.put("md5", file.getMd5());
				// name carries the position i rather than the file name, the same index
				// saveFileInfo stores.
				info.put("name", i);
				info.put("type", file.getType());
				enclosure.put(info);
			}
			reqdata.put("enclosure", enclosure);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		StringEntity entity = null;
		// If encoding fails, the entity stays null and the request is sent with no body.
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("ReqFileUpUrl", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/enclosure/reqfileupurl"));
		post.setEntity(entity);

		// 执行请求
		this.execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			try {
				// Entries map by index, e.g. list[0] fills files.get(0) with fid and upload URL. A
				// bean left without a URL is later skipped by doFileUpLoad.
				JSONArray list = result.optJSONObject("respdata").getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jObject = list.getJSONObject(i);
					files.get(i).setFid(jObject.optString("fid"));
					files.get(i).setUploadUrl(jObject.optString("url"));
				}
				if (mHandler != null) {
    				Message msg = new Message();
    				msg.what = 101;
    				// The same list instance goes back, and FileUpLoadService stores it as its
    				// files field.
    				msg.obj = files;
    				mHandler.sendMessage(msg);
    			}
			} catch (JSONException e) {
				e.printStackTrace();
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
