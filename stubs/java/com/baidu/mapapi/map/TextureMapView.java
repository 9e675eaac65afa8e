/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.TextureMapView): a plain
 * FrameLayout that draws no map tiles and no controls. Its BaiduMap keeps the overlays, and an info
 * window's view is shown as a child of this view.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {
	private final BaiduMap mBaiduMap = new BaiduMap(this);

	public TextureMapView(Context context) {
		super(context);
	}

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return mBaiduMap;
	}

	/** 缩放按钮：不绘制 */
	public void showZoomControls(boolean show) {
	}

	/** 比例尺：不绘制 */
	public void showScaleControl(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		mBaiduMap.clear();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The map counts as loaded once the view is in a window and laid out.
		post(new Runnable() {
			@Override
			public void run() {
				mBaiduMap.onViewLoaded();
			}
		});
	}
}
