/*
 * Serializable supply listing with its id and version, state, loading and unloading places,
 * shipper enterprise, goods, weight and volume, pricing, timing, vehicle needs, and the current
 * driver's own quote on it. Most members are plain accessors. A group of alias accessors at the
 * end works on the same fields: getEnterpriseInfo, getCarTypeName, getPlanTime and getCreateTime
 * return enterprise, carType, loadingTime and publishTime, and setPlanTime writes loadingTime.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.io.Serializable;

public class SupplyInfo implements Serializable {

	/**
	 * Fixed serial id; the nested LocationInfo has its own, and a non-null EnterpriseInfo must be
	 * serializable for writing to succeed.
	 */
	private static final long serialVersionUID = -6175752168924524054L;

	private String recId;// 货源id
	/**
	 * Version number of the listing, stored as received; this class does not compare versions.
	 */
	private long recver;// 货源版本
	private int state;// 货源状态
	/**
	 * Full LocationInfo objects kept beside the flat city names, city codes and address strings;
	 * nothing here keeps the two forms consistent.
	 */
	private LocationInfo startPlace;// 装货地
	private LocationInfo endPlace;// 卸货地
	private String startCityName;
	private String startCityCode;
	private String endCityName;
	private String endCityCode;
	private String shipAddress;// 装货地址
	private String unloadAddress;// 卸货地址
	private EnterpriseInfo enterprise;// 发货企业
	private int goodstype;// 货物类型
	private String goodsDes;// 货物名称
	private String description;// 货物描述
	/**
	 * weight1/weight2 and volume1/volume2 are stored as separate pairs, and this class sets no
	 * relation between the two values of a pair.
	 */
	private double weight1;// 重量
	private double weight2;
	private double volume1;// 体积
	private double volume2;
	/**
	 * unit, priceType and quoteType are integer codes whose meanings are not defined here.
	 */
	private int unit;// 计价单位
	private double price;// 单价
	private int priceType;// 计价方式
	/**
	 * Stored separately from price and freight; nothing here derives one of these from another.
	 */
	private boolean fixedPrice;// 是否一口价
	private double freight;// 运费
	private long loadingTime;// 装车时间
	private long publishTime;// 发布时间
	private String carType;// 车型
	private String carTypeCode;
	private double carLength;// 车长
	private String memo;// 备注
	private boolean onlyVehicle;
	private boolean payOffline;// 线下支付
	/**
	 * Distance is an int, so any fractional distance must be dropped before it is set.
	 */
	private int distance;// 距离
	/**
	 * hasquote, myQuote, quoteType and quantity describe the current driver's quote and are kept
	 * with the listing; myQuote is 0.0 when unset, the same as a real zero quote.
	 */
	private boolean hasquote;// 是否已报价
	private double myQuote;// 我的报价
	private int quoteType;// 报价方式
	private double quantity;// 数量
	private boolean report;

	public String getRecId() {
		return recId;
	}

	public void setRecId(String recId) {
		this.recId = recId;
	}

	public long getRecver() {
		return recver;
	}

	public void setRecver(long recver) {
		this.recver = recver;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public LocationInfo getStartPlace() {
		return startPlace;
	}

	public void setStartPlace(LocationInfo startPlace) {
		this.startPlace = startPlace;
	}

	public LocationInfo getEndPlace() {
		return endPlace;
	}

	public void setEndPlace(LocationInfo endPlace) {
		this.endPlace = endPlace;
	}

	public String getStartCityName() {
		return startCityName;
	}

	public void setStartCityName(String startCityName) {
		this.startCityName = startCityName;
	}

	public String getStartCityCode() {
		return startCityCode;
	}

	public String getEndCityName() {
		return endCityName;
	}

	public void setEndCityName(String endCityName) {
		this.endCityName = endCityName;
	}

	public String getEndCityCode() {
		return endCityCode;
	}

	public String getShipAddress() {
		return shipAddress;
	}

	public void setShipAddress(String shipAddress) {
		this.shipAddress = shipAddress;
	}

	public String getUnloadAddress() {
		return unloadAddress;
	}

	public void setUnloadAddress(String unloadAddress) {
		this.unloadAddress = unloadAddress;
	}

	public EnterpriseInfo getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(EnterpriseInfo enterprise) {
		this.enterprise = enterprise;
	}

	public int getGoodstype() {
		return goodstype;
	}

	public void setGoodstype(int goodstype) {
		this.goodstype = goodstype;
	}

	public String getGoodsDes() {
		return goodsDes;
	}

	public void setGoodsDes(String goodsDes) {
		this.goodsDes = goodsDes;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getWeight1() {
		return weight1;
	}

	public void setWeight1(double weight1) {
		this.weight1 = weight1;
	}

	public double getWeight2() {
		return weight2;
	}

	public void setWeight2(double weight2) {
		this.weight2 = weight2;
	}

	public double getVolume1() {
		return volume1;
	}

	public void setVolume1(double volume1) {
		this.volume1 = volume1;
	}

	public double getVolume2() {
		return volume2;
	}

	public void setVolume2(double volume2) {
		this.volume2 = volume2;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public boolean isFixedPrice() {
		return fixedPrice;
	}

	public void setFixedPrice(boolean fixedPrice) {
		this.fixedPrice = fixedPrice;
	}

	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	public long getLoadingTime() {
		return loadingTime;
	}

	public void setLoadingTime(long loadingTime) {
		this.loadingTime = loadingTime;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setCarTypeCode(String carTypeCode) {
		this.carTypeCode = carTypeCode;
	}

	public double getCarLength() {
		return carLength;
	}

	public void setCarLength(double carLength) {
		this.carLength = carLength;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setOnlyVehicle(boolean onlyVehicle) {
		this.onlyVehicle = onlyVehicle;
	}

	public void setPayOffline(boolean payOffline) {
		this.payOffline = payOffline;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public boolean isHasquote() {
		return hasquote;
	}

	public void setHasquote(boolean hasquote) {
		this.hasquote = hasquote;
	}

	public double getMyQuote() {
		return myQuote;
	}

	public void setMyQuote(double myQuote) {
		this.myQuote = myQuote;
	}

	public int getQuoteType() {
		return quoteType;
	}

	public void setQuoteType(int quoteType) {
		this.quoteType = quoteType;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public void setReport(boolean report) {
		this.report = report;
	}

	// 旧版本使用的名称，取的是同一字段
	public EnterpriseInfo getEnterpriseInfo() {
		return enterprise;
	}

	public String getCarTypeName() {
		// Same value as getCarType; there is no separate name field.
		return carType;
	}

	public long getPlanTime() {
		// Same value as getLoadingTime.
		return loadingTime;
	}

	public void setPlanTime(long planTime) {
		// Writes loadingTime, so setPlanTime and setLoadingTime overwrite each other and the last
		// call wins.
		this.loadingTime = planTime;
	}

	public long getCreateTime() {
		// Returns publishTime, the same value as getPublishTime.
		return publishTime;
	}

}
