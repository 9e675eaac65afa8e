/*
 * Lists the driver's coupons page by page on an XListView with refresh and load-more. Each
 * requestData call builds a one-off Handler that captures that call's refresh flag. When the
 * request's message arrives, it writes the flag into isListRefresh and forwards the message to
 * mHandler, so the choice between replacing and appending follows the request that produced the
 * data. mHandler swaps or extends couponList on REFRESH_DATA and ends the loading state on
 * STOP_PROGRESS. No busy flag is kept, so overlapping requests can both deliver.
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

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.adapter.CouponListAdapter;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.CouponInfo;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetCouponListTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;

/**
 * 我的优惠劵
 */
public class CouponListActivity extends Activity {

	/**
	 * Codes the shared mHandler switches on, as forwarded from each request handler.
	 */
	public static final int REFRESH_DATA = 1;
	public static final int STOP_PROGRESS = 2;

	private XListView mListView;
	private CouponListAdapter mAdapter;
	private ArrayList<CouponInfo> couponList = new ArrayList<CouponInfo>();
	private ProgressDialog progressDialog;
	private SJYZApp mApp;
	/** 本次请求是否从第一页开始 */
	private boolean isListRefresh = true;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_PROGRESS:
				Helper.hideProgress(progressDialog, CouponListActivity.this);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				break;
			case REFRESH_DATA:
				ArrayList<CouponInfo> list = (ArrayList<CouponInfo>) msg.obj;
				// isListRefresh was set by the forwarding handler just before this message reached
				// here.
				if (isListRefresh) {
					couponList = list;
				} else {
					couponList.addAll(list);
				}
				// The adapter was built on the initial empty list; after a refresh it is pointed
				// at the new list object.
				mAdapter.updateList(couponList);
				mListView.setPullLoadEnable(msg.getData().getBoolean("hasmore", false));
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(CouponListActivity.this, msg.obj.toString());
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
		setContentView(R.layout.activity_coupon_list);
		mApp = (SJYZApp) getApplication();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = mApp.getProportion().titleH;
		((ImageView) findViewById(R.id.img_titleback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(false);
		mAdapter = new CouponListAdapter(this, couponList);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestData(true);
			}

			@Override
			public void onLoadMore() {
				requestData(false);
			}
		});
		// The dialog is hidden on STOP_PROGRESS.
		progressDialog = Helper.showProgress(this, progressDialog, 1);
		requestData(true);
	}

	private void requestData(final boolean refresh) {
		// Built on the thread that calls requestData, which here is the UI thread, so its messages
		// are handled there.
		Handler requestHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The flag is set when the message is delivered, not when the request is sent, so
				// overlapping requests each apply their own flag. A load-more answered after a
				// refresh still appends.
				isListRefresh = refresh;
				// dispatchMessage runs mHandler's callback right away on this thread instead of
				// queueing the message again.
				mHandler.dispatchMessage(msg);
				return true;
			}
		});
		// The offset is 0 on refresh and otherwise the current coupon count. With 20 coupons
		// loaded, the next page starts at 20.
		new GetCouponListTask(this, requestHandler, null).execute(refresh ? 0 : couponList.size());
	}
}
