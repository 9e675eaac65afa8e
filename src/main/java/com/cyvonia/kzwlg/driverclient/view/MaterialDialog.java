/*
 * Provides the app-styled alert dialog, built from the dialog_material layout, with a title, a
 * message, an optional progress spinner and confirm and cancel buttons. The constructor looks up
 * the views and installs fixed click handlers on both buttons. These forward to whichever listener
 * was set most recently, so listeners can be set or replaced after construction. A supplied
 * listener takes over dismissal and must call dismiss itself for the dialog to close.
 */
package com.cyvonia.kzwlg.driverclient.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;

/**
 * 应用统一的提示对话框：标题、内容、确定与取消按钮
 * 
 * @ClassName: MaterialDialog
 * @Description: 按钮未设置监听时，点击只关闭对话框
 */
public class MaterialDialog extends Dialog {

	private TextView mTitleView;
	private TextView mMessageView;
	private ProgressBar mProgressBar;
	private Button mConfirmBtn;
	private Button mCancelBtn;
	private View mBtnDivider;

	private View.OnClickListener mConfirmListener;
	private View.OnClickListener mCancelListener;

	/**
	 * @param context
	 * @param cancelOnTouchOutside 点击对话框外部是否关闭
	 */
	public MaterialDialog(Context context, boolean cancelOnTouchOutside) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_material);
		// Controls whether a tap outside the dialog closes it.
		setCanceledOnTouchOutside(cancelOnTouchOutside);

		mTitleView = (TextView) findViewById(R.id.title);
		mMessageView = (TextView) findViewById(R.id.tv_content);
		mProgressBar = (ProgressBar) findViewById(R.id.pbar);
		mConfirmBtn = (Button) findViewById(R.id.dialog_btnconfirm);
		mCancelBtn = (Button) findViewById(R.id.dialog_btncancel);
		mBtnDivider = findViewById(R.id.divider_between_btns);

		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so a later setConfirmListener takes
				// effect without rebinding.
				if (mConfirmListener != null) {
					mConfirmListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
	}

	/** 标题为空时不显示标题栏 */
	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
		// A null or empty title hides the title view entirely.
		mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setMessage(String message) {
		mMessageView.setText(message);
	}

	public void setConfirmBtnText(String text) {
		mConfirmBtn.setText(text);
	}

	public void setCancelBtnText(String text) {
		mCancelBtn.setText(text);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		mConfirmListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	/** 隐藏取消按钮时，确定按钮占满整行 */
	public void setCancelBtnVisible(boolean visible) {
		mCancelBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The divider is toggled together with the cancel button so no stray separator remains.
		mBtnDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 内容左侧的进度圈 */
	public void setPbVisible(boolean visible) {
		mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 内容区的边距，单位dp */
	public void setContentPadding(int left, int top, int right, int bottom) {
		// Converts dp to px with rounding: at density 1.5, 16 dp gives 24.5, which truncates to 24
		// px.
		float density = getContext().getResources().getDisplayMetrics().density;
		View content = findViewById(R.id.contentLayout);
		content.setPadding((int) (left * density + 0.5f), (int) (top * density + 0.5f),
				(int) (right * density + 0.5f), (int) (bottom * density + 0.5f));
	}

	public void showDialog() {
		show();
	}
}
