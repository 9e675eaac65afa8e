/*
 * Flattens province groups into rows and keeps each row's group type in a parallel list. It draws
 * a group heading above the first row of each type. A tap sends SELECT_PROVINCE with the item and
 * an isReturn flag. list_data and list_type stay aligned because both are appended together.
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
 * 省级行政区划列表：按类型分组（全国、直辖市、省、自治区、特别行政区），每组第一项显示组名。
 * 点击发送 SELECT_PROVINCE，选中“全国”时带 isReturn，直接返回。
 */
public class XzqhProvinceListViewAdapter extends BaseAdapter {
	private Context mContext;
	private Handler mHandler;
	// 展开后的每一项及其所属类型
	private ArrayList<XzqhInfo> list_data = new ArrayList<XzqhInfo>();
	private ArrayList<Integer> list_type = new ArrayList<Integer>();

	public XzqhProvinceListViewAdapter(Context context, ArrayList<XzqhInfoSet> setList,
			ArrayList<Integer> typeList, Handler handler) {
		mContext = context;
		mHandler = handler;
		if (setList != null && typeList != null) {
			// Sets and types are paired by index, and the loop stops at the shorter list, e.g. 5
			// sets with 4 types drop the fifth set; a null in either gives an empty list.
			for (int i = 0; i < setList.size() && i < typeList.size(); i++) {
				XzqhInfoSet set = setList.get(i);
				for (int j = 0; j < set.size(); j++) {
					list_data.add(set.get(j));
					list_type.add(typeList.get(i));
				}
			}
		}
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
		final int type = list_type.get(position);
		holder.tv_distric.setText(item.getName());
		// 每组第一项显示组名
		String title = getTypeName(type);
		// A heading appears where the type differs from the row above, e.g. types 0,1,1,2 put
		// headings at positions 1 and 3; type 0 has no name, so position 0 gets none.
		if (title != null && (position == 0 || list_type.get(position - 1) != type)) {
			holder.tv_title.setText(title);
			holder.tv_title.setVisibility(View.VISIBLE);
		} else {
			// The heading must be hidden explicitly, because a recycled row may still show one
			// from its earlier position.
			holder.tv_title.setVisibility(View.GONE);
		}
		holder.diverlayout.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = XzqhActivity.SELECT_PROVINCE;
					msg.obj = item;
					// 全国直接返回
					msg.getData().putBoolean("isReturn", type == 0 || item.isReturn());
					mHandler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}

	/**
	 * Types 1 to 4 have a heading; any other type, including 0, returns null and so gets no
	 * heading.
	 */
	private String getTypeName(int type) {
		switch (type) {
		case 1:
			return "直辖市";
		case 2:
			return "省";
		case 3:
			return "自治区";
		case 4:
			return "特别行政区";
		default:
			return null;
		}
	}

	private class ViewHolder {
		private TextView tv_title;
		private TextView tv_distric;
		private LinearLayout diverlayout;
	}
}
