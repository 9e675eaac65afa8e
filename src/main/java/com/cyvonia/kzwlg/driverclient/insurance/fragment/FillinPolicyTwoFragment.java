/*
 * Runs the second policy step: start and end cities, start date, vehicle plate, details and owner,
 * loading method and an airtight toggle. Cities and loading method are picked in other activities
 * launched on FillInPolicyFragmentActivity. The activity passes the results back through
 * setStartCity, setEndCity and setAssemblyType. Those setters and the date picker write straight
 * into the shared InsuranceInfo. The three text fields and the toggle are copied only in saveInfo,
 * after checkInput passes, and then onSecondStepFinish hands the object to the activity.
 */
package com.cyvonia.kzwlg.driverclient.insurance.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.insurance.activity.FillInPolicyFragmentActivity;
import com.cyvonia.kzwlg.driverclient.insurance.activity.InsuranceNormalListActivity;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.SlipButton;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;

import java.util.Calendar;

/**
 * 填写保单第二步：运输信息(起运地、目的地、起运日期、车辆、装卸方式)
 */
public class FillinPolicyTwoFragment extends Fragment {

	private FillInPolicyFragmentActivity activity;
	private InsuranceInfo insuranceInfo;

	private RelativeLayout startCityLayout;
	private TextView tv_startCity;
	private RelativeLayout endCityLayout;
	private TextView tv_endCity;
	private RelativeLayout startTimeLayout;
	private TextView tv_startTime;
	private EditText edt_plateNo;
	private EditText edt_carInfo;
	private EditText edt_carOwn;
	private RelativeLayout assemblyTypeLayout;
	private TextView tv_assemblyType;
	private SlipButton sButton_airtight;
	private Button btn_next;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fillinpolicytwo_fragment, container, false);
		activity = (FillInPolicyFragmentActivity) getActivity();
		insuranceInfo = activity.getInsuranceInfo();

		startCityLayout = (RelativeLayout) view.findViewById(R.id.startCityLayout);
		tv_startCity = (TextView) view.findViewById(R.id.tv_startCity);
		endCityLayout = (RelativeLayout) view.findViewById(R.id.endCityLayout);
		tv_endCity = (TextView) view.findViewById(R.id.tv_endCity);
		startTimeLayout = (RelativeLayout) view.findViewById(R.id.startTimeLayout);
		tv_startTime = (TextView) view.findViewById(R.id.tv_startTime);
		edt_plateNo = (EditText) view.findViewById(R.id.edt_plateNo);
		edt_carInfo = (EditText) view.findViewById(R.id.edt_carInfo);
		edt_carOwn = (EditText) view.findViewById(R.id.edt_carOwn);
		assemblyTypeLayout = (RelativeLayout) view.findViewById(R.id.assemblyTypeLayout);
		tv_assemblyType = (TextView) view.findViewById(R.id.tv_assemblyType);
		sButton_airtight = (SlipButton) view.findViewById(R.id.sButton_airtight);
		btn_next = (Button) view.findViewById(R.id.btn_next);

		showInfo();

		startCityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCity(FillInPolicyFragmentActivity.FORRESULT_STARTCITY);
			}
		});
		endCityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCity(FillInPolicyFragmentActivity.FORRESULT_ENDCITY);
			}
		});
		startTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
		assemblyTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same list picker as step one; the activity matches the result by
				// FORRESULT_ASSEMBLYTYPE.
				Intent intent = new Intent(activity, InsuranceNormalListActivity.class);
				intent.putExtra(InsuranceNormalListActivity.INTENT_TITLE, "装卸方式");
				intent.putExtra(InsuranceNormalListActivity.INTENT_ITEMS,
						getResources().getStringArray(R.array.insurance_assembly_type));
				activity.startActivityForResult(intent, FillInPolicyFragmentActivity.FORRESULT_ASSEMBLYTYPE);
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in screen order and stop at the first failure.
				if (checkInput()) {
					saveInfo();
					activity.onSecondStepFinish(insuranceInfo);
				}
			}
		});
		return view;
	}

	/**
	 * 选择城市，结果由FillInPolicyFragmentActivity的onActivityResult交回
	 */
	private void chooseCity(int requestCode) {
		Intent intent = new Intent(activity, XzqhActivity.class);
		intent.putExtra(XzqhActivity.CAN_SELECT_PROVINCE, false);
		// Launched from the activity so requestCode reaches its onActivityResult as given, where
		// it tells the start city from the end city.
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 选择起运日期，保险自所选日期零时起算
	 */
	private void showDateDialog() {
		// Opens on the saved start date if one exists, otherwise on today.
		Calendar calendar = Calendar.getInstance();
		if (insuranceInfo.getStartTime() > 0) {
			calendar.setTimeInMillis(insuranceInfo.getStartTime());
		}
		DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar date = Calendar.getInstance();
				// clear() zeroes every field before set, so the result is local midnight of the
				// picked day with no hours or milliseconds carried over from now.
				date.clear();
				// monthOfYear is 0-based like Calendar.MONTH, so it passes through unchanged;
				// March arrives as 2.
				date.set(year, monthOfYear, dayOfMonth);
				// Written to the object immediately, so checkInput sees it without waiting for
				// saveInfo.
				insuranceInfo.setStartTime(date.getTimeInMillis());
				tv_startTime.setText(Helper.formatTime(insuranceInfo.getStartTime(), "yyyy-MM-dd"));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}

	private void showInfo() {
		tv_startCity.setText(insuranceInfo.getStartCity());
		tv_endCity.setText(insuranceInfo.getEndCity());
		// A value of 0 means no date has been chosen, so the label stays empty.
		if (insuranceInfo.getStartTime() > 0) {
			tv_startTime.setText(Helper.formatTime(insuranceInfo.getStartTime(), "yyyy-MM-dd"));
		}
		edt_plateNo.setText(insuranceInfo.getPlateNo());
		edt_carInfo.setText(insuranceInfo.getCarInfo());
		edt_carOwn.setText(insuranceInfo.getCarOwner());
		tv_assemblyType.setText(insuranceInfo.getTransportType());
		sButton_airtight.setStatus(insuranceInfo.isAirtight());
	}

	private boolean checkInput() {
		// Cities are checked by code rather than by name; setStartCity and setEndCity fill the
		// codes.
		if (TextUtils.isEmpty(insuranceInfo.getStartCityCode())) {
			T.showShort(activity, "请选择起运地");
			return false;
		}
		if (TextUtils.isEmpty(insuranceInfo.getEndCityCode())) {
			T.showShort(activity, "请选择目的地");
			return false;
		}
		// A start time of 0 or less means the date picker has not been used yet.
		if (insuranceInfo.getStartTime() <= 0) {
			T.showShort(activity, "请选择起运日期");
			return false;
		}
		if (TextUtils.isEmpty(edt_plateNo.getText().toString().trim())) {
			T.showShort(activity, "请输入车牌号");
			return false;
		}
		if (TextUtils.isEmpty(edt_carInfo.getText().toString().trim())) {
			T.showShort(activity, "请输入车辆信息");
			return false;
		}
		if (TextUtils.isEmpty(edt_carOwn.getText().toString().trim())) {
			T.showShort(activity, "请输入车主");
			return false;
		}
		// The loading method is kept in transportType and set by setAssemblyType.
		if (TextUtils.isEmpty(insuranceInfo.getTransportType())) {
			T.showShort(activity, "请选择装卸方式");
			return false;
		}
		return true;
	}

	/**
	 * Cities, date and loading method are already on the object, so only the typed fields and the
	 * toggle are copied here.
	 */
	private void saveInfo() {
		insuranceInfo.setPlateNo(edt_plateNo.getText().toString().trim());
		insuranceInfo.setCarInfo(edt_carInfo.getText().toString().trim());
		insuranceInfo.setCarOwner(edt_carOwn.getText().toString().trim());
		insuranceInfo.setAirtight(sButton_airtight.getStatus());
	}

	/**
	 * city must not be null. Name and code are stored together so the label and the validated code
	 * stay in step.
	 */
	public void setStartCity(CityData city) {
		insuranceInfo.setStartCity(city.getName());
		insuranceInfo.setStartCityCode(city.getCode());
		tv_startCity.setText(city.getName());
	}

	public void setEndCity(CityData city) {
		insuranceInfo.setEndCity(city.getName());
		insuranceInfo.setEndCityCode(city.getCode());
		tv_endCity.setText(city.getName());
	}

	/**
	 * 装卸方式保存在保单的transportType中
	 */
	public void setAssemblyType(String type) {
		insuranceInfo.setTransportType(type);
		tv_assemblyType.setText(type);
	}

	/**
	 * 本页是否已有填写的内容
	 */
	public boolean hasInput() {
		// tv_startCity is null until onCreateView has run, which counts as no input.
		if (tv_startCity == null) {
			return false;
		}
		// Reads labels and text boxes, so values that were chosen or typed but not yet saved count
		// as input.
		return !TextUtils.isEmpty(tv_startCity.getText())
				|| !TextUtils.isEmpty(tv_endCity.getText())
				|| !TextUtils.isEmpty(tv_startTime.getText())
				|| !TextUtils.isEmpty(edt_plateNo.getText().toString().trim())
				|| !TextUtils.isEmpty(edt_carInfo.getText().toString().trim())
				|| !TextUtils.isEmpty(edt_carOwn.getText().toString().trim())
				|| !TextUtils.isEmpty(tv_assemblyType.getText());
	}
}
