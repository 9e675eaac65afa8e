/*
 * Lists the driver's policies a page at a time in an XListView with pull-to-refresh and load-more.
 * Every request goes through requestPolicyListData, which shows a progress dialog and runs
 * GetMyPolicyListTask with a row offset. The reply arrives on policyListHandler, which replaces or
 * extends policyList according to the isListRefresh value set just before the request. The first
 * load, a tap on the empty view, a pull-down and a RESULT_OK from the policy screen all reload
 * from offset 0. Tapping a policy opens FillInPolicyFragmentActivity for a result, passing the
 * policy's recid.
 */
package com.cyvonia.kzwlg.driverclient.insurance.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.insurance.InsuranceConst;
import com.cyvonia.kzwlg.driverclient.insurance.adapter.InsuranceListAdapter;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.insurance.task.GetMyPolicyListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.ui.widget.XListView.IXListViewListener;

import java.util.ArrayList;

/**
 * 我的保单：每页20条，可下拉刷新、上拉加载更多。点击保单打开填写保单界面并载入该保单。
 */
public class MyInsuranceListActivity extends Activity {

	private RelativeLayout rl_title;
	private ImageView img_titleback;
	private XListView listView;
	private RelativeLayout nodataLayout;
	/**
	 * Created on the first successful reply and reused after that, so later replies only pass it
	 * the new list.
	 */
	private InsuranceListAdapter adapter;

	private SJYZApp app;
	private ProgressDialog progressDialog;
	private LayoutProportion layoutProportion;
	// true时回来的数据替换列表，false时追加
	private boolean isListRefresh = true;

	/**
	 * Its size is the offset for the next page, so it must hold exactly the rows loaded so far.
	 */
	private ArrayList<InsuranceInfo> policyList = new ArrayList<InsuranceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_myinsurance);
		app = SJYZApp.getInstance();
		layoutProportion = app.getProportion();
		initView();
		requestPolicyListData(0);
	}

	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		listView = (XListView) findViewById(R.id.listview);
		nodataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		img_titleback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setDividerHeight(0);
		// Load-more stays off until a reply reports that more rows exist.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new PolicyListListener());
		listView.setOnItemClickListener(new PolicyOnItemClick());
		// Tapping the empty view retries from the first page.
		nodataLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isListRefresh = true;
				requestPolicyListData(0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 保单修改或支付后刷新列表
		if (resultCode == RESULT_OK && requestCode == InsuranceConst.FORRESULT_INSURANCE) {
			isListRefresh = true;
			requestPolicyListData(0);
		}
	}

	/**
	 * Runs on the main thread. It stops both pull indicators whatever the outcome, so a failed
	 * request does not leave the header or footer spinning. On failure the current list is kept
	 * and only the choice between the empty view and the list is made again.
	 */
	private Handler policyListHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, MyInsuranceListActivity.this);
			listView.stopRefresh();
			listView.stopLoadMore();
			if (msg.what == InsuranceConst.MSG_REFRESH_DATA) {
				@SuppressWarnings("unchecked")
				ArrayList<InsuranceInfo> tempList = (ArrayList<InsuranceInfo>) msg.obj;
				Bundle bundle = msg.getData();
				// Uses the device clock when the reply has no server time. The adapter receives
				// this value only when it is created.
				updateList(tempList, bundle.getLong("servertime", System.currentTimeMillis()),
						bundle.getBoolean("hasmore"));
			} else {
				String reason = (String) msg.obj;
				T.showShort(MyInsuranceListActivity.this, TextUtils.isEmpty(reason) ? "请求失败" : reason);
				showListDataByList(policyList);
			}
			return true;
		}
	});

	private void requestPolicyListData(int offset) {
		progressDialog = Helper.showProgress(this, progressDialog, 1);
		// The offset counts rows, not pages: the third page is requested with offset 40.
		new GetMyPolicyListTask(this, policyListHandler, null).exe(offset, 20);
	}

	private void updateList(ArrayList<InsuranceInfo> list, long servertime, boolean hasMore) {
		// The refresh label shows device time, not the server time from the reply.
		listView.setRefreshTime(Helper.formatTimeMMddHHmm(System.currentTimeMillis()));
		// The server's hasmore flag turns the footer on or off, so the last page disables
		// load-more.
		listView.setPullLoadEnable(hasMore);
		if (isListRefresh) {
			// On refresh, the reply's own list becomes policyList, and later pages are appended to
			// it.
			policyList = list;
		} else {
			policyList.addAll(list);
		}
		if (adapter == null) {
			// The adapter is given the same handler as the task.
			adapter = new InsuranceListAdapter(this, policyList, servertime, policyListHandler);
			listView.setAdapter(adapter);
		} else {
			adapter.updateList(policyList);
		}
		showListDataByList(policyList);
	}

	private void showListDataByList(ArrayList<InsuranceInfo> list) {
		if (list.size() == 0) {
			nodataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			nodataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private class PolicyListListener implements IXListViewListener {

		@Override
		public void onRefresh() {
			isListRefresh = true;
			requestPolicyListData(0);
		}

		@Override
		public void onLoadMore() {
			isListRefresh = false;
			// With 20 rows loaded, the next request uses offset 20 and asks for rows 21 to 40.
			requestPolicyListData(policyList.size());
		}
	}

	private class PolicyOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表有下拉头，按位置从parent取保单
			Object item = parent.getItemAtPosition(position);
			// Positions that do not hold an InsuranceInfo, such as the pull header, are ignored.
			if (item instanceof InsuranceInfo) {
				Intent intent = new Intent(MyInsuranceListActivity.this, FillInPolicyFragmentActivity.class);
				intent.putExtra("insuranceid", ((InsuranceInfo) item).getRecid());
				startActivityForResult(intent, InsuranceConst.FORRESULT_INSURANCE);
			}
		}
	}
}
