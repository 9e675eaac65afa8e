/*
 * Mutable record of one traffic violation with ids, status, points, fine, officer, place, time,
 * codes and city name. QueryResultAdapter reads date, area, description, points and fine through
 * the getters to fill one row.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery.bean;

public class IllegalQueryHistory {

	private String id;
	private String carId;
	private String status;
	private int score;// 扣分
	private int money;// 罚款
	private String officer;
	/**
	 * Held as text and never parsed, so the list shows it in whatever format the source supplies.
	 */
	private String occurDate;// 违章时间
	private String occurArea;// 违章地点
	private String cityId;
	private String provinceId;
	private String code;
	private String info;// 违章行为
	private String archive;
	private String cityName;

	public void setId(String id) {
		this.id = id;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setOfficer(String officer) {
		this.officer = officer;
	}

	public String getOccurDate() {
		return occurDate;
	}

	public void setOccurDate(String occurDate) {
		this.occurDate = occurDate;
	}

	public String getOccurArea() {
		return occurArea;
	}

	public void setOccurArea(String occurArea) {
		this.occurArea = occurArea;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
