/*
 * Deposit screen. It shows the deposit amount, first from the "bail" extra and then from
 * GetMyBailTask, a paged list of deposit changes from GetBailListTask, and a button to apply to
 * withdraw the whole deposit. bailHandler updates the amount on code 101. listHandler replaces or
 * appends detailList on code 1 and ends loading on code 2 through onLoad. requestData refreshes
 * both the amount and the first page; pull-to-refresh and a successful withdrawal call it, while
 * load-more asks only for the next page. runRequest allows one list request at a time; the amount
 * request has no such guard.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.adapter.BailListAdapter;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.DetailRecord;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetBailListTask;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetMyBailTask;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 保证金：金额（先显示"bail"，再从服务器刷新）、保证金变更流水（每页20条）、申请提现
 */
public class MyBailActivity extends Activity {

	private static final int PAGE_SIZE = 20;

	private SJYZApp mApp;
	private ProgressDialog progressDialog;
	private TextView tv_bail;
	private Button btn_withdraw;
	private XListView mListView;
	private BailListAdapter mAdapter;
	private ArrayList<DetailRecord> detailList = new ArrayList<DetailRecord>();
	/**
	 * A new dialog is created on each withdraw tap and kept here so its listeners can dismiss it.
	 */
	private MaterialDialog dialog;

	/**
	 * Last known deposit, used both for display and as the withdrawal amount; the withdraw button
	 * reads it when tapped.
	 */
	private double bail;
	/**
	 * True makes the next list result replace detailList; false makes it append.
	 */
	private boolean isListRefresh = true;
	/**
	 * Set in requestList and cleared only in onLoad, when list code 2 arrives.
	 */
	private boolean runRequest = false;

	// 保证金金额
	private Handler bailHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// A bundle without "bail" reads as 0.0, after which a withdraw tap shows the
				// no-deposit message instead of the dialog.
				bail = msg.getData().getDouble("bail");
				refreshBail();
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(MyBailActivity.this, msg.obj.toString());
				}
				break;
			}
			// Returning false lets the Handler's own handleMessage run too; a plain Handler does
			// nothing there.
			return false;
		}
	});

	// 保证金流水
	private Handler listHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ArrayList<DetailRecord> list = (ArrayList<DetailRecord>) msg.obj;
				if (isListRefresh) {
					// On refresh, detailList becomes the received list object itself, so later
					// appends modify that object.
					detailList = list;
				} else {
					detailList.addAll(list);
				}
				// Load-more is enabled only when the bundle has "hasmore" set to true.
				mListView.setPullLoadEnable(msg.getData().getBoolean("hasmore", false));
				// The adapter is built on the first result, receives listHandler as well, and is
				// reused through updateList afterwards.
				if (mAdapter == null) {
					mAdapter = new BailListAdapter(MyBailActivity.this, detailList, listHandler);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.updateList(detailList);
				}
				break;
			case 2:
				onLoad();
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(MyBailActivity.this, msg.obj.toString());
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bail);
		mApp = (SJYZApp) getApplication();
		// Without the extra, the amount starts at 0 until bailHandler reports.
		bail = getIntent().getDoubleExtra("bail", 0);

		initView();
		// The extra's value is shown at once, before the server answers.
		refreshBail();

		// The dialog is hidden only in onLoad, so it stays up until the list request ends,
		// whatever the amount request does.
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

		tv_bail = (TextView) findViewById(R.id.tv_bail);
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		mListView = (XListView) findViewById(R.id.listview);

		mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh reloads the amount as well as the first page.
				requestData();
			}

			@Override
			public void onLoadMore() {
				// Only the list is extended; the amount is not reloaded.
				requestList(false);
			}
		});

		btn_withdraw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With zero or a negative deposit, no dialog opens, only a message.
				if (bail <= 0) {
					T.showShort(MyBailActivity.this, "暂无可提现的保证金");
					return;
				}
				dialog = new MaterialDialog(MyBailActivity.this, true);
				// With bail 500, the message asks to move the price_Format form of 500 plus "元" to
				// the balance.
				dialog.setMessage("确定申请提现保证金" + DecimalFormatUtil.price_Format.format(bail) + "元到余额?");
				dialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						doWithdrawApply();
					}
				});
				dialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.showDialog();
			}
		});
	}

	/**
	 * 刷新保证金和流水第一页
	 */
	private void requestData() {
		// The amount task starts even when requestList returns early because a list request is
		// running.
		new GetMyBailTask(this, bailHandler, null).execute(mApp.getDeviceId_2());
		requestList(true);
	}

	private void requestList(boolean refresh) {
		if (runRequest) {
			return;
		}
		runRequest = true;
		isListRefresh = refresh;
		// The offset is 0 on refresh and otherwise the number of records shown. With 20 records,
		// the next page starts at 20.
		new GetBailListTask(this, listHandler, null).execute(mApp.getDeviceId_2(),
				refresh ? 0 : detailList.size(), PAGE_SIZE);
	}

	private void refreshBail() {
		tv_bail.setText(DecimalFormatUtil.price_Format.format(bail) + "元");
	}

	private void onLoad() {
		// Runs on list code 2. It clears the busy flag, stops both indicators, stamps the refresh
		// time and hides the dialog.
		runRequest = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Helper.formatTimeMMddHHmm(System.currentTimeMillis()));
		Helper.hideProgress(progressDialog, this);
	}

	/**
	 * 保证金提现申请
	 */
	private void doWithdrawApply() {
		progressDialog.show();
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", mApp.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			// The request asks for the whole current bail, never part of it.
			reqData.put("amount", bail);
			submit.put("reqdata", reqData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("BailWithdrawApply", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(mApp.getRequestURL().req(RequestURL.Wallet.WithdrawApply));
		post.setEntity(entity);
		// Handler and task map are both null, so only DoWithdrawApplyTask.onPostExecute handles
		// the result.
		new DoWithdrawApplyTask(this, null, null).execute(new HttpJson(post));
	}

	private class DoWithdrawApplyTask extends BaseAsyncTask {

		public DoWithdrawApplyTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> taskQueue) {
			super(context, handler, taskQueue);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, MyBailActivity.this);
			if (Helper.check(result)) {
				T.showShort(MyBailActivity.this, "保证金提现申请已提交");
				// After success, the amount and the first page are reloaded. If a list request is
				// still running, only the amount refreshes.
				requestData();
			} else {
				T.showShort(MyBailActivity.this, Helper.getErrReason(result));
			}
		}
	}
}
