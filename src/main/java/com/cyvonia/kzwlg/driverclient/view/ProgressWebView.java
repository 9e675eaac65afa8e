/*
 * Adds a thin horizontal progress bar across the top of a WebView and drives it from an inner
 * WebChromeClient, which shows and advances the bar while a page loads and hides it at 100. The
 * same chrome client forwards page titles to an optional ProgressWebViewClient. The
 * setWebViewClient overload that takes that interface wraps it in a plain WebViewClient, so URL
 * overriding is decided by the same callback object.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	/**
	 * 页面标题与链接跳转回调
	 */
	public interface ProgressWebViewClient {
		public void onReceivedTitle(WebView view, String title);

		public boolean shouldOverrideUrlLoading(WebView view, String url);
	}

	private ProgressBar mProgressBar;
	private ProgressWebViewClient mClient;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The bar is a child of the WebView itself, so it uses AbsoluteLayout params pinned at
		// x=0, y=0 and spans the full width.
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Converts 3dp to pixels and rounds: at density 2.0 this is 3*2+0.5=6.5, which truncates
		// to 6px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
		mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		mProgressBar.setMax(100);
		addView(mProgressBar);
		// A later setWebChromeClient call from outside would replace this client, and the progress
		// and title handling would go with it.
		setWebChromeClient(new ProgressChromeClient());
	}

	/** 设置后链接在本页面内按回调处理，并通知网页标题 */
	public void setWebViewClient(ProgressWebViewClient client) {
		mClient = client;
		// mClient is read when each callback fires, not captured here, so a later call with
		// another client takes effect for every following load.
		super.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (mClient != null) {
					return mClient.shouldOverrideUrlLoading(view, url);
				}
				// Returning false lets the WebView load the URL itself when no client has been
				// set.
				return false;
			}
		});
	}

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 加载完成后隐藏进度条
			if (newProgress >= 100) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				mProgressBar.setVisibility(View.VISIBLE);
				// Values below 100 re-show the bar, so a new load after a finished one makes it
				// visible again.
				mProgressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (mClient != null) {
				mClient.onReceivedTitle(view, title);
			}
			super.onReceivedTitle(view, title);
		}
	}
}
