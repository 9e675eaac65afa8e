/*
 * Stand-in for the Baidu route search SDK's TransitRouteResult (com.baidu.mapapi.search.route). The stand-in
 * RoutePlanSearch plans driving routes only; this type is here for OnGetRoutePlanResultListener.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
	TransitRouteResult(ERRORNO error) {
		super(error);
	}
}
