/*
 * Shows a paged list of detail records fetched by GetBailListTask in an XListView with
 * pull-to-refresh and load-more. onResume starts the first load, and each task reports back to
 * mHandler. A REFRESH_DATA message either replaces or extends detailList, depending on
 * isListRefresh, and onLoad then stops the list indicators and hides the progress dialog.
 * runRequest and isDoResume together keep a second request from starting while one is pending.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.adapter.BailListAdapter;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.DetailRecord;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetBailListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;

public class BailListActivity extends Activity {

	/**
	 * Message code for a loaded page: obj holds the ArrayList of records, and the data bundle
	 * carries "servertime" and "hasmore".
	 */
	public static final int REFRESH_DATA = 1;

	public static final int STOP_PROGRESS = 2;

	private RelativeLayout titleLayout;

	private ProgressDialog progressDialog;

	private TextView tv_title;

	private ImageView img_titleback;

	private XListView mListView;

	private BailListAdapter mAdapter;

	private LayoutProportion layoutProportion;

	private ArrayList<DetailRecord> detailList = new ArrayList<DetailRecord>();

	private SJYZApp mApp;

	/**
	 * Set true in onResume before a load and reset by onLoad, so every resume after a finished
	 * request reloads from offset 0, while a resume during a pending request starts nothing new.
	 */
	public boolean isDoResume = false;

	/**
	 * Blocks pull-to-refresh and load-more while a request is in flight. STOP_PROGRESS, which ends
	 * every request, clears it.
	 */
	private boolean runRequest = false;

	/**
	 * True means the next page replaces detailList; false means it is appended to it.
	 */
	private boolean isListRefresh = true;

	public Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Shows msg.obj as a toast when present and leaves runRequest and the list indicators
			// untouched.
			case 13715:
				if (msg.obj != null) {
					displayToast(msg.obj.toString());
				}
				break;
			case REFRESH_DATA:
				runRequest = false;
				Bundle data = msg.getData();
				long nowTime = data.getLong("servertime");
				// getLong returns 0 when "servertime" is absent, so a missing or sub-1000 value
				// falls back to the device clock.
				if (nowTime < 1000) {
					nowTime = System.currentTimeMillis();
				}
				// Defaults to false, so a response without "hasmore" turns load-more off.
				boolean hasMore = data.getBoolean("hasmore", false);
				ArrayList<DetailRecord> tempList = (ArrayList<DetailRecord>) msg.obj;
				updateList(tempList, nowTime, hasMore);
				onLoad();
				break;
			case STOP_PROGRESS:
				runRequest = false;
				onLoad();
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_list);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		initView();

	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");

		mListView = (XListView) findViewById(R.id.listview);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_title.setText("保证金明细");
		mListView.setDividerHeight(0);
		// Load-more stays off until a response reports hasmore.
		mListView.setPullLoadEnable(false);// 设置底部自动加载功能
		mListView.setXListViewListener(new DealListListener());

		img_titleback.setOnClickListener(new ImgTitleBackOnClick());

	}

	private void initData() {
		progressDialog.show();
		isListRefresh = true;
		runRequest = true;
		requestData(0);
	}

	private void requestData(int offset) {
		runRequest = true;
		// Page size is 20 and offset is the number of records already held.
		new GetBailListTask(this, mHandler, null).execute(mApp.getDeviceId_2(), offset, 20);
	}

	private class DealListListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			if (!runRequest) {
				isListRefresh = true;
				requestData(0);
			}
		}

		@Override
		public void onLoadMore() {
			if (!runRequest) {
				isListRefresh = false;
				// Offset equals the count already loaded; after two full pages detailList.size()
				// is 40, so the next request asks for records from offset 40.
				requestData(detailList.size());
			}
		}

	}

	/**
	 * The adapter is created on the first result and reused after that. On refresh detailList
	 * takes the received list object itself, and later pages are added to that same object.
	 */
	private void updateList(ArrayList<DetailRecord> list, long servertime, boolean hasMore) {
		mListView.setRefreshTime(Helper.formatTimeMMddHHmm(System.currentTimeMillis()));
		mListView.setPullLoadEnable(hasMore);
		if (isListRefresh) {
			detailList = list;
			if (mAdapter == null) {
				mAdapter = new BailListAdapter(this, detailList, mHandler);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(detailList);
			}
		} else {
			// Appends in place and then hands the grown list to the adapter again.
			detailList.addAll(list);
			if (mAdapter == null) {
				mAdapter = new BailListAdapter(this, detailList, mHandler);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(detailList);
			}
		}
	}

	private class ImgTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private void displayToast(String msg) {
		if (msg != null) {
			T.showShort(this, msg);
		}
	}

	/**
	 * Stops both the refresh and the load-more indicators, since either may be active, and clears
	 * isDoResume so the next onResume reloads.
	 */
	private void onLoad() {
		isDoResume = false;
		mListView.setRefreshTime(Helper.formatTimeMMddHHmm(System.currentTimeMillis()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		Helper.hideProgress(progressDialog, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isDoResume) {
			isDoResume = true;
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
