/*
 * Binds each WaybillInfo to a recycled item_debet_waybill row: route cities, goods text with a
 * unit label, company name, freight, a status label with its matching timestamp, and a claim
 * marker. The activity hands in its list at construction and later swaps it through updateList, so
 * rows read from whatever list it last passed. Row views are looked up once and cached in a
 * ViewHolder kept as the view's tag.
 */
package com.cyvonia.kzwlg.driverclient.waybill.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class DebtsWaybillAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced by the constructor and updateList with the caller's own list object, so appends
	 * made by the caller show up after the next notify.
	 */
	private List<WaybillInfo> wayBillList = new ArrayList<WaybillInfo>();
	
	
	
	public DebtsWaybillAdapter(Context context, Handler handler, List<WaybillInfo> wayBillList, long serverTime) {		
		super();
		this.wayBillList = wayBillList;
		this.context = context;
		
		// Without a context no inflater is made, and getView then binds nothing.
		if(context!=null){
			inflater = LayoutInflater.from(context);
		}
	}
	
	public void updateList(ArrayList<WaybillInfo> list) {
		// Keeps the caller's reference; notifyDataSetChanged makes the list view ask again for the
		// count and rows.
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
		
		// Row ids are just positions.
		return position;
	}

	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (context != null) {
			// A new row is inflated and its child views looked up once; a recycled row reuses the
			// holder from its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				int resouce = R.layout.item_debet_waybill;
				convertView = inflater.inflate(resouce, null);
				viewHolder.tv_from = (TextView) convertView
						.findViewById(R.id.tv_from);
				viewHolder.tv_to = (TextView) convertView
						.findViewById(R.id.tv_to);
				viewHolder.tv_supply_type = (TextView) convertView
						.findViewById(R.id.tv_supply_type);
				viewHolder.tv_des_weight = (TextView) convertView
						.findViewById(R.id.tv_des_weight);
				viewHolder.tv_cartype = (TextView) convertView
						.findViewById(R.id.tv_cartype);
				viewHolder.tv_time=(TextView) convertView.findViewById(R.id.tv_waybilltime);
				viewHolder.tv_enName=(TextView) convertView.findViewById(R.id.tv_enName);
				viewHolder.tv_freight=(TextView) convertView.findViewById(R.id.tv_price);
				viewHolder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
				viewHolder.tv_shiptime=(TextView) convertView.findViewById(R.id.tv_shiptime);
				viewHolder.tv_fkp=(TextView) convertView.findViewById(R.id.tv_fkp);
				viewHolder.rl_top_divider=(RelativeLayout) convertView.findViewById(R.id.rl_top_divider);
				convertView.setTag(viewHolder);
			} else {				
				viewHolder = (ViewHolder) convertView.getTag();
			}
		
		WaybillInfo waybill=wayBillList.get(position);
		
		String startCity = waybill.getStartCity();
		String endCity = waybill.getEndCity();
		
		// Example: goods text A, formatted quantity Q and unit 1 give "A Q吨" with type 重货; unit 2
		// gives "A Q方" with type 抛货; any other unit hides both views.
		String description = waybill.getGoodsDes() + " ";
		description += Helper.formatDouble(waybill.getQuantity());
		if (waybill.getUnit() == 1) {// 一般为重量
			description += "吨";
			viewHolder.tv_des_weight.setText(description);
			viewHolder.tv_des_weight.setVisibility(View.VISIBLE);

			viewHolder.tv_supply_type.setText("重货");
			viewHolder.tv_supply_type.setVisibility(View.VISIBLE);
			
			
			

		} else if (waybill.getUnit() == 2) {// 非重量为体积
			description += "方";
			viewHolder.tv_des_weight.setText(description);
			viewHolder.tv_des_weight.setVisibility(View.VISIBLE);

			viewHolder.tv_supply_type.setText("抛货");
			viewHolder.tv_supply_type.setVisibility(View.VISIBLE);
			

		} else {
			viewHolder.tv_des_weight.setText("");
			viewHolder.tv_des_weight.setVisibility(View.GONE);
			viewHolder.tv_supply_type.setVisibility(View.GONE);

		}
		viewHolder.tv_des_weight.setText(description);
		viewHolder.tv_cartype.setVisibility(View.GONE);
		viewHolder.tv_from.setText(startCity);
		viewHolder.tv_to.setText(endCity);
		
		// Every waybill needs enterprise info; its name fills this view and its claim flag drives
		// the marker below.
		viewHolder.tv_enName.setText(waybill.getEnterpriseInfo().getName());	
		// A positive freight is formatted with the currency sign removed and 元 appended; zero or
		// less shows 面议.
		if (waybill.getFreight() > 0) {
			String freightStr = Helper.formatFreight(waybill.getFreight(), true);
			freightStr = freightStr.replaceAll("￥", "");
			viewHolder.tv_freight.setText(freightStr+ "元");
		} else {
			// 面议
			viewHolder.tv_freight.setText("面议");
			
		}
		
		// States 11 to 14 each pick one timestamp for tv_time (paid, transport or finish time); a
		// timestamp of 0 leaves the text empty instead of formatting it.
		if(waybill.getState()==11){
			if (waybill.getPayedtime() == 0) {

				viewHolder.tv_time.setText("");
			} else {
				viewHolder.tv_time.setText("交付时间:"
						+ Helper.formatTimeMMddHHmm(waybill
								.getPayedtime()));
			}
			viewHolder.tv_status.setTextColor(Color.parseColor("#f58332"));//待起运
			viewHolder.tv_status.setText("待起运");
			viewHolder.tv_shiptime.setVisibility(View.GONE);
		}else if(waybill.getState()==12){
			if (waybill.getTransporttime() == 0) {

				viewHolder.tv_time.setText("");
			} else {
				viewHolder.tv_time.setText("起运时间:"+Helper.formatTimeMMddHHmm(waybill.getTransporttime()));
			}
			viewHolder.tv_status.setTextColor(Color.parseColor("#f58332"));//运输中
			viewHolder.tv_status.setText("运输中");
		}else if(waybill.getState()==13){
			if (waybill.getFinishTime() == 0) {

				viewHolder.tv_time.setText("");
			} else {
				viewHolder.tv_time.setText("完成时间:"+ Helper.formatTimeMMddHHmm(waybill.getFinishTime())); 
			}
			viewHolder.tv_status.setTextColor(Color.parseColor("#6e9e17"));//待确认
			viewHolder.tv_status.setText("待确认");
			viewHolder.tv_status.setVisibility(View.VISIBLE);
		}else if(waybill.getState()==14){
			if (waybill.getFinishTime() == 0) {

				viewHolder.tv_time.setText("");
			} else {
				viewHolder.tv_time.setText("完成时间:"+ Helper.formatTimeMMddHHmm(waybill.getFinishTime())); 
			}
			// State 14 shows one of two labels and colors depending on isCanEvaluate.
			if(waybill.isCanEvaluate()){
			viewHolder.tv_status.setTextColor(Color.parseColor("#f58332"));//待评价
			viewHolder.tv_status.setText("待评价");
			}else{
				viewHolder.tv_status.setTextColor(Color.parseColor("#8f8f8f"));//已评价
				viewHolder.tv_status.setText("已评价");
			}
			viewHolder.tv_status.setVisibility(View.VISIBLE);
		}
		// The status view is shown for every row, whatever the state.
		viewHolder.tv_status.setVisibility(View.VISIBLE);
		// Set both ways so a recycled row never keeps the marker of the waybill it showed before.
		if(waybill.getEnterpriseInfo().isHasClaim()){
			viewHolder.tv_fkp.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_fkp.setVisibility(View.GONE);
		}
		// The first row hides its top divider so no line sits above the list's first item; every
		// other row shows it.
		if(position==0){
			viewHolder.rl_top_divider.setVisibility(View.GONE);
		}else{
			viewHolder.rl_top_divider.setVisibility(View.VISIBLE);
		}
		
	}
		return convertView;
	}

	/**
	 * Per-row cache of child views, stored as the row's tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView tv_cartype;
		private TextView tv_time;
		private TextView tv_shiptime;
		private TextView tv_des_weight;
		private TextView tv_supply_type;
		private TextView tv_to;
		private TextView tv_from;
		private TextView tv_enName;	
		private TextView tv_freight;
		private RelativeLayout rl_top_divider;
		private TextView tv_status;
		private TextView tv_fkp;

	}
}
