/*
 * Runs a three-step flow to set a pay password: request an SMS captcha, validate the captcha the
 * user types, then submit a six-digit password with that captcha. All three requests go through
 * post, which starts a PayPwdTask tagged with a step constant. The task's onPostExecute uses that
 * step to pick the UI change for the request that finished. The fields telephone and captcha carry
 * state between steps, and the password section stays hidden until captcha validation succeeds.
 * Any failed step shows the server's reason and leaves the screen as it was, so the user can retry
 * that step.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;


import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 设置支付密码：先获取并验证发到本人手机的验证码，再输入两次6位支付密码提交
 */
public class ValidatePhoneActivity extends Activity {

	/**
	 * Step codes are passed to post and kept by PayPwdTask, so the single result handler knows
	 * which request answered.
	 */
	private static final int STEP_GET_CAPTCHA = 1;
	private static final int STEP_VALIDATE_CAPTCHA = 2;
	private static final int STEP_SET_PAYPWD = 3;

	private SJYZApp app;
	private ProgressDialog progressDialog;
	private TextView tv_phone;
	private TextView tv_get_captcha;
	private EditText edt_captcha;
	private Button btn_next;
	private LinearLayout pwdLayout;
	private EditText edt_paypwd;
	private EditText edt_confirm_paypwd;
	private Button btn_submit;

	/**
	 * Stays null when the app holds no driver info; the phone hint then falls back to generic
	 * text.
	 */
	private String telephone;
	/**
	 * Set from the input when Next is pressed and sent again with the password. The captcha field
	 * is locked after validation, so this value matches what the server accepted.
	 */
	private String captcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validatephone);
		app = (SJYZApp) getApplication();
		if (app.getDriverInfo() != null) {
			telephone = app.getDriverInfo().getTelephone();
		}
		initView();
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// The title bar height comes from the app's screen proportion rather than the layout file.
		titleLayout.getLayoutParams().height = app.getProportion().titleH;
		findViewById(R.id.img_titleback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		// Not cancelable, so the user cannot dismiss it mid-request; PayPwdTask hides it when the
		// result arrives.
		progressDialog.setCancelable(false);

		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_get_captcha = (TextView) findViewById(R.id.tv_get_captcha);
		edt_captcha = (EditText) findViewById(R.id.edt_captcha);
		btn_next = (Button) findViewById(R.id.btn_next);
		pwdLayout = (LinearLayout) findViewById(R.id.pwdLayout);
		edt_paypwd = (EditText) findViewById(R.id.edt_paypwd);
		edt_confirm_paypwd = (EditText) findViewById(R.id.edt_confirm_paypwd);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		String phone = Helper.formatPhoneNumberWithAsterisk(telephone);
		// A null from the masking helper falls back to the generic wording instead of printing
		// "null".
		tv_phone.setText("验证码将发送至" + (phone != null ? phone : "您的注册手机号"));
		// Hidden until the STEP_VALIDATE_CAPTCHA request succeeds.
		pwdLayout.setVisibility(View.GONE);

		tv_get_captcha.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject reqData = new JSONObject();
				try {
					reqData.put("telephone", telephone);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each tap sends a fresh request; nothing here blocks repeated taps.
				post(STEP_GET_CAPTCHA, RequestURL.Wallet.GetCaptcha, reqData);
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = edt_captcha.getText().toString().trim();
				// An empty or whitespace-only captcha is rejected before any network call.
				if (TextUtils.isEmpty(input)) {
					T.showShort(ValidatePhoneActivity.this, "请输入验证码");
					return;
				}
				captcha = input;
				JSONObject reqData = new JSONObject();
				try {
					reqData.put("captcha", captcha);
				} catch (Exception e) {
					e.printStackTrace();
				}
				post(STEP_VALIDATE_CAPTCHA, RequestURL.Wallet.ValidateCaptcha, reqData);
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = edt_paypwd.getText().toString().trim();
				String confirm = edt_confirm_paypwd.getText().toString().trim();
				// Requires exactly six digits, so "12345" and "12a456" both fail here before the
				// match check runs.
				if (!pwd.matches("\\d{6}")) {
					T.showShort(ValidatePhoneActivity.this, "请输入6位数字支付密码");
					return;
				}
				// Compared only after the format check passes, so a mismatch message always refers
				// to two valid-looking passwords.
				if (!pwd.equals(confirm)) {
					T.showShort(ValidatePhoneActivity.this, "两次输入的支付密码不一致");
					return;
				}
				JSONObject reqData = new JSONObject();
				try {
					reqData.put("paypwd", pwd);
					// Reuses the captcha stored at the validation step, which the server checks
					// again with the new password.
					reqData.put("captcha", captcha);
				} catch (Exception e) {
					e.printStackTrace();
				}
				post(STEP_SET_PAYPWD, RequestURL.Wallet.SetPayPWD, reqData);
			}
		});
	}

	/**
	 * Wraps reqData as "reqdata" beside the device identity, serializes it as UTF-8 and posts it
	 * to the full URL built from path. The progress dialog is shown first and hidden by the task.
	 */
	private void post(int step, String path, JSONObject reqData) {
		progressDialog.show();
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("ValidatePhone", submit.toString());
		StringEntity entity = null;
		try {
			// If encoding fails, entity stays null and the post goes out with no body.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(app.getRequestURL().req(path));
		post.setEntity(entity);
		// Starts a new task per request, carrying the step so the result is routed to the right
		// branch.
		new PayPwdTask(this, step).execute(new HttpJson(post));
	}

	private class PayPwdTask extends BaseAsyncTask {

		private int step;

		public PayPwdTask(Context context, int step) {
			super(context, null, null);
			this.step = step;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, ValidatePhoneActivity.this);
			// On any failure the step-specific changes below are skipped, so the user stays on the
			// same step.
			if (!Helper.check(result)) {
				T.showShort(ValidatePhoneActivity.this, Helper.getErrReason(result));
				return;
			}
			switch (step) {
			case STEP_GET_CAPTCHA:
				T.showShort(ValidatePhoneActivity.this, "验证码已发送");
				break;
			case STEP_VALIDATE_CAPTCHA:
				// 验证通过，设置支付密码
				edt_captcha.setEnabled(false);
				// Locking the captcha input and the get-captcha link keeps the stored captcha tied
				// to the validated one.
				tv_get_captcha.setEnabled(false);
				btn_next.setVisibility(View.GONE);
				pwdLayout.setVisibility(View.VISIBLE);
				break;
			case STEP_SET_PAYPWD:
				// Marks that a pay password now exists and broadcasts success so other screens can
				// refresh before this one closes.
				app.setNoPayPwd(false);
				sendBroadcast(new Intent("com.cyvonia.kzwlg.driverclient.setpwdsuccess"));
				T.showShort(ValidatePhoneActivity.this, "支付密码设置成功");
				finish();
				break;
			}
		}
	}
}
