/*
 * Shows finished-side waybills as rows of the waybill item layout, using the same description,
 * freight, divider and claim-mark rules as the cancelled list. The state picks the status text,
 * its color and which detail screen opens on tap. State 13 opens the in-transport detail, and
 * states 16, 20 and 14 open the completed detail. Rows are inflated once with their views cached
 * in a ViewHolder tag. The constructor and updateList keep the caller's list reference, which
 * getView then reads by position.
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
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCompleteActivity;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailInTransportActivity;

import java.util.ArrayList;
import java.util.List;

public class CompleteAdapter extends BaseAdapter {
	private List<WaybillInfo> wayBillList = new ArrayList<WaybillInfo>();
	private Context context;

	/**
	 * The adapter only forwards this value to each detail screen as the "servertime" extra.
	 */
	private long serverTime;

	public CompleteAdapter(Context c, List<WaybillInfo> list, long serverTime) {
		wayBillList = list;
		context = c;
		this.serverTime = serverTime;
	}

	/**
	 * Replaces the list reference and rebinds the visible rows. Because the list is not copied,
	 * the caller must not leave it null.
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

	/**
	 * Row ids are list positions, so they are not stable across updateList.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no context the recycled view is returned unchanged, possibly null, because
		// inflation needs a context.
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
			holder.tv_enName = (TextView) convertView
					.findViewById(R.id.tv_enName);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_waybilltime);
			holder.tv_freight = (TextView) convertView
					.findViewById(R.id.tv_price);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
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

		// The unit is appended by price type. Type 0 adds both weight and volume when positive,
		// types 2 and 3 add only weight or only volume, and type 1 follows the unit field. For
		// example, type 2 with weight 12 gives the description, a space, Helper.formatDouble(12)
		// and 吨.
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
		// The finish time wins over the arrival time. If the finish time is 0 and the arrival time
		// is set, the arrival time is shown. If both are 0 the text is cleared, so the recycled
		// row shows nothing.
		if (waybill.getFinishTime() == 0) {
			if (waybill.getArrivetime() == 0) {
				holder.tv_time.setText("");
			} else {
				holder.tv_time.setText("运达时间:"
						+ Helper.formatTimeMMddHHmm(waybill.getArrivetime()));
			}
		} else {
			holder.tv_time.setText("完成时间:"
					+ Helper.formatTimeMMddHHmm(waybill.getFinishTime()));
		}
		if (waybill.getFreight() > 0) {
			holder.tv_freight.setText(Helper.formatFreight(
					waybill.getFreight(), false) + "元");
		} else {
			holder.tv_freight.setText("面议");
		}
		// 13: 待确认；16: 待结算；20: 结算中；14: 已完成
		if (waybill.getState() == 13) {
			// A row waiting for confirmation opens the in-transport detail, not the completed one.
			holder.tv_status.setTextColor(Color.parseColor("#6e9e17"));
			holder.tv_status.setText("待确认");
			holder.tv_status.setVisibility(View.VISIBLE);

			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, DetailInTransportActivity.class);
					intent.putExtra("waybill", waybill);
					intent.putExtra("servertime", serverTime);
					((Activity) context).startActivityForResult(intent, 1006);
				}
			});
		} else if (waybill.getState() == 16
				|| waybill.getState() == 20) {
			holder.tv_status.setTextColor(Color.parseColor("#6e9e17"));
			// States 16 and 20 share the color and target screen and differ only in the label.
			if (waybill.getState() == 20) {
				holder.tv_status.setText("结算中");
			} else {
				holder.tv_status.setText("待结算");
			}
			holder.tv_status.setVisibility(View.VISIBLE);

			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, DetailCompleteActivity.class);
					intent.putExtra("waybill", waybill);
					intent.putExtra("servertime", serverTime);
					((Activity) context).startActivityForResult(intent, 1006);
				}
			});
		} else if (waybill.getState() == 14) {
			
			// The unpaid deposit is checked first. Example: a deposit of 50 that is unpaid while
			// evaluation is allowed shows 押金待支付. The 待评价 label appears only once the deposit is 0
			// or paid, and 已评价 appears when evaluation is not allowed.
			if (waybill.getDeposit() > 0 && !waybill.isDepositPaid()) {
				holder.tv_status
						.setTextColor(Color.parseColor("#f58332"));
				holder.tv_status.setText("押金待支付");
			} else if (waybill.isCanEvaluate()) {
				holder.tv_status
						.setTextColor(Color.parseColor("#f58332"));
				holder.tv_status.setText("待评价");
			} else {
				holder.tv_status
						.setTextColor(Color.parseColor("#8f8f8f"));
				holder.tv_status.setText("已评价");
			}
			holder.tv_status.setVisibility(View.VISIBLE);

			holder.itemLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, DetailCompleteActivity.class);
					intent.putExtra("waybill", waybill);
					intent.putExtra("servertime", serverTime);
					((Activity) context).startActivityForResult(intent, 1006);
				}
			});
		}

		// The claim mark follows the enterprise flag and is set on every bind, so recycled rows
		// never keep the previous state.
		if (waybill.getEnterpriseInfo().isHasClaim()) {
			holder.tv_fkp.setVisibility(View.VISIBLE);
		} else {
			holder.tv_fkp.setVisibility(View.GONE);
		}

		// The first row hides its top divider, and all other rows show it.
		if (position == 0) {
			holder.rl_top_divider.setVisibility(View.GONE);
		} else {
			holder.rl_top_divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_from;
		public TextView tv_to;
		public TextView tv_cartype;
		public TextView tv_enName;
		public TextView tv_time;
		public TextView tv_des_weight;
		public TextView tv_freight;
		public TextView tv_status;
		public TextView tv_fkp;
		public RelativeLayout itemLayout;
		public RelativeLayout rl_top_divider;
	}
}
