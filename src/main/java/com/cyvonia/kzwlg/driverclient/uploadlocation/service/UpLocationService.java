package com.cyvonia.kzwlg.driverclient.uploadlocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.tasks.UpLocationTask;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.location.BaiduLocation;
import com.cyvonia.kzwlg.location.LocationUtils;

/**
 * 位置上传服务：按间隔（推送设置的 uploadLocIntervalTime，毫秒，未设置时默认10分钟）定位一次，
 * 定位成功后上报位置并记录上报时间 uploadLocTime。设备号为空（未登录）时停止。
 */
public class UpLocationService extends Service {

	// 默认上报间隔：10分钟
	private static final long DEFAULT_INTERVAL_TIME = 10 * 60 * 1000;

	private SJYZApp app;
	private SharedPrefsUtils sharedPrefs;
	private LocationUtils locUtil;
	private Handler mHandler = new Handler();

	private Runnable upLocRunnable = new Runnable() {
		@Override
		public void run() {
			if (TextUtils.isEmpty(app.getDeviceId_2())) {
				stopSelf();
				return;
			}
			SJYZLog.d("UpLocationService", "开始定位");
			locUtil.getBaiduLocationData();
			mHandler.postDelayed(this, getIntervalTime());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		app = (SJYZApp) getApplication();
		sharedPrefs = new SharedPrefsUtils(this);
		locUtil = new LocationUtils(this);
		// 定位结果只保存，由服务上报
		locUtil.setIsFromService(true);
		locUtil.setLocRetListener(new LocFinishedListener());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 每次启动（如推送修改了间隔）都重新开始计时
		mHandler.removeCallbacks(upLocRunnable);
		mHandler.post(upLocRunnable);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(upLocRunnable);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private long getIntervalTime() {
		String interval = sharedPrefs.getValuesByKey(SharedPrefsUtils.SHARE_UPLOAD_LOC_INTERVALTIME);
		try {
			long time = Long.parseLong(interval);
			if (time > 0) {
				return time;
			}
		} catch (NumberFormatException e) {
		}
		return DEFAULT_INTERVAL_TIME;
	}

	// 定位结果回调
	private class LocFinishedListener implements BaiduLocation.ILocRetListener {
		@Override
		public void doSthAfterLoc(int locRet) {
			String device = app.getDeviceId_2();
			if (locRet == LOC_SUC && app.getMyLocPosition() != null && !TextUtils.isEmpty(device)) {
				new UpLocationTask(UpLocationService.this).execute(device, app.getMyLocPosition());
				sharedPrefs.saveValues(SharedPrefsUtils.SHARE_UPLOAD_LOC_TIME,
						Long.toString(System.currentTimeMillis()));
			}
		}
	}
}
