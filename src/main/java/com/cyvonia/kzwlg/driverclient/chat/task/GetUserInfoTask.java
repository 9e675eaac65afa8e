/*
 * Looks up one user by phone number. exe posts the number to the getbytel endpoint, and
 * onPostExecute turns the reply's driver, staff and enterprise parts into a single User. The
 * handler passed at construction gets what 0 with that User, or what 13715 with an error reason.
 * Unlike the incremental update task, no index header is set on the user.
 */
package com.cyvonia.kzwlg.driverclient.chat.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据手机号获取用户信息
 */
public class GetUserInfoTask extends BaseAsyncTask{
	
	/**
	 * Supplies the device identity sent with every request.
	 */
	private SJYZApp app = null;
	private RequestURL requestURL = null;
	
	/**
	 * The context's application must be an SJYZApp for the cast to succeed.
	 */
	public GetUserInfoTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		super(context, handler, map);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}
	
	/**
	 * Body shape is {identity, reqdata: {telephone}}. A null phone number leaves the telephone key
	 * out, since JSONObject.put with a null value removes the mapping.
	 */
	public void exe(String phoneNum){
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject(); 
			reqdata.put("telephone", phoneNum);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			// Errors are only printed; the post is still sent.
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.d("/servlets/dr/user/getbytel", submit.toString());
		HttpPost post = new HttpPost(requestURL.req("/servlets/dr/user/getbytel"));
		post.setEntity(entity);
		// The reply is handled in onPostExecute.
		execute(new HttpJson(post));
	}
	
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			JSONObject respdata = result.optJSONObject("respdata");
			// 司机信息
			JSONObject driverInfo = respdata.optJSONObject("driver");
			// 物流公司信息
			JSONObject enInfo = respdata.optJSONObject("enterprise");
			// 员工信息
			JSONObject staff = respdata.optJSONObject("staff");
			// Staff overrides driver; enterprise, built only when no staff member was found,
			// overrides driver too. If none is present, what 0 carries null.
			User user = null;
			// A driver becomes a type 1 user keyed by its recid, lowercased with a fixed locale.
			if (driverInfo != null) {
				user = new User();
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
				user.setUsername(recid.toLowerCase(Locale.UK));
				user.setTelephone(telephone);
				user.setPlateno(plateno);
				user.setIdentitystate(identitystate);
				user.setVehiclelicstate(vehiclelicstate);
				user.setVersion(version);
				user.setType(1);
			}
			
			// A staff member becomes a type 2 user keyed by the staff recid, with the enterprise's
			// name, details and avatar copied on when present.
			if(staff != null){
				user = new User();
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
			}
			
			// Only without staff: this replaces any driver user built above.
			if (enInfo != null && staff == null) {
				// Built from the enterprise's own fields, also as type 2.
				user = new User();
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
			}
			// Without a handler, the result is dropped.
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = user;
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 13715;
				// Failure code 13715 carries the reason taken from the reply.
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}
}
