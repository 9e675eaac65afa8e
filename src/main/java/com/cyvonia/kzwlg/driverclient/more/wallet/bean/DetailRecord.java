package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

public class DetailRecord {

	private long time;
	private String typeDes;
	private double amount;
	private String payment;// 支付方式
	private String memo;

	public void setTime(long time) {
		this.time = time;
	}

	public void setTypeDes(String typeDes) {
		this.typeDes = typeDes;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

}
