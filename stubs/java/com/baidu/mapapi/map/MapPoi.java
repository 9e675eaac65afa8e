/*
 * Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map): a place label tapped on the base
 * map. The stand-in map draws no base map, so it hands out none; the type is here for
 * BaiduMap.OnMapClickListener.onMapPoiClick.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
	private MapPoi() {
	}
}
