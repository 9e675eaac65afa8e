/*
 * Stand-in for the Baidu route search SDK's MassTransitRouteResult (com.baidu.mapapi.search.route). The stand-in
 * RoutePlanSearch plans driving routes only; this type is here for OnGetRoutePlanResultListener.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class MassTransitRouteResult extends SearchResult {
	MassTransitRouteResult(ERRORNO error) {
		super(error);
	}
}
