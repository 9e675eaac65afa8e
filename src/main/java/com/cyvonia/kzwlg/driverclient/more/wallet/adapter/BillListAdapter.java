/*
 * Shows bill records, one row per BillRecord, with type, time, signed amount and state text.
 * updateList swaps the list and refreshes, and rows are recycled through a ViewHolder stored in
 * the view tag.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BillRecord;
import com.cyvonia.kzwlg.driverclient.util.DateFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;

import java.util.ArrayList;

/**
 * 账单列表：类型、时间、金额（收入带"+"）和状态
 */
public class BillListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BillRecord> billList;

	public BillListAdapter(Context context, ArrayList<BillRecord> billList) {
		this.context = context;
		this.billList = billList;
	}

	/**
	 * Replaces the reference without copying; a null list shows zero rows.
	 */
	public void updateList(ArrayList<BillRecord> billList) {
		this.billList = billList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return billList == null ? 0 : billList.size();
	}

	@Override
	public BillRecord getItem(int position) {
		// Not bounds-checked; callers pass positions below getCount.
		return billList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled view is offered; otherwise the holder is read back from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.bill_listitem, null);
			holder = new ViewHolder();
			holder.tv_typedes = (TextView) convertView.findViewById(R.id.tv_typedes);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_statedes = (TextView) convertView.findViewById(R.id.tv_statedes);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BillRecord record = getItem(position);
		holder.tv_typedes.setText(record.getTypeDes());
		holder.tv_time.setText(DateFormatUtil.YEAR_MONTH_DAY_HOUR_MINUTE_WITH_SPACE.format(record.getTime()));
		// Only amounts above zero get a "+". For example, 50 shows as +50 formatted, and -50 keeps
		// the formatter's minus sign.
		if (record.getAmount() > 0) {
			holder.tv_amount.setText("+" + DecimalFormatUtil.price_Format.format(record.getAmount()));
		} else {
			holder.tv_amount.setText(DecimalFormatUtil.price_Format.format(record.getAmount()));
		}
		holder.tv_statedes.setText(record.getStateDes());
		return convertView;
	}

	class ViewHolder {
		private TextView tv_typedes;
		private TextView tv_time;
		private TextView tv_amount;
		private TextView tv_statedes;
	}
}
