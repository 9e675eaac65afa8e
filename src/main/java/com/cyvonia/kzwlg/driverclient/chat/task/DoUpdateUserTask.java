/*
 * Sends the known users' ids and versions to the server's increment endpoint and turns the reply
 * into a fresh list of User objects for the caller. exe builds and posts the request.
 * onPostExecute receives the parsed reply, walks its list and hands the result to the handler
 * given at construction: what 0 with the list, or 13715 with an error reason. One reply entry can
 * yield two users: a driver, plus either a staff member carrying enterprise details or, when no
 * staff is present, the enterprise itself.
 */
package com.cyvonia.kzwlg.driverclient.chat.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.easemob.util.HanziToPinyin;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoUpdateUserTask extends BaseAsyncTask{
	
	private SJYZApp app = null;
	private RequestURL requestURL = null;
	
	/**
	 * The context's application must be an SJYZApp, or the cast below fails.
	 */
	public DoUpdateUserTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}
	
	/**
	 * Body shape is {identity, reqdata: {list: [{recid, version}, ...]}}; for example, one user
	 * "abc" at version 5 gives list [{"recid":"abc","version":5}]. An empty list sends an empty
	 * array.
	 */
	public void exe(List<User> userList){
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject(); 
			JSONArray jaArray = new JSONArray();
			for(int i = 0; i < userList.size(); i++){
				JSONObject jsObject = new JSONObject();
				jsObject.put("recid", userList.get(i).getUsername());
				jsObject.put("version", userList.get(i).getVersion());
				jaArray.put(jsObject);
			}
			reqdata.put("list", jaArray);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("/servlets/dr/user/increment", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/user/increment"));
		post.setEntity(entity);
		// The reply is handled in onPostExecute.
		execute(new HttpJson(post));
	}
	
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			JSONObject respdata = result.optJSONObject("respdata");
			// Without a list in the reply, the handler still gets what 0 with an empty list.
			JSONArray array = respdata.optJSONArray("list");
			List<User> userList = new ArrayList<User>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject jObject = array.getJSONObject(i);
						User userInfo = new User();
						// 司机信息
						JSONObject driverInfo = jObject.optJSONObject("driver");
						// 物流公司信息
						JSONObject enInfo = jObject.optJSONObject("enterprise");
						// 员工信息
						JSONObject staff = jObject.optJSONObject("staff");
						// Driver entries become type 1 users.
						if (driverInfo != null) {
							User user = new User();
							String recid = driverInfo.optString("recid");
							String name = driverInfo.optString("name");
							String telephone = driverInfo.optString("telephone");
							String plateno = driverInfo.optString("plateno");
							int identitystate = driverInfo.optInt("identitystate");
							int vehiclelicstate = driverInfo.optInt("vehiclelicstate");
							long version = driverInfo.optLong("version");
							String avatarfid = driverInfo.optString("avatarfid");
							user.setFid(avatarfid);
							user.setName(name);
							// Lowercasing with a fixed locale keeps ids independent of the device
							// language, for example avoiding the Turkish dotless i.
							user.setUsername(recid.toLowerCase(Locale.UK));
							user.setTelephone(telephone);
							user.setPlateno(plateno);
							user.setIdentitystate(identitystate);
							user.setVehiclelicstate(vehiclelicstate);
							user.setVersion(version);
							user.setType(1);
							
							// The header is the index letter: '#' for an empty name or one
							// starting with a digit; otherwise the uppercased first letter of the
							// first character's pinyin, so a name starting with 张 gives "Z".
							// Anything outside a to z falls back to '#'.
							if (name.length() == 0 || Character.isDigit(name.charAt(0))) {
								user.setHeader("#");
							} else {
								user.setHeader(HanziToPinyin.getInstance()
										.get(name.substring(0, 1)).get(0).target.substring(0, 1)
										.toUpperCase(Locale.US));
								char header = user.getHeader().toLowerCase(
										Locale.US).charAt(0);
								if (header < 'a' || header > 'z') {
									user.setHeader("#");
								}
							}

							userList.add(user);
						}
						
						// Staff entries become type 2 users keyed by the staff recid, with the
						// enterprise's name, details and avatar copied on when present; no header
						// is set for them.
						if(staff != null){
							User user = new User();
							String telephone = staff.optString("telephone");
							String name = staff.optString("name");
							String recid = staff.optString("recid");
							long version = staff.optLong("version");
							user.setUsername(recid.toLowerCase(Locale.UK));
							user.setStaffId(recid);
							user.setStaffTel(telephone);
							user.setStaffName(name);
							user.setVersion(version);
							user.setType(2);
							if (enInfo != null) {
								user.setName(enInfo.optString("name"));
								user.setCorporation(enInfo.optString("corporation"));
								user.setEntype(enInfo.optInt("entype"));
								user.setAddress(enInfo.optString("address"));
								user.setCertificatestate(enInfo.optInt("certificatestate"));
								user.setFid(enInfo.optString("avatarfid"));
							}
							userList.add(user);
						}
						
						// The enterprise alone becomes a user only when no staff member came with
						// it, so one entry never yields both a staff user and an enterprise user.
						if (staff == null && enInfo != null) {
							User user = new User();
							String recid = enInfo.optString("recid");
							String name = enInfo.optString("name");
							String telephone = enInfo.optString("telephone");
							String corporation = enInfo.optString("corporation");
							int entype = enInfo.optInt("entype");
							String address = enInfo.optString("address");
							int certificatestate = enInfo.optInt("certificatestate");
							long version = enInfo.optLong("version");
							String avatarfid = enInfo.optString("avatarfid");
							user.setFid(avatarfid);
							user.setUsername(recid.toLowerCase(Locale.UK));
							user.setName(name);
							user.setTelephone(telephone);
							user.setCorporation(corporation);
							user.setEntype(entype);
							user.setAddress(address);
							user.setVersion(version);
							user.setCertificatestate(certificatestate);
							user.setType(2);
						
							if (name.length() == 0 || Character.isDigit(name.charAt(0))) {
								user.setHeader("#");
							} else {
								user.setHeader(HanziToPinyin.getInstance()
										.get(name.substring(0, 1)).get(0).target.substring(0, 1)
										.toUpperCase(Locale.US));
								char header = user.getHeader().toLowerCase(
										Locale.US).charAt(0);
								if (header < 'a' || header > 'z') {
									user.setHeader("#");
								}
							}

							userList.add(user);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// With no handler, the result is dropped.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = userList;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				// Failure code 13715 carries the reason taken from the reply.
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
