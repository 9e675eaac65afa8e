/*
 * Shows the driver's balance and a paged history of balance changes. It starts from the values
 * passed in the Intent, then refreshes both from the server. requestData starts GetCashTask, whose
 * result goes to cashHandler, and asks for the first page of the list, whose result goes to
 * listHandler. requestList lets only one list request run at a time, and onLoad clears that guard
 * when listHandler gets message 2. isListRefresh decides whether a returned page replaces or
 * extends detailList. Withdrawing opens WithdrawActivity with the current balance, and a
 * successful result runs requestData again.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.adapter.BailListAdapter;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.DetailRecord;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetCashListTask;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetCashTask;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;

/**
 * 我的余额：余额、是否可提现（"cash"、"canwithdraw"、"withdraw_extrades"先显示，再从服务器刷新），
 * 余额变更流水（每页20条），提现
 */
public class MyCashActivity extends Activity {

	/**
	 * Request code for WithdrawActivity; onActivityResult checks it before reloading the balance
	 * and list.
	 */
	private static final int START4_WITHDRAW = 5;
	/**
	 * Page size sent to GetCashListTask; a load-more asks from offset detailList.size(), so after
	 * two full pages the next offset is 40.
	 */
	private static final int PAGE_SIZE = 20;

	private SJYZApp mApp;
	private ProgressDialog progressDialog;
	private TextView tv_balance;
	private TextView tv_extrades;
	private Button btn_withdraw;
	private XListView mListView;
	private BailListAdapter mAdapter;
	private ArrayList<DetailRecord> detailList = new ArrayList<DetailRecord>();

	private double cash;
	private boolean canWithdraw;
	private String withdrawExtraDes;
	/**
	 * Tells listHandler whether the next page replaces detailList (true) or is appended (false);
	 * requestList sets it before starting the task.
	 */
	private boolean isListRefresh = true;
	/**
	 * True while a list request is pending; requestList ignores new calls until onLoad resets it,
	 * so pull-to-refresh and load-more never overlap.
	 */
	private boolean runRequest = false;

	// 余额
	private Handler cashHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle data = msg.getData();
				// A negative cash value leaves the previous balance in place, such as the one from
				// the Intent; canwithdraw counts as true when the key is absent.
				if (data.getDouble("cash") >= 0) {
					cash = data.getDouble("cash");
				}
				canWithdraw = data.getBoolean("canwithdraw", true);
				withdrawExtraDes = data.getString("withdraw_extrades");
				refreshCash();
				break;
			// Messages with what 13715 show msg.obj as a toast when it is present.
			case 13715:
				if (msg.obj != null) {
					T.showShort(MyCashActivity.this, msg.obj.toString());
				}
				break;
			}
			return false;
		}
	});

	// 余额流水
	private Handler listHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ArrayList<DetailRecord> list = (ArrayList<DetailRecord>) msg.obj;
				if (isListRefresh) {
					// On refresh the returned list object itself becomes detailList, so later
					// pages are appended to that same object.
					detailList = list;
				} else {
					detailList.addAll(list);
				}
				// Load-more stays enabled only while the response carries "hasmore" as true; a
				// missing key disables it.
				mListView.setPullLoadEnable(msg.getData().getBoolean("hasmore", false));
				// The adapter is created on the first page; after that updateList is needed
				// because a refresh swaps in a new list reference.
				if (mAdapter == null) {
					mAdapter = new BailListAdapter(MyCashActivity.this, detailList, listHandler);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.updateList(detailList);
				}
				break;
			case 2:
				// Ends a request cycle; until this arrives runRequest stays true and every further
				// list request is dropped.
				onLoad();
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(MyCashActivity.this, msg.obj.toString());
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash);
		mApp = (SJYZApp) getApplication();

		// Intent values are shown at once, and the server reply in cashHandler overwrites them.
		cash = getIntent().getDoubleExtra("cash", 0);
		canWithdraw = getIntent().getBooleanExtra("canwithdraw", true);
		withdrawExtraDes = getIntent().getStringExtra("withdraw_extrades");

		initView();
		refreshCash();

		// The dialog is only shown for the first load; onLoad hides it once the list request
		// finishes.
		progressDialog.show();
		requestData();
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = mApp.getProportion().titleH;
		findViewById(R.id.img_titleback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_extrades = (TextView) findViewById(R.id.tv_extrades);
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		mListView = (XListView) findViewById(R.id.listview);

		mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				requestData();
			}

			@Override
			public void onLoadMore() {
				requestList(false);
			}
		});

		btn_withdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A zero or negative balance blocks withdrawal here even when the server allowed
				// it and the button is enabled.
				if (cash <= 0) {
					T.showShort(MyCashActivity.this, "余额不足，无法提现");
					return;
				}
				Intent intent = new Intent(MyCashActivity.this, WithdrawActivity.class);
				intent.putExtra("cash", cash);
				startActivityForResult(intent, START4_WITHDRAW);
			}
		});
	}

	/**
	 * 刷新余额和流水第一页
	 */
	private void requestData() {
		// The balance request is not guarded by runRequest; only the list request is skipped while
		// one is pending.
		new GetCashTask(this, cashHandler, null).execute();
		requestList(true);
	}

	private void requestList(boolean refresh) {
		if (runRequest) {
			return;
		}
		runRequest = true;
		isListRefresh = refresh;
		new GetCashListTask(this, listHandler, null).execute(mApp.getDeviceId_2(),
				refresh ? 0 : detailList.size(), PAGE_SIZE);
	}

	private void refreshCash() {
		tv_balance.setText(DecimalFormatUtil.price_Format.format(cash) + "元");
		// 不可提现时按钮不可用，并显示原因
		btn_withdraw.setEnabled(canWithdraw);
		// The reason is shown only when withdrawal is disabled and a non-empty reason exists;
		// otherwise the text is hidden.
		if (!canWithdraw && !TextUtils.isEmpty(withdrawExtraDes)) {
			tv_extrades.setText(withdrawExtraDes);
			tv_extrades.setVisibility(View.VISIBLE);
		} else {
			tv_extrades.setVisibility(View.GONE);
		}
	}

	private void onLoad() {
		// Clearing the flag first lets the next pull or load-more start a request.
		runRequest = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Helper.formatTimeMMddHHmm(System.currentTimeMillis()));
		Helper.hideProgress(progressDialog, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 提现成功后余额和流水都已变化
		if (requestCode == START4_WITHDRAW && resultCode == Activity.RESULT_OK) {
			requestData();
		}
	}
}
