/*
 * Stand-in for the Baidu map SDK's camera state (com.baidu.mapapi.map.MapStatus): the point the map
 * is centred on and its zoom level, as the MapStatusUpdates applied to a BaiduMap leave them.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {
	/** 地图中心点，未设置时为null */
	public final LatLng target;
	/** 缩放级别 3-21 */
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
