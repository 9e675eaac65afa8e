/*
 * Fetches one enterprise's full details by record id and delivers them to the caller's handler as
 * an EnterpriseInfo. requestData posts the device identity and the id, and onPostExecute parses
 * the respdata object into the bean. The handler gets code 0 with the bean, or code 2 with a text
 * when respdata is absent or not an object. When Helper.check rejects the reply, it gets the base
 * class's logic-error message instead.
 */
package com.cyvonia.kzwlg.driverclient.partners.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取企业详细信息
 */
public class GetEninfoByIdTask extends BaseAsyncTask {

	private SJYZApp app = null;

	public GetEninfoByIdTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		app = (SJYZApp) context.getApplicationContext();
	}

	/**
	 * The identity comes from the application's getDeviceId_2 rather than from a parameter, as it
	 * does in the collect tasks.
	 */
	public void requestData(String recid) {
		JSONObject submit = new JSONObject();
		try {
			// 识别号
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("recid", recid);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetEnInfoById", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		HttpPost post = new HttpPost(
				app.getRequestURL()
						.req("/servlets/dr/enterprise/details"));
		post.setEntity(entity);
		this.execute(new HttpJson[] { new HttpJson(post) });

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// A cancelled task sends no message.
		if (!this.isCancelled()) {
			Message msg;
			if (Helper.check(result)) {
				JSONObject jObject;
				try {
					EnterpriseInfo eInfo = new EnterpriseInfo();
					// getJSONObject throws JSONException when respdata is missing, which lands in
					// the catch below; every other field is read with opt* and cannot throw.
					jObject = result.getJSONObject("respdata");
					// Absent fields take org.json defaults: an empty string for text, NaN for lng,
					// lat, credit and attitude, 0 for goodsofmonth and photover, and false for the
					// flags.
					eInfo.setRecid(jObject.optString("recid"));
					eInfo.setName(jObject.optString("name"));
					eInfo.setTelephone(jObject.optString("telephone"));
					eInfo.setLocation(jObject.optString("location"));
					eInfo.setLng(jObject.optDouble("lng"));
					eInfo.setLat(jObject.optDouble("lat"));
					eInfo.setContactway(jObject.optString("contactway"));
					eInfo.setGoodsOfMonth(jObject.optInt("goodsofmonth"));
					eInfo.setPhotoVersion(jObject.optLong("photover"));
					eInfo.setHascorporation(jObject.optBoolean("hascorporation", false));
					eInfo.setHasbizlic(jObject.optBoolean("hasbizlic", false));
					eInfo.setHasorgcode(jObject.optBoolean("hasorgcode", false));
					eInfo.setAddress(jObject.optString("address"));
					eInfo.setHasCollected(jObject.optBoolean("hascollected"));
					eInfo.setCredit(jObject.optDouble("credit"));
					eInfo.setAttitude(jObject.optDouble("attitude"));
					eInfo.setAvatarFid(jObject.optString("avatarfid"));
					eInfo.setHasClaim(jObject.optBoolean("hasclaim"));
					eInfo.setCooperated(jObject.optBoolean("cooperated"));
					msg = new Message();
					// Code 0 carries the parsed bean in msg.obj.
					msg.what = 0;
					msg.obj = eInfo;
					this.mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg = new Message();
					msg.obj = "获取数据失败";
					msg.what = 2;
					this.mHandler.sendMessage(msg);
				}
			} else {
				msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}
		}
	}

}
