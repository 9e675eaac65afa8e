/*
 * Draws a fixed strip of 27 entries, A to Z and then #, spaced evenly down the view. On touch it
 * maps the finger's Y position to one entry and scrolls the attached ListView to that section.
 * setListView must have been called, and the list's adapter, possibly wrapped for header views,
 * must implement SectionIndexer; the entry's first character is passed as the section. Without
 * either, touches are still consumed but nothing scrolls.
 */
package com.cyvonia.kzwlg.driverclient.chat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.cyvonia.kzwlg.driverclient.R;

/**
 * 联系人列表右侧的字母索引条，按下某个字母时列表跳到该字母分组
 * （列表的适配器需实现SectionIndexer，getPositionForSection按首字母的字符码查找）
 */
public class Sidebar extends View {

	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;

	public Sidebar(Context context) {
		this(context, null);
	}

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(getResources().getColor(R.color.widget_sidebar_text));
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 times scaledDensity converts 12sp to pixels, so the letter size follows the user's
		// font-size setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each entry gets an equal slice of the height; for example, a 540px tall view gives 20px
		// per entry.
		float itemHeight = getHeight() / (float) SECTIONS.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < SECTIONS.length; i++) {
			// The baseline is the bottom of the slice minus half of the space the text leaves free
			// in it. For example, with a 20px slice and 12px text, the first letter's baseline is
			// at 20 - 4 = 16.
			canvas.drawText(SECTIONS[i], x, itemHeight * (i + 1) - (itemHeight - mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Y is divided by the slice height; for example, with 20px slices, y = 65 gives index
			// 3, which is "D". The clamping handles a finger that has moved above or below the
			// view.
			int index = (int) (event.getY() / (getHeight() / (float) SECTIONS.length));
			if (index < 0) {
				index = 0;
			} else if (index >= SECTIONS.length) {
				index = SECTIONS.length - 1;
			}
			scrollToSection(SECTIONS[index]);
			return true;
		// Returning true for DOWN keeps the following MOVE events coming to this view. UP and
		// CANCEL are consumed without scrolling.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** 按字母的字符码取分组第一行（适配器约定），列表定位到该行 */
	private void scrollToSection(String letter) {
		if (mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		int headerCount = 0;
		if (adapter instanceof HeaderViewListAdapter) {
			// Header views shift every adapter position, so their count is remembered here and
			// added back before setSelection.
			headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		// The character code is passed, for example 65 for "A", not the index into SECTIONS. The
		// adapter has to interpret its argument that way.
		int position = ((SectionIndexer) adapter).getPositionForSection(letter.charAt(0));
		// A negative position leaves the list where it is. Otherwise, with one header and a
		// section starting at 5, for example, setSelection(6) is called.
		if (position >= 0) {
			mListView.setSelection(position + headerCount);
		}
	}
}
