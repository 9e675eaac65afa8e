/*
 * Shows a small oval badge with white text at the top-right corner of a target view; it starts
 * hidden, and show() and hide() toggle it. The constructor styles the badge with density-scaled
 * padding and minimum size, then attachTo inserts it. A RelativeLayout or FrameLayout target
 * receives the badge directly. Any other target is swapped out of its parent for a new FrameLayout
 * that holds both the target and the badge, keeping the target's index and layout params.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;

/**
 * 显示在目标控件右上角的数字角标，初始隐藏，show()/hide()切换
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding: at density 2.0, 4 dp gives 8.5, which truncates to 8
		// px.
		int padding = (int) (4 * density + 0.5f);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER);
		setTextColor(0xFFFFFFFF);
		setMinWidth((int) (16 * density + 0.5f));
		setMinHeight((int) (16 * density + 0.5f));
		ShapeDrawable bg = new ShapeDrawable(new OvalShape());
		bg.getPaint().setColor(getResources().getColor(R.color.widget_badge_bg));
		setBackgroundDrawable(bg);
		// The badge is hidden until show() is called.
		setVisibility(View.GONE);
		attachTo(target);
	}

	/** 目标是RelativeLayout/FrameLayout时角标直接放进其右上角，否则用FrameLayout包住目标控件 */
	private void attachTo(View target) {
		if (target instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Both rules together pin the badge to the layout's top-right corner.
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((RelativeLayout) target).addView(this, lp);
			return;
		}
		if (target instanceof FrameLayout) {
			((FrameLayout) target).addView(this, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.RIGHT));
			return;
		}
		// A null target, or one that has no ViewGroup parent, leaves the badge unattached.
		if (target == null || !(target.getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();
		// The index and params are read before removal so the wrapper takes exactly the target's
		// slot and size in the parent.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);

		FrameLayout container = new FrameLayout(getContext());
		parent.addView(container, index, lp);
		// The target fills the wrapper, so its visible size is unchanged and the badge overlays
		// its corner.
		container.addView(target, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
