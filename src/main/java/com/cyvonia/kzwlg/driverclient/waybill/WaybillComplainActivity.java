/*
 * Lets the driver write a complaint about the waybill passed in the launching intent under "data",
 * shows a countdown of remaining characters out of 400 while typing, and submits the text through
 * ComplainWaybillTask. The task replies through mHandler. Code 100 hides the progress dialog. Code
 * 101 sets RESULT_OK and closes the screen. Code 13715 shows the text carried in msg.obj as a
 * toast.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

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
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.waybill.task.ComplainWaybillTask;

/**
 * 运单投诉
 *
 */
public class WaybillComplainActivity extends Activity {

	/**
	 * These values match the literals ComplainWaybillTask sends. It posts 100 first, then 101 when
	 * Helper.check accepts the server response.
	 */
	public static final int MSG_STOP_PROGRESS = 100;
	public static final int MSG_COMPLAIN_SUCCESS = 101;

	private ProgressDialog progressDialog;
	private WaybillInfo waybillInfo;

	private SJYZApp mApp;
	private LayoutProportion layoutProportion;

	private EditText edt_content;
	private Button btn_submit;
	private ImageView img_titleback;
	private RelativeLayout rl_title;
	private TextView tv_submit;
	private TextView tv_restLength;

	/**
	 * Character budget behind the countdown label; rest_Length is recomputed from it on every text
	 * change.
	 */
	private final int MAX_LENGTH = 400;
	private int rest_Length = MAX_LENGTH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_complain);
		// Read as a serialized extra; initUI and the submit handler both dereference it, so the
		// caller must supply "data".
		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("data");
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		initUI();
		// create progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("处理中..");

	}

	private void initUI() {
		edt_content = (EditText) findViewById(R.id.edt_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		rl_title = (RelativeLayout) findViewById(R.id.title);
		// Sets the height on the existing params object in place, sizing the title bar from the
		// app's layout proportion.
		LayoutParams params = rl_title.getLayoutParams();
		params.height = layoutProportion.titleH;
		// The hint names the enterprise only when enterprise info exists and its name is
		// non-empty; otherwise a generic wording is used.
		if(waybillInfo.getEnterpriseInfo() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getName())){
			edt_content.setHint("请发表您对"+waybillInfo.getEnterpriseInfo().getName()+"的投诉意见...");
		}else {
			edt_content.setHint("请发表您对企业的投诉意见...");
		}

		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_restLength = (TextView) findViewById(R.id.tv_counthint);
		tv_restLength.setText(String.valueOf(MAX_LENGTH));

		img_titleback.setOnClickListener(new BtnTitleBackOnClick());

		edt_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Measured from the whole field rather than the change counts. With 395 characters
				// the label shows 5. At 410 the value is -10, so the label keeps its last
				// non-negative number.
				rest_Length = MAX_LENGTH - edt_content.getText().length();
				if (rest_Length >= 0) {
					tv_restLength.setText(String.valueOf(rest_Length));// 显示剩余字符长度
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

		// Submission is wired to tv_submit, not btn_submit.
		tv_submit.setOnClickListener(new BtnSubmitOnClick());
	}

	/**
	 * Built with the single-argument constructor, so messages run on the thread that created the
	 * activity, which lets the callbacks touch views and call finish.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_STOP_PROGRESS:
					Helper.hideProgress(progressDialog, WaybillComplainActivity.this);
					break;
				case MSG_COMPLAIN_SUCCESS:
					Intent intent = new Intent();
					// The result intent carries no extras; the caller only learns that the
					// complaint went through.
					setResult(RESULT_OK, intent);
					WaybillComplainActivity.this.finish();
					break;
				// Failure code sent by the task, with the reason text in msg.obj; a null reason
				// shows no toast.
				case 13715: // logic error
					showToast((String) msg.obj);
					break;
				default:
					break;
			}

			return true;
		}
	});

	private void showToast(String msg) {
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private class BtnTitleBackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			WaybillComplainActivity.this.finish();
		}
	}

	private class BtnSubmitOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String content = edt_content.getText().toString();
			// Only an empty field is rejected; whitespace-only text passes and is submitted as is.
			if (TextUtils.isEmpty(content)) {
				showToast("内容不可为空");
			} else {
				// Shown before the request starts and hidden only when the task posts code 100
				// back to mHandler.
				progressDialog.show();
				// 提交投诉
				ComplainWaybillTask task = new ComplainWaybillTask(
						WaybillComplainActivity.this, mHandler, null);
				// Sends the waybill's recid and the raw, untrimmed content; a null tasks map was
				// passed to the task above.
				task.dorequest(waybillInfo.getRecid(), content);
			}
		}

	}

}
