/*
 * Stand-in for the Baidu route search SDK's PlanNode (com.baidu.mapapi.search.route): a route end
 * given by a point, or by city and place name.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {
	private final LatLng mLocation;
	private final String mCity;

	private PlanNode(LatLng location, String city) {
		mLocation = location;
		mCity = city;
	}

	public static PlanNode withLocation(LatLng location) {
		return new PlanNode(location, null);
	}

	/** The stand-in has no place data, so the place name is not kept (such a node has no point). */
	public static PlanNode withCityNameAndPlaceName(String city, String placeName) {
		return new PlanNode(null, city);
	}

	/** null for a node given by name */
	public LatLng getLocation() {
		return mLocation;
	}

	public String getCity() {
		return mCity;
	}
}
