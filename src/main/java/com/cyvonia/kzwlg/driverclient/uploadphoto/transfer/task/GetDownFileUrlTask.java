/*
 * Fetches download URLs for a set of files. doGet posts the first bean's recid and every bean's
 * fid, with type 1, to the reqfileurl endpoint. On success, onPostExecute copies each response
 * entry's fid and url onto the bean at the same position. It then sends what 101 with that same
 * list. A failed check sends 13715 with the error reason.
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
 * 调用服务器接口获取文件下载的url集合
 */
public class GetDownFileUrlTask extends BaseAsyncTask {
	private SJYZApp app;
	private RequestURL requestURL;
	/**
	 * Held so that the response fills in the caller's own beans; the caller sees the new values.
	 */
	private ArrayList<FileBean> files;

	public GetDownFileUrlTask(Context context, Handler handler,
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
				// The server gets fids only, in list order, which is the order the response is
				// mapped back in.
				enclosure.put(file.getFid());
			}
			reqdata.put("list", enclosure);
			reqdata.put("type", 1);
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

		SJYZLog.d("ReqFileUrl", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/enclosure/reqfileurl"));
		post.setEntity(entity);

		// 执行请求
		this.execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			try {
				// Entries map by index, e.g. list[1] fills files.get(1), so the response must not
				// have more entries than the list.
				JSONArray list = result.optJSONObject("respdata").getJSONArray("list");
				for (int i = 0; i < list.length(); i++) {
					JSONObject jObject = list.getJSONObject(i);
					files.get(i).setFid(jObject.optString("fid"));
					files.get(i).setDownloadUrl(jObject.optString("url"));
				}
				if (mHandler != null) {
    				Message msg = new Message();
    				msg.what = 101;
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
