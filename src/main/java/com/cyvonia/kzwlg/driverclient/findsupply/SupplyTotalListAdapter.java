/*
 * Binds a list of GoodsNeedInfo route entries into swipeable list rows. BaseSwipeAdapter builds
 * rows through generateView and refills them through fillValues, and both funnel into
 * getSupplyInfoView. That method inflates a row and caches its child views in a SupplyHolder when
 * given no view, and reuses the cached holder otherwise. Each row shows the route, a count label,
 * and up to two goods entries or a no-data block. Relative time labels use the serverTime passed
 * to updateServerTime. Taps on an entry post messages to the supplied Handler, and confirming a
 * delete hands the route's recid to DeleteCarReportTask along with that same Handler.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.GoodsNeedInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.tasks.DeleteCarReportTask;
import com.cyvonia.kzwlg.driverclient.util.ActivityUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.SwipeLayout;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

public class SupplyTotalListAdapter extends BaseSwipeAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<GoodsNeedInfo> list;
	/**
	 * Holds the window width from ActivityUtil, refreshed on each getScreenWidth call.
	 */
	private float width;
	private Handler mHandler;
	/**
	 * Reference time for the plan-time and create-time labels; it stays 0 until updateServerTime
	 * is called.
	 */
	private long serverTime;
	/**
	 * Holds the most recently built dialog so that its own confirm and cancel listeners can
	 * dismiss it; each showDeleteDialog call replaces it.
	 */
	private WhiteTitleDialog deleteDialog;
	
	public SupplyTotalListAdapter(Context context,
			ArrayList<GoodsNeedInfo> itemsList, Handler handler) {
		super();
		this.context = context;
		// Stores the caller's list reference itself, so the adapter reads whatever that list holds
		// at bind time.
		this.list = itemsList;
		this.inflater = LayoutInflater.from(context);
		this.mHandler = handler;
		
		getScreenWidth();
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
		// Ids are plain positions, so an id follows the slot and not the route when the list
		// changes.
		return position;
	}
	
	public float getScreenWidth(){
        width = ActivityUtil.getWindowWidth(context);
        return width;
    }
	/**
	 * Swaps in a new list reference and notifies the base adapter so that visible rows are
	 * rebound.
	 */
	public void updateList(ArrayList<GoodsNeedInfo> list) {

		this.list = list;
		notifyDataSetChanged();

	}

	/**
	 * Does not trigger a redraw, so a new time only shows on rows bound after this call.
	 */
	public void updateServerTime(long serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * Builds a row when convertView is null, otherwise rebinds the given row, and returns the view
	 * either way. Every view state is set explicitly on each pass because rows are recycled
	 * between positions.
	 */
	private View getSupplyInfoView(int position, View convertView) {
		// General ListView optimization code.
		SupplyHolder holder = null;
		if (null == convertView) {
			holder = new SupplyHolder();
			
			// Inflated without a parent, so the item's root layout parameters are not applied from
			// a container.
			convertView = inflater.inflate(R.layout.supply_total_list_item, null);
			
			holder.rl_supply_route = (RelativeLayout) convertView.findViewById(R.id.rl_supply_route);
			holder.tv_route = (TextView) convertView.findViewById(R.id.tv_route);
			holder.tv_supply_sum = (TextView) convertView.findViewById(R.id.tv_supply_sum);
			
			holder.swipe_route = (SwipeLayout) convertView.findViewById(R.id.swipe_route);
			holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.deleteLayout);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.top_divider = (TextView) convertView.findViewById(R.id.top_divider);
			
			holder.rl_supply1 = (RelativeLayout) convertView.findViewById(R.id.rl_supply1);
			holder.tv_supply1_description = (TextView) convertView.findViewById(R.id.tv_supply1_description);
			holder.tv_supply1_sendTime = (TextView) convertView.findViewById(R.id.tv_supply1_sendTime);
			holder.tv_supply1_companyname = (TextView) convertView.findViewById(R.id.tv_supply1_companyname);
			holder.tv_supply1_time = (TextView) convertView.findViewById(R.id.tv_supply1_time);
			
			
			holder.supply_divider = (TextView) convertView.findViewById(R.id.supply_divider);
			holder.rl_supply2 = (RelativeLayout) convertView.findViewById(R.id.rl_supply2);
			holder.tv_supply2_description = (TextView) convertView.findViewById(R.id.tv_supply2_description);
			holder.tv_supply2_sendTime = (TextView) convertView.findViewById(R.id.tv_supply2_sendTime);
			holder.tv_supply2_companyname = (TextView) convertView.findViewById(R.id.tv_supply2_companyname);
			holder.tv_supply2_time = (TextView) convertView.findViewById(R.id.tv_supply2_time);

			holder.rl_nodata = (RelativeLayout) convertView.findViewById(R.id.rl_nodata);
			
			// The tag keeps the holder so that a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (SupplyHolder) convertView.getTag();
		}
		
		// Position must lie within the current list, or get throws.
		final GoodsNeedInfo info = list.get(position);
		// With start city A and end city B the text becomes "A - B". A null city appears as "null"
		// because of string concatenation.
		String route = "";
		route += info.getStartCity();			
		route += " - ";
		route += info.getEndCity();
		holder.tv_route.setText(route);
		// A row whose end city code is "000000" shows the fixed text "查看更多" whatever its count.
		if("000000".equals(info.getEndCityCode())){
			holder.tv_supply_sum.setText("查看更多");
			holder.tv_supply_sum.setVisibility(View.VISIBLE);
		}else{
			if(info.getCount()==0){
				// INVISIBLE rather than GONE keeps the label's space, so the route text does not
				// shift between rows.
				holder.tv_supply_sum.setVisibility(View.INVISIBLE);
			}else{
				holder.tv_supply_sum.setVisibility(View.VISIBLE);
				holder.tv_supply_sum.setText(info.getCount()+"条");
			}
		}
		
		if(info.getGoodsList() == null || info.getGoodsList().size() == 0){
			//显示暂无货源
			holder.rl_nodata.setVisibility(View.VISIBLE);
			holder.rl_supply1.setVisibility(View.GONE);
			holder.rl_supply2.setVisibility(View.GONE);
			holder.supply_divider.setVisibility(View.GONE);
			
		}else{
			//显示第一条记录
			holder.rl_nodata.setVisibility(View.GONE);
			holder.rl_supply1.setVisibility(View.VISIBLE);
			SupplyInfo supply1 = info.getGoodsList().get(0);
			// The plan-time string is followed by "装车".
			holder.tv_supply1_sendTime.setText(Helper.getSupplyPlanTimeStr(supply1.getPlanTime(),serverTime,false)+"装车");
			String supply1_description = supply1.getDescription();
			// A weight of zero means volume only. In that case the volume is always appended with
			// "方", even when it is zero. Otherwise the weight range with "吨" comes first, then a
			// volume range if volume1 is non-zero. For example, weight1=3, weight2=5 and volume1=0
			// gives the description, formatted 3, "-", formatted 5, then "吨".
			if (Helper.isZero(supply1.getWeight1())) {
				supply1_description += Helper.formatDouble(supply1.getVolume1());
				if (!Helper.isZero(supply1.getVolume2())) {
					supply1_description += "-"+Helper.formatDouble(supply1.getVolume2());
				}
				supply1_description += "方";
			} else {
				supply1_description += Helper.formatDouble(supply1.getWeight1());
				if (!Helper.isZero(supply1.getWeight2())) {
					supply1_description += "-"+Helper.formatDouble(supply1.getWeight2());
				}
				supply1_description += "吨";
				if (!Helper.isZero(supply1.getVolume1())) {
					supply1_description += Helper.formatDouble(supply1.getVolume1());
					if (!Helper.isZero(supply1.getVolume2())) {
						supply1_description += "-"+Helper.formatDouble(supply1.getVolume2());
					}
					supply1_description += "方";
				}
			}
			// Four spaces separate the load from the vehicle part. That part is the car type plus
			// an optional length in "米", or "车长" plus the length when there is no type, or
			// nothing.
			supply1_description += "    ";
			if (!TextUtils.isEmpty(supply1.getCarTypeName())) {
				supply1_description += supply1.getCarTypeName();
				if (!Helper.isZero(supply1.getCarLength())) {
					supply1_description += Helper.formatDouble(supply1.getCarLength())+"米";
				}
			} else if (!Helper.isZero(supply1.getCarLength())) {
				supply1_description += "车长"+Helper.formatDouble(supply1.getCarLength())+"米";
			}
			holder.tv_supply1_description.setText(supply1_description);
			if(supply1.getEnterpriseInfo()!=null && !TextUtils.isEmpty(supply1.getEnterpriseInfo().getName())){
				holder.tv_supply1_companyname.setText(supply1.getEnterpriseInfo().getName());
			}else{
				// Cleared explicitly so that a recycled row does not keep another entry's company
				// name.
				holder.tv_supply1_companyname.setText("");
			}
			holder.tv_supply1_time.setText(Helper.getSupplyCreateTimeStr(supply1.getCreateTime(), serverTime));
			
			// The goods list may hold more entries, but the row shows at most the first two.
			if(info.getGoodsList().size()>1){
				holder.supply_divider.setVisibility(View.VISIBLE);
				holder.rl_supply2.setVisibility(View.VISIBLE);
				//有第二条记录就显示第二条
				SupplyInfo supply2 = info.getGoodsList().get(1);
				holder.tv_supply2_sendTime.setText(Helper.getSupplyPlanTimeStr(supply2.getPlanTime(),serverTime,false)+"装车");
				String supply2_description = supply2.getDescription();
				if (Helper.isZero(supply2.getWeight1())) {
					supply2_description += Helper.formatDouble(supply2.getVolume1());
					if (!Helper.isZero(supply2.getVolume2())) {
						supply2_description += "-"+Helper.formatDouble(supply2.getVolume2());
					}
					supply2_description += "方";
				} else {
					supply2_description += Helper.formatDouble(supply2.getWeight1());
					if (!Helper.isZero(supply2.getWeight2())) {
						supply2_description += "-"+Helper.formatDouble(supply2.getWeight2());
					}
					supply2_description += "吨";
					if (!Helper.isZero(supply2.getVolume1())) {
						supply2_description += Helper.formatDouble(supply2.getVolume1());
						if (!Helper.isZero(supply2.getVolume2())) {
							supply2_description += "-"+Helper.formatDouble(supply2.getVolume2());
						}
						supply2_description += "方";
					}
				}
				supply2_description += "    ";
				if (!TextUtils.isEmpty(supply2.getCarTypeName())) {
					supply2_description += supply2.getCarTypeName();
					if (!Helper.isZero(supply2.getCarLength())) {
						supply2_description += Helper.formatDouble(supply2.getCarLength())+"米";
					}
				} else if (!Helper.isZero(supply2.getCarLength())) {
					supply2_description += "车长"+Helper.formatDouble(supply2.getCarLength())+"米";
				}
				holder.tv_supply2_description.setText(supply2_description);
				if(supply2.getEnterpriseInfo()!=null && !TextUtils.isEmpty(supply2.getEnterpriseInfo().getName())){
					holder.tv_supply2_companyname.setText(supply2.getEnterpriseInfo().getName());
				}else{
					holder.tv_supply2_companyname.setText("");
				}
				holder.tv_supply2_time.setText(Helper.getSupplyCreateTimeStr(supply2.getCreateTime(), serverTime));
			}else{
				// Both the divider and the second block are hidden so that a recycled row does not
				// show a stale second entry.
				holder.supply_divider.setVisibility(View.GONE);
				holder.rl_supply2.setVisibility(View.GONE);
			}
			
		}
		// Listeners are set again on every bind because the holder's views are reused across
		// positions. Each closure captures this position's GoodsNeedInfo.
		holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
			//点击删除按钮
			@Override
			public void onClick(View v) {
				// Passes the cities only for the dialog text. The recid is what the delete request
				// uses.
				showDeleteDialog(info.getStartCity(),info.getEndCity(),info.getRecid());
			}
		});
		holder.rl_supply1.setOnClickListener(new View.OnClickListener() {
			//点击第一条信息
			@Override
			public void onClick(View v) {
				// Message 8 is sent first, then message 6 with the GoodsNeedInfo and a "position"
				// extra of 0 or 1 naming the tapped goods entry.
				mHandler.sendEmptyMessage(8);
				// Message 6 carries the whole GoodsNeedInfo, and the receiver picks the goods
				// entry using the bundle index.
				Message msg = new Message();
				msg.what = 6;
				msg.obj = info;
				
				Bundle bundle = new Bundle();
				bundle.putInt("position",0);
				msg.setData(bundle);
				
				mHandler.sendMessage(msg);
			}
		});
		holder.rl_supply2.setOnClickListener(new View.OnClickListener() {
			//点击第二条信息
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(8);
				Message msg = new Message();
				msg.what = 6;
				msg.obj = info;
				
				Bundle bundle = new Bundle();
				// Index 1 matches goodsList.get(1) shown in this block.
				bundle.putInt("position",1);
				msg.setData(bundle);
				
				mHandler.sendMessage(msg);
			}
		});
		
		// Swiping, and with it the delete button, is available only for rows with a non-empty
		// recid. Both branches are set because the row may be recycled.
		if(TextUtils.isEmpty(info.getRecid())){
			holder.swipe_route.setSwipeEnabled(false);
		}else{
			holder.swipe_route.setSwipeEnabled(true);
		}

		return convertView;
	}
	
	/**
	 * Builds a new confirm dialog each time it is called. Its message names the route, and "是"
	 * confirms and "否" cancels.
	 */
	private void showDeleteDialog(String startCity,String endCity,final String recid){
		deleteDialog = new WhiteTitleDialog(context, false);
		deleteDialog.setTitle("提示信息");
		deleteDialog.setMessage("您确定删除"+startCity+"-"+endCity+"的找货需求？");
		deleteDialog.setConfirmBtnText("是");
		deleteDialog.setCancelBtnText("否");
		deleteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The task gets the adapter's Handler. The dialog is dismissed as soon as
				// doRequest returns.
				new DeleteCarReportTask(context,mHandler,null).doRequest(recid);
				deleteDialog.dismiss();
			}
		});
		deleteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.showDialog();
	}

	/**
	 * Caches the child views of one inflated row, with two parallel sets of fields for the first
	 * and second goods entries.
	 */
	class SupplyHolder {
		public RelativeLayout rl_supply_route;
		public TextView tv_route;
		public TextView tv_supply_sum;
		public RelativeLayout rl_supply1;
		public TextView tv_supply1_description;
		public TextView tv_supply1_sendTime;
		public TextView tv_supply1_companyname;
		public TextView tv_supply1_time;
		public TextView supply_divider;
		public RelativeLayout rl_supply2;
		public TextView tv_supply2_description;
		public TextView tv_supply2_sendTime;
		public TextView tv_supply2_companyname;
		public TextView tv_supply2_time;

		public RelativeLayout rl_nodata;
		
		public TextView top_divider;
		public SwipeLayout swipe_route;
		public LinearLayout deleteLayout;
		public TextView tv_delete;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Tells the base adapter which child of the row is the SwipeLayout.
		return R.id.swipe_route;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Passing null forces inflation, and the new row is also fully bound here.
		View convertView = getSupplyInfoView(position, null);

		return convertView;
	}

	@Override
	public void fillValues(int position, View convertView) {
		// Rebinds into the existing row. The returned view is the same object, so it is discarded.
		getSupplyInfoView(position, convertView);
		
	}
}
