/*
 * Lists the driver's finished waybills in a pull-to-refresh, load-more list. Pages of 20 are
 * fetched through GetFinishedWaybillListTask, and the replies arrive on getWaybillHandler. The
 * startIndex field ties paging together: refresh and a tap on the notice page reset it to 0 so the
 * reply replaces waybillList, while load-more sets it to the current row count so the reply is
 * appended. needRequest decides whether onResume fetches again or just reattaches the adapter it
 * already holds. Tapping a row opens a detail activity; a long press confirms and sends a delete
 * request, and that reply removes the matching row.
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
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Constants;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;
import com.cyvonia.kzwlg.driverclient.waybill.task.DeleteWaybillTask;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetFinishedWaybillListTask;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 完成运单列表
 */

public class FinishedBillFragment extends Fragment implements
		XListView.IXListViewListener {
	/**
	 * Rows held by the fragment; after updateList the adapter points at this same list object, so
	 * appends made here are what the adapter shows.
	 */
	private ArrayList<WaybillInfo> waybillList = new ArrayList<WaybillInfo>();
	private MyAdapter mAdapter;
	private XListView mListView;
	// 当前页请求的第一条数据的索引。
	private int startIndex = 0;
	// 默认第一次进页面需要请求数据
	private boolean needRequest = true;
	private SJYZApp mApp;
	/**
	 * Last "hasmore" flag from the server, kept so onResume can restore the pull-to-load state
	 * without a new request.
	 */
	private boolean hasMoreListData = false;
	private ProgressDialog progressDialog;
	private int width;
	private LinearLayout layout_error;
	private TextView sorry_textview;
	/**
	 * Server clock from the last successful reply, falling back to the device clock when the reply
	 * carries none; it picks each row's date format and is passed to the detail screen.
	 */
	private long serverTime;
	private WhiteTitleDialog deleteDialog;

	private final String TVMSG_ERROR = "对不起，没有查到相关信息";
	private final String TVMSG_NORECORD = "无相关信息";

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
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请求中..");
		width = getResources().getDisplayMetrics().widthPixels;
		mListView = (XListView) contet.findViewById(R.id.listview);

		layout_error = (LinearLayout) contet
				.findViewById(R.id.layout_error);

		mListView.setXListViewListener(this);
		// Enabled at first; updataView later ties it to the server's hasmore flag.
		mListView.setPullLoadEnable(true);
		mListView.setDividerHeight(0);
		sorry_textview = (TextView) contet.findViewById(R.id.sorry_textview);

		// Notice text is sized in proportion to the screen width.
		Constants.setSize(sorry_textview, width * Constants.LIST_TEXTSIZE);

		sorry_textview.setText("无相关信息");
		layout_error.setOnClickListener(new BtnErrorLayoutOnClick());
		return contet;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// 页面异常的提示，点击按钮重新请求数据
	private class BtnErrorLayoutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 如果页面是正常的状态下不响应点击事件
			if (needRequest) {
				// Index 0 makes the reply replace the list rather than append to it.
				startIndex = 0;
				requestData();
			}
		}

	}

	/* 请求已完成运单列表 */
	private void requestData() {
		progressDialog = Helper.showProgress(getActivity(), progressDialog,
				1);
		// Asks for 20 rows starting at startIndex; the handler treats what 0 as success and what 2
		// as failure.
		new GetFinishedWaybillListTask(mApp, getWaybillHandler, null)
				.dorequest(startIndex, 20);
	}

	// 获取运单列表数据
	public Handler getWaybillHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Hidden first for every message kind, including codes that are otherwise ignored.
			Helper.hideProgress(progressDialog, getActivity());
			switch (msg.what) {
			case 0:
				// Once a page succeeds, taps on the notice page do nothing and onResume stops
				// refetching.
				needRequest = false;
				Bundle data = msg.getData();
				serverTime = data.getLong("servertime",
						System.currentTimeMillis());
				// msg.obj is expected to hold the page as an ArrayList of WaybillInfo; the cast is
				// unchecked.
				ArrayList<WaybillInfo> list = (ArrayList<WaybillInfo>) msg.obj;
				hasMoreListData = data.getBoolean("hasmore", false);
				updataView(list, hasMoreListData);
				break;

			// On failure rows already held stay shown; with none, needRequest is set so a tap on
			// the notice page retries from index 0.
			case 2:
				if (msg.obj != null) {
					T.showShort(getActivity(), (String) msg.obj);
				}
				// Both indicators are stopped because the failed request may have come from either
				// gesture.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (waybillList == null || waybillList.isEmpty()) {
					needRequest = true;
					sorry_textview.setText(TVMSG_ERROR);
					showErrorPage();
				}
				break;

			default:
				break;
			}

			return false;
		}

	});

	// 刷新
	@Override
	public void onRefresh() {
		startIndex = 0;
		requestData();
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// The next page starts after the rows held: with 20 rows loaded, the request starts at
		// index 20.
		startIndex = waybillList.size();
		requestData();
	}

	// 更新列表显示数据
	private void updataView(ArrayList<WaybillInfo> list, boolean hasMore) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtil.getTimeStamp(new Date(),
				"MM/dd HH:mm:ss"));
		mListView.setmHaslistData(hasMore);
		// When hasMore is false, pull-to-load is disabled so the list end cannot request past the
		// last page.
		mListView.setPullLoadEnable(hasMore);
		// With startIndex 0 the reply list object itself becomes waybillList.
		if (startIndex == 0) {
			waybillList = list;
			if (mAdapter == null) {
				mAdapter = new MyAdapter(getActivity(), waybillList);
			} else {
				mAdapter.updateList(waybillList);
			}
			mListView.setAdapter(mAdapter);
		} else {
			// Append case: with 20 rows held and startIndex 20, a page of 15 gives 35 rows.
			// Because setAdapter is called again, setSelection then moves the view to row 20, the
			// first new one.
			waybillList.addAll(list);
			if (mAdapter == null) {
				mAdapter = new MyAdapter(getActivity(), waybillList);
			} else {
				mAdapter.updateList(waybillList);
			}
			mListView.setAdapter(mAdapter);
			mListView.setSelection(startIndex);
		}
		// 如果没有查到数据、提示用户
		if (waybillList.size() == 0) {
			// An empty replace leaves needRequest false, so this notice cannot be tapped to retry;
			// only pull-to-refresh, or setNeedRequest before onResume, loads again.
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

	// 设置是否需要到服务器端获取数据。
	public void setNeedRequest(boolean needRequest) {
		// Setting true makes the next onResume reset to index 0 and refetch.
		this.needRequest = needRequest;
	}

	/* Activity返回，更新货主信息 */
	public void updataWaybill_EnInfo(EnterpriseInfo enInfo) {
		// Swaps in enInfo on every row whose enterprise recid matches; enInfo and its recid must
		// be non-null. No notify call is made, so the change appears when rows are next bound.
		if (waybillList != null) {
			for (int i = 0; i < waybillList.size(); i++) {
				if (waybillList.get(i).getEnterpriseInfo() != null) {
					if (enInfo.getRecid().equals(
							waybillList.get(i).getEnterpriseInfo().getRecid())) {
						waybillList.get(i).setEnterpriseInfo(enInfo);
					}
				}
			}
		}
	}

	/* Activity返回，更新对货主评价信息 */
	public void updataWaybill_evaInfo(EvaluateInfo evaInfo, String waybillId,
			boolean isCaneva) {
		// Updates every row whose recid equals waybillId, which must be non-null; as above,
		// nothing is redrawn here.
		if (waybillList != null) {
			for (int i = 0; i < waybillList.size(); i++) {
				if (waybillId.equals(waybillList.get(i).getRecid())) {
					waybillList.get(i).setCanEvaluate(isCaneva);
					waybillList.get(i).setDriverEvaluate(evaInfo);
				}
			}
		}
	}

	/**** 使用adapter来添加Item项 ******/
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
			// The row position doubles as the item id.
			return position;
		}

		/**
		 * 当ListView数据发生变化时，调用此方法来更新ListView
		 * 
		 * @param list
		 */
		public void updateList(ArrayList<WaybillInfo> list) {
			wayBillList = list;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Without a context the inflater was never created, so the row is returned unbound.
			if (context != null) {
				final WaybillInfo waybill = wayBillList.get(position);
				ViewHolder holder;

				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(
							R.layout.finished_waybill_listitem, null);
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
				// goods must be non-null. The first row reads start-end, then the description,
				// then the weight and volume. The formatted region name from Helper.showFormatXzqh
				// is used when non-empty, otherwise the plain city name.
				SupplyInfo goods = waybill.getGoodsInfo();
				String firstRow = "";
				String startCity = Helper.showFormatXzqh(getActivity(),
						goods.getStartCityCode());
				if (TextUtils.isEmpty(startCity)) {
					firstRow += goods.getStartCityName();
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
				firstRow += "  " + goods.getDescription();
				// 显示重量
				if (!Helper.isZero(goods.getWeight1())) {
					firstRow += Helper.formatDouble(goods.getWeight1());
					if (!Helper.isZero(goods.getWeight2())) {
						firstRow += "-"
								+ Helper.formatDouble(goods.getWeight2());
					}
					firstRow += "吨";
				}

				// 显示体积
				if (!Helper.isZero(goods.getVolume1())) {
					firstRow += Helper.formatDouble(goods.getVolume1());
					if (!Helper.isZero(goods.getVolume2())) {
						firstRow += "-"
								+ Helper.formatDouble(goods.getVolume2());
					}
					firstRow += "方";
				}
				holder.tv_first_row.setText(firstRow);

				holder.tv_first_row.setText(firstRow);

				// 如果有货主，则显示货主信息。
				if (waybill.getEnterpriseInfo() != null) {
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

				// 如果可以评价，则显示未评价的标识
				if (waybill.isCanEvaluate()) {
					holder.tv_state.setVisibility(View.VISIBLE);
				} else {
					holder.tv_state.setVisibility(View.GONE);
				}

				// 如果完成时间不为0，且完成时间的年份与服务器时间的年份相同，则显示MM-dd HH:mm这种格式，否则显示yyyy-MM-dd HH:mm这种格式。
				if (Helper.isZero(waybill.getFinishTime())) {
					// A zero finish time shows an empty label. Both formats use the device's
					// default locale and time zone, and the year test compares against the server
					// clock, not the device clock.
					holder.tv_time.setText("");
				} else if (new Date(serverTime).getYear() == new Date(waybill
						.getFinishTime()).getYear()) {
					SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat(
							"MM-dd HH:mm");
					holder.tv_time.setText(sDateWithoutYearFormat
							.format(new Date(waybill.getFinishTime())));
				} else {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					holder.tv_time.setText(sDateFormat.format(new Date(waybill
							.getFinishTime())));
				}

				// 点击进入详细。
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								FinishedWaybillDetailsActivity.class);
						intent.putExtra("data", waybill);
						intent.putExtra("servertime", serverTime);
						getActivity().startActivityForResult(intent, 1);
					}
				});

				// 长按可以删除运单
				convertView
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								showDeleteDialog(waybill);
								// Returning true consumes the long press so the click listener
								// does not also fire.
								return true;
							}
						});
			}
			return convertView;
		}
	}

	class ViewHolder {
		public TextView tv_first_row;
		public TextView tv_enterprise_name;
		public TextView tv_state;
		public TextView tv_time;
	}

	// 删除运单的响应，更新列表
	public Handler deleteWaybillHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, getActivity());
			switch (msg.what) {
			case 0:
				// The handler expects the deleted waybill's recid in msg.obj; only the first
				// matching row is removed.
				String waybillId = (String) msg.obj;
				if (!TextUtils.isEmpty(waybillId) && (waybillList != null)) {
					for (int i = 0; i < waybillList.size(); i++) {
						if (waybillList.get(i) != null
								&& waybillId.equals(waybillList.get(i)
										.getRecid())) {
							waybillList.remove(i);
							// Keeps startIndex one lower to match the removed row, never going
							// below 0.
							if (startIndex > 0) {
								startIndex--;
							}
							mAdapter.updateList(waybillList);
							// Removing the last row shows the notice with whatever text it last
							// had, and needRequest is not changed.
							if (waybillList.size() == 0) {
								showErrorPage();
							}
							break;
						}
					}
				}
				break;

			case 2:
				// A failure is only shown while attached to an activity and when a message is
				// present.
				if (getActivity() != null && !TextUtils.isEmpty((String) msg.obj)) {
					T.showShort(getActivity(), (String) msg.obj);
				}
				break;

			default:
				break;
			}

			return false;
		}

	});

	private void showDeleteDialog(final WaybillInfo waybill) {
		// One dialog is created and reused; its message and listeners are set again on each call
		// so that confirm always targets the waybill just pressed.
		if (deleteDialog == null) {
			deleteDialog = new WhiteTitleDialog(getActivity(), true);
		}

		deleteDialog.setTitle("删除记录");
		if (waybill.getEnterpriseInfo() != null
				&& !TextUtils.isEmpty(waybill.getEnterpriseInfo().getName())) {
			deleteDialog.setMessage("确定删除与"
					+ waybill.getEnterpriseInfo().getName() + "的这条运单?");
		} else {
			deleteDialog.setMessage("确定删除这条运单？");
		}
		deleteDialog.setConfirmBtnText("确定");
		deleteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				// The reply goes to deleteWaybillHandler, which also hides the progress dialog.
				new DeleteWaybillTask(getActivity(), deleteWaybillHandler, null)
						.dorequest(waybill.getRecid());
			}
		});
		deleteDialog.setCancelBtnText("取消");
		deleteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.showDialog();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// needRequest true means a full reload from index 0. Otherwise the held adapter is
		// reattached and the pull-to-load state is restored from hasMoreListData; without an
		// adapter or rows, the notice page is shown instead.
		if (needRequest) {
			startIndex = 0;
			requestData();
		} else {
			if (null != mAdapter && waybillList.size() > 0) {
				mListView.setAdapter(mAdapter);
				mListView.setmHaslistData(hasMoreListData);
				mListView.setPullLoadEnable(hasMoreListData);
				showListView();
			} else {
				showErrorPage();
			}
		}
	}
}
