/*
 * Shows coupons, one row per CouponInfo, with face value, spending threshold, validity dates and a
 * state label. updateList swaps the list and refreshes, and rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.CouponInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 优惠劵、现金劵列表：面额、使用门槛、有效期和状态
 */
public class CouponListAdapter extends BaseAdapter {

	/**
	 * Indexed directly by the coupon state: 0 usable, 1 used, 2 expired.
	 */
	private static final String[] STATES = { "可使用", "已使用", "已过期" };

	private Context context;
	private ArrayList<CouponInfo> couponList;
	/**
	 * One formatter per adapter, reused for every row; it prints dates only, without time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public CouponListAdapter(Context context, ArrayList<CouponInfo> couponList) {
		this.context = context;
		this.couponList = couponList;
	}

	/**
	 * Replaces the reference without copying; a null list shows zero rows.
	 */
	public void updateList(ArrayList<CouponInfo> couponList) {
		this.couponList = couponList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return couponList == null ? 0 : couponList.size();
	}

	@Override
	public CouponInfo getItem(int position) {
		return couponList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.coupon_listitem, null);
			holder = new ViewHolder();
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_limit = (TextView) convertView.findViewById(R.id.tv_limit);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponInfo coupon = getItem(position);
		// The amount is joined as is, without the price formatter the other wallet lists use.
		holder.tv_amount.setText("￥" + coupon.getAmount());
		// A positive limit prints as a threshold, e.g. limit 100 gives "满100元可用". Zero or negative
		// means no threshold.
		if (coupon.getLimit() > 0) {
			holder.tv_limit.setText("满" + coupon.getLimit() + "元可用");
		} else {
			holder.tv_limit.setText("无门槛");
		}
		// Both begin and expiry dates go through the same yyyy-MM-dd formatter.
		holder.tv_time.setText("有效期 " + dateFormat.format(coupon.getBeginTime()) + "至"
				+ dateFormat.format(coupon.getExpiredTime()));
		// A state outside 0..2 shows an empty label instead of indexing past the array.
		if (coupon.getState() >= 0 && coupon.getState() < STATES.length) {
			holder.tv_state.setText(STATES[coupon.getState()]);
		} else {
			holder.tv_state.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_amount;
		private TextView tv_limit;
		private TextView tv_time;
		private TextView tv_state;
	}
}
