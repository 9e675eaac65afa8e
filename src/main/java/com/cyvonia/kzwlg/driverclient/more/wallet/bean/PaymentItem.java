/*
 * Mutable display entry for one payment option. Only icon, name and code come from the
 * constructor; cash stays 0.0 until it is set.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

/**
 * 支付方式：钱包余额、支付宝、微信或银行卡
 */
public class PaymentItem {

	public int logoresid;// 图标
	public String paymentname;// 显示名称
	public String code;// 支付方式编码，银行卡为卡号
	public boolean isEnable = true;// 是否可用
	public double cash;// 钱包余额

	public PaymentItem(int logoresid, String paymentname, String code) {
		this.logoresid = logoresid;
		this.paymentname = paymentname;
		this.code = code;
	}

}
