/*
 * Holds the paging, refresh and empty-page logic shared by the waybill tabs; each subclass
 * supplies the request state and the adapter. A resume, pull-to-refresh, load-more or tap on the
 * error page sets startIndex and calls requestData, which starts GetWaybillListTask with mHandler.
 * Handler replies stop the loading states, deliver a page, or report an error. updataView then
 * replaces or extends waybillList, and showData picks between the list and the error layout.
 */
package com.cyvonia.kzwlg.driverclient.waybill.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Constants;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.WaybillConst;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetWaybillListTask;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 运单列表fragment：三个页签共用的请求、刷新、加载更多和空页面，各页签给出运单状态和适配器
 */
public abstract class WaybillListFragment extends Fragment implements
		XListView.IXListViewListener {

	/**
	 * Each request asks for 20 items; load-more continues from the count already held.
	 */
	private final int PAGE_SIZE = 20;

	protected BaseAdapter mAdapter;
	private XListView mListView;
	private LinearLayout layout_error;
	private TextView sorry_textview;
	private ProgressDialog progressDialog;
	protected ArrayList<WaybillInfo> waybillList = new ArrayList<WaybillInfo>();

	// 请求的起始位置，0为刷新
	private int startIndex = 0;
	private long serverTime = System.currentTimeMillis();
	// 是否需要重新请求数据
	private boolean needRequest = true;
	// 列表中是否还有更多数据
	private boolean hasMoreListData = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.fragment_waybill, container, false);
		int width = getResources().getDisplayMetrics().widthPixels;

		mListView = (XListView) content.findViewById(R.id.listview);
		layout_error = (LinearLayout) content.findViewById(R.id.layout_error);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(false);
		mListView.setDividerHeight(0);

		sorry_textview = (TextView) content.findViewById(R.id.sorry_textview);
		Constants.setSize(sorry_textview, width * Constants.LIST_TEXTSIZE);
		sorry_textview.setText(WaybillConst.TVMSG_NORECORD);
		layout_error.setOnClickListener(new BtnErrorLayoutOnClick());
		return content;
	}

	@Override
	public void onResume() {
		super.onResume();
		// takeRefreshFlag is evaluated first, so the tab's flag is consumed on every resume.
		// needRequest is cleared only when a page arrives, so every resume before a successful
		// load requests page one. Otherwise the held list is redrawn.
		if (takeRefreshFlag() || needRequest) {
			startIndex = 0;
			requestData();
		} else {
			showData();
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the dialog and collapses the header and footer loading states, but only if the
			// view still exists.
			case 111:
				Helper.hideProgress(progressDialog, getActivity());
				if (mListView != null) {
					mListView.stopRefresh();
					mListView.stopLoadMore();
				}
				break;
			case 110:
				// A page has arrived. serverTime falls back to the device clock when "time" is
				// absent, and hasMoreListData falls back to false.
				needRequest = false;
				Bundle data = msg.getData();
				serverTime = data.getLong("time", System.currentTimeMillis());
				hasMoreListData = data.getBoolean("hasmore", false);
				@SuppressWarnings("unchecked")
				ArrayList<WaybillInfo> list = (ArrayList<WaybillInfo>) msg.obj;
				updataView(list);
				break;
			case 13715:
				// A message object, if any, is shown as a toast.
				if (msg.obj != null) {
					T.showShort(getActivity(), msg.obj.toString());
				}
				// 已有数据时保留列表
				if (waybillList.size() == 0 && sorry_textview != null) {
					sorry_textview.setText(WaybillConst.TVMSG_ERROR);
					showErrorPage();
				}
				break;
			}
			return true;
		}
	});

	private void requestData() {
		// A detached fragment has no activity to host the dialog or the task, so no request is
		// made.
		if (getActivity() == null) {
			return;
		}
		progressDialog = Helper.showProgress(getActivity(), progressDialog, 1);
		new GetWaybillListTask(getActivity(), mHandler, null).exe(startIndex,
				PAGE_SIZE, requestState());
	}

	@Override
	public void onRefresh() {
		startIndex = 0;
		requestData();
	}

	@Override
	public void onLoadMore() {
		// Load-more continues after the items held, e.g. 40 after two pages of 20.
		startIndex = waybillList.size();
		requestData();
	}

	/**
	 * 更新界面：第一页替换列表，之后的页追加到列表
	 */
	private void updataView(ArrayList<WaybillInfo> list) {
		// A page that arrives after the view is gone is dropped, though needRequest and serverTime
		// were already updated.
		if (mListView == null) {
			return;
		}
		mListView.setRefreshTime(DateUtil.getTimeStamp(new Date(), "MM/dd HH:mm:ss"));
		if (startIndex == 0) {
			waybillList = list;
			// Page one gets a new adapter carrying the latest serverTime; later pages only push
			// the grown list to the existing one.
			mAdapter = createAdapter(waybillList, serverTime);
			mListView.setAdapter(mAdapter);
		} else {
			waybillList.addAll(list);
			updateAdapter(waybillList);
		}
		showData();
	}

	protected void showData() {
		if (mListView == null) {
			return;
		}
		mListView.setmHaslistData(hasMoreListData);
		mListView.setPullLoadEnable(hasMoreListData);
		if (waybillList.size() == 0) {
			sorry_textview.setText(WaybillConst.TVMSG_NORECORD);
			showErrorPage();
		} else {
			// After onCreateView builds a new list view, a resume that does not reload reaches
			// here with no adapter set, so the held adapter is attached.
			if (mListView.getAdapter() == null) {
				mListView.setAdapter(mAdapter);
			}
			showListView();
		}
	}

	private void showErrorPage() {
		mListView.setVisibility(View.GONE);
		layout_error.setVisibility(View.VISIBLE);
	}

	private void showListView() {
		mListView.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
	}

	/** 读取并清除本页签的重新加载标记 */
	protected abstract boolean takeRefreshFlag();

	/** 请求的运单状态，WaybillConst.REQUEST_* */
	protected abstract int requestState();

	protected abstract BaseAdapter createAdapter(ArrayList<WaybillInfo> list, long serverTime);

	protected abstract void updateAdapter(ArrayList<WaybillInfo> list);

	/** 请求失败时点击重新请求 */
	private class BtnErrorLayoutOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A retry always starts again from the first page.
			startIndex = 0;
			requestData();
		}
	}
}
