/*
 * Lists the user's collected enterprises in pages of 20, fetched with GetEnterpriseList and the
 * fixed third argument 3. Requests start from onResume while needRequest is true, from
 * pull-to-refresh, from load-more and from a tap on the error layout; every reply reaches
 * mHandler. startIndex tells updataView whether to replace the list (0) or append to it.
 * needRequest is cleared after a successful page and can be set again through setNeedRequest,
 * while updataEnterpriseInfo edits the cached list in place after a detail screen changes an
 * enterprise.
 */
package com.cyvonia.kzwlg.driverclient.partners;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.partners.task.GetEnterpriseList;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionFragment extends Fragment {
	public static final int REFRESH_DATA = 1;
	/**
	 * what code that mHandler treats as a failed request.
	 */
	public static final int STOP_PROGRESS = 2;
	private XListView mListView;
	private int width;
	private ArrayList<EnterpriseInfo> enterpriseInfos = new ArrayList<EnterpriseInfo>();
	// 上拉加载更多时，开始传后台的Index
	private int startIndex = 0;
	private MyAdapter mAdapter;
	// 表明 下次刷新列表的时候 是需要再次请求后台
	private boolean needRequest = true;
	private ProgressDialog progressDialog;
	private String listRefreshTime;
	private SJYZApp mApp;

	private LinearLayout layout_error;
	/**
	 * Kept so onResume can restore the load-more state without a new request.
	 */
	private boolean hasMore = false;
	private TextView sorry_textview;

	private final String TVMSG_ERROR = "对不起，没有查到相关信息";
	private final String TVMSG_NORECORD = "无相关信息";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApp = (SJYZApp) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contet = inflater.inflate(R.layout.fragment_waybill, container, false);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("请求中..");
		width = getResources().getDisplayMetrics().widthPixels;
		mListView = (XListView) contet.findViewById(R.id.listview);
		layout_error = (LinearLayout) contet.findViewById(R.id.layout_error);
		mListView.setXListViewListener(new ListViewListener());
		// Enabled up front; updataView then sets it from each reply's "hasmore".
		mListView.setPullLoadEnable(true);
		mListView.setDividerHeight(0);
		sorry_textview = (TextView) contet.findViewById(R.id.sorry_textview);
		sorry_textview.setText(TVMSG_NORECORD);
		layout_error.setOnClickListener(new ErrorLayoutOnClick());
		return contet;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 异常状态的点击事件
	 */
	private class ErrorLayoutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 异常状态
			progressDialog = Helper.showProgress(getActivity(), progressDialog, 1);
			// Resetting the offset makes the reply replace the list instead of appending.
			startIndex = 0;
			GetEnterpriseList getEnterpriseList = new GetEnterpriseList(mApp, mHandler, null);
			getEnterpriseList.doRequest(startIndex, 20, 3);
		}

	}

	/**
	 * 下拉刷新上拉加载
	 */
	private class ListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {// 下拉刷新
			progressDialog = Helper.showProgress(getActivity(), progressDialog, 1);
			startIndex = 0;
			GetEnterpriseList getEnterpriseList = new GetEnterpriseList(mApp, mHandler, null);
			getEnterpriseList.doRequest(startIndex, 20, 3);
		}

		@Override
		public void onLoadMore() {// 上拉加载更多
			// Offset is the number already loaded, e.g. 40 rows loaded means the next request
			// starts at 40; no progress dialog is shown for this path.
			startIndex = enterpriseInfos.size();
			GetEnterpriseList getEnterpriseList = new GetEnterpriseList(mApp, mHandler, null);
			getEnterpriseList.doRequest(startIndex, 20, 3);
		}
	}

	private class MyAdapter extends BaseAdapter {

		private Context context;
		private List<EnterpriseInfo> list;
		private LayoutInflater inflater;

		public MyAdapter(Context context, ArrayList<EnterpriseInfo> list) {
			this.context = context;
			this.list = list;
			if (context != null) {
				inflater = LayoutInflater.from(context);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (context != null) {
				final EnterpriseInfo data = list.get(position);
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.collected_enlist_item, null);
					viewHolder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
					viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				viewHolder.tv_address.setText(data.getAddress());
				viewHolder.tv_name.setText(data.getName());
				// Rows without an avatar id get the default icon; otherwise a new ImageLoader is
				// built for this bind.
				if (TextUtils.isEmpty(data.getAvatarFid())) {
					viewHolder.img_logo.setImageResource(R.drawable.hyxx_tx_icon);
				} else {
					ImageLoader mImageLoader = new ImageLoader(context);
					mImageLoader.loadImage(data.getAvatarFid(), viewHolder.img_logo);
				}
				// The listener is set on every bind, so a recycled row opens the enterprise now at
				// its position; data is final so the listener can capture it.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), EnterpriseInfoDetailActivity.class);
						intent.putExtra("data", data);
						// Started through the host activity, so the result for request 1001
						// arrives at the activity's onActivityResult rather than this fragment's.
						getActivity().startActivityForResult(intent, 1001);
					}
				});
			}

			return convertView;
		}
	}

	class ViewHolder {
		public ImageView img_logo;
		public TextView tv_name;
		public TextView tv_address;
	}

	public Handler mHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, getActivity());
			switch (msg.what) {
			case 0:
				// Cleared only on success, so after a failure the next onResume requests again.
				needRequest = false;
				ArrayList<EnterpriseInfo> tempList = (ArrayList<EnterpriseInfo>) msg.obj;
				Bundle bundle = msg.getData();
				hasMore = bundle.getBoolean("hasmore");
				updataView(tempList, hasMore);
				break;
			// updataView is not called on failure, so the animations are stopped here; the error
			// page then replaces the list even if rows were loaded earlier.
			case STOP_PROGRESS:
				String message = (String) msg.obj;
				T.showShort(getActivity(), message);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				sorry_textview.setText(TVMSG_ERROR);
				showErrorPage();
				break;
			}
			return false;
		}
	});

	private void updataView(ArrayList<EnterpriseInfo> list, boolean hasMore) {
		// 暂停刷新
		mListView.stopRefresh();
		mListView.stopLoadMore();
		listRefreshTime = DateUtil.getTimeStamp(new Date(), "MM/dd HH:mm:ss");
		mListView.setRefreshTime(listRefreshTime);
		// 设置加载更多是否可用
		mListView.setPullLoadEnable(hasMore);
		// A first load or refresh uses the reply list itself as the cache.
		if (startIndex == 0) {// 第一次加载或下拉刷新
			enterpriseInfos = list;
			mAdapter = new MyAdapter(getActivity(), enterpriseInfos);
			mListView.setAdapter(mAdapter);
		} else {
			enterpriseInfos.addAll(list);
			// A new adapter is set even when appending; setSelection(startIndex) then scrolls to
			// the first row of the new page.
			mAdapter = new MyAdapter(getActivity(), enterpriseInfos);
			mListView.setAdapter(mAdapter);
			mListView.setSelection(startIndex);
		}
		// An empty result shows the "no record" text on the error page.
		if (enterpriseInfos.size() == 0) {
			sorry_textview.setText(TVMSG_NORECORD);
			showErrorPage();
		} else {
			showListView();
		}

	}

	public void setNeedRequest(boolean needRequest) {
		this.needRequest = needRequest;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRequest) {
			progressDialog = Helper.showProgress(getActivity(), progressDialog, 1);
			startIndex = 0;
			GetEnterpriseList getEnterpriseList = new GetEnterpriseList(mApp, mHandler, null);
			getEnterpriseList.doRequest(startIndex, 20, 3);
		} else if (mAdapter != null && enterpriseInfos.size() > 0) {
			mListView.setAdapter(mAdapter);
			if (TextUtils.isEmpty(listRefreshTime)) {
				listRefreshTime = DateUtil.getTimeStamp(new Date(), "MM/dd HH:mm:ss");
			}
			mListView.setRefreshTime(listRefreshTime);
			mListView.setPullLoadEnable(hasMore);
			showListView();
		} else {
			// With no cached rows and no pending request, the error page shows whatever text
			// sorry_textview last held.
			showErrorPage();
		}

	}

	/**
	 * 企业评价和收藏状态改变之后更新列表中的企业信息
	 * @param enInfo
	 */
	public void updataEnterpriseInfo(EnterpriseInfo enInfo) {
		// Nothing is done while the list is empty, so a newly collected enterprise is not added
		// then.
		if (enterpriseInfos.size() > 0) {
			// Starts at the list size so that, after the scan, it still equals the size only when
			// no recid matched.
			int cycleIndex = enterpriseInfos.size();
			for (int i = 0; i < enterpriseInfos.size(); i++) {
				if (enInfo.getRecid().equals(enterpriseInfos.get(i).getRecid())) {// 循环查找应该更新的那条企业信息
					cycleIndex = i;
					if (!enInfo.isHasCollected()) {// 如果取消了收藏state为false，把对应的那条企业信息remove掉
						enterpriseInfos.remove(i);
					}
				}

			}
			// Adds only when the enterprise is collected and was not found; e.g. size 5 with no
			// match keeps cycleIndex 5 and appends it as the sixth row.
			if (enInfo.isHasCollected() && cycleIndex == enterpriseInfos.size()) {// 如果更新的那条收藏信息不在集合中，add到集合中
				enterpriseInfos.add(enInfo);
			}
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

}
