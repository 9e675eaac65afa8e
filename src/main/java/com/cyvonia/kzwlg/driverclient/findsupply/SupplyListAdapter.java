/*
 * Binds a shared list of SupplyListItem rows to a list view, choosing one of four layouts for each
 * row from the item's type. Supply rows (type 0) show a route line, a description built from cargo
 * size, vehicle and freight, a loading time and a posting time. Both times are computed against
 * the server time set through updateServerTime. Taps on supply rows and type 1 rows are forwarded
 * as messages to the Handler given to the constructor, so the hosting screen decides what happens.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyListItem;
import com.cyvonia.kzwlg.driverclient.util.ActivityUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;

import java.util.ArrayList;

public class SupplyListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<SupplyListItem> list;
	private float width;
	/**
	 * Reference clock for the loading-time and posting-time texts; it is zero until
	 * updateServerTime is called.
	 */
	private long serverTime;
	private Handler mHandler;

	public SupplyListAdapter(Context context,
			ArrayList<SupplyListItem> list, Handler handler) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		mHandler = handler;
		getScreenWidth();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public float getScreenWidth() {
		width = ActivityUtil.getWindowWidth(context);
		return width;
	}

	/**
	 * Keeps the caller's list object itself rather than a copy, then redraws.
	 */
	public void updateList(ArrayList<SupplyListItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the views, so the new times appear only when rows are bound again, for
	 * example after updateList.
	 */
	public void updateServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getSupplyView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		// The item's type selects both the layout and the binding branch, and Android requires it
		// to lie between 0 and getViewTypeCount() - 1.
		return list.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the row types handled in getSupplyView (0 to 3); a larger type would break
		// view recycling.
		return 4; // 多类item布局
	}

	class SupplyHolder {
		public TextView tv_first_row, tv_companyname, tv_time, tv_description,
				tv_sendTime;
		public TextView tv_noMatching;
	}

	private View getSupplyView(final int position, View convertView,
			ViewGroup parent) {
		final int type = getItemViewType(position);
		SupplyHolder holder;
		// Android hands back only recycled views of the same view type, so the holder built here
		// fits every later bind of this view.
		if (convertView == null) {
			holder = new SupplyHolder();
			switch (type) {
			case 0: // 货源
				convertView = inflater.inflate(R.layout.supply_list_item, null);
				holder.tv_first_row = ((TextView) convertView
						.findViewById(R.id.tv_first_row));
				holder.tv_companyname = ((TextView) convertView
						.findViewById(R.id.tv_companyname));
				holder.tv_time = ((TextView) convertView
						.findViewById(R.id.tv_time));
				holder.tv_description = ((TextView) convertView
						.findViewById(R.id.tv_description));
				holder.tv_sendTime = ((TextView) convertView
						.findViewById(R.id.tv_sendTime));
				break;
			case 1: // 扩大范围查找提示
				convertView = inflater.inflate(
						R.layout.supply_list_request_nearby_item, null);
				holder.tv_noMatching = (TextView) convertView
						.findViewById(R.id.tv_noMatching);
				// Saves the layout's own prompt text in the tag so it can be restored after
				// position 0 has overwritten it. For example, a view first bound at position 0
				// shows the no-supply text, and when it is reused at position 3 it shows the saved
				// text again.
				holder.tv_noMatching.setTag(holder.tv_noMatching.getText());
				break;
			case 2: // 附近货源分隔条
				convertView = inflater
						.inflate(R.layout.supply_list_nearby_divider, null);
				break;
			case 3: // 附近无货源
				convertView = inflater.inflate(
						R.layout.supply_list_no_nearby_supply, null);
				break;
			default:
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (SupplyHolder) convertView.getTag();
		}
		SupplyListItem listItem = list.get(position);
		// 四种显示状态分别赋值
		if (type == 0) {
			final SupplyInfo supplyInfo = listItem.getSupplyInfo();
			// 第一行
			String firstRow = "";
			// 出发地县
			String formatStartCityCode = Helper.showFormatXzqh(context, supplyInfo.getStartCityCode());
			// The formatted county text is used when it is non-empty; otherwise the plain city
			// name is used.
			if(TextUtils.isEmpty(formatStartCityCode)) {
				firstRow += supplyInfo.getStartCityName();
			} else {
				firstRow += formatStartCityCode;
			}
			firstRow += " - ";

			// 目的地县
			String formatEndCityCode = Helper.showFormatXzqh(context, supplyInfo.getEndCityCode());
			if(TextUtils.isEmpty(formatEndCityCode)) {
				firstRow += supplyInfo.getEndCityName();
			} else {
				firstRow += formatEndCityCode;
			}

			// the second row
			String secondRow = "";

			// 货物信息、货重、货量、货长、价格
			String dscr = supplyInfo.getDescription();
			// A zero first weight means the cargo is given by volume only. With volumes 4 and 5
			// the text is the description, then formatted 4, a dash, formatted 5 and 方. When the
			// first weight is non-zero, the weight comes first and the volume is appended only if
			// the first volume is non-zero.
			if (Helper.isZero(supplyInfo.getWeight1())) {
				// 只有两个数都存在时 4-5方
				dscr += Helper.formatDouble(supplyInfo.getVolume1());
				if (!Helper.isZero(supplyInfo.getVolume2())) {
					dscr += "-" + Helper.formatDouble(supplyInfo.getVolume2());
				}
				dscr += "方";
			} else {
				dscr += Helper.formatDouble(supplyInfo.getWeight1());
				if (!Helper.isZero(supplyInfo.getWeight2())) {
					dscr += "-" + Helper.formatDouble(supplyInfo.getWeight2());
				}
				dscr += "吨";
				if (!Helper.isZero(supplyInfo.getVolume1())) {
					dscr += Helper.formatDouble(supplyInfo.getVolume1());
					if (!Helper.isZero(supplyInfo.getVolume2())) {
						dscr += "-"
								+ Helper.formatDouble(supplyInfo.getVolume2());
					}
					dscr += "方";
				}
			}

			secondRow += dscr + "  ";

			// 车型、车长
			String cartype = "";
			// Without a vehicle type name, a non-zero length is still shown with a 车长 prefix; when
			// both are missing, this part stays empty.
			if (!TextUtils.isEmpty(supplyInfo.getCarTypeName())) {
				// 车型
				cartype += supplyInfo.getCarTypeName();
				// 车长
				if (!Helper.isZero(supplyInfo.getCarLength())) {
					cartype += Helper.formatDouble(supplyInfo.getCarLength())
							+ "米";
				}
			} else {
				if (!Helper.isZero(supplyInfo.getCarLength())) {
					cartype += "车长"
							+ Helper.formatDouble(supplyInfo.getCarLength())
							+ "米";
				}
			}

			secondRow += cartype;

			String freight = "";
			// 报价
			if (!Helper.isZero(supplyInfo.getFreight())) {
				if (!TextUtils.isEmpty(secondRow)) {
					freight += "  ";
				}
				freight += Helper.formatDouble(supplyInfo.getFreight()) + "元";
			}

			secondRow += freight;

			holder.tv_description.setText(secondRow);

			// 装货时间
			holder.tv_sendTime.setText(Helper.getSupplyPlanTimeStr(supplyInfo.getPlanTime(), serverTime, false) + "装车");

			holder.tv_first_row.setText(firstRow);
			// 发货单位
			if(supplyInfo.getEnterpriseInfo() != null) {
				holder.tv_companyname.setText(supplyInfo.getEnterpriseInfo().getName());
			} else {
				holder.tv_companyname.setText("");
			}
			// 发布时间
			holder.tv_time.setText(Helper.getSupplyCreateTimeStr(supplyInfo.getCreateTime(), serverTime));
			
			// The listener is set again on every bind because a recycled view keeps the previous
			// row's listener. The captured position and supplyInfo belong to this bind.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					// 查看货源详情
					msg.what = 104;
					msg.obj = supplyInfo;
					Bundle data = new Bundle();
					// The receiver reads the position from the message data to know which row was
					// tapped.
					data.putInt("position", position);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			});
		} else if(type == 1) {
			// When this prompt is the first row, the route has no supply, so a fuller message
			// replaces the layout's text.
			if(position == 0) {
				holder.tv_noMatching.setText("该线路暂无货源\n可点这里扩大范围查找货源");
			} else {
				holder.tv_noMatching.setText((CharSequence) holder.tv_noMatching.getTag());
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// 扩大范围查找货源
					mHandler.sendEmptyMessage(105);
				}
			});
		}
		// Views of types 2 and 3 are returned as inflated, with no data and no click handling.
		return convertView;
	}
}
