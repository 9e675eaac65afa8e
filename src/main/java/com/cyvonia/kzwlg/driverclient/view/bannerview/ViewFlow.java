/*
 * An AdapterView that keeps a window of page views around mCurrentPosition in mLoadedViews and
 * lays them out one view-width apart, shifted together by mDragOffset. loadViews rebuilds the
 * window and the child list whenever the position, the adapter, its data or the side buffer
 * changes. Horizontal drags move the pages and, on release, either call switchTo or snap back. The
 * auto-flow runnable also calls switchTo, which is the path that notifies the ViewSwitchListener;
 * setSelection changes the page without notifying it. The timer is a Handler runnable that
 * re-posts itself, is removed on detach and is re-posted on attach if it was started.
 */
package com.cyvonia.kzwlg.driverclient.view.bannerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.cyvonia.kzwlg.driverclient.R;

/**
 * 横向翻页的轮播控件：每页为适配器的一项，手指左右拖动翻页，
 * startAutoFlowTimer()后每隔timeSpan毫秒自动翻到下一页（到末页后回到第一页）。
 * 当前页两侧各保留sidebuffer页视图。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** 翻页回调 */
	public interface ViewSwitchListener {
		/** 翻页后，view为当前页视图，position为当前页位置 */
		public void onSwitched(View view, int position);

		/** 翻页前，position为将要显示的页位置 */
		public void startScroll(int position);
	}

	private Adapter mAdapter;
	private DataSetObserver mDataSetObserver;
	private ViewSwitchListener mViewSwitchListener;
	/**
	 * With the default of 2, up to five page views are held: the current page and two on each
	 * side. The sidebuffer XML attribute can override this.
	 */
	private int mSideBuffer = 2;
	/**
	 * mTimeSpan is read each time the runnable re-posts, so setTimeSpan takes effect from the next
	 * tick.
	 */
	private long mTimeSpan = 3000;
	private int mCurrentPosition = 0;
	// 已加载的页视图，按适配器位置
	private SparseArray<View> mLoadedViews = new SparseArray<View>();

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging = false;
	/**
	 * mDragOffset is the horizontal pixel shift added to every page while a drag is running; 0
	 * when settled.
	 */
	private int mDragOffset = 0;

	/**
	 * mAutoFlow remembers that the timer was started, so onAttachedToWindow can restart it after
	 * onDetachedFromWindow removed it.
	 */
	private boolean mAutoFlow = false;
	private Handler mHandler = new Handler();
	private Runnable mAutoFlowRunnable = new Runnable() {
		@Override
		public void run() {
			// A tick is skipped while the user drags or when there are fewer than two items. The
			// runnable re-posts itself in every case, so the timer keeps running until its
			// callbacks are removed.
			if (mAdapter != null && mAdapter.getCount() > 1 && !mDragging) {
				int next = mCurrentPosition + 1;
				if (next >= mAdapter.getCount()) {
					// Example: with 4 items, a tick from position 3 computes 4, which wraps to 0.
					next = 0;
				}
				switchTo(next);
			}
			mHandler.postDelayed(this, mTimeSpan);
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
			mSideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, mSideBuffer);
			a.recycle();
		}
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		mViewSwitchListener = listener;
	}

	/** 当前页两侧各保留的页数 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
		loadViews(false);
	}

	/** 自动翻页间隔（毫秒） */
	public void setTimeSpan(long timeSpan) {
		mTimeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		mAutoFlow = true;
		// Removing pending callbacks first keeps repeated calls from stacking several timer
		// chains.
		mHandler.removeCallbacks(mAutoFlowRunnable);
		mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoFlow) {
			mHandler.removeCallbacks(mAutoFlowRunnable);
			mHandler.postDelayed(mAutoFlowRunnable, mTimeSpan);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mAutoFlowRunnable);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Unregisters from the previous adapter so that its data changes stop reloading this view.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		mCurrentPosition = 0;
		if (mAdapter != null) {
			mDataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					loadViews(true);
				}

				@Override
				public void onInvalidated() {
					loadViews(true);
				}
			};
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		// Clearing mLoadedViews first means no view from the old adapter is offered to the new one
		// as a convertView.
		clearViews();
		loadViews(false);
	}

	@Override
	public View getSelectedView() {
		return mLoadedViews.get(mCurrentPosition);
	}

	/** 直接显示该位置的页 */
	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Example: with 5 items, setSelection(9) shows page 4 and setSelection(-1) shows page 0.
		mCurrentPosition = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		loadViews(false);
	}

	/** 翻到该位置的页，前后通知监听 */
	private void switchTo(int position) {
		if (mViewSwitchListener != null) {
			// startScroll sees the target position before anything changes. onSwitched is called
			// after loadViews, so getSelectedView returns the new page.
			mViewSwitchListener.startScroll(position);
		}
		mCurrentPosition = position;
		// Resets the drag shift so the new page is laid out centred.
		mDragOffset = 0;
		loadViews(false);
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(getSelectedView(), position);
		}
	}

	private void clearViews() {
		removeAllViewsInLayout();
		mLoadedViews.clear();
	}

	/**
	 * 加载当前页及两侧sidebuffer页的视图，移除范围外的视图。
	 * reload为true时（数据变化）各页重新取视图，原视图作为convertView复用。
	 */
	private void loadViews(boolean reload) {
		if (mAdapter == null) {
			clearViews();
			requestLayout();
			return;
		}
		int count = mAdapter.getCount();
		if (count == 0) {
			clearViews();
			requestLayout();
			return;
		}
		// Pulls the position back to the last item when the data has shrunk below it.
		if (mCurrentPosition >= count) {
			mCurrentPosition = count - 1;
		}
		int first = Math.max(0, mCurrentPosition - mSideBuffer);
		// Example: position 1, buffer 2, count 10 gives first 0 and last 3. Long arithmetic keeps
		// a very large buffer from overflowing.
		int last = (int) Math.min((long) count - 1, (long) mCurrentPosition + mSideBuffer);

		SparseArray<View> views = new SparseArray<View>();
		for (int pos = first; pos <= last; pos++) {
			View old = mLoadedViews.get(pos);
			View view = old;
			// Pages already in the window are kept without calling getView. On reload every page
			// is fetched again, with its old view passed as the convertView.
			if (view == null || reload) {
				view = mAdapter.getView(pos, old, this);
			}
			views.put(pos, view);
		}
		// All children are detached and the window is re-added in ascending position order, so
		// views outside the window drop out of the hierarchy.
		removeAllViewsInLayout();
		mLoadedViews = views;
		for (int i = 0; i < views.size(); i++) {
			View child = views.valueAt(i);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			// Children are added with layout requests suppressed, and a single requestLayout
			// follows the loop.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every page is measured at exactly the flow's own measured size.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutPages();
	}

	/** 各页按与当前页的距离横向排列，拖动时整体偏移 */
	private void layoutPages() {
		int width = getWidth();
		int height = getHeight();
		for (int i = 0; i < mLoadedViews.size(); i++) {
			int pos = mLoadedViews.keyAt(i);
			View child = mLoadedViews.valueAt(i);
			// Example: width 720 with the current page at 2 puts page 1 at left -720, page 2 at 0
			// and page 3 at 720, each shifted by the drag offset.
			int left = (pos - mCurrentPosition) * width + mDragOffset;
			child.layout(left, 0, left + width, height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfMoved(ev)) {
				return true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are not consumed when there is nothing to page through.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev);
			if (mDragging) {
				// The offset is measured from the down point, not added up across move events.
				int offset = (int) (ev.getX() - mDownX);
				// 首页不能再向右、末页不能再向左拖
				if (mCurrentPosition == 0 && offset > 0) {
					offset = 0;
				}
				if (mCurrentPosition == mAdapter.getCount() - 1 && offset < 0) {
					offset = 0;
				}
				mDragOffset = offset;
				layoutPages();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// 拖过三分之一页宽则翻页，否则回到当前页
				int threshold = getWidth() / 3;
				if (mDragOffset < -threshold) {
					switchTo(mCurrentPosition + 1);
				} else if (mDragOffset > threshold) {
					switchTo(mCurrentPosition - 1);
				} else {
					mDragOffset = 0;
					layoutPages();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean startDragIfMoved(MotionEvent ev) {
		if (mDragging) {
			return true;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// The drag starts only when horizontal travel passes the slop and exceeds vertical travel.
		// The parent is then asked not to intercept, so a surrounding vertical scroller cannot
		// take the swipe.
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
