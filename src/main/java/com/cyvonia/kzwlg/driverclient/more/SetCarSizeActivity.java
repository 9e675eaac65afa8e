/*
 * Lets the user enter a vehicle length and returns it to the calling activity. The incoming
 * "sizelength" extra, read as a double, prefills the field when positive. The submit listener
 * validates the text and, on success, finishes with RESULT_OK under the same key. The remaining
 * listeners only swap the field's background on focus and close the screen from the back icon.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.util.Helper;

public class SetCarSizeActivity extends Activity {
	private EditText edt_l;
	private Button btn_submit;
	private ImageView img_title_back;
	private RelativeLayout lLayout;
	private double l;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifycar_lwh);
		// A missing extra gives 0, which leaves the field empty, since only values above 0 are
		// written into it at the end of onCreate.
		l = getIntent().getDoubleExtra("sizelength", 0);

		img_title_back = (ImageView) findViewById(R.id.img_titleback);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		edt_l = (EditText) findViewById(R.id.edt_long);
		
		lLayout = (RelativeLayout) findViewById(R.id.longLayout);

		edt_l.setOnFocusChangeListener(new LLayoutBgListener());
		
		btn_submit.setOnClickListener(new SubmitBtnClickListener());

		img_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		if (l > 0) {
			edt_l.setText(Helper.formatDouble(l));
		} 
	}

	/**
	 * Unparsable text maps to 0 so the single "<= 0" check rejects it along with zero and
	 * negatives: "abc" becomes 0 and is rejected, "-2" is rejected, "4.2" is accepted.
	 */
	private double parseLength(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// 输入框焦点变化更换样式
	private class LLayoutBgListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				lLayout.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				lLayout.setBackgroundResource(R.drawable.edt_bg_n);
			}
		}
	}

	// 提交按钮点击
	private class SubmitBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String lstr = edt_l.getText().toString();
			// An empty field gets its own prompt before parsing is tried.
			if (TextUtils.isEmpty((lstr))) {
				Helper.displayToast(SetCarSizeActivity.this, "请输入车辆长度");
			} else if (parseLength(lstr) <= 0) {
				Helper.displayToast(SetCarSizeActivity.this, "请输入正确的车辆长度");
			} else {
				Intent intent = new Intent();
				// The extra holds the raw typed string, not the parsed double, so the caller must
				// read it with getStringExtra even though this screen reads its input with
				// getDoubleExtra.
				intent.putExtra("sizelength", lstr);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}
 
}
