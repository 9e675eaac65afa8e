/*
 * Shows a paged, pull-to-refresh list of canceled waybills and lets the user delete single rows.
 * requestData sends startIndex and a page size of 20 to a background task, whose reply reaches
 * getWaybillHandler; updataView then either replaces or extends waybillList and switches between
 * the list and the error page. The needRequest flag is cleared by a successful load and set again
 * by setNeedRequest or by a failure with no rows; it decides whether onResume reloads from 0 or
 * only rebinds the held adapter. A long press opens a confirmation dialog, DeleteWaybillTask does
 * the delete, and deleteWaybillHandler drops the row from the local list.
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
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;
import com.cyvonia.kzwlg.driverclient.waybill.task.DeleteWaybillTask;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetCanceledWaybillListTask;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CanceledBillFragment extends Fragment implements XListView.IXListViewListener {

	private SJYZApp mApp;
	private XListView mListView;
	private MyAdapter mAdapter;
	/**
	 * One list is shared by the handlers, the public update methods and the adapter; after a
	 * refresh it is replaced by the list object taken from the message.
	 */
	private ArrayList<WaybillInfo> waybillList = new ArrayList<WaybillInfo>();

	/**
	 * Offset sent with each request; 0 means the reply replaces the list, and any other value
	 * means it is appended.
	 */
	private int startIndex = 0;
	private int width;

	/**
	 * True until a load succeeds; while true, onResume and a tap on the error page both reload
	 * from 0.
	 */
	private boolean needRequest = true;
	/**
	 * Kept so onResume can restore the list's pull-to-load state without a new request.
	 */
	private boolean hasMoreListData = false;

	private ProgressDialog progressDialog;
	private LinearLayout layout_error;
	private TextView sorry_textview;
	private WhiteTitleDialog deleteDialog;

	/**
	 * Server clock from the last successful reply, or the device clock if the reply has none;
	 * getView compares it with each cancel time to decide whether to show the year.
	 */
	private long serverTime;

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

		// The error text size scales with screen width as width * LIST_TEXTSIZE.
		width = getResources().getDisplayMetrics().widthPixels;

		mListView = (XListView) contet.findViewById(R.id.listview);
		layout_error = (LinearLayout) contet.findViewById(R.id.layout_error);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setDividerHeight(0);
		sorry_textview = (TextView) contet.findViewById(R.id.sorry_textview);
		Constants.setSize(sorry_textview, width * Constants.LIST_TEXTSIZE);
		sorry_textview.setText(TVMSG_NORECORD);
		layout_error.setOnClickListener(new BtnErrorLayoutOnClick());
		return contet;
	}

	/**
	 * Retries only while needRequest is set, so tapping the error page after a successful empty
	 * load does nothing.
	 */
	private class BtnErrorLayoutOnClick implements View.OnClickListener {
		public void onClick(View arg0) {
			if (needRequest) {
				startIndex = 0;
				requestData();
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Asks for 20 rows from startIndex; the progress dialog is hidden when either handler gets a
	 * message.
	 */
	private void requestData() {
		progressDialog = Helper.showProgress(getActivity(), progressDialog,
				1);
		new GetCanceledWaybillListTask(mApp, getWaybillHandler, null)
				.dorequest(startIndex, 20);
	}

	@Override
	public void onRefresh() {
		startIndex = 0;
		requestData();

	}

	@Override
	public void onLoadMore() {
		// Next page starts after the rows held; with 40 rows loaded, this requests rows 40 to 59.
		startIndex = waybillList.size();
		requestData();

	}

	/**
	 * Stops both the refresh and load-more animations, then enables load-more only if the server
	 * reported more rows.
	 */
	private void updataView(ArrayList<WaybillInfo> list, boolean hasMore) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtil.getTimeStamp(new Date(),
				"MM/dd HH:mm:ss"));
		mListView.setmHaslistData(hasMore);
		mListView.setPullLoadEnable(hasMore);
		// On a refresh the new list object becomes waybillList; on a later page it is appended to
		// the existing list instead.
		if (startIndex == 0) {
			waybillList = list;
			if (mAdapter == null) {
				mAdapter = new MyAdapter(getActivity(), waybillList);
			} else {
				mAdapter.updateList(waybillList);
			}
			mListView.setAdapter(mAdapter);
		} else {
			waybillList.addAll(list);
			if (mAdapter == null) {
				mAdapter = new MyAdapter(getActivity(), waybillList);
			} else {
				mAdapter.updateList(waybillList);
			}
			// setAdapter moves the list back to the top, so setSelection scrolls to startIndex,
			// the first row of the new page.
			mListView.setAdapter(mAdapter);
			mListView.setSelection(startIndex);
		}
		// An empty result after a successful load shows the no-record text instead of the error
		// text.
		if (waybillList.size() == 0) {
			sorry_textview.setText(TVMSG_NORECORD);
			showErrorPage();
		} else {
			showListView();
		}
	}

	/**
	 * what 0 carries the list in obj and the extras "servertime" and "hasmore"; what 2 carries
	 * optional error text; other codes only hide the progress dialog.
	 */
	public Handler getWaybillHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, getActivity());
			switch (msg.what) {
			case 0:
				needRequest = false;
				Bundle data = msg.getData();
				serverTime = data.getLong("servertime",
						System.currentTimeMillis());
				ArrayList<WaybillInfo> list = (ArrayList<WaybillInfo>) msg.obj;
				hasMoreListData = data.getBoolean("hasmore", false);
				updataView(list, hasMoreListData);
				break;
			case 2:
				// On failure rows already held stay shown; with none, needRequest is set so a tap on
				// the error page retries from index 0.
				String errorMsg = (String) msg.obj;
				if (msg.obj != null) {
					T.showShort(getActivity(), errorMsg);
				}
				mListView.stopRefresh();
				mListView.stopLoadMore();
				if (waybillList.size() == 0) {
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

	private void showErrorPage() {
		mListView.setVisibility(View.GONE);
		layout_error.setVisibility(View.VISIBLE);
	}

	private void showListView() {
		mListView.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
	}

	/**
	 * Lets callers force the next onResume to reload from index 0.
	 */
	public void setNeedRequest(boolean needRequest) {
		this.needRequest = needRequest;
	}

	/**
	 * Replaces the enterprise info on each row whose enterprise recid matches. It does not notify
	 * the adapter, so visible rows change only when they are redrawn. A null enInfo or recid
	 * throws.
	 */
	public void updataWaybill_EnInfo(EnterpriseInfo enInfo) {
		if (waybillList != null) {
			for (int i = 0; i < waybillList.size(); i++) {
				if (waybillList.get(i).getEnterpriseInfo() != null
						&& enInfo.getRecid().equals(
								waybillList.get(i).getEnterpriseInfo()
										.getRecid())) {
					waybillList.get(i).setEnterpriseInfo(enInfo);
				}
			}
		}
	}

	/**
	 * Sets the flag on every row whose recid equals id; a null id throws.
	 */
	public void updataWaybillCanComplaint(String id, boolean isCanComplaint) {
		if (waybillList != null) {
			for (int i = 0; i < waybillList.size(); i++) {
				if (id.equals(waybillList.get(i).getRecid())) {
					waybillList.get(i).setCanComplaint(isCanComplaint);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRequest) {
			startIndex = 0;
			requestData();
		} else {
			// Without a reload, the held adapter and the load-more state are rebound; if no rows
			// are held, the error page is shown.
			if (mAdapter != null && waybillList.size() > 0) {
				mListView.setAdapter(mAdapter);
				mListView.setmHaslistData(hasMoreListData);
				mListView.setPullLoadEnable(hasMoreListData);
				showListView();
			} else {
				showErrorPage();
			}
		}
	}

	/**
	 * Holds a reference to the fragment's list, not a copy; updateList swaps that reference and
	 * redraws.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		List<WaybillInfo> wayBillList;
		private LayoutInflater inflater;

		public MyAdapter(Context c, List<WaybillInfo> list) {
			this.context = c;
			this.wayBillList = list;
			// With no context there is no inflater, and getView returns convertView untouched.
			if (c != null) {
				this.inflater = LayoutInflater.from(context);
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
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (context != null) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater
							.inflate(R.layout.canceled_waybill_listitem, null);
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
				// First row is start-end cities, two spaces, the description, then an optional
				// weight and an optional volume. Each city comes from its code via
				// Helper.showFormatXzqh, or from the stored name when that is empty. A range is
				// shown only if its first bound is non-zero, and its upper bound only if that is
				// non-zero too. With weight1 non-zero and weight2 zero, a single weight then 吨 is
				// shown.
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
				firstRow += "  ";
				firstRow += goods.getDescription();
				if (!Helper.isZero(goods.getWeight1())) {
					firstRow += Helper.formatDouble(goods.getWeight1());
					if (!Helper.isZero(goods.getWeight2())) {
						firstRow += "-" + Helper.formatDouble(goods.getWeight2());
					}
					firstRow += "吨";
				}
				if (!Helper.isZero(goods.getVolume1())) {
					firstRow += Helper.formatDouble(goods.getVolume1());
					if (!Helper.isZero(goods.getVolume2())) {
						firstRow += "-" + Helper.formatDouble(goods.getVolume2());
					}
					firstRow += "方";
				}
				holder.tv_first_row.setText(firstRow);
				holder.tv_first_row.setText(firstRow);
				if (waybill.getEnterpriseInfo() != null) {
					if (!TextUtils.isEmpty(waybill.getEnterpriseInfo()
							.getName())) {
						holder.tv_enterprise_name.setText(waybill
								.getEnterpriseInfo().getName());
					}else{
						holder.tv_enterprise_name.setText("");
					}
				} else {
					holder.tv_enterprise_name.setText("");
				}
				// The state label is shown only for waybills whose isNeedCancel is true.
				if (waybill.isNeedCancel()) {
					holder.tv_state.setVisibility(View.VISIBLE);
				}else{
					holder.tv_state.setVisibility(View.GONE);
				}
				// If the cancel time is in the same year as serverTime, in the device's time zone,
				// the year is left out; otherwise the full date is shown.
				if(new Date(serverTime).getYear() == new Date(waybill.getCancelTime()).getYear()){
					SimpleDateFormat sDateWithoutYearFormat=new SimpleDateFormat("MM-dd HH:mm");  
					holder.tv_time.setText(sDateWithoutYearFormat.format(new Date(waybill.getCancelTime())));
				}else{
					SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");  
					holder.tv_time.setText(sDateFormat.format(new Date(waybill.getCancelTime())));
				}

				// Listeners are set again on each bind so a recycled row acts on its current
				// waybill. The result goes to the host activity's onActivityResult with request
				// code 1.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								CanceledWaybillDetailsActivity.class);
						intent.putExtra("data", waybill);
						getActivity().startActivityForResult(intent, 1);
					}
				});

				convertView
						.setOnLongClickListener(new View.OnLongClickListener() {
							public boolean onLongClick(View v) {
								showDeleteDialog(waybill);
								// Returning true consumes the long press, so the click listener
								// does not fire as well.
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

	/**
	 * One dialog is built and reused; its text and listeners are reset on each call, so confirm
	 * deletes the waybill passed most recently.
	 */
	private void showDeleteDialog(final WaybillInfo waybill) {
		if (deleteDialog == null) {
			deleteDialog = new WhiteTitleDialog(getActivity(), true);
		}
		deleteDialog.setTitle("删除记录");
		if(waybill.getEnterpriseInfo() != null && !TextUtils.isEmpty(waybill.getEnterpriseInfo().getName())){
			deleteDialog.setMessage("确定删除与"+waybill.getEnterpriseInfo().getName()+"的这条运单?");
		}else{
			deleteDialog.setMessage("确定删除这条运单？");
		}
		deleteDialog.setConfirmBtnText("确定");
		deleteDialog.setConfirmListener(new View.OnClickListener() {
			public void onClick(View view) {
				deleteDialog.dismiss();
				new DeleteWaybillTask(getActivity(), deleteWaybillHandler,
						null).dorequest(waybill.getRecid());
			}
		});
		deleteDialog.setCancelBtnText("取消");
		deleteDialog.setCancelListener(new View.OnClickListener() {
			public void onClick(View view) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.showDialog();
	}

	/**
	 * what 0 carries the deleted recid in obj; what 2 carries error text, shown only while the
	 * fragment is attached.
	 */
	public Handler deleteWaybillHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, getActivity());
			switch (msg.what) {
			case 0:
				String waybillId = (String) msg.obj;
				if (TextUtils.isEmpty(waybillId) || waybillList == null) {
					break;
				}
				for (int i = 0; i < waybillList.size(); i++) {
					if (waybillList.get(i) != null) {
						if (waybillId.equals(waybillList.get(i).getRecid())) {
							waybillList.remove(i);
							// The offset is lowered by one for the removed row, but not below 0; only
							// the first row with a matching id is removed, because of the break below.
							if (startIndex > 0) {
								startIndex = startIndex - 1;
							}
							// The list is the same object, so this only notifies the adapter; the
							// error page appears once the last row is gone.
							mAdapter.updateList(waybillList);
							if (waybillList.size() == 0) {
								showErrorPage();
							}
							break;
						}
					}
				}
				break;
			case 2:
				if ((getActivity() == null) || TextUtils.isEmpty((String)msg.obj)) {
					break;
				}
				T.showShort(getActivity(), (String)msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	});
}
