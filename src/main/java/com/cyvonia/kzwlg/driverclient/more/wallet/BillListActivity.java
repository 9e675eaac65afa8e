/*
 * Lists wallet bills in pages of PAGE_SIZE on an XListView, with pull-to-refresh and pull-up
 * paging; tapping a row opens BillDetailActivity with that record's recid. requestData starts a
 * GetBillListTask with the device id, an offset and the page size, and gives it mHandler. On
 * REFRESH_DATA the handler replaces or appends to billList depending on isListRefresh. On
 * STOP_PROGRESS it clears the busy flag and stops the list's indicators. runRequest allows one
 * request at a time, and later calls return early until STOP_PROGRESS reaches onLoad.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.adapter.BillListAdapter;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BillRecord;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetBillListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;

/**
 * 账单：按页（每页20条）加载账单流水，下拉刷新、上拉加载更多，点击查看账单详情
 */
public class BillListActivity extends Activity {

	/**
	 * Codes the switch in mHandler acts on.
	 */
	public static final int REFRESH_DATA = 1;
	public static final int STOP_PROGRESS = 2;
	private static final int PAGE_SIZE = 20;

	private SJYZApp mApp;
	private ProgressDialog progressDialog;
	private XListView mListView;
	private BillListAdapter mAdapter;
	private ArrayList<BillRecord> billList = new ArrayList<BillRecord>();

	// true：结果替换列表；false：结果追加到列表
	private boolean isListRefresh = true;
	// 请求进行中，不再发起新的请求
	private boolean runRequest = false;

	/**
	 * The callback returns false, so the Handler's own handleMessage also runs; a plain Handler
	 * does nothing there.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				ArrayList<BillRecord> list = (ArrayList<BillRecord>) msg.obj;
				if (isListRefresh) {
					// On refresh, billList becomes the received list object itself, so later
					// appends modify that object.
					billList = list;
				} else {
					billList.addAll(list);
				}
				// Load-more stays off unless the message bundle has "hasmore" set to true.
				mListView.setPullLoadEnable(msg.getData().getBoolean("hasmore", false));
				// The adapter is built on the first result and reused afterwards through
				// updateList.
				if (mAdapter == null) {
					mAdapter = new BillListAdapter(BillListActivity.this, billList);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.updateList(billList);
				}
				break;
			case STOP_PROGRESS:
				onLoad();
				break;
			case 13715:
				// Only a non-null obj is passed on, as its toString text.
				if (msg.obj != null) {
					T.showShort(BillListActivity.this, msg.obj.toString());
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_list);
		mApp = (SJYZApp) getApplication();

		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = mApp.getProportion().titleH;
		((TextView) findViewById(R.id.tv_title)).setText("账单");
		findViewById(R.id.img_titleback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");

		mListView = (XListView) findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				requestData(true);
			}

			@Override
			public void onLoadMore() {
				requestData(false);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 减去列表头部占用的位置
				int index = position - 1;
				// The bounds check drops positions that don't map to a bill, such as the header at
				// position 0. Position 1 opens billList.get(0).
				if (index >= 0 && index < billList.size()) {
					Intent intent = new Intent(BillListActivity.this, BillDetailActivity.class);
					intent.putExtra("recid", billList.get(index).getRecid());
					startActivity(intent);
				}
			}
		});

		// The dialog is shown only for the first load; pull gestures rely on the list's own
		// indicators.
		progressDialog.show();
		requestData(true);
	}

	/**
	 * @param refresh true从第一条重新加载，false从已有条数之后加载下一页
	 */
	private void requestData(boolean refresh) {
		// A refresh or load-more started while a request runs is dropped, not queued.
		if (runRequest) {
			return;
		}
		runRequest = true;
		isListRefresh = refresh;
		// The offset is 0 on refresh and otherwise the number of bills already loaded. With 40
		// bills shown, the next page starts at 40.
		new GetBillListTask(this, mHandler, null).execute(mApp.getDeviceId_2(),
				refresh ? 0 : billList.size(), PAGE_SIZE);
	}

	private void onLoad() {
		// Called on STOP_PROGRESS. It clears the busy flag so the next gesture can send a request,
		// stops both indicators and stamps the refresh time.
		runRequest = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Helper.formatTimeMMddHHmm(System.currentTimeMillis()));
		Helper.hideProgress(progressDialog, this);
	}
}
