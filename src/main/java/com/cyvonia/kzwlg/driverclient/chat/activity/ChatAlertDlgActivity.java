/*
 * Shows the text passed in the msg extra and closes when the button is pressed.
 */
package com.cyvonia.kzwlg.driverclient.chat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;

/**
 * 提示框：显示"msg"，点确定关闭
 */
public class ChatAlertDlgActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView tv_msg = (TextView) findViewById(R.id.alert_message);
		// A missing extra yields null, which the TextView shows as empty text.
		tv_msg.setText(getIntent().getStringExtra("msg"));
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
