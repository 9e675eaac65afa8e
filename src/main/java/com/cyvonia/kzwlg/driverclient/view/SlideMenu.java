/*
 * Lays out two children side by side, with the menu placed just left of the main view and both
 * shifted right by mOffset pixels. A horizontal drag found in onInterceptTouchEvent or
 * onTouchEvent moves mOffset with the finger. On release the menu snaps to open or closed through
 * openMenu and closeMenu, which also set mMenuOpen. onLayout derives mOffset from mMenuOpen except
 * while a drag is running. The two TextViews are only stored and handed back for callers to fill
 * in.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

/**
 * 侧滑菜单：第一个子控件为左侧菜单，第二个为主界面。
 * 向右拖动主界面或openMenu()打开菜单，向左拖动或closeMenu()关闭；打开时主界面右移，露出菜单。
 * 同时保存菜单中显示登录名与电话的TextView，供主界面刷新。
 */
public class SlideMenu extends ViewGroup {

	// 菜单打开时主界面露出的宽度(dp)
	private static final int MAIN_VISIBLE_WIDTH = 80;

	private TextView mTvLoginName;
	private TextView mTvTelephone;

	/**
	 * mMenuOpen is the settled state, and onLayout rebuilds mOffset from it. Because of this,
	 * openMenu called before the first measure (menu width 0) still ends open once the layout
	 * runs.
	 */
	private boolean mMenuOpen = false;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging = false;
	/**
	 * mOffsetAtDown is the offset when the finger went down, so a drag started on an open menu
	 * continues from the open position instead of jumping to 0.
	 */
	private int mOffsetAtDown = 0;
	// 主界面右移的距离
	private int mOffset = 0;

	public SlideMenu(Context context) {
		this(context, null);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public TextView getTvLoginName() {
		return mTvLoginName;
	}

	public void setTvLoginName(TextView tvLoginName) {
		mTvLoginName = tvLoginName;
	}

	public TextView getTvTelephone() {
		return mTvTelephone;
	}

	public void setTvTelephone(TextView tvTelephone) {
		mTvTelephone = tvTelephone;
	}

	/** 菜单关闭、主界面完整显示时为true */
	public boolean isMainScreenHidding() {
		return !mMenuOpen;
	}

	public void openMenu() {
		mMenuOpen = true;
		mDragging = false;
		setOffset(getMenuWidth());
	}

	public void closeMenu() {
		mMenuOpen = false;
		mDragging = false;
		setOffset(0);
	}

	private int getMenuWidth() {
		int width = getMeasuredWidth();
		// Example: a width of 1080px at density 3 gives 80*3+0.5=240.5, so 240px of the main view
		// stays visible and the menu is 840px wide. The result is clamped at 0 for narrow or
		// unmeasured views.
		int mainVisible = (int) (MAIN_VISIBLE_WIDTH * getResources().getDisplayMetrics().density + 0.5f);
		return Math.max(0, width - mainVisible);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int menuWidth = getMenuWidth();
		for (int i = 0; i < getChildCount(); i++) {
			// The menu width is used only when there are at least two children; a lone child is
			// treated as the main view and gets the full width.
			int w = i == 0 && getChildCount() > 1 ? menuWidth : width;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// During a drag a relayout keeps the offset under the finger instead of snapping back to
		// the settled state.
		if (!mDragging) {
			mOffset = mMenuOpen ? getMenuWidth() : 0;
		}
		layoutChildren();
	}

	private void layoutChildren() {
		int height = getHeight();
		if (getChildCount() > 1) {
			View menu = getChildAt(0);
			int menuWidth = menu.getMeasuredWidth();
			// The menu's right edge is placed exactly at the main view's left edge, so the menu
			// slides in as the main view moves right.
			menu.layout(mOffset - menuWidth, 0, mOffset, height);
			View main = getChildAt(1);
			main.layout(mOffset, 0, mOffset + main.getMeasuredWidth(), height);
		} else if (getChildCount() == 1) {
			View main = getChildAt(0);
			main.layout(0, 0, main.getMeasuredWidth(), height);
		}
	}

	/**
	 * Re-lays out the children directly instead of calling requestLayout, so dragging moves them
	 * on every move event without a remeasure.
	 */
	private void setOffset(int offset) {
		mOffset = offset;
		layoutChildren();
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a horizontal drag starts, this returns true and takes the rest of the gesture
			// away from the children.
			return startDragIfMoved(ev);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			// Claims the gesture on down so the later move and up events reach this view when no
			// child consumed the down.
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			if (mDragging) {
				// Example: down at x=100 with the menu closed (offset 0), then a move to x=400,
				// gives 300, which is clamped into the range 0 to the menu width.
				int offset = (int) (mOffsetAtDown + ev.getX() - mDownX);
				setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// With an 840px menu, releasing at offset 500 opens it because 500 > 420; releasing at
			// 300 closes it.
			if (mDragging) {
				// 拖过菜单宽度一半则打开，否则关闭
				if (mOffset > getMenuWidth() / 2) {
					openMenu();
				} else {
					closeMenu();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mOffsetAtDown = mOffset;
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		if (mDragging) {
			return true;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// A drag starts only when the horizontal travel passes the touch slop and exceeds the
		// vertical travel. The parent is then told not to intercept, so a vertical scroller around
		// this view cannot take the gesture back.
		if (dx > mTouchSlop && dx > dy) {
			mDragging = true;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}
}
