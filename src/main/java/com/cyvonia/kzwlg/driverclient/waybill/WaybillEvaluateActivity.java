/*
 * Collects two star ratings and an optional remark for the waybill passed under "data", then
 * submits them through EvaluateWaybillTask. On success it hands the filled EvaluateInfo back to
 * the caller. The handler given to the task hides the progress dialog on 100, returns the
 * evaluation and closes on 101, and toasts msg.obj on 13715. Submission is refused until both
 * rating bars are non-zero.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.waybill.task.EvaluateWaybillTask;

/**
 * 评价货主
 * 
 */
public class WaybillEvaluateActivity extends Activity {

	/**
	 * Values matched in mHandler's switch below.
	 */
	public static final int MSG_STOP_PROGRESS = 100;
	public static final int MSG_EVALUATE_SUCCESS = 101;

	private ProgressDialog progressDialog;
	private WaybillInfo waybillInfo;
	/**
	 * Created in onCreate and filled only on a valid submit; the same instance goes back in the
	 * result intent, so it holds the values last sent.
	 */
	private EvaluateInfo evaluate;

	private RatingBar rb_reliable; // 守信星级
	private RatingBar rb_attitude; // 态度星级
	private EditText edt_review;
	private Button btn_submit;
	private ImageView img_titleback;
	private RelativeLayout rl_title;

	private SJYZApp mApp;
	private LayoutProportion layoutProportion;

	/**
	 * Built with the single-argument constructor, so callbacks run on the thread that created the
	 * activity and may touch views and finish it.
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
				// The evaluation is returned under "data", the same key this screen reads its
				// waybill from.
				intent.putExtra("data", evaluate);
				setResult(RESULT_OK, intent);
				WaybillEvaluateActivity.this.finish();
				break;
			case 13715: // logic error
				showToast((String) msg.obj);
				break;
			default:
				break;
			}

			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_evaluate);
		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("data");
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		initUI();
		// create progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("处理中..");
		// Created after initUI; the submit handler is the first code that touches it.
		evaluate = new EvaluateInfo();
	}

	private void initUI() {
		rb_reliable = (RatingBar) findViewById(R.id.rb_reliable);
		rb_attitude = (RatingBar) findViewById(R.id.rb_attitude);
		edt_review = (EditText) findViewById(R.id.edt_review);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		rl_title = (RelativeLayout) findViewById(R.id.title);
		LayoutParams params = rl_title.getLayoutParams();
		// Adjusts the existing params in place so the title bar takes the app's proportional
		// height.
		params.height = layoutProportion.titleH;

		img_titleback.setOnClickListener(new BtnTitleBackOnClick());
		btn_submit.setOnClickListener(new BtnSubmitOnClick());
	}

	private void showToast(String msg) {
		if (msg != null) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private class BtnTitleBackOnClick implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			WaybillEvaluateActivity.this.finish();
		}
	}

	private class BtnSubmitOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Credit is checked first, so if both bars are at zero only the credit toast appears.
			if (Helper.isZero(rb_reliable.getRating())) {
				showToast("守信分值未评价");
			} else if (Helper.isZero(rb_attitude.getRating())) {
				showToast("态度分值未评价");
			} else {
				progressDialog.show();
				// Ratings are copied into evaluate, and the request below is built from evaluate's
				// getters rather than from the bars directly.
				evaluate.setCredit(rb_reliable.getRating());
				evaluate.setAttitude(rb_attitude.getRating());
				// The remark is trimmed and may be empty; only the two ratings are required.
				evaluate.setRemark(edt_review.getText().toString().trim());
				// 评价货主
				EvaluateWaybillTask task = new EvaluateWaybillTask(
						WaybillEvaluateActivity.this, mHandler, null);
				task.doRequest(waybillInfo.getRecid(), evaluate.getCredit(),
						evaluate.getAttitude(), evaluate.getRemark());
			}
		}

	}

}
