/*
 * Stand-in for the Baidu map SDK's Polyline (com.baidu.mapapi.map): a line through points, kept by
 * the BaiduMap it was added to (the route overlay draws the route with it).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class Polyline extends Overlay {
	private final List<LatLng> mPoints;

	Polyline(List<LatLng> points) {
		mPoints = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
