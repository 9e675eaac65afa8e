/*
 * Stand-in for the Baidu map SDK's UiSettings (com.baidu.mapapi.map): the map's gesture/compass
 * switches. The stand-in map draws no compass; the switch is kept.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
	private boolean mCompassEnabled = true;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}
}
