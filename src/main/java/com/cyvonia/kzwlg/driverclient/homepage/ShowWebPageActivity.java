/*
 * Shows the page given in the "url" intent extra in a ProgressWebView with JavaScript on. The
 * title bar's height comes from the app's LayoutProportion, and its back icon closes the screen.
 * The inner client copies each non-empty page title into the bar and opens clicked links in the
 * same view. A missing or empty URL only shows a toast.
 */
package com.cyvonia.kzwlg.driverclient.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.ProgressWebView;

public class ShowWebPageActivity extends Activity {

	private String pageUrl = null;
	private SJYZApp app;
	private LayoutProportion layoutProportion;

	private ProgressWebView webView;
	private WebViewClient webViewClient;

	private ImageView img_titleback;
	private RelativeLayout titleLayout;
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_webpage);

		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();

		webView = (ProgressWebView) findViewById(R.id.webView);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// titleH is applied directly as the layout height in pixels.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		tv_title = (TextView) findViewById(R.id.tv_title);
		pageUrl = getIntent().getStringExtra("url");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
			
		img_titleback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 设置了webViewClient才能实现点击h5页面中的标签或按钮发生页面跳转
		webViewClient = new WebViewClient();
		webView.setWebViewClient(webViewClient);
		if (!TextUtils.isEmpty(pageUrl)) {
			webView.loadUrl(pageUrl);
		} else {
			T.showShort(ShowWebPageActivity.this, "网页地址错误，无法加载页面");
		}
	}
	
	// 显示网页标题，并在当前页面内打开链接
	private class WebViewClient implements ProgressWebView.ProgressWebViewClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (!TextUtils.isEmpty(title)) {
				tv_title.setText(title);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the link itself keeps navigation inside this WebView
			// rather than handing the URL to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
