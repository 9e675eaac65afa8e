/*
 * Stand-in for the Baidu map SDK's coordinate box (com.baidu.mapapi.model.LatLngBounds): the smallest
 * box holding the points given to its Builder. Used by the route overlay's zoomToSpan.
 */
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public LatLng getCenter() {
		return new LatLng((northeast.latitude + southwest.latitude) / 2,
				(northeast.longitude + southwest.longitude) / 2);
	}

	public static class Builder {
		private double mNorth, mSouth, mEast, mWest;
		private boolean mEmpty = true;

		public Builder include(LatLng point) {
			if (point == null) {
				return this;
			}
			if (mEmpty) {
				mNorth = mSouth = point.latitude;
				mEast = mWest = point.longitude;
				mEmpty = false;
			} else {
				mNorth = Math.max(mNorth, point.latitude);
				mSouth = Math.min(mSouth, point.latitude);
				mEast = Math.max(mEast, point.longitude);
				mWest = Math.min(mWest, point.longitude);
			}
			return this;
		}

		/** null when no point was included */
		public LatLngBounds build() {
			if (mEmpty) {
				return null;
			}
			return new LatLngBounds(new LatLng(mNorth, mEast), new LatLng(mSouth, mWest));
		}
	}
}
