/*
 * Stand-in for the Baidu route search SDK's IndoorRouteResult (com.baidu.mapapi.search.route). The stand-in
 * RoutePlanSearch plans driving routes only; this type is here for OnGetRoutePlanResultListener.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
	IndoorRouteResult(ERRORNO error) {
		super(error);
	}
}
