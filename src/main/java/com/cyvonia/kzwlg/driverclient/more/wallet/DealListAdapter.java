/*
 * Adapts a list of DealRecordItem to rows of three kinds chosen by each item's itemType. Type 2 is
 * a month header showing monthStr. Type 1 uses the bottom row layout and any other value uses the
 * middle one; both show type, time, signed amount and state. getViewTypeCount and getItemViewType
 * keep recycled views matched to their kind, so getView can trust a non-null convertView to have
 * the right layout and, for rows, a ViewHolder tag. updateList swaps the backing list and redraws.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.util.DateFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;

import java.util.ArrayList;

/**
 * 收支记录列表：按月分组，列表项类型 0 普通，1 当月最后一条，2 月份标题
 */
public class DealListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DealRecordItem> dealList;
	private Handler mHandler;

	public DealListAdapter(Context context, ArrayList<DealRecordItem> dealList, Handler handler) {
		this.context = context;
		this.dealList = dealList;
		this.mHandler = handler;
	}

	public void updateList(ArrayList<DealRecordItem> dealList) {
		// The list is replaced by reference, so the caller's list object is what the adapter reads
		// from then on.
		this.dealList = dealList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return dealList == null ? 0 : dealList.size();
	}

	@Override
	public DealRecordItem getItem(int position) {
		return dealList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// itemType is returned directly as the view type, so it must stay between 0 and 2.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getItemType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DealRecordItem item = getItem(position);
		// Header views carry no ViewHolder; recycling by type keeps them from reaching the holder
		// branch.
		if (item.getItemType() == 2) {
			// 月份标题
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.deal_listitem_month, null);
			}
			((TextView) convertView.findViewById(R.id.tv_month)).setText(item.getMonthStr());
			return convertView;
		}
		ViewHolder holder;
		if (convertView == null) {
			// The layout is chosen only at inflate time; a recycled view already matches because
			// type 0 and type 1 are recycled separately.
			convertView = View.inflate(context, item.getItemType() == 1 ? R.layout.deal_listitem_bottom
					: R.layout.deal_listitem_middle, null);
			holder = new ViewHolder();
			holder.tv_typedes = (TextView) convertView.findViewById(R.id.tv_typedes);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_statedes = (TextView) convertView.findViewById(R.id.tv_statedes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_typedes.setText(item.getTypeDes());
		holder.tv_time.setText(DateFormatUtil.YEAR_MONTH_DAY_HOUR_MINUTE_WITH_SPACE.format(item.getTime()));
		// 收入带"+"
		if (item.getAmount() > 0) {
			holder.tv_amount.setText("+" + DecimalFormatUtil.price_Format.format(item.getAmount()));
		} else {
			// Zero and negative amounts are shown without a prefix.
			holder.tv_amount.setText(DecimalFormatUtil.price_Format.format(item.getAmount()));
		}
		holder.tv_statedes.setText(item.getStateDes());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_typedes;
		private TextView tv_time;
		private TextView tv_amount;
		private TextView tv_statedes;
	}
}
