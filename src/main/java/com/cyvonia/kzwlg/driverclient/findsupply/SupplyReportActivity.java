/*
 * Screen where the driver writes a report about one supply, which arrives as a serialized
 * SupplyInfo under the "goods" intent extra. The text box keeps a live count of characters left
 * out of MAX_LENGTH. Submit shows the progress dialog and hands the trimmed text and the supply's
 * rec id to SupplyReportTask, which reports back only through mHandler. The handler hides the
 * dialog, shows failure text, or on success returns RESULT_OK to the caller and closes the screen.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.task.SupplyReportTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

public class SupplyReportActivity extends Activity {
	private SJYZApp mApp;
	private ProgressDialog progressDialog;
	private LayoutProportion layoutProportion;

	private SupplyInfo supplyInfo;

	private RelativeLayout rl_title;
	private ImageView img_titleback;
	private TextView tv_submit;

	private EditText edt_content;
	private final int MAX_LENGTH = 400;
	/**
	 * Refreshed on every edit as MAX_LENGTH minus the current text length, so it goes negative
	 * once the text is longer than 400 characters.
	 */
	private int rest_Length = MAX_LENGTH;
	private TextView tv_restLength;

	public static final int MSG_STOP_PROGRESS = 100;
	public static final int MSG_REPORT_SUCCESS = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supply_report);

		// Read before any click can happen, because the submit handler takes the rec id from it.
		supplyInfo = (SupplyInfo) getIntent().getSerializableExtra("goods");

		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();

		// Must come after layoutProportion is set, since initUI sizes the title bar from its
		// titleH.
		initUI();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("处理中..");

	}

	private void initUI() {
		edt_content = (EditText) findViewById(R.id.edt_content);

		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;
		tv_submit = (TextView) findViewById(R.id.tv_submit);

		tv_restLength = (TextView) findViewById(R.id.tv_counthint);
		tv_restLength.setText(String.valueOf(MAX_LENGTH));

		img_titleback.setOnClickListener(new BtnTitleBackOnClick());
		edt_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The length is read from the field itself, not from the callback arguments. For
				// example, 37 characters give 363.
				rest_Length = MAX_LENGTH - edt_content.getText().length();
				// Above 400 characters the label keeps its last non-negative value instead of
				// showing a negative count.
				if (rest_Length >= 0) {
					tv_restLength.setText(String.valueOf(rest_Length));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tv_submit.setOnClickListener(new BtnSubmitOnClick());
	}

	/**
	 * Created while the activity is constructed, so it runs on that thread's looper.
	 * SupplyReportTask's messages therefore reach the views on the UI thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STOP_PROGRESS:
				Helper.hideProgress(progressDialog, SupplyReportActivity.this);
				break;
			case MSG_REPORT_SUCCESS:
				Intent intent = new Intent();
				SupplyReportActivity.this.setResult(RESULT_OK, intent);

				SupplyReportActivity.this.finish();
				break;

			// failure message carrying a text to show
			case 13715:
				// msg.obj must be a String or null; a null text is dropped by showToast.
				showToast((String) msg.obj);
				break;
			default:
				break;
			}

			// Every message, including unknown codes, counts as handled.
			return true;
		}
	});

	private void showToast(String msg) {
		if (msg != null)
			T.showShort(SupplyReportActivity.this, msg);
	}

	private class BtnTitleBackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SupplyReportActivity.this.finish();
		}
	}

	private class BtnSubmitOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Trimming means whitespace-only input counts as empty and is refused without any
			// request.
			String content = edt_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				showToast("内容不可为空");
				return;
			}

			progressDialog.show();
			// The dialog is not hidden here. It stays up until the task sends MSG_STOP_PROGRESS.
			new SupplyReportTask(SupplyReportActivity.this, mHandler, null)
					.doRequest(supplyInfo.getRecId(), content);
		}
	}
}
