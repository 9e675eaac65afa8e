/*
 * Static helpers for the tracking map: they turn seconds and meters into Chinese display text and
 * hand a route off to an installed navigation app. Both navigation methods detect an app by
 * checking whether its data folder exists beside this app's own, two levels above the files
 * directory. In naviWithBaidu, failures show a short toast. In naviWithGaode, exceptions are only
 * printed.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.io.File;

/**
 * 本类用于存储跟踪地图需要使用的各项功能，例如换算时间、距离，以及调起导航
 */
public class TrackingUtil
{
	// --------------------- 常量----------------------------
	/**
	 * OneDay的秒数
	 */
	private static final int OneDay = 3600 * 24;
	/**
	 * OneHour的秒数
	 */
	private static final int OneHour = 3600;
	/**
	 * OneMinute的秒数
	 */
	private static final int OneMinute = 60;

	// --------------------- 静态函数 ------------------
	/**
	 * 将时间整数转换成中文格式
	 * @param second 秒（s）
	 * @return 格式化成的中文字符串
	 */
	public static String formatTime(int second)
	{
		// Example: 90061 seconds is 1 day with 3661 left over, which is 1 hour, so the result
		// shows 1 day 1 hour and drops the minutes.
		if (second >= OneDay)
		{
			if (second % OneDay / OneHour > 0)
			{
				return second / OneDay + "天" + second % OneDay / OneHour + "小时";
			}
			else
			{
				return second / OneDay + "天";
			}
		}
		else if (second >= OneHour)
		{
			// Example: 3720 gives 1 hour 2 minutes, while exactly 3600 shows hours only.
			if (second % OneHour / OneMinute > 0)
			{
				return second / OneHour + "小时" + second % OneHour / OneMinute + "分";
			}
			else
			{
				return second / OneHour + "小时";
			}
		}
		else if (second >= OneMinute)
		{
			// Whole minutes only; 150 seconds gives 2 minutes.
			return second / OneMinute + "分钟";
		}
		else
		{
			// Anything under 60 seconds, including 0 and negative values, shows the fixed
			// one-minute text.
			return "1分钟";
		}
	}

	/**
	 * 将距离换成中文格式
	 * @param mile 距离（米）
	 * @return 中文字符串形式
	 */
	public static String formatDistance(int mile)
	{
		String s;
		if (mile >= 1000)
		{
			// Integer division truncates to hundreds of meters before dividing by 10.0, so 1234
			// becomes 1.2 and 1999 becomes 1.9 (truncated, not rounded).
			double result = (mile / 100 / 10.0);
			s = Helper.formatDouble(result) + "公里";
		}
		else
		{
			// Values below 1000, negatives included, are shown as plain meters.
			s = mile + "米";
		}
		return s;
	}

	/**
	 * 调用百度地图进行导航
	 * @param src
	 * @param dest
	 */
	public static void naviWithBaidu(Context context, LocationInfo src, LocationInfo dest)
	{
		try
		{
			/** 创建一个导航参数对象 */
			NaviParaOption naviOpt = new NaviParaOption();
			
			/** 设置起点及地址名称 **/
			naviOpt.startPoint(new LatLng(src.getLat(), src.getLng()));
			// The start name is set only when a city is known; the start point is always set.
			if (!TextUtils.isEmpty(src.getCity()))
			{
				naviOpt.startName(src.getCity());
			}

			/** 设置终点坐标及地址名称, 有坐标优先坐标 **/
			if (!Helper.isLocFailed(dest.getLat(), dest.getLng()))
			{
				// End coordinates are used only when Helper.isLocFailed reports them valid;
				// otherwise the destination rests on the city name alone.
				naviOpt.endPoint(new LatLng(dest.getLat(), dest.getLng()));
			}
			if (!TextUtils.isEmpty(dest.getCity()))
			{
				naviOpt.endName(dest.getCity());
			}

			// Two levels above this app's files directory, so the check looks for another
			// package's data folder next to this app's own.
			String path = context.getFilesDir().getParentFile()
					.getParentFile().getPath()
					+ "/com.baidu.BaiduMap";
			boolean isExistx = new File(path).exists();
			if (isExistx)
			{
				// When the full map app is present, the SDK opens it with the prepared options.
				BaiduMapNavigation.openBaiduMapNavi(naviOpt, context);
			}
			else if (new File(context.getFilesDir().getParentFile()
					.getParentFile().getPath()
					+ "/com.baidu.navi").exists())
			{
				// 有百度导航，但无百度地图，用intent方式唤起导航客户端
				String uriBaiduNavi = "bdnavi://plan?coordType=bd09ll&src=YOUR_BAIDU_NAVI_SRC&dest=" + dest.getLat() + "," + dest.getLng();    					
			    // Only the navigation app is present, so it is started by intent with just the
			    // destination coordinates.
			    context.startActivity(new Intent("com.baidu.navi.action.START",Uri.parse(uriBaiduNavi)));
			}
			else
			{
				try
				{
					// When neither app is found, web navigation is enabled before opening; a
					// failure shows the toast.
					BaiduMapNavigation.setSupportWebNavi(true);
					BaiduMapNavigation.openBaiduMapNavi(naviOpt, context);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					T.showShort(context, "导航路线失败");
				}
			}
		}
		catch (Exception e)
		{
			// The outer catch covers anything else, for example a null src or dest.
			e.printStackTrace();
			T.showShort(context, "导航路线失败");
		}
    	
    }

	/**
	 * 调用高德地图进行导航
	 * @param src
	 * @param dest
	 */
    public static void naviWithGaode(Context context, LocationInfo src, LocationInfo dest)
    {
		try
		{
			// Both points go through Helper.bdDecrypt before being put into the URIs.
			LatLng gdStart = Helper.bdDecrypt(new LatLng(src.getLat(),
					src.getLng()));
			LatLng gdEnd =Helper.bdDecrypt( new LatLng(dest.getLat(),
					dest.getLng()));
			String location_addrees = "";
			if (!TextUtils.isEmpty(src.getCity()))
			{
				location_addrees = src.getCity();
			}

			String intentStr = "androidamap://route?sourceApplication=driverclient&slat="
					+ gdStart.latitude
					+ "&slon="
					+ gdStart.longitude
					+ "&sname="
					+ location_addrees
					+ "&dlat="
					+ gdEnd.latitude
					+ "&dlon="
					+ gdEnd.longitude
					+ "&dname="
					+ dest.getCity()
					+ "&dev=0&m=1&t=2&showType=1";
			String newUri = "androidamap://navi?sourceApplication=sjyz_dr&lat="
					+ gdEnd.latitude + "&lon="
					+ gdEnd.longitude + "&dev=0&style=2";
			// setData below replaces the data parsed from the route URI, so the target app
			// receives the navi URI with the destination only.
			Intent intent = Intent.parseUri(intentStr, 0);
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setData(Uri.parse(newUri));
			// Limits the intent to the package whose data folder is checked below.
			intent.setPackage("com.autonavi.minimap");

			boolean isExistx = new File(context.getFilesDir().getParentFile()
					.getParentFile().getPath()
					+ "/com.autonavi.minimap").exists();
			if (isExistx)
			{
				context.startActivity(intent);
			}
			else
			{
				// Not installed shows a long toast, with no fallback such as web navigation.
				T.showLong(context, "没有安装高德地图客户端");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
