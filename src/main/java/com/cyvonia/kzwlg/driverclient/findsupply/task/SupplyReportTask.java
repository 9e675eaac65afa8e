/*
 * Posts a report about a supply record, made of its recid and a text content, to the report
 * endpoint, then notifies the Handler. doRequest builds the JSON body and starts the background
 * request. When the request finishes, onPostExecute first sends empty message 100, then sends 101
 * on success or 13715 on failure. Both outcome messages carry Helper.getErrReason as obj, and
 * every send is skipped when the handler is null.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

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

public class SupplyReportTask extends BaseAsyncTask
{
	private SJYZApp app;
	private Handler mHandler;
	/**
	 * Built from the context here, so the report URL comes from this instance rather than from the
	 * application object.
	 */
	private RequestURL requestURL;
	
	public SupplyReportTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mUids)
	{
		super(context, handler, mUids);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;
	}
	
	public void doRequest(String id, String content)
	{
		JSONObject submit = new JSONObject();
		try
		{
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqRequest = new JSONObject();
			reqRequest.put("recid", id);
			reqRequest.put("content", content);

			submit.put("reqdata", reqRequest);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try
		{
			// If encoding fails, entity stays null and the POST is still executed.
			entity = new StringEntity(submit.toString(), "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		SJYZLog.v("SupplyReportTask", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/goods/report"));
		post.setEntity(entity);
		execute(new HttpJson[] { new HttpJson(post) });
	}
	
	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		if(mHandler!=null)
			mHandler.sendEmptyMessage(100);
		if(Helper.check(result))
		{
			if(mHandler!=null){
				Message msg = new Message();
				msg.what = 101;
				// Success also carries Helper.getErrReason(result) as obj, the same call used for
				// failures.
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}else{
			if(mHandler!=null){
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
