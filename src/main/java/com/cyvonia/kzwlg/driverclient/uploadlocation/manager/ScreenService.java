package com.cyvonia.kzwlg.driverclient.uploadlocation.manager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.uploadlocation.service.UpLocationService;

/**
 * 屏幕开关监听：亮屏时若位置上传服务已停止且司机已登录，重新启动位置上传服务。
 */
public class ScreenService extends Service {

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				SJYZApp app = (SJYZApp) getApplication();
				SJYZLog.d("ScreenService", "亮屏，位置上传服务运行中：" + app.isServiceRunning());
				if (!app.isServiceRunning() && !TextUtils.isEmpty(app.getDeviceId_2())) {
					startService(new Intent(app, UpLocationService.class));
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
