/*
 * Shows the insurance clauses, opens each clause text in LawWebViewActivity, and lets the user
 * continue only after ticking the agreement box. Continuing picks a waybill first when none was
 * passed in, or goes straight to FillInPolicyFragmentActivity for the given one, loading its
 * existing policy when it has a recid. Both paths use request code 211, and a successful result
 * closes this screen with RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.insurance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.more.LawWebViewActivity;
import com.cyvonia.kzwlg.driverclient.util.T;

/**
 * 保险条款声明界面
 */
public class InsuranceClausesActivity extends Activity {

	// 永久的Application
	public SJYZApp app;
	private LayoutProportion layoutProportion;// 记录各个布局应有的高宽的类
	// 标题上的按钮
	private ImageView img_titleback;// 返回按钮
	private RelativeLayout rl_title;

	private Button btn_insure;
	private Button btn_insure_full;
	private Button btn_abandon;
	private CheckBox cb_readagree;
	private TextView tv_readagree;

	private RelativeLayout rl_insurelawInfo;
	private RelativeLayout rl_claimsInfo;
	private RelativeLayout rl_transportInfo;
	private RelativeLayout rl_casualtyInfo;
	private RelativeLayout rl_uninsureInfo;

	// 不为空时,直接为此运单填写保单
	private WaybillInfo waybillInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance_clauses);
		app = SJYZApp.getInstance();
		layoutProportion = app.getProportion();
		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("waybill");
		initView();
	}

	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_top);
		rl_title.getLayoutParams().height = layoutProportion.titleH;

		rl_insurelawInfo = (RelativeLayout) findViewById(R.id.rl_insurelawInfo);
		rl_claimsInfo = (RelativeLayout) findViewById(R.id.rl_claimsInfo);
		rl_transportInfo = (RelativeLayout) findViewById(R.id.rl_transportInfo);
		rl_casualtyInfo = (RelativeLayout) findViewById(R.id.rl_casualtyInfo);
		rl_uninsureInfo = (RelativeLayout) findViewById(R.id.rl_uninsureInfo);
		tv_readagree = (TextView) findViewById(R.id.tv_readagree);
		cb_readagree = (CheckBox) findViewById(R.id.cb_readagree);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		btn_insure = (Button) findViewById(R.id.btn_insure);
		btn_insure_full = (Button) findViewById(R.id.btn_insure_full);
		btn_abandon = (Button) findViewById(R.id.btn_abandon);

		rl_insurelawInfo.setOnClickListener(new LawsLayoutOnClick());
		rl_claimsInfo.setOnClickListener(new LawsLayoutOnClick());
		rl_transportInfo.setOnClickListener(new LawsLayoutOnClick());
		rl_casualtyInfo.setOnClickListener(new LawsLayoutOnClick());
		rl_uninsureInfo.setOnClickListener(new LawsLayoutOnClick());

		tv_readagree.setOnClickListener(new ChangeReadAgreeOnClick());
		img_titleback.setOnClickListener(new View.OnClickListener() {//返回

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the full-width insure button is shown and given a listener; btn_insure and
		// btn_abandon are hidden and get no click handler here.
		btn_insure_full.setVisibility(View.VISIBLE);
		btn_insure.setVisibility(View.GONE);
		btn_abandon.setVisibility(View.GONE);
		btn_insure_full.setOnClickListener(new InsureWaybillOnClick());
	}

	/**
	 * Each clause row passes a fixed intent_mode to LawWebViewActivity: transport 5, casualty 6,
	 * insurance law 7, uninsured 8, claims 9. A view with any other id starts it with no mode.
	 */
	private class LawsLayoutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(InsuranceClausesActivity.this, LawWebViewActivity.class);
			switch (v.getId()) {
			case R.id.rl_transportInfo:
				intent.putExtra("intent_mode", 5);
				break;
			case R.id.rl_casualtyInfo:
				intent.putExtra("intent_mode", 6);
				break;
			case R.id.rl_insurelawInfo:
				intent.putExtra("intent_mode", 7);
				break;
			case R.id.rl_uninsureInfo:
				intent.putExtra("intent_mode", 8);
				break;
			case R.id.rl_claimsInfo:
				intent.putExtra("intent_mode", 9);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled child leaves this screen open; FillInPolicyFragmentActivity returns
		// RESULT_CANCELED when its form is abandoned, so the user comes back here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// An intent_action of 120 returns the waybill recid as waybill_id, which needs this
			// screen to have been opened with a waybill; any other value, including the -1 used
			// when the extra is missing, returns an empty intent. Both close this screen.
			case 210:
				int code = data.getIntExtra("intent_action", -1);
				if (code == 120) {
					Intent intent = new Intent();
					intent.putExtra("waybill_id", waybillInfo.getRecid());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intentCancelPay = new Intent();
					setResult(RESULT_OK, intentCancelPay);
					finish();
				}
				break;
			// 211 covers both the waybill picker and the policy form; a completed policy's
			// insurance extra is not forwarded, the caller only gets RESULT_OK with an empty
			// intent.
			case 211:
				Intent intentCancelPay = new Intent();
				setResult(RESULT_OK, intentCancelPay);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is caught on key down before any view sees it and closes with no result set, so the
		// caller receives RESULT_CANCELED.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private class InsureWaybillOnClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// The agreement box is the only gate; without it a toast asks the user to read and
			// agree first.
			if (cb_readagree.isChecked()) {
				if (waybillInfo == null) {
					Intent intent = new Intent();
					intent.setClass(InsuranceClausesActivity.this, ChooseInsuredWaybillActivity.class);
					startActivityForResult(intent, 211);
				} else {
					Intent intent = new Intent();
					intent.setClass(InsuranceClausesActivity.this, FillInPolicyFragmentActivity.class);
					intent.putExtra("waybill", waybillInfo);
					// insuranceid is added only when the waybill already carries a policy with a
					// non-empty recid, which makes the form load that policy instead of prefilling
					// a new one.
					if (waybillInfo != null && waybillInfo.getInsurance() != null && !TextUtils.isEmpty(waybillInfo.getInsurance().getRecid())) {
						intent.putExtra("insuranceid", waybillInfo.getInsurance().getRecid());
					}
					startActivityForResult(intent, 211);
				}
			} else {
				T.showShort(InsuranceClausesActivity.this, "请先阅读并同意以上条款");
			}
		}
	}

	/**
	 * Lets a tap on the label text flip the check box's current state as well.
	 */
	private class ChangeReadAgreeOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (cb_readagree.isChecked()) {
				cb_readagree.setChecked(false);
			} else {
				cb_readagree.setChecked(true);
			}
		}
	}
}
