/*
 * Sets up the shared waybill list for canceled waybills. It supplies the request state and builds
 * a CancelAdapter. A static flag set elsewhere forces a reload from the first page on the next
 * resume. updataComplaint attaches a complaint record to every listed waybill whose recid matches.
 */
package com.cyvonia.kzwlg.driverclient.waybill.fragment;

import android.widget.BaseAdapter;

import com.cyvonia.kzwlg.driverclient.bean.ComplainBean;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.waybill.WaybillConst;
import com.cyvonia.kzwlg.driverclient.waybill.adapter.CancelAdapter;

import java.util.ArrayList;

/**
 * 已取消运单fragment
 */
public class CancelWaybillFragment extends WaybillListFragment {

	/** 需要重新加载列表，下次显示时从第一页请求 */
	public static boolean isNeedRefreshList = false;

	@Override
	protected boolean takeRefreshFlag() {
		// The flag is cleared once it is read, so a single set causes only one reload and later
		// resumes fall back to needRequest.
		boolean refresh = isNeedRefreshList;
		isNeedRefreshList = false;
		return refresh;
	}

	@Override
	protected int requestState() {
		return WaybillConst.REQUEST_CANCELED;
	}

	@Override
	protected BaseAdapter createAdapter(ArrayList<WaybillInfo> list, long serverTime) {
		return new CancelAdapter(getActivity(), list, serverTime);
	}

	@Override
	protected void updateAdapter(ArrayList<WaybillInfo> list) {
		((CancelAdapter) mAdapter).updateList(list);
	}

	/** 更新运单的投诉信息 */
	public void updataComplaint(String waybillId, ComplainBean complainBean) {
		for (int i = 0; i < waybillList.size(); i++) {
			if (waybillId.equals(waybillList.get(i).getRecid())) {
				waybillList.get(i).setComplainBean(complainBean);
			}
		}
	}
}
