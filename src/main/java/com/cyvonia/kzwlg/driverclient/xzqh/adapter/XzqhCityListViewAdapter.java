/*
 * Flattens groups of administrative divisions into one list of rows and reports a tapped row to a
 * Handler. setList concatenates the sets in order, so a row's position follows that order;
 * updateList rebuilds the list and notifies the view. A tap message carries the item as obj, a
 * what taken from getSelectWhat (which subclasses override), and the item's isReturn value.
 */
package com.cyvonia.kzwlg.driverclient.xzqh.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfo;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfoSet;

import java.util.ArrayList;

/**
 * 市级行政区划列表（含“全省/全市/全区”项）。点击发送 what 为 SELECT_CITY 的消息，
 * “全省”等项带 isReturn，直接返回。
 */
public class XzqhCityListViewAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	private ArrayList<XzqhInfo> list_data = new ArrayList<XzqhInfo>();

	public XzqhCityListViewAdapter(Context context, ArrayList<XzqhInfoSet> districts, Handler handler) {
		mContext = context;
		mHandler = handler;
		setList(districts);
	}

	/**
	 * 更新列表数据
	 */
	public void updateList(ArrayList<XzqhInfoSet> districts) {
		setList(districts);
		notifyDataSetChanged();
	}

	private void setList(ArrayList<XzqhInfoSet> districts) {
		// A new list replaces the old one instead of clearing it; a null argument leaves it empty,
		// so getCount returns 0.
		list_data = new ArrayList<XzqhInfo>();
		for (int i = 0; districts != null && i < districts.size(); i++) {
			for (int j = 0; j < districts.get(i).size(); j++) {
				list_data.add(districts.get(i).get(j));
			}
		}
	}

	/**
	 * 点击一项时发给handler的消息类型
	 */
	protected int getSelectWhat() {
		return XzqhActivity.SELECT_CITY;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.district_province_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.titleLetters);
			holder.tv_distric = (TextView) convertView.findViewById(R.id.tv_distric);
			holder.diverlayout = (LinearLayout) convertView.findViewById(R.id.diverlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final XzqhInfo item = list_data.get(position);
		holder.tv_distric.setText(item.getName());
		// The row layout is shared with the province list; its title line is always hidden here.
		holder.tv_title.setVisibility(View.GONE);
		// Only the top row hides its divider.
		holder.diverlayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		// A new listener is set on every bind, so a recycled row reports the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					Message msg = new Message();
					// The value is looked up at click time, so a subclass override changes the
					// message type without touching this code.
					msg.what = getSelectWhat();
					msg.obj = item;
					msg.getData().putBoolean("isReturn", item.isReturn());
					mHandler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_title;
		private TextView tv_distric;
		private LinearLayout diverlayout;
	}
}
