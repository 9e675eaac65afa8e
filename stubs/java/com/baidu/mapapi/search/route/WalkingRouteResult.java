/*
 * Stand-in for the Baidu route search SDK's WalkingRouteResult (com.baidu.mapapi.search.route). The stand-in
 * RoutePlanSearch plans driving routes only; this type is here for OnGetRoutePlanResultListener.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
	WalkingRouteResult(ERRORNO error) {
		super(error);
	}
}
