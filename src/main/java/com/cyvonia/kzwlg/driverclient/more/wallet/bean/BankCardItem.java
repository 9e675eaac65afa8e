/*
 * Serializable holder for one bound bank card: card number, holder name, phone and the owning bank
 * as a nested BankItem. Callers fill it through setters, as GetRewardListTask does for the card a
 * withdrawal was paid to.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

import java.io.Serializable;

public class BankCardItem implements Serializable {

	/**
	 * Keep this fixed, or previously serialized cards can no longer be deserialized.
	 */
	private static final long serialVersionUID = -1117269743479124870L;

	private String recid;
	private String cardNo;// 卡号
	private String name;// 持卡人
	private String telephone;
	/**
	 * BankItem is Serializable too, which serializing a card with a bank set requires.
	 */
	private BankItem bank;// 所属银行

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public BankItem getBank() {
		return bank;
	}

	public void setBank(BankItem bank) {
		this.bank = bank;
	}

}
