package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

public class CouponInfo {

	private String recid;
	private int amount;// 面额
	private int limit;// 使用门槛
	private int state;
	private long beginTime;
	private long expiredTime;

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

}
