/*
 * Serializable row of the income and expense list, filled by GetRewardListTask with every field a
 * detail view needs, including the optional withdrawal bank card. itemType and monthStr are not
 * set by that task; they stay 0 and null until other code sets them.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

import java.io.Serializable;

public class RewardItem implements Serializable {

	/**
	 * Changing this stops previously serialized rewards from being read back.
	 */
	private static final long serialVersionUID = 5345695723415184347L;

	private String recid;
	private String description;
	/**
	 * Filled with optDouble and a fallback of 0, so a missing or non-numeric amount reads as 0.0.
	 */
	private double amount;
	private String stateDes;
	/**
	 * Filled with optLong("time"), which gives 0 when the key is absent.
	 */
	private long time;
	private String typeDes;
	private String extraDes;
	private String content;
	private String tag;
	/**
	 * Stays null when the record carries no bankcard object. When it is set, only the name, card
	 * number and bank name are filled, not recid or telephone. Its type is Serializable, which
	 * serializing a reward that holds a card requires.
	 */
	private BankCardItem bankcard;// 到账银行卡
	private int itemType;// 列表项类型
	private String monthStr;// 月份标题

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getStateDes() {
		return stateDes;
	}

	public void setStateDes(String stateDes) {
		this.stateDes = stateDes;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTypeDes() {
		return typeDes;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}

	public String getExtraDes() {
		return extraDes;
	}

	public void setExtraDes(String extraDes) {
		this.extraDes = extraDes;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public BankCardItem getBankcard() {
		return bankcard;
	}

	public void setBankcard(BankCardItem bankcard) {
		this.bankcard = bankcard;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getMonthStr() {
		return monthStr;
	}

	public void setMonthStr(String monthStr) {
		this.monthStr = monthStr;
	}

}
