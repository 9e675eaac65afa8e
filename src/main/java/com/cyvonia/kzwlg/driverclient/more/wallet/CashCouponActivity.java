/*
 * Shows the driver's cash coupons: a count line taken first from the "cashcoupon" extra, a totals
 * line, and a paged coupon list. onCreate starts GetMyCashCouponTask for the counts and
 * GetCashCouponListTask for the first page, and both report to the same mHandler. REFRESH_DATA
 * carries counts and amounts in the message bundle, REFRESH_LIST carries a list and a "hasmore"
 * flag, and STOP_PROGRESS ends the loading state. isListLoading allows one list request at a time,
 * and isListRefresh decides whether the next list replaces or extends couponList.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.adapter.CouponListAdapter;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.CouponInfo;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetCashCouponListTask;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetMyCashCouponTask;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;

/**
 * 我的现金劵：可用张数和金额，现金劵列表
 */
public class CashCouponActivity extends Activity {

	public static final int REFRESH_LIST = 1;
	public static final int STOP_PROGRESS = 2;
	/**
	 * 100 keeps the counts code distinct from the list codes 1 and 2 on the shared handler.
	 */
	public static final int REFRESH_DATA = 100;

	private TextView tv_enable, tv_total;
	private XListView mListView;
	private CouponListAdapter mAdapter;
	private ArrayList<CouponInfo> couponList = new ArrayList<CouponInfo>();
	private ProgressDialog progressDialog;
	private SJYZApp mApp;
	/** 本次请求是否从第一页开始 */
	private boolean isListRefresh = true;
	/** 列表请求是否正在进行 */
	private boolean isListLoading = false;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				Bundle data = msg.getData();
				// Replaces the count placeholder set in onCreate with the count and the formatted
				// amount.
				showCount(data.getInt("enablecount"), data.getDouble("enableamount"));
				// Example: couponcount 5 and amount 30 give "累计获得5张，共", then 30 formatted by
				// price_Format, then "元".
				tv_total.setText("累计获得" + data.getInt("couponcount") + "张，共"
						+ DecimalFormatUtil.price_Format.format(data.getDouble("amount")) + "元");
				break;
			case STOP_PROGRESS:
				// Any STOP_PROGRESS on this handler clears isListLoading and stops both
				// indicators, whichever task sent it.
				Helper.hideProgress(progressDialog, CashCouponActivity.this);
				isListLoading = false;
				mListView.stopRefresh();
				mListView.stopLoadMore();
				break;
			case REFRESH_LIST:
				ArrayList<CouponInfo> list = (ArrayList<CouponInfo>) msg.obj;
				if (isListRefresh) {
					couponList = list;
				} else {
					couponList.addAll(list);
				}
				// The adapter was built on the initial empty list, and after a refresh it is
				// pointed at the new list object.
				mAdapter.updateList(couponList);
				mListView.setPullLoadEnable(msg.getData().getBoolean("hasmore", false));
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(CashCouponActivity.this, msg.obj.toString());
				}
				break;
			}
			// Returning true marks the message handled, so the Handler's own handleMessage is
			// skipped.
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cash_coupon);
		mApp = (SJYZApp) getApplication();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = mApp.getProportion().titleH;
		((ImageView) findViewById(R.id.img_titleback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_enable = (TextView) findViewById(R.id.tv_enable);
		tv_total = (TextView) findViewById(R.id.tv_total);
		// 钱包页带来的可用张数，先显示
		tv_enable.setText("可用" + getIntent().getIntExtra("cashcoupon", 0) + "张");
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(false);
		mAdapter = new CouponListAdapter(this, couponList);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestList(true);
			}

			@Override
			public void onLoadMore() {
				requestList(false);
			}
		});
		// Helper.showProgress gets the still-null field, and its return value becomes
		// progressDialog.
		progressDialog = Helper.showProgress(this, progressDialog, 1);
		// The counts request and the first list page are sent back to back without waiting for
		// each other.
		new GetMyCashCouponTask(this, mHandler, null).execute(mApp.getDeviceId_2());
		requestList(true);
	}

	private void showCount(int count, double amount) {
		tv_enable.setText("可用" + count + "张，共" + DecimalFormatUtil.price_Format.format(amount) + "元");
	}

	private void requestList(boolean refresh) {
		// While a list request runs, a new gesture is dropped and its indicator is stopped right
		// away, so the header or footer doesn't keep spinning with no request behind it.
		if (isListLoading) {
			if (refresh) {
				mListView.stopRefresh();
			} else {
				mListView.stopLoadMore();
			}
			return;
		}
		isListLoading = true;
		isListRefresh = refresh;
		// Only an offset is passed: 0 on refresh, otherwise the number of coupons already shown.
		new GetCashCouponListTask(this, mHandler, null).execute(refresh ? 0 : couponList.size());
	}
}
