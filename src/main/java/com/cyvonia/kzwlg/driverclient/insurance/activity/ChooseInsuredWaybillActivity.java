/*
 * Lists the driver's insured waybills and lets the driver start a new insurance purchase. Pages of
 * 20 are loaded by GetInsuredWaybillListTask, with the list's pull-to-refresh reloading from
 * offset 0 and load-more fetching from the current size. The handler merges each reply into
 * insuredWaybillList and switches between the list and the no-data view. The insure button opens
 * FillInPolicyFragmentActivity, and when that returns RESULT_OK this screen also finishes with
 * RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.insurance.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.insurance.InsuranceConst;
import com.cyvonia.kzwlg.driverclient.insurance.adapter.InsuredWaybillAdapter;
import com.cyvonia.kzwlg.driverclient.insurance.task.GetInsuredWaybillListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.ui.widget.XListView.IXListViewListener;

import java.util.ArrayList;

public class ChooseInsuredWaybillActivity extends Activity {

	private RelativeLayout rl_title;
	private ImageView img_titleback;
	private TextView tv_insure;
	private XListView listView = null;
	private RelativeLayout nodataLayout;
	private InsuredWaybillAdapter adapter = null;

	public SJYZApp app;
	private ProgressDialog progressDialog;
	/** 布局比例适配类 **/
	private LayoutProportion layoutProportion;
	/**
	 * Decides whether the next reply replaces the list or is appended to it; it starts true so the
	 * first load replaces, and the list listener sets it before each request.
	 */
	private boolean isListRefresh = true;

	public final static int REFRESH_LIST = 101;

	/**
	 * Holds every row shown so far; its size is used as the next load-more offset.
	 */
	private ArrayList<WaybillInfo> insuredWaybillList = new ArrayList<WaybillInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_insurewaybill_list);
		app = SJYZApp.getInstance();
		layoutProportion = app.getProportion();
		initView();
		requestInsuredWaybillListData(0);
	}

	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.title);
		// Title height comes from the app-wide layout proportion, so the proportion must be loaded
		// before initView.
		rl_title.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		tv_insure = (TextView) findViewById(R.id.tv_insure);
		tv_insure.setOnClickListener(new InsureOnClick());
		listView = (XListView) findViewById(R.id.listview);
		nodataLayout = (RelativeLayout) findViewById(R.id.nodataLayout);
		img_titleback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setDividerHeight(0);
		// 设置监听器
		listView.setXListViewListener(new InsuredWaybillListListener());
		nodataLayout.setOnClickListener(new NoDataLayoutOnClick());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the policy screen started with FORRESULT_INSURANCE
		// matters; this screen then reports RESULT_OK with an empty intent and closes, and other
		// results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case InsuranceConst.FORRESULT_INSURANCE:
				Intent intentForRet = new Intent();
				setResult(RESULT_OK, intentForRet);
				finish();
				break;
			}
		}
	}

	private Handler insuredWaybillListHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Each reply, success or not, closes the progress dialog and ends both refresh and
			// load-more animations.
			Helper.hideProgress(progressDialog, ChooseInsuredWaybillActivity.this);
			listView.stopRefresh();
			listView.stopLoadMore();
			// 110 is the same value as InsuranceConst.MSG_REFRESH_DATA; any other code keeps the
			// current rows.
			if (msg.what == 110) {
				ArrayList<WaybillInfo> tempList = (ArrayList<WaybillInfo>) msg.obj;
				Bundle bundle = msg.getData();
				boolean hasMore = bundle.getBoolean("hasmore");
				// When the task sent no servertime, the device clock is used instead.
				long serverTime = bundle.getLong("servertime", System.currentTimeMillis());
				updateList(tempList, serverTime, hasMore);
			} else {
				showListDataByList(insuredWaybillList);
			}
			return true;
		}
	});

	/**
	 * 获取运单列表数据
	 */
	private void requestInsuredWaybillListData(int offset) {
		progressDialog = Helper.showProgress(this, progressDialog, 1);
		// Fixed page size of 20; no waiting list is passed to the task.
		new GetInsuredWaybillListTask(this,insuredWaybillListHandler,null).exe(offset,20);
	}

	/**
	 * 更新列表数据
	 * 
	 * @param list
	 * @param servertime
	 * @param hasMore
	 */
	private void updateList(ArrayList<WaybillInfo> list, long servertime, boolean hasMore) {
		// The shown refresh time uses the device clock, not the server time.
		listView.setRefreshTime(Helper.formatTimeMMddHHmm(System.currentTimeMillis()));
		// Load-more stays enabled only while the server reports more pages.
		listView.setPullLoadEnable(hasMore);
		if (isListRefresh) {// 刷新
			// The list from the message replaces the held one, so later appends go into that list.
			insuredWaybillList = list;
			if (adapter == null) {
				adapter = new InsuredWaybillAdapter(this, insuredWaybillList, servertime);
				listView.setAdapter(adapter);
			} else {
				adapter.updateList(insuredWaybillList);
			}
			listView.setAdapter(adapter);
		} else {// 加载更多
			// Example: with 20 rows, load-more asks for offset 20, and a page of 15 gives 35 rows.
			insuredWaybillList.addAll(list);
			if (adapter == null) {
				// servertime is used only when the adapter is first created; later replies' server
				// times are not passed on.
				adapter = new InsuredWaybillAdapter(this, insuredWaybillList, servertime);
				listView.setAdapter(adapter);
			} else {
				adapter.updateList(insuredWaybillList);
			}
		}
		showListDataByList(insuredWaybillList);
	}

	/**
	 * 是否显示无数据页面、列表页面
	 * 
	 * @param list
	 */
	private void showListDataByList(ArrayList<WaybillInfo> list) {
		// An empty list shows the no-data view, which can be tapped to retry.
		if (list.size() == 0) {// 如果无数据
			nodataLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {// 如果有数据
			nodataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private class InsuredWaybillListListener implements IXListViewListener {

		@Override
		public void onRefresh() {
			isListRefresh = true;
			requestInsuredWaybillListData(0);
		}

		@Override
		public void onLoadMore() {
			isListRefresh = false;
			// The offset is the number of rows already held, so the next page follows on directly.
			requestInsuredWaybillListData(insuredWaybillList.size());
		}
	}

	private  class InsureOnClick implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			intent.setClass(ChooseInsuredWaybillActivity.this, FillInPolicyFragmentActivity.class);
			startActivityForResult(intent, InsuranceConst.FORRESULT_INSURANCE);
		}
	}

	private class NoDataLayoutOnClick implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Retrying from the no-data view always requests from offset 0.
			requestInsuredWaybillListData(0);
		}

	}
}
