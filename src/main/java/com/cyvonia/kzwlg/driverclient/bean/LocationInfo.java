/*
 * Serializable place record holding the province, city, district, full address, coordinates and
 * time of the location fix; SupplyInfo uses it for its loading and unloading places.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.io.Serializable;

public class LocationInfo implements Serializable {

	/**
	 * Fixed serial id; changing it breaks the reading of earlier serialized places, including
	 * those nested inside a SupplyInfo.
	 */
	private static final long serialVersionUID = -4240162471469474974L;

	private String province;// 省
	private String city;// 市
	private String distric;// 区县
	private String fullAddr;// 详细地址
	/**
	 * lat and lng stay 0.0 when the source gives none.
	 */
	private double lat;
	private double lng;
	/**
	 * Kept as a raw long without conversion.
	 */
	private long locTime;// 定位时间

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistric() {
		return distric;
	}

	public void setDistric(String distric) {
		this.distric = distric;
	}

	public String getFullAddr() {
		return fullAddr;
	}

	public void setFullAddr(String fullAddr) {
		this.fullAddr = fullAddr;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setLocTime(long locTime) {
		this.locTime = locTime;
	}

}
