package com.cyvonia.kzwlg.driverclient.update.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnable;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;

import java.io.File;

/**
 * 新版本下载服务：下载intent中"apkurl"指向的安装包，通知栏显示下载进度，下载完成后打开安装界面
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";

	private static final String EXTRA_APKURL = "apkurl";

	private static final String CHANNEL_ID = "update";
	private static final int NOTIFY_ID = 1001;
	private static final String APK_NAME = "update.apk";

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/** 是否正在下载，下载期间再次启动不重复下载 */
	private volatile boolean isDownloading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra(EXTRA_APKURL);
		if (TextUtils.isEmpty(url)) {
			if (!isDownloading) {
				stopSelf();
			}
			return START_NOT_STICKY;
		}
		if (!isDownloading) {
			isDownloading = true;
			startDownload(url);
		}
		return START_NOT_STICKY;
	}

	private void startDownload(String url) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "版本更新",
					NotificationManager.IMPORTANCE_LOW);
			mNotificationManager.createNotificationChannel(channel);
		}
		mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
		mBuilder.setSmallIcon(R.drawable.kglogo).setContentTitle("正在下载新版本").setContentText("0%")
				.setProgress(100, 0, false).setOngoing(true).setOnlyAlertOnce(true);
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

		File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = getFilesDir();
		}
		final File apkFile = new File(dir, APK_NAME);
		DownFileRunnable runnable = new DownFileRunnable(url, new ApkDownListener(apkFile), apkFile.getPath());
		new Thread(runnable, TAG).start();
	}

	/**
	 * 下载回调(在下载线程)
	 */
	private class ApkDownListener implements FileListener {
		private File apkFile;
		private int lastPercent = 0;

		ApkDownListener(File apkFile) {
			this.apkFile = apkFile;
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			if (totalSize <= 0) {
				return;
			}
			int percent = (int) (bytesWritten * 100L / totalSize);
			// 百分比变化时才刷新通知
			if (percent != lastPercent) {
				lastPercent = percent;
				mBuilder.setProgress(100, percent, false).setContentText(percent + "%");
				mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
			}
		}

		@Override
		public void onSuccess(String fileName, String fPath) {
			Intent installIntent = getInstallIntent(UpdateService.this, apkFile);
			mBuilder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true)
					.setContentTitle("新版本下载完成");
			if (installIntent != null) {
				PendingIntent pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, installIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				mBuilder.setContentText("点击安装").setContentIntent(pendingIntent);
			} else {
				mBuilder.setContentText(apkFile.getPath());
			}
			mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
			if (installIntent != null) {
				startActivity(installIntent);
			}
			finish();
		}

		@Override
		public void onFailure(Exception e, String statusString, String path) {
			SJYZLog.e(TAG, "安装包下载失败:" + (e != null ? e.toString() : statusString));
			mBuilder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setContentTitle("新版本下载失败")
					.setContentText("请稍后重试");
			mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
			finish();
		}

		private void finish() {
			isDownloading = false;
			stopSelf();
		}
	}

	/**
	 * 安装界面的Intent。Android 7.0起通过FileProvider(授权名为包名+".fileprovider")提供文件，
	 * 文件不在provider配置的目录中时返回null
	 */
	public static Intent getInstallIntent(Context context, File apkFile) {
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
			} catch (RuntimeException e) {
				SJYZLog.e(TAG, e.toString());
				return null;
			}
		} else {
			uri = Uri.fromFile(apkFile);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
