/*
 * Attaches to an ImageView as its touch listener and passes every event to a GestureDetector.
 * Single taps go to onTap, which maps the drawable's bounds through the image matrix into view
 * coordinates. Taps inside that rectangle are reported to the listener as fractions of the
 * displayed image's width and height.
 */
package com.cyvonia.kzwlg.driverclient.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 挂在ImageView上，点击图片时通知OnPhotoTapListener，
 * 坐标为点击位置在图片上的相对位置（0~1）
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnPhotoTapListener {
		/**
		 * @param view 图片所在的ImageView
		 * @param x 点击处在图片宽度上的比例
		 * @param y 点击处在图片高度上的比例
		 */
		public void onPhotoTap(View view, float x, float y);
	}

	private ImageView mImageView;
	private OnPhotoTapListener mPhotoTapListener;
	private GestureDetector mGestureDetector;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true on down keeps the detector tracking the gesture, so it
						// can later report onSingleTapUp.
						return true;
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return onTap(e.getX(), e.getY());
					}
				});
		// Replaces any touch listener already set on the ImageView.
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's return value is returned to the view, so a consumed event does not reach
		// the ImageView's own onTouchEvent.
		return mGestureDetector.onTouchEvent(event);
	}

	/** 只有点在图片显示区域内才算点击图片 */
	private boolean onTap(float x, float y) {
		if (mPhotoTapListener == null) {
			return false;
		}
		RectF rect = getDisplayRect();
		if (rect == null || !rect.contains(x, y)) {
			return false;
		}
		// Example: for a displayed rect starting at left 100 and 400px wide, a tap at x=300 gives
		// (300-100)/400 = 0.5.
		mPhotoTapListener.onPhotoTap(mImageView, (x - rect.left) / rect.width(),
				(y - rect.top) / rect.height());
		return true;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			// With no drawable or no intrinsic size there is nothing to map, so taps are not
			// reported.
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		Matrix matrix = mImageView.getImageMatrix();
		if (matrix != null) {
			matrix.mapRect(rect);
		}
		// The image matrix works inside the padding, so the mapped rect is shifted by the padding
		// to match the touch coordinates.
		rect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
		return rect;
	}
}
