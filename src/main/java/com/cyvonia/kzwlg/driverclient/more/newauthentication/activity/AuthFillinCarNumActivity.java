/*
 * Lets the driver type a plate number and pick a registration province, then hands both back to
 * the screen that opened it. onCreate reads the plate, province abbreviation and province code
 * from the launching intent and shows them. A text watcher keeps the plate field limited to digits
 * and letters in upper case. Tapping the location row opens the province picker for a result,
 * which replaces the stored abbreviation and code. Submit sends all three values back under the
 * same extra keys only when a province is set and the plate passes the helper's check.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.more.SelectProAbbActivity;
import com.cyvonia.kzwlg.driverclient.more.bean.ProvinceData;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.util.List;

/**
 * 新认证填写车牌和所在地界面
 * 
 */
public class AuthFillinCarNumActivity extends Activity {
	private ImageView img_titleback;
	private Button btn_submit;//保存车牌号按钮
	private TextView tv_sname; //省份名
	private EditText edt_carNum;//车牌号
	private RelativeLayout carNumLayout;//车牌号内容布局
	private RelativeLayout carLocLayout;//选择车辆所在地(省)布局
	
	private SJYZApp app;
	private List<ProvinceData> provinceList;//省份列表
	/**
	 * sNameStr and sCode come from the launching intent or from the picker result, and submit
	 * requires both to be non-empty.
	 */
	private String sNameStr = null;
	private String carNum;
	private String sCode;
	private final String TOAST_CARNUM_ERROR = "请输入正确的车牌号码";//车牌号Toast提示
	private final String TOAST_SNAME_ERROR = "请选择车辆注册地";//车辆注册地Toast提示
	/**
	 * Request code for the province picker, matched again in onActivityResult.
	 */
	private final int CAR_PROVINCE = 101;
	
	/**
	 * These keys are read from the launching intent and written to the result intent, so a caller
	 * can pass back exactly what it received.
	 */
	public static final String INTENT_CARNUM_NO_SNAME = "intent_carNum_no_sname";
	public static final String INTENT_SNAME = "intent_sname";
	public static final String INTENT_SCODE = "intent_scode";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_fillincarnum);
		
		app = (SJYZApp) getApplication();
		carNum = getIntent().getStringExtra(INTENT_CARNUM_NO_SNAME);
		sNameStr = this.getIntent().getStringExtra(INTENT_SNAME);
		sCode = this.getIntent().getStringExtra(INTENT_SCODE);
		// The list may be null, and initUI checks for that before searching it.
		provinceList = this.app.getProvinceList();
		initUI();
	}
	
	private void initUI() {
		img_titleback = (ImageView) this.findViewById(R.id.img_titleback);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_sname = (TextView) this.findViewById(R.id.tv_sname);
		edt_carNum = (EditText) findViewById(R.id.edt_carNum);
		carNumLayout = (RelativeLayout) findViewById(R.id.carNumLayout);
		carLocLayout = (RelativeLayout) findViewById(R.id.carLocLayout);
		
		edt_carNum.setOnFocusChangeListener(new CarNumLayoutBgListener());// 车牌布局背景切换监听
		edt_carNum.addTextChangedListener(new CarNumWatcherListener());// 车牌输入情况监听
		btn_submit.setOnClickListener(new SubmitClickListener());
		carLocLayout.setOnClickListener(new ChooseProvinceListener());
		
		// 显示车牌号码和省份
		if (!TextUtils.isEmpty(carNum)) {
			edt_carNum.setText(carNum);
		}
		
		// With a code present, the abbreviation is shown as given. Without one, it is shown only
		// if it equals an abbreviation in the app's province list. For example, abbreviation "X"
		// with no code and no "X" in the list leaves the label unchanged, and submit still shows
		// the province toast because sCode is empty.
		if (!TextUtils.isEmpty(sNameStr)) {
			if (TextUtils.isEmpty(sCode)) {
				if (provinceList != null) {
					boolean hasSname = false;
					for(int i = 0; i < provinceList.size(); i++){
						ProvinceData data = provinceList.get(i);
						SJYZLog.d("MyDebug", "data.getProvinceAbbreviation():" + data.getProvinceAbbreviation());
						if (sNameStr.equals(data.getProvinceAbbreviation())) {
							hasSname = true;
							break;
						}
					}
					SJYZLog.d("MyDebug", "循环结束 hasSname:"+hasSname);
					//sCode为空时，只有省份列表中存在该简称才显示
					if (hasSname) {
						this.tv_sname.setText(sNameStr);
					}
				}
			}else{
				//sCode不为空时直接显示
				this.tv_sname.setText(sNameStr);
			}
		}
		
		img_titleback.setOnClickListener(new OnClickListener() {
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
		// -1 is Activity.RESULT_OK, so a cancelled picker keeps the previous province. A
		// successful result is expected to carry a ProvinceData under "province_data".
		if (resultCode == -1) {
			if (requestCode == CAR_PROVINCE) {
				ProvinceData provinceData = (ProvinceData) data.getSerializableExtra("province_data");
				sNameStr = provinceData.getProvinceAbbreviation();
				sCode = provinceData.getCode();
				tv_sname.setText(sNameStr);
			}
		}
	}
	
	// 车牌文本框的背景切换监听
	private class CarNumLayoutBgListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				carNumLayout.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				carNumLayout.setBackgroundResource(R.drawable.edt_bg_n);
			}
		}
	}
	
	// 车牌号码输入监听
	private class CarNumWatcherListener implements TextWatcher {
		/**
		 * Captures the full text in onTextChanged so afterTextChanged can inspect it.
		 */
		private String currentCarNum;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			currentCarNum = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// setText below calls this watcher again with the rewritten text. The recursion ends
			// once the text is all digits and letters with no lower case. If the filtered text
			// still has lower-case letters, the re-entrant call upper-cases them.
			if (!TextUtils.isEmpty(currentCarNum)) {
				if (!Helper.isOnlyDigitLetter(currentCarNum)) { // 过滤掉数字和字母以外的字符
					currentCarNum = Helper.filterOnlyDigitLetter(currentCarNum);
					edt_carNum.setText(currentCarNum);
					try {
						// setText moves the caret to the start, so it is put back at the end. Any
						// failure is only logged.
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
	}
	
	// 选择省份Activity
	private class ChooseProvinceListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			Helper.hideKeyboard(AuthFillinCarNumActivity.this, edt_carNum);
			Intent intent = new Intent(AuthFillinCarNumActivity.this, SelectProAbbActivity.class);
			startActivityForResult(intent, CAR_PROVINCE);
		}	
	}
	
	// 保存车辆信息按钮点击监听
	private class SubmitClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The trimmed text is what gets validated and returned.
			carNum = edt_carNum.getText().toString().trim();
			// The province is checked first, so an empty plate with no province shows the province
			// toast.
			if (TextUtils.isEmpty(sNameStr) || TextUtils.isEmpty(sCode)) {
				T.showShort(AuthFillinCarNumActivity.this, TOAST_SNAME_ERROR);
			}else if (Helper.isCarNum(carNum)) {
				Intent intent = new Intent();
				intent.putExtra(INTENT_CARNUM_NO_SNAME, carNum);
				intent.putExtra(INTENT_SNAME, sNameStr);
				intent.putExtra(INTENT_SCODE, sCode);
				// The caller reads the result under the same three keys that were used to launch
				// this screen.
				AuthFillinCarNumActivity.this.setResult(-1, intent);
				Helper.hideKeyboard(AuthFillinCarNumActivity.this, edt_carNum);
				finish();
			}else {
				T.showShort(AuthFillinCarNumActivity.this, TOAST_CARNUM_ERROR);
			}
		}
		
	}
}
