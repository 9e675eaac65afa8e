/*
 * Title-less dialog with up to three image previews and confirm and cancel buttons. The
 * constructor inflates the layout and wires both buttons. A caller fills and shows the image views
 * and their containers through the getters, registers its own listeners and then calls showDialog.
 * A button without a listener just dismisses the dialog; a listener that is set replaces this, so
 * it must dismiss the dialog itself if the dialog should close.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvonia.kzwlg.driverclient.R;

/**
 * 图片上传失败对话框：最多预览三张失败的图片（默认隐藏，由调用方设置并显示），
 * 确定重新上传，取消关闭
 */
public class ReUploadDialog extends Dialog {

	private ImageView img_1;
	private ImageView img_2;
	private ImageView img_3;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;

	private View.OnClickListener mConfirmListener;
	private View.OnClickListener mCancelListener;

	/**
	 * @param context
	 * @param cancelOnTouchOutside 点击对话框外部是否关闭
	 */
	public ReUploadDialog(Context context, boolean cancelOnTouchOutside) {
		super(context);
		// The no-title feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_reuploadpic);
		setCanceledOnTouchOutside(cancelOnTouchOutside);

		img_1 = (ImageView) findViewById(R.id.img_1);
		img_2 = (ImageView) findViewById(R.id.img_2);
		img_3 = (ImageView) findViewById(R.id.img_3);
		layout1 = (LinearLayout) findViewById(R.id.picLayout1);
		layout2 = (LinearLayout) findViewById(R.id.picLayout2);
		layout3 = (LinearLayout) findViewById(R.id.picLayout3);

		findViewById(R.id.dialog_btnconfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The custom listener runs instead of dismiss, not in addition to it.
				if (mConfirmListener != null) {
					mConfirmListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		findViewById(R.id.dialog_btncancel).setOnClickListener(new View.OnClickListener() {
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

	public ImageView getImg_1() {
		return img_1;
	}

	public ImageView getImg_2() {
		return img_2;
	}

	public ImageView getImg_3() {
		return img_3;
	}

	public LinearLayout getLayout1() {
		return layout1;
	}

	public LinearLayout getLayout2() {
		return layout2;
	}

	public LinearLayout getLayout3() {
		return layout3;
	}

	/**
	 * May be set before or after showing, since the button handler reads the field at tap time.
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		mConfirmListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	public void showDialog() {
		show();
	}
}
