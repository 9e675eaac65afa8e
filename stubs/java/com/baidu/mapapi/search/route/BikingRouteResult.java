/*
 * Stand-in for the Baidu route search SDK's BikingRouteResult (com.baidu.mapapi.search.route). The stand-in
 * RoutePlanSearch plans driving routes only; this type is here for OnGetRoutePlanResultListener.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
	BikingRouteResult(ERRORNO error) {
		super(error);
	}
}
