/*
 * One list row that pairs an int type code, meant to match one of the five TYPE_ constants, with
 * an optional SupplyInfo. The class neither checks the code nor ties it to whether supplyInfo is
 * set.
 */
package com.cyvonia.kzwlg.driverclient.bean;

public class SupplyListItem {

	public static final int TYPE_SUPPLY = 0;
	public static final int TYPE_REQUEST_NEARBY = 1;
	public static final int TYPE_NEARBY_DIVIDER = 2;
	public static final int TYPE_NO_NEARBY_SUPPLY = 3;
	public static final int TYPE_NO_MORE_SUPPLY = 4;
	private int type;
	private SupplyInfo supplyInfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public SupplyInfo getSupplyInfo() {
		return supplyInfo;
	}

	public void setSupplyInfo(SupplyInfo supplyInfo) {
		this.supplyInfo = supplyInfo;
	}

}
