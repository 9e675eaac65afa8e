/*
 * Runs the driver registration screen, which collects a phone number, an SMS verification code, a
 * name, an optional referrer phone number and a resident area. Tapping the code button posts the
 * phone number to the captcha endpoint. On success, DoRequestVerifycode starts a 60-second
 * countdown thread and registers an SMS observer that can fill in the code automatically. Tapping
 * submit validates the fields in a fixed order and posts them to the register endpoint.
 * DoRegistTask then stores the returned driver data in the SJYZApp and in shared preferences,
 * uploads system info, and opens SJYZActivity. UI updates from the countdown thread go through
 * DisUIHandler, and the volatile stop flag is shared between that handler and the thread.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.homepage.HomeActivity;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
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
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;
import com.cyvonia.util.UIUtil;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class RegistInfoActivity extends Activity {

	private SJYZApp app;
	private LayoutProportion layoutProportion;// 屏幕适配
	private ImageView img_titleback;// 标题栏返回按钮
	private EditText edt_phoneNum;// 手机号文本框
	private EditText edt_verifycode;// 验证码文本框
	private EditText edt_name;// 姓名文本框
	private EditText edt_referrerNum;// 内容推荐人手机号
	private TextView tv_liveDistrict;// 内容常住地
	private Button btn_getVerifycode;// 获取验证码按钮
	private Button btn_submit;// 完成按钮
	private RelativeLayout residentLayout;// 常住地选择布局
	private RelativeLayout rl_refer;// 跳转到通讯录布局
	private CheckBox checkBox;// 是否同意内容
	private RequestURL requestUrl;// 请求接口实例
	private ProgressDialog progressDialog;
	private DisUIHandler handler;// 处理界面UI更新
	private String contactName;
	private  TextView line_name;//姓名下划线
	private  TextView line_phone;//手机号码下划线
	private  TextView line_refer;//推荐人下划线
	private  TextView line_verify;//验证码下划线

	private DriverInfo driverInfo;
	private TextView tv_read;
	private TextView tv_verifyCodeHint;
	/**
	 * Columns read by queryContacts; PHONES_NUMBER_INDEX and PHONES_NAME_INDEX are positions in
	 * this array, so reordering it means changing both constants.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {"data1", "display_name" };
	private static final int PHONES_NUMBER_INDEX = 0;
	private static final int PHONES_NAME_INDEX = 1;

	/**
	 * Request codes that onActivityResult switches on; ChooseResidentOnClick passes the literal
	 * 1001, which equals this value.
	 */
	public static final int FORRESULT_LIVE_CITY = 1001;
	public static final int FORRESULT_REFERRER_FROM_ADDRESSBOOK = 1002;

	private CityData liveCity;// 常住地对象 -
	/**
	 * Used both as the countdown start value and, times 1000, as the delay in milliseconds before
	 * EnableSendPhoneBtn runs.
	 */
	private final int FREEZESECONDS = 60;
	/**
	 * Written on the main thread by DisUIHandler and DoRequestVerifycode, and read in a loop by
	 * the ChangeRemainSeconds thread; volatile makes those writes visible to that thread.
	 */
	private volatile boolean isStopChangeSeconds=false;
	// 短信内容对象
	private SMSObserver mObserver;
	/*
	 * Toast日志常量
	 */
	private static final String TOAST_NAME_EMPTY = "请输入姓名且不能少于两位字符";
	private final String TOAST_EMPTY_PHONENUM = "请填写手机号码";
	private static final String TOAST_LIVECITY_NOCHOOSE = "请先选择常住地";
	private final String X_SECOND_LATER_ENBALE = "秒后可获取";

	/**
	 * Values of Message.what dispatched by DisUIHandler.
	 */
	public final int MSG_CHANGE_SENDPHONE_BTN_TEXT=0;
	public final int MSG_RESET_SENDPHONE_BTN_TEXT=1;
	public final int ONLY_HIDE_BAFFLE=2;
	public final int FINISH_BAFFLE=3;
	private final String TOAST_ERROR_PHONENUM="请输入正确的手机号码";
	private final String TOAST_READLAW="请阅读并同意相关条款";
	private final String TOAST_NOVERIFYCODE = "请填写验证码";
	private final String TOAST_SERVER_ERROR="服务器返回数据异常";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registinfo);

		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		requestUrl = new RequestURL(RegistInfoActivity.this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		// Must be assigned here before any registration response arrives, because DoRegistTask
		// writes through it.
		share=app.getSharedPrefs();
		// 初始化控件
		initUI();
	}

	@Override
	protected void onDestroy() {
		// Drops the SMS observer so it does not keep receiving changes after the screen is gone.
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		super.onDestroy();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		img_titleback = (ImageView) findViewById(R.id.img_titleback);//标题栏返回
		RelativeLayout titlelayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titlelayout.getLayoutParams().height = layoutProportion.titleH;
		//（1）手机号
		edt_phoneNum = (EditText) findViewById(R.id.edt_phone);
		//（2）验证码
		edt_verifycode = (EditText) findViewById(R.id.edt_verify);
		//（3）姓名层
		edt_name = (EditText) findViewById(R.id.edt_name);
		//（4）推荐人
		edt_referrerNum = (EditText) findViewById(R.id.edt_referrerNum);
		//（5）常住地区
		tv_liveDistrict = (TextView) findViewById(R.id.tv_liveDistrict);
		//（6）协议
		tv_read=(TextView)findViewById(R.id.tv_read);
		//（7）验证码下方的提示文字
		tv_verifyCodeHint = (TextView)findViewById(R.id.tv_verifyCodeHint);
		//（8）获取验证码
		btn_getVerifycode = (Button) findViewById(R.id.btn_get_verifycode);
		//提交按钮
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// 常住地选择布局
		residentLayout = (RelativeLayout) findViewById(R.id.residentLayout);
		//推荐人中的打开通讯录按钮
		rl_refer=(RelativeLayout)findViewById(R.id.rl_refer);
		//同意协议按钮
		checkBox=(CheckBox)findViewById(R.id.checkbox);
		// Consent starts checked, so the submit check only fails if the user unticks it.
		checkBox.setChecked(true);
		//四个下划线
		//（1）手机号码上的下划线
		line_phone=(TextView)findViewById(R.id.line_phone);
		//（2）验证码
		line_verify=(TextView)findViewById(R.id.line_verify);
		//（3）姓名
		line_name=(TextView)findViewById(R.id.line_name);
		//（4）推荐人
		line_refer=(TextView)findViewById(R.id.line_refer);
		//手机号控件的EditText获得及失去焦点接口
		edt_phoneNum.setOnFocusChangeListener(new ChangePhoneNumLayoutBgListener());
		//验证码控件的EditText获得及失去焦点接口
		edt_verifycode.setOnFocusChangeListener(new ChangeVerifyLayoutBgListener());
		//姓名控件的EditText获得及失去焦点接口
		edt_name.setOnFocusChangeListener(new ChangeNameLayoutBgListener());
		//推荐人控件的EditText获得及失去焦点接口
		edt_referrerNum.setOnFocusChangeListener(new ChangeReferLayoutBgListener());
		//用html语法给相关条款加链接
		tv_read.setText(Helper.getSpannedFromHtml("阅读并同意  <font color=blue><u>相关条款</u></font>"));
		tv_read.setOnClickListener(new ToLawListener());//跳转到条款页面
		tv_verifyCodeHint.setOnClickListener(new VerifyCodeHintLayoutOnClick());//点击寻求帮助，拨打热线
		// Created in onCreate on the main thread, so its messages and the delayed
		// EnableSendPhoneBtn run on the UI thread even when the countdown thread sends them.
		handler = new DisUIHandler();//handler,操作界面UI
		// 应用按钮功能监听
		img_titleback.setOnClickListener(new BtnTitleBackOnClick());
		btn_getVerifycode.setOnClickListener(new BtnGetVerifyCodeOnClick());
		residentLayout.setOnClickListener(new ChooseResidentOnClick());
		rl_refer.setOnClickListener(new BtnToAddressBookOnClick());
		btn_submit.setOnClickListener(new CompleteBtnClickListener());

	}
	/**
	 * 发送获取验证码网络请求
	 *
	 * @param phoneNum
	 *            用户输入的手机号
	 */
	private void doGetVerifycode(String phoneNum) {

		progressDialog.show();// 开始转圈

		// Null handler and null running-task map; the result comes back only through this
		// subclass's onPostExecute.
		DoRequestVerifycode task = new DoRequestVerifycode(this, null, null);

		// 创建发送的json数据
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();
		try {
			reqdata.put("telephone", phoneNum);
			// org.json removes a key when put receives null, so the body sent is
			// {"reqdata":{"telephone":...,"type":4}} with no email field.
			reqdata.put("email", null);
			reqdata.put("type", 4);// 验证码用途类型
			submit.put("reqdata", reqdata);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SJYZLog.v("GetVerifyCode", submit.toString());

		// 发送请求
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestUrl.req("/servlets/dr/user/captcha/send"));// 获取验证码
		post.setEntity(entity);

		// The response arrives in DoRequestVerifycode.onPostExecute, which also hides the progress
		// dialog shown above.
		task.execute(new HttpJson[] { new HttpJson(post) });
	}

	/**
	 * 获取手机联系人
	 *
	 */
	private String queryContacts(long contactId) {

		// Stays null when no row matches, which onActivityResult turns into a retry toast.
		String phoneNumber = null;

		ContentResolver cr = getContentResolver();

		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, "_id=" + contactId, null, null);

		// Only the first matching row is read, and the cursor is closed on both the found and
		// not-found paths.
		if (cursor != null && cursor.moveToNext()) {

			// 取得电话号码
			phoneNumber = cursor.getString(PHONES_NUMBER_INDEX);
			// 取得联系人名字
			contactName = cursor.getString(PHONES_NAME_INDEX);
			SJYZLog.v("phone", "phoneNumber:" + phoneNumber + "  name:"
					+ contactName);

			cursor.close();
			// Strips the country prefix, so "+8613800000000" becomes "13800000000" before
			// Helper.replaceBlank is applied.
			if (phoneNumber.startsWith("+86")) {
				phoneNumber = phoneNumber.substring(3);
			}
			phoneNumber = Helper.replaceBlank(phoneNumber);
		} else if (cursor != null) {
			cursor.close();
		}

		// As a side effect, contactName now holds the picked contact's display name.
		return phoneNumber;
	}

	/**
	 * 选择常住地或通讯录联系人后返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker returns another result code and leaves liveCity and the referrer
		// field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// 选择常驻地返回
				case FORRESULT_LIVE_CITY:
					// The submit check later requires this object and a non-empty code from it.
					liveCity = (CityData) data.getSerializableExtra("city_data");
					if (liveCity != null) {
						tv_liveDistrict.setText(Helper.showFormatXzqh(this,
								liveCity.getCode()/* 常住地返回code */));
					}
					break;
				// 从通讯录中选择推荐人返回
				case FORRESULT_REFERRER_FROM_ADDRESSBOOK:
					Uri result = data.getData();
					// Takes the id from the picked URI's path; for a path like "/data/123",
					// substring(6) drops the six characters "/data/" and leaves 123.
					long contact_id = Long.parseLong(result.getEncodedPath().toString().substring(6));
					String phoneNum = queryContacts(contact_id);// 通过id来查询联系人的名字和号码
					if (phoneNum != null) {
						edt_referrerNum.setText(phoneNum);
					} else {
						Toast.makeText(RegistInfoActivity.this, "没找到号码，请重试", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}

	/**
	 * 注册请求
	 *
	 * @param phoneNum
	 *            用户输入的手机号
	 * @param captcha
	 *            用户输入的验证码
	 * @param name
	 *            用户输入的姓名
	 * @param liveDistrict
	 *            常住地，选择之后返回的code
	 * @param referrerNum
	 *            用户输入的推荐人
	 */
	private void doRegist(String phoneNum, String captcha, String name,
						  String liveDistrict, String referrerNum) {

		progressDialog.show();// 开始转菊花

		DoRegistTask task = new DoRegistTask(this, null, null);

		// 创建发送的json数据
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();
		JSONObject driver = new JSONObject();

		try {
			reqdata.put("telephone", phoneNum);
			reqdata.put("captcha", captcha);
			driver.put("name", name);
			driver.put("residentcode", liveDistrict);
			// An empty referrer is left out of the JSON entirely rather than being sent as an
			// empty string.
			if (!TextUtils.isEmpty(referrerNum)) {
				driver.put("recommender", referrerNum);
			}

			reqdata.put("driver", driver);
			submit.put("reqdata", reqdata);

		} catch (Exception e) {
			e.printStackTrace();
		}

		SJYZLog.v("Regist", submit.toString());
		// 发送请求
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Body shape is
		// {"reqdata":{"telephone","captcha","driver":{"name","residentcode"[,"recommender"]}}}.
		HttpPost post = new HttpPost(requestUrl.req("/servlets/dr/user/registerinfo"));// 注册
		post.setEntity(entity);

		task.execute(new HttpJson[] { new HttpJson(post) });
	}

	/**
	 * Assigned in onCreate from the app's shared prefs.
	 */
	private SharedPrefsUtils share;

	/**
	 * 注册请求返回
	 *
	 * @ 1、保存司机信息
	 * @ 2、设置全局变量app--DriverInfo
	 * @ 3、上传推送id--网络请求
	 * @ 4、进入首页
	 *
	 */
	private class DoRegistTask extends BaseAsyncTask {
		public DoRegistTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> runningTask) {
			super(context, handler, runningTask);
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is hidden before any branch runs, so it closes whether the request
			// succeeded, failed or was cancelled.
			Helper.hideProgress(progressDialog, RegistInfoActivity.this);
			if (!isCancelled()) { // 没有被取消
				// 先获取设备识别id，保存到app全局变量，set(Id)
				if (Helper.check(result)) {
					//1、保存服务器返回的设备识别id
					String identity = result.optJSONObject("respdata").optString("identity");
					// The device id is stored on the app before uploadPushId is called.
					app.setDeviceId(identity);

					//2、上传推送
					app.uploadPushId();

					//获取时间
					JSONObject respdata=result.optJSONObject("respdata");
					// The server time is read from the top-level response, not from respdata.
					long time=result.optLong("time");
					// When the driver block is missing, only a toast is shown; the upload, the
					// result code and the navigation below still run.
					if(respdata!=null&&respdata.optJSONObject("driver")!=null) {
						//respdata存在且不为空
						//3、保存相关数据
						//(1)保存司机信息
						JSONObject driverJb=respdata.optJSONObject("driver");
						driverInfo = new DriverInfo();
						driverInfo.setRecid(driverJb.optString("recid"));
						driverInfo.setName(driverJb.optString("name",""));
						driverInfo.setTelephone(driverJb.optString("telephone"));
						driverInfo.setResident(driverJb.optString("resident"));
						driverInfo.setResidentCode(driverJb.optString("residentcode"));
						driverInfo.setHxpwd(driverJb.optString("hxpwd"));
						app.setDriverInfo(driverInfo);

						app.setServerTime(time);

						//（2）保存shareprefs
						share.saveValues("hasFilledInfo", "1");
						// These keys mirror the DriverInfo fields set above, plus hasFilledInfo
						// "1", identityState "0" and the identity as "id".
						share.saveValues("name", driverJb.optString("name",""));
						share.saveValues("telephone", driverJb.optString("telephone"));
						share.saveValues("resident", driverJb.optString("resident"));
						share.saveValues("residentCode", driverJb.optString("residentcode"));
						share.saveValues("identityState",Integer.toString(0));
						share.saveValues("id",respdata.optString("identity"));
						share.saveValues("hxpwd", driverJb.optString("hxpwd"));
					}else{
						T.showShort(RegistInfoActivity.this, TOAST_SERVER_ERROR);
					}

					//4、上传设备信息
					HomeActivity.needUpdataBanner=true;
					DoUploadSysInfoTask thread=new DoUploadSysInfoTask(app,null, null);
					thread.getSysInfoAndUpload();

					//5、设置返回结果
					RegistInfoActivity.this.setResult(RESULT_OK);

					//6、跳转到SJYZActivity
					Intent in=new Intent();
					in.setClass(RegistInfoActivity.this, SJYZActivity.class);
					startActivity(in);
					RegistInfoActivity.this.finish();

				} else {
					T.showShort(RegistInfoActivity.this, Helper.getErrReason(result));
				}
			}
		}

	}

	/**
	 * 完成按钮功能监听
	 *
	 * @ 1、检查手机号，验证码，姓名 是否输入正确，不正确Toast提示
	 * @ 2、常住地是否选择，是否同意相关条款
	 * @ 3、发送注册请求
	 *
	 */
	private class CompleteBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// All inputs are trimmed, so whitespace-only entries count as empty.
			String phoneNum = edt_phoneNum.getText().toString().trim();
			String verifyCode = edt_verifycode.getText().toString().trim();
			String name = edt_name.getText().toString().trim();
			String referrerNum = edt_referrerNum.getText().toString().trim();
			// The checks run in this order and only the first failing one shows a toast; the
			// request is sent only when every check passes.
			if (TextUtils.isEmpty(phoneNum)) {
				T.showShort(RegistInfoActivity.this, TOAST_EMPTY_PHONENUM);
			} else if (TextUtils.isEmpty(verifyCode)) {
				T.showShort(RegistInfoActivity.this, TOAST_NOVERIFYCODE);
			} else if (!Helper.isMobileNO(phoneNum)) {
				//手机验证
				T.showShort(RegistInfoActivity.this, TOAST_ERROR_PHONENUM);
			}else if(verifyCode.length() == 0){
				T.showShort(RegistInfoActivity.this, TOAST_NOVERIFYCODE);
			}else if (TextUtils.isEmpty(name)||name.length()<2) {
				T.showShort(RegistInfoActivity.this, TOAST_NAME_EMPTY);
			} else if (liveCity == null
					|| TextUtils.isEmpty(liveCity.getCode())) {
				T.showShort(RegistInfoActivity.this, TOAST_LIVECITY_NOCHOOSE);
			} else if (!checkBox.isChecked()) {
				T.showShort(RegistInfoActivity.this, TOAST_READLAW);
			}else{
				//满足要求就开始发送注册请求
				doRegist(phoneNum, verifyCode, name,
						liveCity.getCode(), referrerNum);
			}
		}
	}

	/**
	 * 点击验证码"HINT"时拨打热线
	 *
	 */
	private class VerifyCodeHintLayoutOnClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			//在这里调用对话框
			final MaterialDialog dialog = new MaterialDialog(RegistInfoActivity.this, true);
			// The message is the two string resources joined with nothing in between.
			dialog.setMessage(getResources().getString(R.string.verifyCodeHint)+getResources().getString(R.string.hotlineText));
			dialog.setTitle("提示");
			dialog.setConfirmBtnText("拨电话");
			dialog.setCancelBtnText("再等等");
			dialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dials the number in R.string.hotlineNumber, then closes the dialog.
					UIUtil.dial(RegistInfoActivity.this,getResources().getString(R.string.hotlineNumber));
					dialog.dismiss();
				}
			});
			dialog.showDialog();
		}
	}
	/**
	 * 带html标签的点击相关条款
	 *
	 */
	private class ToLawListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			//跳转协议
			Intent intent=new Intent(RegistInfoActivity.this, LawWebViewActivity.class);
			//配置内容显示模式
			intent.putExtra("intent_mode",1);
			startActivity(intent);
		}
	}

	/**
	 * 从通讯录中选择的按钮功能监听
	 *
	 */
	private class BtnToAddressBookOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			//跳转到系统界面读取手机所有联系人
			Intent intent = new Intent(Intent.ACTION_PICK);
			// Picking from the phone data table makes the returned URI point at a phone row, which
			// queryContacts looks up by _id.
			intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(intent, FORRESULT_REFERRER_FROM_ADDRESSBOOK);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	/**
	 * 1、更新发送验证码按钮上的剩余秒数
	 * 2、重启按钮
	 * 3、隐藏进度框
	 *
	 */

	private class DisUIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages arrive on the main thread from both the countdown thread and
			// DoRequestVerifycode.
			switch (msg.what) {
				//剩余60秒显示界面
				case MSG_CHANGE_SENDPHONE_BTN_TEXT:
					// Re-applied on every tick, so the button stays unclickable for the whole
					// countdown.
					btn_getVerifycode.setClickable(false);
					btn_getVerifycode.setText((String) msg.obj);
					break;
				//发送验证码结束，重启按钮，发送下一次短信的时候间隔60S
				case MSG_RESET_SENDPHONE_BTN_TEXT:
					btn_getVerifycode.setClickable(true);
					btn_getVerifycode.setText("获取验证码");
					// Setting the flag makes any countdown loop still running exit at its next
					// check.
					isStopChangeSeconds=true;
					break;
				case ONLY_HIDE_BAFFLE:
					//隐藏进度框
					Helper.hideProgress(progressDialog, RegistInfoActivity.this);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 返回按钮功能监听，关闭当前页面
	 */
	private class BtnTitleBackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			RegistInfoActivity.this.finish();
		}
	}

	/**
	 * 选择常住地的按钮功能监听
	 *
	 */
	private class ChooseResidentOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(RegistInfoActivity.this,
					XzqhActivity.class);
			startActivityForResult(intent, 1001);
		}
	}

	/**
	 * 获取验证码的按钮功能监听
	 *
	 */
	private class BtnGetVerifyCodeOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// 手机号验证
			String phoneNum = edt_phoneNum.getText().toString().trim();
			// The request is sent only when the number passes Helper.isMobileNO; an empty field
			// gets the same wrong-number toast.
			if (!TextUtils.isEmpty(phoneNum) && Helper.isMobileNO(phoneNum)) {
				// 输入正确发送网络请求
				doGetVerifycode(phoneNum);
			} else {
				T.showShort(RegistInfoActivity.this, TOAST_ERROR_PHONENUM);
			}
		}
	}

	/**
	 * 获取验证码网络请求
	 * @one注册短信观察者
	 * @two设置最多重发时间60S
	 * @three隐藏进度框
	 * @four更改界面文字
	 *
	 */
	private class DoRequestVerifycode extends BaseAsyncTask {

		public DoRequestVerifycode(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
			super(context, handler, map);
		}

		/*
		 * 获取验证码网络请求返回 One 判断是否返回正字符串，并进行检查 Two 如果在正常范围，提取验证码显示到界面 three
		 * 如果返回异常，toast提示用户错误信息
		 */
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			if (!isCancelled()) { // 没有被取消
				SJYZLog.v("GetVerifyCode", result.toString());
				// Helper.check decides success; on failure the server's reason from
				// Helper.getErrReason is shown instead.
				if (Helper.check(result)) {
					try {
						// If respdata is absent, the NullPointerException is caught below and the
						// code field is left as it was; a missing captcha key sets the field to an
						// empty string.
						String verify_code = result.optJSONObject("respdata").optString("captcha");
						edt_verifycode.setText(verify_code);

					} catch (Exception e) {
						e.printStackTrace();
					}
					ContentResolver mContentResolver = getContentResolver();
					// Any earlier observer is removed before a new one replaces it, so at most one
					// observer from this screen is registered.
					if (mObserver != null) {
						mContentResolver.unregisterContentObserver(mObserver);
					}
					Handler mHandler = new SMSHandler(RegistInfoActivity.this,
							new ReceiveVerifyCodeListener());// 短信息观察类
					mObserver = new SMSObserver(mContentResolver, mHandler);// 短信息观察者
					// Passing true also reports changes to URIs below SMS.CONTENT_URI.
					mContentResolver.registerContentObserver(
							SMS.CONTENT_URI, true, mObserver);// 注册监听识别短信

					// Must be cleared before the thread starts, or a flag left true by an earlier
					// reset would end the new loop at once.
					isStopChangeSeconds=false;//设置停止减秒标识为false
					new Thread(new ChangeRemainSeconds()).start();//改变发送短信剩余秒数线程开启。一秒减一下
					// Re-enables the button after 60000 ms, independent of the countdown thread.
					RegistInfoActivity.this.handler.postDelayed(new EnableSendPhoneBtn(),FREEZESECONDS*1000);//延迟启动重新发送短信的按钮

					//隐藏进度框
					Message msg=new Message();
					// Both branches hide the dialog through the handler rather than by a direct
					// call.
					msg.what=ONLY_HIDE_BAFFLE;
					RegistInfoActivity.this.handler.sendMessage(msg);
				} else {
					//不成功刷新界面
					Message msg=new Message();
					msg.what=ONLY_HIDE_BAFFLE;
					RegistInfoActivity.this.handler.sendMessage(msg);
					T.showShort(RegistInfoActivity.this, Helper.getErrReason(result));
				}
			}
		}
	}

	/*
	 * 改变验证码按钮文字
	 * 每秒更新一次剩余秒数，倒计时结束后恢复按钮
	 */
	private class ChangeRemainSeconds implements Runnable {
		@Override
		public void run() {
			// Counts 60, 59, ... 0, sending 61 text updates about one second apart, so the reset
			// message follows roughly 61 seconds after start unless the flag stops it earlier.
			int remainTime=FREEZESECONDS;
			while(remainTime>=0&&!isStopChangeSeconds){

				Message msg=new Message();
				msg.what=MSG_CHANGE_SENDPHONE_BTN_TEXT;
				msg.obj=String.valueOf(remainTime)+X_SECOND_LATER_ENBALE;
				handler.sendMessage(msg);
				// An interrupted sleep is ignored and the loop simply goes on to the next tick.
				remainTime--;

				try{
					Thread.sleep(1000);
				}catch (Exception e){
				}
			}
			//倒计时结束，设置发送验证码为可点击。
			Message msg=new Message();
			// Sent whether the loop ended by reaching -1 or by the stop flag.
			msg.what=MSG_RESET_SENDPHONE_BTN_TEXT;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 读取短信监听 1判断是验证码短信 2如果是就更新界面UI
	 *
	 */
	private class ReceiveVerifyCodeListener implements SMSHandler.ReceiveVerifyMsgListener {

		@Override
		public void onReceiveMsg(String verifycode) {
			// The code is filled in from the received SMS, and the observer is unregistered so
			// later messages do not overwrite it.
			edt_verifycode.setText(verifycode);

			// 注销短信监听
			RegistInfoActivity.this.getContentResolver()
					.unregisterContentObserver(mObserver);
		}
	}

	/**
	 * 按钮设置可点击TimerTask
	 *
	 */
	private class EnableSendPhoneBtn implements Runnable {

		@Override
		public void run() {

			// Runs on the main thread through the activity's handler, posted 60 seconds after a
			// successful code request.
			btn_getVerifycode.setClickable(true);

		}

	}

	/**
	 *手机号输入框的下划线
	 *
	 */
	private class ChangePhoneNumLayoutBgListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// The underline turns orange while the field has focus and returns to light grey when
			// focus leaves.
			if(hasFocus){
				line_phone.setBackgroundColor(Color.parseColor("#f58332"));
			}else{
				line_phone.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}

		}

	}

	/**
	 *验证码输入框的下划线
	 *
	 */
	private class ChangeVerifyLayoutBgListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Same focus colours as the phone underline, applied to the code field's line.
			if(hasFocus){
				line_verify.setBackgroundColor(Color.parseColor("#f58332"));
			}else{
				line_verify.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}

		}

	}

	/**
	 *姓名输入框的下划线
	 *
	 */
	private class ChangeNameLayoutBgListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Same focus colours, applied to the name field's line.
			if(hasFocus){
				line_name.setBackgroundColor(Color.parseColor("#f58332"));
			}else{
				line_name.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}

		}

	}
	/**
	 *推荐人输入框的下划线
	 *
	 */
	private class ChangeReferLayoutBgListener implements View.OnFocusChangeListener{

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// Same focus colours, applied to the referrer field's line.
			if(hasFocus){
				line_refer.setBackgroundColor(Color.parseColor("#f58332"));
			}else{
				line_refer.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}

		}

	}





}
