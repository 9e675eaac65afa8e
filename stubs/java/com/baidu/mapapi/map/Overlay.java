/*
 * Stand-in for the Baidu map SDK's overlay base (com.baidu.mapapi.map.Overlay): a thing added to a
 * BaiduMap (marker, line), with its z-index.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
	int mZIndex;

	public int getZIndex() {
		return mZIndex;
	}
}
