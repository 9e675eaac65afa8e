/*
 * Drives a list where the user picks oil cards to pay with, and tracks the choice across taps.
 * Cards with a positive denomination can be toggled together, and each toggle adds to or subtracts
 * from currentSum and selectedCount. A card without a positive denomination is picked alone:
 * picking it clears every other selection and stores its recid in noDenoCard. Its row then shows a
 * text field for the amount, which MyTextWatcher copies into both the card and noDenoCard. Callers
 * read the result through getNoDenoCard and getSelectedCount, and updateList resets all of it.
 */
package com.cyvonia.kzwlg.driverclient.more.oilcard.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.oilcard.bean.OilCard;
import com.cyvonia.kzwlg.driverclient.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseOilCardAdapter extends BaseAdapter{

    private Context context;
    private List<OilCard> list;
    public HashMap<String, OilCard> selectedItems;

    private double maxamount;
    /**
     * Running total of the selected cards with a positive denomination. It is set to zero when a
     * no-denomination card is picked and by updateList.
     */
    private double currentSum = 0.0;
    /**
     * Counts selected cards with a positive denomination only. A tap on a no-denomination card
     * sets it to zero, so that card is never counted.
     */
    private int selectedCount;
    /**
     * A separate object, not one of the list's cards, that holds the chosen no-denomination card's
     * recid and the amount typed for it. An empty recid means none is chosen.
     */
    private OilCard noDenoCard = new OilCard();

    public class ViewHolder {
        public RelativeLayout rl_bg;
        public ImageView img_logo;
        public TextView tv_num;
        public TextView tv_status;
        public TextView tv_amount;
        public ImageView img_choose;
        public RelativeLayout rl_top_divider;
        public EditText edt_oilcard;
        public MyTextWatcher watcher;
        /**
         * The amount view's original size in pixels and its colours, captured at inflate time so
         * that a recycled row that showed the no-denomination style can be restored.
         */
        public float amountTextSize;
        public ColorStateList amountTextColors;
    }

    public ChooseOilCardAdapter(Context context, List<OilCard> list, long currentNets, double maxamount, Handler taskCountNetHandler) {
        this.list = list;
        this.context = context;
        this.selectedItems = new HashMap<>();
        this.maxamount = maxamount;
        this.noDenoCard.setRecid("");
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

    /**
     * Resets the running sum, the count, the cards' selected flags and the no-denomination choice
     * for the new data.
     */
    public void updateList(ArrayList<OilCard> datas) {
        this.list = datas;
        this.currentSum = 0.0;
        this.selectedCount = 0;
        for (OilCard card : datas) {
            card.setSelected(false);
        }
        this.noDenoCard = new OilCard();
        this.noDenoCard.setRecid("");
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.choose_oilcard_list, null);
            holder.rl_bg = (RelativeLayout)convertView.findViewById(R.id.rl_bg);
            holder.img_logo = (ImageView)convertView.findViewById(R.id.img_logo);
            holder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
            holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
            holder.tv_amount = (TextView)convertView.findViewById(R.id.tv_amount);
            holder.amountTextSize = holder.tv_amount.getTextSize();
            holder.amountTextColors = holder.tv_amount.getTextColors();
            holder.img_choose = (ImageView)convertView.findViewById(R.id.img_choose);
            holder.rl_top_divider = (RelativeLayout)convertView.findViewById(R.id.rl_top_divider);
            holder.edt_oilcard = (EditText)convertView.findViewById(R.id.edt_oilcard);
            // The watcher is created when the row view is first inflated and is rebound to the
            // card this row shows on every bind.
            holder.watcher = new MyTextWatcher(list.get(position));
            holder.edt_oilcard.addTextChangedListener(holder.watcher);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.edt_oilcard.setTag(position);
        }
        final OilCard data = list.get(position);
        holder.watcher.oilCard = data;
        if(!TextUtils.isEmpty(data.getCode())) holder.tv_num.setText("\u7f16\u53f7\uff1a" + data.getCode());
        else holder.tv_num.setText("");
        // A positive denomination restores the captured size and colours. Zero or less shows a
        // fixed prompt in orange at size 13, and setTextSize(13) is in scaled pixels, not the
        // pixel unit used for the restore.
        if(data.getDenomination() > 0){
            holder.tv_amount.setText(Helper.formatDouble(data.getDenomination()) + " \u5143");
            holder.tv_amount.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.amountTextSize);
            holder.tv_amount.setTextColor(holder.amountTextColors);
        } else {
            holder.tv_amount.setText("\u65e0\u9762\u989d\uff0c\u70b9\u51fb\u5145\u503c");
            holder.tv_amount.setTextSize(13);
            holder.tv_amount.setTextColor(Color.parseColor("#F58332"));
        }
        holder.img_logo.setImageDrawable(null);
        if(!TextUtils.isEmpty(data.getCompany())){
            if(data.getCompany().equals("\u4e2d\u77f3\u6cb9")){
                holder.img_logo.setImageResource(R.drawable.logo_zsy);
            } else if(data.getCompany().equals("\u4e2d\u77f3\u5316")){
                holder.img_logo.setImageResource(R.drawable.logo_zsh);
            }
        }
        holder.rl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(data.getDenomination() > 0) {
                    // Picking a card with a denomination first drops any no-denomination choice:
                    // the list card with the matching recid is unselected and the recid is
                    // cleared. For example, with a no-denomination card chosen, tapping a 200 card
                    // moves currentSum from 0 to 200 and selectedCount from 0 to 1.
                    if (!TextUtils.isEmpty(noDenoCard.getRecid())) {
                        for(int i=0; i < list.size(); i++){
                            if(noDenoCard.getRecid().equals(list.get(i).getRecid())) list.get(i).setSelected(false);
                        }
                        noDenoCard.setRecid("");
                    }
                    // A second tap subtracts the same denomination the first tap added. With 100
                    // and 300 selected (sum 400, count 2), unselecting the 100 card leaves 300 and
                    // 1.
                    data.setSelected(!data.isSelected());
                    if (data.isSelected()) {
                        currentSum += data.getDenomination();
                        selectedCount++;
                    } else {
                        currentSum -= data.getDenomination();
                        selectedCount--;
                    }
                } else {
                    // A card without denomination is chosen alone: clear all and toggle it
                    selectedCount = 0;
                    for(int i=0; i < list.size(); i++){
                        list.get(i).setSelected(false);
                    }
                    // A second tap on the chosen no-denomination card only clears its recid,
                    // leaving every card unselected. A tap on a different one zeroes the sum,
                    // stores its recid and selects it. data.getRecid() must not be null here.
                    if(data.getRecid().equals(noDenoCard.getRecid())){
                        noDenoCard.setRecid("");
                    } else {
                        currentSum = 0.0;
                        noDenoCard.setRecid(data.getRecid());
                        data.setSelected(true);
                    }
                }
                // Redrawing rebinds every visible row, so the ticks and amount fields follow the
                // selected flags just changed.
                notifyDataSetChanged();
            }
        });
        // The amount field is shown only for a selected card whose denomination is exactly zero,
        // and its hint carries maxamount.
        if(data.isSelected()){
            holder.img_choose.setVisibility(View.VISIBLE);
            if(data.getDenomination() == 0) {
                holder.edt_oilcard.setVisibility(View.VISIBLE);
                holder.edt_oilcard.setHint("\u6700\u5927\u91d1\u989d " + String.valueOf(maxamount));
            }
        } else {
            holder.edt_oilcard.setVisibility(View.GONE);
            holder.img_choose.setVisibility(View.GONE);
        }
        if (position == 0) {
            holder.rl_top_divider.setVisibility(View.GONE);
        } else {
            holder.rl_top_divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class MyTextWatcher implements TextWatcher {

        private OilCard oilCard;

        public MyTextWatcher(OilCard oilCard) {
            this.oilCard = oilCard;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text is ignored, so clearing the field keeps the last amount. Text such as 150
            // is written to both the row's card and noDenoCard, which makes that card's
            // denomination positive at its next bind. Text that does not parse leaves both
            // unchanged.
            if (s != null
                    && !"".equals(s.toString())) {
                String et_denomination = s.toString();
                try {
                    oilCard.setDenomination(Double.valueOf(et_denomination));
                    noDenoCard.setDenomination(Double.valueOf(et_denomination));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns the live object, so its recid and amount reflect later taps and typing.
     */
    public OilCard getNoDenoCard(){
        return this.noDenoCard;
    }

    public int getSelectedCount(){
        return this.selectedCount;
    }

}
