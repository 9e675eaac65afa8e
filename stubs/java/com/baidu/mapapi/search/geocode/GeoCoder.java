/*
 * Stand-in for the Baidu geocoding service (com.baidu.mapapi.search.geocode.GeoCoder). It has no
 * map data, so it knows no place names: a reverse geocode describes the point by its coordinates
 * ("北纬31.230400 东经121.473700"), with empty province, city and district; a geocode finds a point
 * only in an address written that way, else RESULT_NOT_FOUND. Results reach the listener on the main
 * thread, later, as from the network service.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoCoder {
	private static final Pattern COORD_ADDRESS = Pattern
			.compile("([北南])纬\\s*([0-9]+(?:\\.[0-9]+)?)\\s*([东西])经\\s*([0-9]+(?:\\.[0-9]+)?)");

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** 释放：之后的结果不再交给监听者 */
	public void destroy() {
		mListener = null;
	}

	/** 地址编码；false：请求未发出 */
	public boolean geocode(GeoCodeOption option) {
		if (option == null || option.mAddress == null) {
			return false;
		}
		LatLng location = parseCoordinates(option.mAddress);
		final GeoCodeResult result = location == null
				? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
				: new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, location);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** 反地理编码；false：请求未发出 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.mLocation == null) {
			return false;
		}
		final ReverseGeoCodeResult result = describe(option.mLocation);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private static ReverseGeoCodeResult describe(LatLng point) {
		if (Double.isNaN(point.latitude) || Double.isNaN(point.longitude)
				|| Math.abs(point.latitude) > 90 || Math.abs(point.longitude) > 180) {
			return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
		}
		ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
		detail.province = "";
		detail.city = "";
		detail.district = "";
		return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, formatCoordinates(point), detail);
	}

	/** e.g. "北纬31.230400 东经121.473700" */
	static String formatCoordinates(LatLng point) {
		return String.format(Locale.US, "%s纬%.6f %s经%.6f",
				point.latitude < 0 ? "南" : "北", Math.abs(point.latitude),
				point.longitude < 0 ? "西" : "东", Math.abs(point.longitude));
	}

	/** The point written in the address as formatCoordinates writes it, or null. */
	static LatLng parseCoordinates(String address) {
		Matcher m = COORD_ADDRESS.matcher(address);
		if (!m.find()) {
			return null;
		}
		double lat = Double.parseDouble(m.group(2));
		double lng = Double.parseDouble(m.group(4));
		if (lat > 90 || lng > 180) {
			return null;
		}
		return new LatLng("南".equals(m.group(1)) ? -lat : lat, "西".equals(m.group(3)) ? -lng : lng);
	}
}
