/*
 * A FrameLayout that moves its last child (the surface) away from one edge by a drag offset and
 * places its first child (the bottom view) behind it. The placement of the bottom view depends on
 * the show mode. Touches pass through onInterceptTouchEvent and onTouchEvent into onDown and
 * checkStartDrag. Moves update mDragOffset and call placeChildren. On release, setOpen picks open
 * or closed by the half-distance rule, re-places the children and fires the listener when the
 * state changes. A release with no movement past the slop becomes a tap handled by onTap.
 */
package com.cyvonia.kzwlg.driverclient.view.swipelayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.cyvonia.kzwlg.driverclient.R;

/**
 * 可滑动的列表行：第一个子控件为底层视图（如删除按钮），最后一个子控件为表层视图。
 * 从drag_edge一侧拖动表层（默认右侧，即向左滑）露出底层，松开时超过一半则打开，否则关闭；
 * 也可用open()/close()打开、关闭。show_mode为lay_down时底层固定不动，pull_out时底层随表层拉出。
 * 在列表中未滑动的点击：打开时关闭该行，关闭时按列表项点击处理。
 */
public class SwipeLayout extends FrameLayout {

	/**
	 * The edge values are the integers read from the drag_edge attribute; any value other than
	 * left, top or bottom is laid out as the right edge.
	 */
	public static final int EDGE_LEFT = 0;
	public static final int EDGE_RIGHT = 1;
	public static final int EDGE_TOP = 2;
	public static final int EDGE_BOTTOM = 3;

	/**
	 * The mode values are the integers read from the show_mode attribute; any value other than
	 * lay-down behaves as pull-out in placeChildren.
	 */
	public static final int MODE_LAY_DOWN = 0;
	public static final int MODE_PULL_OUT = 1;

	/** 打开、关闭时的回调 */
	public interface SwipeListener {
		public void onOpen(SwipeLayout layout);

		public void onClose(SwipeLayout layout);
	}

	private int mDragEdge = EDGE_RIGHT;
	private int mShowMode = MODE_PULL_OUT;
	private boolean mSwipeEnabled = true;
	private boolean mOpen = false;
	private SwipeListener mSwipeListener;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging = false;
	/**
	 * mMoved is set by movement past the slop in either axis, even when no drag starts, so a
	 * vertical scroll over a horizontal row does not count as a tap.
	 */
	private boolean mMoved = false;
	// 拖动时表层移开的距离
	private int mDragOffset = 0;
	/**
	 * mOffsetAtDown is the offset at touch-down: the full drag distance if open, 0 if closed. A
	 * drag continues from there.
	 */
	private int mOffsetAtDown = 0;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout);
			mDragEdge = a.getInt(R.styleable.SwipeLayout_drag_edge, EDGE_RIGHT);
			mShowMode = a.getInt(R.styleable.SwipeLayout_show_mode, MODE_PULL_OUT);
			a.recycle();
		}
	}

	public void setSwipeEnabled(boolean enabled) {
		mSwipeEnabled = enabled;
	}

	public void setSwipeListener(SwipeListener listener) {
		mSwipeListener = listener;
	}

	public void open() {
		setOpen(true);
	}

	public void close() {
		setOpen(false);
	}

	private void setOpen(boolean open) {
		mDragging = false;
		// The listener fires only on a real state change, but the children are re-placed on every
		// call.
		boolean changed = mOpen != open;
		mOpen = open;
		placeChildren();
		if (changed && mSwipeListener != null) {
			if (open) {
				mSwipeListener.onOpen(this);
			} else {
				mSwipeListener.onClose(this);
			}
		}
	}

	private View getSurfaceView() {
		// The surface is the last child, which FrameLayout draws on top. The bottom view exists
		// only with two or more children, so with a single child nothing is moved.
		return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
	}

	private View getBottomView() {
		return getChildCount() > 1 ? getChildAt(0) : null;
	}

	private boolean isHorizontal() {
		return mDragEdge == EDGE_LEFT || mDragEdge == EDGE_RIGHT;
	}

	/** 可拖动的最大距离：底层视图的宽（左右）或高（上下） */
	private int getDragDistance() {
		View bottom = getBottomView();
		if (bottom == null) {
			return 0;
		}
		// The drag distance is the bottom view's measured width for left or right edges, and its
		// measured height for top or bottom edges.
		return isHorizontal() ? bottom.getMeasuredWidth() : bottom.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// FrameLayout's normal layout runs first, and placeChildren then overrides the positions
		// of the two swipe children.
		super.onLayout(changed, left, top, right, bottom);
		placeChildren();
	}

	/** 按当前偏移摆放表层与底层 */
	private void placeChildren() {
		View surface = getSurfaceView();
		View bottomView = getBottomView();
		if (surface == null || bottomView == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		int distance = getDragDistance();
		// While dragging the live offset is used; otherwise the view is fully open or fully
		// closed.
		int d = mDragging ? mDragOffset : (mOpen ? distance : 0);
		int bw = bottomView.getMeasuredWidth();
		int bh = bottomView.getMeasuredHeight();
		int sl = 0, st = 0, bl = 0, bt = 0;
		switch (mDragEdge) {
		case EDGE_LEFT:
			sl = d;
			bl = mShowMode == MODE_LAY_DOWN ? 0 : d - bw;
			break;
		case EDGE_TOP:
			st = d;
			bt = mShowMode == MODE_LAY_DOWN ? 0 : d - bh;
			break;
		case EDGE_BOTTOM:
			st = -d;
			// For the bottom edge the surface moves up. Pull-out puts the bottom view's top at
			// h-d, and lay-down fixes it at h-bh.
			bt = mShowMode == MODE_LAY_DOWN ? h - bh : h - d;
			break;
		default:
			sl = -d;
			// Example (right edge): width 720, bottom view 200, offset 120. The surface's left is
			// -120. In pull-out mode the bottom view's left is 600, so it follows the surface's
			// right edge. In lay-down mode it stays at 520.
			bl = mShowMode == MODE_LAY_DOWN ? w - bw : w - d;
			break;
		}
		surface.layout(sl, st, sl + surface.getMeasuredWidth(), st + surface.getMeasuredHeight());
		bottomView.layout(bl, bt, bl + bw, bt + bh);
		// 关闭时底层不可见，避免透过表层显示
		bottomView.setVisibility(d > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkStartDrag(ev)) {
				return true;
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwipeEnabled) {
			// With swiping off, FrameLayout's default touch handling applies.
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(ev);
			if (mDragging) {
				float delta = isHorizontal() ? ev.getX() - mDownX : ev.getY() - mDownY;
				// 右、下边拖动方向为负
				if (mDragEdge == EDGE_RIGHT || mDragEdge == EDGE_BOTTOM) {
					delta = -delta;
				}
				// Example (right edge, closed): the finger moves 150px left, so delta is -150,
				// negated to 150, giving offset 150 clamped to the 200px bottom width.
				int offset = (int) (mOffsetAtDown + delta);
				mDragOffset = Math.max(0, Math.min(getDragDistance(), offset));
				placeChildren();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Example: with a 200px distance, releasing at 120 opens because 120 > 100, and
				// releasing at 100 closes.
				setOpen(mDragOffset > getDragDistance() / 2);
			} else if (!mMoved) {
				onTap();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				setOpen(mDragOffset > getDragDistance() / 2);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDragging = false;
		mMoved = false;
		mOffsetAtDown = mOpen ? getDragDistance() : 0;
		// Starting mDragOffset at the settled value keeps placeChildren from jumping if a layout
		// happens between down and the first move.
		mDragOffset = mOffsetAtDown;
	}

	/** 沿拖动方向移动超过触摸阈值时开始拖动，并禁止父控件（列表）拦截 */
	private boolean checkStartDrag(MotionEvent ev) {
		if (mDragging) {
			return true;
		}
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop || dy > mTouchSlop) {
			mMoved = true;
		}
		// A drag starts only along the axis of the drag edge, when travel on that axis passes the
		// slop and exceeds travel on the other axis.
		boolean start = isHorizontal() ? (dx > mTouchSlop && dx > dy) : (dy > mTouchSlop && dy > dx);
		if (start) {
			mDragging = true;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	/** 点击：打开时关闭，否则作为所在列表的列表项点击 */
	private void onTap() {
		if (mOpen) {
			close();
			return;
		}
		View row = this;
		ViewParent parent = getParent();
		// Walks up to the ancestor that is the direct child of the AdapterView, because
		// getPositionForView expects a row of that list.
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			row = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) parent;
			int position = adapterView.getPositionForView(row);
			if (position != AdapterView.INVALID_POSITION) {
				adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
			}
		} else {
			// Outside any AdapterView, the tap goes to this view's own click handling.
			performClick();
		}
	}
}
