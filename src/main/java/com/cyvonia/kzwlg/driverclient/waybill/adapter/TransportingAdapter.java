/*
 * Shows active waybills, from awaiting delivery to in transport, as rows of the waybill item
 * layout. Rows are inflated once and cached through a ViewHolder tag. States 10, 15 and 18 show
 * the traded time, a planned ship time and a unit price. Every other state shows the total freight
 * and a time that depends on the state. On tap, states 10, 15, 18 and 11 open the
 * not-yet-transporting detail and all other states open the in-transport detail. Both screens
 * receive the waybill and serverTime, and their results return under request code 1006.
 */
package com.cyvonia.kzwlg.driverclient.waybill.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailInTransportActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailUnTransportActivity;

import java.util.ArrayList;
import java.util.List;

public class TransportingAdapter extends BaseAdapter {
	private List<WaybillInfo> wayBillList = new ArrayList<WaybillInfo>();
	private Context context;
	/**
	 * The value is used both for the planned ship-time text and as the "servertime" extra on tap.
	 */
	private long serverTime;

	public TransportingAdapter(Context c, List<WaybillInfo> list,
			long serverTime) {
		this.wayBillList = list;
		context = c;
		this.serverTime = serverTime;
	}

	/**
	 * Replaces the held list reference without copying it and triggers a rebind of the visible
	 * rows.
	 */
	public void updateList(final ArrayList<WaybillInfo> list) {
		wayBillList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wayBillList.size();
	}

	@Override
	public Object getItem(int position) {
		return wayBillList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation needs a context, so without one the recycled view, possibly null, is returned
		// unchanged.
		if (context == null) {
			return convertView;
		}
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_waybill, null);
			holder.tv_from = (TextView) convertView.findViewById(R.id.tv_from);
			holder.tv_to = (TextView) convertView.findViewById(R.id.tv_to);
			holder.tv_des_weight = (TextView) convertView
					.findViewById(R.id.tv_des_weight);
			holder.tv_cartype = (TextView) convertView
					.findViewById(R.id.tv_cartype);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_waybilltime);
			holder.tv_enName = (TextView) convertView
					.findViewById(R.id.tv_enName);
			holder.tv_freight = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_shiptime = (TextView) convertView
					.findViewById(R.id.tv_shiptime);
			holder.tv_fkp = (TextView) convertView.findViewById(R.id.tv_fkp);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.itemLayout);

			holder.rl_top_divider = (RelativeLayout) convertView
					.findViewById(R.id.rl_top_divider);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WaybillInfo waybill = wayBillList.get(position);
		String name = waybill.getStartCity();
		String endname = waybill.getEndCity();
		// 按计价方式在货物描述后追加重量或体积
		String des = waybill.getGoodsDes() + " ";

		// Example: price type 1 with unit 1 and weight 8 appends Helper.formatDouble(8) and 吨 and
		// ignores any volume. Price types other than 0 to 3 append nothing after the space.
		if (waybill.getPriceType() == 0) {
			if (waybill.getWeight() > 0) {
				des = des + Helper.formatDouble(waybill.getWeight()) + "吨";
			}
			if (waybill.getVolume() > 0) {
				des = des + Helper.formatDouble(waybill.getVolume()) + "方";
			}
		} else if (waybill.getPriceType() == 1) {
			if (waybill.getUnit() == 2) {
				if (waybill.getVolume() > 0) {
					des = des + Helper.formatDouble(waybill.getVolume()) + "方";
				}
			} else if (waybill.getUnit() == 1) {
				if (waybill.getWeight() > 0) {
					des = des + Helper.formatDouble(waybill.getWeight()) + "吨";
				}
			}
		} else if (waybill.getPriceType() == 3) {
			if (waybill.getVolume() > 0) {
				des = des + Helper.formatDouble(waybill.getVolume()) + "方";
			}
		} else if (waybill.getPriceType() == 2) {
			if (waybill.getWeight() > 0) {
				des = des + Helper.formatDouble(waybill.getWeight()) + "吨";
			}
		}
		holder.tv_des_weight.setText(des);
		holder.tv_des_weight.setVisibility(View.VISIBLE);
		holder.tv_cartype.setVisibility(View.GONE);

		holder.tv_from.setText(name);
		holder.tv_to.setText(endname);
		holder.tv_enName.setText(waybill.getEnterpriseInfo().getName());

		// 待交付或支付中的运单显示单价和计划发货时间
		if (waybill.getState() == 10
				|| waybill.getState() == 15
				|| waybill.getState() == 18) {
			// A traded time of 0 is treated as unset and clears the text.
			if (waybill.getTradedtime() == 0) {
				holder.tv_time.setText("");
			} else {
				holder.tv_time.setText("成交时间:"
						+ Helper.formatTimeMMddHHmm(waybill.getTradedtime()));
			}
			holder.tv_status.setTextColor(Color.parseColor("#6e9e17"));
			if (waybill.getState() == 18) {
				holder.tv_status.setText("支付中");
			} else {
				holder.tv_status.setText("待交付");
			}

			// The plan text is built from the loading time and serverTime and then suffixed with
			// 发货. The view is made visible here because the other branch hides it.
			holder.tv_shiptime.setText(Helper.getSupplyPlanTimeStr(
					waybill.getLoadingTime(), serverTime, true) + "发货");
			holder.tv_shiptime.setVisibility(View.VISIBLE);

			// In these states the unit price is shown with the unit string from SupplyUtil, not
			// the total freight. A price of zero or less shows the negotiable label.
			if (waybill.getPrice() > 0) {
				holder.tv_freight.setText(Helper.formatDouble(waybill
						.getPrice())
						+ SupplyUtil.getPriceTypeStr(waybill.getPriceType(),
								waybill.getUnit()));
			} else {
				holder.tv_freight.setText("面议");
			}

		} else {
			if (waybill.getFreight() > 0) {
				holder.tv_freight.setText(Helper.formatFreight(
						waybill.getFreight(), false) + "元");
			} else {
				holder.tv_freight.setText("面议");
			}

			// This is hidden explicitly because a recycled row may still show the planned ship
			// time from an earlier waiting row.
			holder.tv_shiptime.setVisibility(View.GONE);

			if (waybill.getState() == 13) {
				if (waybill.getArrivetime() == 0) {
					holder.tv_time.setText("");
				} else {
					holder.tv_time.setText("运达时间:"
							+ Helper.formatTimeMMddHHmm(waybill
									.getArrivetime()));
				}
				holder.tv_status.setTextColor(Color.parseColor("#6e9e17"));
				holder.tv_status.setText("待确认");
			} else if (waybill.getState() == 11) {
				// State 11 shows the payment time under the delivery label and uses the same color
				// as the in-transport state.
				if (waybill.getPayedtime() == 0) {
					holder.tv_time.setText("");
				} else {
					holder.tv_time.setText("交付时间:"
							+ Helper.formatTimeMMddHHmm(waybill.getPayedtime()));
				}
				holder.tv_status.setTextColor(Color.parseColor("#f58332"));
				holder.tv_status.setText("待起运");
			} else {
				// Every state that is not matched above, including unknown ones, falls here and is
				// labelled 运输中 with its transport time.
				if (waybill.getTransporttime() == 0) {
					holder.tv_time.setText("");
				} else {
					holder.tv_time.setText("起运时间:"
							+ Helper.formatTimeMMddHHmm(waybill
									.getTransporttime()));
				}
				holder.tv_status.setTextColor(Color.parseColor("#f58332"));
				holder.tv_status.setText("运输中");
			}
		}

		// All branches set a status, so the view is made visible once after them.
		holder.tv_status.setVisibility(View.VISIBLE);
		holder.itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 11 is shown with freight, like the transport states, but its tap still
				// opens the not-yet-transporting detail screen. The state is read at click time
				// from the captured waybill.
				if (waybill.getState() == 10
						|| waybill.getState() == 15
						|| waybill.getState() == 18 // 支付中
						|| waybill.getState() == 11) {
					Intent intent = new Intent();
					intent.setClass(context, DetailUnTransportActivity.class);
					intent.putExtra("waybill", waybill);
					intent.putExtra("servertime", serverTime);
					((Activity) context).startActivityForResult(intent, 1006);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, DetailInTransportActivity.class);
					intent.putExtra("waybill", waybill);
					intent.putExtra("servertime", serverTime);
					((Activity) context).startActivityForResult(intent, 1006);
				}
			}
		});

		// The claim mark is shown or hidden on every bind from the enterprise flag.
		if (waybill.getEnterpriseInfo().isHasClaim()) {
			holder.tv_fkp.setVisibility(View.VISIBLE);
		} else {
			holder.tv_fkp.setVisibility(View.GONE);
		}

		// Only position 0 hides the top divider, so each later row is separated from the one above
		// it.
		if (position == 0) {
			holder.rl_top_divider.setVisibility(View.GONE);
		} else {
			holder.rl_top_divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_from;
		private TextView tv_to;
		private TextView tv_cartype;
		private TextView tv_enName;
		private TextView tv_time;
		private TextView tv_des_weight;
		private TextView tv_freight;
		private TextView tv_shiptime;
		private TextView tv_status;
		private TextView tv_fkp;
		private RelativeLayout itemLayout;
		private RelativeLayout rl_top_divider;
	}
}
