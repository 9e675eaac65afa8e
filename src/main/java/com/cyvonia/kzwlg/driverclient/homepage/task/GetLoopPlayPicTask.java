/*
 * Requests the list of carousel images: doRequest posts the recids of the pictures already held
 * plus, when known, the driver's current location, and onPostExecute turns the reply into FileBean
 * objects. Results reach the Handler as code 0 with the list in obj, or code 1 with a fixed error
 * text when respdata is missing or parsing throws. A reply that Helper.check rejects is turned
 * into a message by createLogicErrorMsg. Nothing is sent once the task is cancelled.
 */
package com.cyvonia.kzwlg.driverclient.homepage.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求广告图图片列表
 *
 */
public class GetLoopPlayPicTask extends BaseAsyncTask {

	/**
	 * Target for every result message; the same handler is also given to the base class.
	 */
	private Handler mHandler;
	private SJYZApp app;
	
	public GetLoopPlayPicTask(Context context, Handler handler,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> waittingList) {
		super(context, handler, waittingList);
		this.mHandler = handler;
		app=(SJYZApp) context.getApplicationContext();
	}
	
	/**
	 * A null picIdList leaves the list key out entirely, while a non-null list, even an empty one,
	 * sends a list array. Entries with an empty recid are skipped, e.g. recids "a", "", "b" give
	 * [{"recid":"a"},{"recid":"b"}].
	 */
	public void doRequest(ArrayList<FileBean> picIdList){
		JSONObject submit=new JSONObject();
		JSONObject reqData=null;
		JSONArray list=null;
		JSONObject recid=null;
		try {
			submit.put("identity", app.getDeviceId_2());
			reqData=new JSONObject();
			if(picIdList!=null){
				list=new JSONArray();
				for(int i=0;i<picIdList.size();i++){
					 // The object is created before the empty check, so a skipped entry simply
					 // discards it.
					 recid=new JSONObject();
					if(TextUtils.isEmpty(picIdList.get(i).getRecid())){
						continue;
					}
					recid.put("recid", picIdList.get(i).getRecid());
					list.put(recid);
				}
				reqData.put("list", list);
			}
			//加入位置信息
			if (app.getMyLocPosition() != null) {
				LocationInfo positionBean = app.getMyLocPosition();
				JSONObject position = new JSONObject();
				position.put("province", positionBean.getProvince());
				position.put("city", positionBean.getCity());
				position.put("county", positionBean.getDistric());
				position.put("lat", positionBean.getLat());
				position.put("lng", positionBean.getLng());
				position.put("address", positionBean.getFullAddr());
				reqData.put("position", position);
			}
			// reqdata is attached last so it already contains the list and position.
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The full request JSON, identity included, is written to the verbose log.
		SJYZLog.v("GetLoopPlayPic", submit.toString());
		StringEntity entity=null;
		try {
			entity=new StringEntity(submit.toString(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The servlet path is joined onto the app's base request URL; execute runs the POST and
		// hands the reply to onPostExecute.
		HttpPost post=new HttpPost(app.getRequestURL().req("/servlets/dr/sys/getloopplaypic"));
		post.setEntity(entity);
		execute(new HttpJson[]{new HttpJson(post)});
	}
	
	
	/**
	 *  成功回调 0 成功 1异常
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(!isCancelled()){
			if (Helper.check(result)) {
				try {
					JSONObject respdata = result.optJSONObject("respdata");
					if (respdata != null) {
						ArrayList<FileBean> picList = new ArrayList<FileBean>();
						FileBean pic = null;
						// A respdata with no list array still succeeds, with an empty picList.
						JSONArray list = respdata.optJSONArray("list");
						JSONObject picture = null;
						if (list != null) {
							for (int i = 0; i < list.length(); i++) {
								// getJSONObject throws if an element is not an object; the catch
								// below turns that into code 1.
								picture = list.getJSONObject(i);
								pic = new FileBean();
								pic.setRecid(picture.optString("recid"));
								pic.setFid(picture.optString("fid"));
								// The server's url key is the image download address, while
								// linkurl is kept separately as the link target.
								pic.setDownloadUrl(picture.optString("url"));
								pic.setLinkUrl(picture.optString("linkurl"));
								picList.add(pic);
							}
						}
						Message msg = new Message();
						msg.what = 0;
						msg.obj = picList;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "服务器返回数据异常";
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "服务器返回数据异常";
					mHandler.sendMessage(msg);
				}
			} else {
				// Failed checks are reported through the base class's message builder.
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
