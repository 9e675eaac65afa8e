/*
 * Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): a device. start() and
 * requestLocation() ask Android's LocationManager for its last known location (GPS when the option
 * opens GPS, and network; the newer one wins; tests set them with Robolectric's
 * ShadowLocationManager) and hand it as a BDLocation to the registered listeners on the main thread,
 * later. With no location known the fix carries Double.MIN_VALUE for both coordinates. Requests made
 * while one is pending are answered by that one; a stopped client hands nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String TAG = "LocationClient";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private boolean mPending;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			mOption = option;
		}
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	/** 启动定位，并进行一次定位 */
	public synchronized void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		scheduleFix();
	}

	public synchronized void stop() {
		mStarted = false;
	}

	/** 请求一次定位；0：已发起，1：客户端未启动 */
	public synchronized int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		scheduleFix();
		return 0;
	}

	private void scheduleFix() {
		if (mPending) {
			return;
		}
		mPending = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (LocationClient.this) {
					mPending = false;
					if (!mStarted) {
						return;
					}
				}
				BDLocation location = readFix();
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation readFix() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		if (lm != null) {
			if (mOption.mOpenGps) {
				best = newer(best, lastKnown(lm, LocationManager.GPS_PROVIDER));
			}
			best = newer(best, lastKnown(lm, LocationManager.NETWORK_PROVIDER));
		}
		if (best == null) {
			Log.d(TAG, "定位失败：无可用位置");
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE);
		}
		return new BDLocation(best.getLatitude(), best.getLongitude());
	}

	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			Log.d(TAG, "无定位权限：" + provider);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "无此定位源：" + provider);
		}
		return null;
	}

	private static Location newer(Location a, Location b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return b.getTime() > a.getTime() ? b : a;
	}
}
