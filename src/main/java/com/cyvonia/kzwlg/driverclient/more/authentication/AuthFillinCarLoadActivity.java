/*
 * Screen where the user enters the vehicle load. It prefills the field from the "load" double
 * extra, checks the text on submit, and returns it with RESULT_OK. The back arrow closes the
 * screen without a result.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication;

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

/**
 * 车辆载重填写
 */
public class AuthFillinCarLoadActivity extends Activity {

	private ImageView img_title_back;
	private Button btn_submit;
	private EditText edt_l;
	/**
	 * Load passed in by the caller; 0 when the "load" extra is absent.
	 */
	private double l;
	private RelativeLayout lLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authfillinload);
		l = getIntent().getDoubleExtra("load", 0);
		initUI();
	}

	private void initUI() {
		img_title_back = (ImageView) findViewById(R.id.img_titleback);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		edt_l = (EditText) findViewById(R.id.edt_load);
		lLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		
		// Focus only swaps the background of the surrounding layout to show which field is active.
		edt_l.setOnFocusChangeListener(new LLayoutBgListener());
		btn_submit.setOnClickListener(new SubmitBtnClickListener());
		img_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only a positive load is prefilled, so 0 or a missing extra leaves the field empty.
		if (l > 0) {
			edt_l.setText(Helper.formatDouble(l));
		}
	}

	/** Parses the entered load; text that is not a number counts as 0. */
	private static double parseLoad(String lstr) {
		// Text such as "abc" yields 0, which the submit check rejects exactly like "0" or "-2".
		try {
			return Double.parseDouble(lstr);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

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

	private class SubmitBtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String lstr = edt_l.getText().toString();
			// An empty field and an unusable number get different toasts; for example "1.5"
			// passes, while "0" gets the second toast.
			if (TextUtils.isEmpty(lstr)) {
				Helper.displayToast(AuthFillinCarLoadActivity.this, "请输入车辆载重");
			} else if (parseLoad(lstr) <= 0) {
				Helper.displayToast(AuthFillinCarLoadActivity.this, "请输入正确的车辆载重");
			} else {
				Intent intent = new Intent();
				// The raw text is returned under "load", not the parsed double, so the caller
				// reads a String here although it passed a double in.
				intent.putExtra("load", lstr);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
