/*
 * Asks the server to delete one file. doDelete posts the device identity plus recid and fid as
 * JSON to the deletefile endpoint through BaseAsyncTask. onPostExecute sends the handler what 102
 * with the fid on success, or 13715 with the error reason. DoNotifyUpLoadSuccessTask uses the same
 * two codes, so a handler shared by both cannot tell them apart by what.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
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

/**
 * 调用删除服务器文件接口
 */
public class DoDeleteFileTask extends BaseAsyncTask {
	private SJYZApp app;
	private RequestURL requestURL;
	/**
	 * Kept so that onPostExecute can return it; calling doDelete again on the same instance
	 * overwrites it.
	 */
	private String fid;

	public DoDeleteFileTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> recorder) {
		super(context, handler, recorder);
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
	}

	public void doDelete(String fid, String recid) {
		this.fid = fid;
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("recid", recid);
			reqdata.put("fid", fid);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// If encoding fails, the entity stays null and the request is sent with no body.
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		SJYZLog.d("DeleteFile", submit.toString());
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/enclosure/deletefile"));
		post.setEntity(entity);

		// 执行请求
		this.execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {

			// Without a handler, the result is dropped silently in both branches.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 102;
				msg.obj = this.fid;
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
