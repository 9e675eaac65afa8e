/*
 * Shows the driver's debt total and the number of waybills behind it. The total first comes from
 * the "amount" intent extra. Each onResume starts DoGetMyDebtTask with getDebtsHandler, which
 * either refreshes the total and count from a MSG_REFRESH_DEBTS bundle or shows an error for
 * 13715. In both cases it then closes the progress dialog. The detail row opens
 * DebtsWaybillActivity, and the helper text opens QnaActivity with qnaListData.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.QnaActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.QnaItem;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.waybill.task.DoGetMyDebtTask;

import java.util.ArrayList;

/**
 * 欠款账单
 */
public class DebtsActivity extends Activity {

	private ImageView img_titleback;
	private LinearLayout lv_detail;
	private TextView tv_amount, tv_billcount, tv_helper;

	// 欠款金额
	private double amount;
	// 运单条数
	private int billCount;

	private SJYZApp app;

	private LayoutProportion layoutProportion;
	private RelativeLayout titleLayout;

	public static final int START4_WITHDRAW = 0x05;

	public static final int START4_INPOUR = 9700;

	private ArrayList<QnaItem> qnaListData;

	private ProgressDialog progressDialog;
	public MaterialDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_debts);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		// initView must come before initData, because initData writes into tv_amount.
		initView();
		initData();
		initQnaListData();
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		// The title bar height comes from the app-wide layout proportions.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_detail = (LinearLayout) findViewById(R.id.lv_detail);

		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_billcount = (TextView) findViewById(R.id.tv_billcount);
		tv_helper = (TextView) findViewById(R.id.tv_helper);

		lv_detail.setOnClickListener(new ToDetailOnClick());
		tv_helper.setOnClickListener(new QnaOnClick());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void dismissProDlg() {
		Helper.hideProgress(progressDialog, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first one after onCreate, so the figures
		// refresh when the user returns from the detail or help screens.
		requestDebts();
	}

	private void initData() {
		// The total defaults to 0 when the extra is missing, and it is shown until the task
		// replies.
		amount = getIntent().getDoubleExtra("amount", 0);
		tv_amount.setText("￥" + DecimalFormatUtil.price_Format.format(amount));
	}

	private void requestDebts() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		DoGetMyDebtTask task = new DoGetMyDebtTask(this, getDebtsHandler, null);
		task.execute();
	}

	private Handler getDebtsHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Only these three codes close the progress dialog; any other what value leaves it
			// showing.
			switch (msg.what) {
			case 13715:
				// A null or empty error reason closes the dialog without a toast.
				if (null != msg.obj && !TextUtils.isEmpty((String) msg.obj)) {
					T.showShort(DebtsActivity.this,
							(String) msg.obj);
				}
				dismissProDlg();
				break;
			case MSG_STOP_PROGRESS:
				dismissProDlg();
				break;
			case MSG_REFRESH_DEBTS:
				Bundle dataBundle = msg.getData();
				// The bundle keys are "amount" and "billcount". A billcount of 3, for example,
				// displays as "共3笔运单".
				amount = dataBundle.getDouble("amount");
				billCount = dataBundle.getInt("billcount");
				if (null != tv_amount) {
					tv_amount.setText("￥"
							+ DecimalFormatUtil.price_Format.format(amount));
				}
				if (null != tv_billcount) {
					tv_billcount.setText("共" + billCount + "笔运单");
				}
				dismissProDlg();
				break;
			}

			// Returning false lets Handler's own handleMessage run afterwards, and the default one
			// does nothing.
			return false;
		}
	});
	/**
	 * Being a static final literal, this is a compile-time constant, so the switch above can use
	 * it as a case label even though it is declared later.
	 */
	public static final int MSG_REFRESH_DEBTS = 101;

	private class ToDetailOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DebtsActivity.this, DebtsWaybillActivity.class);
			startActivity(intent);
		}

	}

	private void initQnaListData() {
		// The list is left empty here, so QnaActivity receives an empty list under "data".
		qnaListData = new ArrayList<>();
	}

	private class QnaOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DebtsActivity.this, QnaActivity.class);
			intent.putExtra("data", qnaListData);
			intent.putExtra("title", "白条说明");
			startActivity(intent);
		}

	}

	public static final int MSG_STOP_PROGRESS = 100;

	public static final int REFRESH_DATA = 1;

	public static final int STOP_PROGRESS = 2;

}
