/*
 * Holds one vehicle type with its record id, code and display name, through plain getters and
 * setters that do no validation.
 */
package com.cyvonia.kzwlg.driverclient.bean;

public class CarTypeBean {

	private String recid;
	private String code;// 车型编码
	private String name;// 车型名称

	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
		this.recid = recid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
