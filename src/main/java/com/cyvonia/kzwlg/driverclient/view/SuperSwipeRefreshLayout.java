/*
 * Wraps one content child and a header view, laid out so the header sits directly above the
 * content and both move down by mOffset. While the content cannot scroll further up, a downward
 * drag is intercepted and the finger distance, halved, becomes mOffset. The listener is told the
 * distance and whether release would refresh. Releasing past the header height sets mRefreshing,
 * keeps the header shown and calls onRefresh. While mRefreshing is set, touches are ignored until
 * the caller clears it with setRefreshing(false).
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新布局：包住一个内容控件（如ScrollView），内容已在顶部时向下拉动露出头部（setHeaderView），
 * 拉过头部高度后松开进入刷新状态并调用OnPullRefreshListener.onRefresh()，
 * 刷新结束由调用方setRefreshing(false)收起头部。
 */
public class SuperSwipeRefreshLayout extends ViewGroup {

	/** 下拉刷新回调 */
	public interface OnPullRefreshListener {
		/** 松开开始刷新 */
		public void onRefresh();

		/** 下拉距离变化 */
		public void onPullDistance(int distance);

		/** 是否已拉到松开即可刷新的位置 */
		public void onPullEnable(boolean enable);
	}

	// 拉动阻尼，手指移动距离与头部露出距离之比
	private static final float DRAG_RATE = 2f;

	private View mHeaderView;
	/**
	 * Cached on first lookup as the first child that is not the header, whatever its index.
	 */
	private View mTarget;
	private OnPullRefreshListener mListener;

	private int mTouchSlop;
	private float mDownY;
	/**
	 * mBeingDragged is set once a downward move passes the touch slop, and is cleared on up,
	 * cancel or setRefreshing.
	 */
	private boolean mBeingDragged = false;
	private boolean mRefreshing = false;
	/**
	 * mPullEnable tracks whether the current offset is past the header height; onPullEnable fires
	 * only when this value flips.
	 */
	private boolean mPullEnable = false;
	// 头部露出的高度，内容随之下移
	private int mOffset = 0;

	public SuperSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setHeaderView(View headerView) {
		if (mHeaderView != null) {
			// Removes the previous header so only one header child exists at a time.
			removeView(mHeaderView);
		}
		mHeaderView = headerView;
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnPullRefreshListener(OnPullRefreshListener listener) {
		mListener = listener;
	}

	/** 进入或结束刷新状态，不调用onRefresh() */
	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mBeingDragged = false;
		// Entering refresh shows exactly the full header height. Ending it moves everything back
		// to offset 0.
		setOffset(refreshing ? getHeaderHeight() : 0);
	}

	private View getTarget() {
		if (mTarget == null) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != mHeaderView) {
					mTarget = child;
					break;
				}
			}
		}
		return mTarget;
	}

	private int getHeaderHeight() {
		// Returns 0 before the header has been measured, and also when no header is set.
		return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		View target = getTarget();
		if (target != null) {
			target.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		if (mHeaderView != null) {
			// The header is measured at its natural height (UNSPECIFIED) and at the full width.
			mHeaderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		View target = getTarget();
		if (target != null) {
			// The content starts mOffset pixels down, and the header ends exactly at mOffset, so
			// at offset 0 the header lies entirely above the top edge.
			target.layout(0, mOffset, width, mOffset + target.getMeasuredHeight());
		}
		if (mHeaderView != null) {
			int h = mHeaderView.getMeasuredHeight();
			mHeaderView.layout(0, mOffset - h, width, mOffset);
		}
	}

	/** 内容控件还能否向上滚动（不在顶部） */
	private boolean canTargetScrollUp() {
		View target = getTarget();
		return target != null && target.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Pulling is allowed only when enabled, not refreshing, a header exists and the content is
		// already at its top.
		if (!isEnabled() || mRefreshing || mHeaderView == null || canTargetScrollUp()) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only downward travel counts, so upward moves are left to the content to scroll.
			if (ev.getY() - mDownY > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mRefreshing || mHeaderView == null) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mBeingDragged = false;
			// The down event is claimed only when the content is at its top, so a pull can start
			// here when no child took the down.
			return !canTargetScrollUp();
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!mBeingDragged && dy > mTouchSlop) {
				mBeingDragged = true;
			}
			if (mBeingDragged) {
				// Example: a finger 300px below the down point gives an offset of 150. With a
				// 120px header, enable becomes true because 150 > 120. Upward travel is clamped to
				// 0.
				int offset = (int) (Math.max(0, dy) / DRAG_RATE);
				setOffset(offset);
				if (mListener != null) {
					mListener.onPullDistance(offset);
				}
				boolean enable = offset > getHeaderHeight();
				if (enable != mPullEnable) {
					mPullEnable = enable;
					if (mListener != null) {
						mListener.onPullEnable(enable);
					}
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				// Only an up event past the threshold starts a refresh; a cancel always collapses
				// the header.
				if (mPullEnable && ev.getAction() == MotionEvent.ACTION_UP) {
					mRefreshing = true;
					setOffset(getHeaderHeight());
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setOffset(0);
				}
				// The flag is cleared without notifying the listener, so the next pull reports the
				// change from false again.
				mPullEnable = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void setOffset(int offset) {
		mOffset = offset;
		// The new offset is applied by onLayout on the next layout pass, not immediately.
		requestLayout();
	}
}
