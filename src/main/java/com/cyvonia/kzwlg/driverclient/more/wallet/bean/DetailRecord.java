/*
 * Generic detail row with time, type text, amount, payment method and memo. GetScoreListTask
 * reuses it for score changes: it puts the integer score change into the double amount and leaves
 * payment and memo null.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

public class DetailRecord {

	private long time;
	private String typeDes;
	private double amount;
	private String payment;// 支付方式
	private String memo;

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

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
