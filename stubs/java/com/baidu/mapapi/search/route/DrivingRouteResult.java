/*
 * Stand-in for the Baidu route search SDK's DrivingRouteResult (com.baidu.mapapi.search.route): the
 * planned route lines, or an error.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> mRouteLines;

	DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> routeLines) {
		super(error);
		mRouteLines = routeLines;
	}

	/** null when error is not NO_ERROR */
	public List<DrivingRouteLine> getRouteLines() {
		return mRouteLines;
	}
}
