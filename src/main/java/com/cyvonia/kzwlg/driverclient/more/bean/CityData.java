/*
 * Serializable holder for a city's administrative-division code and display name, with plain
 * getters and setters.
 */
package com.cyvonia.kzwlg.driverclient.more.bean;

import java.io.Serializable;

public class CityData implements Serializable {

	/**
	 * A fixed serial version keeps earlier serialized instances readable after compatible edits to
	 * the class.
	 */
	private static final long serialVersionUID = 6632097390070845865L;

	private String code;// 行政区划编码
	private String name;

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
