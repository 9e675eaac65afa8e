/*
 * Stand-in for the Baidu search SDK's GeoCodeResult (com.baidu.mapapi.search.geocode): the point
 * found for an address, or RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private final LatLng mLocation;

	GeoCodeResult(ERRORNO error, LatLng location) {
		super(error);
		mLocation = location;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
