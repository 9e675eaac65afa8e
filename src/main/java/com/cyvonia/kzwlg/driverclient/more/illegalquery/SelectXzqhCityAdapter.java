/*
 * Binds a list of IllegalQueryCity to rows that show the city name. Each row click sends the bound
 * city to the supplied Handler as a SELECT_CITY message, and SelectXzqhActivity picks it up there.
 * updateList replaces the list reference and redraws, so one adapter can show different provinces'
 * cities in turn.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.bean.IllegalQueryCity;

import java.util.ArrayList;

public class SelectXzqhCityAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<IllegalQueryCity> list_data;
	private Handler mHandler;

	public SelectXzqhCityAdapter(Context c, ArrayList<IllegalQueryCity> list, Handler handler) {
		mContext = c;
		list_data = list;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return list_data.size();
	}

	@Override
	public int getItemViewType(int i) {
		return i;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end return null instead of throwing.
		if (position < list_data.size()) {
			return list_data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list itself, with no copy; later changes to that list appear only after
	 * another notifyDataSetChanged.
	 */
	public void updateList(ArrayList<IllegalQueryCity> list) {
		list_data = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		// A fresh row is inflated and given a holder tag; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.illegal_select_xzqh_item, null);

			holder.tv_xzqh = (TextView) convertView.findViewById(R.id.tv_xzqh);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final IllegalQueryCity item = list_data.get(position);
		holder.tv_xzqh.setText(item.getCityName());

		// The listener is set again on every bind, so a recycled row posts the city now bound to
		// it and not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no handler supplied, clicks do nothing.
				if (mHandler != null) {
					Message msg = new Message();
					msg.obj = item;
					msg.what = SelectXzqhActivity.SELECT_CITY;
					mHandler.sendMessage(msg);
				}

			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_xzqh;

	}
}
