/*
 * Shows a paged list of recommended people for the period and kind given by the launching Intent's
 * "datetype" and "type" extras. onCreate reads the extras, builds the pull-to-refresh list, sets
 * the title, then posts a JSON request; the task's onPostExecute parses the reply, appends the
 * beans to the adapter and advances offset. The fields offset, hasmore, list_time and
 * list_positionID are shared by the refresh listener, the task and the adapter. A refresh resets
 * them, and parseTimeLayoutList marks the first record of each calendar day so getView can draw a
 * date header above it.
 */
package com.cyvonia.kzwlg.driverclient.myrecommend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.RecommendDetailBean;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.ui.widget.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendDetailsActivity extends Activity {

	private SJYZApp mApp;
	private LayoutProportion layoutProportion;
	private TextView txt_title;
	private ImageView img_titleback;
	private XListView xListView;
	/**
	 * Number of records received so far; sent as the request offset and advanced by the size of
	 * each non-empty page.
	 */
	private int offset = 0;
	/**
	 * Last "hasmore" flag from the server; decides whether pull-up loading is enabled.
	 */
	private boolean hasmore = false;
	private ProgressDialog dialog;
	private int datetype;// 1:今天 2:本月 3:今年 4:总共
	/**
	 * Sent to the server unchanged; 0 or 1 selects the driver titles, any other value the company
	 * titles. Defaults to 0 when the extra is absent.
	 */
	private int type;
	private XListViewAdapter adapter;
	private LinearLayout layout_error;
	/**
	 * Kept in step with list_time: index i holds the id of the first bean whose day is
	 * list_time[i].
	 */
	private ArrayList<String> list_positionID = new ArrayList<String>();
	private ArrayList<Long> list_time = new ArrayList<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recommenddetail);

		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		// initData must run first so the dialog exists before startGetData shows it; setTitleText
		// must follow initView because txt_title is found there.
		initData();
		initView();

		setTitleText();
		startGetData();
	}

	private void initData() {
		Intent intent = getIntent();
		// Defaults to 1 when the extra is missing.
		datetype = intent.getIntExtra("datetype", 1);
		type = intent.getIntExtra("type", 0);
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
	}

	private void initView() {
		xListView = (XListView) findViewById(R.id.xListview);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		layout_error = (LinearLayout) findViewById(R.id.layout_error);

		txt_title = (TextView) findViewById(R.id.txt_title);
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The title bar height comes from the app-wide proportion object.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		initListView();
	}

	private void setTitleText() {
		String title = "推荐详情";
		// Picks one of four period titles; a datetype outside 1 to 4 keeps the generic default.
		if (type == 0 || type == 1) {
			if (datetype == 1) {
				title = "本日推荐司机";
			} else if (datetype == 2) {
				title = "本月推荐司机";
			} else if (datetype == 3) {
				title = "本年推荐司机";
			} else if (datetype == 4) {
				title = "推荐司机";
			}
		} else {
			if (datetype == 1) {
				title = "本日推荐企业";
			} else if (datetype == 2) {
				title = "本月推荐企业";
			} else if (datetype == 3) {
				title = "本年推荐企业";
			} else if (datetype == 4) {
				title = "推荐企业";
			}
		}

		txt_title.setText(title);
	}

	private void startGetData() {
		dialog.show();
		// No handler or task map is passed; the reply is handled in the task's own onPostExecute.
		new GetRecommendDetailTask(this, null, null).doRequest(type, datetype,
				offset);
	}

	private void initListView() {

		xListView.setXListViewListener(new ListViewRefreshListener(this));
		// Load-more starts disabled; setFootHintText then applies hasmore, which is false until a
		// reply arrives.
		xListView.setPullLoadEnable(false);

		setFootHintText();

		// A fresh adapter is made on every call, so a refresh drops all rows shown before.
		adapter = new XListViewAdapter(this);
		xListView.setAdapter(adapter);
		// Stops both list animations and stamps the current time as the last refresh time.
		onLoad();
	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.getDefault());
		xListView.setRefreshTime(sDateFormat.format(new Date()));
	}

	public void setFootHintText() {
		xListView.setPullLoadEnable(hasmore);
	}

	private class ListViewRefreshListener implements XListView.IXListViewListener {
		private Context context;

		public ListViewRefreshListener(Context context) {
			this.context = context;
		}

		@Override
		public void onRefresh() {// 刷新
			// Resetting offset and the day markers first makes the request start from the first
			// page and lets date headers be worked out again.
			offset = 0;
			list_positionID.clear();
			list_time.clear();
			initListView();
			new GetRecommendDetailTask(context, null, null).doRequest(type,
					datetype, offset);
		}

		@Override
		public void onLoadMore() {// 加载更多
			// Uses the current offset, so it fetches the page after the records already shown.
			new GetRecommendDetailTask(context, null, null).doRequest(type,
					datetype, offset);
		}

	}

	private class XListViewAdapter extends BaseAdapter {
		private List<RecommendDetailBean> list = new ArrayList<RecommendDetailBean>();

		public XListViewAdapter(Context context) {
		}

		public void addList(List<RecommendDetailBean> l) {
			// Day markers are computed before appending. Because list_time persists across pages,
			// a day already seen on an earlier page gets no second header.
			parseTimeLayoutList(l);
			list.addAll(l);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public RecommendDetailBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecommendDetailBean bean = list.get(position);
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(RecommendDetailsActivity.this,
						R.layout.recommend_detail_item, null);
				vh = new ViewHolder();
				vh.txt_name = (TextView) convertView
						.findViewById(R.id.name_txt);
				vh.txt_telephone = (TextView) convertView
						.findViewById(R.id.phonoe_txt);
				vh.txt_time = (TextView) convertView.findViewById(R.id.time_txt);
				vh.img_sign = (ImageView) convertView.findViewById(R.id.img_sign);
				vh.line_top = (LinearLayout) convertView.findViewById(R.id.line_top);
				vh.time_line = (LinearLayout) convertView.findViewById(R.id.time_line);
				convertView.setTag(vh);
			}

			vh = (ViewHolder) convertView.getTag();
			vh.txt_name.setText(bean.getName());
			vh.txt_telephone.setText(bean.getTelephone());
			if(bean.isCertificated()){
				vh.img_sign.setImageResource(R.drawable.auth_pass_icon);
			}else{
				vh.img_sign.setImageResource(R.drawable.auth_un_icon);
			}
			
			LinearLayout.LayoutParams layoutParams = null; 
			// In datetype 1 all rows fall on one day, so no date headers are drawn and every
			// separator is indented.
			if (datetype != 1){
				// The row is the first record of its day, so it shows the date header.
				if (list_positionID.contains(bean.getId())){
					SimpleDateFormat formatter = new SimpleDateFormat("MM-dd",	Locale.getDefault());
					long date = bean.getDate();
					// In the all-time view, dates before 1 January of the current year include the
					// year, e.g. a date last year shows "yyyy-MM-dd" while one this year shows
					// "MM-dd".
					if (datetype == 4 && date < getCurrentYear()){
						formatter = new SimpleDateFormat("yyyy-MM-dd",	Locale.getDefault());
					}
					vh.txt_time.setText(formatter.format(date));
					vh.time_line.setVisibility(View.VISIBLE);
					// Header rows get a full-width 1-pixel separator; other rows indent it by 40
					// pixels.
					layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 1);
					layoutParams.setMargins(0, 0, 0, 0);
					vh.line_top.setLayoutParams(layoutParams);
				}else{
					vh.time_line.setVisibility(View.GONE);
					layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 1);
					layoutParams.setMargins(40, 0, 0, 0);
					vh.line_top.setLayoutParams(layoutParams);
				}
			}else{
				layoutParams = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParams.setMargins(40, 0, 0, 0);
				vh.line_top.setLayoutParams(layoutParams);
			}
			
			
			return convertView;
		}
	}

	private void parseTimeLayoutList(List<RecommendDetailBean> list) {
		if (list == null || list.size() <= 0) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			RecommendDetailBean bean = list.get(i);
			long date = bean.getDate();
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd",
					Locale.getDefault());
			// Formatting to "yyyy-MM-dd" and parsing back truncates the time to local midnight,
			// e.g. 14:30 on a given day becomes 00:00 that same day, so records from the same day
			// share one key.
			String format = formatter2.format(date);
			try {
				date = formatter2.parse(format).getTime();
				SJYZLog.d("MyDebug", bean.getName() + "  日期:" + format);
			} catch (ParseException e) {
				// A parse failure yields 0, and such a bean never gets a header.
				date = 0;
			}
			if (date != 0) {
				// Only the first bean met for each day is recorded, so the server's order decides
				// which row carries the header.
				if (!list_time.contains(date)) {
					list_time.add(date);
					list_positionID.add(bean.getId());
				}
			}
		}
	}
	
	/**
	 * Returns the millis of 1 January 00:00 local time of the current year, or 0 if parsing fails.
	 */
	private long getCurrentYear(){
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String format = formatter2.format(System.currentTimeMillis());
		String[] split = format.split("-");
		format = split[0] + "-01-01";
		
		long time = 0;
		try {
			time = formatter2.parse(format).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	private class ViewHolder {
		TextView txt_name;
		TextView txt_telephone;
		LinearLayout line_top;
		LinearLayout time_line;
		TextView txt_time;
		ImageView img_sign;
	}

	private class GetRecommendDetailTask extends BaseAsyncTask {

		private SJYZApp app;
		private RequestURL requestURL;
		private Context context;

		public GetRecommendDetailTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mapTaskList) {
			super(context, handler, mapTaskList);
			this.app = (SJYZApp) context.getApplicationContext();
			this.requestURL = new RequestURL(context);
			this.context = context;
		}

		public void doRequest(int type, int datetypeint, int offset) {
			JSONObject submit = new JSONObject();
			JSONObject reqdata = new JSONObject();
			try {
				// The device identity sits at the top level; the query parameters go inside
				// "reqdata".
				submit.put("identity", this.app.getDeviceId_2());
				reqdata.put("type", type);
				reqdata.put("datetype", datetypeint);
				reqdata.put("offset", offset);
				// Page size is fixed at 20 records.
				reqdata.put("limit", 20);

				submit.put("reqdata", reqdata);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			StringEntity entity = null;
			try {
				// The JSON body is sent as UTF-8; if building it throws, entity stays null.
				entity = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpPost post = new HttpPost(this.requestURL
					.req("/servlets/dr/recommend/details"));
			post.setEntity(entity);
			HttpJson http = new HttpJson(post);
			execute(http);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Hides the dialog and stops the list animations whatever the outcome.
			Helper.hideProgress(dialog, RecommendDetailsActivity.this);
			onLoad();

			if (Helper.check(result)) {
				JSONObject respdata = result.optJSONObject("respdata");
				if (respdata != null) {
					// A missing "hasmore" reads as false, which disables load-more.
					hasmore = respdata.optBoolean("hasmore");
					setFootHintText();
					List<RecommendDetailBean> list = resolveJson(respdata);
					if (list != null) {
						adapter.addList(list);
						adapter.notifyDataSetChanged();
						// Only an empty first page shows the error layout; an empty later page
						// leaves the list visible and offset unchanged.
						if (list.size() == 0 && offset == 0) {
							layout_error.setVisibility(View.VISIBLE);
							xListView.setVisibility(View.GONE);
						} else {
							// Adds to the activity's offset, e.g. 20 plus a page of 15 gives 35
							// for the next request.
							offset += list.size();
							layout_error.setVisibility(View.GONE);
							xListView.setVisibility(View.VISIBLE);
						}
					}
				} else {
					T.showShort(this.context, "服务器返回数据异常");
				}
			} else {
				// On a failed check the server's description is toasted and the list is replaced
				// by the error layout.
				String description = result.optString("description");
				T.showShort(this.context, description);
				layout_error.setVisibility(View.VISIBLE);
				xListView.setVisibility(View.GONE);
			}

		}

		private List<RecommendDetailBean> resolveJson(JSONObject result) {
			// A missing "list" gives an empty list, which on the first page shows the error
			// layout.
			JSONArray array = result.optJSONArray("list");
			List<RecommendDetailBean> list = new ArrayList<RecommendDetailBean>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					RecommendDetailBean bean = new RecommendDetailBean();
					JSONObject object = array.optJSONObject(i);
					bean.setId(object.optString("recid"));
					bean.setName(object.optString("name"));
					bean.setTelephone(object.optString("telephone"));
					bean.setDate(object.optLong("date"));
					// A missing flag counts as not certified, so the row shows the unverified
					// icon.
					bean.setCertificated(object.optBoolean("certificated", false));
					list.add(bean);
				}
			} 
			return list;
		}
	}
}
