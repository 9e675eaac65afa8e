/*
 * Binds a list of route entries (GoodsNeedInfo) to swipeable rows, each showing a route header, a
 * match count, and up to two sample supplies taken from the entry's goods list. generateView and
 * fillValues both go through getSupplyInfoView. That method builds or reuses a SupplyHolder and
 * fills it from list and the shared serverTime. Row taps are reported by posting Messages to the
 * handler given at construction. Swiping a row reveals a delete action that asks for confirmation
 * in a MaterialDialog and then starts a DeleteCarReportTask with that same handler. updateList
 * swaps the backing list and refreshes, while updateServerTime only stores the time used by later
 * binds.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.GoodsNeedInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyUtil;
import com.cyvonia.kzwlg.driverclient.tasks.DeleteCarReportTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.SwipeLayout;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

public class SupplyTotalListAdapter extends BaseSwipeAdapter {

	/**
	 * Backing list, read by position with no bounds checks. updateList replaces the reference
	 * rather than copying it, so later changes the caller makes to that list appear on the next
	 * refresh.
	 */
	private ArrayList<GoodsNeedInfo> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Reference time passed to the Helper formatters for loading and publish times; it stays 0
	 * until updateServerTime is called.
	 */
	private long serverTime;
	/**
	 * Receives the row-tap messages and is also handed to DeleteCarReportTask, so it must be set
	 * before any click is handled.
	 */
	private Handler mHandler;
	/**
	 * Holds the most recently built delete dialog so its own button listeners can dismiss it; each
	 * showDeleteDialog call overwrites it.
	 */
	private MaterialDialog deleteDialog;

	public SupplyTotalListAdapter(Context context,

	ArrayList<GoodsNeedInfo> list, Handler handler) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.mHandler = handler;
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
		// The position doubles as the id, so ids move with the rows when updateList changes order
		// or length.
		return position;
	}

	public void updateList(ArrayList<GoodsNeedInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();

	}

	/**
	 * Does not refresh the list: rows already bound keep their old time text until they are filled
	 * again.
	 */
	public void updateServerTime(long time) {
		this.serverTime = time;
	}

	/**
	 * Inflates the row and caches its views in a new SupplyHolder when convertView is null,
	 * otherwise reuses the holder stored as the tag. Because rows are recycled, every visibility
	 * below is set on both branches; leaving one out would let a reused row show another item's
	 * state.
	 */
	private View getSupplyInfoView(int position, View convertView) {
		SupplyHolder holder = null;
		if (convertView == null) {
			holder = new SupplyHolder();
			convertView = inflater.inflate(R.layout.supply_total_list_item1,
					null);
			holder.swipe_route = (SwipeLayout) convertView
					.findViewById(R.id.swipe_route);
			holder.deleteLayout = (LinearLayout) convertView
					.findViewById(R.id.deleteLayout);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			holder.rl_supply_route = (RelativeLayout) convertView
					.findViewById(R.id.rl_supply_route);
			holder.tv_route = (TextView) convertView
					.findViewById(R.id.tv_route);
			holder.tv_supply_sum = (TextView) convertView
					.findViewById(R.id.tv_supply_sum);
			holder.top_divider = (TextView) convertView
					.findViewById(R.id.top_divider);
			holder.rl_nodata = (RelativeLayout) convertView
					.findViewById(R.id.rl_nodata);
			holder.rl_supply1 = (RelativeLayout) convertView
					.findViewById(R.id.rl_supply1);
			holder.tv_supply1_src = (TextView) convertView
					.findViewById(R.id.tv_supply1_src);
			holder.tv_supply1_dest = (TextView) convertView
					.findViewById(R.id.tv_supply1_dest);
			holder.tv_supply1_loadingtime = (TextView) convertView
					.findViewById(R.id.tv_supply1_loadingtime);
			holder.tv_supply1_type = (TextView) convertView
					.findViewById(R.id.tv_supply1_type);
			holder.tv_supply1_des_weight = (TextView) convertView
					.findViewById(R.id.tv_supply1_des_weight);
			holder.tv_supply1_cartype = (TextView) convertView
					.findViewById(R.id.tv_supply1_cartype);
			holder.tv_supply1_price = (TextView) convertView
					.findViewById(R.id.tv_supply1_price);
			holder.tv_supply1_fkp = (TextView) convertView
					.findViewById(R.id.tv_supply1_fkp);
			holder.tv_supply1_enterprise = (TextView) convertView
					.findViewById(R.id.tv_supply1_enterprise);
			holder.tv_supply1_publishtime = (TextView) convertView
					.findViewById(R.id.tv_supply1_publishtime);
			holder.supply_divider = (TextView) convertView
					.findViewById(R.id.supply_divider);
			holder.rl_supply2 = (RelativeLayout) convertView
					.findViewById(R.id.rl_supply2);
			holder.tv_supply2_src = (TextView) convertView
					.findViewById(R.id.tv_supply2_src);
			holder.tv_supply2_dest = (TextView) convertView
					.findViewById(R.id.tv_supply2_dest);
			holder.tv_supply2_loadingtime = (TextView) convertView
					.findViewById(R.id.tv_supply2_loadingtime);
			holder.tv_supply2_type = (TextView) convertView
					.findViewById(R.id.tv_supply2_type);
			holder.tv_supply2_des_weight = (TextView) convertView
					.findViewById(R.id.tv_supply2_des_weight);
			holder.tv_supply2_cartype = (TextView) convertView
					.findViewById(R.id.tv_supply2_cartype);
			holder.tv_supply2_price = (TextView) convertView
					.findViewById(R.id.tv_supply2_price);
			holder.tv_supply2_fkp = (TextView) convertView
					.findViewById(R.id.tv_supply2_fkp);
			holder.tv_supply2_enterprise = (TextView) convertView
					.findViewById(R.id.tv_supply2_enterprise);
			holder.tv_supply2_publishtime = (TextView) convertView
					.findViewById(R.id.tv_supply2_publishtime);
			convertView.setTag(holder);
		} else {
			holder = (SupplyHolder) convertView.getTag();
		}
		// Final so the click listeners below capture this row's item rather than whatever item the
		// view showed before.
		final GoodsNeedInfo info = list.get(position);
		String route = "";
		route += info.getStartCity();
		route += " - ";
		route += info.getEndCity();
		holder.tv_route.setText(route);
		// An end city code of "000000" always shows "查看更多" instead of a count. Otherwise a count
		// of 0 hides the label with INVISIBLE, keeping its space, and a count of 12 shows "12条".
		if ("000000".equals(info.getEndCityCode())) {
			holder.tv_supply_sum.setText("查看更多");
			holder.tv_supply_sum.setVisibility(View.VISIBLE);
		} else {
			if (info.getCount() == 0) {
				holder.tv_supply_sum.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_supply_sum.setVisibility(View.VISIBLE);
				holder.tv_supply_sum.setText(info.getCount() + "条");
			}
		}
		// A null or empty goods list shows only the no-data panel and hides both supply panels and
		// the divider between them.
		if (info.getGoodsList() == null || info.getGoodsList().size() == 0) {
			holder.rl_nodata.setVisibility(View.VISIBLE);
			holder.rl_supply1.setVisibility(View.GONE);
			holder.rl_supply2.setVisibility(View.GONE);
			holder.supply_divider.setVisibility(View.GONE);
		} else {
			holder.rl_nodata.setVisibility(View.GONE);
			holder.rl_supply1.setVisibility(View.VISIBLE);
			// 货源1
			SupplyInfo supply1 = info.getGoodsList().get(0);
			// Start place, end place and enterprise are dereferenced without null checks, so every
			// supply shown must carry them.
			holder.tv_supply1_src.setText(supply1.getStartPlace().getCity());
			holder.tv_supply1_dest.setText(supply1.getEndPlace().getCity());
			holder.tv_supply1_loadingtime.setText(Helper.getSupplyPlanTimeStr(
					supply1.getLoadingTime(), serverTime, true) + "装车");

			// Unit 2 lists volume in 方 and tags the row "抛货", and unit 1 lists weight in 吨 and
			// tags it "重货". Any other unit hides the tag and infers the measure. For example,
			// goodsDes "钢材" with unit 1, weight1 5 and weight2 8 gives "钢材 5-8吨" (numbers as
			// formatted by Helper.formatDouble). A second value of 0 or less drops the range.
			String supply1_description = supply1.getGoodsDes() + " ";
			if (supply1.getUnit() == 2) {
				supply1_description += Helper.formatDouble(supply1.getVolume1());
				if (supply1.getVolume2() > 0) {
					supply1_description += "-";
					supply1_description += Helper.formatDouble(supply1
							.getVolume2());
				}
				supply1_description += "方";
				holder.tv_supply1_type.setVisibility(View.VISIBLE);
				holder.tv_supply1_type.setText("抛货");
			} else if (supply1.getUnit() == 1) {
				supply1_description += Helper.formatDouble(supply1.getWeight1());
				if (supply1.getWeight2() > 0) {
					supply1_description += "-";
					supply1_description += Helper.formatDouble(supply1
							.getWeight2());
				}
				supply1_description += "吨";
				holder.tv_supply1_type.setVisibility(View.VISIBLE);
				holder.tv_supply1_type.setText("重货");
			} else {
				// With no unit, a zero weight1 means volume only. A nonzero weight1 prints weight
				// and then any nonzero volume with no separator, so weight1 5, weight2 0, volume1
				// 20 and volume2 0 give "... 5吨20方".
				if (Helper.isZero(supply1.getWeight1())) {
					supply1_description += Helper.formatDouble(supply1
							.getVolume1());
					if (!Helper.isZero(supply1.getVolume2())) {
						supply1_description += "-";
						supply1_description += Helper.formatDouble(supply1
								.getVolume2());
					}
					supply1_description += "方";
				} else {
					supply1_description += Helper.formatDouble(supply1
							.getWeight1());
					if (!Helper.isZero(supply1.getWeight2())) {
						supply1_description += "-";
						supply1_description += Helper.formatDouble(supply1
								.getWeight2());
					}
					supply1_description += "吨";
					if (!Helper.isZero(supply1.getVolume1())) {
						supply1_description += Helper.formatDouble(supply1
								.getVolume1());
						if (!Helper.isZero(supply1.getVolume2())) {
							supply1_description += "-";
							supply1_description += Helper.formatDouble(supply1
									.getVolume2());
						}
						supply1_description += "方";
					}
				}
				holder.tv_supply1_type.setVisibility(View.GONE);
			}
			holder.tv_supply1_des_weight.setText(supply1_description);
			// Combines car type and length. Type "平板" with length 13 gives "平板13米", an empty type
			// with length 9.6 gives "车长9.6米", and an empty type with zero length leaves the string
			// empty, which hides the view below.
			String supply1CarType = "";
			if (!TextUtils.isEmpty(supply1.getCarType())) {
				supply1CarType += supply1.getCarType();
				if (!Helper.isZero(supply1.getCarLength())) {
					supply1CarType += Helper
							.formatDouble(supply1.getCarLength());
					supply1CarType += "米";
				}
			} else if (!Helper.isZero(supply1.getCarLength())) {
				supply1CarType += "车长";
				supply1CarType += Helper.formatDouble(supply1.getCarLength());
				supply1CarType += "米";
			}

			if (TextUtils.isEmpty(supply1CarType)) {
				holder.tv_supply1_cartype.setVisibility(View.GONE);
			} else {
				holder.tv_supply1_cartype.setText(supply1CarType);
				holder.tv_supply1_cartype.setVisibility(View.VISIBLE);
			}
			// A zero price shows "面议". Otherwise the formatted price gets a suffix that SupplyUtil
			// picks from both the price type and the unit.
			if (Helper.isZero(supply1.getPrice())) {
				holder.tv_supply1_price.setText("面议");
			} else {
				holder.tv_supply1_price.setText(Helper.formatDouble(supply1
						.getPrice())
						+ SupplyUtil.getPriceTypeStr(supply1.getPriceType(),
								supply1.getUnit()));
			}
			holder.tv_supply1_enterprise.setText(supply1.getEnterprise()
					.getName());
			// The fkp badge is visible only when the enterprise reports a claim.
			if (supply1.getEnterprise().isHasClaim()) {
				holder.tv_supply1_fkp.setVisibility(View.VISIBLE);
			} else {
				holder.tv_supply1_fkp.setVisibility(View.GONE);
			}
			holder.tv_supply1_publishtime.setText(Helper
					.getSupplyCreateTimeStr(supply1.getPublishTime(),
							serverTime));

			// 货源2
			if (info.getGoodsList().size() > 1) {
				holder.supply_divider.setVisibility(View.VISIBLE);
				holder.rl_supply2.setVisibility(View.VISIBLE);
				SupplyInfo supply2 = info.getGoodsList().get(1);
				holder.tv_supply2_src.setText(supply2.getStartPlace().getCity());
				holder.tv_supply2_dest.setText(supply2.getEndPlace().getCity());
				holder.tv_supply2_loadingtime
						.setText(Helper.getSupplyPlanTimeStr(
								supply2.getLoadingTime(), serverTime, true)
								+ "装车");

				String supply2_description = supply2.getGoodsDes() + " ";
				// Same unit dispatch as the first supply, so a change to one block needs the
				// matching change in the other.
				if (supply2.getUnit() == 2) {
					supply2_description += Helper.formatDouble(supply2
							.getVolume1());
					if (supply2.getVolume2() > 0) {
						supply2_description += "-";
						supply2_description += Helper.formatDouble(supply2
								.getVolume2());
					}
					supply2_description += "方";
					holder.tv_supply2_type.setVisibility(View.VISIBLE);
					holder.tv_supply2_type.setText("抛货");
				} else if (supply2.getUnit() == 1) {
					supply2_description += Helper.formatDouble(supply2
							.getWeight1());
					if (supply2.getWeight2() > 0) {
						supply2_description += "-";
						supply2_description += Helper.formatDouble(supply2
								.getWeight2());
					}
					supply2_description += "吨";
					holder.tv_supply2_type.setVisibility(View.VISIBLE);
					holder.tv_supply2_type.setText("重货");
				} else {
					if (Helper.isZero(supply2.getWeight1())) {
						supply2_description += Helper.formatDouble(supply2
								.getVolume1());
						if (!Helper.isZero(supply2.getVolume2())) {
							supply2_description += "-";
							supply2_description += Helper.formatDouble(supply2
									.getVolume2());
						}
						supply2_description += "方";
					} else {
						supply2_description += Helper.formatDouble(supply2
								.getWeight1());
						if (!Helper.isZero(supply2.getWeight2())) {
							supply2_description += "-";
							supply2_description += Helper.formatDouble(supply2
									.getWeight2());
						}
						supply2_description += "吨";
						if (!Helper.isZero(supply2.getVolume1())) {
							supply2_description += Helper.formatDouble(supply2
									.getVolume1());
							if (!Helper.isZero(supply2.getVolume2())) {
								supply2_description += "-";
								supply2_description += Helper
										.formatDouble(supply2.getVolume2());
							}
							supply2_description += "方";
						}
					}
					holder.tv_supply2_type.setVisibility(View.GONE);
				}
				holder.tv_supply2_des_weight.setText(supply2_description);
				String supply2CarType = "";
				if (!TextUtils.isEmpty(supply2.getCarType())) {
					supply2CarType += supply2.getCarType();
					if (!Helper.isZero(supply2.getCarLength())) {
						supply2CarType += Helper.formatDouble(supply2
								.getCarLength());
						supply2CarType += "米";
					}
				} else if (!Helper.isZero(supply2.getCarLength())) {
					supply2CarType += "车长";
					supply2CarType += Helper
							.formatDouble(supply2.getCarLength());
					supply2CarType += "米";
				}

				if (TextUtils.isEmpty(supply2CarType)) {
					holder.tv_supply2_cartype.setVisibility(View.GONE);
				} else {
					holder.tv_supply2_cartype.setText(supply2CarType);
					holder.tv_supply2_cartype.setVisibility(View.VISIBLE);
				}
				if (Helper.isZero(supply2.getPrice())) {
					holder.tv_supply2_price.setText("面议");
				} else {
					holder.tv_supply2_price.setText(Helper.formatDouble(supply2
							.getPrice())
							+ SupplyUtil.getPriceTypeStr(supply2
									.getPriceType(), supply2.getUnit()));
				}
				holder.tv_supply2_enterprise.setText(supply2.getEnterprise()
						.getName());
				if (supply2.getEnterprise().isHasClaim()) {
					holder.tv_supply2_fkp.setVisibility(View.VISIBLE);
				} else {
					holder.tv_supply2_fkp.setVisibility(View.GONE);
				}
				holder.tv_supply2_publishtime.setText(Helper
						.getSupplyCreateTimeStr(supply2.getPublishTime(),
								serverTime));
			} else {
				// Hiding both here stops a recycled row from still showing a previous item's
				// second supply.
				holder.supply_divider.setVisibility(View.GONE);
				holder.rl_supply2.setVisibility(View.GONE);
			}
		}

		// Listeners are reassigned on every bind so that each one refers to the item now shown in
		// the row.
		holder.deleteLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog(info.getStartCity(), info.getEndCity(),
						info.getRecid());
			}
		});
		holder.rl_supply1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The handler tells panel taps apart only by the Bundle key "position" (0 here, 1
				// for the second panel). The whole GoodsNeedInfo travels as obj, and what is 6 for
				// both panels.
				Message msg = new Message();
				msg.what = 6;
				msg.obj = info;
				Bundle bundle = new Bundle();
				bundle.putInt("position", 0);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		holder.rl_supply2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 6;
				msg.obj = info;
				Bundle bundle = new Bundle();
				// Index 1 matches info.getGoodsList().get(1), the supply shown in the second
				// panel.
				bundle.putInt("position", 1);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		});
		// Rows without a recid cannot be swiped, so the delete action, which needs the recid,
		// cannot be reached for them.
		if (TextUtils.isEmpty(info.getRecid())) {
			holder.swipe_route.setSwipeEnabled(false);
		} else {
			holder.swipe_route.setSwipeEnabled(true);
		}

		return convertView;
	}

	/**
	 * Builds a new non-cancelable-flagged MaterialDialog on every call, with the route in the
	 * prompt. The confirm button starts the delete request and closes the dialog, and the cancel
	 * button only closes it.
	 */
	private void showDeleteDialog(String startCity, String endCity,
			final String recid) {
		deleteDialog = new MaterialDialog(context, false);
		deleteDialog.setTitle("提示信息");
		deleteDialog.setMessage("您确定删除" + startCity + "-" + endCity
				+ "的找货需求？");
		deleteDialog.setConfirmBtnText("是");
		deleteDialog.setCancelBtnText("否");
		deleteDialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task gets the shared handler and the recid captured when the row was bound.
				// The dialog is dismissed right after the request starts, without waiting for its
				// result.
				new DeleteCarReportTask(context, mHandler,null).doRequest(recid);
				deleteDialog.dismiss();
			}
		});
		deleteDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.showDialog();
	}

	/**
	 * View cache for one row, stored as the row's tag. Its fields are filled once at inflation and
	 * never replaced, so layout IDs changed in supply_total_list_item1 must be updated both here
	 * and in getSupplyInfoView.
	 */
	class SupplyHolder {
		// 路线
		public TextView top_divider;
		public SwipeLayout swipe_route;
		public LinearLayout deleteLayout;
		public TextView tv_delete;
		public RelativeLayout rl_supply_route;
		public TextView tv_route;
		public TextView tv_supply_sum;
		// 无数据
		public RelativeLayout rl_nodata;

		// 货源1
		public RelativeLayout rl_supply1;
		public TextView tv_supply1_src;
		public TextView tv_supply1_dest;
		public TextView tv_supply1_loadingtime;
		public TextView tv_supply1_type;
		public TextView tv_supply1_des_weight;
		public TextView tv_supply1_cartype;
		public TextView tv_supply1_price;
		public TextView tv_supply1_fkp;
		public TextView tv_supply1_enterprise;
		public TextView tv_supply1_publishtime;

		// 分割线
		public TextView supply_divider;

		// 货源2
		public RelativeLayout rl_supply2;
		public TextView tv_supply2_src;
		public TextView tv_supply2_dest;
		public TextView tv_supply2_loadingtime;
		public TextView tv_supply2_type;
		public TextView tv_supply2_des_weight;
		public TextView tv_supply2_cartype;
		public TextView tv_supply2_price;
		public TextView tv_supply2_fkp;
		public TextView tv_supply2_enterprise;
		public TextView tv_supply2_publishtime;
	}

	/**
	 * Every position uses the same swipe container id from the row layout.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {

		return R.id.swipe_route;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		// Passing null forces a fresh inflation and a new holder, and the returned view is also
		// already filled for this position.
		View convertView = getSupplyInfoView(position, null);
		return convertView;
	}

	@Override
	public void fillValues(int position, View convertView) {
		// The return value is ignored because the existing view is filled in place through its
		// cached holder.
		getSupplyInfoView(position, convertView);
	}

}
