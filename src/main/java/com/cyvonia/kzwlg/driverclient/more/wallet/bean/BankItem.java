/*
 * Serializable pair of bank code and bank name, nested inside BankCardItem; GetRewardListTask
 * fills only the name.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.bean;

import java.io.Serializable;

public class BankItem implements Serializable {

	/**
	 * Keep this unchanged so previously serialized banks, and the cards holding them, still
	 * deserialize.
	 */
	private static final long serialVersionUID = -4326422131794087490L;

	private String recid;// 银行编码
	private String name;// 银行名称

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
