/*
 * Screen where the driver enters a vehicle plate number and picks its province abbreviation, then
 * returns both to the caller. Values already entered arrive as intent extras and are shown when
 * the screen opens. Picking a province launches a separate list screen, and its result replaces
 * the abbreviation and code. While the driver types, a text watcher rewrites the field so it holds
 * only digits and upper-case letters. Submitting checks both parts and, if they pass, sends them
 * back under the same extra keys that were read on entry, then finishes.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.more.bean.ProvinceData;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

/**
 * 
 * 类的详细说明：车辆认证填写车牌
 */
public class FillInCarNumActivity extends Activity {
	
	/**
	 * Each of the three extra keys is used twice: onCreate reads the prefilled plate, abbreviation
	 * and code under them, and the submit handler writes the result under the same names.
	 */
	public static final String INTENT_CARNUM_NO_SNAME = "intent_carNum_no_sname";
	public static final String INTENT_SNAME = "intent_sname";
	public static final String INTENT_SCODE = "intent_scode";
	
	private static final String TOAST_CARNUM_ERROR = "请输入正确的车牌号码";
	private static final String TOAST_SNAME_ERROR = "请选择车辆注册地";
	/**
	 * Request code for the province picker; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int CAR_PROVINCE = 101;//选择省简称
	
	private ImageView img_titleback;
	private EditText edt_carNum;
	private RelativeLayout carNumLayout;
	private RelativeLayout carLocLayout;
	private Button btn_submit;
	private TextView tv_sname;
	
	/**
	 * Plate text without the province abbreviation, which is kept apart in sNameStr, with its code
	 * in sCode.
	 */
	private String carNum;
	private String sNameStr = null;
	private String sname;
	private String sCode;
	private ProvinceData provinceData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_fillincarnum);
		// Any of these extras may be absent, leaving null; initUI only shows non-empty values, and
		// the submit handler rejects an empty abbreviation.
		carNum = getIntent().getStringExtra(INTENT_CARNUM_NO_SNAME);
		sNameStr = getIntent().getStringExtra(INTENT_SNAME);
		sCode = getIntent().getStringExtra(INTENT_SCODE);
		initUI();
	}

	private void initUI() {
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_sname = (TextView) findViewById(R.id.tv_sname);
		edt_carNum = (EditText) findViewById(R.id.edt_carNum);
		
		carNumLayout  = (RelativeLayout) findViewById(R.id.carNumLayout);
		carLocLayout = (RelativeLayout) findViewById(R.id.carLocLayout);
		
		edt_carNum.setOnFocusChangeListener(new CarNumLayoutBgListener());
		edt_carNum.addTextChangedListener(new CarNumWatcherListener());
		btn_submit.setOnClickListener(new SubmitClickListener());
		carLocLayout.setOnClickListener(new ChooseProvinceListener());
		
		//设置已填写内容到页面
		if( !TextUtils.isEmpty(carNum)){
			edt_carNum.setText(carNum);
		}
		
		if( !TextUtils.isEmpty(sNameStr)){
			tv_sname.setText(sNameStr);
		}
		
		// Back finishes without calling setResult, so the caller receives RESULT_CANCELED and none
		// of the edits.
		img_titleback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Helper.hideKeyboard(FillInCarNumActivity.this, edt_carNum);
				FillInCarNumActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the province picker is used; it overwrites the
		// abbreviation and code from the intent with those of the chosen ProvinceData.
		if(resultCode == RESULT_OK && requestCode == CAR_PROVINCE){
			provinceData = (ProvinceData) data.getSerializableExtra("province_data");
			sNameStr = provinceData.getProvinceAbbreviation();
			sCode = provinceData.getCode();
			tv_sname.setText(sNameStr);
		}
	}
	
	private class SubmitClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			carNum = edt_carNum.getText().toString().trim();
			// The province is checked before the plate format, so when both are wrong only the
			// province toast shows; either failure keeps the screen open.
			if(TextUtils.isEmpty(sNameStr)){
				T.showShort(FillInCarNumActivity.this,TOAST_SNAME_ERROR);
				return;
			}
			if(!Helper.isCarNum(carNum)){
				T.showShort(FillInCarNumActivity.this, TOAST_CARNUM_ERROR);
				return;
			}
			
			Intent intent = new Intent();
			intent.putExtra(INTENT_CARNUM_NO_SNAME, carNum);
			intent.putExtra(INTENT_SNAME, sNameStr);
			intent.putExtra(INTENT_SCODE, sCode);
			setResult(RESULT_OK,intent);
			Helper.hideKeyboard(FillInCarNumActivity.this, edt_carNum);
			FillInCarNumActivity.this.finish();
		}
	}
	
	private class CarNumLayoutBgListener implements android.view.View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				carNumLayout.setBackgroundResource(R.drawable.edt_bg_a);
			}else{
				carNumLayout.setBackgroundResource(R.drawable.edt_bg_n);
			}
		}
	}
	
	private class CarNumWatcherListener implements TextWatcher {

		private String currentCarNum;
		
		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(currentCarNum)) {
				if (!Helper.isOnlyDigitLetter(currentCarNum)) {
					currentCarNum = Helper.filterOnlyDigitLetter(currentCarNum);
					// Each setText fires this watcher again, so the rewrite repeats until the text
					// passes both checks unchanged; setSelection then puts the cursor back at the
					// end.
					edt_carNum.setText(currentCarNum);
					try {
						edt_carNum.setSelection(currentCarNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Reached only for text that already passes the digit-and-letter check.
					if(Helper.isContainsLowercase(currentCarNum)){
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
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Stores the new text for afterTextChanged, which reads this copy rather than its own
			// Editable argument.
			currentCarNum = s.toString();
		}

	}
	
	private class ChooseProvinceListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before leaving for the picker, whose answer arrives in
			// onActivityResult under CAR_PROVINCE.
			Helper.hideKeyboard(FillInCarNumActivity.this,  edt_carNum);
			Intent intent = new Intent(FillInCarNumActivity.this,SelectProAbbActivity.class);
			startActivityForResult(intent, CAR_PROVINCE);
		}
	}
	
}
