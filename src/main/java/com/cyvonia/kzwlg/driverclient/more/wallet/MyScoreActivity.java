/*
 * Shows the driver's point total and a paged list of point records, starting with the total from
 * the Intent. Each requestData call raises requestSeq and wraps the reply in its own Handler,
 * which drops REFRESH_DATA from any older request and forwards everything else to mHandler.
 * mHandler updates the total, replaces or extends scoreList depending on isListRefresh, and
 * enables load-more from "hasmore". STOP_PROGRESS hides the dialog and stops the list's
 * indicators. ScoreAdapter reads the scoreList field directly, so swapping the list and calling
 * notifyDataSetChanged is enough to redraw.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.DetailRecord;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetScoreListTask;
import com.cyvonia.kzwlg.driverclient.util.DateFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;

import java.util.ArrayList;

/**
 * 我的积分：当前积分和积分明细
 */
public class MyScoreActivity extends Activity {

	/**
	 * Message codes that GetScoreListTask's replies are matched against in mHandler and in the
	 * per-request filter.
	 */
	public static final int REFRESH_DATA = 1;
	public static final int STOP_PROGRESS = 2;

	private TextView tv_total_score;
	private XListView mListView;
	private ScoreAdapter mAdapter;
	private ArrayList<DetailRecord> scoreList = new ArrayList<DetailRecord>();
	private ProgressDialog progressDialog;
	private SJYZApp mApp;
	/** 本次请求是否从第一页开始 */
	private boolean isListRefresh = true;
	/** 最近一次请求的序号，只处理该请求返回的列表 */
	private int requestSeq = 0;

	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case STOP_PROGRESS:
				Helper.hideProgress(progressDialog, MyScoreActivity.this);
				mListView.stopRefresh();
				mListView.stopLoadMore();
				break;
			case REFRESH_DATA:
				// The server total replaces the value taken from the Intent.
				tv_total_score.setText(msg.getData().getInt("score") + "分");
				ArrayList<DetailRecord> list = (ArrayList<DetailRecord>) msg.obj;
				// isListRefresh belongs to the latest request, and replies from older requests
				// never reach this point, so the mode always matches the page.
				if (isListRefresh) {
					scoreList = list;
				} else {
					scoreList.addAll(list);
				}
				// ScoreAdapter reads scoreList on each call, so a replaced reference shows up
				// after this notify.
				mAdapter.notifyDataSetChanged();
				mListView.setPullLoadEnable(msg.getData().getBoolean("hasmore", false));
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(MyScoreActivity.this, msg.obj.toString());
				}
				break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_score);
		mApp = (SJYZApp) getApplication();
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = mApp.getProportion().titleH;
		((ImageView) findViewById(R.id.img_titleback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_total_score = (TextView) findViewById(R.id.tv_total_score);
		// 钱包页带来的积分，先显示
		tv_total_score.setText(getIntent().getIntExtra("score", 0) + "分");
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setDividerHeight(0);
		mListView.setPullLoadEnable(false);
		mAdapter = new ScoreAdapter();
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
		progressDialog = Helper.showProgress(this, progressDialog, 1);
		requestData(true);
	}

	private void requestData(boolean refresh) {
		// Each call captures its own number. For example, a refresh gets seq 1 and a later
		// load-more gets seq 2, so the refresh's REFRESH_DATA is dropped if it arrives last.
		final int seq = ++requestSeq;
		isListRefresh = refresh;
		Handler requestHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Only REFRESH_DATA is filtered; STOP_PROGRESS and error toasts from older
				// requests still reach mHandler.
				if (msg.what == REFRESH_DATA && seq != requestSeq) {
					return true;
				}
				// dispatchMessage runs mHandler's callback directly on this thread instead of
				// queuing the message again.
				mHandler.dispatchMessage(msg);
				return true;
			}
		});
		// The offset is 0 on refresh, otherwise the number of records already loaded.
		new GetScoreListTask(this, requestHandler, null).execute(refresh ? 0 : scoreList.size());
	}

	/** 积分明细：类型、时间、积分变化(增加带"+") */
	private class ScoreAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return scoreList.size();
		}

		@Override
		public DetailRecord getItem(int position) {
			return scoreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MyScoreActivity.this, R.layout.deal_listitem_middle, null);
			}
			DetailRecord record = getItem(position);
			// The amount is truncated to an int; positive values get a "+", so 5.0 shows "+5",
			// while -3 shows "-3" and 0 shows "0".
			int score = (int) record.getAmount();
			((TextView) convertView.findViewById(R.id.tv_typedes)).setText(record.getTypeDes());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(DateFormatUtil.YEAR_MONTH_DAY_HOUR_MINUTE_WITH_SPACE
					.format(record.getTime()));
			((TextView) convertView.findViewById(R.id.tv_amount)).setText(score > 0 ? "+" + score : String.valueOf(score));
			return convertView;
		}
	}
}
