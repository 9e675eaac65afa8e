/*
 * Shows the driver's wallet reward records as a paged XListView with month header rows inserted
 * between records of different months. GetRewardListTask fetches each page and reports back
 * through mHandler. REFRESH_DATA carries the records in msg.obj and "servertime"/"hasmore" in its
 * bundle. A refresh replaces the list, while load-more appends to it. runRequest blocks
 * overlapping requests, and the isDoResume flag makes onResume load the first page again after
 * each completed load.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.adapter.RewardListAdapter;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.RewardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetRewardListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;
import java.util.Calendar;

public class RewardListActivity extends Activity {
	private RewardListAdapter mAdapter;
	private XListView mListView;
	private SJYZApp mApp;
	private ProgressDialog progressDialog;
	private RelativeLayout rl_title;
	private LayoutProportion layoutProportion;
	/**
	 * Holds the records plus synthetic header items of type 2. updateList sets it to null before a
	 * refresh, and parseDealData recreates it.
	 */
	private ArrayList<RewardItem> rewardList = new ArrayList<RewardItem>();
	/**
	 * Set when onResume starts a load and cleared by onLoad. A resume during a pending request
	 * therefore starts nothing new.
	 */
	public boolean isDoResume = false;
	/**
	 * Refresh and load-more are ignored while this is true; STOP_PROGRESS, which ends every
	 * request, clears it.
	 */
	private boolean runRequest = false;
	/**
	 * True means the next REFRESH_DATA replaces the list; false means it appends.
	 */
	private boolean isListRefresh = true;
	public static final int REFRESH_DATA = 1;
	public static final int STOP_PROGRESS = 2;
	private ImageView img_titleback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_list);

		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();

		initView();
	}

	/**
	 * 初始化控件，绑定控件响应事件。
	 */
	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		mListView = (XListView) findViewById(R.id.listview);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		mListView.setDividerHeight(0);

		// Load-more stays off until a response reports hasmore.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new DealListListener());
		img_titleback.setOnClickListener(new ImgTitleBackOnClick());
	}

	private class ImgTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			RewardListActivity.this.finish();
		}
	}

	/**
	 * Starts a first-page load without checking runRequest, showing the progress dialog until
	 * onLoad hides it.
	 */
	private void initData() {
		progressDialog.show();
		isListRefresh = true;
		runRequest = true;
		requestData(0);
	}

	/**
	 * The task receives the device id, the record offset, and a page size of 20.
	 */
	private void requestData(int offset) {
		new GetRewardListTask(this, mHandler, null).execute(
				mApp.getDeviceId_2(), offset, 20);
	}

	public Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				runRequest = false;
				Bundle data = msg.getData();
				long nowTime = data.getLong("servertime");
				// A missing "servertime" reads as 0 from the Bundle. Any value under 1000 falls
				// back to the device clock, which the month and year grouping uses as "now".
				if (nowTime < 1000)
					nowTime = System.currentTimeMillis();
				boolean hasMore = data.getBoolean("hasmore", false);
				ArrayList<RewardItem> tempList = (ArrayList<RewardItem>) msg.obj;
				updateList(tempList, nowTime, hasMore);

				onLoad();
				break;

			case STOP_PROGRESS:
				runRequest = false;
				onLoad();
				break;

			// 提示消息
			case 13715:
				// Shows msg.obj as a toast when one is attached.
				if (msg.obj != null)
					displayToast(msg.obj.toString());
				break;
			}
			return false;
		}
	});

	// 列表项类型：0 普通，1 当月最后一条，2 月份标题
	private void parseDealData(ArrayList<RewardItem> deals, long nowTime) {
		if (rewardList == null) {
			rewardList = new ArrayList<RewardItem>();
		}
		for (int i = 0; i < deals.size(); i++) {
			RewardItem deal = deals.get(i);
			if (i == 0) {
				// When appending, the previous page's last row (marked type 1 by addDealItem) is
				// compared with the first new record. A different month keeps it as a month end
				// and adds a header. The same month turns it back to type 0.
				if (rewardList.size() != 0) {
					if (!isSameMonth(deal.getTime(), rewardList.get(
							rewardList.size() - 1).getTime())) {
						rewardList.get(rewardList.size() - 1).setItemType(1);
						RewardItem monthItem = new RewardItem();
						if (!isSameYear(deal.getTime(), nowTime)) {
							Calendar monthDate = Calendar.getInstance();
							monthDate.setTimeInMillis(deal.getTime());
							monthItem.setMonthStr(monthDate
									.get(Calendar.YEAR)
									+ "年"
									+ (monthDate.get(Calendar.MONTH) + 1)
									+ "月");
						} else {
							Calendar monthDate = Calendar.getInstance();
							monthDate.setTimeInMillis(deal.getTime());
							monthItem.setMonthStr(monthDate.get(Calendar.MONTH)
									+ 1 + "月");
						}
						monthItem.setItemType(2);
						rewardList.add(monthItem);

						addDealItem(i, deal, deals, nowTime);

					} else {
						rewardList.get(rewardList.size() - 1).setItemType(0);
						addDealItem(i, deal, deals, nowTime);
					}
				} else {
					// On a fresh list, records from nowTime's month get no header. An older first
					// record gets one.
					if (!isSameMonth(deal.getTime(), nowTime)) {
						RewardItem monthItem = new RewardItem();
						if (!isSameYear(deal.getTime(), nowTime)) {
							Calendar monthDate = Calendar.getInstance();
							monthDate.setTimeInMillis(deal.getTime());
							monthItem.setMonthStr(monthDate
									.get(Calendar.YEAR)
									+ "年"
									+ (monthDate.get(Calendar.MONTH) + 1)
									+ "月");
						} else {
							Calendar monthDate = Calendar.getInstance();
							monthDate.setTimeInMillis(deal.getTime());
							monthItem.setMonthStr(monthDate.get(Calendar.MONTH)
									+ 1 + "月");
						}
						monthItem.setItemType(2);
						rewardList.add(monthItem);

						addDealItem(i, deal, deals, nowTime);
					} else {

						addDealItem(i, deal, deals, nowTime);
					}
				}

			} else {
				addDealItem(i, deal, deals, nowTime);
			}

		}
	}

	/**
	 * Looks ahead one record: the same month gives type 0, while a change gives type 1 followed by
	 * a header for the next record's month. The batch's last record is always type 1, and the next
	 * page may revise it.
	 */
	private void addDealItem(int i, RewardItem deal,
			ArrayList<RewardItem> deals, long nowTime) {
		if (i != deals.size() - 1) {
			if (isSameMonth(deal.getTime(), deals.get(i + 1).getTime())) {
				deal.setItemType(0);
				rewardList.add(deal);
			} else {
				deal.setItemType(1);
				rewardList.add(deal);
				RewardItem monthItem = new RewardItem();
				if (!isSameYear(deals.get(i + 1).getTime(), nowTime)) {
					Calendar monthDate = Calendar.getInstance();
					monthDate.setTimeInMillis(deals.get(i + 1).getTime());
					monthItem.setMonthStr(monthDate.get(Calendar.YEAR) + "年"
							+ (monthDate.get(Calendar.MONTH) + 1) + "月");
				} else {
					Calendar monthDate = Calendar.getInstance();
					monthDate.setTimeInMillis(deals.get(i + 1).getTime());
					monthItem.setMonthStr(monthDate.get(Calendar.MONTH) + 1
							+ "月");
				}
				monthItem.setItemType(2);
				rewardList.add(monthItem);
			}
		} else {
			deal.setItemType(1);
			rewardList.add(deal);
		}
	}

	/**
	 * 两个时间比较是否是同一个月的
	 */
	private boolean isSameMonth(long time1, long time2) {
		// Comparing the year as well keeps March of two different years apart. Both fields use the
		// default calendar and time zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time1);
		int month1 = cal.get(Calendar.MONTH);
		int year1 = cal.get(Calendar.YEAR);

		cal.setTimeInMillis(time2);
		int month2 = cal.get(Calendar.MONTH);
		int year2 = cal.get(Calendar.YEAR);
		return month1 == month2 && year1 == year2;
	}

	/**
	 * 两个时间比较是否是同一年
	 */
	private boolean isSameYear(long time1, long time2) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time1);
		int year1 = cal.get(Calendar.YEAR);

		cal.setTimeInMillis(time2);
		int year2 = cal.get(Calendar.YEAR);
		return year1 == year2;
	}

	/**
	 * Load-more is enabled only when the server reports more records. The adapter is created on
	 * the first response and given the rebuilt list afterwards.
	 */
	private void updateList(ArrayList<RewardItem> list, long servertime,
			boolean hasMore) {
		mListView.setRefreshTime(Helper.formatTimeMMddHHmm(System
				.currentTimeMillis()));
		mListView.setPullLoadEnable(hasMore);
		if (isListRefresh) {
			// Clearing the list makes parseDealData compare the first record with nowTime instead
			// of with stale rows.
			rewardList = null;
			parseDealData(list, servertime);
			if (mAdapter == null) {
				mAdapter = new RewardListAdapter(this, rewardList, mHandler);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(rewardList);
			}
		} else {
			parseDealData(list, servertime);
			if (mAdapter == null) {
				mAdapter = new RewardListAdapter(this, rewardList, mHandler);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(rewardList);
			}
		}
	}

	private class DealListListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Ignored while a request is in flight; STOP_PROGRESS or REFRESH_DATA clears
			// runRequest.
			if (runRequest == false) {
				isListRefresh = true;
				runRequest = true;
				requestData(0);
			}
		}

		@Override
		public void onLoadMore() {
			if (runRequest == false) {
				isListRefresh = false;
				runRequest = true;
				// 月份标题不计入偏移
				int count = 0;
				for (RewardItem item : rewardList) {
					if (item.getItemType() != 2) {
						count++;
					}
				}
				requestData(count);
			}
		}

	}

	private void displayToast(String msg) {
		if (msg == null)
			return;
		T.showShort(this, msg);
	}

	/**
	 * Runs after every response. Clearing isDoResume here means the next onResume reloads the
	 * first page.
	 */
	private void onLoad() {
		isDoResume = false;
		mListView.setRefreshTime(Helper.formatTimeMMddHHmm(System
				.currentTimeMillis()));
		mListView.stopRefresh();
		mListView.stopLoadMore();
		Helper.hideProgress(progressDialog, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isDoResume) {
			isDoResume = true;
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
