/*
 * Shows each subscribed route as a swipeable list row with its start and end place, and lets the
 * user delete a row after confirming in a dialog. Each row is a map with the keys "place1",
 * "place2" and "recid", the same keys GetMyRouteTask builds. The swipe base class calls
 * generateView to create a row and fillValues to bind it, and both go through getMyRouteView.
 * Confirming a delete starts a DelRouteTask that reports to the handler given at construction, and
 * the list itself changes only through updateList.
 */
package com.cyvonia.kzwlg.driverclient.more.myroute.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.myroute.task.DelRouteTask;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.Map;

public class MyRouteAdapter extends BaseSwipeAdapter{

	/**
	 * Held by reference, not copied; it must not be null because getCount and getItem read it
	 * directly.
	 */
	private ArrayList<Map<String, String>> dataList;
	private Context context;
	private MaterialDialog deleteDialog;
	private Handler handler;
	
	public MyRouteAdapter(Context context, 
			ArrayList<Map<String, String>> hashMap, Handler handler) {
		this.context = context;
		this.dataList = hashMap;
		this.handler = handler;
	}
	
	public void updateList(ArrayList<Map<String, String>> myList) {
		this.dataList = myList;
		this.notifyDataSetChanged();//通知更新
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they are not stable across updateList calls.
		return position;
	}
		
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View convertView = getMyRouteView(position, null);
		return convertView;
	}

	@Override
	public void fillValues(int position, View convertView) {
		getMyRouteView(position, convertView);
	}

	public View getMyRouteView(int position, View convertView) {
		ViewHolder holder;
		// A null view means a new row: it is inflated and its child views are cached in a
		// ViewHolder on the tag. Otherwise the cached holder is reused, so findViewById runs once
		// per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.myroute_list_item, null);
			holder.tv_start_place = (TextView) convertView.findViewById(R.id.tv_start_place);
			holder.tv_end_place = (TextView) convertView.findViewById(R.id.tv_end_place);
			holder.delLayout = (LinearLayout) convertView.findViewById(R.id.deleteLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> iteMap = getItem(position);
		final String startCity = iteMap.get("place1");
		final String endCity = iteMap.get("place2");
		final String recid = iteMap.get("recid");
		holder.tv_start_place.setText(iteMap.get("place1"));
		holder.tv_end_place.setText(iteMap.get("place2"));
		
		// The listener is set again on every bind so that its captured start, end and recid match
		// the current position, not the position the recycled view showed before.
		holder.delLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeleteDialog(startCity, endCity, recid);
			}
		});

		return convertView;
	}

	/**
	 * @Description: 弹出删除提示框
	 */
	private void showDeleteDialog(String startCity, String endCity, final String recid) {
		// A new dialog is made on each click and stored in the field, and both listeners dismiss
		// through that field, so they act on this newest dialog.
		deleteDialog = new MaterialDialog(context,false);
		deleteDialog.setTitle("提示信息");
		deleteDialog.setMessage("您确定删除"+startCity+" ↔ "+endCity+"的订阅路线？");
		deleteDialog.setConfirmBtnText("是");
		deleteDialog.setCancelBtnText("否");
		deleteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DelRouteTask(context, handler, null).doRequest(recid);
				deleteDialog.dismiss();
			}
		});
		deleteDialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.showDialog();
	}

	class ViewHolder {
		private TextView tv_start_place;
		private TextView tv_end_place;
		private LinearLayout delLayout;
	}
}
