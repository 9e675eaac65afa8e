/*
 * Shows how many drivers and enterprises the user has recommended today, this month, this year and
 * in total. The counts come from one request sent when the screen opens and again on each tap of
 * the error area. onCreate prepares the progress dialog and views before startGetData, because the
 * request's completion hides that dialog and writes into the TextView arrays. Each count view
 * opens the detail screen with the recommendation type and a date type equal to its column index
 * plus one. The summary task gets no handler and no task map, and it updates the views itself in
 * onPostExecute.
 */
package com.cyvonia.kzwlg.driverclient.myrecommend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的推荐：推荐的司机、企业在今日、本月、今年、总共的数目，点击数目查看推荐详情
 */
public class MyRecommondActivity extends Activity {

	// 推荐详情的type：1 推荐司机，2 推荐企业
	private static final int TYPE_DRIVER = 1;
	private static final int TYPE_ENTERPRISE = 2;
	// 汇总中的时间段，依次对应推荐详情的datetype 1:今天 2:本月 3:今年 4:总共
	private static final String[] DATE_KEYS = { "today", "month", "year", "total" };

	private SJYZApp mApp;
	private LayoutProportion layoutProportion;
	private ImageView img_titleback;
	private LinearLayout layout_error;
	private ProgressDialog dialog;
	/**
	 * Both arrays hold one view per DATE_KEYS entry, in the same order. Their size of 4, the id
	 * arrays in initView and DATE_KEYS must stay the same length, or the loops index past an end.
	 */
	private TextView[] tv_driver = new TextView[4];
	private TextView[] tv_enterprise = new TextView[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myrecommend);

		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		// Created before initView and startGetData because startGetData shows it right away.
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
		initView();
		startGetData();
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// The title height comes from the app-wide layout proportions.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		int[] driverIds = { R.id.tv_driver_today, R.id.tv_driver_month, R.id.tv_driver_year, R.id.tv_driver_total };
		int[] enterpriseIds = { R.id.tv_enterprise_today, R.id.tv_enterprise_month, R.id.tv_enterprise_year,
				R.id.tv_enterprise_total };
		// Example: i = 1 is the month column, so both month views open details with datetype 2,
		// the driver view with type 1 and the enterprise view with type 2.
		for (int i = 0; i < DATE_KEYS.length; i++) {
			tv_driver[i] = (TextView) findViewById(driverIds[i]);
			tv_driver[i].setOnClickListener(new ToDetailOnClick(TYPE_DRIVER, i + 1));
			tv_enterprise[i] = (TextView) findViewById(enterpriseIds[i]);
			tv_enterprise[i].setOnClickListener(new ToDetailOnClick(TYPE_ENTERPRISE, i + 1));
		}

		// 加载失败，点击重试
		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		// Each tap runs a new summary task and shows the dialog again. The error area stays
		// visible until a successful reply hides it.
		layout_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGetData();
			}
		});
	}

	private void startGetData() {
		dialog.show();
		// Handler and map are null, so results are applied only by the inner task's onPostExecute.
		new GetRecommendSumTask(this, null, null).doRequest();
	}

	/**
	 * 进入推荐详情
	 */
	private class ToDetailOnClick implements View.OnClickListener {
		/**
		 * type is TYPE_DRIVER or TYPE_ENTERPRISE, and datetype runs from 1 to 4 following the
		 * column index.
		 */
		private int type;
		private int datetype;

		public ToDetailOnClick(int type, int datetype) {
			this.type = type;
			this.datetype = datetype;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyRecommondActivity.this, RecommendDetailsActivity.class);
			intent.putExtra("type", type);
			// Both values are sent as int extras named type and datetype.
			intent.putExtra("datetype", datetype);
			startActivity(intent);
		}
	}

	/**
	 * 显示一类推荐的各时间段数目，缺少的按0显示
	 */
	private void setCounts(TextView[] tvs, JSONObject counts) {
		for (int i = 0; i < DATE_KEYS.length; i++) {
			// A null group shows 0 in every period. A missing or non-numeric key shows 0 for that
			// period only, since optInt falls back to 0.
			int count = counts != null ? counts.optInt(DATE_KEYS[i]) : 0;
			tvs[i].setText(String.valueOf(count));
		}
	}

	/**
	 * 获取推荐记录汇总
	 */
	private class GetRecommendSumTask extends BaseAsyncTask {

		private SJYZApp app;
		private RequestURL requestURL;
		/**
		 * This is the activity that created the task, and it is used for toasts.
		 */
		private Context context;

		public GetRecommendSumTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapTaskList) {
			super(context, handler, mapTaskList);
			this.app = (SJYZApp) context.getApplicationContext();
			this.requestURL = new RequestURL(context);
			this.context = context;
		}

		public void doRequest() {
			JSONObject submit = new JSONObject();
			try {
				// The request carries only the device identity and an empty reqdata object.
				submit.put("identity", this.app.getDeviceId_2());
				submit.put("reqdata", new JSONObject());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			StringEntity entity = null;
			try {
				entity = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpPost post = new HttpPost(this.requestURL.req(RequestURL.Recommend.RecSum));
			post.setEntity(entity);
			execute(new HttpJson(post));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is hidden before the outcome is checked, so it closes on success and
			// failure alike.
			Helper.hideProgress(dialog, MyRecommondActivity.this);

			if (Helper.check(result)) {
				JSONObject respdata = result.optJSONObject("respdata");
				// When Helper.check passes but respdata is missing, only a toast appears; the
				// counts and the error area keep their current state.
				if (respdata != null) {
					setCounts(tv_driver, respdata.optJSONObject("driver"));
					setCounts(tv_enterprise, respdata.optJSONObject("enterprise"));
					layout_error.setVisibility(View.GONE);
				} else {
					T.showShort(this.context, "服务器返回数据异常");
				}
			} else {
				T.showShort(this.context, Helper.getErrReason(result));
				// The error area is shown only for a reply that Helper.check rejects; tapping it
				// retries.
				layout_error.setVisibility(View.VISIBLE);
			}
		}
	}
}
