/*
 * Serializable data holder for one waybill: its route, shipper and receiver contacts, cargo
 * amounts, pricing and payment details, a timestamp for each stage, permission flags, evaluations,
 * insurance and arrival files. Almost every method is a plain getter or setter over one field. Two
 * getters derive their result instead: getGoodsInfo builds a SupplyInfo from the waybill's own
 * fields when none was set, and getCreateTime falls back to tradedtime when createTime is 0. Both
 * read the fields as they are at call time, so they reflect any setter called earlier.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;

import java.io.Serializable;
import java.util.ArrayList;

public class WaybillInfo implements Serializable {

	/**
	 * Fixed stream identifier for Java serialization; changing it makes previously serialized
	 * instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 294764282920582457L;

	private String recid;
	private ContactsInfo consignor;
	private ContactsInfo consignee;
	private EnterpriseInfo enterpriseInfo;
	private String startCity;
	private String startCityCode;
	private String endCity;
	private String endCityCode;
	private String carType;
	/**
	 * Stored as a double, unlike distance, which is an int.
	 */
	private double carLength;
	private String goodsDes;
	private String memo;
	/**
	 * Freight, downpayment, finalpayment and adjustFreight are stored independently; nothing in
	 * this class computes one from another.
	 */
	private double freight;
	private int priceType;
	private double price;
	private int unit;
	private double weight;// 重量
	private double volume;// 体积
	private double arrivedweight;
	private double arrivedvolume;
	private int distance;//距离
	private double downpayment;
	private double finalpayment;
	private int dppaymentway;
	/**
	 * Because of the leading "is", the accessors are isPayOffline4Downpayment and
	 * setPayOffline4Downpayment rather than isIsPayOffline4Downpayment.
	 */
	private boolean isPayOffline4Downpayment;
	private String dpmemo;
	private InsuranceInfo insurance;
	
	private int state;// 订单状态
	private ComplainBean complainBean;// 客户投诉信息

	/**
	 * These timestamps are primitive longs, so a stage whose time was never set reads as 0, not
	 * null.
	 */
	private long loadingTime;// 装货时间
	private long billconfirmtime;//面单签名时间
	private long payedtime;//支付时间
	private long transporttime;//运输时间
	private long arrivetime;//到货时间（到货上传面单时间）
	private long confirmtime;//确认到货时间
	private long finishTime;
	private long cancelTime;
	private long settleTime;
	private long tradedtime;
	private EvaluateInfo driverEvaluate;
	private EvaluateInfo enterpriseEvaluate;
	/**
	 * Primitive booleans default to false when the source never sets them.
	 */
	private boolean needCancel;
	private boolean canComplaint;
	private boolean canEvaluate;
	private boolean canInsure;
	private boolean mustBeInsure;
	private boolean payOffline;
	/**
	 * Declared as ArrayList, a serializable concrete type; the getter returns this same list, so
	 * callers that modify it modify this waybill.
	 */
	private ArrayList<FileBean> arrivalfiles;	//到货签收文件
	private double adjustFreight;
	private String adjustReason;

	private double deposit;//司机支付的押金
	/**
	 * Read through isDepositPaid and written through setDepositPaid, following the same naming
	 * pattern as isPayOffline4Downpayment.
	 */
	private boolean isDepositPaid; //是否支付押金
	private int oilcardnum;

	private long time;
	private String timeTitle;
	/**
	 * May stay null; getGoodsInfo then builds a substitute from this waybill's own fields.
	 */
	private SupplyInfo goodsInfo;// 旧版运单的货源信息
	/**
	 * A value of 0 counts as unset, and getCreateTime then reports tradedtime instead.
	 */
	private long createTime;// 运单创建时间
	private double quantity;// 承运数量

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public EnterpriseInfo getEnterpriseInfo() {
		return enterpriseInfo;
	}

	public void setEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
		this.enterpriseInfo = enterpriseInfo;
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

	public String getGoodsDes() {
		return goodsDes;
	}

	public void setGoodsDes(String goodsDes) {
		this.goodsDes = goodsDes;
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

	public long getLoadingTime() {
		return loadingTime;
	}

	public void setLoadingTime(long loadingTime) {
		this.loadingTime = loadingTime;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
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

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public long getBillconfirmtime() {
		return billconfirmtime;
	}

	public void setBillconfirmtime(long billconfirmtime) {
		this.billconfirmtime = billconfirmtime;
	}
	
	public long getTradedtime() {
		return tradedtime;
	}

	public void setTradedtime(long tradedtime) {
		this.tradedtime = tradedtime;
	}

	public long getPayedtime() {
		return payedtime;
	}

	public void setPayedtime(long payedtime) {
		this.payedtime = payedtime;
	}

	public long getTransporttime() {
		return transporttime;
	}

	public void setTransporttime(long transporttime) {
		this.transporttime = transporttime;
	}

	public long getArrivetime() {
		return arrivetime;
	}

	public void setArrivetime(long arrivetime) {
		this.arrivetime = arrivetime;
	}

	public long getConfirmtime() {
		return confirmtime;
	}

	public void setConfirmtime(long confirmtime) {
		this.confirmtime = confirmtime;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public long getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(long cancelTime) {
		this.cancelTime = cancelTime;
	}

	public long getSettleTime() {
		return settleTime;
	}

	public void setSettleTime(long settleTime) {
		this.settleTime = settleTime;
	}

	public EvaluateInfo getDriverEvaluate() {
		return driverEvaluate;
	}

	public void setDriverEvaluate(EvaluateInfo driverEvaluate) {
		this.driverEvaluate = driverEvaluate;
	}

	public EvaluateInfo getEnterpriseEvaluate() {
		return enterpriseEvaluate;
	}

	public void setEnterpriseEvaluate(EvaluateInfo enterpriseEvaluate) {
		this.enterpriseEvaluate = enterpriseEvaluate;
	}

	public boolean isNeedCancel() {
		return needCancel;
	}

	public void setNeedCancel(boolean needCancel) {
		this.needCancel = needCancel;
	}

	public boolean isCanComplaint() {
		return canComplaint;
	}

	public void setCanComplaint(boolean canComplaint) {
		this.canComplaint = canComplaint;
	}

	public boolean isCanEvaluate() {
		return canEvaluate;
	}

	public void setCanEvaluate(boolean canEvaluate) {
		this.canEvaluate = canEvaluate;
	}

	public boolean isPayOffline() {
		return payOffline;
	}

	public void setPayOffline(boolean payOffline) {
		this.payOffline = payOffline;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public ComplainBean getComplainBean() {
		return complainBean;
	}

	public void setComplainBean(ComplainBean complainBean) {
		this.complainBean = complainBean;
	}

	public double getFreight() {
		return freight;
	}

	public void setFreight(double freight) {
		this.freight = freight;
	}

	public ContactsInfo getConsignor() {
		return consignor;
	}

	public void setConsignor(ContactsInfo consignor) {
		this.consignor = consignor;
	}

	public ContactsInfo getConsignee() {
		return consignee;
	}

	public void setConsignee(ContactsInfo consignee) {
		this.consignee = consignee;
	}

	public double getDownpayment() {
		return downpayment;
	}

	public void setDownpayment(double downpayment) {
		this.downpayment = downpayment;
	}

	public double getFinalpayment() {
		return finalpayment;
	}

	public void setFinalpayment(double finalpayment) {
		this.finalpayment = finalpayment;
	}

	public boolean isPayOffline4Downpayment() {
		return isPayOffline4Downpayment;
	}

	public void setPayOffline4Downpayment(boolean isPayOffline4Downpayment) {
		this.isPayOffline4Downpayment = isPayOffline4Downpayment;
	}

	public String getDpmemo() {
		return dpmemo;
	}

	public void setDpmemo(String dpmemo) {
		this.dpmemo = dpmemo;
	}

	/**
	 * Returns the stored reference, which is null if setArrivalfiles was never called.
	 */
	public ArrayList<FileBean> getArrivalfiles() {
		return arrivalfiles;
	}

	public void setArrivalfiles(ArrayList<FileBean> arrivalfiles) {
		this.arrivalfiles = arrivalfiles;
	}

	public double getArrivedweight() {
		return arrivedweight;
	}
	
	public void setArrivedweight(double arrivedweight) {
		this.arrivedweight = arrivedweight;
	}
	
	public double getArrivedvolume() {
		return arrivedvolume;
	}
	
	public void setArrivedvolume(double arrivedvolume) {
		this.arrivedvolume = arrivedvolume;
	}

	public double getAdjustFreight() {
		return adjustFreight;
	}

	public void setAdjustFreight(double adjustFreight) {
		this.adjustFreight = adjustFreight;
	}

	public String getAdjustReason() {
		return adjustReason;
	}

	public void setAdjustReason(String adjustReason) {
		this.adjustReason = adjustReason;
	}

	public boolean isCanInsure() {
		return canInsure;
	}

	public void setCanInsure(boolean canInsure) {
		this.canInsure = canInsure;
	}

	public boolean isMustBeInsure() {
		return mustBeInsure;
	}

	public void setMustBeInsure(boolean mustBeInsure) {
		this.mustBeInsure = mustBeInsure;
	}

	public InsuranceInfo getInsurance() {
		return insurance;
	}

	public void setInsurance(InsuranceInfo insurance) {
		this.insurance = insurance;
	}
	
	public int getDppaymentway() {
		return dppaymentway;
	}

	public void setDppaymentway(int dppaymentway) {
		this.dppaymentway = dppaymentway;
	}
	
	public int getOilcardnum() {
		return oilcardnum;
	}
	
	public void setOilcardnum(int oilcardnum) {
		this.oilcardnum = oilcardnum;
	}

	public double getDeposit() {
		return deposit;
	}

	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}

	public boolean isDepositPaid() {
		return isDepositPaid;
	}

	public void setDepositPaid(boolean isDepositPaid) {
		this.isDepositPaid = isDepositPaid;
	}

	public String getTimeTitle() {
		return timeTitle;
	}

	/**
	 * The parameter is named timeMemo, but it is stored into timeTitle.
	 */
	public void setTimeTitle(String timeMemo) {
		this.timeTitle = timeMemo;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** 旧版界面读取的货源信息；按id获取的运单没有时，由运单自身的线路、货物和运费组成 */
	public SupplyInfo getGoodsInfo() {
		// A substitute is built only when no goodsInfo was stored and at least one city is known.
		// For example, with goodsInfo null, startCity "A" and endCity null, a SupplyInfo with
		// start "A" and a null end name is returned. With both cities null, the stored null is
		// returned.
		if (goodsInfo == null && (startCity != null || endCity != null)) {
			// A new object is created on every call and is not stored back into goodsInfo, so
			// edits to the result are lost and two calls return distinct instances.
			SupplyInfo goods = new SupplyInfo();
			goods.setStartCityName(startCity);
			goods.setEndCityName(endCity);
			goods.setDescription(goodsDes);
			// The waybill's weight and volume go into the first weight and volume slots of
			// SupplyInfo; arrivedweight and arrivedvolume are not copied.
			goods.setWeight1(weight);
			goods.setVolume1(volume);
			goods.setFreight(freight);
			// The planned time comes from loadingTime, so it is 0 if no loading time was set.
			goods.setPlanTime(loadingTime);
			// A missing consignor or consignee gives a null address instead of a
			// NullPointerException.
			goods.setShipAddress(consignor != null ? consignor.getAddress() : null);
			goods.setUnloadAddress(consignee != null ? consignee.getAddress() : null);
			return goods;
		}
		// The stored goodsInfo, when present, always wins over the built substitute, even if the
		// city fields differ.
		return goodsInfo;
	}

	public void setGoodsInfo(SupplyInfo goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	/** 运单创建时间；按id获取的运单以成交时间为准 */
	public long getCreateTime() {
		// For example, createTime 0 with tradedtime 5000 returns 5000, and createTime 1200 returns
		// 1200 whatever tradedtime holds. If both are 0, the result is 0.
		return createTime != 0 ? createTime : tradedtime;
	}

	/**
	 * Setting 0 here restores the fallback to tradedtime in getCreateTime.
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public double getQuantity() {
		// Returned exactly as stored; unlike createTime, a value of 0 has no fallback.
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
}
