/*
 * Stand-in for the Baidu map SDK's camera change (com.baidu.mapapi.map.MapStatusUpdate): one change
 * of centre or zoom, made by MapStatusUpdateFactory and applied by BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	static final int ZOOM_BY = 1;
	static final int ZOOM_TO = 2;
	static final int NEW_LATLNG = 3;
	static final int NEW_LATLNG_BOUNDS = 4;

	private final int mType;
	private final float mZoom;
	private final LatLng mTarget;
	private final LatLngBounds mBounds;

	MapStatusUpdate(int type, float zoom, LatLng target, LatLngBounds bounds) {
		mType = type;
		mZoom = zoom;
		mTarget = target;
		mBounds = bounds;
	}

	/**
	 * The status after this change. A bounds change centres on the box and picks the largest zoom at
	 * which it fits a view of the given size (256 px per world tile at zoom 0); with no size known the
	 * zoom stays.
	 */
	MapStatus applyTo(MapStatus status, int viewWidth, int viewHeight) {
		switch (mType) {
		case ZOOM_BY:
			return new MapStatus(status.target, clamp(status.zoom + mZoom));
		case ZOOM_TO:
			return new MapStatus(status.target, clamp(mZoom));
		case NEW_LATLNG:
			return new MapStatus(mTarget, status.zoom);
		case NEW_LATLNG_BOUNDS:
			if (mBounds == null) {
				return status;
			}
			float zoom = status.zoom;
			double lngSpan = mBounds.northeast.longitude - mBounds.southwest.longitude;
			double latSpan = mBounds.northeast.latitude - mBounds.southwest.latitude;
			double span = Math.max(lngSpan, latSpan);
			int size = Math.min(viewWidth, viewHeight);
			if (span > 0 && size > 0) {
				zoom = clamp((float) Math.floor(Math.log(size * 360.0 / (256.0 * span)) / Math.log(2)));
			}
			return new MapStatus(mBounds.getCenter(), zoom);
		default:
			return status;
		}
	}

	private static float clamp(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
