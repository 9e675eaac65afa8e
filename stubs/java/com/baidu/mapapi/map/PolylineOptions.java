/*
 * Stand-in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi.map): the points of a line to
 * add (at least two).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	@Override
	Overlay createOverlay() {
		if (mPoints == null || mPoints.size() < 2) {
			throw new IllegalArgumentException("polyline needs at least two points");
		}
		return new Polyline(mPoints);
	}
}
