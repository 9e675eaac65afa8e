/*
 * Posts a driver's position, or a report carrying only the identity, as JSON {identity, reqdata}
 * to the uploadposition endpoint through a BaseAsyncTask subclass. The caller may first call
 * setType and setHandler, then calls execute with a LocationInfo or executeLocFiled without one.
 * Both calls store the bean (or null) in a shared field that the inner task's onPostExecute reads
 * to choose its log line. When a handler is set, the server's JSON reply is forwarded to it as a
 * Message.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class UpLocationTask {

	private Context mContext;
	private SJYZApp mApp;
	/**
	 * Read again in onPostExecute when the reply arrives, so it holds whatever the most recent
	 * execute or executeLocFiled call stored; null marks an identity-only report.
	 */
	private LocationInfo positionBean;
	private Handler resultHandler;
	/**
	 * Sent as reqdata.positiontype and defaults to 0; setType must come before execute because the
	 * value is copied into the JSON while the request is built.
	 */
	private int positiontype = 0;

	public UpLocationTask(Context context) {
		mContext = context;
		mApp = (SJYZApp) mContext.getApplicationContext();
	}

	public void setType(int type) {
		positiontype = type;
	}

	public void setHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@SuppressWarnings("deprecation")
	public void execute(String identity, LocationInfo positionBean) {
		// With a null or empty identity nothing is posted and the handler is never notified.
		if (!TextUtils.isEmpty(identity) ) {
			this.positionBean = positionBean;
			JSONObject submit = new JSONObject();
			// A JSONException here is only printed, so the request still goes out with whatever
			// fields were added before it.
			try {
				submit.put("identity", identity);
				JSONObject reqData = new JSONObject();
				reqData.put("province", positionBean.getProvince());
				reqData.put("city", positionBean.getCity());
				reqData.put("county", positionBean.getDistric());
				reqData.put("lat", positionBean.getLat());
				reqData.put("lng", positionBean.getLng());
				reqData.put("address", positionBean.getFullAddr());
				reqData.put("positiontype", positiontype);
				submit.put("reqdata", reqData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SJYZLog.v("AddPosition", submit.toString());

			StringEntity entity = null;
			try {
				entity = new StringEntity(submit.toString(), HTTP.UTF_8);
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpPost post = new HttpPost(
					mApp.getRequestURL().req("/servlets/dr/carreport/uploadposition"));
			post.setEntity(entity);
			upLocationTask task = new upLocationTask(mContext, null, null);
			task.execute(new HttpJson(post));
		}
	}
	
	@SuppressWarnings("deprecation")
	public void executeLocFiled(String identity){
	    if (!TextUtils.isEmpty(identity) ) {
            // Cleared so onPostExecute takes its null branches for this request.
            this.positionBean = null;
	       
            // Only identity is sent; no reqdata object is added.
            JSONObject submit = new JSONObject();
            try {
                submit.put("identity", identity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SJYZLog.v("AddPosition", submit.toString());

            StringEntity entity = null;
            try {
                entity = new StringEntity(submit.toString(), HTTP.UTF_8);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpPost post = new HttpPost(
                    mApp.getRequestURL().req("/servlets/dr/carreport/uploadposition"));
            post.setEntity(entity);
            upLocationTask task = new upLocationTask(mContext, null, null);
            task.execute(new HttpJson(post));
        }
	}

	private class upLocationTask extends BaseAsyncTask {

		public upLocationTask(Context ctx, Handler hdl,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(ctx, hdl, map);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Helper.check decides success from the reply, and each branch logs
			// Helper.getErrReason; the bean's address and coordinates are appended only when a
			// position was sent.
			if (Helper.check(result)) {
				if (positionBean == null) {
					SJYZLog.d("result", "UpLocationTask 定位失败结果上传成功");
				} else {
					SJYZLog.d("result", "UpLocationTask " + Helper.getErrReason(result)
							+ " " + positionBean.getFullAddr() + " lon:"
							+ positionBean.getLng() + " lat:"
							+ positionBean.getLat());
				}
			} else {
				if (positionBean == null) {
					SJYZLog.d("result", "UpLocationTask 定位失败结果上传失败，"
							+ Helper.getErrReason(result));
				} else {
					SJYZLog.d("result", "UpLocationTask 位置上传失败："
							+ Helper.getErrReason(result) + "   "
							+ positionBean.getFullAddr() + " lon:"
							+ positionBean.getLng() + " lat:"
							+ positionBean.getLat());
				}

			}

			// The reply goes in msg.obj with what left at 0, so a receiver identifies it by which
			// handler got it rather than by a message code.
			if (resultHandler != null) {
				Message msg = new Message();
				msg.obj = result;
				resultHandler.sendMessage(msg);
			}
		}
	}
}
