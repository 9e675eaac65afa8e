/*
 * Base for the chat screens: sizes a title bar from the app's layout proportion and closes the
 * screen from a view click.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;

/**
 * 聊天页面的基类：按屏幕比例设置标题栏高度，返回
 */
public class BaseActivity extends Activity {

	/**
	 * 设置标题栏高度
	 */
	public void setTitleLayoutH(RelativeLayout titleLayout, LayoutProportion proportion) {
		// Sets the height on the existing params object, so the title layout must already have
		// layout params.
		titleLayout.getLayoutParams().height = proportion.titleH;
	}

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}
}
