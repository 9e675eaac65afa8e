/*
 * Serializable record of a quote a driver made: price, quote method, quantity carried, time and
 * state, plus the quoted supply held as a nested SupplyInfo.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.io.Serializable;

public class QuoteInfo implements Serializable {

	/**
	 * Fixed serial id; changing it breaks the reading of quotes serialized earlier.
	 */
	private static final long serialVersionUID = -6499334678009191996L;

	private double price;// 报价
	private int quoteType;// 报价方式
	private double quantity;// 承运数量
	private long time;// 报价时间
	private int state;// 报价状态
	/**
	 * Serializing a quote also serializes this whole SupplyInfo with its locations and enterprise,
	 * so a non-null EnterpriseInfo must be serializable.
	 */
	private SupplyInfo goods;// 所报价的货源

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public SupplyInfo getGoods() {
		return goods;
	}

	public void setGoods(SupplyInfo goods) {
		this.goods = goods;
	}

}
