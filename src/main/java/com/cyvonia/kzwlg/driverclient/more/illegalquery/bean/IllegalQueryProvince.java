/*
 * Serializable province entry for the violation query, carrying an id, full and short names and
 * the list of IllegalQueryCity entries in that province.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class IllegalQueryProvince implements Serializable {

	private static final long serialVersionUID = -7022674732312547620L;

	private String provinceId;
	private String provinceName;
	private String provinceShortName;
	/**
	 * Serializing a province also writes this list, so writing succeeds only if IllegalQueryCity
	 * is serializable too; the list stays null until it is set.
	 */
	private ArrayList<IllegalQueryCity> citys;

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setProvinceShortName(String provinceShortName) {
		this.provinceShortName = provinceShortName;
	}

	public ArrayList<IllegalQueryCity> getCitys() {
		return citys;
	}

	public void setCitys(ArrayList<IllegalQueryCity> citys) {
		this.citys = citys;
	}

}
