/*
 * Tops up a phone number from the wallet balance: the driver picks one of the fixed DENOMS amounts
 * and enters a six-digit pay password. The balance, recharge permission and reason text come from
 * the Intent and are not refreshed here. DenomAdapter highlights selectedDenom and greys amounts
 * above cash, and grid clicks refuse those amounts. The recharge button checks the phone, amount
 * and password, then doPhoneCharge posts them as JSON through DoPhoneChargeTask. Its onPostExecute
 * closes the screen on success or shows the server's error.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.homepage.WalletActivity;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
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
 * 话费充值：用余额（"cash"）为手机号（默认"telephone"）充值选定面额，需输入支付密码；
 * 不可充值时（"canrecharge"为false）显示原因（"recharge_extrades"）
 */
public class PhoneRechargeActivity extends Activity {

	// 充值面额(元)
	private static final int[] DENOMS = { 10, 20, 30, 50, 100, 200 };

	private SJYZApp app;
	private ProgressDialog progressDialog;
	private EditText edt_phone;
	private EditText edt_paypwd;
	private TextView tv_cash;
	private TextView tv_extrades;
	private Button btn_recharge;
	private DenomAdapter mAdapter;

	private double cash;
	private boolean canRecharge;
	/**
	 * -1 means nothing is selected yet; the submit check treats any value of 0 or less as
	 * unselected.
	 */
	private int selectedDenom = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonecharges);
		app = (SJYZApp) getApplication();

		// Both the greyed-out amounts and the click check compare against this Intent value.
		cash = getIntent().getDoubleExtra("cash", 0);
		canRecharge = getIntent().getBooleanExtra("canrecharge", true);
		// The reason text uses WalletActivity's key constant rather than a literal string.
		String extraDes = getIntent().getStringExtra(WalletActivity.KEY_RECHARGEEXTRA);

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = app.getProportion().titleH;
		findViewById(R.id.img_titleback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		// The dialog cannot be dismissed by the user; only DoPhoneChargeTask's onPostExecute hides
		// it.
		progressDialog.setCancelable(false);

		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_paypwd = (EditText) findViewById(R.id.edt_paypwd);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		tv_extrades = (TextView) findViewById(R.id.tv_extrades);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);
		GridView gridview = (GridView) findViewById(R.id.gridview);

		String telephone = getIntent().getStringExtra("telephone");
		// Pre-fills the number only when one was passed; the driver can still edit it.
		if (!TextUtils.isEmpty(telephone)) {
			edt_phone.setText(telephone);
		}
		tv_cash.setText("可用余额" + DecimalFormatUtil.price_Format.format(cash) + "元");

		// The button is disabled when recharge is not allowed, and the reason is shown only if it
		// is non-empty.
		btn_recharge.setEnabled(canRecharge);
		if (!canRecharge && !TextUtils.isEmpty(extraDes)) {
			tv_extrades.setText(extraDes);
			tv_extrades.setVisibility(View.VISIBLE);
		} else {
			tv_extrades.setVisibility(View.GONE);
		}

		mAdapter = new DenomAdapter();
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With cash 45, for example, 10, 20 and 30 can be chosen, while 50 and above show
				// a toast and keep the previous selection.
				if (DENOMS[position] > cash) {
					T.showShort(PhoneRechargeActivity.this, "余额不足");
					return;
				}
				selectedDenom = DENOMS[position];
				// Redraws the grid so the highlight moves to the new amount.
				mAdapter.notifyDataSetChanged();
			}
		});

		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces anywhere in the number are removed before the mobile-number check; the
				// password is only trimmed.
				String phone = edt_phone.getText().toString().replaceAll(" ", "");
				String paypwd = edt_paypwd.getText().toString().trim();
				if (!Helper.isMobileNO(phone)) {
					T.showShort(PhoneRechargeActivity.this, "请输入正确的手机号");
					return;
				}
				if (selectedDenom <= 0) {
					T.showShort(PhoneRechargeActivity.this, "请选择充值金额");
					return;
				}
				// Only the length is checked; the password's content is left to the server.
				if (paypwd.length() != 6) {
					T.showShort(PhoneRechargeActivity.this, "请输入6位支付密码");
					return;
				}
				doPhoneCharge(phone, selectedDenom, paypwd);
			}
		});
	}

	private void doPhoneCharge(String phone, int amount, String paypwd) {
		progressDialog.show();
		// The body is {"identity": device id, "reqdata": {telephone, amount, paypwd}}.
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("telephone", phone);
			reqData.put("amount", amount);
			reqData.put("paypwd", paypwd);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("PhoneCharge", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(app.getRequestURL().req(RequestURL.Wallet.PhoneCharge));
		post.setEntity(entity);
		// No handler or task queue is passed; the outcome is handled only by the onPostExecute
		// override below.
		new DoPhoneChargeTask(this, null, null).execute(new HttpJson(post));
	}

	private class DoPhoneChargeTask extends BaseAsyncTask {

		public DoPhoneChargeTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskQueue) {
			super(context, handler, taskQueue);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, PhoneRechargeActivity.this);
			// On failure the screen stays open with its inputs, so the driver can fix them and try
			// again.
			if (Helper.check(result)) {
				T.showShort(PhoneRechargeActivity.this, "话费充值成功");
				finish();
			} else {
				T.showShort(PhoneRechargeActivity.this, Helper.getErrReason(result));
			}
		}
	}

	private class DenomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return DENOMS.length;
		}

		@Override
		public Integer getItem(int position) {
			return DENOMS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(PhoneRechargeActivity.this, R.layout.phonecharge_item, null);
			}
			TextView tv_denom = (TextView) convertView.findViewById(R.id.tv_denom);
			tv_denom.setText(DENOMS[position] + "元");
			// 选中的面额高亮，余额不足的面额置灰
			if (DENOMS[position] == selectedDenom) {
				tv_denom.setTextColor(Color.WHITE);
				tv_denom.setBackgroundColor(getResources().getColor(R.color.title_bg));
			} else {
				tv_denom.setTextColor(DENOMS[position] > cash ? Color.GRAY : Color.BLACK);
				tv_denom.setBackgroundColor(Color.TRANSPARENT);
			}
			return convertView;
		}
	}
}
