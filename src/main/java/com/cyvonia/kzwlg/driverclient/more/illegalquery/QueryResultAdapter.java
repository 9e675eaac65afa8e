/*
 * Binds a list of traffic violation records to rows that show time, place, description, penalty
 * points and fine. Each row is inflated once and then recycled through a ViewHolder kept in the
 * view's tag, so getView only resets the texts for the item at the given position.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.bean.IllegalQueryHistory;

import java.util.ArrayList;

/**
 * 违章记录列表：时间、地点、违章行为、扣分和罚款
 */
public class QueryResultAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<IllegalQueryHistory> list_data;
	private Handler mHandler;

	public QueryResultAdapter(Context c, ArrayList<IllegalQueryHistory> list, Handler handler) {
		mContext = c;
		list_data = list;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		// The count reads the list directly, so the list must be non-null, and
		// notifyDataSetChanged must follow any change the caller makes to it.
		return list_data.size();
	}

	@Override
	public Object getItem(int position) {
		return list_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder saves the five view lookups on recycled rows; only newly inflated rows search
		// for their views.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.illegal_query_result_item, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IllegalQueryHistory item = list_data.get(position);
		holder.tv_time.setText(item.getOccurDate());
		holder.tv_address.setText(item.getOccurArea());
		holder.tv_detail.setText(item.getInfo());
		// Points and fine are ints placed inside fixed labels; for example score 3 and money 200
		// show as 扣3分 and 罚款200元.
		holder.tv_score.setText("扣" + item.getScore() + "分");
		holder.tv_money.setText("罚款" + item.getMoney() + "元");
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_time;
		private TextView tv_address;
		private TextView tv_detail;
		private TextView tv_score;
		private TextView tv_money;
	}
}
