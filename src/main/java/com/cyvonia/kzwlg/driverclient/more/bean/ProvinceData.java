/*
 * Serializable province record holding a code, a name and a short abbreviation. ProAbbListAdapter
 * shows the abbreviation and the name, and passes the code on when a row is tapped.
 */
package com.cyvonia.kzwlg.driverclient.more.bean;

import java.io.Serializable;

public class ProvinceData implements Serializable {

	private static final long serialVersionUID = 7379626310313970787L;

	/**
	 * Sent as the message object when this province's row is tapped in the abbreviation list.
	 */
	private String code;
	private String name;
	private String provinceAbbreviation;// 省份简称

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

	public String getProvinceAbbreviation() {
		return provinceAbbreviation;
	}

	public void setProvinceAbbreviation(String provinceAbbreviation) {
		this.provinceAbbreviation = provinceAbbreviation;
	}

}
