/*
 * Binds WaybillInfo records to item_waybill rows for waybills that have not started transport, and
 * opens DetailUnTransportActivity for a result when a row is clicked. The constructor stores the
 * caller's list, a Context and a server timestamp, and updateList swaps the list and redraws.
 * getView recycles rows through a ViewHolder cached in the row's tag and picks one of two displays
 * by waybill state. States 10, 15 and 18 show the traded time, a planned shipping line built with
 * the server time, and a unit price, while all other states show the paid time and total freight.
 */
package com.cyvonia.kzwlg.driverclient.waybill.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.waybill.activity.DetailUnTransportActivity;

import java.util.ArrayList;
import java.util.List;

public class UnTransportAdapter extends BaseAdapter {
   
    /**
     * The constructor replaces this empty list with the caller's list reference, and the adapter
     * reads that list in place.
     */
    private List<WaybillInfo> wayBillList = new ArrayList<WaybillInfo>();

    private Context context;

    private LayoutInflater inflater;

    /**
     * Used in getView as the reference time for the planned shipping text and passed as an extra
     * to the detail screen.
     */
    private long serverTime;
    
    /**
     * The inflater is created only for a non-null context, matching the check in getView that
     * guards all binding.
     */
    public UnTransportAdapter(Context context,List<WaybillInfo> wayBillList,long serverTime){
        this.wayBillList = wayBillList;
        this.context = context;
        if (null != context) {
            inflater = LayoutInflater.from(this.context);
        }
        this.serverTime = serverTime;
    }

    /**
     * Replaces the list reference without copying it and redraws; getCount and getView read the
     * new list afterwards.
     */
    public void updateList(ArrayList<WaybillInfo> list) {
        this.wayBillList = list;
        this.notifyDataSetChanged();
        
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
     * The id is the row position, so it changes when the list is reordered or replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a null context nothing is inflated or bound, and convertView is returned exactly as
        // passed in.
        if (null != context) {
            ViewHolder holder;
            // A row is inflated only when there is none to recycle; child views are found once and
            // cached in the tag for later reuse.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_waybill, null);
                holder.tv_from = (TextView) convertView
                        .findViewById(R.id.tv_from);
                holder.tv_to = (TextView) convertView.findViewById(R.id.tv_to);
                holder.tv_supply_type = (TextView)convertView.findViewById(R.id.tv_supply_type);
                holder.tv_des_weight = (TextView) convertView
                        .findViewById(R.id.tv_des_weight);
                holder.tv_cartype = (TextView) convertView
                        .findViewById(R.id.tv_cartype);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.tv_waybilltime);
                holder.tv_enName = (TextView) convertView
                        .findViewById(R.id.tv_enName);
                holder.tv_freight = (TextView) convertView.findViewById(R.id.tv_price);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_shiptime = (TextView) convertView.findViewById(R.id.tv_shiptime);
                holder.tv_fkp = (TextView) convertView.findViewById(R.id.tv_fkp);
                holder.tv_debts = (TextView) convertView.findViewById(R.id.tv_debts);
                holder.unconfirmItemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                holder.rl_top_divider = (RelativeLayout) convertView.findViewById(R.id.rl_top_divider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each branch below sets the text and visibility of the views it uses, because
            // recycled rows keep the previous item's state; tv_shiptime in particular is shown in
            // one state branch and hidden in the other.
            final WaybillInfo waybill = wayBillList.get(position);
            String fromCity = waybill.getStartCity();
            String toCity = waybill.getEndCity();
            
            // Example: description "X" and a quantity rendered as "3" give "X 3方" with "抛货" for
            // unit 2; unit 1 and every other unit value give "X 3吨" with "重货".
            String des_weight = waybill.getGoodsDes() + " ";
            des_weight += Helper.formatDouble(waybill.getQuantity());
            if(waybill.getUnit() == 1){
                des_weight += "吨";
                holder.tv_des_weight.setText(des_weight);
                holder.tv_des_weight.setVisibility(View.VISIBLE);
                holder.tv_supply_type.setText("重货");
                holder.tv_supply_type.setVisibility(View.VISIBLE);
            }else if(waybill.getUnit() == 2){
                des_weight += "方";
                holder.tv_des_weight.setText(des_weight);
                holder.tv_des_weight.setVisibility(View.VISIBLE);
                holder.tv_supply_type.setText("抛货");
                holder.tv_supply_type.setVisibility(View.VISIBLE);
            }else {
                des_weight += "吨";
                holder.tv_des_weight.setText(des_weight);
                holder.tv_des_weight.setVisibility(View.VISIBLE);
                holder.tv_supply_type.setText("重货");
                holder.tv_supply_type.setVisibility(View.VISIBLE);
            }
            holder.tv_des_weight.setText(des_weight);
            holder.tv_cartype.setVisibility(View.GONE);
            holder.tv_from.setText(fromCity);
            holder.tv_to.setText(toCity);
            holder.tv_enName.setText(waybill.getEnterpriseInfo().getName());
            // States 10, 15 and 18 share one display with a green status: "支付中" for 18 and "待交付"
            // for 10 and 15. Any other state is shown as "待起运" with the paid time and total
            // freight.
            if(waybill.getState() == 10 || waybill.getState() == 15 || waybill.getState() == 18){
                // A traded time of 0 leaves the time text empty rather than formatting it.
                if(waybill.getTradedtime() == 0){
                    holder.tv_time.setText("");
                }else {
                    holder.tv_time.setText("成交时间:"+Helper.formatTimeMMddHHmm(waybill.getTradedtime()));
                }
                holder.tv_status.setTextColor(Color.parseColor("#6e9e17"));
                if(waybill.getState() == 18){//支付中
                    holder.tv_status.setText("支付中");
                }else{
                    holder.tv_status.setText("待交付");
                }
                
                // Helper.getSupplyPlanTimeStr formats the loading time with serverTime as its
                // reference, and "发货" is appended to the result.
                String shiptime =Helper.getSupplyPlanTimeStr(waybill.getLoadingTime(), serverTime, true)+"发货";
                holder.tv_shiptime.setText(shiptime);
                holder.tv_shiptime.setVisibility(View.VISIBLE);
                // A price that is not above zero shows "面议"; otherwise the formatted price is
                // followed by the text SupplyUtil.getPriceTypeStr gives for the price type and
                // unit.
                if(!(waybill.getPrice() > 0)){
                    holder.tv_freight.setText("面议");
                }else {
                    holder.tv_freight.setText(Helper.formatDouble(waybill.getPrice())+SupplyUtil.getPriceTypeStr(waybill.getPriceType(), waybill.getUnit()));
                }
            }else {
                // A paid time of 0 leaves the time text empty.
                if(waybill.getPayedtime() == 0){
                    holder.tv_time.setText("");
                }else {
                    holder.tv_time.setText("交付时间:"+Helper.formatTimeMMddHHmm(waybill.getPayedtime()));
                }
                holder.tv_status.setTextColor(Color.parseColor("#f58332"));
                holder.tv_status.setText("待起运");
                holder.tv_shiptime.setVisibility(View.GONE);
                // Freight above zero is formatted by Helper.formatFreight, stripped of "￥" and
                // suffixed with "元"; zero or below shows "面议".
                if(waybill.getFreight() > 0){
                    holder.tv_freight.setText(Helper.formatFreight(waybill.getFreight(), true).replaceAll("￥", "")+"元");
                }else{
                    holder.tv_freight.setText("面议");
                }
            }
            holder.tv_debts.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, capturing this position's waybill so a recycled
            // row opens the item it currently shows.
            holder.unconfirmItemLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The context is later cast to Activity to start the detail screen for a
                    // result, so a non-Activity context throws ClassCastException on click.
                    Intent intent = new Intent();
                    intent.setClass(context, DetailUnTransportActivity.class);
                    intent.putExtra("waybill", waybill);
                    intent.putExtra("servertime", serverTime);
                    // request code for the waybill detail screen
                    ((Activity)context).startActivityForResult(intent,1006);
                }
            });
            // tv_fkp is visible only when the enterprise info reports isHasClaim.
            if(waybill.getEnterpriseInfo().isHasClaim()){
                holder.tv_fkp.setVisibility(View.VISIBLE);
            }else{
                holder.tv_fkp.setVisibility(View.GONE);
            }
            // The first row hides its top divider so nothing is drawn above the first item.
            if(position==0){
                holder.rl_top_divider.setVisibility(View.GONE);
            }else{
                holder.rl_top_divider.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Holds one row's child views, stored as the row's tag; unconfirmItemLayout holds the view
     * with id itemLayout, which receives the click listener.
     */
    private class ViewHolder {
        private TextView tv_from;
        private TextView tv_to;
        private TextView tv_supply_type;
        private TextView tv_des_weight;
        private TextView tv_cartype;
        private TextView tv_time;
        private TextView tv_enName;
        private TextView tv_freight;
        private TextView tv_shiptime;
        private RelativeLayout unconfirmItemLayout;
        private TextView tv_status;
        private TextView tv_fkp;
        private TextView tv_debts;
        private RelativeLayout rl_top_divider;
    }
}
