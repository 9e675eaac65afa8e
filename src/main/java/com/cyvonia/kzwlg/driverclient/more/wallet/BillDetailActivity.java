/*
 * Shows one wallet bill's details. onCreate takes the bill id either from a serialized PushEntity
 * under "data" (when "isPush" is true) or from the "recid" string extra. doGetBillDetail then
 * posts {identity, reqdata:{recid}} to the MyRecordDetail URL through DoGetBillDetail. Its
 * onPostExecute hides the progress dialog. When Helper.check accepts the response and "respdata"
 * holds a "bill" object, it passes that object to initData, which fills the text views and shows
 * or hides the bank-card and extra-description rows. initView must run before any request so the
 * view fields are set when the result arrives.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.DateFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.push.PushEntity;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 账单详情：从账单列表进入时账单id为"recid"；从通知栏进入时（"isPush"）取"data"中的账单id。
 */
public class BillDetailActivity extends Activity {

	private SJYZApp app;
	private ProgressDialog progressDialog;
	private TextView tv_sum, tv_type, tv_status, tv_createTime, tv_description, tv_bankcard,
			tv_bankcardStr, tv_extraDes, tv_extraDesStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_detail);
		app = (SJYZApp) getApplication();

		// The dialog must exist before doGetBillDetail shows it and before onPostExecute hides it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");

		initView();

		String recid;
		// A push intent carries the id inside a PushEntity. A missing entity leaves recid null,
		// and the empty check below catches that.
		if (getIntent().getBooleanExtra("isPush", false)) {
			PushEntity pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
			recid = pushEntity != null ? pushEntity.getBillId() : null;
		} else {
			recid = getIntent().getStringExtra("recid");
		}
		// With no id, no request is sent and the dialog is never shown, so the screen keeps its
		// layout defaults.
		if (TextUtils.isEmpty(recid)) {
			T.showShort(this, "账单不存在");
		} else {
			doGetBillDetail(recid);
		}
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// The title bar height comes from the app-wide value in getProportion().
		titleLayout.getLayoutParams().height = app.getProportion().titleH;
		findViewById(R.id.img_titleback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_createTime = (TextView) findViewById(R.id.tv_createtime);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_bankcard = (TextView) findViewById(R.id.tv_bankcard);
		tv_bankcardStr = (TextView) findViewById(R.id.tv_bankcardstr);
		tv_extraDes = (TextView) findViewById(R.id.tv_extradescription);
		tv_extraDesStr = (TextView) findViewById(R.id.tv_extradescriptionstr);
	}

	private void doGetBillDetail(String recid) {
		progressDialog.show();
		JSONObject submit = new JSONObject();
		// A JSONException from put is only printed, so the request still goes out with whatever
		// keys were set before the failure.
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("recid", recid);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("BillDetail", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(app.getRequestURL().req(RequestURL.Wallet.MyRecordDetail));
		post.setEntity(entity);
		// Handler and task map are both null, so the result is handled only by the overridden
		// onPostExecute below.
		new DoGetBillDetail(this, null, null).execute(new HttpJson(post));
	}

	private class DoGetBillDetail extends BaseAsyncTask {
		public DoGetBillDetail(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> handlers) {
			super(context, handler, handlers);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is hidden on every outcome, success or not, after super has run.
			Helper.hideProgress(progressDialog, BillDetailActivity.this);
			// Checking result for null first avoids calling optJSONObject on a missing response.
			// The data path needs both respdata and its "bill" object.
			JSONObject respdata = result == null ? null : result.optJSONObject("respdata");
			if (Helper.check(result) && respdata != null && respdata.optJSONObject("bill") != null) {
				initData(respdata.optJSONObject("bill"));
			} else {
				T.showShort(BillDetailActivity.this, Helper.getErrReason(result));
			}
		}
	}

	private void initData(JSONObject bill) {
		double amount = bill.optDouble("amount", 0);
		// Only a positive amount gets a "+" prefix, so 12.5 shows as "+" followed by the formatted
		// 12.5. Zero and negative amounts get no prefix, and a missing "amount" defaults to 0.
		tv_sum.setText((amount > 0 ? "+" : "") + DecimalFormatUtil.price_Format.format(amount));
		tv_type.setText(bill.optString("typedes"));
		tv_status.setText(bill.optString("statedes"));
		// A missing "time" makes optLong return 0, and that 0 is what gets formatted.
		tv_createTime.setText(DateFormatUtil.YEAR_MONTH_DAY_HOUR_MINUTE_WITH_SPACE.format(bill.optLong("time")));
		tv_description.setText(bill.optString("description"));

		// 提现等账单带到账银行卡
		JSONObject cardObj = bill.optJSONObject("bankcard");
		// The label and value rows appear only when a card object exists and its "cardno" has at
		// least 4 characters. A card with a 3-character number therefore hides both rows, just as
		// a missing card does.
		if (cardObj != null && cardObj.optString("cardno").length() >= 4) {
			tv_bankcardStr.setVisibility(View.VISIBLE);
			tv_bankcard.setVisibility(View.VISIBLE);
			// Holder name, bank and starred card number go on three separate lines.
			tv_bankcard.setText(cardObj.optString("name") + "\n" + cardObj.optString("bank") + "\n"
					+ Helper.formatStr4BankCardWithStar(cardObj.optString("cardno")));
		} else {
			tv_bankcardStr.setVisibility(View.GONE);
			tv_bankcard.setVisibility(View.GONE);
		}

		String extraDes = bill.optString("extrades");
		// optString gives an empty string for a missing key, so an absent "extrades" and an empty
		// one both hide the label and the value.
		if (TextUtils.isEmpty(extraDes)) {
			tv_extraDesStr.setVisibility(View.GONE);
			tv_extraDes.setVisibility(View.GONE);
		} else {
			tv_extraDesStr.setVisibility(View.VISIBLE);
			tv_extraDes.setVisibility(View.VISIBLE);
			tv_extraDes.setText(extraDes);
		}
	}
}
