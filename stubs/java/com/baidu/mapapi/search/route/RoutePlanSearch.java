/*
 * Stand-in for the Baidu route planning service (com.baidu.mapapi.search.route.RoutePlanSearch).
 * It has no road data: a driving route is the straight line from start to end, one step, its length
 * the great-circle (haversine) distance and its time that length at an average 60 km/h. Ends given
 * only by name cannot be placed (RESULT_NOT_FOUND). Results reach the listener on the main thread,
 * later, as from the network service.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoutePlanSearch {
	private static final double EARTH_RADIUS_M = 6371000.0;
	/** 平均车速 60km/h，单位米/秒 */
	private static final double AVERAGE_SPEED_MPS = 60000.0 / 3600.0;
	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener mListener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		mListener = listener;
	}

	/** 释放：之后的结果不再交给监听者 */
	public void destroy() {
		mListener = null;
	}

	/** 驾车路线规划；false：请求未发出 */
	public boolean drivingSearch(DrivingRoutePlanOption option) {
		if (option == null || option.mFrom == null || option.mTo == null) {
			return false;
		}
		final DrivingRouteResult result = plan(option.mFrom.getLocation(), option.mTo.getLocation());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	private static DrivingRouteResult plan(LatLng from, LatLng to) {
		if (from == null || to == null) {
			return new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		}
		int distance = (int) Math.round(distance(from, to));
		int duration = (int) Math.round(distance / AVERAGE_SPEED_MPS);
		RouteNode start = new RouteNode(from);
		RouteNode end = new RouteNode(to);
		List<DrivingRouteLine.DrivingStep> steps = new ArrayList<DrivingRouteLine.DrivingStep>();
		steps.add(new DrivingRouteLine.DrivingStep(start, end,
				"从起点向" + direction(from, to) + "行驶" + formatDistance(distance) + "到达终点"));
		List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();
		lines.add(new DrivingRouteLine(start, end, distance, duration, steps));
		return new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, lines);
	}

	/** haversine，单位米 */
	private static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** initial bearing from a to b as one of eight compass words */
	private static String direction(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double y = Math.sin(dLng) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
		double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
		return DIRECTIONS[(int) Math.round(bearing / 45) % 8];
	}

	private static String formatDistance(int metres) {
		if (metres >= 1000) {
			return String.format(Locale.US, "%.1f公里", metres / 1000.0);
		}
		return metres + "米";
	}
}
