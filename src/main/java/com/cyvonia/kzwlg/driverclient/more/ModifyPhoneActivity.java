/*
 * Lets the user replace their phone number or email address, with a boolean intent extra choosing
 * the mode and one input field serving both. Tapping the code button validates the input and posts
 * a JSON request through DoRequestVerifycode. On success that task fills the code field from the
 * response, registers an SMS content observer that can also fill it, and starts a background
 * countdown thread that reports to disUIHandler. Submitting validates again and posts through
 * DoSubmit, which on success returns the new value with RESULT_OK and finishes. The observer field
 * and the volatile stop flag are shared by the task callback, the countdown thread, the SMS
 * listener and onDestroy.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.smsobserver.SMS;
import com.cyvonia.kzwlg.driverclient.smsobserver.SMSHandler;
import com.cyvonia.kzwlg.driverclient.smsobserver.SMSObserver;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.util.UIUtil;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 修改手机号码或邮箱
 * 
 */
public class ModifyPhoneActivity extends Activity {

	private SJYZApp app;
	private ImageView img_titleback;
	private EditText edt_phoneNum, edt_verifycode;
	private TextView tv_title, tv_phoneStr, tv_verifyCodeHint;
	private Button btn_getVerifycode, btn_submit;
	private String email,telephone;
	private boolean isFromPhone;//判断是从修改手机号还是修改邮箱
	
	private ProgressDialog progressDialog;
	private RequestURL	requestUrl;
	/**
	 * Intent extra key that callers set to pick the mode; if it is absent, onCreate falls back to
	 * phone mode.
	 */
	public static final String MODIFY_PHONE="modifyphone";
	
	/**
	 * X_SECOND_LATER_ENBALE is appended to the remaining count, so 60 shows as "60秒后可获取".
	 */
	private final String TOAST_ERROR_PHONENUM="请输入正确的手机号码",
			TOAST_ERROR_EMAIL="请输入正确的邮箱号",
			TOAST_EMPTY_PHONENUM="请填写手机号码",
			TOAST_EQUAL_PHONENUM="新手机号和原手机号相同,请重新输入",
			TOAST_EQUAL_EMAIL="邮箱和原邮箱相同,请重新输入",
			TOAST_EMPTY_EMAIL="请填写邮箱号",
			X_SECOND_LATER_ENBALE="秒后可获取",
			TOAST_NOVERIFYCODE="请填写验证码";
	// 获取验证码间隔
	private final int FREEZESECONDS = 60;
	// 发送handler 改变发信息按钮的文本
	public final int MSG_CHANGE_SENDPHONE_BTN_TEXT = 0;
	// 重置发信息按钮的文本
	public final int MSG_RESET_SENDPHONE_BTN_TEXT = 1;
	// 仅仅隐藏对话框
	public final int ONLY_HIDE_BAFFLE = 2;
	// 隐藏对话框并且结束当前界面
	public final int FINISH_BAFFLE = 3;
	/**
	 * Replaced on each successful code request; unregistered when an SMS code arrives and in
	 * onDestroy.
	 */
	private SMSObserver mObserver;
	/**
	 * Read by the countdown worker thread and written on the main thread; volatile makes the main
	 * thread's writes visible to the loop.
	 */
	private volatile boolean isStopChangeSeconds = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		
		app = (SJYZApp) getApplication();
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		requestUrl=new RequestURL(this);
		
		// Defaults to true, so a missing extra opens the phone form.
		isFromPhone=getIntent().getBooleanExtra(MODIFY_PHONE, true);
		// The current email and telephone are compared with the trimmed entry to reject an
		// unchanged value; if they are null, that comparison never matches.
		email=getIntent().getStringExtra("email");
		telephone=getIntent().getStringExtra("telephone");
		initView();
	}

	@Override
	protected void onDestroy() {
		// An observer exists only after a successful code request; unregistering it stops SMS
		// callbacks into a destroyed activity.
		if (mObserver != null) {
			getContentResolver().unregisterContentObserver(mObserver);
		}
		super.onDestroy();
	}

	private void initView() {
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_phoneStr = (TextView) findViewById(R.id.tv_phoneStr);
		edt_phoneNum = (EditText) findViewById(R.id.edt_phoneNum);
		edt_verifycode = (EditText) findViewById(R.id.edt_verifycode);
		tv_verifyCodeHint=(TextView) findViewById(R.id.tv_verifyCodeHint);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		// Puts the cursor after any text the layout preloads.
		edt_phoneNum.setSelection(edt_phoneNum.length());
		btn_getVerifycode = (Button) findViewById(R.id.btn_get_verifycode);
		img_titleback.setOnClickListener(new ImgTitleBackOnClick());
		btn_submit.setOnClickListener(new CompleteBtnClickListener());
		tv_verifyCodeHint.setOnClickListener(new VerifyCodeHintLayoutOnClick());
		//判断是从修改手机号跳转还是修改邮箱跳转
		if (isFromPhone) {
			tv_title.setText("手机号");
			tv_phoneStr.setText("手机号");
		} else {
			tv_title.setText("邮箱");
			edt_phoneNum.setHint("请输入邮箱");
			// Email mode caps input at 40 characters; phone mode keeps whatever limit the layout
			// sets.
			edt_phoneNum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40)});
			tv_phoneStr.setText("邮箱    ");
		}
		
		edt_phoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Checks the raw, untrimmed text, so a field holding only spaces still enables
				// submit; the click handler trims and then reports it as empty.
				String edt_content=edt_phoneNum.getText().toString();
				if (TextUtils.isEmpty(edt_content)) {
					btn_submit.setBackgroundResource(R.drawable.btn_gray_a);
					btn_submit.setClickable(false);
				} else {
					btn_submit.setBackgroundResource(R.drawable.btn_orange_x);
					btn_submit.setClickable(true);
				}
			}
		});
		
		// 获取验证码
		btn_getVerifycode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the field for the current mode is passed on and the other argument is null,
				// so the request carries a single contact value.
				String edt=edt_phoneNum.getText().toString().trim();
				if (isFromPhone) {
					if (TextUtils.isEmpty(edt)||!Helper.isMobileNO(edt)){
						T.showShort(ModifyPhoneActivity.this, TOAST_ERROR_PHONENUM);
						return;
					}
					doGetVerifycode(edt,null);
				} else {
					if (TextUtils.isEmpty(edt)||!Helper.isEmail(edt)) {
						T.showShort(ModifyPhoneActivity.this, TOAST_ERROR_EMAIL);
						return;
					}
					doGetVerifycode(null,edt);
				}
			}
		});
	
	}
	
	private void doGetVerifycode(String phoneNum,String email){

		// The dialog is hidden later by disUIHandler's ONLY_HIDE_BAFFLE message, which both result
		// branches send.
		progressDialog.show();
		// Null handler and map are passed; all follow-up happens in the task's own onPostExecute.
		DoRequestVerifycode task = new DoRequestVerifycode(this, null, null);
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();

		try {
			// With Android's org.json, putting a null value removes the key, so the null contact
			// field is left out of reqdata.
			reqdata.put("telephone", phoneNum);
			reqdata.put("email", email);
			// The type tells the endpoint which change is being verified: 5 for phone, 6 for
			// email.
			if (isFromPhone) {
				reqdata.put("type", 5);//5为修改手机
			} else {
				reqdata.put("type", 6);//6为修改邮箱
			}
			submit.put("reqdata", reqdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetVerifyCode", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The body is UTF-8 JSON shaped {"reqdata":{...}}, posted to the captcha send path.
		HttpPost post = new HttpPost(requestUrl.req("/servlets/dr/user/captcha/send"));
		post.setEntity(entity);
		task.execute(new HttpJson(post));
	}
	
	private class VerifyCodeHintLayoutOnClick implements OnClickListener{
		
		@Override
		public void onClick(View view) {
			toHotline();
		}
	}
	
	private void toHotline(){
		// Joins the hint and hotline strings into one message; confirm dials the hotline number
		// resource, and both buttons dismiss the dialog.
		final MaterialDialog dialog=new MaterialDialog(this,true);
		dialog.setMessage(getResources().getString(R.string.verifyCodeHint)+getResources().getString(R.string.hotlineText));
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
				UIUtil.dial(ModifyPhoneActivity.this, getResources().getString(R.string.hotlineNumber));
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}
	
	//提交
	private void doSubmit(String name,String telephone,String email,String residentcode,String captcha) {

		// Unlike the code request, the outer object also carries an "identity" taken from
		// app.getDeviceId_2(). Callers pass null for unused fields, so phone mode sends only
		// telephone and captcha, and email mode only email and captcha.
		progressDialog.show();
		DoSubmit task = new DoSubmit(this, null, null);
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();

		try {
			submit.put("identity", app.getDeviceId_2());
			reqdata.put("name", name);
			reqdata.put("telephone", telephone);
			reqdata.put("email", email);
			reqdata.put("residentcode", residentcode);
			reqdata.put("captcha", captcha);
			submit.put("reqdata", reqdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("Modify", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestUrl.req("/servlets/dr/user/modify"));
		post.setEntity(entity);
		task.execute(new HttpJson(post));
	}

	private class ImgTitleBackOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class CompleteBtnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			// Checks run in order: empty, same as the current value, format, then a code present;
			// the first failure shows its toast and nothing is sent. For example, re-entering the
			// existing telephone stops at the second check.
			String edt_modify = edt_phoneNum.getText().toString().trim();
			if (isFromPhone) {
				if (TextUtils.isEmpty(edt_modify)) {
					T.showShort(ModifyPhoneActivity.this, TOAST_EMPTY_PHONENUM);
				} else if (edt_modify.equals(telephone)) {
					T.showShort(ModifyPhoneActivity.this, TOAST_EQUAL_PHONENUM);
				} else if (Helper.isMobileNO(edt_modify)) {
					String verifyCode = edt_verifycode.getText().toString().trim();
					if (verifyCode.length() == 0) {
						T.showShort(ModifyPhoneActivity.this, TOAST_NOVERIFYCODE);
					} else if (edt_modify.length() == 0) {
						T.showShort(ModifyPhoneActivity.this, TOAST_ERROR_PHONENUM);
					} else {
						doSubmit(null, edt_modify, null, null, verifyCode);
					}
				} else {
					T.showShort(ModifyPhoneActivity.this, TOAST_ERROR_PHONENUM);
				}
			} else {
				if (TextUtils.isEmpty(edt_modify)) {
					T.showShort(ModifyPhoneActivity.this, TOAST_EMPTY_EMAIL);
				} else if (edt_modify.equals(email)) {
					T.showShort(ModifyPhoneActivity.this, TOAST_EQUAL_EMAIL);
				} else if (Helper.isEmail(edt_modify)) {
					String verifyCode = edt_verifycode.getText().toString().trim();
					if (verifyCode.length() == 0) {
						T.showShort(ModifyPhoneActivity.this, TOAST_NOVERIFYCODE);
					} else if (edt_modify.length() == 0) {
						T.showShort(ModifyPhoneActivity.this, TOAST_ERROR_EMAIL);
					} else {
						doSubmit(null, null, edt_modify, null, verifyCode);
					}
				} else {
					T.showShort(ModifyPhoneActivity.this, TOAST_ERROR_EMAIL);
				}
			}
		}

	}

	private class DoRequestVerifycode extends BaseAsyncTask{

		public DoRequestVerifycode(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> _map) {
			super(context, handler, _map);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			// All handling is skipped for a cancelled task, and the dialog then stays visible.
			if(!isCancelled()){
				SJYZLog.v("GetVerifyCode",result.toString());
				if (Helper.check(result)) {
					try {
						// The captcha in the response's respdata goes straight into the code
						// field; optString yields an empty string if it is absent.
						String verify_code = result.optJSONObject("respdata").optString("captcha");
						edt_verifycode.setText(verify_code);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// 注册一个短信接受的监听
					ContentResolver resolver = getContentResolver();
					// Removing the previous observer keeps repeated requests from stacking
					// observers on the SMS URI.
					if (mObserver != null) {
						resolver.unregisterContentObserver(mObserver);
					}
					Handler smsHandler = new SMSHandler(ModifyPhoneActivity.this, new ReceiveVerifyCodeListener());
					mObserver = new SMSObserver(resolver, smsHandler);
					resolver.registerContentObserver(SMS.CONTENT_URI, true, mObserver);

					// 开启一个线程计时
					isStopChangeSeconds = false;
					Thread setTimeThread = new Thread(new ChangeRemainSeconds());
					setTimeThread.start();

					// 放开发信息按钮
					disUIHandler.postDelayed(new EnableSendPhoneBtn(), FREEZESECONDS * 1000);

					Message msg = new Message();
					msg.what = ONLY_HIDE_BAFFLE;
					disUIHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = ONLY_HIDE_BAFFLE;
					disUIHandler.sendMessage(msg);
					T.showShort(ModifyPhoneActivity.this, Helper.getErrReason(result));
				}
			}
		}
	};
	
	/**
	 * 监听接收到短信的验证码
	 * 
	 */
	private class ReceiveVerifyCodeListener implements SMSHandler.ReceiveVerifyMsgListener {
		
		@Override
		public void onReceiveMsg(String verifycode) {
			// A code read from an SMS overwrites whatever is in the field; the observer is dropped
			// after the first code so later messages leave it unchanged.
			edt_verifycode.setText(verifycode);
			getContentResolver().unregisterContentObserver(mObserver);
		}
	}

	/**
	 * 改变手机获取验证码的时间
	 * 
	 */
	private class ChangeRemainSeconds implements Runnable {

		public void run() {
			int remainSeconds = FREEZESECONDS;
			// Sends 61 updates, from "60秒后可获取" down to "0秒后可获取", about one per second; the loop
			// exits at −1 or when the flag turns true, then posts the reset message.
			while (remainSeconds >= 0&&!isStopChangeSeconds) {
				Message msg = new Message();
				msg.what = MSG_CHANGE_SENDPHONE_BTN_TEXT;
				msg.obj = String.valueOf(remainSeconds) + X_SECOND_LATER_ENBALE;
				disUIHandler.sendMessage(msg);
				remainSeconds--;
				try {
					// An interrupted sleep is ignored, so that tick simply comes early.
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
			Message msg = new Message();
			msg.what = MSG_RESET_SENDPHONE_BTN_TEXT;
			disUIHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 恢复发短信的按钮使用状态
	 * 
	 */
	private class EnableSendPhoneBtn implements Runnable {

		public void run() {
			btn_getVerifycode.setClickable(true);

		}
	}
	
	/**
	 * 控制UI改变
	 */
	private Handler disUIHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHANGE_SENDPHONE_BTN_TEXT:
				// Each tick disables the button again, so it stays unclickable for the whole
				// countdown even after EnableSendPhoneBtn has run.
				btn_getVerifycode.setClickable(false);
				btn_getVerifycode.setText((String) msg.obj);
				break;
			case MSG_RESET_SENDPHONE_BTN_TEXT:
				btn_getVerifycode.setClickable(true);
				btn_getVerifycode.setText("获取验证码");
				// Setting the flag stops any countdown loop that is still running.
				isStopChangeSeconds = true;
				break;
			case ONLY_HIDE_BAFFLE:
				Helper.hideProgress(progressDialog, ModifyPhoneActivity.this);
				break;
			}
			return false;
		}
	});
	
	private class DoSubmit extends BaseAsyncTask{

		public DoSubmit(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> _map) {
			super(context, handler, _map);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Hidden before the cancellation check, so the dialog closes even for a cancelled
			// task.
			Helper.hideProgress(progressDialog, ModifyPhoneActivity.this);
			if(!isCancelled()){
				if (Helper.check(result)) {
					Intent intent = new Intent();
					if (isFromPhone) {
						// The trimmed new value goes back under the key that matches the mode,
						// "telephone" or "email", for the caller's onActivityResult.
						intent.putExtra("telephone", edt_phoneNum.getText().toString().trim());
					}else{
						intent.putExtra("email", edt_phoneNum.getText().toString().trim());
					}
					setResult(RESULT_OK, intent);
					finish();
				}else{
					T.showShort(ModifyPhoneActivity.this, Helper.getErrReason(result));
				}
			}
		}
	};
	
}
