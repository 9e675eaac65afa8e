/*
 * Runs the third policy step: details of a required first driver, an optional second driver, and
 * whether to buy accident cover at a chosen per-share amount. It shares
 * FillInPolicyFragmentActivity's InsuranceInfo and prefills from it in showInfo. On the next
 * button, checkInput validates the fields, saveInfo copies every field back, and the activity's
 * onThirdStepFinish is called. The second driver is checked only when any of its four fields has
 * text, and then all four must be valid.
 */
package com.cyvonia.kzwlg.driverclient.insurance.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.insurance.activity.FillInPolicyFragmentActivity;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.SlipButton;

/**
 * 填写保单第三步：驾驶员信息(第二驾驶员可不填)和人身意外险
 */
public class FillinPolicyThreeFragment extends Fragment {

	private FillInPolicyFragmentActivity activity;
	private InsuranceInfo insuranceInfo;

	private EditText edt_driver1Name;
	private EditText edt_drivingyears1;
	private EditText edt_driver1Phone;
	private EditText edt_driver1Id;
	private EditText edt_driver2Name;
	private EditText edt_drivingyears2;
	private EditText edt_driver2Phone;
	private EditText edt_driver2Id;
	private SlipButton sButton_buyaccident;
	private Spinner sp_accidentcoverage;
	private Button btn_next;

	/**
	 * Holds the bare amounts from insurance_accident_coverage; each must parse as a double,
	 * because showInfo and saveInfo call Double.parseDouble on them.
	 */
	private String[] accidentCoverages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fillinpolicythree_fragment, container, false);
		activity = (FillInPolicyFragmentActivity) getActivity();
		insuranceInfo = activity.getInsuranceInfo();
		accidentCoverages = getResources().getStringArray(R.array.insurance_accident_coverage);

		edt_driver1Name = (EditText) view.findViewById(R.id.edt_driver1Name);
		edt_drivingyears1 = (EditText) view.findViewById(R.id.edt_drivingyears1);
		edt_driver1Phone = (EditText) view.findViewById(R.id.edt_driver1Phone);
		edt_driver1Id = (EditText) view.findViewById(R.id.edt_driver1Id);
		edt_driver2Name = (EditText) view.findViewById(R.id.edt_driver2Name);
		edt_drivingyears2 = (EditText) view.findViewById(R.id.edt_drivingyears2);
		edt_driver2Phone = (EditText) view.findViewById(R.id.edt_driver2Phone);
		edt_driver2Id = (EditText) view.findViewById(R.id.edt_driver2Id);
		sButton_buyaccident = (SlipButton) view.findViewById(R.id.sButton_buyaccident);
		sp_accidentcoverage = (Spinner) view.findViewById(R.id.sp_accidentcoverage);
		btn_next = (Button) view.findViewById(R.id.btn_next);

		// The spinner shows each amount with a per-share suffix while accidentCoverages keeps the
		// bare number, so positions in the two arrays line up.
		String[] coverageTexts = new String[accidentCoverages.length];
		for (int i = 0; i < accidentCoverages.length; i++) {
			coverageTexts[i] = accidentCoverages[i] + "元/份";
		}
		ArrayAdapter<String> coverageAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item, coverageTexts);
		coverageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_accidentcoverage.setAdapter(coverageAdapter);
		// 购买意外险时才可选择保额
		sButton_buyaccident.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				sp_accidentcoverage.setEnabled(checkState);
			}
		});

		// Runs after the adapter is set so the stored coverage can be selected.
		showInfo();

		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInput()) {
					saveInfo();
					activity.onThirdStepFinish(insuranceInfo);
				}
			}
		});
		return view;
	}

	private void showInfo() {
		edt_driver1Name.setText(insuranceInfo.getDriverName1());
		if (insuranceInfo.getDrivingYears1() > 0) {
			edt_drivingyears1.setText(String.valueOf(insuranceInfo.getDrivingYears1()));
		}
		edt_driver1Phone.setText(insuranceInfo.getDriverPhone1());
		edt_driver1Id.setText(insuranceInfo.getDriverIdNo1());
		edt_driver2Name.setText(insuranceInfo.getDriverName2());
		if (insuranceInfo.getDrivingYears2() > 0) {
			edt_drivingyears2.setText(String.valueOf(insuranceInfo.getDrivingYears2()));
		}
		edt_driver2Phone.setText(insuranceInfo.getDriverPhone2());
		edt_driver2Id.setText(insuranceInfo.getDriverIdNo2());
		// Compares parsed amounts with ==. For example, a stored 50.0 selects an entry written as
		// "50", and if no entry matches the spinner keeps its default position.
		for (int i = 0; i < accidentCoverages.length; i++) {
			if (Double.parseDouble(accidentCoverages[i]) == insuranceInfo.getAccidentCoverage()) {
				sp_accidentcoverage.setSelection(i);
			}
		}
		sButton_buyaccident.setStatus(insuranceInfo.isBuyAccident());
	}

	private boolean checkInput() {
		// Checks run in screen order and stop at the first failure.
		if (TextUtils.isEmpty(text(edt_driver1Name))) {
			T.showShort(activity, "请输入驾驶员姓名");
			return false;
		}
		if (parseInt(edt_drivingyears1) <= 0) {
			T.showShort(activity, "请输入驾龄");
			return false;
		}
		// The phone number must pass Helper.isMobileNO, whereas the ID number is only checked for
		// being non-blank.
		if (!Helper.isMobileNO(text(edt_driver1Phone))) {
			T.showShort(activity, "请输入正确的手机号");
			return false;
		}
		if (TextUtils.isEmpty(text(edt_driver1Id))) {
			T.showShort(activity, "请输入身份证号");
			return false;
		}
		// 第二驾驶员填了任一项，则姓名、驾龄、手机号、身份证号都要填
		if (hasDriver2()) {
			if (TextUtils.isEmpty(text(edt_driver2Name))) {
				T.showShort(activity, "请输入第二驾驶员姓名");
				return false;
			}
			if (parseInt(edt_drivingyears2) <= 0) {
				T.showShort(activity, "请输入第二驾驶员驾龄");
				return false;
			}
			if (!Helper.isMobileNO(text(edt_driver2Phone))) {
				T.showShort(activity, "请输入第二驾驶员正确的手机号");
				return false;
			}
			if (TextUtils.isEmpty(text(edt_driver2Id))) {
				T.showShort(activity, "请输入第二驾驶员身份证号");
				return false;
			}
		}
		return true;
	}

	/**
	 * Any non-blank second-driver field, including the driving-years box, counts as the second
	 * driver being entered.
	 */
	private boolean hasDriver2() {
		return !TextUtils.isEmpty(text(edt_driver2Name)) || !TextUtils.isEmpty(text(edt_drivingyears2))
				|| !TextUtils.isEmpty(text(edt_driver2Phone)) || !TextUtils.isEmpty(text(edt_driver2Id));
	}

	private void saveInfo() {
		// Second-driver fields are saved even when blank, so a cleared second driver is stored as
		// empty strings and 0 years.
		insuranceInfo.setDriverName1(text(edt_driver1Name));
		insuranceInfo.setDrivingYears1(parseInt(edt_drivingyears1));
		insuranceInfo.setDriverPhone1(text(edt_driver1Phone));
		insuranceInfo.setDriverIdNo1(text(edt_driver1Id));
		insuranceInfo.setDriverName2(text(edt_driver2Name));
		insuranceInfo.setDrivingYears2(parseInt(edt_drivingyears2));
		insuranceInfo.setDriverPhone2(text(edt_driver2Phone));
		insuranceInfo.setDriverIdNo2(text(edt_driver2Id));
		// The amount is saved even when the toggle is off; ApplyPolicyInfoTask sends 0 in that
		// case.
		insuranceInfo.setBuyAccident(sButton_buyaccident.getStatus());
		// Uses the bare amount at the selected position, not the suffixed display text.
		insuranceInfo.setAccidentCoverage(Double.parseDouble(accidentCoverages[sp_accidentcoverage.getSelectedItemPosition()]));
	}

	/**
	 * 本页是否已有填写的内容
	 */
	public boolean hasInput() {
		// The views are null until onCreateView runs, so a page that was never shown reports no
		// input.
		if (edt_driver1Name == null) {
			return false;
		}
		return !TextUtils.isEmpty(text(edt_driver1Name)) || !TextUtils.isEmpty(text(edt_drivingyears1))
				|| !TextUtils.isEmpty(text(edt_driver1Phone)) || !TextUtils.isEmpty(text(edt_driver1Id))
				|| hasDriver2();
	}

	/**
	 * Every field read goes through this trim, so whitespace-only input counts as empty.
	 */
	private static String text(EditText edt) {
		return edt.getText().toString().trim();
	}

	/**
	 * Blank, non-numeric or too-large text gives 0, which checkInput treats as missing driving
	 * years.
	 */
	private static int parseInt(EditText edt) {
		try {
			return Integer.parseInt(text(edt));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
