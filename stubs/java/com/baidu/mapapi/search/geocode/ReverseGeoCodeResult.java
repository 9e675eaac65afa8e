/*
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult (com.baidu.mapapi.search.geocode): the
 * address of a point and its parts (province, city, district).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	/** 地址结构信息 */
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
	}

	private final String mAddress;
	private final AddressComponent mAddressDetail;

	ReverseGeoCodeResult(ERRORNO error, String address, AddressComponent addressDetail) {
		super(error);
		mAddress = address;
		mAddressDetail = addressDetail;
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}
}
