/*
 * Keeps each row's swipe state correct while the list recycles row views, by routing every bind
 * through the shared SwipeItemMangerImpl. getView is final. A new row is built with generateView
 * and registered with the manager. A recycled row is rebound to its new position. fillValues then
 * runs in both cases. setMode, closeItem and closeAllItem only forward to the manager.
 */
package com.cyvonia.kzwlg.driverclient.view.swipelayout.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvonia.kzwlg.driverclient.view.swipelayout.implments.SwipeItemMangerImpl;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.interfaces.SwipeAdapterInterface;

/**
 * 行为SwipeLayout的列表适配器：子类用generateView生成行视图，fillValues填充数据，
 * getSwipeLayoutResourceId返回行内SwipeLayout的id；行的打开状态由SwipeItemMangerImpl管理。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter implements SwipeAdapterInterface {

	/**
	 * Built with this adapter so the manager can ask getSwipeLayoutResourceId which child of a row
	 * to look up.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	/** 生成新的行视图 */
	public abstract View generateView(int position, ViewGroup parent);

	/** 为行视图填充该位置的数据 */
	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
			// Only new rows get a swipe listener here; a recycled row keeps the one it got when it
			// was first created.
			mItemManger.initialize(v, position);
		} else {
			mItemManger.updateConvertView(v, position);
		}
		fillValues(position, v);
		return v;
	}

	public void setMode(SwipeItemMangerImpl.Mode mode) {
		mItemManger.setMode(mode);
	}

	public void closeItem(int position) {
		mItemManger.closeItem(position);
	}

	public void closeAllItem() {
		mItemManger.closeAllItem();
	}
}
