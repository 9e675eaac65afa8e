/*
 * Shows a paged, pull-to-refresh list of enterprises loaded by GetEnterpriseList, and an error
 * panel when a request fails or returns nothing. Every fetch (resume, pull refresh, tap on the
 * error panel, load more) reports back through mHandler. mHandler hides the progress dialog, then
 * either merges the page through updataView or shows the error text. The requesters and updataView
 * share startIndex: zero means replace the list, and any other value means append. needRequest
 * makes onResume fetch only until the first success; after that the cached list is shown again
 * unless setNeedRequest(true) is called.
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
 *添加我的企业-我的伙伴列表
 */
public class AddMeFragment extends Fragment{
	private SJYZApp mApp;
	private ProgressDialog progressDialog;
	private MyAdapter mAdapter;
	private XListView mListView;
	private int width;
	/**
	 * Rows shown by the adapter. A first-page result replaces this reference outright; later pages
	 * are appended to it.
	 */
	private ArrayList<EnterpriseInfo> enterpriseInfos = new ArrayList<EnterpriseInfo>();
	private int startIndex = 0; // 读取数据的开始位置 默认从第一条开始
	/**
	 * Starts true and is cleared by the first successful response, so later onResume calls redraw
	 * from the cached list instead of refetching.
	 */
	private boolean needRequest = true;
	/**
	 * Last "hasmore" flag from the response. It is kept so onResume can restore the load-more
	 * footer state without a new request.
	 */
	private boolean hasMore = false;
	private LinearLayout layout_error;
	private  final String TVMSG_ERROR = "对不起，没有查到相关信息";
	private  final String TVMSG_NORECORD = "无相关信息";
	private TextView sorry_textview;
	/**
	 * Timestamp of the last successful load, formatted as month/day and time, and shown in the
	 * list header.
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
	 * Ends any running refresh or load-more animation, then merges the page according to
	 * startIndex and toggles between the list and the error panel. It is called only from mHandler
	 * on success.
	 */
	private void updataView(ArrayList<EnterpriseInfo> list ,boolean hasMore){	
		mListView.stopRefresh();
		mListView.stopLoadMore();
		listRefreshTime = DateUtil.getTimeStamp(new Date(), "MM/dd HH:mm:ss");
		mListView.setRefreshTime(listRefreshTime);
		mListView.setPullLoadEnable(hasMore);
		// startIndex was reset to 0 by a refresh, resume or retry, so the new page replaces
		// everything loaded before.
		if (startIndex == 0) {
			enterpriseInfos = list;
			if (mAdapter == null) {
				mAdapter = new MyAdapter(getActivity(), enterpriseInfos);
			} else {
				// The existing adapter is pointed at the new list and notified instead of being
				// rebuilt.
				mAdapter.updateList(enterpriseInfos);
			}
			mListView.setAdapter(mAdapter);

		} else {
			
			// Load-more path: onLoadMore set startIndex to the old size, so the page is appended
			// after the existing rows.
			enterpriseInfos.addAll(list);
			if (mAdapter == null) {
				mAdapter = new MyAdapter(getActivity(), enterpriseInfos);
			} else {
				mAdapter.updateList(enterpriseInfos);
			}
			mListView.setAdapter(mAdapter);
			// Keeps the first new row in view. For example, with 20 rows loaded, startIndex is 20
			// and row 20 is selected after the append.
			mListView.setSelection(startIndex);
		}
		// An empty result on the first page, or an empty list overall, shows the no-record text
		// instead of an empty list.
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
		// Fetches from the start while no successful load has happened yet. Otherwise it
		// reattaches the cached adapter, or shows the error panel if nothing was cached.
		if (needRequest) {
			progressDialog = Helper.showProgress(getActivity(), progressDialog,
					1);
			startIndex = 0;
			new GetEnterpriseList(mApp, mHandler, null).doRequest(startIndex,
					20, 2);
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
	 * Replaces every cached entry whose recid equals the given one's. Duplicates are all replaced,
	 * and an empty list is left untouched. enInfo and its recid must be non-null.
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
	 * Holds the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tv_name;
		public ImageView img_logo;
		public TextView tv_address;
	}

	public static final int REFRESH_DATA = 1;

	public static final int STOP_PROGRESS = 2;

	/**
	 * Receives GetEnterpriseList results on the thread that created the fragment. what 0 carries
	 * the page list in obj and a "hasmore" boolean in the data bundle; STOP_PROGRESS carries an
	 * error string in obj.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Runs for every message, so the dialog closes on both success and error.
			Helper.hideProgress(progressDialog, AddMeFragment.this.getActivity());

			switch (msg.what) {
			case 0:
				needRequest = false;
				ArrayList<EnterpriseInfo> tempList = (ArrayList<EnterpriseInfo>) msg.obj;
				Bundle bundle = msg.getData();
				hasMore = bundle.getBoolean("hasmore");
				updataView(tempList, hasMore);

				break;

			// On failure the cached rows are not cleared, but the list is hidden behind the error
			// panel with the lookup-failed text.
			case STOP_PROGRESS:
				String str = (String) msg.obj;
				sorry_textview.setText(TVMSG_ERROR);
				T.showShort(AddMeFragment.this.getActivity(), str);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				showErrorPage();

				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	/**
	 * Pull-down refresh starts over from index 0 with a progress dialog. Load more continues after
	 * the rows already held and shows no dialog.
	 */
	private class ListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			progressDialog = Helper.showProgress(getActivity(),
					progressDialog, 1);
			startIndex = 0;
			new GetEnterpriseList(mApp, mHandler, null).doRequest(startIndex,
					20, 2);
		}

		@Override
		public void onLoadMore() {
			// The next page starts at the current row count; the first loaded page sets the 0
			// start.
			startIndex = enterpriseInfos.size();
			new GetEnterpriseList(mApp, mHandler, null).doRequest(startIndex,
					20, 2);
		}

	}
	
	/**
	 * Binds each enterprise to an item row with its logo, name and address. A click opens its
	 * detail screen with the entry passed as the "data" extra.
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
		/**
		 * Swaps the backing list and redraws. updataView uses this to reuse the adapter instead of
		 * creating a new one.
		 */
		public void updateList(List<EnterpriseInfo> list){
			this.list = list;
			this.notifyDataSetChanged();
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
				// A null convertView means there is no recycled row, so one is inflated and its
				// holder is attached as the tag.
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
				// An entry with no avatar id gets the default icon. Otherwise ImageLoader fills
				// the view from the id.
				if(TextUtils.isEmpty(data.getAvatarFid())){
					viewHolder.img_logo.setImageResource(R.drawable.hyxx_tx_icon);
				}else{
					ImageLoader mImageLoader = new ImageLoader(context);
					mImageLoader.loadImage(data.getAvatarFid(), viewHolder.img_logo);
				}
				viewHolder.tv_address.setText(data.getAddress());
				viewHolder.tv_name.setText(data.getName());
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								EnterpriseInfoDetailActivity.class);
						intent.putExtra("data", data);
						// Launched from the activity with request code 1001, so the result goes to
						// the activity, not to this fragment.
						getActivity().startActivityForResult(intent,1001);
					}
				});
			}

			return convertView;
		}


	}
	/**
	 * showErrorPage and showListView always set both views, so exactly one of them is visible.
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
	 * Retry by tapping the error panel: the same first-page request as a pull refresh.
	 */
	private class ErrorLayoutOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			progressDialog = Helper.showProgress(getActivity(),
					progressDialog, 1);
			startIndex = 0;
			new GetEnterpriseList(mApp, mHandler, null).doRequest(startIndex,
					20, 2);
		}
		
	}
}
