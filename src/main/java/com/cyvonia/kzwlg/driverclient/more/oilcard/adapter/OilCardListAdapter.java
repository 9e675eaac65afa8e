/*
 * Lists the user's oil cards and opens a detail screen for the card that is tapped. Each row shows
 * the code after a fixed prefix, the denomination with a fixed unit suffix, a formatted time, a
 * logo chosen by company name, and a pay label when the card needs recharging. getView recycles
 * rows through a holder kept in the view's tag, and updateList swaps in the new list and redraws.
 */
package com.cyvonia.kzwlg.driverclient.more.oilcard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardDetailActivity;
import com.cyvonia.kzwlg.driverclient.more.oilcard.bean.OilCard;
import com.cyvonia.kzwlg.driverclient.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class OilCardListAdapter extends BaseAdapter{

    private Context context;
    private List<OilCard> list;

    public class PolicyHolder {
        public RelativeLayout rl_bg;
        public ImageView img_logo;
        public TextView tv_num;
        public TextView tv_amount;
        public TextView tv_time;
        public TextView tv_topay;
        public RelativeLayout rl_top_divider;
    }

    public OilCardListAdapter(Context context, List<OilCard> list, long currentNets, Handler taskCountNetHandler) {
        this.list = list;
        this.context = context;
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

    public void updateList(ArrayList<OilCard> datas) {
        this.list = datas;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PolicyHolder holder;
        // A fresh row inflates the item layout and caches its child views in a holder set as the
        // tag. A recycled row reuses that holder without looking the views up again.
        if (convertView == null) {
            holder = new PolicyHolder();
            convertView = View.inflate(context, R.layout.oilcard_list_item, null);
            holder.rl_bg = (RelativeLayout)convertView.findViewById(R.id.rl_bg);
            holder.img_logo = (ImageView)convertView.findViewById(R.id.img_logo);
            holder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
            holder.tv_amount = (TextView)convertView.findViewById(R.id.tv_amount);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tv_topay = (TextView)convertView.findViewById(R.id.tv_topay);
            holder.rl_top_divider = (RelativeLayout)convertView.findViewById(R.id.rl_top_divider);
            convertView.setTag(holder);
        } else {
            holder = (PolicyHolder) convertView.getTag();
        }
        final OilCard data = list.get(position);
        // The number text is cleared for an empty or null code so that a recycled row shows
        // nothing stale.
        if(!TextUtils.isEmpty(data.getCode())) holder.tv_num.setText("\u7f16\u53f7\uff1a" + data.getCode());
        else holder.tv_num.setText("");
        // The amount line is the same whichever way the recharge flag is set. The flag only
        // decides whether the pay label is shown.
        if(data.isNeedRecharge()){
            holder.tv_topay.setVisibility(View.VISIBLE);
            holder.tv_amount.setText(Helper.formatDouble(data.getDenomination()) + " \u5143");
        } else {
            holder.tv_topay.setVisibility(View.GONE);
            holder.tv_amount.setText(Helper.formatDouble(data.getDenomination()) + " \u5143");
        }
        // A time of zero or less counts as unset, and the time view is cleared.
        if(data.getTime() > 0){
            holder.tv_time.setText(Helper.formatTimeMMddHHmm(data.getTime()));
        } else {
            holder.tv_time.setText("");
        }
        // The logo is set only for two exact company names. Any other name leaves the image
        // empty.
        holder.img_logo.setImageDrawable(null);
        if(!TextUtils.isEmpty(data.getCompany())){
            if(data.getCompany().equals("\u4e2d\u77f3\u6cb9")){
                holder.img_logo.setImageResource(R.drawable.logo_zsy);
            } else if(data.getCompany().equals("\u4e2d\u77f3\u5316")){
                holder.img_logo.setImageResource(R.drawable.logo_zsh);
            }
        }
        // The listener is replaced on each bind so that a recycled row opens the card it shows
        // now. The card travels as the "data" extra, and context must be an Activity, or the cast
        // throws ClassCastException.
        holder.rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OilCardDetailActivity.class);
                intent.putExtra("data", data);
                ((Activity) context).startActivity(intent);
            }
        });
        // Rows are recycled, so the divider is set both ways. Only the first row hides it, which
        // leaves no line above the list.
        if (position == 0) {
            holder.rl_top_divider.setVisibility(View.GONE);
        } else {
            holder.rl_top_divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


}
