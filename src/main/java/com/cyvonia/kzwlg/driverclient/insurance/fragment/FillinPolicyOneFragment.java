/*
 * Runs the first step of the policy form, collecting goods name, category, packing, quantity,
 * unit, value and two price flags into the InsuranceInfo owned by FillInPolicyFragmentActivity.
 * onCreateView fetches that shared object, prefills the views through showInfo, and wires the
 * category and packing rows to a list picker. The activity forwards the picker's result into
 * setGoodsType or setPackingType. Category and packing are written to the object as soon as they
 * are chosen. Typed fields are copied only in saveInfo, after checkInput passes, and then the
 * activity is told the step is done.
 */
package com.cyvonia.kzwlg.driverclient.insurance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.insurance.activity.FillInPolicyFragmentActivity;
import com.cyvonia.kzwlg.driverclient.insurance.activity.InsuranceNormalListActivity;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.SlipButton;

/**
 * 填写保单第一步：货物信息(名称、类别、包装、数量、价值)
 */
public class FillinPolicyOneFragment extends Fragment {

	/**
	 * Host activity; the cast throws ClassCastException if the fragment is attached to any other
	 * activity.
	 */
	private FillInPolicyFragmentActivity activity;
	/**
	 * The same object is used by the other steps through the activity, so edits made here are
	 * visible to them.
	 */
	private InsuranceInfo insuranceInfo;

	private EditText edt_goodsName;
	private RelativeLayout goodsTypeLayout;
	private TextView tv_goodsType;
	private RelativeLayout packingTypeLayout;
	private TextView tv_packingType;
	private EditText edt_goodsNum;
	private Spinner sp_goodsUnit;
	private EditText edt_goodsprice;
	private SlipButton sButton_isinvoiceprice;
	private SlipButton sButton_containtax;
	private Button btn_next;

	/**
	 * Loaded once in onCreateView; each entry's position plus one is its goodsType code.
	 */
	private String[] goodsTypes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fillinpolicyone_fragment, container, false);
		activity = (FillInPolicyFragmentActivity) getActivity();
		insuranceInfo = activity.getInsuranceInfo();
		goodsTypes = getResources().getStringArray(R.array.insurance_goods_type);

		edt_goodsName = (EditText) view.findViewById(R.id.edt_goodsName);
		goodsTypeLayout = (RelativeLayout) view.findViewById(R.id.goodsTypeLayout);
		tv_goodsType = (TextView) view.findViewById(R.id.tv_goodsType);
		packingTypeLayout = (RelativeLayout) view.findViewById(R.id.packingTypeLayout);
		tv_packingType = (TextView) view.findViewById(R.id.tv_packingType);
		edt_goodsNum = (EditText) view.findViewById(R.id.edt_goodsNum);
		sp_goodsUnit = (Spinner) view.findViewById(R.id.sp_goodsUnit);
		edt_goodsprice = (EditText) view.findViewById(R.id.edt_goodsprice);
		sButton_isinvoiceprice = (SlipButton) view.findViewById(R.id.sButton_isinvoiceprice);
		sButton_containtax = (SlipButton) view.findViewById(R.id.sButton_containtax);
		btn_next = (Button) view.findViewById(R.id.btn_next);

		// The spinner order must match insurance_goods_unit, because goodsUnit is stored as the
		// spinner position plus one.
		ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.insurance_goods_unit));
		unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_goodsUnit.setAdapter(unitAdapter);

		// Must run after the adapter is set: with no adapter, getCount is 0 and the unit bounds
		// check would skip restoring the selection.
		showInfo();

		goodsTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseItem("货物类别", goodsTypes, FillInPolicyFragmentActivity.FORRESULT_GOODSTYPE);
			}
		});
		packingTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseItem("包装方式", getResources().getStringArray(R.array.insurance_packing_type),
						FillInPolicyFragmentActivity.FORRESULT_PACKINGTYPE);
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Category and packing are already on insuranceInfo from the picker callbacks, so
				// saveInfo copies only the typed fields and the toggles.
				if (checkInput()) {
					saveInfo();
					activity.onFirstStepFinish(insuranceInfo);
				}
			}
		});
		return view;
	}

	/**
	 * 打开选项列表，结果由FillInPolicyFragmentActivity的onActivityResult交回
	 */
	private void chooseItem(String title, String[] items, int requestCode) {
		Intent intent = new Intent(activity, InsuranceNormalListActivity.class);
		intent.putExtra(InsuranceNormalListActivity.INTENT_TITLE, title);
		intent.putExtra(InsuranceNormalListActivity.INTENT_ITEMS, items);
		// Launching from the activity rather than the fragment keeps requestCode as given, so it
		// can match the FORRESULT constants there.
		activity.startActivityForResult(intent, requestCode);
	}

	private void showInfo() {
		edt_goodsName.setText(insuranceInfo.getGoodsName());
		// The range check guards the array index. For example, goodsType 3 shows goodsTypes[2],
		// while 0 (unset) or a code past the end of the array leaves the label blank.
		if (insuranceInfo.getGoodsType() > 0 && insuranceInfo.getGoodsType() <= goodsTypes.length) {
			tv_goodsType.setText(goodsTypes[insuranceInfo.getGoodsType() - 1]);
		}
		tv_packingType.setText(insuranceInfo.getPackingType());
		// Zero means unset, so the field stays empty instead of showing 0.
		if (insuranceInfo.getGoodsNum() > 0) {
			edt_goodsNum.setText(String.valueOf(insuranceInfo.getGoodsNum()));
		}
		// Uses the same 1-based mapping as saveInfo: goodsUnit 2 selects position 1, and an unset
		// 0 leaves the spinner on its default.
		if (insuranceInfo.getGoodsUnit() > 0 && insuranceInfo.getGoodsUnit() <= sp_goodsUnit.getCount()) {
			sp_goodsUnit.setSelection(insuranceInfo.getGoodsUnit() - 1);
		}
		// 已有保单的货物价值
		if (insuranceInfo.getGoodsPrice() > 0) {
			edt_goodsprice.setText(Helper.formatDouble(insuranceInfo.getGoodsPrice()));
		}
		sButton_isinvoiceprice.setStatus(insuranceInfo.isInvoicePrice());
		sButton_containtax.setStatus(insuranceInfo.isContainTax());
	}

	private boolean checkInput() {
		// Checks run in screen order and stop at the first failure, so only one message is shown
		// per tap.
		if (TextUtils.isEmpty(edt_goodsName.getText().toString().trim())) {
			T.showShort(activity, "请输入货物名称");
			return false;
		}
		// Category and packing are checked on the object, not on the labels, because only the
		// picker callbacks set them there.
		if (insuranceInfo.getGoodsType() <= 0) {
			T.showShort(activity, "请选择货物类别");
			return false;
		}
		if (TextUtils.isEmpty(insuranceInfo.getPackingType())) {
			T.showShort(activity, "请选择包装方式");
			return false;
		}
		// parseInt returns 0 for blank or non-numeric text, so those fail here just like a zero or
		// negative count.
		if (parseInt(edt_goodsNum) <= 0) {
			T.showShort(activity, "请输入货物数量");
			return false;
		}
		// Text such as "abc" parses to 0 and fails here, the same as a value of zero.
		if (parseDouble(edt_goodsprice) <= 0) {
			T.showShort(activity, "请输入货物价值");
			return false;
		}
		return true;
	}

	private void saveInfo() {
		insuranceInfo.setGoodsName(edt_goodsName.getText().toString().trim());
		insuranceInfo.setGoodsNum(parseInt(edt_goodsNum));
		// Stores the position plus one, so the first unit is saved as 1 and 0 stays free to mean
		// unset.
		insuranceInfo.setGoodsUnit(sp_goodsUnit.getSelectedItemPosition() + 1);
		insuranceInfo.setGoodsPrice(parseDouble(edt_goodsprice));
		insuranceInfo.setInvoicePrice(sButton_isinvoiceprice.getStatus());
		insuranceInfo.setContainTax(sButton_containtax.getStatus());
	}

	/**
	 * Looks up the returned text in goodsTypes and stores its index plus one. Text that matches no
	 * entry changes nothing, and if entries repeat the last match wins because the loop does not
	 * stop early.
	 */
	public void setGoodsType(String goodsType) {
		for (int i = 0; i < goodsTypes.length; i++) {
			if (goodsTypes[i].equals(goodsType)) {
				insuranceInfo.setGoodsType(i + 1);
				tv_goodsType.setText(goodsType);
			}
		}
	}

	/**
	 * Stores whatever text the picker returned, without checking it against the packing array.
	 */
	public void setPackingType(String packingType) {
		insuranceInfo.setPackingType(packingType);
		tv_packingType.setText(packingType);
	}

	/**
	 * 本页是否已有填写的内容
	 */
	public boolean hasInput() {
		// The views are null until onCreateView runs, so a page that was never shown counts as
		// having no input.
		if (edt_goodsName == null) {
			return false;
		}
		// Reads the views rather than the object, so text that was typed but not yet saved also
		// counts.
		return !TextUtils.isEmpty(edt_goodsName.getText().toString().trim())
				|| !TextUtils.isEmpty(tv_goodsType.getText())
				|| !TextUtils.isEmpty(tv_packingType.getText())
				|| !TextUtils.isEmpty(edt_goodsNum.getText().toString().trim())
				|| !TextUtils.isEmpty(edt_goodsprice.getText().toString().trim());
	}

	/**
	 * Trims and then parses. Blank, non-numeric or out-of-range text throws NumberFormatException
	 * and yields 0.
	 */
	private static int parseInt(EditText edt) {
		try {
			return Integer.parseInt(edt.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Blank or non-numeric text yields 0. Double.parseDouble also accepts forms such as "1e3",
	 * which gives 1000.
	 */
	private static double parseDouble(EditText edt) {
		try {
			return Double.parseDouble(edt.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
