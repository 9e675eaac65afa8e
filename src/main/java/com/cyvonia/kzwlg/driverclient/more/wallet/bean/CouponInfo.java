/*
 * Coupon as parsed by GetCouponListTask: face value and threshold as ints, a state code, and begin
 * and expiry times as longs. The task reads with optInt, optLong and optString, so numeric fields
 * become 0 when the response omits them and recid becomes an empty string.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

public class CouponInfo {

	private String recid;
	private int amount;// 面额
	private int limit;// 使用门槛
	/**
	 * The task copies the server's state int unchanged, so values outside 0 to 2 pass through as
	 * they are.
	 */
	private int state;// 0 可使用，1 已使用，2 已过期
	private long beginTime;
	private long expiredTime;

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

}
