/*
 * Stand-in for the Baidu route search SDK's TransitRouteLine (com.baidu.mapapi.search.route). The
 * stand-in RoutePlanSearch plans no transit routes; the step type is here for the app's step checks.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class TransitRouteLine {

	/** 公交路段 */
	public static class TransitStep extends RouteStep {
		TransitStep(RouteNode entrance, RouteNode exit, String instructions) {
			super(entrance, exit, instructions);
		}
	}

	private TransitRouteLine() {
	}
}
