/*
 * Reuses the city list's flattening, rows and click handling, and only changes the message type
 * sent on a tap to SELECT_DISTRIC.
 */
package com.cyvonia.kzwlg.driverclient.xzqh.adapter;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfoSet;

import java.util.ArrayList;

/**
 * 县/区列表（含“全市”项），与市列表相同，点击发送 SELECT_DISTRIC。
 */
public class XzqhDistricListViewAdapter extends XzqhCityListViewAdapter {

	public XzqhDistricListViewAdapter(Context context, ArrayList<XzqhInfoSet> districts, Handler handler) {
		super(context, districts, handler);
	}

	@Override
	protected int getSelectWhat() {
		return XzqhActivity.SELECT_DISTRIC;
	}
}
