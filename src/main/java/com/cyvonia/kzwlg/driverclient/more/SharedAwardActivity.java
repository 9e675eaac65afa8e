package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.myrecommend.MyRecommondActivity;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.ShareMethod;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.view.ProgressWebView;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedAwardActivity extends Activity {

	private SJYZApp app;
	private LayoutProportion layoutProportion;
	// 标题
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	private TextView tv_title;

	private ProgressDialog progressDialog;

	private ProgressWebView webView;
	private String pageUrl = "";
	private String shareUrl = "";
	private String shareTitle = "";
	private String shareContent = "";

	private LinearLayout lv_myrecommend;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared_award);
		app = (SJYZApp) this.getApplication();
		layoutProportion = app.getProportion();
		webView = (ProgressWebView) findViewById(R.id.webView);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("\u63a8\u8350\u6709\u5956");

		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 点击进入我的推荐
		lv_myrecommend = (LinearLayout) findViewById(R.id.lv_myrecommend);
		lv_myrecommend.setOnClickListener(new MyRecommentOnClick());

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持js
		webSettings.setBuiltInZoomControls(false);// 不使用内置缩放控件

		// 设置webview截取所有网页URL加载
		webView.setWebViewClient(new WebViewClient());

		// 获取推荐内容
		new GetSharedContentTask(this, null, null).dorequest();
	}

	private class WebViewClient implements ProgressWebView.ProgressWebViewClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equals("sjyz")) {
				if (uri.getHost().equals("share")) {
					// Reads the fields set in onPostExecute. Before the response arrives they
					// still hold their initial values.
					ShareMethod shareMethod = new ShareMethod(
							SharedAwardActivity.this);
					shareMethod.shareCustomContent(shareTitle, shareContent,
							shareUrl, null);
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}

	private class MyRecommentOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SharedAwardActivity.this,
					MyRecommondActivity.class);
			startActivity(intent);
		}

	}

	private class GetSharedContentTask extends BaseAsyncTask {
		private SJYZApp app;
		// URL工具类
		private RequestURL requestURL;

		public GetSharedContentTask(Context context, Handler handler,
				HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> uuids) {
			super(context, handler, uuids);
			app = (SJYZApp) context.getApplicationContext();
			requestURL = new RequestURL(context);
		}

		@Override
		protected void onPreExecute() {
			// The dialog is stored in the activity field so that onPostExecute can hide the same
			// instance.
			progressDialog = Helper.showProgress(SharedAwardActivity.this,
					progressDialog, "\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019...", true);
		}

		/**
		 * Builds a JSON body with one "identity" key holding the device id, encodes it as UTF-8
		 * and posts it. execute hands the request to BaseAsyncTask, and its JSON result arrives in
		 * onPostExecute.
		 */
		public void dorequest() {
			JSONObject json = new JSONObject();
			try {
				json.put("identity", app.getDeviceId_2());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity se = null;
			try {
				se = new StringEntity(json.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// RequestURL turns this path into the full request URL.
			String url = requestURL.req("/servlets/dr/recommend/reward");
			HttpPost post = new HttpPost(url);
			post.setEntity(se);

			execute(new HttpJson(post));
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			Helper.hideProgress(progressDialog, SharedAwardActivity.this);
			// Read before the check so the server's message can be shown when Helper.check rejects
			// the result.
			String description = result.optString("description");
			if (Helper.check(result)) {
				// optJSONObject returns null when respdata is absent or is not an object, and that
				// case shows the data-error message below.
				JSONObject json = result.optJSONObject("respdata");
				if (json != null) {
					pageUrl = json.optString("pageurl");
					shareUrl = json.optString("shareurl");
					shareTitle = json.optString("title");
					shareContent = json.optString("content");
					// optString returns an empty string for a missing key too, so an absent
					// pageurl also shows the URL error instead of loading a page.
					if (!TextUtils.isEmpty(pageUrl)) {
						// 打开网页
						webView.loadUrl(pageUrl);
					} else {
						T.showShort(SharedAwardActivity.this, "\u5f88\u62b1\u6b49\uff0cURL\u51fa\u73b0\u5f02\u5e38");
					}
				} else {
					T.showShort(SharedAwardActivity.this, "\u670d\u52a1\u5668\u8fd4\u56de\u6570\u636e\u5f02\u5e38");
				}

			} else {
				T.showShort(SharedAwardActivity.this, description);
			}

		}

	}
}
