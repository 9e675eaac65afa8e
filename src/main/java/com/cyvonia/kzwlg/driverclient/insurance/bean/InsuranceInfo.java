/*
 * Holds one cargo insurance policy while it is filled in over three form steps and then completed
 * by the server reply. Each step fragment prefills its views from the shared instance in showInfo
 * and writes its typed fields back in saveInfo. The picker callbacks write cities, category,
 * packing and loading method directly as each choice comes back. ApplyPolicyInfoTask sends the
 * fields as JSON, then stores the server's recid, coverages, term and premium in the same object.
 * Int and long fields use zero or less to mean not yet set, which the step checks rely on.
 */
package com.cyvonia.kzwlg.driverclient.insurance.bean;

import java.io.Serializable;

public class InsuranceInfo implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 693239050856608539L;

	/**
	 * A null or empty value means a new policy: ApplyPolicyInfoTask then omits recid from the
	 * request, and on success it replaces this with the server's value.
	 */
	private String recid;// 保单id
	private String waybillId;// 运单id
	private int state;// 保单状态 1未生效 2保障中 3已过期
	/**
	 * Display name only; step two validates the matching code field, which setStartCity fills
	 * together with this one.
	 */
	private String startCity;
	private String startCityCode;
	private String endCity;
	private String endCityCode;
	private String goodsName;// 货物名称
	/**
	 * 1-based position in the insurance_goods_type array, so the first entry is 1 and 0 means
	 * nothing has been chosen.
	 */
	private int goodsType;
	private String packingType;// 包装方式
	private int goodsNum;
	/**
	 * 1-based position in the step-one unit spinner, saved as the selected position plus one.
	 */
	private int goodsUnit;
	private double goodsPrice;// 货物价值
	/**
	 * Both price flags come from step-one toggles and default to false.
	 */
	private boolean invoicePrice;
	private boolean containTax;
	private String plateNo;
	private String carInfo;
	private String carOwner;
	private boolean airtight;
	private String transportType;
	/**
	 * Epoch milliseconds. Step two sets local midnight of the picked date, and a successful server
	 * reply overwrites it.
	 */
	private long startTime;// 保险起期
	/**
	 * Epoch milliseconds, set from the server reply rather than by any form step.
	 */
	private long expirationTime;// 保险止期
	private String driverName1;
	private int drivingYears1;
	private String driverPhone1;
	private String driverIdNo1;
	/**
	 * The second-driver fields are optional. When they are left blank, step three saves empty
	 * strings and drivingYears2 stays at 0.
	 */
	private String driverName2;
	private int drivingYears2;
	private String driverPhone2;
	private String driverIdNo2;
	private String goodsPolicyNo;// 货运险保单号
	/**
	 * Filled from the server reply, defaulting to 0 when the key is absent.
	 */
	private double goodsCoverage;// 货运险保额
	private String goodsInsuranceDes;
	private boolean buyAccident;// 是否购买意外险
	/**
	 * Before submission this holds the per-share amount picked in step three. After a successful
	 * reply it holds the server's value.
	 */
	private double accidentCoverage;// 意外险保额
	/**
	 * Not set by any form step; it comes from the server reply.
	 */
	private int accidentNum;// 意外险份数
	/**
	 * Taken from the server reply, defaulting to 0 when absent.
	 */
	private double premium;// 保费合计

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public void setWaybillId(String waybillId) {
		this.waybillId = waybillId;
	}

	public String getWaybillId() {
		return waybillId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCityCode(String startCityCode) {
		this.startCityCode = startCityCode;
	}

	public String getStartCityCode() {
		return startCityCode;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCityCode(String endCityCode) {
		this.endCityCode = endCityCode;
	}

	public String getEndCityCode() {
		return endCityCode;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsType(int goodsType) {
		this.goodsType = goodsType;
	}

	public int getGoodsType() {
		return goodsType;
	}

	public void setPackingType(String packingType) {
		this.packingType = packingType;
	}

	public String getPackingType() {
		return packingType;
	}

	public void setGoodsNum(int goodsNum) {
		this.goodsNum = goodsNum;
	}

	public int getGoodsNum() {
		return goodsNum;
	}

	public void setGoodsUnit(int goodsUnit) {
		this.goodsUnit = goodsUnit;
	}

	public int getGoodsUnit() {
		return goodsUnit;
	}

	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public void setInvoicePrice(boolean invoicePrice) {
		this.invoicePrice = invoicePrice;
	}

	public boolean isInvoicePrice() {
		return invoicePrice;
	}

	public void setContainTax(boolean containTax) {
		this.containTax = containTax;
	}

	public boolean isContainTax() {
		return containTax;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public String getPlateNo() {
		return plateNo;
	}

	public void setCarInfo(String carInfo) {
		this.carInfo = carInfo;
	}

	public String getCarInfo() {
		return carInfo;
	}

	public void setCarOwner(String carOwner) {
		this.carOwner = carOwner;
	}

	public String getCarOwner() {
		return carOwner;
	}

	public void setAirtight(boolean airtight) {
		this.airtight = airtight;
	}

	public boolean isAirtight() {
		return airtight;
	}

	public void setTransportType(String transportType) {
		this.transportType = transportType;
	}

	public String getTransportType() {
		return transportType;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public void setDriverName1(String driverName1) {
		this.driverName1 = driverName1;
	}

	public String getDriverName1() {
		return driverName1;
	}

	public void setDrivingYears1(int drivingYears1) {
		this.drivingYears1 = drivingYears1;
	}

	public int getDrivingYears1() {
		return drivingYears1;
	}

	public void setDriverPhone1(String driverPhone1) {
		this.driverPhone1 = driverPhone1;
	}

	public String getDriverPhone1() {
		return driverPhone1;
	}

	public void setDriverIdNo1(String driverIdNo1) {
		this.driverIdNo1 = driverIdNo1;
	}

	public String getDriverIdNo1() {
		return driverIdNo1;
	}

	public void setDriverName2(String driverName2) {
		this.driverName2 = driverName2;
	}

	public String getDriverName2() {
		return driverName2;
	}

	public void setDrivingYears2(int drivingYears2) {
		this.drivingYears2 = drivingYears2;
	}

	public int getDrivingYears2() {
		return drivingYears2;
	}

	public void setDriverPhone2(String driverPhone2) {
		this.driverPhone2 = driverPhone2;
	}

	public String getDriverPhone2() {
		return driverPhone2;
	}

	public void setDriverIdNo2(String driverIdNo2) {
		this.driverIdNo2 = driverIdNo2;
	}

	public String getDriverIdNo2() {
		return driverIdNo2;
	}

	public String getGoodsPolicyNo() {
		return goodsPolicyNo;
	}

	public void setGoodsPolicyNo(String goodsPolicyNo) {
		this.goodsPolicyNo = goodsPolicyNo;
	}

	public double getGoodsCoverage() {
		return goodsCoverage;
	}

	public void setGoodsCoverage(double goodsCoverage) {
		this.goodsCoverage = goodsCoverage;
	}

	public String getGoodsInsuranceDes() {
		return goodsInsuranceDes;
	}

	public void setGoodsInsuranceDes(String goodsInsuranceDes) {
		this.goodsInsuranceDes = goodsInsuranceDes;
	}

	public void setBuyAccident(boolean buyAccident) {
		this.buyAccident = buyAccident;
	}

	public boolean isBuyAccident() {
		return buyAccident;
	}

	public double getAccidentCoverage() {
		return accidentCoverage;
	}

	public void setAccidentCoverage(double accidentCoverage) {
		this.accidentCoverage = accidentCoverage;
	}

	public int getAccidentNum() {
		return accidentNum;
	}

	public void setAccidentNum(int accidentNum) {
		this.accidentNum = accidentNum;
	}

	public double getPremium() {
		return premium;
	}

	public void setPremium(double premium) {
		this.premium = premium;
	}

}
