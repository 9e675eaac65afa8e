/*
 * Collects a rating for one waybill: two star ratings and an optional text review, sent with the
 * waybill's recid through EvaluateWaybillTask. Replies arrive as messages on mHandler. A stop
 * message hides the progress dialog, and a success message returns the filled EvaluateInfo to the
 * caller and closes the screen. Message 13715 shows its String payload as a toast.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.task.EvaluateWaybillTask;

/**
 * @description 运单评价
 *
 */
public class WaybillEvaluateActivity extends Activity {

	private LayoutProportion layoutProportion;
	private ProgressDialog progressDialog;

	/**
	 * Read from the "data" extra in onCreate. Its recid identifies the waybill when the rating is
	 * submitted.
	 */
	private WaybillInfo waybillInfo;
	private RatingBar rb_reliable;
	private RatingBar rb_attitude;
	private EditText edt_review;
	/**
	 * One object per screen, filled on each submit and returned to the caller on success.
	 */
	private EvaluateInfo evaluate;

	/**
	 * The what codes handled by mHandler below.
	 */
	public static final int MSG_STOP_PROGRESS = 100;
	public static final int MSG_EVALUATE_SUCCESS = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_evaluate);

		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("data");
		SJYZApp mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		initUI();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("处理中..");
		evaluate = new EvaluateInfo();
	}

	private void initUI() {
		rb_reliable = (RatingBar) findViewById(R.id.rb_reliable);
		rb_attitude = (RatingBar) findViewById(R.id.rb_attitude);
		edt_review = (EditText) findViewById(R.id.edt_review);
		Button btn_submit = (Button) findViewById(R.id.btn_submit);

		// 标题栏
		ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;
		img_titleback.setOnClickListener(new BtnTitleBackOnClick());
		btn_submit.setOnClickListener(new BtnSubmitOnClick());
	}

	// ===========================单击事件===============================================
	// 标题栏返回键事件
	private class BtnTitleBackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	// 提交事件
	private class BtnSubmitOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A rating that Helper.isZero accepts as zero blocks the submission, and a toast names
			// the missing score. The reliability bar is checked first, then the attitude bar.
			if(Helper.isZero(rb_reliable.getRating())) {
				showToast("守信分值未评价");
			} else if(Helper.isZero(rb_attitude.getRating())) {
				showToast("态度分值未评价");
			} else {
				// The dialog is shown before the request and is hidden only when MSG_STOP_PROGRESS
				// arrives.
				progressDialog.show();
				evaluate.setCredit(rb_reliable.getRating());
				evaluate.setAttitude(rb_attitude.getRating());
				evaluate.setRemark(edt_review.getText().toString().trim());
				
				// The values are read back from evaluate, so the request and the returned result
				// carry the same ratings and the same trimmed remark.
				new EvaluateWaybillTask(WaybillEvaluateActivity.this, mHandler, null).doRequest(
						waybillInfo.getRecid(), evaluate.getCredit(),
						evaluate.getAttitude(), evaluate.getRemark());
			}
		}
	}

	/**
	 * The callback returns true for every message, so the Handler's own handleMessage never runs.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STOP_PROGRESS:
				Helper.hideProgress(progressDialog, WaybillEvaluateActivity.this);
				break;

			case MSG_EVALUATE_SUCCESS:
				Intent intent = new Intent();
				// The result goes back under the same "data" key that was used for the incoming
				// waybill.
				intent.putExtra("data", evaluate);
				setResult(RESULT_OK, intent);
				finish();
				break;
				
			case 13715:
				showToast((String) msg.obj);
				break;
			}
			return true;
		}
	});
	
	private void showToast(String msg) {
		// A null message is skipped, for example a 13715 message whose obj is null.
		if (msg != null) {
			T.showShort(this, msg);
		}
	}

}
