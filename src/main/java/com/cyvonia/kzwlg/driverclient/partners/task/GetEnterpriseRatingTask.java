/*
 * Loads one page of an enterprise's rating history and delivers it to the caller's handler as an
 * ArrayList of EvaluateInfo. doRequest posts the paging values and the enterprise id.
 * onPostExecute checks the reply, converts the list through initList and puts the hasmore flag in
 * the message's Bundle. Unlike the other tasks here, it builds its URL with its own RequestURL
 * instead of the application's.
 */
package com.cyvonia.kzwlg.driverclient.partners.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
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
 * 获取企业评价历史
 */

public class GetEnterpriseRatingTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	/**
	 * Copy of the handler given to the constructor; every send in onPostExecute checks it for null
	 * first, so a null handler just drops the result.
	 */
	private Handler mHandler;

	public GetEnterpriseRatingTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		app = (SJYZApp)context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;
	}

	/**
	 * @param offset 起始位置
	 * @param limit 数据条数
	 * @param enterprise 企业ID
	 */
	public void doRequest(int offset,int limit,String enterprise){
		//数据请求
		JSONObject submit = new JSONObject();
		try {
			// 识别号
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("offset", offset);
			reqData.put("limit", limit);
			// 业务参数
			reqData.put("enterprise", enterprise);
			submit.put("reqdata", reqData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/enterprise/historyevaluate"));
		post.setEntity(entity);
		this.execute(new HttpJson[] { new HttpJson(post) });
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A reply that Helper.check rejects, or one without a respdata object, goes to the handler
		// as the base class's logic-error message.
		if(Helper.check(result)){
			ArrayList<EvaluateInfo> evaluateInfos=new ArrayList<EvaluateInfo>();
			JSONObject respdata = result.optJSONObject("respdata");
			if(respdata!=null){
				boolean hasmore = respdata.optBoolean("hasmore");
				JSONArray list = respdata.optJSONArray("list");
				// evaluateInfos starts empty, so a missing or empty list still reports code 0 with
				// an empty list and the hasmore flag, which is false if absent.
				if(list!=null&&list.length()>0){
					evaluateInfos=initList(list);
				}
				if(mHandler!=null){
					Message msg = new Message();
					msg.what=0;
					msg.obj=evaluateInfos;
					Bundle data = new Bundle();
					data.putBoolean("hasmore", hasmore);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}else{
				if(mHandler!=null){
					Message msg = createLogicErrorMsg(result);
					mHandler.sendMessage(msg);
				}
			}
		}else{
			if(mHandler!=null){
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Builds one EvaluateInfo for each array entry. An entry that is not a JSON object makes
	 * getJSONObject throw, and the catch skips only that entry, so a list of five with one such
	 * entry yields four.
	 */
	private ArrayList<EvaluateInfo> initList(JSONArray list){
		ArrayList<EvaluateInfo> evaluateInfos=new ArrayList<EvaluateInfo>();
		if(list!=null){
			for(int i=0;i<list.length();i++){
				try {
					JSONObject evaluateObj = list.getJSONObject(i);
					EvaluateInfo evaluateInfo = new EvaluateInfo();
					evaluateInfo.setAttitude(evaluateObj.optDouble("attitude"));
					evaluateInfo.setCredit(evaluateObj.optDouble("credit"));
					evaluateInfo.setName(evaluateObj.optString("name"));
					evaluateInfo.setRemark(evaluateObj.optString("remark"));
					// createtime is read as a long and is 0 when absent; a missing attitude or
					// credit becomes NaN.
					evaluateInfo.setTime(evaluateObj.optLong("createtime"));
					evaluateInfos.add(evaluateInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		}
		return evaluateInfos;
	}

}
