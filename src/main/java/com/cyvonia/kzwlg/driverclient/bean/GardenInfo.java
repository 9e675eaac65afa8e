/*
 * Park record with an id, name, address, coordinates and a type code, carried through plain
 * accessors.
 */
package com.cyvonia.kzwlg.driverclient.bean;

public class GardenInfo {

	private String recid;
	private String name;// 园区名称
	private String address;// 园区地址
	/**
	 * Coordinates stay 0.0 until they are set.
	 */
	private double lat;
	private double lng;
	/**
	 * Integer type code; this class gives its values no meaning.
	 */
	private int type;

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setType(int type) {
		this.type = type;
	}

}
