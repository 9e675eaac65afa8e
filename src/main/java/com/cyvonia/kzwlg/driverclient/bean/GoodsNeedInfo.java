/*
 * Pairs one route, from a start city to an end city with their codes, with the list of goods
 * matched to it. Values are stored and returned as they are, without checks.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.util.ArrayList;

/**
 * 车源线路及其匹配的货源
 */
public class GoodsNeedInfo {

	private String recid;
	private String startCity;// 出发城市
	private String startCityCode;
	private String endCity;// 到达城市
	private String endCityCode;
	/**
	 * Set independently of goodsList, so nothing here keeps it equal to goodsList.size().
	 */
	private int count;// 货源条数
	/**
	 * The getter returns the stored list itself, so a caller's changes are seen by this object; it
	 * is null until set.
	 */
	private ArrayList<SupplyInfo> goodsList;// 货源列表

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getStartCityCode() {
		return startCityCode;
	}

	public void setStartCityCode(String startCityCode) {
		this.startCityCode = startCityCode;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getEndCityCode() {
		return endCityCode;
	}

	public void setEndCityCode(String endCityCode) {
		this.endCityCode = endCityCode;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<SupplyInfo> getGoodsList() {
		return goodsList;
	}

	public void setGoodsList(ArrayList<SupplyInfo> goodsList) {
		this.goodsList = goodsList;
	}

}
