/*
 * Shows balance and deposit change records, one row per DetailRecord, with type, time, signed
 * amount, and optional payment method and memo rows. updateList swaps the backing list and
 * refreshes, and rows are recycled through a ViewHolder kept in the view tag.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.DetailRecord;
import com.cyvonia.kzwlg.driverclient.util.DateFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;

import java.util.ArrayList;

/**
 * 余额、保证金变更流水列表：类型、时间、金额（收入带"+"）、支付方式和备注
 */
public class BailListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DetailRecord> detailList;
	private Handler mHandler;

	public BailListAdapter(Context context, ArrayList<DetailRecord> detailList, Handler handler) {
		this.context = context;
		this.detailList = detailList;
		this.mHandler = handler;
	}

	/**
	 * Replaces the reference without copying; passing null shows an empty list because getCount
	 * returns 0.
	 */
	public void updateList(ArrayList<DetailRecord> detailList) {
		this.detailList = detailList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return detailList == null ? 0 : detailList.size();
	}

	@Override
	public DetailRecord getItem(int position) {
		// Not bounds-checked; positions are expected to be below getCount.
		return detailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; a recycled view reuses the
		// holder stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.wallet_subdetail_listitem, null);
			holder = new ViewHolder();
			holder.tv_typedes = (TextView) convertView.findViewById(R.id.tv_typedes);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_payment = (TextView) convertView.findViewById(R.id.tv_payment);
			holder.tv_memo = (TextView) convertView.findViewById(R.id.tv_memo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DetailRecord record = getItem(position);
		holder.tv_typedes.setText(record.getTypeDes());
		holder.tv_time.setText(DateFormatUtil.YEAR_MONTH_DAY_HOUR_MINUTE_WITH_SPACE.format(record.getTime()));
		// Only positive amounts get a "+". Zero prints plain, and negatives print with the
		// formatter's minus sign, e.g. -20 shows as formatted -20.
		if (record.getAmount() > 0) {
			holder.tv_amount.setText("+" + DecimalFormatUtil.price_Format.format(record.getAmount()));
		} else {
			holder.tv_amount.setText(DecimalFormatUtil.price_Format.format(record.getAmount()));
		}
		holder.tv_payment.setText(record.getPayment());
		// Visibility is set on every bind, because a recycled row may have hidden these fields for
		// an earlier record.
		holder.tv_payment.setVisibility(TextUtils.isEmpty(record.getPayment()) ? View.GONE : View.VISIBLE);
		holder.tv_memo.setText(record.getMemo());
		holder.tv_memo.setVisibility(TextUtils.isEmpty(record.getMemo()) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	class ViewHolder {
		private TextView tv_typedes;
		private TextView tv_time;
		private TextView tv_amount;
		private TextView tv_payment;
		private TextView tv_memo;
	}
}
