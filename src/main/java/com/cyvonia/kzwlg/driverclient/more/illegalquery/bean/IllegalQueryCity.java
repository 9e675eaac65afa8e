/*
 * Serializable holder for one city's query settings: a city id, a display name, a plate prefix
 * string and three int values, with plain getters and setters. Nothing is validated, so unset
 * strings read as null and unset ints as 0.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery.bean;

import java.io.Serializable;

public class IllegalQueryCity implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the field set stays the same.
	 */
	private static final long serialVersionUID = 5930043998478790270L;
	private String cityId; // 城市id
	private String cityName; // 城市名称
	private String carHead; // 车牌首位字母
	/**
	 * Held as an int, unlike the string fields, and 0 when never set.
	 */
	private int engineNo; // 发动机号
	private int classNo; // 车架号
	private int registNo;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCarHead() {
		return carHead;
	}

	public void setCarHead(String carHead) {
		this.carHead = carHead;
	}

	public int getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(int engineNo) {
		this.engineNo = engineNo;
	}

	public int getClassNo() {
		return classNo;
	}

	public void setClassNo(int classNo) {
		this.classNo = classNo;
	}

	public int getRegistNo() {
		return registNo;
	}

	public void setRegistNo(int registNo) {
		this.registNo = registNo;
	}

}
