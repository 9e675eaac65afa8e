/*
 * Adapter that turns a list of SupplyListItem rows into five kinds of list row. It picks the
 * layout from each item's type and recycles views through a SupplyHolder kept in the view's tag.
 * Only type 0 rows show supply data: route cities, loading and publish times measured against
 * serverTime, a quantity text built from price type and unit, vehicle type, price, enterprise and
 * flags. Taps are not handled here; type 0 and type 1 rows post message codes to the owner's
 * Handler instead, and the owner acts on them.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyListItem;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyUtil;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyUtil.Const;
import com.cyvonia.kzwlg.driverclient.util.Helper;

import java.util.ArrayList;

public class SupplyListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<SupplyListItem> list;
	/**
	 * Reference time for the loading and publish time texts. It stays 0 until updateServerTime is
	 * called.
	 */
	private long serverTime;
	private Handler mHandler;

	public SupplyListAdapter(Context context, ArrayList<SupplyListItem> list, Handler mHandler) {
		super();
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.mHandler = mHandler;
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
	 * The new list replaces the old reference rather than being copied into it, and the rows
	 * redraw at once.
	 */
	public void updateList(ArrayList<SupplyListItem> list) {
		this.list = list;
		notifyDataSetChanged();
		
	}
	
	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their old time texts
	 * until they are bound again.
	 */
	public void updateServerTime(long serverTime){
		this.serverTime = serverTime;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getSupplyView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		// The item's type must lie in 0..4, as getViewTypeCount declares five types. The list
		// recycles views per type, so a reused convertView always comes from a row of the same
		// type.
		return list.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	private View getSupplyView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		SupplyHolder holder;
		if (convertView == null) {
			// A holder is made for every new view, even for types 2 to 4, which fill no fields.
			// getTag on reuse therefore always finds a SupplyHolder.
			holder = new SupplyHolder();
			switch (type) {
			case 0: // LIST_ITEM_GENERAL
				convertView = inflater.inflate(R.layout.supply_list_item1, null);
				holder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
				holder.tv_src = (TextView) convertView.findViewById(R.id.tv_src);
				holder.tv_dest = (TextView) convertView.findViewById(R.id.tv_dest);
				holder.tv_loadingtime = (TextView) convertView.findViewById(R.id.tv_loadingtime);
				holder.img_hasquote = (ImageView) convertView.findViewById(R.id.img_hasquote);
				holder.tv_des_weight = (TextView) convertView.findViewById(R.id.tv_des_weight);
				holder.tv_cartype = (TextView) convertView.findViewById(R.id.tv_cartype);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_enterprise = (TextView) convertView.findViewById(R.id.tv_enterprise);
				holder.tv_publishtime = (TextView) convertView.findViewById(R.id.tv_publishtime);
				holder.divider_bottom = (TextView) convertView.findViewById(R.id.divider_bottom);
				holder.tv_fkp = (TextView) convertView.findViewById(R.id.tv_fkp);

				break;
			case 1: // LIST_ITEM_REQUEST_NEARBY
				convertView = inflater.inflate(R.layout.supply_list_request_nearby_item, null);
				holder.tv_noMatching = (TextView) convertView.findViewById(R.id.tv_noMatching);
				// The layout's own text is kept in the tag, so a row changed for position 0 can
				// get its text back when it is reused elsewhere.
				holder.tv_noMatching.setTag(holder.tv_noMatching.getText());

				break;
			case 2: // LIST_ITEM_NEARBY_DIVIDER
				convertView = inflater.inflate(R.layout.supply_list_nearby_divider, null);
				break;
			case 3: // LIST_ITEM_NO_NEARBY_SUPPLY
				convertView = inflater.inflate(R.layout.supply_list_no_nearby_supply, null);
				break;
			case 4: // LIST_ITEM_NOMORESUPPLY
				convertView = inflater.inflate(R.layout.supply_list_nomore, null);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (SupplyHolder) convertView.getTag();
		}
		final SupplyListItem item = list.get(position);
		if (type == 0) {
			final SupplyInfo supplyInfo = item.getSupplyInfo();
			holder.tv_src.setText(supplyInfo.getStartPlace().getCity());
			holder.tv_dest.setText(supplyInfo.getEndPlace().getCity());
			holder.tv_loadingtime.setText(Helper.getSupplyPlanTimeStr(supplyInfo.getLoadingTime(), serverTime, true) + "装车");

			// The quantity text starts with the goods description and a space, then adds a range
			// such as "30-35" plus a unit. An upper bound is added only when the lower bound is
			// positive.
			String des_weight = "";

			des_weight = des_weight + supplyInfo.getGoodsDes() + " ";

			// Per-vehicle pricing adds both weight and volume when each is positive, with no
			// separator between them. If formatDouble renders 30, 35 and 40 as those numbers,
			// weights 30 and 35 with volume 40 give "<goods> 30-35吨40方".
			if (supplyInfo.getPriceType() == Const.PRICE_TYPE_CAR) {
				if (supplyInfo.getWeight1() > 0) {
					des_weight = des_weight + Helper.formatDouble(supplyInfo.getWeight1());
					if (supplyInfo.getWeight2() > 0) {
						des_weight = des_weight + "-";
						des_weight = des_weight + Helper.formatDouble(supplyInfo.getWeight2());
					}
					des_weight = des_weight + "吨";
				}

				if (supplyInfo.getVolume1() > 0) {
					des_weight = des_weight + Helper.formatDouble(supplyInfo.getVolume1());
					if (supplyInfo.getVolume2() > 0) {
						des_weight = des_weight + "-";
						des_weight = des_weight + Helper.formatDouble(supplyInfo.getVolume2());
					}
					des_weight = des_weight + "方";
				}

			} else {
				// For unit pricing, unit 2 selects volume and unit 1 selects weight. Any other
				// unit adds nothing after the description.
				if (supplyInfo.getPriceType() == Const.PRICE_TYPE_UNIT) {
					if (supplyInfo.getUnit() == 2) {
						if (supplyInfo.getVolume1() > 0) {
							des_weight = des_weight + Helper.formatDouble(supplyInfo.getVolume1());
							if (supplyInfo.getVolume2() > 0) {
								des_weight = des_weight + "-";
								des_weight = des_weight + Helper.formatDouble(supplyInfo.getVolume2());
							}
							des_weight = des_weight + "方";
						}
					} else if (supplyInfo.getUnit() == 1) {
						if (supplyInfo.getWeight1() > 0) {
							des_weight = des_weight + Helper.formatDouble(supplyInfo.getWeight1());
							if (supplyInfo.getWeight2() > 0) {
								des_weight = des_weight + "-";
								des_weight = des_weight + Helper.formatDouble(supplyInfo.getWeight2());
							}
							des_weight = des_weight + "吨";
						}
					}

				} else if (supplyInfo.getPriceType() == Const.PRICE_TYPE_CUBE) {
					if (supplyInfo.getVolume1() > 0.0) {
						des_weight = des_weight + Helper.formatDouble(supplyInfo.getVolume1());
						if (supplyInfo.getVolume2() > 0) {
							des_weight = des_weight + "-";
							des_weight = des_weight + Helper.formatDouble(supplyInfo.getVolume2());
						}
						des_weight = des_weight + "方";
					}
				} else if (supplyInfo.getPriceType() == Const.PRICE_TYPE_TON) {
					if (supplyInfo.getWeight1() > 0.0) {
						des_weight = des_weight + Helper.formatDouble(supplyInfo.getWeight1());
						if (supplyInfo.getWeight2() > 0) {
							des_weight = des_weight + "-";
							des_weight = des_weight + Helper.formatDouble(supplyInfo.getWeight2());
						}
						des_weight = des_weight + "吨";
					}
				}
			}

			holder.tv_des_weight.setText(des_weight);

			String cartype = "";
			// With no type text, a non-zero length gets a length prefix instead. If both are
			// missing the row hides the field.
			if (!TextUtils.isEmpty(supplyInfo.getCarType())) {
				cartype = cartype + supplyInfo.getCarType();
				if(!Helper.isZero(supplyInfo.getCarLength())){
					cartype = cartype + Helper.formatDouble(supplyInfo.getCarLength()) + "米";
				}
			}else{
				if(!Helper.isZero(supplyInfo.getCarLength())){
					cartype = cartype + "车长" + Helper.formatDouble(supplyInfo.getCarLength()) + "米";
				}
			}

			if (TextUtils.isEmpty(cartype)) {
				holder.tv_cartype.setVisibility(View.GONE);
			} else {
				holder.tv_cartype.setText(cartype);
				holder.tv_cartype.setVisibility(View.VISIBLE);
			}

			// A zero price shows a fixed text in place of a number and suffix.
			if (Helper.isZero(supplyInfo.getPrice())) {
				holder.tv_price.setText("面议");
			} else {
				holder.tv_price.setText(Helper.formatDouble(supplyInfo.getPrice()) + SupplyUtil.getPriceTypeStr(supplyInfo.getPriceType(), supplyInfo.getUnit()));
			}

			holder.tv_enterprise.setText(supplyInfo.getEnterprise().getName());
			
			if(supplyInfo.getEnterprise().isHasClaim()){
				holder.tv_fkp.setVisibility(View.VISIBLE);
			}else{
				holder.tv_fkp.setVisibility(View.GONE);
			}

			holder.tv_publishtime.setText(Helper.getSupplyCreateTimeStr(supplyInfo.getPublishTime(), serverTime));

			// The listener is set again on every bind, so it captures this row's current position
			// and supplyInfo, not those of whatever the view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// open the supply detail
					Message msg = new Message();
					// The owner receives the SupplyInfo in obj and the row position in the data
					// bundle under "position".
					msg.what = 104;
					msg.obj = supplyInfo;
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
			
			holder.divider_bottom.setVisibility(View.VISIBLE);
			// Both flags are set explicitly on each bind, so a recycled view never carries over
			// the previous row's visibility.
			if(supplyInfo.isHasquote()){
				holder.img_hasquote.setVisibility(View.VISIBLE);
			}else{
				holder.img_hasquote.setVisibility(View.GONE);
			}
		} else if (type == 1) {
			// The row gets the longer hint when it is first; at other positions it gets back the
			// layout's own text.
			if (position == 0){
				holder.tv_noMatching.setText("该线路暂无货源\n可点这里扩大范围查找货源");
			}else{
				holder.tv_noMatching.setText((CharSequence) holder.tv_noMatching.getTag());
			}
			
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// request a wider search range
					mHandler.sendEmptyMessage(105);
					
				}
			});
			if (holder.img_hasquote != null) {
				holder.img_hasquote.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Only type 0 fills the row fields and only type 1 fills tv_noMatching. Every other field
	 * stays null for the other types.
	 */
	class SupplyHolder {
		public RelativeLayout rl_bg;
		public TextView tv_src;
		public TextView tv_dest;
		public TextView tv_loadingtime;
		public ImageView img_hasquote;
		public TextView tv_des_weight;
		public TextView tv_cartype;
		public TextView tv_price;
		public TextView tv_fkp;
		public TextView tv_enterprise;
		public TextView tv_publishtime;
		public TextView divider_bottom;
		public TextView tv_noMatching;
	}

}
