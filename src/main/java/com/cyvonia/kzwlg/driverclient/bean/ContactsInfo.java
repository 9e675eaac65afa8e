/*
 * Serializable contact record: a person, a phone number, an address with coordinates, and the
 * organization with its id. Values go in and out through plain accessors that do no checks.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.io.Serializable;

public class ContactsInfo implements Serializable {

	/**
	 * Fixed serial id; changing it stops data serialized earlier from being deserialized.
	 */
	private static final long serialVersionUID = 4245012152511123963L;

	private String name;// 联系人
	private String phoneNum;// 联系电话
	private String address;// 地址
	/**
	 * Latitude and longitude stay 0.0 when never set, which cannot be told apart from a real zero
	 * coordinate.
	 */
	private double lat;
	private double lng;
	private String organization;// 单位
	private String organizationId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

}
