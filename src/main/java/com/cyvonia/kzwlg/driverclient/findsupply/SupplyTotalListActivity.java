/*
 * Screen that lists supply route summaries. On creation it first asks for the device location, and
 * once the location callback fires it loads the summary list with GetSupplyTotalListTask, which is
 * handed mHandler. mHandler is also registered on the application object so other screens can ask
 * for a refresh, and it routes load results, deletions, navigation to details and toasts. The
 * requestRunning flag keeps at most one list request pending; a success or failure message clears
 * it. Leaving through the back key or the title back image unregisters the handler before
 * finishing.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.GoodsNeedInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.adapter.SupplyTotalListAdapter;
import com.cyvonia.kzwlg.driverclient.findsupply.task.GetSupplyTotalListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.implments.SwipeItemMangerImpl;
import com.cyvonia.kzwlg.location.BaiduLocation;
import com.cyvonia.kzwlg.location.LocationUtils;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class SupplyTotalListActivity extends Activity {
	/**
	 * Message codes for mHandler. REQUEST_LIST_DATA and FORRESULT_QUOTE_LIST both equal 2 but are
	 * used on different channels, one as Message.what and the other as an activity request code.
	 */
	public static final int REQUEST_LIST_DATA = 2;
	private static final int FORRESULT_INTENT_SUPPLY_DETAILS = 1;
	private static final int FORRESULT_QUOTE_LIST = 2;
	public static final int REQUEST_DATA_SUCCESS = 3;
	public static final int REQUEST_DATA_FAILED = 4;
	public static final int REFRESH_AFTER_DELETE = 5;
	public static final int INTENT_SUPPLY_DETAILS = 6; // 分类入口进入货源详情
	public static final int MSG_STOP_PROGRESS = 1;
	
	public SJYZApp app;
	private LayoutProportion layoutProportion;
	private XListView mListView;
	private ImageView img_titleback;
	private LinearLayout layout_error;
	/**
	 * List shown by the adapter; replaced on each successful load and edited in place by
	 * deleteItem.
	 */
	private ArrayList<GoodsNeedInfo> carStatusList;
	/**
	 * Server timestamp from the latest successful load, passed to the adapter and to the details
	 * screen.
	 */
	private long serverTime;
	private SupplyTotalListAdapter mAdapter;
	/**
	 * Set while a list request is pending, so requestListData ignores repeated calls.
	 */
	private boolean requestRunning = false;
	private ProgressDialog progressDialog;
	//locate the informed city
	private LocationUtils locutil;
	private BaiduLocation.ILocRetListener locRetListener;
	private RelativeLayout rl_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SJYZApp) this.getApplication();
		layoutProportion = app.getProportion();
		setContentView(R.layout.activity_supply_total_list);
		initView();
		// Lets other screens post REQUEST_LIST_DATA here; finishActivity clears it again.
		app.setSupplyTotalListHandler(mHandler);// 方便其他的请求完成以后，Refresh
		locRetListener = new LocFinishedListener();
		locutil = new LocationUtils(this);
		locutil.setLocRetListener(locRetListener);	//统一位置获取函数，locRetListener为接口。
		// The list load waits for this lookup: LocFinishedListener calls requestListData when it
		// completes.
		locutil.getBaiduLocationData();
		// progressDialog is created in initView, so this has to come after that call; the try
		// keeps a failure to show the dialog from aborting onCreate.
		try {
			progressDialog.setMessage("正在获取您的位置，请稍候...");
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.title);
		mListView = (XListView) findViewById(R.id.listview);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		layout_error.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestListData();
			}
		});
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		// Title bar height comes from the app's layout proportion settings.
		rl_title.getLayoutParams().height = layoutProportion.titleH;
		// No paging: the whole summary comes in one response and onLoadMore does nothing.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new SupplyListViewListener());
		mListView.setDividerHeight(0);// 用来隐藏分割线
		progressDialog = new ProgressDialog(this);
	}
	
	/**
	 * Returning false from this callback lets Handler's own handleMessage run as well, which does
	 * nothing here.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_LIST_DATA:
				requestListData();
				break;
			case REQUEST_DATA_SUCCESS:
				Bundle bundle = msg.getData();
				serverTime = bundle.getLong("servertime");
				// The list arrives in msg.obj and the server time in the data bundle under
				// servertime; a null or empty list shows the empty layout.
				carStatusList = (ArrayList<GoodsNeedInfo>) msg.obj;
				if (carStatusList != null && carStatusList.size() > 0) {
					setNoDataLayoutVisible(false);
					// The first result creates the adapter and attaches the item click listener;
					// later results only push new data into the existing adapter.
					if (mAdapter == null) {
						mAdapter = new SupplyTotalListAdapter(SupplyTotalListActivity.this,
								carStatusList, mHandler);
						mAdapter.updateServerTime(serverTime);
						mListView.setAdapter(mAdapter);
						mAdapter.setMode(SwipeItemMangerImpl.Mode.Single);
						mListView.setOnItemClickListener(new SupplyListItemOnClick());
					} else {
						mAdapter.updateServerTime(serverTime);
						mAdapter.updateList(carStatusList);
					}
				} else {
					setNoDataLayoutVisible(true);
				}
				// Stops the refresh and load-more indicators, stamps the refresh time and clears
				// requestRunning.
				onLoad();
				break;
			case REQUEST_DATA_FAILED:
				// On failure the empty layout appears, and tapping it retries; the guard is
				// released so that retry can run.
				setNoDataLayoutVisible(true);
				if (msg.obj != null) {
					showToast(msg.obj + "");
				}
				requestRunning = false;
				break;
			// The progress dialog is hidden only here.
			case MSG_STOP_PROGRESS:
				Helper.hideProgress(progressDialog,
						SupplyTotalListActivity.this);
				break;			
			case REFRESH_AFTER_DELETE:
				String recid = (String) msg.obj;
				// msg.obj holds the recid of the row to remove.
				deleteItem(recid);
				break;
			case INTENT_SUPPLY_DETAILS:
				// position indexes the goods list inside the GoodsNeedInfo in msg.obj, not
				// carStatusList.
				int position = msg.getData().getInt("position");
				GoodsNeedInfo info = (GoodsNeedInfo) msg.obj;
				Intent intent = new Intent(SupplyTotalListActivity.this,
						SupplyDetailsActivity.class);
				intent.putExtra("data", (Serializable) info.getGoodsList().get(position));
				intent.putExtra("servertime", serverTime);
				//货源报价简短详情标识
				intent.putExtra("intent_isFromList", true);
				intent.putExtra("intent_from", 1);
				intent.putExtra("position", position);
				startActivityForResult(intent, FORRESULT_INTENT_SUPPLY_DETAILS);
				break;
			// Shows msg.obj as a short toast when present.
			case 13715: // 显示消息提示
				if (msg.obj != null) {
					T.showShort(SupplyTotalListActivity.this,
							msg.obj + "");
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	
	/**
	 * 获取货源汇总列表数据
	 */
	private void requestListData() {
		// While a request is pending, calls from pull-to-refresh, the error layout or outside
		// refresh messages are dropped.
		if (!requestRunning) {
			try {
				progressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			requestRunning = true;
			// The task is given mHandler, whose REQUEST_DATA_SUCCESS and REQUEST_DATA_FAILED cases
			// end the request.
			new GetSupplyTotalListTask(this, mHandler, null).doRequest();
		}
	}

	
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(DateUtil.getTimeStamp(new Date(), "MM/dd HH:mm:ss"));
		requestRunning = false;
	}

	/**
	  * 删除指定 
	  * @param recid
	  */
	private void deleteItem(String recid) {
		// Nothing to do for an empty recid or before the first load.
		if (TextUtils.isEmpty(recid) || carStatusList == null) {
			return;
		}
		for (int i = 0; i < carStatusList.size(); i++) {
			if (recid.equals(carStatusList.get(i).getRecid())) {
				// The swipe item is closed before removal, while index i still points at this row;
				// breaking after the first match means the shifted indices are never read.
				mAdapter.closeItem(i);
				carStatusList.remove(i);
				mAdapter.updateList(carStatusList);
				// Deleting the last row swaps the list for the empty layout.
				if (carStatusList.size() == 0) {
					setNoDataLayoutVisible(true);
				}
				break;
			}
		}
	}
	
	/**
	  * 设置“无货源信息”界面的可视性
	  * @param isVisible true 显示
	  */
	private void setNoDataLayoutVisible(boolean isVisible) {
		if (isVisible) {
			mListView.setVisibility(View.GONE);
			layout_error.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			layout_error.setVisibility(View.GONE);
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for FORRESULT_QUOTE_LIST triggers a reload; results for
		// FORRESULT_INTENT_SUPPLY_DETAILS fall to default and change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORRESULT_QUOTE_LIST:
				mHandler.sendEmptyMessage(REQUEST_LIST_DATA);
				break;
			default:
				break;
			}
		}
	}
	
	
	private class LocFinishedListener implements BaiduLocation.ILocRetListener {
		@Override
		public void doSthAfterLoc(int locRet) {
			// locRet is not checked: the dialog text switches to the loading message and the list
			// is requested whatever the location outcome.
			try {
				progressDialog.setMessage("正在获取货源信息，请稍候...");
			} catch (Exception e) {
				e.printStackTrace();
			}
			requestListData();
		}

	}

	private class SupplyListItemOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {//position是从ListView的第一个可见的Item的position+1开始计算，所以需要减去1；
			// Example: tapping position 3 opens row index 2; position 0 and positions past the end
			// of the list are ignored.
			if (position > 0 && position - 1 < carStatusList.size()) {			
				Intent intent = new Intent();
				intent.setClass(SupplyTotalListActivity.this,
						SupplyListActivity.class);
				intent.putExtra("startcitycode",
						carStatusList.get(position - 1).getStartCityCode());
				intent.putExtra("endcitycode",
						carStatusList.get(position - 1).getEndCityCode());
				// A row with no recid is marked ToNationwide for the next screen.
				if (TextUtils.isEmpty(carStatusList.get(position - 1).getRecid())) {
					intent.putExtra("ToNationwide", true);
				}
				startActivity(intent);
				// The tapped row's swipe state is closed after the next screen is started.
				mAdapter.closeItem(position - 1);
			}
		}
	}

	/**
	  * ListView下拉、点击刷新监听器
	  *
	  */
	private class SupplyListViewListener implements XListView.IXListViewListener{

		@Override
		public void onRefresh() {
			requestListData();
		}

		@Override
		public void onLoadMore() {
			//不分页加载
		}
		
	}
	
	/**
	 * 在Handler中应调用该方法，实现和Activity相关的操作
	 */
	protected void showToast(String msg) {
		if (msg != null) {
			T.showShort(SupplyTotalListActivity.this, msg);
		}
	}
	
	private	void finishActivity(){
		// Unregistering first stops other screens from posting refresh messages to this finishing
		// activity.
		app.setSupplyTotalListHandler(null);
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is handled on key down and consumed, so the default back handling never runs and
		// finishActivity does the exit.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finishActivity();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
