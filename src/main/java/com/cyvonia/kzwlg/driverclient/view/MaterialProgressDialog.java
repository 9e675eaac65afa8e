/*
 * Shows a non-cancelable update dialog that downloads an APK and opens the installer. Confirm
 * calls startDownload, which hides the buttons, shows the progress area and runs download on a new
 * thread. That thread streams the URL into update_<version>.apk and reports percent, success or
 * failure to mHandler, which updates the views on the thread that created the dialog. Success
 * calls install, which starts UpdateService's install intent and then dismisses and finishes the
 * hosting Activity. Failure shows the buttons again for a retry, and exit dismisses and finishes
 * the Activity.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.update.service.UpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 强制更新对话框：显示更新说明，点击更新后在对话框内下载新版本安装包并显示进度，
 * 下载完成后打开安装界面；点击退出则关闭当前页面。
 */
public class MaterialProgressDialog extends Dialog {

	/**
	 * what codes sent from the download thread to mHandler.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_SUCCESS = 2;
	private static final int MSG_FAILURE = 3;

	private Context mContext;
	private String mVersion;
	private String mUrl;

	private TextView mTitleView;
	private TextView mMessageView;
	private View mProgressLayout;
	private ProgressBar mProgressBar;
	private TextView mDownloadView;
	private TextView mCountView;
	private View mButtonLayout;
	private View mBtnDivider;

	/**
	 * Written only by the click handler and mHandler, both on the dialog's thread, so it blocks a
	 * second download while one is running.
	 */
	private boolean isDownloading = false;

	public MaterialProgressDialog(Context context, String version, String url, String text) {
		super(context);
		mContext = context;
		mVersion = version;
		mUrl = url;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_material_progress);
		// 强制更新，不能取消
		setCancelable(false);

		mTitleView = (TextView) findViewById(R.id.title);
		mMessageView = (TextView) findViewById(R.id.tv_content);
		mProgressLayout = findViewById(R.id.progress_layout);
		mProgressBar = (ProgressBar) findViewById(R.id.update_notification_progressbar);
		mDownloadView = (TextView) findViewById(R.id.tv_download);
		mCountView = (TextView) findViewById(R.id.tv_count);
		mButtonLayout = findViewById(R.id.button_layout);
		mBtnDivider = findViewById(R.id.tv_btn_divider);
		mMessageView.setText(text);

		Button confirmBtn = (Button) findViewById(R.id.dialog_btnconfirm);
		Button cancelBtn = (Button) findViewById(R.id.dialog_btncancel);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mContext instanceof Activity) {
					((Activity) mContext).finish();
				}
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
		mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void showDialog() {
		show();
	}

	/**
	 * The field initializer runs during construction, so the handler binds to the constructing
	 * thread's looper.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				mProgressBar.setProgress(msg.arg1);
				// arg1 carries the percent computed in download.
				mCountView.setText(msg.arg1 + "%");
				break;
			case MSG_SUCCESS:
				isDownloading = false;
				mProgressBar.setProgress(100);
				mCountView.setText("100%");
				install((File) msg.obj);
				break;
			case MSG_FAILURE:
				// 下载失败，可重新点击更新
				isDownloading = false;
				// The progress area stays visible with a failure text while the buttons return.
				mDownloadView.setText(R.string.widget_update_failed);
				showButtons(true);
				break;
			}
			return true;
		}
	});

	private void showButtons(boolean show) {
		mButtonLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		mBtnDivider.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void startDownload() {
		// Ignores repeated taps while a download is running.
		if (isDownloading) {
			return;
		}
		isDownloading = true;
		showButtons(false);
		mProgressLayout.setVisibility(View.VISIBLE);
		mDownloadView.setText(R.string.widget_update_downloading);
		mProgressBar.setProgress(0);
		mCountView.setText("0%");

		File dir = mContext.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, so internal
		// storage is used instead.
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		// The versioned name is reused on a retry, and FileOutputStream truncates the earlier
		// partial file.
		final File apkFile = new File(dir, "update_" + mVersion + ".apk");
		new Thread() {
			@Override
			public void run() {
				download(apkFile);
			}
		}.start();
	}

	/** 在后台线程下载安装包，进度以百分比发给mHandler */
	private void download(File apkFile) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 reports failure without writing the file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mHandler.sendEmptyMessage(MSG_FAILURE);
				return;
			}
			// getContentLength returns -1 when the length is unknown; then no progress is sent and
			// the bar stays at 0 until success sets 100.
			long total = conn.getContentLength();
			is = conn.getInputStream();
			fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			long count = 0;
			int lastPercent = -1;
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				if (total > 0) {
					// Example: 512000 of 2048000 bytes gives 25; a message is sent only when the
					// value changes, so at most 101 progress messages are sent.
					int percent = (int) (count * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						mHandler.obtainMessage(MSG_PROGRESS, percent, 0).sendToTarget();
					}
				}
			}
			fos.flush();
			// Success is reported only after the whole stream is written and flushed.
			mHandler.obtainMessage(MSG_SUCCESS, apkFile).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including network or disk errors, is reported as a failure that
			// allows a retry.
			mHandler.sendEmptyMessage(MSG_FAILURE);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				// The connection is released after its streams are closed.
				conn.disconnect();
			}
		}
	}

	/** 打开安装界面，并关闭当前页面 */
	private void install(File apkFile) {
		try {
			Intent intent = UpdateService.getInstallIntent(mContext, apkFile);
			// A null intent starts nothing, but the dialog still closes and the Activity still
			// finishes.
			if (intent != null) {
				mContext.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dismissing and finishing happen even if startActivity threw.
		dismiss();
		if (mContext instanceof Activity) {
			((Activity) mContext).finish();
		}
	}
}
