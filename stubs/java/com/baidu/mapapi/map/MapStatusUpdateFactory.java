/*
 * Stand-in for the Baidu map SDK's MapStatusUpdateFactory (com.baidu.mapapi.map): makes the camera
 * changes the app applies with BaiduMap.setMapStatus / animateMapStatus.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdateFactory {

	/** 放大一级 */
	public static MapStatusUpdate zoomIn() {
		return new MapStatusUpdate(MapStatusUpdate.ZOOM_BY, 1f, null, null);
	}

	/** 缩小一级 */
	public static MapStatusUpdate zoomOut() {
		return new MapStatusUpdate(MapStatusUpdate.ZOOM_BY, -1f, null, null);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(MapStatusUpdate.ZOOM_TO, zoom, null, null);
	}

	/** 移动地图中心到指定点 */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(MapStatusUpdate.NEW_LATLNG, 0f, latLng, null);
	}

	/** 显示指定范围 */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate(MapStatusUpdate.NEW_LATLNG_BOUNDS, 0f, null, bounds);
	}
}
