/*
 * Loads one page of enterprises for one of three partner lists and hands the parsed page to the
 * caller's handler. doRequest stores the list type, builds a paging body and picks the endpoint
 * from the type. onPostExecute reads the stored type again while parsing. A success message
 * carries an ArrayList of EnterpriseInfo in msg.obj and the server's hasmore flag in the message's
 * Bundle.
 */
package com.cyvonia.kzwlg.driverclient.partners.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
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
 * 获取企业列表（我合作的、加盟我的、我的收藏）
 */
public class GetEnterpriseList extends BaseAsyncTask {

	private SJYZApp app = null;

	/**
	 * List types passed to doRequest are cooperation 1, join-me 2 and collected 3; any other value
	 * is sent to the cooperation endpoint.
	 */
	public static final int TYPE_COOPERATION = 0x01;
	public static final int TYPE_ADDME = 0x02;
	public static final int TYPE_COLLECTED = 0x03;
	/**
	 * Type from the last doRequest call; it is kept because onPostExecute runs later and needs it
	 * to set the collected flag.
	 */
	private int type;

	public GetEnterpriseList(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		app = (SJYZApp) context.getApplicationContext();
	}

	/**
	 * offset and limit go into reqdata unchanged, so the server can page the list.
	 */
	public void doRequest(int offset, int limit, int type) {
		this.type = type;
		JSONObject submit = new JSONObject();
		try {
			// 识别号
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("offset", offset);
			reqData.put("limit", limit);
			submit.put("reqdata", reqData);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = null;
		switch (type) {
		case TYPE_COOPERATION:
			SJYZLog.d("GetCooperenterpriseList", submit.toString());
			post = new HttpPost(
					app.getRequestURL()
							.req("/servlets/dr/cooperation/cooperenterprise"));
			break;

		case TYPE_ADDME:
			SJYZLog.d("GetAddMeENList", submit.toString());
			post = new HttpPost(
					app.getRequestURL()
							.req("/servlets/dr/cooperation/addition"));
			break;
		case TYPE_COLLECTED:
			SJYZLog.d("GetCollectedENList", submit.toString());
			post = new HttpPost(
					app.getRequestURL()
							.req("/servlets/dr/cooperation/mycollection"));
			break;
		default:
			post = new HttpPost(
					app.getRequestURL()
							.req("/servlets/dr/cooperation/cooperenterprise"));
			break;
		}
		post.setEntity(entity);
		this.execute(new HttpJson[] { new HttpJson(post) });
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			if (Helper.check(result)) {

				// respdata is read with optJSONObject, so a reply that passes Helper.check but
				// lacks it is reported as a logic error rather than throwing.
				JSONObject respData = result.optJSONObject("respdata");
				if (respData != null) {
					boolean hasMore = respData.optBoolean("hasmore");
					JSONArray arryList = respData.optJSONArray("list");
					ArrayList<EnterpriseInfo> list = new ArrayList<EnterpriseInfo>();
					// Entries that are not JSON objects are skipped; an absent or empty list still
					// yields code 0 with an empty ArrayList and the hasmore value, which is false
					// if missing.
					if (arryList != null && arryList.length() > 0) {
						for (int i = 0; i < arryList.length(); i++) {
							JSONObject jObject = arryList.optJSONObject(i);
							if (jObject != null) {
								EnterpriseInfo eInfo = new EnterpriseInfo();
								eInfo.setRecid(jObject.optString("recid"));
								eInfo.setName(jObject.optString("name"));
								eInfo.setTelephone(jObject
										.optString("telephone"));
								eInfo.setAvatarFid(jObject
										.optString("avatarfid"));
								eInfo.setCertificated(jObject.optBoolean(
										"iscertificated", false));
								eInfo.setCredit(jObject.optDouble("credit"));
								eInfo.setAttitude(jObject.optDouble("attitude"));
								eInfo.setAddress(jObject.optString("address"));
								// Entries fetched for the collected list are marked collected
								// without reading hascollected; the other two types use that
								// field, which is false when absent.
								if (type==TYPE_COLLECTED) {
									eInfo.setHasCollected(true);
								} else {
									eInfo.setHasCollected(jObject
											.optBoolean("hascollected"));
								}

								list.add(eInfo);
							}

						}
					}
					Message msg = new Message();
					msg.obj = list;
					Bundle bundle = new Bundle();
					bundle.putBoolean("hasmore", hasMore);
					msg.setData(bundle);

					msg.what = 0;
					mHandler.sendMessage(msg);
				} else {
					Message msg = createLogicErrorMsg(result);
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = createLogicErrorMsg(result);
				mHandler.sendMessage(msg);
			}

		}
	}
}
