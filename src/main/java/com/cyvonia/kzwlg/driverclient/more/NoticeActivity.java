/*
 * Shows a paged list of notices fetched from the server and opens a detail screen when a row is
 * tapped. onCreate builds the views and sends the first request. Pull-to-refresh and
 * pull-to-load-more on the XListView go through ListViewRefresh, which sets offset and fires a
 * GetNoticeTask. The task posts offset and limit, and its onPostExecute parses the reply into
 * NoticeBeans, puts them after the rows already shown when offset is above zero, stores hasmore to
 * switch load-more, and hands the adapter the whole list. The offset, hasmore, dialog, adapter and
 * layout_error fields are shared by the listener, the task and the adapter.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.cyvonia.kzwlg.driverclient.bean.NoticeBean;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.ui.widget.XListView;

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

public class NoticeActivity extends Activity {
	private LayoutProportion layoutProportion;
	private SJYZApp mApp;
	private ProgressDialog dialog;
	private XListView xListView;
	private XListViewAdapter adapter;
	private LinearLayout layout_error;

	/**
	 * A refresh asks from 0; a load-more asks from the number of notices already shown.
	 */
	private int offset = 0;
	/**
	 * Page size sent with every request, so each load-more asks for up to 20 more notices.
	 */
	private int limit = 20;
	/**
	 * Copied from the server's hasmore flag after each good reply; setFootHintText turns it into
	 * the list's pull-load switch, so load-more stays off until a reply says more exist.
	 */
	private boolean hasmore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		// initData comes first because startGetData shows the dialog it creates, and initView must
		// come before the request because the reply fills the adapter and toggles layout_error.
		initData();
		initView();
		startGetData();
	}

	/**
	 * 初始化数据及资源
	 */
	private void initData() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("加载中...");
	}

	/**
	 * 主控
	 */
	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		xListView = (XListView) findViewById(R.id.xListview);

		// The title bar height comes from the app's shared proportion values, not from the layout
		// file.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		initListView();
		// 返回
		ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoticeActivity.this.finish();
			}
		});

		layout_error = (LinearLayout) findViewById(R.id.layout_error);
	}

	/**
	 * 获取公告列表数据
	 */
	private void startGetData() {
		dialog.show();
		// Offset is still 0 here, so the reply replaces the adapter's empty list rather than being
		// appended.
		new GetNoticeTask(NoticeActivity.this, null, null).doRequest(offset,
				limit);
	}

	private void initListView() {
		xListView.setXListViewListener(new ListViewRefresh());
		// Pull-load starts off, then setFootHintText turns it back on only if hasmore is already
		// true.
		xListView.setPullLoadEnable(false);
		setFootHintText();

		// Each call makes a new adapter with an empty list; onRefresh calls this method again, so
		// a refresh clears the rows before the new page arrives.
		adapter = new XListViewAdapter(NoticeActivity.this);
		xListView.setAdapter(adapter);
		// onLoad ends any running refresh or load-more animation and stamps the current time, in
		// yyyy-MM-dd HH:mm form, as the last refresh time.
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

	/**
	 * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		LinearLayout line_top;
		LinearLayout line_bottom;
		TextView title_txt;
		TextView description_txt;
		TextView time_txt;
	}

	private class XListViewAdapter extends BaseAdapter {

		/**
		 * Replaced as a whole by setList; onPostExecute also reads this field directly to put the
		 * shown notices in front of a newly loaded page.
		 */
		private List<NoticeBean> list = new ArrayList<NoticeBean>();
		private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());

		public XListViewAdapter(Context context) {
		}

		public void setList(List<NoticeBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			final NoticeBean bean = list.get(position);
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(NoticeActivity.this,
						R.layout.notice_item, null);
				vh.line_top = (LinearLayout) convertView
						.findViewById(R.id.line_top);
				vh.line_bottom = (LinearLayout) convertView
						.findViewById(R.id.line_bottom);
				vh.title_txt = (TextView) convertView
						.findViewById(R.id.title_txt);
				vh.description_txt = (TextView) convertView
						.findViewById(R.id.description_txt);
				vh.time_txt = (TextView) convertView.findViewById(R.id.time_txt);
				convertView.setTag(vh);
			}
			long time = bean.getCreatetime();
			// SimpleDateFormat formats a Long as milliseconds since the epoch, giving a day-only
			// date in the device's default time zone.
			String date = formatter.format(Long.valueOf(time));

			vh = (ViewHolder) convertView.getTag();
			vh.title_txt.setText(bean.getTitle());
			vh.description_txt.setText(bean.getDescription().trim());
			vh.time_txt.setText(date);
			setLine(vh, position);

			// A new listener is set on every bind, so a recycled row opens the bean it now shows;
			// the bean goes under the "bean" extra, which NoticeDetailActivity reads when not
			// started from a push.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NoticeActivity.this,
							NoticeDetailActivity.class);
					intent.putExtra("bean", bean);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * 分割线
		 */
		private void setLine(ViewHolder vh, int position) {
			// Draws 1-pixel dividers by position, setting visibility in every branch because
			// recycled rows keep old settings. With three rows: row 0 gets a full-width top line
			// and no bottom line; row 1 gets a top line inset 40 px; row 2 gets the inset top line
			// plus a full-width bottom line. A single row gets full-width lines above and below.
			if (position == 0 && position != list.size() - 1) {
				vh.line_top.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParams.setMargins(0, 0, 0, 0);
				vh.line_top.setLayoutParams(layoutParams);
				vh.line_bottom.setVisibility(View.GONE);
			} else if (position != 0 && position == list.size() - 1) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParams.setMargins(40, 0, 0, 0);
				vh.line_top.setLayoutParams(layoutParams);
				vh.line_top.setVisibility(View.VISIBLE);

				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParams.setMargins(0, 0, 0, 0);
				vh.line_bottom.setLayoutParams(layoutParams);
				vh.line_bottom.setVisibility(View.VISIBLE);
			} else if (position == 0 && position == list.size() - 1) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParams.setMargins(0, 0, 0, 0);
				vh.line_top.setLayoutParams(layoutParams);
				vh.line_top.setVisibility(View.VISIBLE);

				vh.line_bottom.setLayoutParams(layoutParams);
				vh.line_bottom.setVisibility(View.VISIBLE);
			} else {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				layoutParams.setMargins(40, 0, 0, 0);
				vh.line_top.setLayoutParams(layoutParams);
				vh.line_top.setVisibility(View.VISIBLE);
				vh.line_bottom.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 监听器类（下拉,上拉）
	 */
	private class ListViewRefresh implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Rebuilding the list view gives an empty adapter, and offset 0 keeps onPostExecute
			// from prepending old rows.
			initListView();
			offset = 0;
			if (dialog != null) {
				dialog.show();
			}
			new GetNoticeTask(NoticeActivity.this, null, null).doRequest(offset,
					limit);
		}

		@Override
		public void onLoadMore() {
			// With 20 rows shown, offset becomes 20 and the next page is requested from there.
			// Unlike refresh, no dialog is shown for load-more.
			offset = adapter.getCount();
			new GetNoticeTask(NoticeActivity.this, null, null).doRequest(offset,
					limit);
		}
	}

	/**
	 * 获取数据
	 */
	private class GetNoticeTask extends BaseAsyncTask {
		private SJYZApp app;
		private RequestURL requestURL;
		private Context context;

		public GetNoticeTask(Context context, Handler uploadHandler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> handlers) {
			super(context, uploadHandler, handlers);
			app = (SJYZApp) context.getApplicationContext();
			requestURL = new RequestURL(context);
			this.context = context;
		}

		public void doRequest(int offset, int limit) {
			JSONObject submit = new JSONObject();
			JSONObject reqdata = new JSONObject();

			try {
				// The body is the app's identity plus reqdata holding offset and limit; if a put
				// fails, the stack trace is printed and the request still goes out with whatever
				// was set.
				submit.put("identity", app.getDeviceId_2());
				reqdata.put("offset", offset);
				reqdata.put("limit", limit);
				submit.put("reqdata", reqdata);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity entity = null;
			try {
				// If encoding fails, entity stays null and is still set on the request below.
				entity = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpPost request = new HttpPost(
					requestURL.req("/servlets/dr/notice/list"));
			request.setEntity(entity);
			// The JSON reply comes back in onPostExecute.
			execute(new HttpJson(request));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The pull animations stop and the dialog hides before the result is checked, so they
			// end on every outcome; setFootHintText runs again once hasmore is updated.
			onLoad();
			setFootHintText();
			Helper.hideProgress(dialog, NoticeActivity.this);
			String description = result.optString("description");
			// Helper.check decides whether the reply counts as success; if not, the server's
			// description is toasted and the error layout replaces the list.
			if (Helper.check(result)) {
				JSONObject respdata = result.optJSONObject("respdata");
				if (respdata != null) {
					List<NoticeBean> list = resolveJson(respdata);
					// 加载更多：新的一页接在已显示的公告后面
					if (offset > 0) {
						list.addAll(0, adapter.list);
					}
					hasmore = respdata.optBoolean("hasmore");
					setFootHintText();
					// When offset is above zero the list already holds the earlier rows, so it is
					// empty only when a first page or refresh returns no notices.
					if (list == null || list.size() == 0) {
						layout_error.setVisibility(View.VISIBLE);
						xListView.setVisibility(View.GONE);
					} else {
						// The list handed in holds every notice shown so far.
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						layout_error.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
					}
				} else {
					layout_error.setVisibility(View.VISIBLE);
					xListView.setVisibility(View.GONE);
					T.showShort(context, "服务器返回数据异常");
				}
			} else {
				layout_error.setVisibility(View.VISIBLE);
				xListView.setVisibility(View.GONE);
				T.showShort(context, description);
			}
		}

		private List<NoticeBean> resolveJson(JSONObject result) {
			// A missing "list" array yields an empty list, which the caller shows as the error
			// layout.
			JSONArray array = result.optJSONArray("list");
			List<NoticeBean> list = new ArrayList<NoticeBean>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					NoticeBean bean = new NoticeBean();
					JSONObject object = array.optJSONObject(i);
					bean.setRecid(object.optString("recid"));
					bean.setTitle(object.optString("title"));
					String noticeDescription = object.optString("description");
					if (noticeDescription != null) {
						noticeDescription = noticeDescription.trim();
						bean.setDescription(noticeDescription);
					} else {
						bean.setDescription("");
					}

					bean.setContent(object.optString("content"));
					// optLong and optInt give 0 for missing fields; the detail screen shows type 0
					// as plain text and loads any other type's content as a URL.
					bean.setCreatetime(object.optLong("createtime"));
					bean.setType(object.optInt("type"));
					list.add(bean);
				}
			}
			return list;
		}
	}
}
