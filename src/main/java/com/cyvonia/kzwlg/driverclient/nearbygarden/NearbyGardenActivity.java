/*
 * Shows a Baidu map centred on the device's location and marks nearby gardens on it; tapping a
 * garden opens the enterprise list for that garden. initUI sizes the controls and sets up the map,
 * then branches. If mock locations are allowed, a blocking dialog is shown. Otherwise, if the app
 * already holds a usable position, the location marker is drawn and SearchNearbyGardenTask starts
 * at once; if not, a fresh location request is made and finishes through locHandler. Search
 * results reach requestHandler, which adds garden markers whose z-index equals their list index.
 * MarkerClickListener uses that z-index to choose the info window, with -1 marking the current
 * location.
 */
package com.cyvonia.kzwlg.driverclient.nearbygarden;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.GardenInfo;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.findenterprise.FindEnterpriseActivity;
import com.cyvonia.kzwlg.driverclient.tasks.SearchNearbyGardenTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.location.BaiduLocation;
import com.cyvonia.kzwlg.location.LocationUtils;

import java.util.ArrayList;

public class NearbyGardenActivity extends Activity {

	/**
	 * Application object that supplies the layout proportions and the last known position read by
	 * isLocSuccress.
	 */
	private SJYZApp mApp;
	private LayoutProportion layoutProportion;
	
	private RelativeLayout rl_title;
	private ImageView img_loc = null;
	private ImageView img_zoomout = null;
	private ImageView img_zoomin = null;
	private ImageView img_titlaBack = null;

	private LocationUtils locutil;
	/**
	 * Written by isLocSuccress on every check and read by locHandler when it decides whether to
	 * draw and search.
	 */
	private boolean isLocSuccess = false;

	private BaiduMap mBaiduMap;
	private TextureMapView mMapView;
	private InfoWindow mInfoWindow;
	private UiSettings uiSettings;
	private ProgressDialog progressDialog;
	private MaterialDialog whiteDialog;
	/**
	 * Set when the mock-location dialog is shown, so that onResume knows the location request was
	 * skipped and must be restarted once the setting is off.
	 */
	private boolean isMockBlocked = false;

	/**
	 * Shared marker icons; onDestroy recycles both after the map view is destroyed.
	 */
	private BitmapDescriptor currentLocMarker = BitmapDescriptorFactory
			.fromResource(R.drawable.zjm_dd);
	/**
	 * Replaced by each isLocSuccress call with the app's stored position, so it can become null.
	 */
	private LocationInfo position = new LocationInfo();

	/**
	 * List positions match the z-indexes given to the garden markers, which is how a tapped marker
	 * is mapped back to its GardenInfo.
	 */
	protected ArrayList<GardenInfo> gardenList = new ArrayList<GardenInfo>();
	private BitmapDescriptor descriptorGardenIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.garden_icon);
	/**
	 * These start at 5 and are overwritten with the decoded icon heights. They are used as
	 * negative y offsets so that info windows sit above the icon rather than over it.
	 */
	private int locMarkerIconHeight = 5;
	private int gardenMarkerIconHeight = 5;

	private final int MSG_LOC_FINISH = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_nearbygarden);
		mApp = (SJYZApp) getApplicationContext();
		layoutProportion = mApp.getProportion();
		// Created before initUI because both location branches and requestLocClick use it;
		// requestLocClick replaces it with whatever Helper.showProgress returns.
		progressDialog = new ProgressDialog(this);
		initUI();
	}

	private void initUI() {
		rl_title = (RelativeLayout) findViewById(R.id.title);
		img_loc = (ImageView) findViewById(R.id.img_loc);
		img_titlaBack = (ImageView) findViewById(R.id.img_titleback);
		img_zoomout = (ImageView) findViewById(R.id.img_zoomout);
		img_zoomin = (ImageView) findViewById(R.id.img_zoomin);		
		img_titlaBack.setOnClickListener(new BtnTitleBackOnClick());

		rl_title.getLayoutParams().height = layoutProportion.titleH;				
		// 将缩放按钮大小设置为全局变量mapZoomBtnW
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				layoutProportion.mapZoomBtnW, layoutProportion.mapZoomBtnW);
		img_zoomin.setLayoutParams(params);
		img_zoomout.setLayoutParams(params);

		// 将定位按钮大小和位置设置为全局变量mapLocBtnW，mapLocBtnMarginLeft
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				layoutProportion.mapLocBtnW, layoutProportion.mapLocBtnW);
		param.setMargins(layoutProportion.mapLocBtnMarginLeft, 0, 0, 0);
		// Aligns the location button's top edge with the view whose id is da_xiao_lin.
		param.addRule(RelativeLayout.ALIGN_TOP, R.id.da_xiao_lin);
		img_loc.setLayoutParams(param);

		// Must run before the location logic below, because setCurrentlOCMarker and the search
		// result handler draw on mBaiduMap.
		initMap();
		
		// 获取当前位置
		isLocSuccess = isLocSuccress();
		// The mock check comes first: while mock locations are allowed, neither the marker nor the
		// search is started here, and onResume restarts the flow later.
		if (isUserMockLocation()) {
			showUserMockLocationDialog();// 显示提示信息对话框
		} else {
			if (isLocSuccess) {// 已经定位并且定位结果可行
				setCurrentlOCMarker(position);

				// 查询附近园区
				progressDialog.setMessage("正在加载数据...");
				if (!progressDialog.isShowing()) {
					// Any exception from show is ignored so that the garden search below still
					// starts.
					try {
						progressDialog.show();
					} catch (Exception e) {
					}
				}
				new SearchNearbyGardenTask(NearbyGardenActivity.this,
						requestHandler, null).doRequest();
			} else {// 还未定位或者定位结果不可行
				// 重新定位
				requestLocClick();
			}

		}
	}

	private void initMap() {
		mMapView = (TextureMapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showScaleControl(false);
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(10);
		mBaiduMap.setMapStatus(u);
		mMapView.showZoomControls(false);
		uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				// 设置指南针位置
				mBaiduMap.setCompassPosition(new Point(
						layoutProportion.mapLocBtnMarginLeft
								+ layoutProportion.mapLocBtnW / 2,
						layoutProportion.mapLocBtnMarginLeft
								+ layoutProportion.mapLocBtnW * 2));
			}
		});

		// Tapping empty map hides any open info window.
		mBaiduMap.setOnMapClickListener(new MapClickListener());

		img_zoomin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomIn();
				mBaiduMap.animateMapStatus(msu);

			}
		});
		img_zoomout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomOut();
				mBaiduMap.animateMapStatus(msu);

			}
		});
		img_loc.setOnClickListener(new BtnLocListener());
	}

	private class BtnLocListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			requestLocClick();
		}
	}

	/**
	 * Shows progress, builds a new LocationUtils with its own listener, and starts a Baidu
	 * location request; the result arrives in LocFinishedListener.
	 */
	public void requestLocClick() {
		progressDialog = Helper.showProgress(this, progressDialog,
				"正在获取位置信息...", true);
		locutil = new LocationUtils(this);

		locutil.setLocRetListener(new LocFinishedListener());
		
		locutil.getBaiduLocationData();
	}

	/**
	 * 定位SDK监听函数
	 */
	private class LocFinishedListener implements BaiduLocation.ILocRetListener {
		@Override
		public void doSthAfterLoc(int locRet) {
			// The locRet code is not consulted; success is judged from the position the app now
			// holds. The outcome is posted to locHandler so the map work runs on the handler's
			// thread.
			isLocSuccess = isLocSuccress();
			locHandler.sendMessage(Message.obtain(locHandler, MSG_LOC_FINISH));
		}
	}

	/**
	 * Refreshes position as a side effect. The result is false when there is no stored position or
	 * Helper.isLocFailed rejects its coordinates.
	 */
	private boolean isLocSuccress() {
		position = mApp.getMyLocPosition();

		if(position == null || Helper.isLocFailed(position.getLat(), position.getLng())){
			return false;
		}else{
			return true;
		}
	}

	private Handler locHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOC_FINISH:
				if (isLocSuccess) {
					try {
						// Clearing first removes the old location marker and garden markers, so
						// repeated locating does not stack duplicates. If clearing or drawing
						// throws, the break skips the search.
						mBaiduMap.clear();				
						setCurrentlOCMarker(position);
					} catch (Exception e) {
						break;
					}
					progressDialog.setMessage("正在加载数据...");
					if (!progressDialog.isShowing()) {
						try {
							progressDialog.show();
						} catch (Exception e) {
						}
					}
					new SearchNearbyGardenTask(NearbyGardenActivity.this,
							requestHandler, null).doRequest();
				} else {
					T.showShort(NearbyGardenActivity.this, "无法获取您当前位置");
				}
				break;

			default:
				break;
			}
			return true;
		}
	});

	private void setCurrentlOCMarker(LocationInfo location) {

		// Nothing is drawn before the map view exists or without a location.
		if (location == null || mMapView == null) {
			return;
		}

		// 设置当前位置覆盖物
		LatLng latLng = new LatLng(location.getLat(), location.getLng());
		OverlayOptions oos = new MarkerOptions().position(latLng)
				.icon(currentLocMarker).zIndex(-1);
		mBaiduMap.addOverlay(oos);
		
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(u);

		// 设置定位覆盖物信息窗口
		View locPopView = LayoutInflater.from(NearbyGardenActivity.this)
				.inflate(R.layout.map_pup_text, null, false);
		TextView tv_address = (TextView) locPopView
				.findViewById(R.id.textcache);
		// An empty or null full address falls back to a fixed placeholder text.
		if (!TextUtils.isEmpty(location.getFullAddr())) {
			tv_address.setText(location.getFullAddr());
		} else {
			tv_address.setText("暂无明确地址");
		}

		// The icon is decoded only to measure its height and is recycled straight away.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.zjm_dd);
		locMarkerIconHeight = bitmap.getHeight();
		bitmap.recycle();
		mInfoWindow = new InfoWindow(locPopView, latLng, -locMarkerIconHeight);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}

	/**
	 * A what of 0 means msg.obj holds the garden list; any other value carries an optional error
	 * string, with a default message when it is empty. If showGardenTags throws, the early return
	 * leaves the progress dialog open.
	 */
	private Handler requestHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {// 获取园区成功
				gardenList = (ArrayList<GardenInfo>) msg.obj;
				try {
					showGardenTags();
				} catch (Exception e) {
					return true;
				}

			} else {// 获取园区失败
				String msgStr = (String) msg.obj;
				if (TextUtils.isEmpty(msgStr)) {
					msgStr = "请求园区数据失败";
				}
				T.showShort(NearbyGardenActivity.this, msgStr);
			}
			try {
				progressDialog.cancel();
			} catch (Exception e) {
			}
			return true;
		}
	});

	private void showGardenTags() {
		// 添加园区标签
		for (int i = 0; i < gardenList.size(); i++) {
			GardenInfo gInfo = gardenList.get(i);
			LatLng latLng = new LatLng(gInfo.getLat(), gInfo.getLng());
			OverlayOptions oos = new MarkerOptions().position(latLng)
					.icon(descriptorGardenIcon).zIndex(i);
			mBaiduMap.addOverlay(oos);
		}

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.garden_icon);
		gardenMarkerIconHeight = bitmap.getHeight();
		bitmap.recycle();

		// 添加园区覆盖物点击监听
		mBaiduMap.setOnMarkerClickListener(new MarkerClickListener());
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A dialog is shown only when none exists; the confirm button nulls whiteDialog. If the
		// user returns from settings with mock locations still on, the dialog appears again. If
		// they turned the setting off, the dialog is dismissed and location is requested again.
		// Right after onCreate the initUI dialog already exists, so no second dialog is shown.
		if (isUserMockLocation()) {
			if (whiteDialog == null) {
				showUserMockLocationDialog();
			}
		} else if (isMockBlocked) {
			isMockBlocked = false;
			if (whiteDialog != null) {
				whiteDialog.dismiss();
				whiteDialog = null;
			}
			requestLocClick();
		}
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		descriptorGardenIcon.recycle();
		currentLocMarker.recycle();
	}

	private class PopInfoOnClickListener implements View.OnClickListener {
		/**
		 * Fixed when the garden info window is built; the garden itself is read from gardenList at
		 * tap time.
		 */
		private int index = 0;

		public PopInfoOnClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// 跳转到园区企业列表
			Intent intent = new Intent(NearbyGardenActivity.this,
					FindEnterpriseActivity.class);
			// FindEnterpriseActivity receives the garden's recid under the key "recid".
			intent.putExtra("recid", gardenList.get(index).getRecid());
			startActivity(intent);
		}

	}

	private class BtnTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}

	}

	private class MapClickListener implements BaiduMap.OnMapClickListener {
		@Override
		public boolean onMapPoiClick(MapPoi mapPoi) {
			// Returning false leaves POI taps to the map's default handling.
			return false;
		}

		@Override
		public void onMapClick(LatLng arg0) {
			mBaiduMap.hideInfoWindow();
		}
	}

	private class MarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// -1 selects the current-location window; any other value is used as an index into
			// gardenList.
			int index = marker.getZIndex();
			LatLng latLng = marker.getPosition();
			View infoPopView;
			if (index == -1) {// 显示当前位置覆盖物信息窗口
				infoPopView = LayoutInflater.from(NearbyGardenActivity.this)
						.inflate(R.layout.map_pup_text, null, false);
				TextView tv_address = (TextView) infoPopView
						.findViewById(R.id.textcache);
				tv_address.setText(position.getFullAddr());
				mInfoWindow = new InfoWindow(infoPopView, latLng,
						-locMarkerIconHeight);
				mBaiduMap.showInfoWindow(mInfoWindow);
			} else {// 显示园区覆盖物信息窗口
				infoPopView = LayoutInflater.from(NearbyGardenActivity.this)
						.inflate(R.layout.map_popup_garden, null, false);
				TextView tv_name = (TextView) infoPopView
						.findViewById(R.id.tv_name);
				TextView tv_address = (TextView) infoPopView
						.findViewById(R.id.tv_address);
				LinearLayout backgroundLayout = (LinearLayout) infoPopView
						.findViewById(R.id.bgLayout);

				GardenInfo gInfo = gardenList.get(index);
				tv_name.setText(gInfo.getName());
				tv_address.setText(gInfo.getAddress());
				TextPaint paint = tv_address.getPaint();
				int textLength = (int) paint.measureText(tv_address.getText()
						.toString());
				// Long addresses are capped at 60% of the screen width so they wrap. With screenW
				// 1080, a text measuring 800 px gets a width of 648.
				if (textLength > (int) (layoutProportion.screenW * 0.6)) {// 文字长度超过屏幕0.6，自动换行显示
					tv_address.getLayoutParams().width = (int) (layoutProportion.screenW * 0.6);
				}
				backgroundLayout.setOnClickListener(new PopInfoOnClickListener(
						index));
				mInfoWindow = new InfoWindow(infoPopView, latLng,
						-gardenMarkerIconHeight);
			}
			// Returning true consumes the tap after the chosen window is shown.
			mBaiduMap.showInfoWindow(mInfoWindow);
			return true;
		}
	}

	/**
	 * 是否用户开启了模拟位置
	 * 
	 * @return true--开启模拟位置功能；false--关闭模拟位置功能
	 */
	public boolean isUserMockLocation() {
		// Reads the ALLOW_MOCK_LOCATION secure setting, where "1" means on. Any exception,
		// including the NullPointerException when the setting is absent, yields false.
		boolean isMock = false;
		try {
			String mockSettings = Settings.Secure.getString(
					getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
			isMock = mockSettings.equals("1");
		} catch (Exception e) {
		}

		return isMock;
	}

	// 显示提示信息对话框
	private void showUserMockLocationDialog() {
		// The dialog cannot be cancelled. Confirm opens developer settings and nulls whiteDialog
		// so that onResume can re-check; cancel closes the activity.
		isMockBlocked = true;
		whiteDialog = new MaterialDialog(this, false);
		whiteDialog.setTitle("提示信息");
		whiteDialog.setMessage("为了保证您的正常使用，请关闭允许模拟位置选项");
		whiteDialog.setConfirmBtnText("设置");
		whiteDialog.setCancelBtnText("退出");
		whiteDialog.setCancelable(false);
		whiteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goDeveloperSettings(NearbyGardenActivity.this);
				whiteDialog.dismiss();
				whiteDialog = null;
			}
		});
		whiteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
				finish();
			}
		});
		whiteDialog.showDialog();
	}

	private static void goDeveloperSettings(Context mContext) {
		Intent intent = new Intent(
				android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		// If no activity can handle the settings intent, a long toast tells the user the path to
		// the option instead.
		try {
			mContext.startActivity(intent);
		} catch (Throwable e) {
			T.showLong(mContext, "请进入手机系统设置->开发者选项\n关闭允许模拟位置选项");
		}
	}
}
