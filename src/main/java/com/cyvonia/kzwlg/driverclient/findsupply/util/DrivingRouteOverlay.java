/*
 * Draws one driving route on a Baidu map as a polyline with start and end markers, and can move
 * the camera so the whole route fits on screen. The caller hands in the route with setData before
 * calling addToMap or zoomToSpan, and both do nothing while the map or the route is null. Both
 * build their points through getRoutePoints, so the drawn line and the zoom bounds cover the same
 * points. Subclasses supply the marker icons by overriding getStartMarker and getTerminalMarker.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.util;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线覆盖物：在地图上绘制一条驾车路线（起点、终点标记和路线折线）<br>
 * ● setData设置路线 <br>
 * ● addToMap将路线添加到地图 <br>
 * ● zoomToSpan缩放地图使整条路线可见<br>
 * 子类通过getStartMarker、getTerminalMarker提供起终点图标
 */
public class DrivingRouteOverlay
{
	/**
	 * 起终点标记的层级，高于路线
	 */
	private static final int MARKER_ZINDEX = 10;

	/**
	 * Protected so that subclasses can reach the map; it is set once, in the constructor.
	 */
	protected BaiduMap mBaiduMap;
	/**
	 * Null until setData is called, and while it is null addToMap and zoomToSpan return at once.
	 */
	private DrivingRouteLine mRouteLine = null;

	public DrivingRouteOverlay(BaiduMap baiduMap)
	{
		this.mBaiduMap = baiduMap;
	}

	/**
	 * 设置路线数据
	 * @param line 驾车路线
	 */
	public void setData(DrivingRouteLine line)
	{
		this.mRouteLine = line;
	}

	/**
	 * 将路线添加到地图上，无路线数据时不添加
	 */
	public void addToMap()
	{
		if (mBaiduMap == null || mRouteLine == null)
		{
			return;
		}
		// 路线折线：起点、各路段出入口、终点
		List<LatLng> points = getRoutePoints();
		// A polyline needs at least two points. If the start, every step and the end all fall on
		// one location, the de-duplicated list has one point and only the markers are drawn.
		if (points.size() >= 2)
		{
			mBaiduMap.addOverlay(new PolylineOptions().points(points));
		}
		// 起点标记
		if (mRouteLine.getStarting() != null && mRouteLine.getStarting().getLocation() != null)
		{
			// The icon is whatever getStartMarker returns, and the base class returns null.
			mBaiduMap.addOverlay(new MarkerOptions()
					.position(mRouteLine.getStarting().getLocation())
					.icon(getStartMarker()).zIndex(MARKER_ZINDEX));
		}
		// 终点标记
		if (mRouteLine.getTerminal() != null && mRouteLine.getTerminal().getLocation() != null)
		{
			mBaiduMap.addOverlay(new MarkerOptions()
					.position(mRouteLine.getTerminal().getLocation())
					.icon(getTerminalMarker()).zIndex(MARKER_ZINDEX));
		}
	}

	/**
	 * 缩放地图，使整条路线在视野内
	 */
	public void zoomToSpan()
	{
		if (mBaiduMap == null || mRouteLine == null)
		{
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// The point list is rebuilt on every call, so a route replaced through setData is used the
		// next time.
		for (LatLng point : getRoutePoints())
		{
			builder.include(point);
		}
		LatLngBounds bounds = builder.build();
		if (bounds != null)
		{
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
		}
	}

	/**
	 * 起点图标，子类覆写；默认无图标
	 */
	public BitmapDescriptor getStartMarker()
	{
		return null;
	}

	/**
	 * 终点图标，子类覆写；默认无图标
	 */
	public BitmapDescriptor getTerminalMarker()
	{
		return null;
	}

	/**
	 * 路线上的点：起点、各路段的入口和出口、终点，相邻重复的点只取一次
	 */
	private List<LatLng> getRoutePoints()
	{
		// Points are gathered in route order: the start, then each step's entrance and exit in
		// step order, then the end. Any null location is skipped by addPoint.
		List<LatLng> points = new ArrayList<LatLng>();
		if (mRouteLine.getStarting() != null)
		{
			addPoint(points, mRouteLine.getStarting().getLocation());
		}
		if (mRouteLine.getAllStep() != null)
		{
			for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep())
			{
				if (step.getEntrance() != null)
				{
					addPoint(points, step.getEntrance().getLocation());
				}
				if (step.getExit() != null)
				{
					addPoint(points, step.getExit().getLocation());
				}
			}
		}
		if (mRouteLine.getTerminal() != null)
		{
			addPoint(points, mRouteLine.getTerminal().getLocation());
		}
		return points;
	}

	private void addPoint(List<LatLng> points, LatLng point)
	{
		if (point == null)
		{
			return;
		}
		if (!points.isEmpty())
		{
			LatLng last = points.get(points.size() - 1);
			// Only exact coordinate equality with the previous point counts as a repeat. For
			// example, step 1's exit and step 2's entrance at the same LatLng give one point,
			// while a route that comes back to an earlier place keeps both visits.
			if (last.latitude == point.latitude && last.longitude == point.longitude)
			{
				return;
			}
		}
		points.add(point);
	}
}
