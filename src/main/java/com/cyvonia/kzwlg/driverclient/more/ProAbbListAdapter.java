/*
 * Lists provinces as abbreviation plus name and, when a row is tapped, sends that province's code
 * to the handler under SelectProAbbActivity.LIST_TYPE_PROVINCE. getView reuses rows through a
 * ViewHolder stored in the view's tag. It rebinds the click listener on every call, so a recycled
 * row always reports the province it currently shows.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.bean.ProvinceData;

import java.util.List;

/**
 * 省份简称列表：点击一行把该省的代码发给handler
 */
public class ProAbbListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProvinceData> list_data;
	private Handler mHandler;

	public ProAbbListAdapter(Context c, List<ProvinceData> list, Handler handler) {
		mContext = c;
		list_data = list;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before data arrives.
		return list_data == null ? 0 : list_data.size();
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
		// Views are looked up only when a row is first inflated; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.pro_abb_item, null);
			holder = new ViewHolder();
			holder.ll_proabb = (LinearLayout) convertView.findViewById(R.id.ll_proabb);
			holder.tv_proApp = (TextView) convertView.findViewById(R.id.tv_proApp);
			holder.tv_pro = (TextView) convertView.findViewById(R.id.tv_pro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ProvinceData item = list_data.get(position);
		holder.tv_proApp.setText(item.getProvinceAbbreviation());
		holder.tv_pro.setText(item.getName());

		// A fresh listener per bind captures the current final item; keeping the first listener
		// would send the code of whichever province first filled the recycled row.
		holder.ll_proabb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a handler a tap does nothing.
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = SelectProAbbActivity.LIST_TYPE_PROVINCE;
					msg.obj = item.getCode();
					mHandler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private LinearLayout ll_proabb;
		private TextView tv_proApp;
		private TextView tv_pro;
	}
}
