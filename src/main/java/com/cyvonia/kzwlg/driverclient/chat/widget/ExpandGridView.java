/*
 * A GridView that measures itself at the full height of all its rows instead of scrolling
 * internally, so an enclosing ScrollView does all the scrolling.
 */
package com.cyvonia.kzwlg.driverclient.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容高度展开的GridView，可放在ScrollView中
 */
public class ExpandGridView extends GridView {

	public ExpandGridView(Context context) {
		super(context);
	}

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size lets the grid take as much height as its content needs.
		// The value is shifted right by two because the top two bits of a measure spec hold the
		// mode, which leaves the largest size a spec can carry.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
