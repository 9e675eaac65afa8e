/*
 * Shows cancelled waybills as rows of the waybill item layout, and tapping a row opens the
 * cancelled-waybill detail screen. The constructor and updateList keep the caller's list itself
 * rather than a copy, and getView reads it by position, so the list must not be null. Each row is
 * inflated once and its child views are cached in a ViewHolder kept as the row's tag. Every later
 * bind overwrites the text, visibility and click listener, so a recycled row shows only the
 * current waybill.
 */
package com.cyvonia.kzwlg.driverclient.waybill.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailCancelActivity;

import java.util.ArrayList;
import java.util.List;

public class CancelAdapter extends BaseAdapter {
	private List<WaybillInfo> wayBillList = new ArrayList<WaybillInfo>();
	private Context context;

	/**
	 * The adapter only forwards this value to the detail screen as the "servertime" extra.
	 */
	private long serverTime;

	public CancelAdapter(Context c, List<WaybillInfo> list, long serverTime) {
		wayBillList = list;
		context = c;
		this.serverTime = serverTime;
	}

	/**
	 * Swaps in the new list reference and makes the attached list view rebind. Any later changes
	 * the caller makes to this list appear on the next getView.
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
	 * Ids are just positions, so the same id can name a different waybill after updateList.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no context nothing can be inflated, so the recycled view is returned unchanged,
		// even if it is null.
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

			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.itemLayout);

			holder.tv_fkp = (TextView) convertView.findViewById(R.id.tv_fkp);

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

		// Example: price type 1 with unit 2 and volume 3 appends only Helper.formatDouble(3) and
		// 方, even when a weight is set. Price type 0 appends the weight and then the volume, each
		// only when above zero. Other price types keep just the description and its trailing
		// space.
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

		// A freight of zero or less shows the negotiable label instead of an amount.
		if (waybill.getFreight() > 0) {
			holder.tv_freight.setText(Helper.formatFreight(
					waybill.getFreight(), false) + "元");
		} else {
			holder.tv_freight.setText("面议");
		}

		// A cancel time of 0 counts as unset. The text is still cleared so a recycled row does not
		// keep the previous waybill's time.
		if (waybill.getCancelTime() == 0) {
			holder.tv_time.setText("");
		} else {
			holder.tv_time.setText("取消时间:"
					+ Helper.formatTimeMMddHHmm(waybill.getCancelTime()));
		}

		// A listener is bound on every call so that it captures the waybill at this position. The
		// cast requires the context to be an Activity, which receives the result under request
		// code 1006.
		holder.itemLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, DetailCancelActivity.class);
				intent.putExtra("waybill", waybill);
				intent.putExtra("servertime", serverTime);
				((Activity) context).startActivityForResult(intent, 1006);
			}
		});

		holder.tv_status.setVisibility(View.GONE);
		if (waybill.getEnterpriseInfo().isHasClaim()) {
			holder.tv_fkp.setVisibility(View.VISIBLE);
		} else {
			holder.tv_fkp.setVisibility(View.GONE);
		}

		// Only the first row hides its top divider, so every row after it is separated from the
		// one above.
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
		private TextView tv_status;
		private TextView tv_fkp;
		private RelativeLayout rl_top_divider;
		private RelativeLayout itemLayout;
	}
}
