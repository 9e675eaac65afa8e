/*
 * Lists the partner enterprises the user cooperates with in a paged, pull-to-refresh list, and
 * falls back to an error panel on failure or an empty result. Requests from resume, refresh, retry
 * and load more all go through GetEnterpriseList and come back via mHandler. mHandler closes the
 * progress dialog and hands each page to updataView, or shows the error text. startIndex tells
 * updataView whether to replace the list (0) or append to it. needRequest limits onResume to
 * fetching until one load succeeds, unless setNeedRequest(true) re-arms it.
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
import android.util.DisplayMetrics;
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

/**
 *合作参与-合作伙伴列表
 */
public class CooperationFragment extends Fragment {
	private SJYZApp mApp;
	private ProgressDialog progressDialog;
	private MyAdapter mAdapter;
	private XListView mListView;
	private int width;
	/**
	 * Rows backing the adapter. A first-page response replaces the reference; later pages are
	 * added to the end.
	 */
	private ArrayList<EnterpriseInfo> enterpriseInfos = new ArrayList<EnterpriseInfo>();
	private int startIndex = 0; // 读取数据的开始位置 默认从第一条开始
	/**
	 * Cleared on the first successful response; while false, onResume reuses cached rows instead
	 * of requesting again.
	 */
	private boolean needRequest = true;
	/**
	 * Saved "hasmore" value, so a resume without a request restores whether load more is enabled.
	 */
	private boolean hasMore = false;
	private LinearLayout layout_error;
	private  final String TVMSG_ERROR = "对不起，没有查到相关信息";
	private  final String TVMSG_NORECORD = "无相关信息";
	private TextView sorry_textview;
	/**
	 * Time of the last successful load, shown in the list header.
	 */
	private String listRefreshTime;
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

		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		mListView = (XListView) contet.findViewById(R.id.listview);
		layout_error = (LinearLayout) contet.findViewById(R.id.layout_error);
		mListView.setXListViewListener(new ListViewListener());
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
	 * Stops the header and footer animations, stamps the refresh time, then merges the page and
	 * picks which panel to show. A new adapter is built on every call, wrapping enterpriseInfos.
	 */
	private void updataView(ArrayList<EnterpriseInfo> list ,boolean hasMore){	
		mListView.stopRefresh();
		mListView.stopLoadMore();
		listRefreshTime = DateUtil.getTimeStamp(new Date(), "MM/dd HH:mm:ss");
		mListView.setRefreshTime(listRefreshTime);
		mListView.setPullLoadEnable(hasMore);
		// Zero means the request was a refresh, resume or retry, so the page becomes the whole
		// list.
		if (startIndex == 0) {
			enterpriseInfos = list;
			mAdapter = new MyAdapter(getActivity(), enterpriseInfos);
			mListView.setAdapter(mAdapter);
		} else {
			
			// Appends after the rows already held, because onLoadMore set startIndex to that
			// count.
			enterpriseInfos.addAll(list);
			mAdapter = new MyAdapter(getActivity(), enterpriseInfos);
			mListView.setAdapter(mAdapter);
			// Scrolls to the first appended row. For example, 40 rows before loading gives
			// setSelection(40).
			mListView.setSelection(startIndex);
		}
		// No rows at all shows the no-record message rather than an empty list.
		if (enterpriseInfos.size() == 0) {
			sorry_textview.setText(TVMSG_NORECORD);
			showErrorPage();
		} else {
			showListView();
		}
	}
	public void setNeedRequest(boolean needRequest){
		this.needRequest = needRequest;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the first visible resume, or one after setNeedRequest(true), hits the network;
		// others redraw from the cache or show the error panel.
		if (needRequest) {
			progressDialog = Helper.showProgress(getActivity(), progressDialog,
					1);
			startIndex = 0;
			new GetEnterpriseList(mApp, mHandler, null).doRequest(startIndex,
					20, 1);
		} else {
			if (mAdapter != null && enterpriseInfos.size() > 0) {
				mListView.setAdapter(mAdapter);
				if( TextUtils.isEmpty(listRefreshTime)){
					listRefreshTime = DateUtil.getTimeStamp(new Date(), "MM/dd HH:mm:ss");
				}
				mListView.setRefreshTime(listRefreshTime);
				mListView.setPullLoadEnable(hasMore);
				showListView();
			}else{
				showErrorPage();
			}
	  }
	}
	/**
	 * Overwrites each cached entry with the same recid as enInfo, including duplicates. It does
	 * nothing on an empty list and needs a non-null recid on enInfo.
	 */
	public void  updataEnterpriseInfo(EnterpriseInfo enInfo){
		if(enterpriseInfos.size() > 0){
			for(int i=0; i<enterpriseInfos.size(); i++){
				if(enInfo.getRecid().equals(enterpriseInfos.get(i).getRecid())){
					enterpriseInfos.set(i, enInfo);
				}
			}
		}
	}

	/**
	 * Caches a row's child views in its tag so a recycled row is rebound without lookups.
	 */
	class ViewHolder {
		public TextView tv_name;
		public ImageView img_logo;
		public TextView tv_address;
	}

	public static final int REFRESH_DATA = 1;

	public static final int STOP_PROGRESS = 2;

	/**
	 * Callback for GetEnterpriseList. Message 0 holds the page in obj and "hasmore" in its bundle;
	 * STOP_PROGRESS holds an error message string.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Called before the switch so the dialog closes whatever the outcome.
			Helper.hideProgress(progressDialog, CooperationFragment.this.getActivity());

			switch (msg.what) {
			case 0:
				needRequest = false;
				ArrayList<EnterpriseInfo> tempList = (ArrayList<EnterpriseInfo>) msg.obj;
				Bundle bundle = msg.getData();
				hasMore = bundle.getBoolean("hasmore");
				updataView(tempList, hasMore);

				break;

			// Shows the error toast, ends both pull animations and replaces the list view with the
			// error panel. The cached rows stay in memory.
			case STOP_PROGRESS:
				String str = (String) msg.obj;
				T.showShort(CooperationFragment.this.getActivity(), str);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				sorry_textview.setText(TVMSG_ERROR);
				showErrorPage();

				break;
			default:
				break;
			}
			// False lets the Handler continue with its own handleMessage.
			return false;
		}
	});

	/**
	 * Refresh resets to the first page under a progress dialog. Load more requests the rows after
	 * those held, without a dialog.
	 */
	private class ListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			progressDialog = Helper.showProgress(getActivity(),
					progressDialog, 1);
			startIndex = 0;
			new GetEnterpriseList(mApp, mHandler, null).doRequest(startIndex,
					20, 1);
		}

		@Override
		public void onLoadMore() {
			// The next request starts right after the last held row.
			startIndex = enterpriseInfos.size();
			new GetEnterpriseList(mApp, mHandler, null).doRequest(startIndex,
					20, 1);
		}

	}
	
	/**
	 * Renders each enterprise as a row with its logo, name and address. Tapping a row opens its
	 * detail activity with the entry as the "data" extra.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<EnterpriseInfo> list;

		public MyAdapter(Context context, ArrayList<EnterpriseInfo> list) {

			this.list = list;
			this.context = context;
			if (context != null)
				inflater = LayoutInflater.from(context);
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
				// Inflates and tags a holder only when no recycled row is offered.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = inflater.inflate(R.layout.collected_enlist_item, null);
					viewHolder.img_logo = (ImageView) convertView
						.findViewById(R.id.img_logo);
					viewHolder.tv_name = (TextView) convertView
							.findViewById(R.id.tv_name);
					viewHolder.tv_address = (TextView) convertView
							.findViewById(R.id.tv_address);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				viewHolder.tv_address.setText(data.getAddress());
				viewHolder.tv_name.setText(data.getName());
				// Without an avatar id the row shows the default icon; otherwise ImageLoader loads
				// it by id.
				if(TextUtils.isEmpty(data.getAvatarFid())){
					viewHolder.img_logo.setImageResource(R.drawable.hyxx_tx_icon);
				}else{
					ImageLoader mImageLoader = new ImageLoader(context);
					mImageLoader.loadImage(data.getAvatarFid(), viewHolder.img_logo);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								EnterpriseInfoDetailActivity.class);
						intent.putExtra("data", data);
						// Request code 1001 returns the result to the hosting activity rather than
						// this fragment.
						getActivity().startActivityForResult(intent,1001);
					}
				});
			}

			return convertView;
		}


	}
	/**
	 * These two helpers always toggle both views, keeping exactly one shown.
	 */
	private void showErrorPage(){
		mListView.setVisibility(View.GONE);
		layout_error.setVisibility(View.VISIBLE);
	}
	private void showListView(){
		mListView.setVisibility(View.VISIBLE);
		layout_error.setVisibility(View.GONE);
	}
	/**
	 * Tapping the error panel retries from the first page, the same as a pull refresh.
	 */
	private class ErrorLayoutOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			progressDialog = Helper.showProgress(getActivity(),
					progressDialog, 1);
			startIndex = 0;
			new GetEnterpriseList(mApp, mHandler, null).doRequest(startIndex,
					20, 1);
		}
		
	}
}
