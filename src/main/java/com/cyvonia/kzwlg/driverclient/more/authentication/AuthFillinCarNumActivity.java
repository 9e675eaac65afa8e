/*
 * Screen for entering a licence plate in two parts: a province abbreviation chosen on another
 * screen, and the remaining characters typed here. Both parts arrive and leave through the
 * INTENT_CARNUM_NO_SNAME and INTENT_SNAME extras. Tapping the location row starts
 * SelectProAbbActivity with CAR_PROVINCE, and its answer is taken in onActivityResult. While the
 * user types, a text watcher rewrites the field to digits and letters in upper case. Submit
 * requires an abbreviation and a plate that Helper.isCarNum accepts, then returns both parts with
 * RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.SelectProAbbActivity;
import com.cyvonia.kzwlg.driverclient.more.bean.ProvinceData;
import com.cyvonia.kzwlg.driverclient.util.Helper;

/**
 * 车牌填写
 */
public class AuthFillinCarNumActivity extends Activity {
	private TextView tv_sname;
	private EditText edt_carNum;
	private Button btn_submit;
	private ImageView img_titleback;
	private RelativeLayout carNumLayout, carLocLayout;

	public static final String INTENT_CARNUM_NO_SNAME = "intent_carNum_no_sname";
	public static final String INTENT_SNAME = "intent_sname";
	private String carNum;
	/**
	 * Stays null or empty until the intent supplies an abbreviation or the picker returns one;
	 * submit refuses while it is empty.
	 */
	private String sNameStr = null; // 缩写
	private final String TOAST_CARNUM_ERROR = "请输入正确的车牌号码";
	private final String TOAST_SNAME_ERROR = "请选择车辆注册地";

	/**
	 * Request code for the province picker; it must match the case in onActivityResult.
	 */
	private final int CAR_PROVINCE = 101;// 车牌缩写

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_fillincarnum);
		carNum = getIntent().getStringExtra(INTENT_CARNUM_NO_SNAME);
		sNameStr = getIntent().getStringExtra(INTENT_SNAME);
		initUI();
	}

	private void initUI() {
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_sname = (TextView) findViewById(R.id.tv_sname);
		edt_carNum = (EditText) findViewById(R.id.edt_carNum);
		carNumLayout = (RelativeLayout) findViewById(R.id.carNumLayout);
		carLocLayout = (RelativeLayout) findViewById(R.id.carLocLayout);

		edt_carNum.setOnFocusChangeListener(new CarNumLayoutBgListener());
		edt_carNum.addTextChangedListener(new CarNumWatcherListener());
		btn_submit.setOnClickListener(new SubmitClickListener());
		carLocLayout.setOnClickListener(new ChooseProvinceListener());

		// The watcher was attached above, so this setText also runs it, and prefilled lowercase
		// text is upper-cased at once.
		if (!TextUtils.isEmpty(carNum)) {
			edt_carNum.setText(carNum);
		}
		if (!TextUtils.isEmpty(sNameStr)) {
			tv_sname.setText(sNameStr);
		}
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideKeyboard(AuthFillinCarNumActivity.this, edt_carNum);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker is ignored, which keeps the abbreviation shown before.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAR_PROVINCE:
				// Only the abbreviation of the ProvinceData that the picker put under
				// "province_data" is kept.
				ProvinceData provinceData = (ProvinceData) data.getSerializableExtra("province_data");
				sNameStr = provinceData.getProvinceAbbreviation();
				tv_sname.setText(sNameStr);
				break;
			}
		}
	}

	private class CarNumLayoutBgListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				carNumLayout.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				carNumLayout.setBackgroundResource(R.drawable.edt_bg_n);
			}
		}
	}

	private class CarNumWatcherListener implements TextWatcher {
		/**
		 * Set in onTextChanged and corrected in afterTextChanged, so it always holds the latest
		 * full text of the field.
		 */
		private String currentCarNum;

		@Override
		public void afterTextChanged(Editable s) {
			// setText inside afterTextChanged runs this watcher again. Each pass either filters or
			// upper-cases, and the rewriting stops once the text is only digits and letters with
			// no lowercase. For example, typing "ab1" sets "AB1", and the next pass changes
			// nothing.
			if (!TextUtils.isEmpty(currentCarNum)) {
				if (!Helper.isOnlyDigitLetter(currentCarNum)) {
					currentCarNum = Helper.filterOnlyDigitLetter(currentCarNum);
					edt_carNum.setText(currentCarNum);
					try {
						// setText puts the cursor back at the start, so it is moved to the end to
						// let typing continue.
						edt_carNum.setSelection(currentCarNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (Helper.isContainsLowercase(currentCarNum)) {
					currentCarNum = currentCarNum.toUpperCase();
					edt_carNum.setText(currentCarNum);
					try {
						edt_carNum.setSelection(currentCarNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			currentCarNum = s.toString();
		}
	}

	private class ChooseProvinceListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the picker screen covers this one.
			Helper.hideKeyboard(AuthFillinCarNumActivity.this, edt_carNum);
			Intent intent = new Intent(AuthFillinCarNumActivity.this, SelectProAbbActivity.class);
			intent.putExtra("list_type", 1);
			startActivityForResult(intent, CAR_PROVINCE);
		}
	}

	private class SubmitClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the typed part is trimmed. The abbreviation is checked first, so its toast wins
			// when both parts are wrong.
			carNum = edt_carNum.getText().toString().trim();
			if (TextUtils.isEmpty(sNameStr)) {
				Helper.displayToast(AuthFillinCarNumActivity.this, TOAST_SNAME_ERROR);
			} else if (!Helper.isCarNum(carNum)) {
				Helper.displayToast(AuthFillinCarNumActivity.this, TOAST_CARNUM_ERROR);
			} else {
				Intent intent = new Intent();
				// The plate goes back without the abbreviation, under the same key used for
				// prefilling, so the caller can pass both parts back unchanged next time.
				intent.putExtra(INTENT_CARNUM_NO_SNAME, carNum);
				intent.putExtra(INTENT_SNAME, sNameStr);
				setResult(RESULT_OK, intent);
				Helper.hideKeyboard(AuthFillinCarNumActivity.this, edt_carNum);
				finish();
			}
		}
	}
}
