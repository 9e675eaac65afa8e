/*
 * Finishes binding a bank card by collecting the SMS code sent to the card's reserved phone. The
 * card comes from the Intent's "bankcard". A code passed as "captcha", or returned by a resend, is
 * filled into the input. Both the resend link and the submit button go through post(), which wraps
 * the fields from buildCardData in an "identity"/"reqdata" body, shows the blocking dialog and
 * runs the given task. DoVerifyBankcardTask asks for a new code, while DoAddBankcardTask sends the
 * card plus the code and returns RESULT_OK on success.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 添加银行卡时验证银行预留手机号：输入短信验证码后绑定"bankcard"中的银行卡，成功返回RESULT_OK。
 * "captcha"为验证接口返回的验证码，有则预先填入。
 */
public class ValidateCaptchaActivity extends Activity {

	// 添加银行卡
	public static final int MODE_ADD_BANKCARD = 1;

	private SJYZApp app;
	private ProgressDialog progressDialog;
	private BankCardItem bankcard;
	private EditText edt_captcha;
	private TextView tv_phone;
	private TextView tv_get_captcha;
	private Button btn_submit;
	private int mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_captcha);
		app = (SJYZApp) getApplication();

		// Without "intent_mode" the screen works in add-card mode, the only mode the submit button
		// acts on.
		mode = getIntent().getIntExtra("intent_mode", MODE_ADD_BANKCARD);
		// If no card is passed, no phone text is shown and submit sends nothing.
		bankcard = (BankCardItem) getIntent().getSerializableExtra("bankcard");

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		progressDialog.setCancelable(false);

		initView();
		showCaptcha(getIntent().getStringExtra("captcha"));
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = app.getProportion().titleH;
		findViewById(R.id.img_titleback).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		edt_captcha = (EditText) findViewById(R.id.edt_captcha);
		tv_get_captcha = (TextView) findViewById(R.id.tv_get_captcha);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		if (bankcard != null) {
			// The masked number is shown when the formatter returns one; if it returns null, the
			// raw number is used.
			String phone = Helper.formatPhoneNumberWithAsterisk(bankcard.getTelephone());
			tv_phone.setText("验证码已发送至" + (phone != null ? phone : bankcard.getTelephone()));
		}
		tv_get_captcha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doVerifyBankcard();
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String captcha = edt_captcha.getText().toString().trim();
				if (TextUtils.isEmpty(captcha)) {
					T.showShort(ValidateCaptchaActivity.this, "请输入验证码");
					return;
				}
				// A non-empty code is sent only in add-card mode with a card present; otherwise
				// the click does nothing.
				if (mode == MODE_ADD_BANKCARD && bankcard != null) {
					doAddBankcard(captcha);
				}
			}
		});
	}

	private void showCaptcha(String captcha) {
		// A null or empty code leaves the input alone, so a reply without a code does not clear
		// what the driver typed.
		if (!TextUtils.isEmpty(captcha)) {
			edt_captcha.setText(captcha);
		}
	}

	private JSONObject buildCardData() throws Exception {
		JSONObject reqData = new JSONObject();
		// A card without a bank object sends an empty bankcode.
		reqData.put("bankcode", bankcard.getBank() != null ? bankcard.getBank().getRecid() : "");
		reqData.put("name", bankcard.getName());
		reqData.put("cardno", bankcard.getCardNo());
		reqData.put("telephone", bankcard.getTelephone());
		return reqData;
	}

	private void post(BaseAsyncTask task, String path, JSONObject reqData) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("ValidateCaptcha", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(app.getRequestURL().req(path));
		post.setEntity(entity);
		// The dialog is shown just before the task runs; each task's onPostExecute hides it again.
		progressDialog.show();
		task.execute(new HttpJson(post));
	}

	/**
	 * 重新获取验证码
	 */
	private void doVerifyBankcard() {
		try {
			// If building the card fields throws, the exception is printed and no request is sent.
			post(new DoVerifyBankcardTask(this, null, null), RequestURL.Wallet.VerifyBankcard, buildCardData());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doAddBankcard(String captcha) {
		try {
			JSONObject reqData = buildCardData();
			// The add request sends the same card fields as the resend, plus the entered code.
			reqData.put("captcha", captcha);
			post(new DoAddBankcardTask(this, null, null), RequestURL.Wallet.AddBankcard, reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class DoVerifyBankcardTask extends BaseAsyncTask {

		public DoVerifyBankcardTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskQueue) {
			super(context, handler, taskQueue);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, ValidateCaptchaActivity.this);
			if (Helper.check(result)) {
				T.showShort(ValidateCaptchaActivity.this, "验证码已发送");
				// optString gives "" when "captcha" is absent, which showCaptcha ignores.
				JSONObject respData = result.optJSONObject("respdata");
				if (respData != null) {
					showCaptcha(respData.optString("captcha"));
				}
			} else {
				T.showShort(ValidateCaptchaActivity.this, Helper.getErrReason(result));
			}
		}
	}

	private class DoAddBankcardTask extends BaseAsyncTask {

		public DoAddBankcardTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskQueue) {
			super(context, handler, taskQueue);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, ValidateCaptchaActivity.this);
			if (Helper.check(result)) {
				// The caller only gets RESULT_OK with an empty Intent; no card data is returned.
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				T.showShort(ValidateCaptchaActivity.this, Helper.getErrReason(result));
			}
		}
	}
}
