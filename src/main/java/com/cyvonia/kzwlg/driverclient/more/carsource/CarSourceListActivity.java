/*
 * Shows the user's reported car-source records as a pull-to-refresh list in pages of 20, where
 * each row can be swiped open to delete it. refreshList or onLoadMore sets startIndex and calls
 * requestData, and GetCarSourceListTask replies to mHandler. updataView then either replaces
 * carSourceList or appends to it, and rebinds CarSourceAdapter. Deleting runs the other way: the
 * adapter's confirm dialog posts the record id to adapterHandler, which starts DelRouteTask.
 * DelRouteTask replies to deleteHandler, which removes the record from carSourceList. The handlers
 * and listeners share carSourceList, startIndex, runRequest and serverTime, and all of them run on
 * the main thread.
 */
package com.cyvonia.kzwlg.driverclient.more.carsource;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.carsource.bean.CarSourceBean;
import com.cyvonia.kzwlg.driverclient.more.carsource.task.GetCarSourceListTask;
import com.cyvonia.kzwlg.driverclient.more.myroute.task.DelRouteTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.SwipeLayout;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.implments.SwipeItemMangerImpl.Mode;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.ui.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 车源上报记录
 *
 */
public class CarSourceListActivity extends Activity {

	private XListView xListView;
	private ImageView img_titleBack;
	private TextView tv_title;
	private LinearLayout nodataLayout;

	/*
	 * 判断数据加载线程是否执行状态
	 */
	private boolean runRequest = false;

	/*
	 * 请求数据的起始位置
	 */
	private int startIndex = 0;

	private ProgressDialog progressDialog;

	/*
	 * 保存当前页面的所有数据
	 */
	private ArrayList<CarSourceBean> carSourceList = new ArrayList<CarSourceBean>();

	/*
	 * 处理服务器返回数据
	 */
	private Handler mHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every reply clears the busy flag, including the 111 message that only hides the
			// dialog, so a new refresh or load-more can start.
			runRequest = false;
			switch (msg.what) {
			case 0:// 数据获取成功
				Bundle data = msg.getData();
				// The time the server sends back drives the relative time labels and the refresh
				// label. When the bundle has no "time" entry, the device clock is used instead.
				serverTime = data.getLong("time", System.currentTimeMillis());
				ArrayList<CarSourceBean> tempList = (ArrayList<CarSourceBean>) msg.obj;
				boolean hasMoreListData = data.getBoolean("hasmore", false);
				// Whether this page replaces the list or is appended to it depends on startIndex,
				// which was set before the request went out.
				updataView(tempList, hasMoreListData);
				break;
			case 2:// 异常
				if (msg.obj != null) {
					T.showShort(CarSourceListActivity.this, msg.obj.toString());
				}
				// On an error the list view stays visible and the no-data layout is hidden, even
				// when nothing has loaded yet. Only the refresh and load-more indicators are
				// stopped.
				xListView.setVisibility(View.VISIBLE);
				nodataLayout.setVisibility(View.GONE);
				onFinishLoad();
				break;
			case 111:
				// This message only hides the progress dialog shown at start-up; it does not touch
				// the list.
				Helper.hideProgress(progressDialog, CarSourceListActivity.this);
				break;
			}
			return true;
		}
	});
	private SJYZApp app;
	private long serverTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xlistview_normal);
		app = (SJYZApp) getApplication();
		// The application's cached server time is the best first guess. A non-positive value means
		// it was never set, so the device clock is used until a response arrives.
		serverTime = app.getServerTime();
		if (serverTime <= 0L) {
			serverTime = System.currentTimeMillis();
		}
		initUI();
		// The dialog opened here is hidden only through the handler's 111 message; a data or error
		// reply alone leaves it open.
		progressDialog = Helper.showProgress(this, progressDialog, 1);
		refreshList();
	}

	private void initUI() {
		LayoutProportion layoutProportion = app.getProportion();
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;

		img_titleBack = (ImageView) findViewById(R.id.img_titleback);
		img_titleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		xListView = (XListView) findViewById(R.id.listview);
		nodataLayout = (LinearLayout) findViewById(R.id.layout_error);
		xListView.setDividerHeight(0);
		xListView.setXListViewListener(new ListViewListener());
		tv_title.setText("上报记录");
		nodataLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (progressDialog != null) {
					progressDialog = Helper.showProgress(
							CarSourceListActivity.this, progressDialog, 1);
				} else {
					progressDialog.show();
				}
				refreshList();
			}
		});
		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// List positions are shifted by one from carSourceList, so position 1 maps to
				// index 0. Position 0, and any position past the last record, is ignored.
				if ((position - 1) < 0
						|| (position - 1) >= carSourceList.size()) {
					return;
				}
				String city1 = carSourceList.get(position - 1).getStartCity();
				String city2 = carSourceList.get(position - 1).getEndCity();
				if (!TextUtils.isEmpty(city1) && !TextUtils.isEmpty(city2)) {
					// Tapping a row only shows its route as a toast and closes its swipe menu.
					// This happens only when both cities are present.
					T.showLong(CarSourceListActivity.this,  city1 + " ↔ " +  city2);
					if (carsourceAdapter != null) {
						carsourceAdapter.closeItem(position - 1);
					}
				}
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		runRequest = true;
		// Asks for 20 records starting at offset startIndex, and the result is delivered to
		// mHandler.
		new GetCarSourceListTask(this, mHandler, null).getRecords(20, startIndex);
	}

	/**
	 * 处理响应数据，并刷新页面
	 *
	 * @param list
	 *            数据
	 * @param hasMoreListData
	 *            是否还有更多数据
	 */
	private void updataView(ArrayList<CarSourceBean> list,
			boolean hasMoreListData) {
		// Pull-up loading stays enabled only while the server reports more data.
		xListView.setPullLoadEnable(hasMoreListData);
		if (startIndex == 0) {// 首次加载数据的情况
			// After a refresh, carSourceList and the adapter hold the same list object. Later
			// appends through carSourceList are therefore already in the adapter's data.
			carSourceList = list;
			if (carsourceAdapter == null) {
				carsourceAdapter = new CarSourceAdapter(CarSourceListActivity.this, list, serverTime, adapterHandler);
				carsourceAdapter.setMode(Mode.Single);
			} else {
				// The adapter's clock is updated only on a refresh; pages appended later are
				// labelled with the time of the last refresh.
				carsourceAdapter.serverTime = serverTime;
				carsourceAdapter.updateList(list);
			}
			carsourceAdapter.closeAllItem();
			// Setting the adapter again resets the scroll position. This is why the load-more
			// branch then scrolls back.
			xListView.setAdapter(carsourceAdapter);
		} else {// 上拉加载更多的情况
			carSourceList.addAll(list);
			if (carsourceAdapter == null) {
				carsourceAdapter = new CarSourceAdapter(CarSourceListActivity.this, carSourceList, serverTime, adapterHandler);
				carsourceAdapter.setMode(Mode.Single);
			} else {
				carsourceAdapter.updateList(carSourceList);
			}
			carsourceAdapter.closeAllItem();
			xListView.setAdapter(carsourceAdapter);
			// Scrolls to the first record of the new page. For example, after a first page of 20,
			// startIndex is 20, so row 20 is selected.
			xListView.setSelection(startIndex);
		}
		// The size is checked after merging, so an empty later page still shows the records that
		// are already loaded.
		if (carSourceList.size() == 0) {
			xListView.setVisibility(View.GONE);
			nodataLayout.setVisibility(View.VISIBLE);
		} else {
			xListView.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
		}
		onFinishLoad();
	}

	/**
	 * 重新刷新列表
	 */
	private void refreshList() {
		startIndex = 0;
		requestData();
	}

	/**
	 * 停止刷新，并设置刷新时间
	 */
	protected void onFinishLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// The refresh label shows the server time of the latest successful response, or the
		// start-up value.
		xListView.setRefreshTime(Helper.formatTimeMMddHHmm(serverTime));
		runRequest = false;
	}

	/*
	 * 上拉、下拉刷新的点击事件
	 */
	protected class ListViewListener implements IXListViewListener {

		@Override
		public void onRefresh() {
			// Pulls that arrive while a request is still running are dropped instead of queued.
			if (!runRequest) {
				refreshList();
			}
		}

		@Override
		public void onLoadMore() {
			if (!runRequest) {
				runRequest = true;
				// The next page starts after the records already held. Two full pages give an
				// offset of 40.
				startIndex = carSourceList.size();
				requestData();
			}
		}

	}

	private CarSourceAdapter carsourceAdapter;

	/**
	 * Feeds the records to the swipe list. BaseSwipeAdapter calls generateView for new rows and
	 * fillValues for recycled rows, and both go through getInfoView. When a delete is confirmed,
	 * the adapter posts the record id to the handler it was given.
	 */
	public class CarSourceAdapter extends BaseSwipeAdapter {

		private List<CarSourceBean> cBeans = new ArrayList<CarSourceBean>();
		private LayoutInflater inflater;
		private long serverTime;
		private Context context;
		private Handler handler;

		public void updateList(ArrayList<CarSourceBean> list) {
			// Stores the caller's list reference and redraws the rows from it.
			cBeans = list;
			notifyDataSetChanged();
		}

		public CarSourceAdapter(Context context, List<CarSourceBean> cBeans, long serverTime, Handler handler) {
			this.cBeans = cBeans;
			// When the context is null, the inflater stays unset, so rows can only be bound into
			// views that already exist.
			if (context != null) {
				inflater = LayoutInflater.from(context);
			}
			this.serverTime = serverTime;
			this.context = context;
			this.handler = handler;
		}

		@Override
		public int getCount() {
			return cBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return cBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getInfoView(int position, View convertView) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				int res = R.layout.item_carsource;
				// This branch runs only when generateView passes null; fillValues always passes an
				// existing row that carries its ViewHolder tag.
				convertView = inflater.inflate(res, null);
				holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
				holder.tv_to = (TextView) convertView.findViewById(R.id.tv_to);
				holder.tv_returntrip = (TextView) convertView.findViewById(R.id.tv_returntrip);
				holder.tv_publishTime = (TextView) convertView.findViewById(R.id.tv_publishTime);
				holder.tv_departTime = (TextView) convertView.findViewById(R.id.tv_departTime);

				holder.paddingLine = (LinearLayout) convertView.findViewById(R.id.paddingLine);
				holder.allLine = (LinearLayout) convertView.findViewById(R.id.allLine);
				holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.deleteLayout);
				holder.swipe_route = (SwipeLayout) convertView.findViewById(R.id.swipe_route);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CarSourceBean cBean = cBeans.get(position);
			holder.tv_from.setText(cBean.getStartCity());
			holder.tv_to.setText(cBean.getEndCity());
			if (cBean.isReturnTrip()) {
				holder.tv_returntrip.setVisibility(View.VISIBLE);
			} else {
				holder.tv_returntrip.setVisibility(View.GONE);
			}

			// The shared time helper's wording is reused, with "发布" (published) replaced by "上报"
			// (reported).
			String publishStr = Helper.getSupplyCreateTimeStr(cBean.getPublishTime(), serverTime).replaceAll("发布", "上报");
			holder.tv_publishTime.setText(publishStr);
			holder.tv_departTime.setText(Helper.getDateCompareCurrentY(
					cBean.getDepartTime(), serverTime) + "发车");

			// Only the last row shows the full-width bottom line; every other row shows the inset
			// separator.
			if (position == cBeans.size() - 1) {
				holder.allLine.setVisibility(View.VISIBLE);
				holder.paddingLine.setVisibility(View.GONE);
			} else {
				holder.allLine.setVisibility(View.GONE);
				holder.paddingLine.setVisibility(View.VISIBLE);
			}

			// A new listener is set on each bind so that it captures this row's record, not the
			// record from the row's earlier use.
			holder.deleteLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A record without an id cannot be sent to the delete request, so the user is
					// told instead.
					if (TextUtils.isEmpty(cBean.getRecid())) {
						T.showShort(context, "暂时无法删除该条车源记录");
					} else {
						showDeleteDialog(cBean.getRecid());
					}
				}
			});

			holder.swipe_route.setSwipeEnabled(true);
			return convertView;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe_route;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			View convertView = getInfoView(position, null);
			return convertView;
		}

		@Override
		public void fillValues(int position, View convertView) {
			getInfoView(position, convertView);
		}

		private MaterialDialog whiteDialog;
		/**
		 * Builds a non-cancelable yes/no dialog. "Yes" sends a message whose what is 0 and whose
		 * obj is the record id, which in this activity goes to adapterHandler. "No" only closes
		 * the dialog.
		 */
		private void showDeleteDialog(final String id) {
			if (context != null) {
				whiteDialog = new MaterialDialog(context,
					false);
				whiteDialog.setTitle("提示信息");
				whiteDialog.setMessage("是否删除该条车源  ?");
				whiteDialog.setConfirmBtnText("是");
				whiteDialog.setCancelBtnText("否");
				whiteDialog.setCancelable(false);
				whiteDialog.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						whiteDialog.dismiss();
						Message msg = new Message();
						msg.obj = id;
						if (handler != null) {
							handler.sendMessage(msg);
						}
					}
				});
				whiteDialog.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						whiteDialog.dismiss();
					}
				});
				whiteDialog.showDialog();
			}
		}

		private class ViewHolder {
			public LinearLayout deleteLayout;
			public SwipeLayout swipe_route;
			private LinearLayout paddingLine;
			private LinearLayout allLine;
			private TextView tv_from;
			private TextView tv_to;
			private TextView tv_returntrip;
			private TextView tv_publishTime;
			private TextView tv_departTime;
		}
	}

	/**
	 * Replaces any open dialog with a style-2 progress dialog, then sends the delete request for
	 * the chosen record id. The reply goes to deleteHandler.
	 */
	private Handler adapterHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, CarSourceListActivity.this);
			progressDialog = Helper.showProgress(CarSourceListActivity.this,
					progressDialog, 2);
			String recid = (String) msg.obj;
			new DelRouteTask(CarSourceListActivity.this, deleteHandler, null).doRequest(recid);
			return false;
		}
	});
	
	private Handler deleteHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Code 101 means the delete succeeded and obj holds the id. Only the first matching
			// record is removed.
			if (msg.what == 101) {
				String recid = (String)msg.obj;
				for (int i = 0; i < carSourceList.size(); i++) {
					if (recid.equals(carSourceList.get(i).getRecid())) {
						carSourceList.remove(i);
						break;
					}
				}
				if (carsourceAdapter == null) {
					carsourceAdapter = new CarSourceAdapter(CarSourceListActivity.this, carSourceList, serverTime, adapterHandler);
					carsourceAdapter.setMode(Mode.Single);
				} else {
					// The adapter is redrawn from the shrunk list, and every swipe menu is closed.
					carsourceAdapter.updateList(carSourceList);
				}
				carsourceAdapter.closeAllItem();
			} else {
				// Any other code is a failure; its message is shown when one was given.
				String message = (String)msg.obj;
				if (msg.obj != null) {
					T.showShort(CarSourceListActivity.this, message);
				}
			}
			// The delete progress dialog is hidden for both success and failure.
			Helper.hideProgress(progressDialog, CarSourceListActivity.this);
			return false;
		}
	});
}
