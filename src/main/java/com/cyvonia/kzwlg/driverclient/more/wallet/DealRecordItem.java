package com.cyvonia.kzwlg.driverclient.more.wallet;

public class DealRecordItem {

	private long time;
	private int itemType;// 列表项类型
	private String monthStr;// 月份标题

	public long getTime() {
		return time;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setMonthStr(String monthStr) {
		this.monthStr = monthStr;
	}

}
