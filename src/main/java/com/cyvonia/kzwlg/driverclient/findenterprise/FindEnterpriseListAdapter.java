/*
 * Binds a list of EnterpriseInfo to rows showing the name, the address and a collected or
 * not-collected icon, reusing row views through a ViewHolder kept in each view's tag. Tapping a
 * row starts EnterpriseInfoDetailActivity for a result, with the enterprise under the "data"
 * extra. The context passed in must therefore be an Activity, which receives the result with
 * request code FindEnterpriseActivity.FORRESULT_ENDETAIL. The adapter shows the caller's list
 * object directly.
 */
package com.cyvonia.kzwlg.driverclient.findenterprise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;

import java.util.ArrayList;

/**
 * 园区企业列表：企业名称、地址、是否已收藏。点击打开企业详情，详情带回的企业由
 * FindEnterpriseActivity(FORRESULT_ENDETAIL)更新到列表中。
 */
public class FindEnterpriseListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<EnterpriseInfo> list;
	private Handler mHandler;

	public FindEnterpriseListAdapter(Context context, ArrayList<EnterpriseInfo> list, Handler handler) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.mHandler = handler;
	}

	/**
	 * 使用传入的列表本身并刷新
	 */
	public void updateList(ArrayList<EnterpriseInfo> list) {
		// Keeps the passed reference rather than a copy, so later edits to that list appear after
		// the next notifyDataSetChanged. The list must not be null, because getCount calls size on
		// it.
		this.list = list;
		notifyDataSetChanged();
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
		// The id is just the position, so ids do not stay with an enterprise when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.enterprise_list_listview_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.img_collect = (ImageView) convertView.findViewById(R.id.img_collect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every visible field is set on each bind, because a recycled row still shows the
		// enterprise it displayed before.
		final EnterpriseInfo enterprise = list.get(position);
		holder.tv_name.setText(enterprise.getName());
		holder.tv_address.setText(enterprise.getAddress());
		// 复用的行两种状态都要设置
		if (enterprise.isHasCollected()) {
			holder.img_collect.setImageResource(R.drawable.shoucang);
		} else {
			holder.img_collect.setImageResource(R.drawable.shoucang_cancel);
		}
		// A new listener is attached on each bind and captures this row's enterprise, so a
		// recycled row always opens the enterprise it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 企业详情，返回时带回收藏状态
				Intent intent = new Intent(mContext, EnterpriseInfoDetailActivity.class);
				intent.putExtra("data", enterprise);
				((Activity) mContext).startActivityForResult(intent,
						FindEnterpriseActivity.FORRESULT_ENDETAIL);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_name;
		public TextView tv_address;
		public ImageView img_collect;
	}
}
