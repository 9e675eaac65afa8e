/*
 * Records which list positions are swiped open, and reapplies that state whenever a row view is
 * bound to a position. initialize attaches a listener that reports opens and closes by looking up
 * the layout's current position in mShownLayouts. updateConvertView refreshes that position on
 * every bind. In Single mode one int holds the open position, and opening a row closes every other
 * shown row; in Multiple mode a set holds the open positions. closeItem, closeAllItem and setMode
 * first change the stored state and then close the matching shown layouts.
 */
package com.cyvonia.kzwlg.driverclient.view.swipelayout.implments;

import android.view.View;

import com.cyvonia.kzwlg.driverclient.view.swipelayout.SwipeLayout;
import com.cyvonia.kzwlg.driverclient.view.swipelayout.interfaces.SwipeAdapterInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 记录列表中各行的打开状态：Single模式同时只打开一行，Multiple模式可打开多行。
 * 行视图复用时按新位置恢复打开/关闭状态。
 */
public class SwipeItemMangerImpl {

	public enum Mode {
		Single, Multiple
	}

	public static final int INVALID_POSITION = -1;

	private Mode mMode = Mode.Single;
	/**
	 * Read only in Single mode; INVALID_POSITION means no row is open.
	 */
	private int mOpenPosition = INVALID_POSITION;
	/**
	 * Read only in Multiple mode.
	 */
	private Set<Integer> mOpenPositions = new HashSet<Integer>();
	// 已显示的行及其当前位置
	private Map<SwipeLayout, Integer> mShownLayouts = new HashMap<SwipeLayout, Integer>();
	private SwipeAdapterInterface mAdapter;

	public SwipeItemMangerImpl(SwipeAdapterInterface adapter) {
		mAdapter = adapter;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		// Switching mode drops both kinds of stored state, so a position saved under the old mode
		// can't reopen a row.
		mOpenPositions.clear();
		mOpenPosition = INVALID_POSITION;
		closeAllShown(null);
	}

	/** 新生成的行视图 */
	public void initialize(View target, int position) {
		SwipeLayout swipeLayout = findSwipeLayout(target, position);
		if (swipeLayout == null) {
			return;
		}
		swipeLayout.setSwipeListener(new SwipeLayout.SwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
				// A layout with no recorded position has its open and close events ignored.
				Integer pos = mShownLayouts.get(layout);
				if (pos == null) {
					return;
				}
				if (mMode == Mode.Single) {
					mOpenPosition = pos;
					// The layout that just opened is passed as the exception, so it isn't closed
					// again straight away.
					closeAllShown(layout);
				} else {
					mOpenPositions.add(pos);
				}
			}

			@Override
			public void onClose(SwipeLayout layout) {
				Integer pos = mShownLayouts.get(layout);
				if (pos == null) {
					return;
				}
				if (mMode == Mode.Single) {
					if (mOpenPosition == pos) {
						mOpenPosition = INVALID_POSITION;
					}
				} else {
					mOpenPositions.remove(pos);
				}
			}
		});
		// Binding here records the position and applies its stored state, so new rows go through
		// the same step as recycled ones.
		updateConvertView(target, position);
	}

	/** 复用的行视图显示新位置：恢复该位置的打开状态 */
	public void updateConvertView(View target, int position) {
		SwipeLayout swipeLayout = findSwipeLayout(target, position);
		if (swipeLayout == null) {
			return;
		}
		// A recycled layout's entry is overwritten; a row moved from position 2 to 7 then reports
		// 7 to the listener.
		mShownLayouts.put(swipeLayout, position);
		if (isOpen(position)) {
			swipeLayout.open();
		} else {
			swipeLayout.close();
		}
	}

	private boolean isOpen(int position) {
		if (mMode == Mode.Single) {
			return mOpenPosition == position;
		}
		return mOpenPositions.contains(position);
	}

	public void closeItem(int position) {
		if (mMode == Mode.Single) {
			if (mOpenPosition == position) {
				mOpenPosition = INVALID_POSITION;
			}
		} else {
			mOpenPositions.remove(position);
		}
		// Every shown layout currently mapped to this position is closed, not just the first one
		// found.
		for (Map.Entry<SwipeLayout, Integer> entry : new HashMap<SwipeLayout, Integer>(mShownLayouts).entrySet()) {
			if (entry.getValue() == position) {
				entry.getKey().close();
			}
		}
	}

	public void closeAllItem() {
		mOpenPositions.clear();
		mOpenPosition = INVALID_POSITION;
		closeAllShown(null);
	}

	/** 关闭除except外所有显示中的行 */
	private void closeAllShown(SwipeLayout except) {
		for (SwipeLayout layout : new HashSet<SwipeLayout>(mShownLayouts.keySet())) {
			if (layout != except) {
				layout.close();
			}
		}
	}

	private SwipeLayout findSwipeLayout(View target, int position) {
		// Returns null when the id isn't found or the view isn't a SwipeLayout; callers then leave
		// that row alone.
		View view = target.findViewById(mAdapter.getSwipeLayoutResourceId(position));
		if (view instanceof SwipeLayout) {
			return (SwipeLayout) view;
		}
		return null;
	}
}
