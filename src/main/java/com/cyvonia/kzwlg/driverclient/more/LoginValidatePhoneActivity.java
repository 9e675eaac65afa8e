/*
 * Logs a driver in with a phone number and an SMS code. Tapping the get-code button checks the
 * number and posts a captcha request to the server. DoRequestVerifycode then fills the code from
 * the response, registers an SMSObserver that can fill it from an incoming SMS, and starts a
 * 60-second countdown thread. That thread posts button text to disUIHandler and shares the
 * volatile isStopChangeSeconds flag with it. Submit posts the phone and code for login
 * verification. On success it stores the driver in the app and in shared preferences and opens the
 * main page; error codes 2005 and 2006 lead to registration instead.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.VehicleInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.smsobserver.SMS;
import com.cyvonia.kzwlg.driverclient.smsobserver.SMSHandler;
import com.cyvonia.kzwlg.driverclient.smsobserver.SMSObserver;
import com.cyvonia.kzwlg.driverclient.tasks.DoUploadSysInfoTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.util.UIUtil;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginValidatePhoneActivity extends Activity {
	private ProgressDialog progressDialog;
	private EditText edt_phoneNum;
	private EditText edt_verifycode;
	private Button btn_submit;
	private Button btn_getVerifycode;
	private Button btn_register;
	private CheckBox checkBox;
	private TextView tv_read;
	private LayoutProportion layoutProportion;
	private SJYZApp app;
	/**
	 * Toast texts used by the submit checks; the get-code button shows its own literal message
	 * instead.
	 */
	private final String TOAST_READLAW = "请阅读并同意相关条款";
	private final String TOAST_NOVERIFYCODE = "请填写验证码";
	private final String TOAST_ERROR_PHONENUM = "请输入正确的手机号码";
	private final String TOAST_EMPTY_PHONENUM = "请填写手机号码";
	private final String X_SECOND_LATER_ENBALE = "秒后可获取";
	/**
	 * Lock time of the get-code button in seconds; it drives both the countdown loop and the
	 * delayed re-enable.
	 */
	private final int FREEZESECONDS = 60;
	/**
	 * Captcha purpose codes sent as the "type" field; this screen sends TYPE_CAPTCHA_LOGIN.
	 */
	public final static int TYPE_CAPTCHA_LOGIN = 3;
	public final static int TYPE_CAPTCHA_REGISTER = 4;
	public final static int TYPE_CAPTCHA_CHANGE_TELE = 5;
	public final static int TYPE_CAPTCHA_CHANGE_EMAIL = 6;
	public static final int USERTYPE_DRIVER = 1;
	/**
	 * Message "what" codes handled by disUIHandler; ChangeRemainSeconds sends the literals 0 and
	 * 1, which match the first two.
	 */
	public final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 0;
	public final int MSG_RESET_SENDPHONE_BTN_TEXT = 1;
	public final int ONLY_HIDE_BAFFLE = 2;
	public final int FINISH_BAFFLE = 3;
	private TextView tv_verifyCodeHint;
	private TextView line_phone;
	private TextView line_verify;
	private RequestURL requestUrl;
	private SMSObserver mObserver;
	private SharedPrefsUtils sharedPrefs;
	/**
	 * Written on the UI thread by the reset message and read by the countdown thread, so volatile
	 * makes the stop visible across threads.
	 */
	private volatile boolean isStopChangeSeconds = false;
	/**
	 * Request code for the registration screen, matched in onActivityResult.
	 */
	private static final int FORRESULT_REGISTER = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_validatephone);
		// Cast assumes the manifest's application class is SJYZApp; it supplies layout proportions
		// and shared preferences.
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		requestUrl = new RequestURL(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		sharedPrefs = app.getSharedPrefs();
		// Must run after the fields above are set, because the listeners it installs use
		// sharedPrefs, requestUrl and progressDialog.
		initUI();
	}

	private void initUI() {
		RelativeLayout titlelayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titlelayout.getLayoutParams().height = layoutProportion.titleH;
		btn_getVerifycode = (Button) findViewById(R.id.btn_get_verifycode);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_register = (Button) findViewById(R.id.btn_register);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		tv_read = (TextView) findViewById(R.id.tv_read);
		edt_phoneNum = (EditText) findViewById(R.id.edt_phoneNum);
		edt_verifycode = (EditText) findViewById(R.id.edt_verifycode);
		// Terms box starts checked, so submit passes the terms check unless the user unchecks it.
		checkBox.setChecked(true);
		tv_verifyCodeHint = (TextView) findViewById(R.id.tv_verifyCodeHint);
		tv_verifyCodeHint.setOnClickListener(new VerifyCodeHintLayoutOnClick());
		line_phone = (TextView) findViewById(R.id.line_phone);
		line_verify = (TextView) findViewById(R.id.line_verify);
		tv_read.setText(Helper
				.getSpannedFromHtml("阅读并同意  <font color=blue><u>相关条款</u></font>"));
		tv_read.setOnClickListener(new ToLawListener());
		edt_verifycode
				.setOnFocusChangeListener(new ChangeVerifyLayoutBgListener());
		edt_phoneNum
				.setOnFocusChangeListener(new ChangePhoneNumLayoutBgListener());
		btn_submit.setOnClickListener(new BtnSubmitClickListener());
		btn_register.setOnClickListener(new BtnRegisterClickListener());
		// 点击获取验证码按钮
		btn_getVerifycode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = edt_phoneNum.getText().toString().trim();
				// 验证输入手机号码是否符合要求
				if (TextUtils.isEmpty(phoneNum) || !Helper.isMobileNO(phoneNum)) {
					T.showShort(LoginValidatePhoneActivity.this, "请输入正确的手机号码");
				} else {
					doGetVerifycode(phoneNum);
				}
			}
		});
	}

	private class BtnRegisterClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// 跳转到注册页面
			Intent intent = new Intent(LoginValidatePhoneActivity.this,RegistInfoActivity.class);
			// Passes the typed number on, which may be empty; the result of this screen comes back
			// through onActivityResult.
			intent.putExtra("telephone", edt_phoneNum.getText().toString().trim());
			
			startActivityForResult(intent, FORRESULT_REGISTER);
		}

	}

	private class ToLawListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginValidatePhoneActivity.this,
					LawWebViewActivity.class);
			intent.putExtra("intent_mode", 1);
			startActivity(intent);
		}
	}

	private class VerifyCodeHintLayoutOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 验证码获取失败
			toHotline();
		}
	}

	private class ChangePhoneNumLayoutBgListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Underline colour switches between the focused and unfocused shade as the phone
				// field gains or loses focus.
				line_phone.setBackgroundColor(Color.parseColor("#f58332"));
			} else {
				line_phone.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}
		}

	}

	private class ChangeVerifyLayoutBgListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				line_verify.setBackgroundColor(Color.parseColor("#f58332"));
			} else {
				line_verify.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}
		}

	}

	private void toHotline() {
		// Offers to call the hotline whose number comes from resources; both buttons dismiss the
		// dialog.
		final MaterialDialog dialog = new MaterialDialog(this, true);

		dialog.setMessage(getResources().getString(R.string.verifyCodeHint)
				+ getResources().getString(R.string.hotlineText));
		dialog.setTitle("提示");
		dialog.setConfirmBtnText("拨电话");
		dialog.setCancelBtnText("再等等");
		dialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.dial(
						LoginValidatePhoneActivity.this,
						getResources().getString(R.string.hotlineNumber));
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	// 向后台发送获取验证码请求
	private class DoRequestVerifycode extends BaseAsyncTask {
		/**
		 * handler and map are passed through to BaseAsyncTask unchanged; callers here pass null
		 * for both.
		 */
		public DoRequestVerifycode(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// A cancelled task skips all UI work, so the progress dialog is then left to
			// onDestroy.
			if (!isCancelled()) {
				SJYZLog.v("GetVerifyCode", result.toString());
				// 请求成功
				if (Helper.check(result)) {
					try {
						JSONObject jsonObj = result.optJSONObject("respdata");
						String verify_code = jsonObj.optString("captcha");
						// Fills the code field with the captcha from the response; a later SMS
						// caught by the observer can overwrite it.
						edt_verifycode.setText(verify_code);
					} catch (Exception e) {
						e.printStackTrace();
					}

					ContentResolver resolver = LoginValidatePhoneActivity.this
							.getContentResolver();
					Handler smsHandler = new SMSHandler(
							LoginValidatePhoneActivity.this,
							new ReceiveVerifyCodeListener());
					// Drops any observer left from an earlier request, so only one observer
					// listens at a time.
					if (mObserver != null) {
						resolver.unregisterContentObserver(mObserver);
					}
					mObserver = new SMSObserver(resolver, smsHandler);

					// Passing true also reports changes to child URIs under SMS.CONTENT_URI.
					resolver.registerContentObserver(SMS.CONTENT_URI, true,
							mObserver);
					// 改变button上的text
					isStopChangeSeconds = false;
					Thread changeSecondsThread = new Thread(
							new ChangeRemainSeconds());
					changeSecondsThread.start();
					// Makes the button clickable again after 60 s, independent of the countdown
					// thread's own reset message.
					disUIHandler.postDelayed(new EnableSendPhoneBtn(),
							FREEZESECONDS * 1000);
					// 隐藏进度条
					Message msg = new Message();
					msg.what = ONLY_HIDE_BAFFLE;
					disUIHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = ONLY_HIDE_BAFFLE;
					disUIHandler.sendMessage(msg);
					T.showShort(LoginValidatePhoneActivity.this,
							Helper.getErrReason(result));
				}
			}

		}
	}

	private class ReceiveVerifyCodeListener implements
			SMSHandler.ReceiveVerifyMsgListener {

		@Override
		public void onReceiveMsg(String verifycode) {
			// Runs with a code taken from an incoming SMS; the observer is removed at once so
			// later messages don't replace it.
			edt_verifycode.setText(verifycode);
			// 成功获取到了验证码验证码，解除监听
			getContentResolver().unregisterContentObserver(mObserver);

		}

	}

	// 向后台发送获取验证码请求
	private void doGetVerifycode(String phoneNum) {
		// 提交请求前显示出进度条
		progressDialog.show();
		// The task's onPostExecute runs the success or failure handling above and hides the dialog
		// shown here.
		DoRequestVerifycode doRequestVerifycode = new DoRequestVerifycode(this,
				null, null);
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("telephone", phoneNum);
			// The "email" entry is given a null value on purpose; only telephone and type identify
			// the request.
			reqdata.put("email", null);
			reqdata.put("type", TYPE_CAPTCHA_LOGIN);
			submit.put("reqdata", reqdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetVerifyCode", submit.toString());
		// If the entity can't be built, it stays null and the POST goes out with no body.
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(
				requestUrl.req("/servlets/dr/user/captcha/send"));
		httpPost.setEntity(entity);
		doRequestVerifycode.execute(new HttpJson(httpPost));
	}

	private class BtnSubmitClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Helper.hideKeyboard(LoginValidatePhoneActivity.this,
					edt_verifycode);
			String phoneNum = edt_phoneNum.getText().toString().trim();
			// 验证输入手机号码是否符合要求
			if (TextUtils.isEmpty(phoneNum)) {
				T.showShort(LoginValidatePhoneActivity.this, TOAST_EMPTY_PHONENUM);
			} else if (!Helper.isMobileNO(phoneNum)) {
				T.showShort(LoginValidatePhoneActivity.this, TOAST_ERROR_PHONENUM);
			} else {
				String verifyCode = edt_verifycode.getText().toString().trim();
				if (verifyCode.length() == 0) {
					T.showShort(LoginValidatePhoneActivity.this, TOAST_NOVERIFYCODE);
				} else if (phoneNum.length() == 0) {
					T.showShort(LoginValidatePhoneActivity.this, TOAST_ERROR_PHONENUM);
				} else if (!checkBox.isChecked()) {
					T.showShort(LoginValidatePhoneActivity.this, TOAST_READLAW);
				} else {
					doValidataVerifycode(phoneNum, verifyCode);
				}
			}

		}
	}

	// 向app后台发起登陆请求
	private void doValidataVerifycode(String phoneNum, String captcha) {
		// 显示进度框
		progressDialog.show();
		// The phone number is kept in the task so it can be saved to preferences once the server
		// answers.
		DoValidateVerifycode task = new DoValidateVerifycode(this, null, null,
				phoneNum);
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("telephone", phoneNum);
			reqdata.put("captcha", captcha);
			submit.put("reqdata", reqdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("LoginVerify", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost httpPost = new HttpPost(
				requestUrl.req("/servlets/dr/user/login/verify"));
		httpPost.setEntity(entity);
		// The task's onPostExecute decides between the main page, registration, or an error toast.
		task.execute(new HttpJson(httpPost));
	}

	private class DoValidateVerifycode extends BaseAsyncTask {

		String phoneNum;

		public DoValidateVerifycode(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map,
				String phoneNum) {
			super(context, handler, map);
			this.phoneNum = phoneNum;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// 响应中含有密码，不输出内容
			SJYZLog.v("DoValidateVerifycode", "response received");
			super.onPostExecute(json);
			if (!isCancelled()) {
				if (Helper.check(json)) {
					JSONObject respdataObj = json.optJSONObject("respdata");
					// The server time is read from the top level of the response, not from
					// respdata.
					long time = json.optLong("time");
					if (respdataObj != null) {
						JSONObject driverObj = respdataObj
								.optJSONObject("driver");
						if (driverObj != null) {
							// 保存本地存储用户名
							sharedPrefs.saveValues("telephone", phoneNum);
							
							// 保存id
							String identity = respdataObj.optString("identity");
							// The response's identity string is stored in the app as its device
							// id.
							app.setDeviceId(identity);
							
							// 获取司机数据
							DriverInfo driverInfo = new DriverInfo();
							driverInfo.setHxpwd(driverObj.optString("hxpwd"));
							// Missing string fields come back as "" from optString, and missing
							// numbers as 0 from optInt or NaN from optDouble.
							driverInfo.setName(driverObj.optString("name", ""));
							driverInfo.setEmail(driverObj.optString("email"));
							driverInfo.setResident(driverObj.optString("resident"));
							driverInfo.setRecid(driverObj.optString("recid"));
							driverInfo.setTelephone(driverObj.optString("telephone"));
							driverInfo.setIdentity(driverObj.optString("idnum"));
							driverInfo.setDrivingYears(driverObj.optInt("drivingyears"));
							
							// 司机的车辆信息
							JSONObject vehicleObj = driverObj.optJSONObject("vehicle");
							// Vehicle data is optional; without it no vehicle is set on the
							// driver.
							if (vehicleObj != null) {
								VehicleInfo vehicle = new VehicleInfo();
								vehicle.setVehicleState(vehicleObj.optInt("vehiclestate"));
								vehicle.setPlateNo(vehicleObj.optString("plateno"));
								vehicle.setCarType(vehicleObj.optString("cartype"));
								vehicle.setCarlength(vehicleObj.optDouble("carlength"));
								vehicle.setLoad(vehicleObj.optDouble("load"));
								vehicle.setCarOwner(vehicleObj.optString("carowner"));
								driverInfo.setVehicle(vehicle);
							}
							// 实名认证状态
							driverInfo.setIdentityState(driverObj
									.optInt("identitystate", 0));
							driverInfo.setVehiclelicState(driverObj.optInt("vehiclelicstate", 0));
							// Only identity states 2 and 3 fill the IdInfoBean and read the avatar
							// file id; other states leave both unset.
							if (driverInfo.getIdentityState() == 2
									|| driverInfo.getIdentityState() == 3) {
								if (driverInfo.getIdinfoBean() == null) {
									IdInfoBean idInfoBean = new IdInfoBean();
									idInfoBean.setIdentitystate(driverObj
											.optInt("identitystate", 0));
									driverInfo.setIdinfoBean(idInfoBean);
								} else {
									driverInfo.getIdinfoBean().setIdentitystate(
											driverObj.optInt("identitystate", 0));
								}
								driverInfo.setAvatarFid(driverObj
										.optString("avatarfid"));
							}

							// The app receives the driver before uploadPushId and the sys-info
							// upload run, so those steps can use it.
							app.setDriverInfo(driverInfo);
							app.setServerTime(time);
							// 将pushId上传到服务器上去
							app.uploadPushId();

							// 将用户数据保存到SharedPref上
							if (!sharedPrefs.hasUpdateToVersion2()) {
								sharedPrefs.updateToVersion2();
							}
							sharedPrefs.saveValues("name", driverInfo.getName());
							sharedPrefs.saveValues("id", driverInfo.getRecid());
							sharedPrefs.saveValues("telephone",
									driverInfo.getTelephone());
							sharedPrefs.saveValues("email",driverInfo.getEmail());
							sharedPrefs.saveValues("resident", driverInfo.getResident());
							sharedPrefs.saveValues("identityState",Integer.toString(driverInfo.getIdentityState()));
							sharedPrefs.saveValues("vehiclelicState",Integer.toString(driverInfo.getVehiclelicState()));
							// 已经填写过驾车信息
							sharedPrefs.saveValues("hasFilledInfo", "1");
							sharedPrefs.saveValues("hxpwd",driverInfo.getHxpwd());
							
							DoUploadSysInfoTask uploadSysInfoTask = new DoUploadSysInfoTask(app, null, null);
							uploadSysInfoTask.getSysInfoAndUpload();

							// 进入到app主页面中
							Intent intent = new Intent();
							intent.setClass(LoginValidatePhoneActivity.this,
									SJYZActivity.class);
							startActivity(intent);
							// Closing the login screen means Back from the main page does not
							// return here; the progress dialog is dismissed in onDestroy.
							finish();
						} else {
							// 隐藏进度条
							Message msg = new Message();
							msg.what = ONLY_HIDE_BAFFLE;
							disUIHandler.sendMessage(msg);
							T.showShort(LoginValidatePhoneActivity.this,
									"登录失败，服务器返回司机数据缺失");
						}
					} else {
						// 隐藏进度条
						Message msg = new Message();
						msg.what = ONLY_HIDE_BAFFLE;
						disUIHandler.sendMessage(msg);
						T.showShort(LoginValidatePhoneActivity.this,
								"登录失败，服务器返回司机数据缺失");
					}
				}else if(Helper.getErrCode(json)==2005){//跳转注册页面，输入更多信息
					//设置司机已登录但还未填写完personinfo
					sharedPrefs.saveValues("hasFilledInfo", "0");
					sharedPrefs.saveValues("telephone", phoneNum);
					Intent intent4Pwd = new Intent();
					intent4Pwd.setClass(LoginValidatePhoneActivity.this,
							RegistInfoActivity.class);
					startActivity(intent4Pwd);
					finish();
				}else if(Helper.getErrCode(json)==2006){//跳转注册页面，输入更多信息
					//设置司机已登录但还未填写完personinfo
					sharedPrefs.saveValues("hasFilledInfo", "0");
					sharedPrefs.saveValues("telephone", phoneNum);
					Intent intent4Pwd = new Intent();
					intent4Pwd.setClass(LoginValidatePhoneActivity.this,
							RegistInfoActivity.class);
					startActivity(intent4Pwd);
					finish();
				} else {
					// 隐藏进度条
					Message msg = new Message();
					msg.what = ONLY_HIDE_BAFFLE;
					disUIHandler.sendMessage(msg);
					T.showShort(LoginValidatePhoneActivity.this,
							Helper.getErrReason(json));
				}
			}

		}

	}

	// 超时后恢复获取验证码按钮可点击
	private class EnableSendPhoneBtn implements Runnable {

		@Override
		public void run() {
			// Only restores clickability; the button text is reset by the countdown's final
			// message.
			btn_getVerifycode.setClickable(true);
		}

	}

	// 改变发送验证码btn上的剩余秒数
	private class ChangeRemainSeconds implements Runnable {

		@Override
		public void run() {
			// 循环改变获取验证码btn的文本
			int remainSeconds = FREEZESECONDS;
			// Counts from 60 down to 0, so it sends 61 ticks: "60秒后可获取" first and "0秒后可获取" last,
			// about a second apart, unless the flag stops it early.
			while (remainSeconds >= 0 && !isStopChangeSeconds) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = String.valueOf(remainSeconds)
						+ X_SECOND_LATER_ENBALE;
				disUIHandler.sendMessage(msg);
				remainSeconds--;
				try {
					// An interrupt only shortens one tick, because the exception is ignored and
					// the loop goes on.
					Thread.sleep(1000);
				} catch (Exception e) {
				}

			}
			// Always sent when the loop ends, so the button text is reset whether the count ran
			// out or the flag stopped it.
			Message msg = new Message();
			msg.what = 1;
			disUIHandler.sendMessage(msg);
		}
	}

	// 用于更改UI
	private Handler disUIHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_SENDPHONE_BTN_TEXT:
				// Every tick disables the button again, so taps during the countdown do nothing.
				btn_getVerifycode.setClickable(false);
				btn_getVerifycode.setText((String) msg.obj);
				break;
			case MSG_RESET_SENDPHONE_BTN_TEXT:
				btn_getVerifycode.setClickable(true);
				btn_getVerifycode.setText("获取验证码");
				// Setting the flag also stops any countdown thread that is still running.
				isStopChangeSeconds = true;
				break;
			case ONLY_HIDE_BAFFLE:
				// 隐藏进度条
				Helper.hideProgress(progressDialog,
						LoginValidatePhoneActivity.this);
				break;
			}
			// Returning false lets Handler's own handleMessage run after this callback as well.
			return false;
		}
	});
	
	@Override
	protected void onDestroy() {
		// The observer may still be registered if no SMS arrived, so it is removed here along with
		// the dialog window.
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful registration also closes this screen; other results or request codes leave
		// it open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORRESULT_REGISTER:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
