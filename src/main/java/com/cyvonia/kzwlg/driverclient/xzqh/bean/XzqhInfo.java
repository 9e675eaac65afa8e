/*
 * Holds one administrative division's code, names, type and two selection flags as plain mutable
 * fields.
 */
package com.cyvonia.kzwlg.driverclient.xzqh.bean;

public class XzqhInfo {

	private String code;// 行政区划编码
	private String name;
	private String sname;// 简称
	private int type;
	private boolean unselectable;// 不可选
	private boolean isReturn;// 选中即返回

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

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isUnselectable() {
		return unselectable;
	}

	public void setUnselectable(boolean unselectable) {
		this.unselectable = unselectable;
	}

	/**
	 * Both list adapters copy this into the isReturn extra of their click message; the province
	 * list also sets that extra for every row in group type 0.
	 */
	public boolean isReturn() {
		return isReturn;
	}

	public void setReturn(boolean isReturn) {
		this.isReturn = isReturn;
	}

}
