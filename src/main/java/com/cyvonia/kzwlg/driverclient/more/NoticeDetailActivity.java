/*
 * Shows one notice, either from a NoticeBean handed over by the list screen or, when started with
 * isPush set, by fetching it by id from the server. In the push case onCreate sets only the recid
 * from the PushEntity, shows the dialog and posts the id; onPostExecute fills the same bean field
 * from the reply and then calls displayData. displayData chooses the view by type: 0 shows title,
 * date and text in the scroll view, and any other type loads the content as a URL in the web view.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.cyvonia.kzwlg.driverclient.view.ProgressWebView;
import com.cyvonia.kzwlg.push.PushEntity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends Activity {
	private LayoutProportion layoutProportion;
	private SJYZApp mApp;
	private TextView tvTitleName;
	private TextView tvDate;
	private TextView tvContent;
	private ScrollView scrollView;
	private ProgressWebView webView;
	private LinearLayout layout_error;
	private ProgressDialog progressDialog;
	private NoticeBean bean;
	private boolean isPush;
	private PushEntity pushEntity;
	/**
	 * initView must run before either branch, since displayData and the reply handler both write
	 * to the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_content);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		initView();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载内容中...");
		isPush = getIntent().getBooleanExtra("isPush", false);
		if (isPush) {
			bean = new NoticeBean();
			pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
			// Until the reply arrives the bean holds only this id, so displayData waits for
			// onPostExecute.
			bean.setRecid(pushEntity.getNoticeId());
			progressDialog.show();
			new GetNoticeByIDAsyncTask(this, null, null).doRequest(bean.getRecid());
		}else {
			// From the list screen the full bean arrives under "bean"; if it is absent,
			// displayData shows a load-failure toast instead.
			bean = (NoticeBean) getIntent().getSerializableExtra("bean");
			displayData();
		}
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		layout_error = (LinearLayout) findViewById(R.id.layout_error);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvTitleName = (TextView) findViewById(R.id.tvTitleName);
		tvContent = (TextView) findViewById(R.id.tvContent);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		webView = (ProgressWebView) findViewById(R.id.webView);
		
		ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoticeDetailActivity.this.finish();
			}
		});
	}

	/**
	 * 显示数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void displayData() {
		if (bean != null) {
			int type = bean.getType();
			if (type == 0) {
				scrollView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				// Long.valueOf makes format read createtime as milliseconds since the epoch.
				String date = sDateFormat.format(Long.valueOf(bean.getCreatetime()));
				tvDate.setText(date);
				tvTitleName.setText(bean.getTitle());
				tvContent.setText(bean.getContent());
			}else {
				scrollView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				WebSettings webSettings = webView.getSettings();
				webSettings.setJavaScriptEnabled(true);//支持js脚本
				webSettings.setAllowFileAccess(false);//不允许访问本地文件
				webSettings.setBuiltInZoomControls(true);//显示放大缩小 controler
				// For any non-zero type, the content field holds the address to load, not the
				// notice text.
				webView.loadUrl(bean.getContent());
			}
		}else {
			T.showShort(this, "公告正文加载失败，请返回刷新后重试");
		}
	}
	
	private class GetNoticeByIDAsyncTask extends
			BaseAsyncTask {
		private SJYZApp app;
		private RequestURL requestURL;
		private Context context;

		public GetNoticeByIDAsyncTask(Context context, Handler uploadHandler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> handlers) {
			super(context, uploadHandler, handlers);
			app = (SJYZApp) context.getApplicationContext();
			requestURL = new RequestURL(context);
			this.context = context;
		}

		public void doRequest(String id) {
			JSONObject submit = new JSONObject();
			JSONObject reqdata = new JSONObject();

			try {
				// The body is the app's identity plus reqdata holding the notice's recid.
				submit.put("identity", app.getDeviceId_2());
				reqdata.put("recid", id);
				submit.put("reqdata", reqdata);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity entity = null;
			try {
				entity = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpPost request = new HttpPost(requestURL.req("/servlets/dr/notice/byid"));
			request.setEntity(entity);
			execute(new HttpJson(request));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The dialog is hidden on every outcome, before the result is checked.
			Helper.hideProgress(progressDialog, NoticeDetailActivity.this);
			if (Helper.check(result)) {
				JSONObject respdata = result.optJSONObject("respdata");
				if (respdata != null) {
					layout_error.setVisibility(View.GONE);
					// resolveJson writes into the activity's bean field, so displayData then reads
					// the fetched values.
					resolveJson(respdata);
					displayData();
				} else {
					// Both content views are hidden so that only the error layout shows.
					scrollView.setVisibility(View.GONE);
					webView.setVisibility(View.GONE);
					layout_error.setVisibility(View.VISIBLE);
					T.showShort(context, "服务器返回数据异常");
				}
			} else {
				scrollView.setVisibility(View.GONE);
				webView.setVisibility(View.GONE);
				layout_error.setVisibility(View.VISIBLE);
				String description = result.optString("description");
				T.showShort(context, description);
			}
		}

		private void resolveJson(JSONObject result) {
			// Replaces the push-supplied id with the one in the reply; missing fields become empty
			// strings or 0, and type 0 means plain-text display.
			bean.setRecid(result.optString("recid"));
			bean.setTitle(result.optString("title"));
			String noticeDescription = result.optString("description");
			if(noticeDescription != null){
				noticeDescription = noticeDescription.trim();
				bean.setDescription(noticeDescription);
			}else{
				bean.setDescription("");
			}
			bean.setContent(result.optString("content"));
			bean.setCreatetime(result.optLong("createtime"));
			bean.setType(result.optInt("type"));
		}
	}
}
