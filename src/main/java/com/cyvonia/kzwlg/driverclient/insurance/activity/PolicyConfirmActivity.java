/*
 * Shows a filled-in policy for review and runs a two-step submit: the first press of the button
 * sends it with ApplyPolicyInfoTask, and the second pays with PayPremiumTask. Both tasks reply on
 * policyHandler. A confirm reply replaces insuranceInfo with the server's copy, sets isApplied and
 * reveals the premium section, so the payment is sent with the server-filled policy. A payment
 * reply returns the paid policy to the caller and finishes. Any other message shows an error toast
 * and leaves the button on its current step. The policy arrives as the "insurance" extra and an
 * optional waybill as "waybill".
 */
package com.cyvonia.kzwlg.driverclient.insurance.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.insurance.InsuranceConst;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.insurance.task.ApplyPolicyInfoTask;
import com.cyvonia.kzwlg.driverclient.insurance.task.PayPremiumTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

/**
 * 确认保单：显示填写的保单，确认后提交保单信息，服务器算出保额、保费和保险期限后支付保费。
 * 支付成功后以RESULT_OK返回，"insurance"中为已支付的保单。
 */
public class PolicyConfirmActivity extends Activity {

	private SJYZApp app;
	private LayoutProportion layoutProportion;
	private ProgressDialog progressDialog;

	/**
	 * Must be present in the intent, because showPolicy reads it without a null check. After
	 * confirmation it holds the server's copy, which carries the premium and the insurance period.
	 */
	private InsuranceInfo insuranceInfo;
	/**
	 * Optional. It is used only for the one-line waybill summary at the top.
	 */
	private WaybillInfo waybillInfo;
	// 保单信息已提交，按钮改为支付保费
	private boolean isApplied = false;

	private RelativeLayout rl_title;
	private ImageView img_titleback;
	private TextView tv_waybill;
	private TextView tv_start, tv_end, tv_transportTime;
	private TextView tv_goodsName, tv_goodsType, tv_packingType, tv_goodsNum, tv_goodsPrice;
	private TextView tv_plateNo, tv_carInfo, tv_carOwner, tv_assemblyType, tv_airtight;
	private TextView tv_driver1Name, tv_drivingYears1, tv_driver1Phone, tv_driver1Id;
	private LinearLayout driver2InfoLayout;
	private TextView tv_driver2Name, tv_drivingYears2, tv_driver2Phone, tv_driver2Id;
	private TextView tv_accidentCoverageStr;
	private LinearLayout premiumLayout;
	private TextView tv_goodsInsuranceDes, tv_goodsCoverage, tv_accidentNum, tv_accidentCoverage;
	private TextView tv_startTime, tv_expirationTime, tv_premium;
	/**
	 * One button serves both steps, and its text and action follow isApplied.
	 */
	private Button btn_orange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policyconfirm);
		app = SJYZApp.getInstance();
		layoutProportion = app.getProportion();
		insuranceInfo = (InsuranceInfo) getIntent().getSerializableExtra("insurance");
		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("waybill");
		initView();
		showPolicy();
	}

	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		tv_waybill = (TextView) findViewById(R.id.tv_waybill);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		tv_transportTime = (TextView) findViewById(R.id.tv_transportTime);
		tv_goodsName = (TextView) findViewById(R.id.tv_goodsName);
		tv_goodsType = (TextView) findViewById(R.id.tv_goodsType);
		tv_packingType = (TextView) findViewById(R.id.tv_packingType);
		tv_goodsNum = (TextView) findViewById(R.id.tv_goodsNum);
		tv_goodsPrice = (TextView) findViewById(R.id.tv_goodsPrice);
		tv_plateNo = (TextView) findViewById(R.id.tv_plateNo);
		tv_carInfo = (TextView) findViewById(R.id.tv_carInfo);
		tv_carOwner = (TextView) findViewById(R.id.tv_carOwner);
		tv_assemblyType = (TextView) findViewById(R.id.tv_assemblyType);
		tv_airtight = (TextView) findViewById(R.id.tv_airtight);
		tv_driver1Name = (TextView) findViewById(R.id.tv_driver1Name);
		tv_drivingYears1 = (TextView) findViewById(R.id.tv_drivingYears1);
		tv_driver1Phone = (TextView) findViewById(R.id.tv_driver1Phone);
		tv_driver1Id = (TextView) findViewById(R.id.tv_driver1Id);
		driver2InfoLayout = (LinearLayout) findViewById(R.id.driver2InfoLayout);
		tv_driver2Name = (TextView) findViewById(R.id.tv_driver2Name);
		tv_drivingYears2 = (TextView) findViewById(R.id.tv_drivingYears2);
		tv_driver2Phone = (TextView) findViewById(R.id.tv_driver2Phone);
		tv_driver2Id = (TextView) findViewById(R.id.tv_driver2Id);
		tv_accidentCoverageStr = (TextView) findViewById(R.id.tv_accidentCoverageStr);
		premiumLayout = (LinearLayout) findViewById(R.id.premiumLayout);
		tv_goodsInsuranceDes = (TextView) findViewById(R.id.tv_goodsInsuranceDes);
		tv_goodsCoverage = (TextView) findViewById(R.id.tv_goodsCoverage);
		tv_accidentNum = (TextView) findViewById(R.id.tv_accidentNum);
		tv_accidentCoverage = (TextView) findViewById(R.id.tv_accidentCoverage);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_expirationTime = (TextView) findViewById(R.id.tv_expirationTime);
		tv_premium = (TextView) findViewById(R.id.tv_premium);
		btn_orange = (Button) findViewById(R.id.btn_orange);

		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_orange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks isApplied when the button is pressed, so the same button submits before
				// confirmation and pays after it. In both branches the progress dialog is shown
				// before the task starts, and the handler hides it on any reply.
				if (isApplied) {
					progressDialog = Helper.showProgress(PolicyConfirmActivity.this, progressDialog, "正在支付保费，请稍候", false);
					new PayPremiumTask(PolicyConfirmActivity.this, policyHandler, null).exe(insuranceInfo);
				} else {
					progressDialog = Helper.showProgress(PolicyConfirmActivity.this, progressDialog, 2);
					new ApplyPolicyInfoTask(PolicyConfirmActivity.this, policyHandler, null).exe(insuranceInfo);
				}
			}
		});
	}

	/**
	 * 显示填写的保单
	 */
	private void showPolicy() {
		// With no linked waybill the summary says 未关联运单 instead of the route and goods.
		if (waybillInfo != null) {
			tv_waybill.setText(waybillInfo.getStartCity() + " - " + waybillInfo.getEndCity() + "  " + waybillInfo.getGoodsDes());
		} else {
			tv_waybill.setText("未关联运单");
		}
		tv_start.setText(insuranceInfo.getStartCity());
		tv_end.setText(insuranceInfo.getEndCity());
		// Shows only the date here; the full start time appears in the premium section after
		// confirmation.
		tv_transportTime.setText(Helper.formatTime(insuranceInfo.getStartTime(), "yyyy-MM-dd"));
		tv_goodsName.setText(insuranceInfo.getGoodsName());
		// The goods type is a 1-based index into the insurance_goods_type array, resolved by
		// itemOf.
		tv_goodsType.setText(itemOf(R.array.insurance_goods_type, insuranceInfo.getGoodsType()));
		tv_packingType.setText(insuranceInfo.getPackingType());
		// For example, goodsNum 5 and goodsUnit 2 show "5" followed by the second entry of
		// insurance_goods_unit.
		tv_goodsNum.setText(insuranceInfo.getGoodsNum() + itemOf(R.array.insurance_goods_unit, insuranceInfo.getGoodsUnit()));
		String priceStr = Helper.formatDouble(insuranceInfo.getGoodsPrice()) + "元";
		// The suffixes are added in a fixed order, so with both flags set the text ends with 按发票价
		// and then 含税.
		if (insuranceInfo.isInvoicePrice()) {
			priceStr += " 按发票价";
		}
		if (insuranceInfo.isContainTax()) {
			priceStr += " 含税";
		}
		tv_goodsPrice.setText(priceStr);
		tv_plateNo.setText(insuranceInfo.getPlateNo());
		tv_carInfo.setText(insuranceInfo.getCarInfo());
		tv_carOwner.setText(insuranceInfo.getCarOwner());
		tv_assemblyType.setText(insuranceInfo.getTransportType());
		tv_airtight.setText(insuranceInfo.isAirtight() ? "是" : "否");
		tv_driver1Name.setText(insuranceInfo.getDriverName1());
		tv_drivingYears1.setText(insuranceInfo.getDrivingYears1() + "年");
		tv_driver1Phone.setText(insuranceInfo.getDriverPhone1());
		tv_driver1Id.setText(insuranceInfo.getDriverIdNo1());
		// 没有第二驾驶员时不显示
		if (TextUtils.isEmpty(insuranceInfo.getDriverName2())) {
			driver2InfoLayout.setVisibility(View.GONE);
		} else {
			driver2InfoLayout.setVisibility(View.VISIBLE);
			tv_driver2Name.setText(insuranceInfo.getDriverName2());
			tv_drivingYears2.setText(insuranceInfo.getDrivingYears2() + "年");
			tv_driver2Phone.setText(insuranceInfo.getDriverPhone2());
			tv_driver2Id.setText(insuranceInfo.getDriverIdNo2());
		}
		// Shows the accident cover per share when accident insurance is bought. The number of
		// shares appears only after confirmation.
		if (insuranceInfo.isBuyAccident()) {
			tv_accidentCoverageStr.setText("人身意外险：" + Helper.formatDouble(insuranceInfo.getAccidentCoverage()) + "元/份");
		} else {
			tv_accidentCoverageStr.setText("人身意外险：不购买");
		}
		// The premium section stays hidden until the server confirms, and the button starts with
		// its first-step text.
		premiumLayout.setVisibility(View.GONE);
		btn_orange.setText("确认投保");
	}

	/**
	 * 显示服务器算出的保额、保费和保险期限
	 */
	private void showPremium() {
		// Called only from the confirm reply, so every value here comes from the server's copy of
		// the policy.
		premiumLayout.setVisibility(View.VISIBLE);
		tv_goodsInsuranceDes.setText(insuranceInfo.getGoodsInsuranceDes());
		tv_goodsCoverage.setText(Helper.formatDouble(insuranceInfo.getGoodsCoverage()) + "元");
		tv_accidentNum.setText(insuranceInfo.getAccidentNum() + "份");
		tv_accidentCoverage.setText(Helper.formatDouble(insuranceInfo.getAccidentCoverage()) + "元/份");
		tv_startTime.setText(Helper.formatTime(insuranceInfo.getStartTime(), "yyyy-MM-dd HH:mm"));
		tv_expirationTime.setText(Helper.formatTime(insuranceInfo.getExpirationTime(), "yyyy-MM-dd HH:mm"));
		tv_premium.setText(Helper.formatDouble(insuranceInfo.getPremium()) + "元");
		// The button shows the amount, so the user sees the charge on the button that pays it.
		btn_orange.setText("支付保费" + Helper.formatDouble(insuranceInfo.getPremium()) + "元");
	}

	private String itemOf(int arrayId, int number) {
		String[] items = getResources().getStringArray(arrayId);
		// A 1-based lookup: number 1 gives items[0]. Zero, a negative number or a number past the
		// end gives an empty string instead of an exception; for example, 5 on a 4-entry array
		// gives "".
		return number > 0 && number <= items.length ? items[number - 1] : "";
	}

	private Handler policyHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Hides the dialog before handling the reply, so it closes after success and failure
			// alike.
			Helper.hideProgress(progressDialog, PolicyConfirmActivity.this);
			switch (msg.what) {
			case InsuranceConst.MSG_POLICY_CONFIRM_SUCCESS:// 保单已提交
				// Replaces the local policy with the one in the reply, and that one is sent when
				// paying.
				insuranceInfo = (InsuranceInfo) msg.obj;
				isApplied = true;
				showPremium();
				break;
			case InsuranceConst.MSG_PAY_SUCCESS:// 保费已支付
				T.showShort(PolicyConfirmActivity.this, "投保成功");
				Intent intent = new Intent();
				// Returns the object from the payment reply, not the insuranceInfo field.
				intent.putExtra("insurance", (InsuranceInfo) msg.obj);
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				// A failure may carry a reason string; a null or empty one shows 请求失败. isApplied
				// is left as it is, so the next press retries the same step.
				String reason = (String) msg.obj;
				T.showShort(PolicyConfirmActivity.this, TextUtils.isEmpty(reason) ? "请求失败" : reason);
				break;
			}
			return true;
		}
	});
}
