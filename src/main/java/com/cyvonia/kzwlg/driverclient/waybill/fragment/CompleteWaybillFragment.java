/*
 * Sets up the shared waybill list for finished waybills, with its request state, a CompleteAdapter
 * and the same kind of static reload flag. updataWaybill puts a new waybill object into every slot
 * with the same recid. It then pushes the list to the adapter when one exists.
 */
package com.cyvonia.kzwlg.driverclient.waybill.fragment;

import android.widget.BaseAdapter;

import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.waybill.WaybillConst;
import com.cyvonia.kzwlg.driverclient.waybill.adapter.CompleteAdapter;

import java.util.ArrayList;

/**
 * 已完成运单fragment：待确认、待结算、结算中、已完成的运单
 */
public class CompleteWaybillFragment extends WaybillListFragment {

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
		return WaybillConst.REQUEST_COMPLETE;
	}

	@Override
	protected BaseAdapter createAdapter(ArrayList<WaybillInfo> list, long serverTime) {
		return new CompleteAdapter(getActivity(), list, serverTime);
	}

	@Override
	protected void updateAdapter(ArrayList<WaybillInfo> list) {
		((CompleteAdapter) mAdapter).updateList(list);
	}

	/** 用评价后的运单替换列表中的同一运单 */
	public void updataWaybill(WaybillInfo waybill) {
		for (int i = 0; i < waybillList.size(); i++) {
			if (waybill.getRecid().equals(waybillList.get(i).getRecid())) {
				waybillList.set(i, waybill);
			}
		}
		// mAdapter stays null until the first page has arrived, so before that only waybillList
		// changes.
		if (mAdapter != null) {
			updateAdapter(waybillList);
		}
	}
}
