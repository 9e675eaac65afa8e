/*
 * Top-up screen. onCreate reads three intent values (whether the method may be changed, a scene
 * code and an optional title), then asks GetPaymentTask for payment methods through
 * paymentHandler. When the list arrives, the first enabled method is preselected and shown in the
 * header; if choosing is allowed, any other enabled entry can be picked in PaymentAdapter's list.
 * The recharge button needs a positive amount and a selected method. doPay then posts amount,
 * payment code and scene to the Pay URL through DoPayTask. Its result closes the screen with
 * RESULT_OK when state equals STATE_PAID; otherwise it shows a dialog whose confirm button closes
 * the screen.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.PaymentItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetPaymentTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 充值：充值方式来自服务器（GetPaymentTask），默认第一种可用方式；
 * extra_enbale_choose_inpour_type为true时可在列表中另选；extra_inpour_scene为充值场景；
 * extra_title_name为标题。支付结果以服务器返回的账单状态为准，未支付时提示并关闭。
 */
public class InpourActivity extends Activity {

	// 账单状态：支付成功
	private static final int STATE_PAID = 1;

	private SJYZApp app;
	private ProgressDialog progressDialog;
	private EditText edt_money;
	private ImageView img_inpour_type_icon;
	private TextView tv_inpour_type_hint;
	private ListView lv_payment_type_list;
	private Button btn_recharge;
	private MaterialDialog dialog;

	/**
	 * Both values are read in onCreate before initView, which uses enableChoose to set visibility.
	 */
	private boolean enableChoose;
	private int scene;
	private ArrayList<PaymentItem> paymentList = new ArrayList<PaymentItem>();
	/**
	 * Null until a list with an enabled entry arrives; while null, the recharge button refuses to
	 * pay.
	 */
	private PaymentItem selectedPayment;
	private PaymentAdapter mAdapter;

	private Handler paymentHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// A new list replaces paymentList and clears the selection, then the first enabled
			// item is selected. If none is enabled, selectedPayment stays null.
			case 1:
				Helper.hideProgress(progressDialog, InpourActivity.this);
				paymentList = (ArrayList<PaymentItem>) msg.obj;
				selectedPayment = null;
				for (PaymentItem item : paymentList) {
					if (item.isEnable) {
						setSelectedPayment(item);
						break;
					}
				}
				// PaymentAdapter reads paymentList directly, so it has to be notified after the
				// field is replaced.
				mAdapter.notifyDataSetChanged();
				break;
			case 2:
				// Code 2 only hides the dialog and leaves list and selection unchanged.
				Helper.hideProgress(progressDialog, InpourActivity.this);
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(InpourActivity.this, msg.obj.toString());
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run too; a plain Handler does
			// nothing there.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_inpour);
		app = (SJYZApp) getApplication();

		enableChoose = getIntent().getBooleanExtra("extra_enbale_choose_inpour_type", false);
		scene = getIntent().getIntExtra("extra_inpour_scene", 0);

		// initView creates progressDialog and mAdapter, which the request below and paymentHandler
		// both use.
		initView();
		String title = getIntent().getStringExtra("extra_title_name");
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.tv_title)).setText(title);
		}

		progressDialog.show();
		new GetPaymentTask(this, paymentHandler, null).post(scene);
	}

	private void initView() {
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
		// The dialog can't be cancelled, so it stays up until a request, including payment,
		// finishes.
		progressDialog.setCancelable(false);

		edt_money = (EditText) findViewById(R.id.edt_money);
		img_inpour_type_icon = (ImageView) findViewById(R.id.img_inpour_type_icon);
		tv_inpour_type_hint = (TextView) findViewById(R.id.tv_inpour_type_hint);
		lv_payment_type_list = (ListView) findViewById(R.id.lv_payment_type_list);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);

		// 不允许选择充值方式时只显示默认方式
		findViewById(R.id.img_go_inpour_type).setVisibility(enableChoose ? View.VISIBLE : View.GONE);
		lv_payment_type_list.setVisibility(enableChoose ? View.VISIBLE : View.GONE);
		mAdapter = new PaymentAdapter();
		lv_payment_type_list.setAdapter(mAdapter);
		lv_payment_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight onto paymentList because this ListView has no header.
				// Taps on disabled entries change nothing.
				PaymentItem item = paymentList.get(position);
				if (item.isEnable) {
					setSelectedPayment(item);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Input that doesn't parse, such as an empty field or "1.2.3", becomes 0 and is
				// rejected with the other non-positive values. "50" gives 50.0.
				String moneyStr = edt_money.getText().toString().trim();
				double amount;
				try {
					amount = Double.parseDouble(moneyStr);
				} catch (NumberFormatException e) {
					amount = 0;
				}
				if (amount <= 0) {
					T.showShort(InpourActivity.this, "请输入正确的充值金额");
					return;
				}
				// The method is checked only after the amount passes.
				if (selectedPayment == null) {
					T.showShort(InpourActivity.this, "暂无可用的充值方式");
					return;
				}
				doPay(amount);
			}
		});
	}

	/**
	 * Updates the field and the header icon and name. Callers notify the adapter themselves so the
	 * check mark moves.
	 */
	private void setSelectedPayment(PaymentItem item) {
		selectedPayment = item;
		img_inpour_type_icon.setImageResource(item.logoresid);
		tv_inpour_type_hint.setText(item.paymentname);
	}

	private void doPay(double amount) {
		progressDialog.show();
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("amount", amount);
			// selectedPayment is non-null here because the button handler returns earlier when it
			// is null.
			reqData.put("payment", selectedPayment.code);
			reqData.put("scene", scene);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("Pay", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(app.getRequestURL().req(RequestURL.Wallet.Pay));
		post.setEntity(entity);
		// Handler and task map are both null, so only DoPayTask.onPostExecute sees the result.
		new DoPayTask(this, null, null).execute(new HttpJson(post));
	}

	private class DoPayTask extends BaseAsyncTask {

		public DoPayTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskQueue) {
			super(context, handler, taskQueue);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, InpourActivity.this);
			// A failed check stops here with the reason, and the screen stays open for another
			// try.
			if (!Helper.check(result)) {
				T.showShort(InpourActivity.this, Helper.getErrReason(result));
				return;
			}
			JSONObject respData = result.optJSONObject("respdata");
			// Only a state of 1 counts as paid. A missing respdata or any other state leads to the
			// dialog.
			if (respData != null && respData.optInt("state") == STATE_PAID) {
				T.showShort(InpourActivity.this, "充值成功");
				// Gives a caller that started this screen for a result the RESULT_OK code, with an
				// empty intent.
				setResult(Activity.RESULT_OK, new Intent());
				finish();
			} else {
				// 未支付：余额不变，账单中可查看该笔充值
				String stateDes = respData != null ? respData.optString("statedes") : "";
				dialog = new MaterialDialog(InpourActivity.this, false);
				// With statedes "待支付" the message is "充值未完成：待支付"; an empty statedes leaves only
				// "充值未完成".
				dialog.setMessage("充值未完成" + (TextUtils.isEmpty(stateDes) ? "" : "：" + stateDes));
				// Only the confirm button is left, and it dismisses the dialog and closes the
				// screen.
				dialog.setCancelBtnVisible(false);
				dialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.showDialog();
			}
		}
	}

	private class PaymentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paymentList.size();
		}

		@Override
		public PaymentItem getItem(int position) {
			return paymentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(InpourActivity.this, R.layout.payment_list_item, null);
			}
			PaymentItem item = getItem(position);
			((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(item.logoresid);
			TextView tv_paymentname = (TextView) convertView.findViewById(R.id.tv_paymentname);
			tv_paymentname.setText(item.paymentname);
			// Disabled methods have their name view set disabled; their rows still take taps, and
			// the list's click listener ignores them.
			tv_paymentname.setEnabled(item.isEnable);
			// The check mark is placed by object identity, so it follows exactly the item stored
			// by setSelectedPayment. INVISIBLE keeps the row's layout space.
			convertView.findViewById(R.id.tv_selected).setVisibility(item == selectedPayment ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
