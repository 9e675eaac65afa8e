/*
 * Stand-in for the Baidu map SDK's MarkerOptions (com.baidu.mapapi.map): position, icon and z-index
 * of a marker to add.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private int mZIndex;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions zIndex(int zIndex) {
		mZIndex = zIndex;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (mPosition == null) {
			throw new IllegalArgumentException("marker position can not be null");
		}
		return new Marker(mPosition, mIcon, mZIndex);
	}
}
