package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;

/**
 * 设备状态检测(网络、GPS、SIM卡、摄像头)，检测方法见CheckState_interface
 */
public class CheckStateDetector extends CheckState_interface {

	public CheckStateDetector(Context context) {
		super(context);
	}
}
