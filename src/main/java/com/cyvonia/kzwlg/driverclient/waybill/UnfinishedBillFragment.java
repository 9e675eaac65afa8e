/*
 * Shows the driver's unfinished waybills in a pull-to-refresh list that loads twenty rows per
 * request. A refresh, a load-more gesture, a tap on the error page, or a resume with needRequest
 * set all go through requestData, which starts GetUnfinishedWaybillListTask at the current
 * startIndex. The task replies through mHandler, which either merges the rows through updataView
 * or shows the error page. startIndex, waybillList, serverTime and needRequest are shared by the
 * handler, the adapter and the lifecycle callbacks. Tapping a row opens the detail screen through
 * the hosting activity for a result.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Constants;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetUnfinishedWaybillListTask;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 未完成订单fragment */
public class UnfinishedBillFragment extends Fragment implements
		XListView.IXListViewListener {
	private MyAdapter mAdapter;
	private XListView mListView;
	private SJYZApp mApp;
	private LinearLayout layout_error; // 错误
	private TextView sorry_textview;

	private int width;

	private ProgressDialog progressDialog;
	/**
	 * Rows shown so far. A first page replaces this list object and later pages are appended to
	 * it. Its size is the offset for the next load-more.
	 */
	private ArrayList<WaybillInfo> waybillList = new ArrayList<WaybillInfo>();

	/**
	 * Offset sent with the next request, where 0 means a full reload. updataView reads it after
	 * the reply arrives, so it must still hold the value that request used.
	 */
	private int startIndex = 0;
	/**
	 * Server clock from the last successful reply. Rows use it to decide whether their date shows
	 * the year, and it is passed on to the detail screen.
	 */
	private long serverTime;

	// 是否需要重新请求数据
	private boolean needRequest = true;

	private final String TVMSG_ERROR = "对不起，没有查到相关信息";
	private final String TVMSG_NORECORD = "无相关信息";
	// 列表中是否还有更多数据
	private boolean hasMoreListData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (SJYZApp) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contet = inflater.inflate(R.layout.fragment_waybill, container,
				false);
		// requestData stores whatever Helper.showProgress returns back into this field, and the
		// handler hides that same field.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请求中..");
		// 获取屏幕宽度
		width = getResources().getDisplayMetrics().widthPixels;

		mListView = (XListView) contet.findViewById(R.id.listview);
		layout_error = (LinearLayout) contet.findViewById(R.id.layout_error);
		mListView.setXListViewListener(this);
		// Enabled before the first reply. updataView then sets it from the hasmore flag, so the
		// footer only pulls while the server reports more rows.
		mListView.setPullLoadEnable(true);
		mListView.setDividerHeight(0); // 去除默认lsitview item的分割线

		sorry_textview = (TextView) contet.findViewById(R.id.sorry_textview);
		// The text size scales with screen width: widthPixels times Constants.LIST_TEXTSIZE, so a
		// wider screen gets proportionally larger text.
		Constants.setSize(sorry_textview, width * Constants.LIST_TEXTSIZE);
		sorry_textview.setText(TVMSG_NORECORD);

		layout_error.setOnClickListener(new BtnErrorLayoutOnClick());
		return contet;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Receives the task's reply on the thread that created the fragment. what 0 carries the page
	 * in obj, with servertime and hasmore in its data Bundle. what 2 carries an optional error
	 * text. The dialog is hidden first for either code. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, getActivity());
			switch (msg.what) {
			case 0:
				needRequest = false; // 请求成功 不需要重新请求
				Bundle data = msg.getData();
				// If the reply has no servertime, the device clock is used instead.
				serverTime = data.getLong("servertime",
						System.currentTimeMillis());
				ArrayList<WaybillInfo> list = (ArrayList<WaybillInfo>) msg.obj;
				hasMoreListData = data.getBoolean("hasmore", false);
				updataView(list, hasMoreListData);
				break;
			case 2: // error
				if (msg.obj != null) {
					T.showShort(getActivity(), (String) msg.obj);
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				// An error only replaces the screen when no rows are held. If rows are already
				// shown, they stay and needRequest keeps its value, so a failed load-more keeps
				// the earlier pages.
				if (waybillList.size() == 0) {
					needRequest = true;
					sorry_textview.setText(TVMSG_ERROR);
					showErrorPage();
				}
				break;
			}
			return false;
		}
	});

	/**
	 * Each request asks for 20 rows starting at startIndex. Callers must set startIndex first,
	 * because the reply is merged according to its value at that moment.
	 */
	private void requestData() {
		progressDialog = Helper.showProgress(getActivity(), progressDialog, 1);
		GetUnfinishedWaybillListTask getUnfinishedBillList = new GetUnfinishedWaybillListTask(
				getActivity(), mHandler, null);
		getUnfinishedBillList.dorequest(startIndex, 20);
	}

	@Override
	public void onRefresh() {
		startIndex = 0;
		requestData();
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the rows held. For example, 40 loaded rows give startIndex 40
		// and a request for rows 40 to 59.
		startIndex = waybillList.size();
		requestData();
	}

	/**
	 * 更新界面
	 * 
	 * @param list
	 *            数据
	 * @param hasMore
	 *            是否有更多
	 */
	private void updataView(ArrayList<WaybillInfo> list, boolean hasMore) {
		// Both spinners are stopped because either the pull-down or the pull-up gesture may have
		// started this load.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtil.getTimeStamp(new Date(),
				"MM/dd HH:mm:ss"));
		// The footer and pull-up loading are turned off when the server reports no more rows.
		mListView.setmHaslistData(hasMore);
		mListView.setPullLoadEnable(hasMore);

		// When startIndex is 0, the list object itself is swapped, so the adapter must be pointed
		// at the new list. Otherwise the existing list grows in place.
		if (startIndex == 0) {
			// 第一次加载
			waybillList = list;
			if (mAdapter == null) {
				mAdapter = new MyAdapter(getActivity(), waybillList);
			} else {
				mAdapter.updateList(waybillList);
			}
			mListView.setAdapter(mAdapter);

		} else {
			// 加载更多
			waybillList.addAll(list);
			if (mAdapter == null) {
				mAdapter = new MyAdapter(getActivity(), waybillList);
			} else {
				mAdapter.updateList(waybillList);
			}
			// After the adapter is set again, the view jumps to the first new row. For example,
			// startIndex 20 selects the 21st row.
			mListView.setAdapter(mAdapter);
			// 定位到startIndex位置，方便用户开始浏览
			mListView.setSelection(startIndex);
		}

		// An empty result shows the no-record text, which is distinct from the error text the
		// handler sets on failure.
		if (waybillList.size() == 0) {
			sorry_textview.setText(TVMSG_NORECORD);
			showErrorPage();
		} else {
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

	/**
	 * The hosting activity calls this after a waybill changes state, so the next onResume reloads
	 * from the first page.
	 */
	public void setNeedRequest(boolean needRequest) {
		this.needRequest = needRequest;
	}

	/**
	 * Views of one row, cached in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		public TextView tv_first_row;// 货物信息
		public TextView tv_enterprise_name;// 企业名称
		public TextView tv_state;// 订单状态
		public TextView tv_time;// 订单创建时间
	}

	/**
	 * Holds the list it was given by reference. updateList swaps in another list and notifies the
	 * ListView.
	 */
	private class MyAdapter extends BaseAdapter {

		List<WaybillInfo> wayBillList;
		private Context context;
		private LayoutInflater inflater;

		public MyAdapter(Context context, List<WaybillInfo> wayBillList) {
			this.wayBillList = wayBillList;
			this.context = context;
			if (context != null) {
				inflater = LayoutInflater.from(context);
			}
		}

		@Override
		public int getCount() {
			return wayBillList.size();
		}

		@Override
		public Object getItem(int position) {
			return wayBillList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void updateList(ArrayList<WaybillInfo> list) {
			this.wayBillList = list;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Without a context nothing is bound, and convertView is returned as passed.
			if (context != null) {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.unfinished_waybill_listitem, null);
					holder.tv_first_row = (TextView) convertView
							.findViewById(R.id.tv_first_row);
					holder.tv_enterprise_name = (TextView) convertView
							.findViewById(R.id.tv_enterprise_name);
					holder.tv_state = (TextView) convertView
							.findViewById(R.id.tv_state);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.tv_time);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final WaybillInfo waybill = wayBillList.get(position);

				// 设置货物信息
				SupplyInfo goods = waybill.getGoodsInfo();
				// The first row reads start-end, then two spaces and the description, then
				// optional weight and volume. For example, weight1 10, weight2 20 and volume1 30
				// append 10-20吨 then 30方 in formatDouble's form.
				String firstRow = "";

				// An empty result from Helper.showFormatXzqh for the city code falls back to the
				// stored city name.
				String startCity = Helper.showFormatXzqh(getActivity(),
						goods.getStartCityCode());
				if (TextUtils.isEmpty(startCity)) {
					firstRow += goods.getStartCityName(); // 无法格式化时直接显示名称
				} else {
					firstRow += startCity;
				}

				firstRow += "-";

				String endCity = Helper.showFormatXzqh(getActivity(),
						goods.getEndCityCode());
				if (TextUtils.isEmpty(endCity)) {
					firstRow += goods.getEndCityName();
				} else {
					firstRow += endCity;
				}
				// 描述文字
				firstRow += "  " + goods.getDescription();
				// 重量
				if (!Helper.isZero(goods.getWeight1())) {
					// A zero weight1 drops the whole weight part. A zero weight2 shows a single
					// value instead of a range. Volume below follows the same rule.
					firstRow += Helper.formatDouble(goods.getWeight1());
					if (!Helper.isZero(goods.getWeight2()))
						firstRow += "-" + Helper.formatDouble(goods.getWeight2());
					firstRow += "吨";
				}
				if (!Helper.isZero(goods.getVolume1())) {
					firstRow += Helper.formatDouble(goods.getVolume1());
					if (!Helper.isZero(goods.getVolume2()))
						firstRow += "-" + Helper.formatDouble(goods.getVolume2());
					firstRow += "方";
				}
				holder.tv_first_row.setText(firstRow); // 设置货物信息

				// 设置企业名称
				if (waybill.getEnterpriseInfo() != null) {
					// Blank or missing enterprise names set empty text explicitly, so a recycled
					// row does not keep the previous row's name.
					if (!TextUtils.isEmpty(waybill.getEnterpriseInfo()
							.getName())) {
						holder.tv_enterprise_name.setText(waybill
								.getEnterpriseInfo().getName());
					} else {
						holder.tv_enterprise_name.setText("");
					}
				} else {
					holder.tv_enterprise_name.setText("");
				}

				// 设置时间
				if (new java.util.Date(serverTime).getYear() == new java.util.Date(
						waybill.getCreateTime()).getYear()) {
					// The year is compared with the server clock's year, not the device's, when
					// choosing whether to leave it out.
					SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat(
							"MM-dd HH:mm");
					holder.tv_time
							.setText(sDateWithoutYearFormat
									.format(new java.util.Date(waybill
											.getCreateTime())));
				} else {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					holder.tv_time.setText(sDateFormat
							.format(new java.util.Date(waybill.getCreateTime())));
				}

				// The listener is set on each bind so it captures this position's waybill. The
				// detail screen is started from the hosting activity with request code 1, so its
				// result reaches the activity's onActivityResult.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								UnfinishedWaybillDetailsActivity.class);
						intent.putExtra("data", waybill);
						intent.putExtra("servertime", serverTime);
						intent.putExtra("intent_from_waybill_list", true);
						getActivity().startActivityForResult(intent, 1);
					}
				});
			}
			return convertView;
		}
	}

	/** error 请求失败会进入界面，点击界面重新请求 */
	private class BtnErrorLayoutOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// After a successful load needRequest is false, so tapping the error page does nothing
			// until setNeedRequest(true) is called or a later load fails with no rows held.
			if (needRequest) {
				startIndex = 0;
				requestData();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// needRequest starts true, so the first resume loads page one. Later resumes reuse the
		// held rows until setNeedRequest(true) or an error with an empty list sets it again.
		if (needRequest) {
			startIndex = 0;
			requestData();
		} else {
			// 如果已包含数据 setAdapter
			if (mAdapter != null && waybillList.size() > 0) {
				// The adapter is set again because onCreateView builds a new XListView whenever
				// the view is recreated. The saved hasmore flag is applied again as well.
				mListView.setAdapter(mAdapter);
				mListView.setmHaslistData(hasMoreListData);
				mListView.setPullLoadEnable(hasMoreListData);

				showListView();
			} else {
				showErrorPage();
			}
		}
	}

	/** 更新订单中的企业信息 */
	public void updataWaybill_EnInfo(EnterpriseInfo enInfo) {
		// Replaces the enterprise object on each held row whose enterprise recid equals enInfo's
		// recid. enInfo must be non-null.
		if (waybillList != null) {
			for (int i = 0; i < waybillList.size(); i++) {
				if (waybillList.get(i).getEnterpriseInfo() != null
						&& enInfo.getRecid().equals(
								waybillList.get(i).getEnterpriseInfo()
										.getRecid())) {
					// 更新
					waybillList.get(i).setEnterpriseInfo(enInfo);
				}
			}
		}
	}
}
