/*
 * Shows a paged list of ratings for one enterprise whose id comes from the launching intent under
 * "recid". onCreate reads that id and a server time, builds the views and asks for the first page
 * of 20. GetEnterpriseRatingTask replies through getRatingsHandler, which stops the progress and
 * list animations and hands each page to updataView. The isRefresh flag, set by the pull listener
 * before each request, decides whether a page replaces evaluateInfos or is appended to it. Each
 * row draws its two scores as star images cropped to the score.
 */
package com.cyvonia.kzwlg.driverclient.partners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.partners.task.GetEnterpriseRatingTask;
import com.cyvonia.kzwlg.driverclient.util.DensityUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.ui.widget.XListView;
import com.cyvonia.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description:查看所有评价
 */
public class EnterpriseRatingListActivity extends Activity {
	private XListView mListView;
	private ImageView img_titleback;
	private EvaluateInfoAdapter mAdapter;
	private SJYZApp mApp;
	private LayoutProportion layoutProportion;
	private RelativeLayout titleLayout;
	// 刷新、加载更多标记
	private boolean isRefresh = true;
	/**
	 * Last "hasmore" flag from the task; updataView uses it to turn pull-to-load-more on or off.
	 */
	private boolean hasMoreListData = false;
	// listview数据集
	private ArrayList<EvaluateInfo> evaluateInfos = new ArrayList<EvaluateInfo>();
	private String enterpriseId = null;
	/**
	 * Reference time passed to Helper.getDateCompareCurrentY for each row's time; falls back to
	 * the device clock when the intent has no "servertime" extra.
	 */
	private long servertime;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rating_list);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		enterpriseId = getIntent().getStringExtra("recid");
		servertime = getIntent().getLongExtra("servertime", System.currentTimeMillis());
		initUI();
		// Without a "recid" extra no request is sent, so the list stays empty and only a toast
		// appears.
		if (enterpriseId != null) {
			requestSupplyListData(0);
		} else {
			T.showShort(this, "数据加载失败");
		}
	}

	private void initUI() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		mListView = (XListView) findViewById(R.id.listview);
		img_titleback.setOnClickListener(new TitleBackListener());
		mListView.setDividerHeight(0);
		mListView.setXListViewListener(new ListViewListener());
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
	}

	/**
	 * 请求数据
	 * @param currentCount
	 */
	private void requestSupplyListData(int currentCount) {
		// The helper's returned dialog is stored so the handler later hides that same dialog.
		progressDialog = Helper.showProgress(this, progressDialog, 1);
		GetEnterpriseRatingTask getEvaluateList = new GetEnterpriseRatingTask(this, getRatingsHandler, null);
		// currentCount is the offset: 0 for the first page or a refresh, the number already loaded
		// for load-more.
		getEvaluateList.doRequest(currentCount, 20, enterpriseId);

	}

	// 返回数据Handler
	private Handler getRatingsHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Progress and both list animations are stopped before the switch, so they end on
			// success, on error and on any other what code.
			Helper.hideProgress(progressDialog, EnterpriseRatingListActivity.this);
			mListView.stopRefresh();
			mListView.stopLoadMore();

			switch (msg.what) {
			// what 0 carries the page in obj and a "hasmore" boolean in the data bundle; a missing
			// flag counts as false.
			case 0:
				Bundle data = msg.getData();
				@SuppressWarnings("unchecked")
				ArrayList<EvaluateInfo> list = (ArrayList<EvaluateInfo>) msg.obj;
				hasMoreListData = data.getBoolean("hasmore", false);
				updataView(list, hasMoreListData);
				break;
			// what 2 carries an optional error text for a toast; the rows already shown are kept.
			case 2:
				if (msg.obj != null) {
					T.showShort(EnterpriseRatingListActivity.this, (String) msg.obj);
				}
				break;
			}
			return false;
		}
	});

	// 更新界面
	private void updataView(ArrayList<EvaluateInfo> list, boolean hasMoreListData) {
		String time = DateUtil.getTimeStamp(new Date(), "MM/dd HH:mm:ss");
		mListView.setRefreshTime(time);
		mListView.setPullLoadEnable(hasMoreListData);
		// The incoming list object itself becomes evaluateInfos and the adapter's list, so later
		// load-more pages are appended into that same instance.
		if (isRefresh) {// 刷新，直接替换数据集并更新界面
			evaluateInfos = list;
			if (mAdapter == null) {
				mAdapter = new EvaluateInfoAdapter(this, evaluateInfos);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(evaluateInfos);
			}
		} else {// 加载更多
			// Appends in place; for example 20 loaded plus a page of 20 gives 40, and the next
			// load-more asks from offset 40.
			evaluateInfos.addAll(list);
			if (mAdapter == null) {
				mAdapter = new EvaluateInfoAdapter(this, evaluateInfos);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.updateList(evaluateInfos);
			}
		}
		if (evaluateInfos.size() == 0) {
		}

	}

	/**
	 * Keeps a reference to the activity's list rather than a copy; updateList swaps the reference
	 * and redraws.
	 */
	private class EvaluateInfoAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		List<EvaluateInfo> adapterevaluateInfos;

		public EvaluateInfoAdapter(Context context, List<EvaluateInfo> evaluateInfos) {
			this.context = context;
			this.adapterevaluateInfos = evaluateInfos;
			if (context != null) {
				inflater = LayoutInflater.from(context);
			}
		}

		@Override
		public int getCount() {
			return adapterevaluateInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterevaluateInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void updateList(ArrayList<EvaluateInfo> evaluateInfos) {
			this.adapterevaluateInfos = evaluateInfos;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are only bound when a context was given, because the inflater exists only in
			// that case.
			if (context != null) {
				ViewHolder holder = null;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.rating_list_item_new, null);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.img_rate_attitude = (ImageView) convertView.findViewById(R.id.img_rateAttitude);
					holder.img_rate_credit = (ImageView) convertView.findViewById(R.id.img_rateReliable);
					holder.remarkLayout = (LinearLayout) convertView.findViewById(R.id.remarksLayout);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				EvaluateInfo eInfo = adapterevaluateInfos.get(position);

				// The remark row collapses when the remark is null or empty.
				if (TextUtils.isEmpty(eInfo.getRemark())) {
					holder.remarkLayout.setVisibility(View.GONE);
				} else {
					holder.remarkLayout.setVisibility(View.VISIBLE);
					holder.tv_remark.setText(eInfo.getRemark());
				}
				holder.tv_name.setText(eInfo.getName());
				holder.tv_time.setText(Helper.getDateCompareCurrentY(eInfo.getTime(), servertime));
				setRatingbarValue(holder.img_rate_credit, eInfo.getCredit());
				setRatingbarValue(holder.img_rate_attitude, eInfo.getAttitude());
			}
			return convertView;
		}

	}

	/**
	 * View的Holder类
	 */
	private class ViewHolder {
		public ImageView img_rate_attitude;
		public ImageView img_rate_credit;
		public TextView tv_name;
		public TextView tv_remark;
		public TextView tv_time;
		public LinearLayout remarkLayout;

	}

	private class TitleBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}

	private class ListViewListener implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// The flag is set before the request so the handler's later updataView knows to
			// replace the list.
			isRefresh = true;
			requestSupplyListData(0);
		}

		@Override
		public void onLoadMore() {
			isRefresh = false;
			// Asking from the current size continues exactly after the last loaded row.
			requestSupplyListData(evaluateInfos.size());
		}

	}

	/**
	 * Shows a score out of 5 by cropping the five-star bitmap from its left edge. Example: value
	 * 3.5 gives rate 0.7; on a 200 px wide bitmap the crop is 140 px, and the view is sized 5 ×
	 * 16.2 × 0.7 = 56.7 dp wide by 14 dp high.
	 */
	private void setRatingbarValue(ImageView ratingbar, double value) {
		float rate = (float) value / 5; //获得本地图片的比例值
		// The resource is decoded on every call, so twice per row bind.
		Bitmap bmpRating = BitmapFactory.decodeResource(getResources(), R.drawable.five_star_orange_list);
		int width = (int) (rate * bmpRating.getWidth());
		// Bitmap.createBitmap rejects a width of 0 or less, so the crop is held between 1 px and
		// the full bitmap width.
		if (width <= 0) {//防止给图片0或负数宽度的问题
			width = 1;
		} else if (width > bmpRating.getWidth()) {
			width = bmpRating.getWidth();
		}

		Bitmap ratingBmp = Bitmap.createBitmap(bmpRating, 0, 0, width, bmpRating.getHeight());
		ratingbar.setImageBitmap(ratingBmp);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(this, (float) (5 * 16.2) * rate), 
				DensityUtil.dip2px(this, 14));
		ratingbar.setLayoutParams(lp);
	}
}
