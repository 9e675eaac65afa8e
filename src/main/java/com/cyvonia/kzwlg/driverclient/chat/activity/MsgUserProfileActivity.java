/*
 * Shows one contact's profile, either from a User parcel passed in the launching intent or, when
 * none is passed, by fetching it from the server. The fetch path builds a placeholder User holding
 * only the recid, shows a progress dialog, and posts a JSON request through GetUserinfoTask. Its
 * onPostExecute maps the response into a User and posts it to updataHandler, which dismisses the
 * dialog and calls initData. initData fills the views by user type: 1 for a driver, 2 for an
 * enterprise. Leaving through the title back arrow or the back key always returns the current
 * userInfo with RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 显示用户详细信息
 * 
 */
public class MsgUserProfileActivity extends BaseActivity {
	public static final String INTENT_FROM = "intent_from";
	public static final String INTENT_INVITEMSG = "intent_invitemsg";

	private Button							btn_addcontact;		// 添加好友
	private Button							btn_deletecontact;	// 删除好友
	private Button							btn_refuses;		// 拒绝好友请求
	private ImageView						img_avatar;			// 头像
	private TextView						tv_name;
	private ImageView						img_certificate;	// 认证图标
	private TextView						tv_phonenum;
	private ImageView						img_phone;			// 拨打电话
	private TextView						tv_address;
	private TextView						tv_usertype;
	private TextView						tv_entype;
	private TextView						tv_corporation;		// 司机-车牌号，企业-法人姓名
	private TextView						tv_principalStr;	// principal（当事人）字符串
	private ImageView						img_authicon1;		// 认证状态1
	private ImageView						img_authicon2;		// 认证状态2
	private ImageView						img_titleback;
	private RelativeLayout					rl_certification;
	private RelativeLayout					rl_address;
	private ImageLoader						imageLoader;
	
	/**
	 * Origin codes kept as public constants; NewFriendsMsgActivity passes the literal 2 under the
	 * intent_from key, which equals FROM_NEWFRIEND.
	 */
	public static final int					FROM_ADD = 1;		// 从添加联系人页面添加
	public static final int					FROM_NEWFRIEND = 2;	// 从新的朋友邀请中添加
	public static final int					FROM_CHATMSG = 4;	// 从聊天页面添加,直接从聊天页面跳转到个人详情页面
	
	/**
	 * Read from the isFromQuote extra, default false. initView uses it to show the add button, but
	 * initData runs later and sets all three buttons back to GONE.
	 */
	private boolean							isFromQuote;
	/**
	 * Holds the parceled user or the server result, and is handed back to the caller by
	 * finishActivity.
	 */
	private User							userInfo;
	private ProgressDialog					progressDialog;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_user_profile);
		// Must be read before initView, which branches on it.
		isFromQuote = getIntent().getBooleanExtra("isFromQuote", false);
		initView();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		
		// 获取传过来的数据
		Intent intent = this.getIntent();
		// Card data comes from the user parcel extra; when it is absent, the recid string extra
		// drives a server lookup instead.
		userInfo = (User) intent.getExtras().getParcelable("user"); // 取名片信息
		if (null == userInfo) {
			userInfo = new User();
			String recid = getIntent().getStringExtra("recid");
			// The placeholder keeps the recid as username, so finishActivity still returns a User
			// with at least that field if the request fails.
			userInfo.setUsername(recid);
			// Shown before the task starts; updataHandler dismisses it on whatever message the
			// task sends.
			progressDialog.show();
			// 请求用户数据
			new GetUserinfoTask(MsgUserProfileActivity.this, updataHandler, null).requestData(recid);
		} else {
			initData();
		}
	}
    
    private Handler updataHandler = new Handler(
			new android.os.Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					try {
						// Any exception from dismiss is caught and printed, so the switch below
						// still runs.
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					switch (msg.what) {
					// what 0 carries the User built in onPostExecute. A null obj, sent when the
					// response has no driver, staff or enterprise section, leaves the placeholder
					// in place and the views unfilled.
					case 0:
						if (null != msg.obj) {
							userInfo = (User) msg.obj;
							initData();
						}
						break;
					// Expects a String error text in obj; any other code is ignored.
					case 2:
						String errMsg = (String) msg.obj;
						T.showShort(MsgUserProfileActivity.this,
								errMsg);
						break;
					default:
						break;
					}
					// Returning true marks the message handled, so the Handler's own handleMessage
					// is not called.
					return true;
				}
			});
	
	private void initView() {
		img_avatar = (ImageView) findViewById(R.id.img_avatar);			// 头像
		tv_name = (TextView) findViewById(R.id.tv_enterprise_name);
		img_certificate= (ImageView) findViewById(R.id.img_certificate);// 认证图标
		tv_phonenum = (TextView) findViewById(R.id.tv_enterprise_phonenum);
		img_phone = (ImageView) findViewById(R.id.img_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_usertype = (TextView) findViewById(R.id.tv_userType);
		tv_entype = (TextView) findViewById(R.id.tv_enType);
		tv_corporation = (TextView) findViewById(R.id.tv_corporation);
		tv_principalStr = (TextView) findViewById(R.id.tv_principalStr);// 当事人/法人
		rl_certification = (RelativeLayout) findViewById(R.id.rl_certification);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		img_authicon1 = (ImageView) findViewById(R.id.img_authicon1);	// 司机认证状态图标
		img_authicon2 = (ImageView) findViewById(R.id.img_authicon2);	// 司机认证状态图标
		btn_addcontact = (Button) findViewById(R.id.btn_addcontact);	// 添加好友
		btn_deletecontact = (Button) findViewById(R.id.btn_deletecontact);	// 删除
		btn_refuses = (Button) findViewById(R.id.btn_refuses);				// 拒绝好友请求
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		
		// The title bar height is scaled using the application's LayoutProportion.
		LayoutProportion lp = ((SJYZApp)getApplication()).getProportion();
		RelativeLayout view = (RelativeLayout)findViewById(R.id.title);
        setTitleLayoutH(view, lp); 
		
		if (isFromQuote) {
			btn_addcontact.setVisibility(View.VISIBLE);
			btn_deletecontact.setVisibility(View.GONE);
		}
		
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through finishActivity rather than finish so the caller receives a
				// result.
				finishActivity();
			}
		});
	}
	
	/**
	 * Resets all three buttons to GONE, then fills fields by type. Type 1 shows the plate number
	 * in the corporation slot under a 车牌号 label and refreshes the auth icons. Type 2 shows
	 * enterprise kind, legal person, address and a certificate icon. Any other type fills only
	 * name and phone.
	 */
	private void initData() {
		
		tv_name.setText(userInfo.getName());
		tv_phonenum.setText(userInfo.getTelephone());
		img_phone.setOnClickListener(new BtnPhoneOnClick());

		btn_addcontact.setVisibility(View.GONE);
		btn_deletecontact.setVisibility(View.GONE);
		btn_refuses.setVisibility(View.GONE);
		
		// A new loader is created on each initData call.
		imageLoader = new ImageLoader(this);
		
		int type = userInfo.getType();
		if (type == 1) {
			tv_usertype.setText("司机");
			imageLoader.loadImage(userInfo.getFid(), img_avatar);	//头像
			tv_entype.setText("");
			rl_address.setVisibility(View.GONE);
			//认证状态图标、司机认证、我的车辆、车牌号、车辆认证
			img_certificate.setVisibility(View.GONE);
			rl_certification.setVisibility(View.VISIBLE);
			tv_principalStr.setText("车牌号");
			tv_corporation.setText(userInfo.getPlateno());
			refreshAuthStatus();
		} else if (type == 2) {
			imageLoader.loadImage(userInfo.getFid(), img_avatar, 2);
			// For example, entype 1 gives 企业 plus —个体户. Values outside 0 to 2 leave both text
			// views unchanged.
			switch (userInfo.getEntype()) {
			case 0:
				tv_usertype.setText("企业");		// 显示标识和法人
				tv_entype.setText("");
				break;
			case 1:
				tv_usertype.setText("企业");		// 显示标识和法人
				tv_entype.setText("—个体户");
				break;
			case 2:
				tv_usertype.setText("企业");		// 显示标识和法人
				tv_entype.setText("—有限公司");
				break;
			default:
				break;
			}
			// Users from GetUserinfoTask get their corporation through optString, which yields an
			// empty string rather than null for a missing key. The 未填写 text therefore appears only
			// for parceled users with a null corporation.
			if (null != userInfo.getCorporation()) {
				tv_corporation.setText(userInfo.getCorporation());
			} else {
				tv_corporation.setText("未填写");
			}
			
			tv_address.setText(userInfo.getAddress());
			//认证状态图标、司机认证、我的车辆、车牌号、车辆认证
			rl_certification.setVisibility(View.VISIBLE);
			// Only state 2 gets the pass icon; every other value gets the unpass icon. The icon is
			// made visible in both cases.
			if (2 == userInfo.getCertificatestate()) {
				// 已认证：显示认证通过图标
				img_certificate.setImageResource(R.drawable.auth_pass_icon);
				img_certificate.setVisibility(View.VISIBLE);
			} else {
				// 未认证或认证未通过
				img_certificate.setImageResource(R.drawable.auth_unpass_icon);
				img_certificate.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Each state value of 2 selects the coloured icon, and any other value selects the gray one.
	 * img_authicon1 reflects the vehicle licence and img_authicon2 the identity.
	 */
	private void refreshAuthStatus() {
		int identityState = userInfo.getIdentitystate();
		int vehicleState = userInfo.getVehiclelicstate();

		if (identityState == 2) {
			img_authicon2.setImageResource(R.drawable.auth_id_icon);
		} else {
			img_authicon2.setImageResource(R.drawable.auth_id_icon_gray);
		}

		if (vehicleState == 2) {
			img_authicon1.setImageResource(R.drawable.auth_cl_icon);
		} else {
			img_authicon1.setImageResource(R.drawable.auth_cl_icon_gray);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled; repeats from a held key fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity() {
		// RESULT_OK is always returned, even when userInfo is still the recid-only placeholder.
		int result = RESULT_OK;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("user", userInfo);
		intent.putExtras(bundle);
		setResult(result, intent);
		finish();
	}
	
	/**
	 * 拨打电话
	 */
	private class BtnPhoneOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reads userInfo at click time, so after the async load it dials the fetched number.
			Helper.callPhone(MsgUserProfileActivity.this,
					userInfo.getTelephone());
		}
	}
	
	/**
	 * Sends the getbyid request in requestData; onPostExecute converts the reply into a User and
	 * posts it to the handler given to the constructor.
	 */
	public class GetUserinfoTask extends BaseAsyncTask {
		
		private SJYZApp app = null;
		
		public GetUserinfoTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> table) {
			super(context, handler, table);
			app = (SJYZApp)context.getApplicationContext();
		}
		
		/**
		 * The body looks like {"identity": deviceId, "reqdata": {"recid": recid}}. A JSON error is
		 * only printed, and the request is still sent with whatever was put before it.
		 */
		public void requestData(String recid) {
			JSONObject submit = new JSONObject();
			try {
				submit.put("identity", app.getDeviceId_2());
				JSONObject reqdata = new JSONObject();
				reqdata.put("recid", recid);
				
				submit.put("reqdata", reqdata);
			} catch (Exception e) {
				e.printStackTrace();
			}

			SJYZLog.v("GetUserinfo", submit.toString());

			StringEntity entity = null;
			try {
				entity = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpPost post = new HttpPost(
					app.getRequestURL().req("/servlets/dr/user/getbyid"));

			post.setEntity(entity);

			// A single HttpJson is executed, and its JSON reply arrives in onPostExecute.
			execute(new HttpJson[] { new HttpJson(post) });
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			// A cancelled task posts no message at all.
			if (!isCancelled()) {
				// Success requires Helper.check to accept the result and a respdata object to be
				// present. Otherwise an error message built from the result is posted.
				if (Helper.check(result) && null != result.optJSONObject("respdata")) {
					JSONObject respdata = result.optJSONObject("respdata");
					JSONObject driverInfo = respdata.optJSONObject("driver");
					JSONObject enInfo = respdata.optJSONObject("enterprise");
					JSONObject staff = respdata.optJSONObject("staff");
					
					// Each block below replaces user, so the last present section wins. Order is
					// driver, then staff, then enterprise, which is built only without a staff
					// section. If no section exists, null is sent.
					User user = null;
					if (null != driverInfo) {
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
						// Locale.UK keeps lowercasing independent of the device locale, e.g.
						// "AB12" becomes "ab12".
						user.setUsername(recid.toLowerCase(Locale.UK));
						user.setTelephone(telephone);
						user.setPlateno(plateno);
						user.setIdentitystate(identitystate);
						user.setVehiclelicstate(vehiclelicstate);
						user.setVersion(version);
						user.setType(1);
					}
					
					if (null != staff) {
						user = new User();
						String telephone = staff.optString("telephone");
						String name = staff.optString("name");
						String recid = staff.optString("recid");
						long version = staff.optLong("version");

						// Both username and staffId come from the same recid. The staff name goes
						// to staffName, while name and the other enterprise fields are filled only
						// when an enterprise section is present.
						user.setUsername(recid.toLowerCase(Locale.UK));
						user.setStaffId(recid);
						user.setStaffTel(telephone);
						// The staff phone is also stored as the main telephone, so the call button
						// dials the staff member.
						user.setTelephone(telephone);
						user.setStaffName(name);
						user.setVersion(version);
						user.setType(2);
						// enterprise不为空时，企业信息取自enterprise
						if (null != enInfo) {
							user.setName(enInfo.optString("name"));
							user.setCorporation(enInfo.optString("corporation"));
							user.setEntype(enInfo.optInt("entype"));
							user.setAddress(enInfo.optString("address"));
							user.setCertificatestate(enInfo.optInt("certificatestate"));
							user.setFid(enInfo.optString("avatarfid"));
						}
					}

					if (null != enInfo && null == staff) {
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
					
					// With no handler, the parsed user is simply dropped.
					if (null != mHandler) {
						Message msg = new Message();
						msg.what = 0;
						msg.obj = user;
						mHandler.sendMessage(msg);
					}
					
				} else {
					Message msg = createLogicErrorMsg(result);
					mHandler.sendMessage(msg);
				}
			}
		}
		
	}
	
}
