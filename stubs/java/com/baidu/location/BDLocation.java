/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): latitude/longitude of a
 * fix, or Double.MIN_VALUE for both when no fix could be had. The stand-in device knows no place
 * names, so the address fields stay null (the app then asks the geocoder).
 */
package com.baidu.location;

public class BDLocation {
	private final double mLatitude;
	private final double mLongitude;

	BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** 详细地址，无地址信息时为null */
	public String getAddrStr() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}

	public String getDistrict() {
		return null;
	}
}
