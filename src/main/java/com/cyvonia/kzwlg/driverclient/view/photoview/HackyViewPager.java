/*
 * A ViewPager whose two touch entry points catch an IllegalArgumentException from the superclass.
 * The exception is printed, and the event is reported as not handled instead of being thrown out
 * of the touch dispatch.
 */
package com.cyvonia.kzwlg.driverclient.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 浏览图片用的ViewPager：多指触摸时ViewPager可能抛出IllegalArgumentException，这里将其吞掉
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false here leaves the event to the pager's children for this call.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false reports the event as unconsumed, so it goes back up to the parent.
			return false;
		}
	}
}
