/*
 * Extends ListView with a resizable header row and a footer row that drive pull-to-refresh and
 * load-more. onTouchEvent turns finger movement into header height at the top or footer margin at
 * the bottom. On release it either calls the listener or springs back. mPullRefreshing and
 * mPullLoading block new pulls until the owner calls stopRefresh or stopLoadMore. updateFooterView
 * derives the footer's look and click handling from the enable, loading and has-more flags.
 */
package com.cyvonia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 列表顶部下拉超过头部高度后松开，调用IXListViewListener.onRefresh()；
 * 开启加载更多时，列表底部上拉超过一定距离后松开或点击底部，调用onLoadMore()。
 * 数据返回后由调用方stopRefresh()/stopLoadMore()结束状态。
 * 头部占列表第0行，列表项位置从1开始。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 滚动监听，另在头部或底部被拉动时回调onXScrolling */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	// 拉动阻尼，手指移动距离与头部/底部拉开距离之比
	private static final float OFFSET_RADIO = 1.8f;
	// 上拉超过此距离(dp)松开加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	/**
	 * -1 means no gesture is tracked; the first move then only records its position, giving a
	 * delta of 0.
	 */
	private float mLastY = -1;

	// 头部
	private LinearLayout mHeaderView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderContentHeight;
	/**
	 * Current header height in pixels; a value above 0 means the header is pulled open.
	 */
	private int mHeaderVisibleHeight = 0;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	/**
	 * Extra bottom margin in pixels under the footer content while it is pulled up.
	 */
	private int mFooterPullDistance = 0;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	// 列表是否还有更多数据，没有时底部显示“没有更多数据了”
	private boolean mHaslistData = true;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部高度可变，内容贴底显示；列表行高为0时会按内容测量，所以外面再包一层
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderContentHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		LinearLayout headerWrapper = new LinearLayout(context);
		// The header starts at height 0; later resizing changes mHeaderView's own layout params
		// inside the wrap-content wrapper.
		headerWrapper.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerWrapper.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The header and footer are added in the constructor, before any adapter is set, and
		// neither is selectable.
		addHeaderView(headerWrapper, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterView, null, false);
		// Converts 50 dp to pixels with rounding, e.g. at density 3.0 it gives 150.
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density + 0.5f);
		updateFooterView();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		mScrollListener = listener;
		super.setOnScrollListener(listener);
	}

	private void invokeOnScrolling() {
		if (mScrollListener instanceof OnXScrollListener) {
			((OnXScrollListener) mScrollListener).onXScrolling(this);
		}
	}

	/** 开启或关闭加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Changing the mode also clears any load in progress, so the footer is redrawn idle.
		mPullLoading = false;
		updateFooterView();
	}

	/** 列表是否还有更多数据 */
	public void setmHaslistData(boolean hasListData) {
		mHaslistData = hasListData;
		updateFooterView();
	}

	/** 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** 结束下拉刷新状态，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
		}
	}

	/** 结束加载更多状态 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			updateFooterView();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move that arrives before any down starts tracking here with a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// deltaY is positive for a downward move. Both pulls divide it by OFFSET_RADIO, e.g.
			// 90 px of finger travel opens the header by 50 px.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header pull needs the top row visible and either a downward move or an open
			// header, so an open header also shrinks on upward moves. The bottom pull is tried
			// only when that fails. It needs load-more enabled and idle with the footer row
			// visible, and subtracts the negative upward delta to grow the margin.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderVisibleHeight > 0 || deltaY > 0)) {
				// 顶部下拉
				setHeaderVisibleHeight((int) (mHeaderVisibleHeight + deltaY / OFFSET_RADIO));
				// Keeps the list pinned to its top while the header changes height.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPullDistance > 0 || deltaY < 0)) {
				// 底部上拉
				setFooterPullDistance((int) (mFooterPullDistance - deltaY / OFFSET_RADIO));
			}
			break;
		// Any action other than down or move, including up and cancel, ends the gesture.
		default:
			// 松开
			mLastY = -1;
			if (!mPullRefreshing && mHeaderVisibleHeight > 0) {
				// Past the full header height, the release starts a refresh and holds the header
				// open; a shorter pull collapses it.
				if (mHeaderVisibleHeight > mHeaderContentHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (mFooterPullDistance > 0) {
				// Readiness is read before the margin resets, e.g. 160 px against a 150 px
				// threshold starts loading.
				boolean ready = mFooterPullDistance > mPullLoadDelta;
				setFooterPullDistance(0);
				if (ready && mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
			break;
		}
		// The event always reaches ListView too, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		// Set before resizing so the header shows the loading state, and before the callback so a
		// stopRefresh made inside it still collapses the header.
		mPullRefreshing = true;
		setHeaderVisibleHeight(mHeaderContentHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		updateFooterView();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** 头部露出的高度，同时更新箭头与提示文字 */
	private void setHeaderVisibleHeight(int height) {
		// An upward pull can give a negative height; it is clamped to 0 so the header stays
		// closed.
		if (height < 0) {
			height = 0;
		}
		mHeaderVisibleHeight = height;
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
		invokeOnScrolling();

		// Loading takes priority over height; otherwise READY means pulled past the full header
		// height, e.g. 130 px against 120 px.
		int state;
		if (mPullRefreshing) {
			state = STATE_LOADING;
		} else if (height > mHeaderContentHeight) {
			state = STATE_READY;
		} else {
			state = STATE_NORMAL;
		}
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	/** 底部上拉距离，以底部的下边距表现 */
	private void setFooterPullDistance(int distance) {
		if (distance < 0) {
			distance = 0;
		}
		mFooterPullDistance = distance;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = distance;
		mFooterContent.setLayoutParams(lp);
		invokeOnScrolling();
		// While loading, or with load-more off, the hint is left to updateFooterView.
		if (!mPullLoading && mEnablePullLoad) {
			mFooterHint.setText(distance > mPullLoadDelta ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/**
	 * 底部显示：可加载更多时显示“查看更多”（点击加载）或加载中；
	 * 不能加载更多时，若已知没有更多数据显示“没有更多数据了”，否则隐藏
	 */
	private void updateFooterView() {
		if (mEnablePullLoad) {
			mFooterContent.setVisibility(View.VISIBLE);
			if (mPullLoading) {
				mFooterProgressBar.setVisibility(View.VISIBLE);
				mFooterHint.setVisibility(View.INVISIBLE);
			} else {
				mFooterProgressBar.setVisibility(View.INVISIBLE);
				mFooterHint.setVisibility(View.VISIBLE);
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
			}
			// A fresh listener is set on each update; a tap starts load-more unless one is already
			// running.
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mPullLoading) {
						startLoadMore();
					}
				}
			});
		} else {
			mFooterView.setOnClickListener(null);
			mFooterView.setClickable(false);
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			// With load-more off, the footer hides while more data is still expected and shows the
			// no-more text once the owner reports none. WaybillListFragment passes the same
			// has-more flag to both setters, so for it a false flag always shows that text.
			if (mHaslistData) {
				mFooterContent.setVisibility(View.GONE);
			} else {
				mFooterContent.setVisibility(View.VISIBLE);
				mFooterHint.setVisibility(View.VISIBLE);
				mFooterHint.setText(R.string.xlistview_footer_hint_nulldata);
			}
		}
	}
}
