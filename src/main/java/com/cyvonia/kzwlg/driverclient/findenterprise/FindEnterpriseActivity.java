/*
 * Shows a paged list of enterprises for the garden whose ID arrives in the launching intent's
 * "recid" extra, asking GetEnterpriseByGardenTask for twenty at a time. Each request shows the
 * progress dialog and sets the busy flag. The results come back as messages on mHandler, which
 * either replaces the list (first load or pull-to-refresh) or appends to it (load more), then
 * releases the busy flag in onLoad. An enterprise returned from a detail screen replaces its
 * matching row in place, and an error layout stands in for the list whenever the list is empty.
 */
package com.cyvonia.kzwlg.driverclient.findenterprise;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.tasks.GetEnterpriseByGardenTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;

public class FindEnterpriseActivity extends Activity {
	private ImageView img_titleback;
	private XListView mListView;
	private FindEnterpriseListAdapter mAdapter;
	/**
	 * True means the next result replaces the list and false means it is appended. It starts true
	 * so that the first load replaces the list.
	 */
	private boolean isListRefresh = true;
	/**
	 * Set before each request and cleared in onLoad. The pull listeners start nothing while it is
	 * true, so a refresh and a load-more never overlap.
	 */
	private boolean runRequest = false;
	private ArrayList<EnterpriseInfo> enterpriseList;
	private RelativeLayout titleLayout;
	private ProgressDialog progressDialog;
	private String gardenID;
	private LayoutProportion layoutProportion;
	private LinearLayout layout_error;
	private SJYZApp app;

	public static final int REFRESH_DATA = 1;
	public static final int STOP_PROGRESS = 2;
	public static final int FORRESULT_ENDETAIL = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_enterprise);
		// Passed unchanged to every request. It is null if the extra is absent.
		gardenID = this.getIntent().getStringExtra("recid");
		app = (SJYZApp) this.getApplication();
		layoutProportion = app.getProportion();
		// initView must come first because initData shows the progressDialog that initView
		// creates.
		initView();
		initData();
	}

	private void initData() {
		progressDialog.show();
		runRequest = true;
		requestData(0);
	}

	/**
	 * The offset is the number of items already held and the page size is fixed at 20. For
	 * example, after two full pages a load-more asks for offset 40.
	 */
	private void requestData(int offset) {
		progressDialog.show();
		runRequest = true;
		new GetEnterpriseByGardenTask(this, mHandler, null).doRequest(gardenID,
				offset, 20);
	}

	private void initView() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		mListView = (XListView) findViewById(R.id.listview);
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);

		LayoutParams layoutParams = titleLayout.getLayoutParams();
		layoutParams.height = layoutProportion.titleH;

		// Load-more stays off until a response reports "hasmore" as true.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new ListViewListener());
		img_titleback.setOnClickListener(new BtnTitleBackOnClick());
	}

	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				@SuppressWarnings("unchecked")
				ArrayList<EnterpriseInfo> tempList = (ArrayList<EnterpriseInfo>) msg.obj;
				Bundle bundle = msg.getData();
				boolean hasMore = bundle.getBoolean("hasmore");
				long serverTime = bundle.getLong("servertime",
						System.currentTimeMillis());
				updateList(tempList, serverTime, hasMore);
				onLoad();
				break;
			case STOP_PROGRESS:
				onLoad();
				break;
			// toast message sent by the request task
			case 13715:
				// Only a non-null payload is shown as a toast.
				if (msg.obj != null) {
					displayToast(msg.obj.toString());
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	private void updateList(ArrayList<EnterpriseInfo> list, long servertime,
			boolean hasMore) {
		mListView.setRefreshTime(Helper.formatTimeMMddHHmm(System
				.currentTimeMillis()));
		mListView.setPullLoadEnable(hasMore);
		ArrayList<EnterpriseInfo> items = list;
		// A refresh swaps in the new list object. The adapter is created on the first result and
		// is handed the new list after that.
		if (isListRefresh) {
			enterpriseList = items;
			if (mAdapter == null) {
				mAdapter = new FindEnterpriseListAdapter(this, enterpriseList,
						mHandler);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(enterpriseList);
			}
		} else {
			// Appends the page to the list held since the last refresh, so offsets keep counting
			// from it.
			enterpriseList.addAll(items);
			if (mAdapter == null) {
				mAdapter = new FindEnterpriseListAdapter(this, enterpriseList,
						mHandler);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(enterpriseList);
			}
		}
		showListDataByList(enterpriseList);

	}

	private void displayToast(String msg) {
		if (msg != null) {
			T.showShort(this, msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == FORRESULT_ENDETAIL
				&& data != null) {
			EnterpriseInfo temEnInfo = (EnterpriseInfo) data
					.getSerializableExtra("data");
			if (temEnInfo != null) {
				updateEnterpriseInfo(temEnInfo);
			}
		}
	}

	/**
	 * Matches by recid, replaces only the first match, then stops. Nothing happens if no list has
	 * loaded yet or no row matches.
	 */
	public void updateEnterpriseInfo(EnterpriseInfo enInfo) {
		if (enterpriseList != null) {
			for (int i = 0; i < enterpriseList.size(); i++) {
				if (enInfo.getRecid().equals(enterpriseList.get(i).getRecid())) {
					enterpriseList.set(i, enInfo);
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					return;
				}
			}

		}

	}

	private class ListViewListener implements XListView.IXListViewListener {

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
				// Uses the current count as the offset. For example, with 20 items held, the next
				// page starts at 20.
				requestData(enterpriseList.size());
			}
		}

	}

	private class BtnTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * Runs on both REFRESH_DATA and STOP_PROGRESS messages, ending both pull animations, hiding
	 * the dialog and releasing the busy flag so new requests can start.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		Helper.hideProgress(progressDialog, this);
		runRequest = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void showListDataByList(ArrayList<EnterpriseInfo> list) {
		// An empty result hides the list and shows layout_error instead.
		if (list.size() == 0) {
			layout_error.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			layout_error.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back just finishes the screen without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
