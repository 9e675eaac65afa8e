/*
 * Stand-in for the Baidu search SDK's GeoCodeOption (com.baidu.mapapi.search.geocode): the city
 * (empty: whole country) and address text to find.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
	String mCity;
	String mAddress;

	public GeoCodeOption city(String city) {
		mCity = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		mAddress = address;
		return this;
	}
}
