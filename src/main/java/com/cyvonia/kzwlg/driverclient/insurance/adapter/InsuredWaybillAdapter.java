/*
 * Binds waybill records to list rows and opens a policy-filling screen for the tapped waybill. The
 * inflater is created once in the constructor, and getView fills a row only when a context was
 * given. Rows are recycled through a ViewHolder kept in the view tag. Waybills in state 10 or 15
 * show the traded time, the loading time relative to the stored server time and a unit price.
 * Other states show the paid time and total freight.
 */
package com.cyvonia.kzwlg.driverclient.insurance.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyUtil;
import com.cyvonia.kzwlg.driverclient.insurance.activity.FillInPolicyFragmentActivity;
import com.cyvonia.kzwlg.driverclient.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class InsuredWaybillAdapter extends BaseAdapter {

	private Context context;
	private List<WaybillInfo> wayBillList = new ArrayList<WaybillInfo>();

	private LayoutInflater inflater;
	
	/**
	 * Reference clock for the relative loading-time text, also forwarded to the policy screen. It
	 * is set once at construction and left unchanged by updateList.
	 */
	private long serverTime;

	public InsuredWaybillAdapter(Context context,
			List<WaybillInfo> wayBillList,long serverTime) {
		this.wayBillList = wayBillList;
		this.context = context;
		// No inflater is made without a context, which is why getView checks the context before
		// inflating.
		if (context != null) {
			inflater = LayoutInflater.from(context);
		}
		this.serverTime = serverTime;
	}
	
	public void updateList(ArrayList<WaybillInfo> list){
		this.wayBillList = list;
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
		// With a null context nothing is bound, and convertView is returned as it came in.
		if (context != null) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.insuredwaybill_item, null);
				holder.tv_from = (TextView) convertView
						.findViewById(R.id.tv_from);
				holder.tv_to = (TextView) convertView
						.findViewById(R.id.tv_to);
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
				holder.tv_fkp = (TextView) convertView
						.findViewById(R.id.tv_fkp);
				holder.unconfirmItemLayout = (RelativeLayout) convertView
						.findViewById(R.id.itemLayout);
				holder.rl_top_divider = (RelativeLayout)convertView.findViewById(R.id.rl_top_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WaybillInfo waybill = wayBillList.get(position);
			String startCity = waybill.getStartCity();
			String endCity = waybill.getEndCity();
			// The description starts with the goods text and a space, then appends amounts by
			// price type. Type 0 appends each positive weight (tons) and volume (cubic metres).
			// Type 1 appends only the amount matching the unit: 2 for volume, 1 for weight. Type 3
			// appends volume only and type 2 weight only. For example, type 0 with weight 5 and
			// volume 0 appends just the weight.
			String des = waybill.getGoodsDes() + " ";
			if (waybill.getPriceType() == 0) {
				if (waybill.getWeight() > 0){
					des += Helper.formatDouble(waybill.getWeight()) + "吨";
				}
				if (waybill.getVolume() > 0){
					des += Helper.formatDouble(waybill.getVolume()) + "方";
				}
			} else if (waybill.getPriceType() == 1) {
				if (waybill.getUnit() == 2 && waybill.getVolume() > 0) {
					des += Helper.formatDouble(waybill.getVolume()) + "方";
				} else if (waybill.getUnit() == 1 && waybill.getWeight() > 0) {
					des += Helper.formatDouble(waybill.getWeight()) + "吨";
				}
			} else if (waybill.getPriceType() == 3){
				if(waybill.getVolume() > 0){
					des += Helper.formatDouble(waybill.getVolume()) + "方";
				}
			} else if (waybill.getPriceType() == 2){
				if(waybill.getWeight() > 0){
					des += Helper.formatDouble(waybill.getWeight()) + "吨";
				}
			}
			holder.tv_des_weight.setText(des);
			holder.tv_des_weight.setVisibility(View.VISIBLE);
			// Car type is always hidden in this list.
			holder.tv_cartype.setVisibility(View.GONE);

			holder.tv_from.setText(startCity);
			holder.tv_to.setText(endCity);
			holder.tv_enName.setText(waybill.getEnterpriseInfo().getName());

			// A zero traded or paid time clears the time text instead of formatting a zero
			// timestamp.
			if ((waybill.getState() == 10) || (waybill.getState() == 15)) {
				if (waybill.getTradedtime() == 0){
					holder.tv_time.setText("");
				} else {
					holder.tv_time.setText("成交时间:" + Helper.formatTimeMMddHHmm(waybill.getTradedtime()));
				}
				holder.tv_status.setTextColor(Color.parseColor("#6e9e17"));
				holder.tv_status.setText("待交付");
				holder.tv_shiptime.setText(Helper.getSupplyPlanTimeStr(waybill.getLoadingTime(), serverTime, true) + "发货");
				holder.tv_shiptime.setVisibility(View.VISIBLE);
				// A non-positive price shows the negotiable text in place of a unit price.
				if (waybill.getPrice() > 0) {
					holder.tv_freight.setText(Helper.formatDouble(waybill.getPrice()) + SupplyUtil.getPriceTypeStr(waybill.getPriceType(), waybill.getUnit()));
				} else {
					holder.tv_freight.setText("面议");
				}

			} else {
				if (waybill.getPayedtime() == 0){
					holder.tv_time.setText("");
				} else {
					holder.tv_time.setText("交付时间:" + Helper.formatTimeMMddHHmm(waybill.getPayedtime()));
				}
				holder.tv_status.setTextColor(Color.parseColor("#f58332"));
				holder.tv_status.setText("待起运");
				// The shipping-time line's visibility is set in both branches because the recycled
				// row may carry the other state's setting.
				holder.tv_shiptime.setVisibility(View.GONE);
				if (waybill.getFreight() > 0) {
					holder.tv_freight.setText(Helper.formatFreight(waybill.getFreight(), true));
				} else {
					holder.tv_freight.setText("面议");
				}
			}
			holder.tv_status.setVisibility(View.VISIBLE);

			// A fresh listener is attached on each bind so it captures this row's waybill. The
			// context is cast to Activity, so it must be one for request code 211 to return its
			// result there.
			holder.unconfirmItemLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context,
									FillInPolicyFragmentActivity.class);
							intent.putExtra("waybill", waybill);
							// The insurance id extra is added only when the waybill has an
							// insurance record with a non-empty id.
							if(waybill != null && waybill.getInsurance() != null && !TextUtils.isEmpty(waybill.getInsurance().getRecid())){
								intent.putExtra("insuranceid", waybill.getInsurance().getRecid());
							}
							intent.putExtra("servertime", serverTime);
							((Activity) context).startActivityForResult(intent,
									211);
						}
					});
			// The claim marker is set both ways from the enterprise flag, since the row may be
			// reused.
			if (waybill.getEnterpriseInfo().isHasClaim()) {
				holder.tv_fkp.setVisibility(View.VISIBLE);
			} else {
				holder.tv_fkp.setVisibility(View.GONE);
			}
			// Only the first row hides its top divider.
			if(position == 0){
				holder.rl_top_divider.setVisibility(View.GONE);
			}else{
				holder.rl_top_divider.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_from, tv_to;
		private TextView tv_des_weight, tv_cartype,tv_time, tv_enName,tv_freight,tv_status,tv_shiptime,tv_fkp;
		private RelativeLayout unconfirmItemLayout,rl_top_divider;
	}

}
