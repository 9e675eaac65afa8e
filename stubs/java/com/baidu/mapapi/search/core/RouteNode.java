/*
 * Stand-in for the Baidu search SDK's RouteNode (com.baidu.mapapi.search.core): a point of a route
 * (its start, end, or a step's entrance/exit).
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
	private final LatLng mLocation;

	public RouteNode(LatLng location) {
		mLocation = location;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}
