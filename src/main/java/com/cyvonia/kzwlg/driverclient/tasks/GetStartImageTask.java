/*
 * Requests the startup splash images for the device's position and a local version, and keeps a
 * JSON record of those images in a properties file. doRequest posts identity, version and
 * position. onPostExecute loads the saved record, drops entries whose endtime has passed and
 * deletes their files, appends one entry per image in the response list, and saves the record back
 * under key. It then sends the handler what 0 with the highest version in the data bundle and a
 * list of FileBeans holding fid and download URL. An empty or missing list, a failed check or a
 * JSON error sends nothing.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取启动小图
 *
 */
public class GetStartImageTask extends BaseAsyncTask {

	private SJYZApp app;
	private RequestURL requestURL;
	/**
	 * Kept so onPostExecute can open the properties file.
	 */
	private Context context;


	public GetStartImageTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> backgroundTasks) {
		super(context, handler, backgroundTasks);
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
		this.context = context;
	}

	/**
	 * 拼接参数，执行请求
	 */
	public void doRequest(LocationInfo position, long localVserion) {
		JSONObject submit = new JSONObject();
		JSONObject jsonPosition = new JSONObject();
		try {
			// identity is left out entirely when the device id is empty.
			if (!TextUtils.isEmpty(app.getDeviceId_2())) {
				submit.put("identity", app.getDeviceId_2());
			}
			JSONObject reqData = new JSONObject();
			// With a null position, an empty position object is still sent.
			if(position != null){
				jsonPosition.put("province", position.getProvince());
				jsonPosition.put("city", position.getCity());
				jsonPosition.put("county", position.getDistric());
				jsonPosition.put("lat", position.getLat());
				jsonPosition.put("lng", position.getLng());
			}
			reqData.put("version", localVserion);
			reqData.put("position", jsonPosition);
			submit.put("reqdata", reqData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		SJYZLog.d("StartUpPic", "StartUpPic:" + submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/sys/startuppic"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	/**
	 * 解析json
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			
			// The store is opened for every uncancelled result, even one that fails the check.
			PropertiesConfig properties = new PropertiesConfig(context, "JQSJYZ_splashscreen.properties");
			if(Helper.check(result)){
				JSONObject respData = result.optJSONObject("respdata");
				JSONArray listArray = respData.optJSONArray("list");
				// The record is a JSON array string stored under key; the empty default means
				// nothing has been saved yet.
				String jsonKeyStr = properties.getProperty("key", "");
				JSONArray imageArray = null;
				try {
					if(!TextUtils.isEmpty(jsonKeyStr)){
						JSONArray array = new JSONArray(jsonKeyStr);
						// A malformed saved string throws JSONException here, which skips all
						// parsing and sends no message.
						imageArray = delecteImage(array);
					}else{
						imageArray = new JSONArray();
					}
					
					if(listArray != null && listArray.length() > 0){
						JSONObject tempObject = listArray.getJSONObject(0);
						// The highest version starts at the first item and is raised by the loop.
						// For example, versions 3, 7 and 5 give 7. A missing version reads as 0.
						long maxVersion = tempObject.optLong("version");
						ArrayList<FileBean> fileBeanList = new ArrayList<FileBean>();
						for(int i = 0; i < listArray.length(); i++){
							JSONObject imgObject = listArray.optJSONObject(i);
							String fid = imgObject.optString("fid");
							String imgPath = imgObject.optString("url");
							int displaytime = imgObject.optInt("displaytime");
							String starttime = imgObject.optString("starttime");
							String endtime = imgObject.optString("endtime");
							long version = imgObject.optLong("version", 0);
							if(version > maxVersion){
								maxVersion = version;
							}
							JSONObject object = new JSONObject();
							object.put("fid", fid);
							object.put("starttime", starttime);
							object.put("endtime", endtime);
							object.put("version", version);
							object.put("displaytime", displaytime);
							// New entries are appended after the kept ones with no check for an
							// existing fid, so one fid can be recorded more than once.
							imageArray.put(object);
							
							FileBean fileBean = new FileBean();
							fileBean.setFid(fid);
							fileBean.setDownloadUrl(imgPath);
							fileBeanList.add(fileBean);
						}
						
						// 保存json
						properties.saveProperty("key", imageArray.toString());
						
						Message msg = new Message();
						msg.what = 0;
						Bundle b = new Bundle();
						// The highest version goes back in the message data, separately from the
						// file list.
						b.putLong("version",  maxVersion);
						msg.setData(b);
						// The FileBean list keeps the order of the response list.
						msg.obj = fileBeanList;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 删除过期的启动小图
	 */
	private JSONArray delecteImage(JSONArray array){
		long currentTime = System.currentTimeMillis();
		JSONArray newJsonArray = new JSONArray();
        for(int i = 0; i < array.length(); i++){
            JSONObject jsonObj = array.optJSONObject(i);
            // endtime is read as a long and compared with the current epoch milliseconds; a value
            // that cannot be read as a number gives 0, so that entry counts as expired.
            long endTime = jsonObj.optLong("endtime");
            if(currentTime > endTime){
            	String path = jsonObj.optString("imagepath");
            	File file = new File(path);
            	// The result of delete is ignored; the entry is dropped from the record either
            	// way.
            	file.delete();
            }else{
            	// Entries that have not expired keep their order in the new array.
            	newJsonArray.put(jsonObj);
            }
        }
        return newJsonArray;
	}
}
