/*
 * Stand-in for the Baidu route search SDK's DrivingRoutePlanOption (com.baidu.mapapi.search.route):
 * start and end of a driving route to plan.
 */
package com.baidu.mapapi.search.route;

public class DrivingRoutePlanOption {
	PlanNode mFrom;
	PlanNode mTo;

	public DrivingRoutePlanOption from(PlanNode from) {
		mFrom = from;
		return this;
	}

	public DrivingRoutePlanOption to(PlanNode to) {
		mTo = to;
		return this;
	}
}
