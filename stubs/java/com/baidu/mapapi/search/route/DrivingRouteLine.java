/*
 * Stand-in for the Baidu route search SDK's DrivingRouteLine (com.baidu.mapapi.search.route): one
 * driving route with its length (metres), time (seconds), start, end and steps.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

public class DrivingRouteLine {

	/** 驾车路段 */
	public static class DrivingStep extends RouteStep {
		DrivingStep(RouteNode entrance, RouteNode exit, String instructions) {
			super(entrance, exit, instructions);
		}
	}

	private final RouteNode mStarting;
	private final RouteNode mTerminal;
	private final int mDistance;
	private final int mDuration;
	private final List<DrivingStep> mSteps;

	DrivingRouteLine(RouteNode starting, RouteNode terminal, int distance, int duration,
			List<DrivingStep> steps) {
		mStarting = starting;
		mTerminal = terminal;
		mDistance = distance;
		mDuration = duration;
		mSteps = steps;
	}

	public RouteNode getStarting() {
		return mStarting;
	}

	public RouteNode getTerminal() {
		return mTerminal;
	}

	/** 距离，单位米 */
	public int getDistance() {
		return mDistance;
	}

	/** 耗时，单位秒 */
	public int getDuration() {
		return mDuration;
	}

	public List<DrivingStep> getAllStep() {
		return mSteps;
	}
}
