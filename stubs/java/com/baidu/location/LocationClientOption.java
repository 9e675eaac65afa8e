/*
 * Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location): the settings of
 * a LocationClient. The stand-in reads openGps (whether the GPS provider is asked); it hands
 * coordinates as Android reports them whatever the coordinate type, and no address.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean mOpenGps;
	boolean mIsNeedAddress;
	String mCoorType;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}
}
