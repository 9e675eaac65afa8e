/*
 * Shows a chat user's profile and offers the contact action that fits how the screen was opened.
 * onCreate reads the source type, an optional invite message and an optional "user" parcel from
 * the intent. Without a parcel it shows a progress dialog and runs GetUserinfoTask, whose
 * onPostExecute builds a User from the server reply and posts it to updataHandler, which then
 * calls initData. initData fills the views for a driver or enterprise account and wires the call,
 * add, delete, accept and refuse buttons. Accept and refuse run the chat SDK call on a worker
 * thread and switch back to the UI thread to update the stored invite and finish with RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.chat.InstHXSDKHelper;
import com.cyvonia.kzwlg.driverclient.chat.db.InviteMessgeDao;
import com.cyvonia.kzwlg.driverclient.chat.db.UserDao;
import com.cyvonia.kzwlg.driverclient.chat.domain.InviteMessage;
import com.cyvonia.kzwlg.driverclient.chat.domain.User;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.homepage.ChatsActivity;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 用户详情介绍
 */
public class UserProfileActivity extends BaseActivity {

	/**
	 * 用户信息
	 */
	private User userInfo;

	/**
	 * 用户详情来源
	 */
	public static final String INTENT_FROM = "intent_from";
	/**
	 * 邀请消息
	 */
	public static final String INTENT_INVITEMSG = "intent_invitemsg";
	/**
	 * Values read from INTENT_FROM into fromType; any value not matched in initData's switch,
	 * including 0 when the extra is absent, falls to its default branch.
	 */
	public static final int FROM_ADD = 1;
	public static final int FROM_NEWFRIEND = 2;
	/** 来自聊天界面 */
	public static final int FROM_CHATMSG = 4;

	/**
	 * 用户详情来源
	 */
	private int fromType;

	/**
	 * Created only when an invitation is accepted, and then used to save userInfo as a contact.
	 */
	private UserDao userDao;

	private ImageView img_avatar;
	private TextView tv_name;
	private ImageView img_certificate;
	private TextView tv_phonenum;
	private ImageView img_phone;
	private TextView tv_address;
	private TextView tv_usertype;
	private TextView tv_entype;
	private TextView tv_corporation;
	private TextView tv_principalStr;
	private RelativeLayout rl_certification;
	private RelativeLayout rl_address;
	private RelativeLayout rl_attachmessage;
	private TextView tv_attachmesage;
	private LinearLayout linAttachmessage;

	/**
	 * Null unless the caller supplied INTENT_INVITEMSG; initData builds the accept/refuse layout
	 * only when it is non-null, and both of those handlers read its sender and id.
	 */
	private InviteMessage inviteMessage;
	private ImageView img_authicon1;
	private ImageView img_authicon2;
	private Button btn_addcontact; // 添加至通讯录
	private Button btn_deletecontact; // 从通讯录删除
	private Button btn_refuses;
	/** 图片异步加载器 */
	private ImageLoader mImageLoader;
	/**
	 * 处理无响应阻塞Dialog视图
	 */
	private ProgressDialog progressDialog;

	private ImageView img_titleback; // 返回按钮

	private MaterialDialog whiteDialog;

	/**
	 * Set by initData to the matching entry of ChatsActivity.ContactInfoList, or left null when
	 * the user is not a contact; it decides whether add or delete is shown, and it is the object
	 * removed from that list on delete.
	 */
	private User delUser; // 准备删除的用户

	/**
	 * 是否来自引用界面
	 */
	private boolean isFromQuote = false;

	/**
	 * Request code for AttachMessageActivity; onActivityResult reacts only to this code.
	 */
	private final int REQUEST_FORADD = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_profile);

		fromType = getIntent().getIntExtra(INTENT_FROM, 0);
		isFromQuote = getIntent().getBooleanExtra("isFromQuote", false);

		// The extra may be absent, leaving inviteMessage null; only the FROM_NEWFRIEND path and
		// its button handlers read it.
		inviteMessage = (InviteMessage) getIntent().getExtras().getSerializable(INTENT_INVITEMSG);

		initView();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");

		Intent intent = getIntent();

		userInfo = intent.getExtras().getParcelable("user");
		delUser = null;

		// With no parcel only the username is known, so the views stay empty and the buttons have
		// no listeners until updataHandler receives the fetched User and calls initData.
		if (userInfo == null) {
			userInfo = new User();
			// 用户名用recid
			String recid = getIntent().getStringExtra("recid");
			userInfo.setUsername(recid);

			// updataHandler dismisses this dialog for each message it handles, whether the fetch
			// succeeded or failed.
			progressDialog.show();
			// 异步请求用户详细信息
			new GetUserinfoTask(this, updataHandler, null).requestData(recid);
		} else {
			// 使用本地传过来的值
			initData();
		}
	}

	private void initView() {
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		tv_name = (TextView) findViewById(R.id.tv_enterprise_name);
		img_certificate = (ImageView) findViewById(R.id.img_certificate);
		tv_phonenum = (TextView) findViewById(R.id.tv_enterprise_phonenum);
		img_phone = (ImageView) findViewById(R.id.img_phone);

		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_usertype = (TextView) findViewById(R.id.tv_userType);
		tv_entype = (TextView) findViewById(R.id.tv_enType);
		tv_corporation = (TextView) findViewById(R.id.tv_corporation);
		tv_principalStr = (TextView) findViewById(R.id.tv_principalStr);
		rl_certification = (RelativeLayout) findViewById(R.id.rl_certification);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_attachmessage = (RelativeLayout) findViewById(R.id.rl_attachmessage);
		tv_attachmesage = (TextView) findViewById(R.id.tv_attachmesage);
		linAttachmessage = (LinearLayout) findViewById(R.id.line3);

		img_authicon1 = (ImageView) findViewById(R.id.img_authicon1);
		img_authicon2 = (ImageView) findViewById(R.id.img_authicon2);

		btn_addcontact = (Button) findViewById(R.id.btn_addcontact);
		btn_deletecontact = (Button) findViewById(R.id.btn_deletecontact); // 从通讯录删除
		btn_refuses = (Button) findViewById(R.id.btn_refuses);

		img_titleback = (ImageView) findViewById(R.id.img_titleback);

		// 设置标题栏高度
		LayoutProportion proportion = ((SJYZApp) getApplication()).getProportion();
		RelativeLayout view = (RelativeLayout) findViewById(R.id.title);
		setTitleLayoutH(view, proportion);

		// 从引用界面过来时显示添加按钮
		if (isFromQuote) {
			// These settings last only until initData runs, because it sets both buttons again
			// from contact-list membership.
			btn_addcontact.setVisibility(View.VISIBLE);
			btn_deletecontact.setVisibility(View.GONE);
		}

		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	private void initData() {
		// Created here rather than in onCreate, so it exists only once data is available for the
		// avatar.
		mImageLoader = new ImageLoader(this);

		tv_name.setText(userInfo.getName());
		tv_phonenum.setText(userInfo.getTelephone());
		img_phone.setOnClickListener(new BtnPhoneOnClick());
		btn_addcontact.setOnClickListener(new AddContactOnClick());
		btn_deletecontact.setOnClickListener(new DeleteContactOnClick());

		// 设置不同来源详情的页面处理逻辑
		switch (fromType) {
		// Only the btn_refuses visibility chosen here survives; the contact-list check below sets
		// the add and delete buttons again for every source.
		case FROM_ADD:
			btn_addcontact.setVisibility(View.VISIBLE);
			btn_deletecontact.setVisibility(View.GONE);
			btn_refuses.setVisibility(View.GONE);
			break;
		case FROM_NEWFRIEND:
			if (inviteMessage != null) {
				rl_attachmessage.setVisibility(View.VISIBLE);
				// A null or empty reason shows "无" instead of a blank row.
				if (TextUtils.isEmpty(inviteMessage.getReason())) {
					tv_attachmesage.setText("无");
				} else {
					tv_attachmesage.setText(inviteMessage.getReason());
				}

				btn_addcontact.setText("同意");
				// Replaces the AddContactOnClick listener set above, so in this mode the add
				// button accepts the invitation instead of opening AttachMessageActivity.
				btn_addcontact.setOnClickListener(new AcceptOnClickListener());
				btn_refuses.setOnClickListener(new RefusedOnClickListener());
				btn_addcontact.setVisibility(View.VISIBLE);
				btn_deletecontact.setVisibility(View.GONE);
				btn_refuses.setVisibility(View.VISIBLE);
				linAttachmessage.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			btn_addcontact.setVisibility(View.GONE);
			btn_deletecontact.setVisibility(View.GONE);
			btn_refuses.setVisibility(View.GONE);
			break;
		case FROM_CHATMSG:
			btn_addcontact.setVisibility(View.GONE);
			btn_deletecontact.setVisibility(View.GONE);
			btn_refuses.setVisibility(View.GONE);
			break;
		default:
			btn_addcontact.setVisibility(View.GONE);
			btn_deletecontact.setVisibility(View.VISIBLE);
			btn_refuses.setVisibility(View.GONE);
		}

		// Case-insensitive match: both usernames are upper-cased with a fixed locale, so "ab12"
		// matches a list entry "AB12" whatever the device language.
		for (int i = 0; i < ChatsActivity.ContactInfoList.size(); i++) {
			if (userInfo.getUsername().toUpperCase(Locale.UK).equals(ChatsActivity.ContactInfoList.get(i).getUsername().toUpperCase(Locale.UK))) {
				delUser = ChatsActivity.ContactInfoList.get(i);
				break;
			}
		}

		// Membership wins over the source type: a known contact always gets delete, anyone else
		// always gets add.
		if (delUser == null) {
			btn_addcontact.setVisibility(View.VISIBLE);
			btn_deletecontact.setVisibility(View.GONE);
		} else {
			btn_addcontact.setVisibility(View.GONE);
			btn_deletecontact.setVisibility(View.VISIBLE);
		}

		// GetUserinfoTask sets type 1 for a "driver" reply and type 2 for an enterprise or staff
		// reply; any other type leaves the type-specific views as laid out.
		int type = userInfo.getType();
		if (type == 1) {
			tv_usertype.setText("司机");
			mImageLoader.loadImage(userInfo.getFid(), img_avatar);
			tv_entype.setText("");
			rl_address.setVisibility(View.GONE);
			img_certificate.setVisibility(View.GONE);
			rl_certification.setVisibility(View.VISIBLE);
			// Drivers reuse the corporation row, relabelled, to show the plate number.
			tv_principalStr.setText("车牌号");
			tv_corporation.setText(userInfo.getPlateno());
			refreshAuthStatus();
		} else if (type == 2) {
			mImageLoader.loadImage(userInfo.getFid(), img_avatar, 2);
			int entype = userInfo.getEntype();

			// Only entype 0, 1 and 2 set the labels; other values leave both text views unchanged.
			switch (entype) {
			case 0:
				tv_usertype.setText("企业");
				tv_entype.setText("");
				break;
			case 1:
				tv_usertype.setText("企业");
				tv_entype.setText("—个体户");
				break;
			case 2:
				tv_usertype.setText("企业");
				tv_entype.setText("—有限公司");
				break;
			}

			// For a staff account the row is relabelled and the staff name and phone replace the
			// corporation and enterprise phone, matching the staff-first choice in
			// BtnPhoneOnClick.
			if (!TextUtils.isEmpty(userInfo.getStaffName())) {
				tv_principalStr.setText("员工");
				tv_corporation.setText(userInfo.getStaffName());
				tv_phonenum.setText(userInfo.getStaffTel());
			} else if (userInfo.getCorporation() != null) {
				tv_corporation.setText(userInfo.getCorporation());
			} else {
				tv_corporation.setText("未填写");
			}
			tv_address.setText(userInfo.getAddress());
			rl_certification.setVisibility(View.VISIBLE);
			// Only certificatestate 2 shows the pass icon; any other value, including 0 from a
			// missing JSON field, shows the unpass icon.
			if (2 == userInfo.getCertificatestate()) {
				img_certificate.setImageResource(R.drawable.auth_pass_icon);
				img_certificate.setVisibility(View.VISIBLE);
			} else {
				img_certificate.setImageResource(R.drawable.auth_unpass_icon);
				img_certificate.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * 刷新认证状态
	 */
	private void refreshAuthStatus() {
		// Each state is checked on its own: 2 gives the coloured icon and any other value the gray
		// one; icon 1 reflects the vehicle licence, icon 2 the identity.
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

	/**
	 * 拨打电话按钮监听
	 */
	private class BtnPhoneOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// 拨打电话
			if (!TextUtils.isEmpty(userInfo.getStaffTel())) {
				Helper.callPhone(UserProfileActivity.this, userInfo.getStaffTel());
			} else {
				Helper.callPhone(UserProfileActivity.this, userInfo.getTelephone());
			}

		}

	}

	/**
	 * 调用异步获取用户详情
	 */
	public class GetUserinfoTask extends BaseAsyncTask {

		/**
		 * Cast from the application context; it supplies the device identity and the request URL
		 * builder used in requestData.
		 */
		private SJYZApp app = null;

		public GetUserinfoTask(Context cxt, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(cxt, handler, map);
			app = (SJYZApp) cxt.getApplicationContext();
		}

		/**
		 * 获取用户信息
		 * 
		 * @param username
		 */
		public void requestData(String username) {

			// For username "u1" the posted body is {"identity": <device id>, "reqdata": {"recid":
			// "u1"}}.
			JSONObject submit = new JSONObject();

			try {
				submit.put("identity", app.getDeviceId_2());
				JSONObject reqdata = new JSONObject();
				reqdata.put("recid", username);
				submit.put("reqdata", reqdata);

			} catch (Exception e) {
				e.printStackTrace();
			}

			SJYZLog.v("GetUserinfo", submit.toString());
			StringEntity entity = null;
			try {
				// Encoded as UTF-8 explicitly so non-ASCII text in the body is sent unchanged.
				entity = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			HttpPost post = new HttpPost(app.getRequestURL().req("/servlets/dr/user/getbyid"));
			post.setEntity(entity);

			// The server reply is delivered to onPostExecute below as a JSONObject.
			execute(new HttpJson[] { new HttpJson(post) });
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task sends nothing to the handler, so the progress dialog from onCreate
			// is not dismissed.
			if (!this.isCancelled()) {
				if (Helper.check(result)) {// 结果正确

					JSONObject respdata = result.optJSONObject("respdata");
					if (null != respdata) {
						JSONObject driverInfo = respdata.optJSONObject("driver");
						JSONObject enInfo = respdata.optJSONObject("enterprise");
						JSONObject staff = respdata.optJSONObject("staff");

						// The three blocks below run in order and each replaces user: a driver
						// result is overwritten when staff is present, and the enterprise-only
						// block runs only without staff. Example: a reply with enterprise and
						// staff gives a type-2 user whose username and phone come from staff and
						// whose name, address and avatar come from enterprise. With none of the
						// three, user stays null and updataHandler shows a failure toast.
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
							// Usernames are stored lower-cased; initData's contact lookup compares
							// case-insensitively either way.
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
							user.setUsername(recid.toLowerCase(Locale.UK));
							user.setStaffId(recid);
							user.setStaffTel(telephone);
							user.setStaffName(name);
							user.setVersion(version);
							user.setType(2);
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

						// what 0 carries the built User, which may be null; updataHandler treats
						// null as a failed fetch.
						if (null != mHandler) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = user;
							mHandler.sendMessage(msg);
						}

					} else if (null != mHandler) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "获取用户信息失败";
						mHandler.sendMessage(msg);
					}

				} else {
					Message msg = createLogicErrorMsg(result);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 界面请求结果响应消息
	 */
	private Handler updataHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				// Wrapped so that a failing dismiss cannot stop the message from being handled
				// below.
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// what 0 with a User fills the screen, what 2 shows the string in msg.obj, and any
			// other code is consumed without action.
			switch (msg.what) {
			case 0:
				if (msg.obj == null) {
					T.showShort(UserProfileActivity.this, "获取用户信息失败");
					break;
				}
				userInfo = (User) msg.obj;
				initData();
				break;

			case 2:
				String transValue = (String) msg.obj;
				T.showShort(UserProfileActivity.this, transValue);
				break;
			}

			return true;
		}

	});

	/**
	 * 返回键回调事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring repeat count 0 makes a held key finish once, and routes back through
		// finishActivity so the result intent is set as with the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭用户详情时处理
	 */
	private void finishActivity() {
		Intent intentback = new Intent();
		Bundle bundle = new Bundle();
		// After a fetch this is the User built from the server reply, not the bare one created in
		// onCreate.
		bundle.putParcelable("user", userInfo);
		intentback.putExtras(bundle);
		// Opened from AddContactActivity, RESULT_OK would close the search as if a request was sent.
		setResult(fromType == FROM_ADD ? RESULT_CANCELED : RESULT_OK, intentback);
		finish();
	}

	private class AcceptOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Created per click so each accept attempt has its own dialog, dismissed on both
			// success and failure.
			final ProgressDialog pd = new ProgressDialog(UserProfileActivity.this);
			String st1 = getResources().getString(R.string.Are_agree_with);
			final String st2 = getResources().getString(R.string.Agree_with_failure);
			pd.setMessage(st1);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						// Runs on a worker thread; on success all view, dialog and database work
						// is posted back with runOnUiThread, because Android views may only be
						// touched on the UI thread.
						EMChatManager.getInstance().acceptInvitation(inviteMessage.getFrom());
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								inviteMessage.setStatus(InviteMessage.InviteMesageStatus.AGREED);
								// 更新db
								ContentValues values = new ContentValues();
								// Status is stored as the enum ordinal, so reordering
								// InviteMesageStatus constants would change what stored rows mean.
								values.put("status", inviteMessage.getStatus().ordinal());
								new InviteMessgeDao(UserProfileActivity.this).updateMessage(inviteMessage.getId(), values);
								// 显示操作结果
								T.showShort(UserProfileActivity.this, "已同意好友请求");

								// 同意后，将其加入到好友列表
								userDao = new UserDao(UserProfileActivity.this);
								// Accepting also saves the profile locally so the new friend
								// appears as a contact.
								userDao.saveUserInfo(userInfo);

								Intent intentback = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable(INTENT_INVITEMSG, inviteMessage);
								intentback.putExtras(bundle);
								// Returns the updated invite so the caller can refresh its own
								// copy.
								setResult(RESULT_OK, intentback);
								finish();
							}

						});
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								T.showShort(UserProfileActivity.this, st2 + e.getMessage());
							}
						});

					}
				}
			}).start();
		}
	}

	private class AddContactOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			// 跳转到附加消息界面
			Intent intent = new Intent(UserProfileActivity.this, AttachMessageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("user", userInfo);
			intent.putExtras(bundle);

			// Only RESULT_OK from AttachMessageActivity is acted on in onActivityResult.
			startActivityForResult(intent, REQUEST_FORADD);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result from AttachMessageActivity leaves this screen open.
		if (RESULT_OK != resultCode) {
			return;
		}

		switch (requestCode) {
		case REQUEST_FORADD:
			// Forwards AttachMessageActivity's data and RESULT_OK to this screen's caller and
			// closes this screen too.
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	private class RefusedOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Mirrors AcceptOnClickListener: SDK call on a worker thread, UI and database work on
			// the UI thread.
			final ProgressDialog pd = new ProgressDialog(UserProfileActivity.this);
			String st1 = "正在拒绝...";
			pd.setMessage(st1);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						// 调用sdk拒绝邀请
						EMChatManager.getInstance().refuseInvitation(inviteMessage.getFrom());
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								// Also deletes the conversation with the sender, then stores
								// REFUSED by its ordinal as accept does.
								inviteMessage.setStatus(InviteMessage.InviteMesageStatus.REFUSED);
								// 删除和此人的会话
								EMChatManager.getInstance().deleteConversation(inviteMessage.getFrom());
								// 更新db
								ContentValues values = new ContentValues();
								values.put("status", inviteMessage.getStatus().ordinal());
								new InviteMessgeDao(UserProfileActivity.this).updateMessage(inviteMessage.getId(), values);
								// 显示操作结果
								T.showShort(UserProfileActivity.this, "拒绝好友请求");

								Intent intentback = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable(INTENT_INVITEMSG, inviteMessage);
								intentback.putExtras(bundle);
								// Returns the updated invite so the caller can show it as refused.
								setResult(RESULT_OK, intentback);
								finish();
							}
						});
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								T.showShort(UserProfileActivity.this, "拒绝失败" + e.getMessage());
							}
						});

					}
				}
			}).start();
		}

	}

	/**
	 * 删除好友
	 */
	private class DeleteContactOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 非alertdialog的白色对话框
			whiteDialog = new MaterialDialog(UserProfileActivity.this, false);
			whiteDialog.setTitle("提示信息");
			whiteDialog.setMessage("确定删除好友 " + userInfo.getName() + " ?");
			whiteDialog.setConfirmBtnText("是");
			whiteDialog.setCancelBtnText("否");
			whiteDialog.setCancelable(false);
			whiteDialog.setConfirmListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					whiteDialog.dismiss();

					try {

						// If the SDK call throws EaseMobException, the local database and the
						// in-memory lists are left untouched and only a failure toast is shown.
						EMContactManager.getInstance().deleteContact(userInfo.getUsername());
						// 删除本地属性
						UserDao d = new UserDao(UserProfileActivity.this);
						d.deleteContact(userInfo.getUsername());

						// 删除缓存
						ChatsActivity.ContactInfoList.remove(delUser);
						((InstHXSDKHelper) InstHXSDKHelper.getInstance()).getContactList().remove(userInfo.getUsername());// 删除联系人
						Toast.makeText(UserProfileActivity.this, "您已删除该好友！", 0).show();
						// After deletion the add button is shown again, so the user can be
						// re-added from the same screen.
						btn_addcontact.setVisibility(View.VISIBLE);
						btn_deletecontact.setVisibility(View.GONE);
						btn_refuses.setVisibility(View.GONE);
					} catch (EaseMobException e) {
						e.printStackTrace();
						Toast.makeText(UserProfileActivity.this, "删除好友失败", 0).show();
					}
				}
			});
			whiteDialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					whiteDialog.dismiss();
				}
			});

			whiteDialog.showDialog();
		}
	}

}
