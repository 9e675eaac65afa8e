/*
 * Stand-in for the Baidu map SDK's map controller (com.baidu.mapapi.map.BaiduMap): a renderer that
 * draws no map but keeps what the app puts on it: the overlays (markers, lines), the info window
 * (whose app view is shown over the map view), the camera state (centre, zoom) and the listeners.
 * The stand-in map cannot tell which marker a touch hits, so performMarkerClick / performMapClick do
 * what a tap on a marker / on the map does (tests call them).
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final TextureMapView mMapView;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final UiSettings mUiSettings = new UiSettings();
	private MapStatus mMapStatus = new MapStatus(null, 12f);
	private InfoWindow mInfoWindow;
	private boolean mMyLocationEnabled;
	private Point mCompassPosition;
	private boolean mLoaded;

	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnMapLoadedCallback mMapLoadedCallback;

	BaiduMap(TextureMapView mapView) {
		mMapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setCompassPosition(Point point) {
		mCompassPosition = point;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update != null) {
			mMapStatus = update.applyTo(mMapStatus, mMapView.getWidth(), mMapView.getHeight());
		}
	}

	/** 无动画：与setMapStatus相同 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mMapStatus;
	}

	/** 添加覆盖物 */
	public Overlay addOverlay(OverlayOptions options) {
		if (options == null) {
			return null;
		}
		Overlay overlay = options.createOverlay();
		mOverlays.add(overlay);
		return overlay;
	}

	/** The overlays on the map, in the order added. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	/** 清空所有覆盖物和信息窗 */
	public void clear() {
		mOverlays.clear();
		hideInfoWindow();
	}

	/** 显示信息窗，同时只有一个 */
	public void showInfoWindow(InfoWindow infoWindow) {
		hideInfoWindow();
		if (infoWindow == null || infoWindow.mView == null) {
			return;
		}
		mInfoWindow = infoWindow;
		View view = infoWindow.mView;
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Centred in the map view, lifted by the window's offset.
		view.setTranslationY(infoWindow.mYOffset);
		mMapView.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (mInfoWindow != null) {
			mMapView.removeView(mInfoWindow.mView);
			mInfoWindow = null;
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/** Called once, when the map view has first been laid out in a window. */
	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mMapLoadedCallback = callback;
	}

	/** What a tap on a marker of this map does: the marker listener's answer, false without one. */
	public boolean performMarkerClick(Marker marker) {
		if (mMarkerClickListener == null || marker == null || !mOverlays.contains(marker)) {
			return false;
		}
		return mMarkerClickListener.onMarkerClick(marker);
	}

	/** What a tap on an empty spot of the map does. */
	public void performMapClick(LatLng point) {
		if (mMapClickListener != null) {
			mMapClickListener.onMapClick(point);
		}
	}

	void onViewLoaded() {
		if (mLoaded) {
			return;
		}
		mLoaded = true;
		if (mMapLoadedCallback != null) {
			mMapLoadedCallback.onMapLoaded();
		}
	}
}
