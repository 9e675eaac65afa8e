/*
 * Makes a single-line TextView that scrolls its text as an endless marquee without needing input
 * focus.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 单行跑马灯文字，不需要获得焦点即可滚动
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		this(context, null);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee indefinitely.
		setMarqueeRepeatLimit(-1);
	}

	// 跑马灯只在有焦点时滚动，这里始终视为有焦点
	@Override
	public boolean isFocused() {
		return true;
	}
}
