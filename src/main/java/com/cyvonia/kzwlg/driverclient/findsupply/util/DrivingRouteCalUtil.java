/*
 * Queues start and destination pairs and runs driving route searches one at a time through the
 * Baidu route search SDK, reporting each distance or failure to retHandler. calDistance appends a
 * pair and launches calQueueHeader only when the queue was empty and idle. calQueueHeader records
 * the head in nowCal, sets isCalculating and starts the search. The listener clears isCalculating,
 * removes the head when it still matches nowCal, sends MSG_CAL_DISTANCE_SUCCESS or
 * MSG_CAL_DISTANCE_FAIL with startplace and endplace in the data so the receiver can match
 * replies, then calls calQueueHeader for the next pair.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

import java.util.ArrayList;

/**
 * 可以利用该类，在页面内计算两地的驾车距离，<br>
 * ● 首先，new一个该类的对象 <br>
 * ● 然后，对该类对象的calDistance方法进行调用, 此次计算过程为异步计算过程<br>
 * ● 最后，计算结果交由retHandler进行统一处理<br>
 */
public class DrivingRouteCalUtil
{
	// ---------------------- 常数 ---------------------------
	public static final String LOGTAG = "DrivingRouteCal";
	/**
	 * 计算路程失败消息
	 */
	public static final int MSG_CAL_DISTANCE_FAIL = 555;
	/**
	 * 计算路程成功消息
	 */
	public static final int MSG_CAL_DISTANCE_SUCCESS = 666;

	// ---------------------- 变量 ---------------------------
	/**
	 * 计算路程的搜索对象
	 */
	private RoutePlanSearch mSearch = null;
	/**
	 * 待统计的点列表
	 */
	private ArrayList<LocPoint> pointList = new ArrayList<LocPoint>();
	/**
	 * 要计算的两点
	 */
	private LocPoint nowCal = null;
	/**
	 * 是否正在计算
	 */
	private boolean isCalculating = false;
	/**
	 * 距离计算结果接收返回消息, MSG_CAL_DISTANCE_SUCCESS 表示计算成功, 距离存放在msg.obj中<br>
	 * MSG_CAL_DISTANCE_FAIL 表示计算失败，失败消息存放在msg.obj中<br>
	 * data中存储<br>
	 * <ul>
	 * <li>startplace: LatLng类型，表示路程的出发地</li>
	 * <li>endplace: LatLng类型，表示路程的目的地</li>
	 * </ul>
	 */
	private Handler retHandler;

	/**
	 * 构造方法
	 * @param retHandler 传回计算结果的对象
	 */
	public DrivingRouteCalUtil(Context context, Handler retHandler)
	{
		this.retHandler = retHandler;
		// The listener is attached right after creation, before calDistance can launch any search.
		mSearch = RoutePlanSearch.newInstance();
		// 准备搜索监听
		mSearch.setOnGetRoutePlanResultListener(new SearchResultListener());
	}

	/**
	 * 异步计算规划路线的距离，结果按队列顺序返回给retHandler<br>
	 * 可以连续调用，用于计算多组指定点之间的距离。
	 * @param src 出发地
	 * @param dest 目的地
	 */
	public void calDistance(LatLng src, LatLng dest)
	{
		// A null point is dropped silently, with no message to retHandler.
		if (src == null || dest == null) return;

		// 开始加入待选序列中
		LocPoint locPoint = new LocPoint(src, dest);
		pointList.add(locPoint);

		// A size of 1 means the queue was empty before this add. Example: three quick calls launch
		// only the first pair, and the other two wait for the callbacks.
		if (pointList.size() == 1 && !isCalculating)
		{
			// 开启调用流程 每次回调返回后都会查看队列中是否有剩余的点需要继续计算
			// calQueueHeader starts this pair, and on a launch failure it removes the pair and
			// sends MSG_CAL_DISTANCE_FAIL.
			calQueueHeader();
		}
	}

	/**
	 * 计算队列头部中的两点
	 */
	private void calQueueHeader()
	{
		// The isCalculating guard keeps two searches from running at once.
		if (pointList.size() > 0 && !isCalculating)
		{
			nowCal = pointList.get(0);
			PlanNode startPoint = PlanNode.withLocation(pointList.get(0).getSrc());
			PlanNode endPoint = PlanNode.withLocation(pointList.get(0).getDest());
			isCalculating = true;
			boolean isSearchSuc = mSearch.drivingSearch(new DrivingRoutePlanOption().from(startPoint).to(endPoint));
			// A false return means the search never started and no callback will come, so the head
			// is dropped here and the next pair is tried at once. A run of failed launches
			// recurses once per pair.
			if (!isSearchSuc)
			{
				// 如果未开始搜索
				SJYZLog.i(LOGTAG, "发起搜索失败");
				if (retHandler != null)
				{
					Message msg = new Message();
					msg.what = MSG_CAL_DISTANCE_FAIL;
					msg.obj = "发起搜索失败";

					Bundle data = new Bundle();
					// nowCal is read before it is cleared, so the failure reply names the pair
					// that could not start.
					data.putParcelable("startplace", nowCal.getSrc());
					data.putParcelable("endplace", nowCal.getDest());
					msg.setData(data);
					retHandler.sendMessage(msg);
				}
				pointList.remove(0);
				nowCal = null;
				isCalculating = false;
				calQueueHeader(); // 开始计算第一点
			}
		}
	}

	/**
	 * 判断一对坐标是否相同
	 */
	private boolean isSameLoc(LatLng loc1Src, LatLng loc1Dest, LatLng loc2Src, LatLng loc2Dest)
	{
		// Any null coordinate makes the pairs count as different, so that head is never removed by
		// a callback.
		if (loc1Src == null || loc1Dest == null || loc2Src == null || loc2Dest == null) return false;

		// Compares by exact double equality. Two queued pairs with identical coordinates match the
		// same way, and only the head is removed.
		if (loc1Src.latitude == loc2Src.latitude
				&& loc1Src.longitude == loc2Src.longitude
				&& loc1Dest.latitude == loc2Dest.latitude
				&& loc1Dest.longitude == loc2Dest.longitude)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 获取路程结果
	 */
	private class SearchResultListener implements OnGetRoutePlanResultListener
	{
		@Override
		public void onGetTransitRouteResult(TransitRouteResult arg0)
		{
			// 不处理公交路线搜索结果
		}

		@Override
		public void onGetDrivingRouteResult(DrivingRouteResult result)
		{
			// Cleared first, so the calQueueHeader calls below can launch the next pair.
			isCalculating = false;
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
			{
				SJYZLog.i(LOGTAG, "未找到结果");
				if (retHandler != null)
				{
					Message msg = new Message();
					msg.what = MSG_CAL_DISTANCE_FAIL;
					// obj holds the SDK error name when one is given, otherwise fixed text.
					if (result != null && result.error != null)
					{
						msg.obj = result.error.toString();
					}
					else
					{
						msg.obj = "未找到结果";
					}
					
					// 如果还有剩余的点，需要继续搜索
					if (pointList.size() > 0)
					{
						LocPoint tmp = pointList.get(0);
						// 仅当pointList的头与nowCal的loc相同时，头出列
						if (isSameLoc(tmp.getSrc(), tmp.getDest(), nowCal.getSrc(), nowCal.getDest()))
						{
							pointList.remove(0);
							nowCal = null;

							Bundle data = new Bundle();
							data.putParcelable("startplace", tmp.getSrc());
							data.putParcelable("endplace", tmp.getDest());
							msg.setData(data);
							retHandler.sendMessage(msg);
							
						}
						// 开始计算队列头
						calQueueHeader();
					}
				}
				// Returns so the success handling below runs only for NO_ERROR.
				return;
			}
			if (result.error == SearchResult.ERRORNO.NO_ERROR)
			{
				// Only the first route line is used for the distance.
				DrivingRouteLine route = result.getRouteLines().get(0);
				
				if (retHandler != null && pointList.size() > 0)
				{
					// 仅当pointList的头与nowCal的loc相同时，头出列
					LocPoint tmp = pointList.get(0);
					if (isSameLoc(tmp.getSrc(), tmp.getDest(), nowCal.getSrc(), nowCal.getDest()))
					{
						pointList.remove(0);
						nowCal = null;
						
						Message msg = new Message();
						msg.what = MSG_CAL_DISTANCE_SUCCESS;
						// obj is the route line's distance as a boxed int, the value
						// formatDistance expects in meters.
						msg.obj = route.getDistance();

						Bundle data = new Bundle();
						data.putParcelable("startplace", tmp.getSrc());
						data.putParcelable("endplace", tmp.getDest());
						msg.setData(data);
						retHandler.sendMessage(msg);
					}
					// 开始计算队列头
					calQueueHeader();
				}
			}
		}

		@Override
		public void onGetWalkingRouteResult(WalkingRouteResult arg0)
		{
			// 不处理步行结果
		}

		@Override
		public void onGetBikingRouteResult(BikingRouteResult arg0)
		{
			// 不处理骑行获取
		}

		@Override
		public void onGetIndoorRouteResult(IndoorRouteResult arg0)
		{
			// 不处理室内地图获取
		}

		@Override
		public void onGetMassTransitRouteResult(MassTransitRouteResult arg0)
		{
			// 不处理跨城公共交通获取
		}

	}

	/**
	 * 位置点
	 */
	private class LocPoint
	{
		/**
		 * LocPoint is matched against nowCal by coordinates through isSameLoc, not by object
		 * identity.
		 */
		private LatLng src;
		private LatLng dest;

		public LocPoint(LatLng src, LatLng dest)
		{
			super();
			this.src = src;
			this.dest = dest;
		}

		/**
		 * @return the src
		 */
		public LatLng getSrc()
		{
			return src;
		}

		/**
		 * @return the dest
		 */
		public LatLng getDest()
		{
			return dest;
		}

	}

}
