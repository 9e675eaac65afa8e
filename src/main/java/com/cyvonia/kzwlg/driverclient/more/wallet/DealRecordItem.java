/*
 * Plain holder for one entry in the income and expense list, or for a month header, read by
 * DealListAdapter. itemType picks the row kind: 0 normal, 1 last of its month, 2 month header. For
 * a header only monthStr is shown.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

public class DealRecordItem {

	/**
	 * The adapter passes this timestamp to the date formatter for the time column.
	 */
	private long time;
	private int itemType;// 列表项类型
	private String monthStr;// 月份标题
	private String typeDes;// 收支类型
	private double amount;// 金额，支出为负
	private String stateDes;// 状态
	/**
	 * DealListAdapter never reads this field.
	 */
	private String description;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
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

	public String getTypeDes() {
		return typeDes;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
