/*
 * Sets up the shared waybill list for waybills still in progress, with a static reload flag like
 * the other tabs. removeById drops waybills that have left this state and redraws the list.
 * updateComplaint changes matching entries in place without redrawing.
 */
package com.cyvonia.kzwlg.driverclient.waybill.fragment;

import android.widget.BaseAdapter;

import com.cyvonia.kzwlg.driverclient.bean.ComplainBean;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.waybill.WaybillConst;
import com.cyvonia.kzwlg.driverclient.waybill.adapter.TransportingAdapter;

import java.util.ArrayList;

/**
 * 进行中运单fragment：待交付、支付中、待起运、运输中、待确认的运单
 */
public class TransportingWaybillFragment extends WaybillListFragment {

	/** 需要重新加载列表，下次显示时从第一页请求 */
	public static boolean isNeedRefreshList = false;

	@Override
	protected boolean takeRefreshFlag() {
		boolean refresh = isNeedRefreshList;
		isNeedRefreshList = false;
		return refresh;
	}

	@Override
	protected int requestState() {
		return WaybillConst.REQUEST_TRANSPORTING;
	}

	@Override
	protected BaseAdapter createAdapter(ArrayList<WaybillInfo> list, long serverTime) {
		return new TransportingAdapter(getActivity(), list, serverTime);
	}

	@Override
	protected void updateAdapter(ArrayList<WaybillInfo> list) {
		((TransportingAdapter) mAdapter).updateList(list);
	}

	/** 移除已完成或已取消的运单 */
	public void removeById(String waybillId) {
		// The loop walks backwards so a removal does not shift entries that are still to be
		// checked; every match is removed, not just the first.
		for (int i = waybillList.size() - 1; i >= 0; i--) {
			if (waybillId.equals(waybillList.get(i).getRecid())) {
				waybillList.remove(i);
			}
		}
		if (mAdapter != null) {
			updateAdapter(waybillList);
			// showData checks the size again, so removing the last waybill switches the tab to the
			// no-record page.
			showData();
		}
	}

	/** 更新运单的投诉信息 */
	public void updateComplaint(String waybillId, ComplainBean complainBean) {
		for (int i = 0; i < waybillList.size(); i++) {
			if (waybillId.equals(waybillList.get(i).getRecid())) {
				waybillList.get(i).setComplainBean(complainBean);
			}
		}
	}
}
