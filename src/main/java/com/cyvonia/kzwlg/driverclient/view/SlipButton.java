/*
 * Draws an on/off switch as a rounded track in one of two colours, with a white knob at the right
 * when on and at the left when off. A click flips the state through setStatus, and setStatus
 * redraws the view and reports the new value to the OnChangedListener.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyvonia.kzwlg.driverclient.R;

/**
 * 开关按钮：点击切换开/关，状态改变（含setStatus）时通知OnChangedListener
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		public void OnChanged(boolean checkState);
	}

	private boolean mStatus = false;
	private OnChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With the view clickable, View's own touch handling calls performClick on a tap, which is
		// how taps reach the toggle.
		setClickable(true);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	/** 设置开关状态，并通知监听 */
	public void setStatus(boolean status) {
		mStatus = status;
		invalidate();
		// The listener is called on every setStatus, including calls that set the value it already
		// had.
		if (mListener != null) {
			mListener.OnChanged(mStatus);
		}
	}

	public boolean getStatus() {
		return mStatus;
	}

	@Override
	public boolean performClick() {
		setStatus(!mStatus);
		// The state is flipped and the change listener called before super.performClick runs any
		// OnClickListener.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50x28dp, and resolveSize lets an exact or smaller size from the
		// parent win.
		int w = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
		int h = resolveSize((int) (28 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float radius = h / 2f;
		mPaint.setColor(getResources().getColor(mStatus ? R.color.widget_slip_on : R.color.widget_slip_off));
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// 滑块：开在右，关在左
		mPaint.setColor(0xFFFFFFFF);
		float cx = mStatus ? w - radius : radius;
		// The knob centre sits one radius in from the edge, and the radius is reduced by 3px so a
		// 3px ring of track colour shows around it.
		canvas.drawCircle(cx, radius, radius - 3, mPaint);
	}
}
