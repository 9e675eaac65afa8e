/*
 * Stand-in for the Baidu search SDK's RouteStep (com.baidu.mapapi.search.core): one leg of a route,
 * from its entrance to its exit, with the instruction text shown for it.
 */
package com.baidu.mapapi.search.core;

public class RouteStep {
	private final RouteNode mEntrance;
	private final RouteNode mExit;
	private final String mInstructions;

	protected RouteStep(RouteNode entrance, RouteNode exit, String instructions) {
		mEntrance = entrance;
		mExit = exit;
		mInstructions = instructions;
	}

	public RouteNode getEntrance() {
		return mEntrance;
	}

	public RouteNode getExit() {
		return mExit;
	}

	public String getInstructions() {
		return mInstructions;
	}
}
