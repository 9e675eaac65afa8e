/*
 * Serializable customer-service contact with an id, name and phone number.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import java.io.Serializable;

public class Staff implements Serializable {

	/**
	 * Fixed serial id; changing it breaks the reading of instances serialized earlier.
	 */
	private static final long serialVersionUID = -5863950710039931318L;

	private String recid;
	private String name;// 客服姓名
	private String telephone;// 客服电话

	public void setRecid(String recid) {
		this.recid = recid;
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

}
