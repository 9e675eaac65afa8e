/*
 * Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map): an icon at a point, kept by the
 * BaiduMap it was added to.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex) {
		mPosition = position;
		mIcon = icon;
		mZIndex = zIndex;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/** the same descriptor instance given to MarkerOptions.icon */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
