/*
 * Stand-in for the Baidu route search SDK's WalkingRouteLine (com.baidu.mapapi.search.route). The
 * stand-in RoutePlanSearch plans no walking routes; the step type is here for the app's step checks.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

public class WalkingRouteLine {

	/** 步行路段 */
	public static class WalkingStep extends RouteStep {
		WalkingStep(RouteNode entrance, RouteNode exit, String instructions) {
			super(entrance, exit, instructions);
		}
	}

	private WalkingRouteLine() {
	}
}
