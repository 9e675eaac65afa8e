/*
 * Binds a list of insurance policy records to Android list rows. Each row view is inflated once,
 * and its child views are cached in a holder stored as the view's tag, so recycled rows skip the
 * lookups. updateList swaps the whole list reference and triggers a redraw, and getCount, getItem
 * and getView all read whichever list is current. Each row shows the policy number, a coloured
 * state label, goods and accident coverage, and start and end times.
 */
package com.cyvonia.kzwlg.driverclient.insurance.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class InsuranceListAdapter extends BaseAdapter {
	private Context context;
	private List<InsuranceInfo> list;

	/**
	 * Only the context and the list are kept, and the list is held by reference, so changes the
	 * caller makes to it appear on the next redraw.
	 */
	public InsuranceListAdapter(Context context,
			List<InsuranceInfo> list,long serverTime,
			Handler handler) {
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
	
	/**
	 * Replaces the backing list reference and asks the attached list view to re-query its count
	 * and rows.
	 */
	public void updateList(ArrayList<InsuranceInfo> list){
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PolicyHolder holder = null;
		// A null convertView means no recycled row exists, so one is inflated and its children are
		// cached; otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			holder = new PolicyHolder();
			convertView = View.inflate(context,
					R.layout.insurancelist_item, null);
			holder.rl_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
			holder.tv_policyNo = (TextView) convertView
					.findViewById(R.id.tv_policyNo);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			holder.tv_goods_des = (TextView) convertView.findViewById(R.id.tv_goods_des);
			holder.tv_goodsCoverage = (TextView) convertView
					.findViewById(R.id.tv_goodsCoverage);
			holder.tv_accident_num = (TextView) convertView.findViewById(R.id.tv_accident_num);
			holder.tv_accidentCoverage = (TextView) convertView
					.findViewById(R.id.tv_accidentCoverage);

			holder.tv_startTime = (TextView) convertView
					.findViewById(R.id.tv_startTime);
			holder.tv_endTime = (TextView) convertView
					.findViewById(R.id.tv_endTime);
			
			holder.rl_accident_coverage = (RelativeLayout) convertView.findViewById(R.id.rl_accident_coverage);
			holder.rl_top_divider = (RelativeLayout) convertView.findViewById(R.id.rl_top_divider);
			convertView.setTag(holder);
		} else {
			holder = (PolicyHolder) convertView.getTag();
		}
		final InsuranceInfo data = list.get(position);
		// Every field is written on each bind, including empty text for a missing policy number,
		// because a recycled row still shows the previous item's values.
		if (!TextUtils.isEmpty(data.getGoodsPolicyNo())) {
			holder.tv_policyNo.setText(data.getGoodsPolicyNo());
		} else {
			holder.tv_policyNo.setText("");
		}
		// States 1, 2 and 3 map to not yet effective, in force and expired. Any other value hides
		// the label with INVISIBLE, which keeps its space in the layout.
		switch (data.getState()) {
			case 1:
				holder.tv_status.setTextColor(Color.RED);
				holder.tv_status.setText("未生效");
				holder.tv_status.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.tv_status.setTextColor(Color.parseColor("#00CA0F"));
				holder.tv_status.setText("保障中");
				holder.tv_status.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.tv_status.setTextColor(Color.parseColor("#999999"));
				holder.tv_status.setText("已过期");
				holder.tv_status.setVisibility(View.VISIBLE);
				break;
			default:
				holder.tv_status.setVisibility(View.INVISIBLE);
				break;
		}
		
		
	
		holder.tv_goods_des.setText(data.getGoodsInsuranceDes());
		holder.tv_goodsCoverage.setText(Helper.formatDouble(data.getGoodsCoverage()) + " 元");
		
		// The accident block is shown only for a positive count. A count of 1 shows the plain
		// amount, while a count of 3 appends x3 after the formatted per-unit amount.
		if(data.getAccidentNum()>0){
			holder.rl_accident_coverage.setVisibility(View.VISIBLE);
		    holder.tv_accident_num.setText(data.getAccidentNum() + "份");
		    String  accidentCoverageStr = Helper.formatDouble(data.getAccidentCoverage());
		    if(data.getAccidentNum()>1){
		    	accidentCoverageStr = accidentCoverageStr + "x"+data.getAccidentNum();
		    }
		    holder.tv_accidentCoverage.setText(accidentCoverageStr + " 元");
		 }else{
		    holder.rl_accident_coverage.setVisibility(View.GONE);
	     }
	
		holder.tv_startTime.setText(Helper.formatTime(data.getStartTime(), "yyyy-MM-dd HH:mm"));
		holder.tv_endTime.setText(Helper.formatTime(data.getExpirationTime(), "yyyy-MM-dd HH:mm"));
		
		
		// Only the first row hides its top divider, so no line sits above the list's first item.
		if(position == 0){
			holder.rl_top_divider.setVisibility(View.GONE);
		}else{
			holder.rl_top_divider.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class PolicyHolder {
		public TextView tv_policyNo,tv_status,tv_goods_des,tv_goodsCoverage,tv_accident_num,tv_accidentCoverage,tv_startTime,tv_endTime;
		public LinearLayout deleteLayout;
		public RelativeLayout rl_bg,rl_accident_coverage,rl_top_divider;
	}


}
