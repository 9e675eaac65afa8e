/*
 * Wraps an ordered list of divisions; get throws IndexOutOfBoundsException outside 0 to size() -
 * 1.
 */
package com.cyvonia.kzwlg.driverclient.xzqh.bean;

import java.util.ArrayList;

/**
 * 一组行政区划
 */
public class XzqhInfoSet {

	private ArrayList<XzqhInfo> list = new ArrayList<XzqhInfo>();

	public void add(XzqhInfo info) {
		list.add(info);
	}

	public XzqhInfo get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

}
