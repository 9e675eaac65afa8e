/*
 * Shows one waybill that has not started transport and lets the driver act on it. onCreate binds
 * the views, then asks GetWaybillById for the waybill by recid. mHandler takes the reply, replaces
 * waybillInfo and calls initViewByData, which fills each section, attaches click listeners and
 * starts a complaint query whose reply lands in queryComplainHandler. Buttons and the top-right
 * popup open the shipment, insurance, cancel, complaint, oil-card, map and company screens.
 * onActivityResult either closes this screen with an intent_action result for the caller or
 * reloads the waybill; the listeners read the waybillInfo and serverTime fields when clicked, so
 * they use the most recently loaded waybill.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.ComplainBean;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyUtil;
import com.cyvonia.kzwlg.driverclient.findsupply.TrackActivity;
import com.cyvonia.kzwlg.driverclient.insurance.activity.InsuranceClausesActivity;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardListActivity;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetWaybillById;
import com.cyvonia.kzwlg.driverclient.waybill.task.QueryComplainTask;
import com.cyvonia.kzwlg.push.PushEntity;

/**
 * 说明：运单未运输详情
 */
public class DetailUnTransportActivity extends Activity {

	private ImageView img_titleback, img_startplace_loc, img_endplace_loc;
	private RelativeLayout titleLayout, startPlaceLayout,
			endPlaceLayout, distanceLayout, consignorLayout,
			consigneeLayout, insuranceLayout, enterpriseLayout,rl_price,rl_quantity,
			rl_policyNo,rl_goodsCoverage,rl_accidentCoverage,rl_expirationTime,rl_freight,rl_memo;
	private TextView tv_startPlace_city, tv_endPlace_city, tv_startPlace_distance,
			tv_endPlace_distance, tv_startPlace_addr,
			tv_endPlace_addr, tv_des_weight, tv_distance, tv_loadTime,
			tv_oilcardNum, tv_downpayment, tv_finalpayment, tv_deposit,
			tv_waybillTime, tv_consignorName, tv_consignorNum,
			tv_consigneeName, tv_consigneeNum, tv_policyNo,
			tv_goodsCoverage,tv_accidentCoverage,tv_accidentCoverageStr,tv_enterprise_name,tv_enterprise_phonenum,tv_waybillTimeStr,tv_price,tv_quantity,tv_startTime,tv_expirationTime,tv_freight,tv_memo;
	private PopupWindow popupWindow;
	private RelativeLayout rl_complain, rl_cancel;
	private LayoutProportion layoutProportion;
	private LinearLayout bottomDivider,
			llyt_bottom, lineEndPlace;
	private Button btn_white, btn_orange;
	private TextView tv_downpaymentType;
	private ImageView title_right_btn,img_avatar,img_fkp,img_hzg,img_phone,img_consignorPhone,img_consigneePhone;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog;
	private RelativeLayout paymentLayout;
	/**
	 * The waybill being shown: first a holder whose only job is to carry the recid for the
	 * request, then the object the server returned.
	 */
	private WaybillInfo waybillInfo;
	private boolean isPush = false;
	private PushEntity pushEntity;
	public SJYZApp mApp;
	/**
	 * Reference time for time text and for child screens; it holds the device clock until a
	 * successful load overwrites it with the server's value.
	 */
	private long serverTime = System.currentTimeMillis();
	/**
	 * Set once a ComplainBean arrives from the complaint query or the complaint screen;
	 * finishActivity then hands that bean back to the caller.
	 */
	private boolean hasRequestSuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_detail_untransport);
		mApp = (SJYZApp) getApplication();
		// layoutProportion has to be read before initView, because initView sizes the title bar
		// from its titleH.
		layoutProportion = mApp.getProportion();
		inflater = LayoutInflater.from(this);
		initView();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中...");
		isPush = getIntent().getBooleanExtra("isPush", false);
		// There are two ways in: a push carries a PushEntity under "data", and a normal launch
		// carries a WaybillInfo under "waybill", or only a "waybill_id" string. Every path reduces
		// to a recid and loads the full waybill from the server.
		if (isPush) {
			waybillInfo = new WaybillInfo();
			pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
			waybillInfo.setRecid(pushEntity.getWaybillId());
			progressDialog.show();
			new GetWaybillById(this, mHandler, null).doRequest(pushEntity
					.getWaybillId());
		} else {
			waybillInfo = (WaybillInfo) getIntent().getSerializableExtra(
					"waybill");
			// With no serialized waybill, a holder is built around the bare id string, so the
			// request below still has a recid to send.
			if (waybillInfo == null) {
				waybillInfo = new WaybillInfo();
				String waybillId = getIntent().getStringExtra("waybill_id");
				waybillInfo.setRecid(waybillId);
			}
			progressDialog.show();
			new GetWaybillById(this, mHandler, null).doRequest(waybillInfo
					.getRecid());
		}
	}

	/**
	 * @see MethodName:initViewByData
	 * @Return:void
	 * @Throws:
	 * @Description:初始化界面
	 */
	private void initViewByData(WaybillInfo waybill) {
		// mHandler is the only caller and passes waybillInfo itself, so the field and the waybill
		// parameter refer to the same object here.
		if (waybillInfo.getEnterpriseInfo() != null) {
			if (!TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getAvatarFid())) {
				ImageLoader mImageLoader = new ImageLoader(this);
				mImageLoader.loadImage(waybillInfo.getEnterpriseInfo().getAvatarFid(), img_avatar);
			}
			// The company row and its phone button are wired only inside this non-null branch, so
			// their listeners can assume enterprise info exists.
			enterpriseLayout.setOnClickListener(new EnLayoutOnClick());
			tv_enterprise_name.setText(waybillInfo.getEnterpriseInfo().getName());
			// The staff member's telephone wins when present, and the company telephone is the
			// fallback. BtnPhoneOnClick uses the same rule, so the number shown is the number
			// dialled.
			if(waybillInfo.getEnterpriseInfo().getStaff() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getStaff().getTelephone())){
				tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo().getStaff().getTelephone());
			}else{
				tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo().getTelephone());
			}
			if(waybillInfo.getEnterpriseInfo().isHasClaim()){//有理赔
				img_fkp.setVisibility(View.VISIBLE);
			}else{
				img_fkp.setVisibility(View.GONE);
			}
			if(waybillInfo.getEnterpriseInfo().isCooperated()){//合作过
				img_hzg.setVisibility(View.VISIBLE);
			}else{
				img_hzg.setVisibility(View.GONE);
			}
			img_phone.setOnClickListener(new BtnPhoneOnClick());
		}
		tv_startPlace_city.setText(waybill.getStartCity());
		tv_endPlace_city.setText(waybill.getEndCity());
		// The distance row and its divider appear, and can be tapped, only for a positive
		// distance. For example, 350 shows as "约350公里"; 0 hides both.
		if (waybill.getDistance() > 0) {
			tv_distance.setText("约" + waybill.getDistance() + "公里");
			distanceLayout.setOnClickListener(new DistanceClickListener());
			lineEndPlace.setVisibility(View.VISIBLE);
			distanceLayout.setVisibility(View.VISIBLE);
		} else {
			lineEndPlace.setVisibility(View.GONE);
			distanceLayout.setVisibility(View.GONE);
		}
		// 运价
		String price = Helper
		.formatFreight(waybill.getPrice(), false)+SupplyUtil.getPriceTypeStr(waybill.getPriceType(), waybill
				.getUnit());
		// The unit-price row appears only when there is no total freight, meaning 0 or NaN. Any
		// other freight hides it, and in most states the freight row shows the total instead.
		if (waybill.getFreight() == 0 || Double.isNaN(waybill.getFreight())) {
			tv_price.setText(price);
			rl_price.setVisibility(View.VISIBLE);
		}else{
			rl_price.setVisibility(View.GONE);
		}
		// 运价为自由运价
		if (waybill.getPriceType() == 0) {
			rl_quantity.setVisibility(View.GONE);
			String des = waybill.getGoodsDes();
			if (waybill.getWeight() > 0) {
				des += " " + Helper.formatDouble(waybill.getWeight());
				des += "吨";
			}
			if (waybill.getVolume() > 0) {
				des += " " + Helper.formatDouble(waybill.getVolume());
				des += "方";
			}
			tv_des_weight.setText(des);
		} else if (waybill.getPriceType() == 1) {
			String des = waybill.getGoodsDes();
			tv_des_weight.setText(des);
			rl_quantity.setVisibility(View.VISIBLE);
			// For priceType 1 the unit field picks the quantity: 2 shows volume in 方, 1 shows
			// weight in 吨, and anything else leaves it blank.
			if (waybill.getUnit() == 2) {
				String quantity = Helper.formatDouble(waybill.getVolume()) + "方";
				tv_quantity.setText(quantity);
			} else if (waybill.getUnit() == 1) {
				String quantity = Helper.formatDouble(waybill.getWeight()) + "吨";
				tv_quantity.setText(quantity);
			} else {
				tv_quantity.setText("");
			}
		} else {
			String des = waybill.getGoodsDes();
			tv_des_weight.setText(des);
			rl_quantity.setVisibility(View.VISIBLE);
			// Any other priceType picks the quantity by its own value: 3 shows volume, 2 shows
			// weight, and the rest show blank.
			if (waybill.getPriceType() == 3) {
				String quantity = Helper.formatDouble(waybill.getVolume()) + "方";
				tv_quantity.setText(quantity);
			} else if (waybill.getPriceType() == 2) {
				String quantity = Helper.formatDouble(waybill.getWeight()) + "吨";
				tv_quantity.setText(quantity);
			} else {
				tv_quantity.setText("");
			}
		}
		// serverTime is passed as the reference time, so the load-time phrase follows the time set
		// by the latest successful load.
		tv_loadTime.setText(Helper.getSupplyPlanTimeStr(waybill.getLoadingTime(), serverTime, true)+"装车");
		// 运单已经终止
		if (waybill.getState() == 10
				|| waybill.getState() == 15
				|| waybill.getState() == 18) {
			// For states 10, 15 and 18 the bottom bar shows only for state 15 with isCanInsure,
			// and then only the white insurance button is wired.
			if(waybill.getState() == 15 && waybill.isCanInsure()){
				llyt_bottom.setVisibility(View.VISIBLE);
				bottomDivider.setVisibility(View.VISIBLE);
				btn_white.setVisibility(View.VISIBLE);
				btn_white.setOnClickListener(new BtnInsuranceOnClick());
			}else{
				llyt_bottom.setVisibility(View.GONE);
				bottomDivider.setVisibility(View.GONE);
			}
			tv_waybillTimeStr.setText("成交时间");
			// A trade time of 0 is shown as "-" and never formatted.
			if (waybill.getTradedtime() == 0) {
				tv_waybillTime.setText("-");
			} else {
				tv_waybillTime.setText(Helper.formatTimeMMddHHmm(waybill
						.getTradedtime()));
			}
			// These states show no freight: the text is cleared and the row hidden.
			tv_freight.setText("");
			rl_freight.setVisibility(View.GONE);
		} else {//除‘失败’之外所有状态
			// In all other states the payment section, the bottom bar and the freight row are
			// shown, and the time row shows the pay time.
			tv_waybillTimeStr.setText("交付时间");
			if (waybill.getPayedtime() == 0) {
				tv_waybillTime.setText("-");
			} else {
				tv_waybillTime.setText(Helper.formatTimeMMddHHmm(waybill
						.getPayedtime()));
			}
			paymentLayout.setVisibility(View.VISIBLE);
			// A positive down payment shows its memo in parentheses and, when there are oil cards,
			// a tappable count such as "2张". Zero or less shows "无" and hides both.
			if (waybill.getDownpayment() > 0) {
				if (!TextUtils.isEmpty(waybill.getDpmemo())) {
					tv_downpaymentType.setText("(" + waybill.getDpmemo() + ")");
					tv_downpaymentType.setVisibility(View.VISIBLE);
				} else {
					tv_downpaymentType.setVisibility(View.GONE);
				}
				if (waybill.getOilcardnum() > 0) {
					tv_oilcardNum.setVisibility(View.VISIBLE);
					tv_oilcardNum.setText(waybill.getOilcardnum() + "张");
					tv_oilcardNum.setOnClickListener(new OilCardInfoListener());
				}
				tv_downpayment.setText(Helper.formatDouble(waybill.getDownpayment()) + "元");
			} else {
				tv_downpayment.setText("无");
				tv_downpaymentType.setVisibility(View.GONE);
				tv_oilcardNum.setVisibility(View.GONE);
			}
			tv_finalpayment.setText(Helper.formatDouble(waybill.getFinalpayment()) + "元");
			// The deposit is shown only when positive, as a parenthesised note with the formatted
			// amount in red, built through Helper.getSpannedFromHtml.
			if (waybill.getDeposit() > 0) {
				tv_deposit
						.setText(Helper
								.getSpannedFromHtml("(含<font color=#ee0000>" + Helper.formatDouble(waybill.getDeposit()) + "元</font>回单押金)"));
				tv_deposit.setVisibility(View.VISIBLE);
			} else {
				tv_deposit.setVisibility(View.GONE);
			}
			llyt_bottom.setVisibility(View.VISIBLE);
			bottomDivider.setVisibility(View.VISIBLE);
			// The orange button always opens shipment. The white insurance button is shown and
			// wired only when the waybill can still be insured.
			if(waybill.isCanInsure()){
				btn_orange.setOnClickListener(new BtnShipmentClick());
				btn_white.setOnClickListener(new BtnInsuranceOnClick());
				btn_orange.setVisibility(View.VISIBLE);
				btn_white.setVisibility(View.VISIBLE);
			}else {
				btn_orange.setOnClickListener(new BtnShipmentClick());
				btn_orange.setVisibility(View.VISIBLE);
				btn_white.setVisibility(View.GONE);
			}
			//运费
			rl_freight.setVisibility(View.VISIBLE);
			// A positive freight is shown in 元; zero or less shows "面议".
			if (waybill.getFreight() > 0) {
				tv_freight.setText(Helper.formatFreight(waybill.getFreight(), false) + "元");
			} else {
				tv_freight.setText("面议");
			}
		}
		// 装货地坐标为失败，或当前定位失败
		if (waybill.getConsignor() != null) {
			// The map shortcut for the loading place needs both valid consignor coordinates and a
			// known current position. Otherwise the icon is hidden and no listener is attached
			// here.
			if (Helper.isLocFailed(waybill.getConsignor().getLat(), 
					waybill.getConsignor().getLng()) || mApp.getMyLocPosition() == null) {
				img_startplace_loc.setVisibility(View.GONE);
			} else {
				startPlaceLayout
						.setOnClickListener(new StartPlaceClickListener());
				img_startplace_loc.setVisibility(View.VISIBLE);
			}
		} else {
			img_startplace_loc.setVisibility(View.GONE);
		}
		// 卸货地坐标为失败，或当前定位失败
		if (waybill.getConsignee() != null) {
			// The unloading place follows the same rule, using the consignee's coordinates.
			if (Helper.isLocFailed(waybill.getConsignee().getLat(), 
					waybill.getConsignee().getLng()) || mApp.getMyLocPosition() == null) {
				img_endplace_loc.setVisibility(View.GONE);
			} else {
				endPlaceLayout.setOnClickListener(new EndPlaceClickListener());			
				img_endplace_loc.setVisibility(View.VISIBLE);
			}
		} else {
			img_endplace_loc.setVisibility(View.GONE);
		}
		if (waybill.getConsignor() != null) {
			if (!TextUtils.isEmpty(waybill.getConsignor().getAddress())) {
				tv_startPlace_addr.setText(waybill.getConsignor().getAddress());
				tv_startPlace_addr.setVisibility(View.VISIBLE);
			}else{
				tv_startPlace_addr.setVisibility(View.GONE);
			}
			// A contact block appears only when the party has a name. The dial button captures the
			// phone number as it is at this moment.
			if (!TextUtils.isEmpty(waybill.getConsignor().getName())) {
				tv_consignorName.setText(waybill.getConsignor().getName());
				tv_consignorNum.setText(waybill.getConsignor().getPhoneNum());
				img_consignorPhone.setOnClickListener(new ContactPhoneOnClick(waybill.getConsignor().getPhoneNum()));
				consignorLayout.setVisibility(View.VISIBLE);
			} else {
				consignorLayout.setVisibility(View.GONE);
			}
		} else {
			tv_startPlace_addr.setVisibility(View.GONE);
		}
		
		if (waybill.getConsignee() != null) {
			if (!TextUtils.isEmpty(waybill.getConsignee().getAddress())) {
				tv_endPlace_addr.setText(waybill.getConsignee().getAddress());
				tv_endPlace_addr.setVisibility(View.VISIBLE);
			}else{
				tv_endPlace_addr.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(waybill.getConsignee().getName())) {
				tv_consigneeName.setText(waybill.getConsignee().getName());
				tv_consigneeNum.setText(waybill.getConsignee().getPhoneNum());
				img_consigneePhone.setOnClickListener(new ContactPhoneOnClick(waybill.getConsignee().getPhoneNum()));
				consigneeLayout.setVisibility(View.VISIBLE);
			} else {
				consigneeLayout.setVisibility(View.GONE);
			}
		} else {
			tv_endPlace_addr.setVisibility(View.GONE);
		}
		// 保险信息
		if (waybill.getInsurance() != null && !TextUtils.isEmpty(waybill.getInsurance().getRecid())) {
			insuranceLayout.setVisibility(View.VISIBLE);
			InsuranceInfo insurance = waybill.getInsurance();
			if (!TextUtils.isEmpty(insurance.getGoodsPolicyNo())) {
				tv_policyNo.setText(insurance.getGoodsPolicyNo());
				rl_policyNo.setVisibility(View.VISIBLE);
			}else{
				tv_policyNo.setText("未出单");
				rl_policyNo.setVisibility(View.VISIBLE);
			}
			if (insurance.getGoodsCoverage() > 0) {
				tv_goodsCoverage.setText(Helper.formatDouble(insurance.getGoodsCoverage()) + "元");
				rl_goodsCoverage.setVisibility(View.VISIBLE);
			} else {
				rl_goodsCoverage.setVisibility(View.GONE);
			}
			if (insurance.getAccidentCoverage() > 0) {
				tv_accidentCoverage.setText(Helper.formatDouble(insurance.getAccidentCoverage()) + "元");
				// When a positive copy count is present, it is added to the label, e.g. 2 gives
				// "人身意外险(2份)".
				if(insurance.getAccidentNum() > 0){
					tv_accidentCoverageStr.setText("人身意外险("+insurance.getAccidentNum()+"份)");
				}else{
					tv_accidentCoverageStr.setText("人身意外险");
				}
				rl_accidentCoverage.setVisibility(View.VISIBLE);
			} else {
				rl_accidentCoverage.setVisibility(View.GONE);
			}
			if (insurance.getStartTime() > 0) {
				tv_startTime.setText(Helper.formatTime(insurance.getStartTime(), "yyyy-MM-dd HH:mm"));
				rl_expirationTime.setVisibility(View.VISIBLE);
			} else {
				rl_expirationTime.setVisibility(View.GONE);
			}
			if (insurance.getExpirationTime() > 0) {
				tv_expirationTime.setText(Helper.formatTime(insurance.getExpirationTime(), "yyyy-MM-dd HH:mm"));
				rl_expirationTime.setVisibility(View.VISIBLE);
			} else {
				rl_expirationTime.setVisibility(View.GONE);
			}
		} else {
			insuranceLayout.setVisibility(View.GONE);
		}
		
		// The oil-card listener is attached here whatever the down payment, but tv_oilcardNum
		// stays hidden when the down payment is zero or less.
		tv_oilcardNum.setOnClickListener(new OilCardInfoListener());
		
		//查询投诉信息
		new QueryComplainTask(this, queryComplainHandler, null).exe(waybillInfo.getRecid());	
	}

	/**
	 * 说明：保险
	 */
	private class BtnInsuranceOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DetailUnTransportActivity.this, InsuranceClausesActivity.class);
			intent.putExtra("waybill", waybillInfo);
			intent.putExtra("servertime", serverTime);
			// Request 1012 means that on RESULT_OK, onActivityResult reloads the waybill, so the
			// newly bought insurance appears.
			startActivityForResult(intent, 1012);
		}

	}

	/**
	 * 说明：加油卡信息
	 */
	private class OilCardInfoListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DetailUnTransportActivity.this, OilCardListActivity.class);
			intent.putExtra("isFromWaybill", true);
			// Only the waybill id is passed; the oil-card screen looks up the cards itself.
			intent.putExtra("waybillid", waybillInfo.getRecid());
			startActivity(intent);
		}

	}

	/**
	 * 说明：起运点击事件
	 */
	private class BtnShipmentClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// A waybill that can be insured and must be insured is blocked from shipment with a
			// toast until insurance is bought. Any other waybill opens the shipment screen under
			// request 1009.
			if(waybillInfo.isCanInsure() && waybillInfo.isMustBeInsure()){
				T.showShort(DetailUnTransportActivity.this, "请先购买保险后再起运");
			}else{
				Intent intent = new Intent();
				intent.setClass(DetailUnTransportActivity.this, ShipmentActivity.class);
				intent.putExtra("waybill", waybillInfo);
				intent.putExtra("servertime", serverTime);
				startActivityForResult(intent, 1009);	
			}
		}

	}

	/**
	 * 说明：联系方式点击事件
	 */
	private class ContactPhoneOnClick implements OnClickListener {

		/**
		 * Set once, when initViewByData binds the listener; a later reload binds a new listener
		 * with the new number.
		 */
		private String phoneNum;

		public ContactPhoneOnClick(String phone) {
			phoneNum = phone;
		}

		@Override
		public void onClick(View v) {
			// An empty or null number shows a toast instead of dialling.
			if (TextUtils.isEmpty(phoneNum)) {
				T.showShort(DetailUnTransportActivity.this, "缺少对方号码，无法拨打电话");
			} else {
				Helper.callPhone(DetailUnTransportActivity.this, phoneNum);
			}
		}

	}

	/**
	 * 说明：物流公司点击事件
	 */
	private class EnLayoutOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if(waybillInfo.getEnterpriseInfo() != null){
				Intent intent = new Intent();
				intent.setClass(DetailUnTransportActivity.this, EnterpriseInfoDetailActivity.class);
				intent.putExtra("data", waybillInfo.getEnterpriseInfo());
				startActivity(intent);
			}
		}

	}
	
	/** 
	 * 说明：拨打电话
	 */
	private class BtnPhoneOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(waybillInfo.getEnterpriseInfo().getStaff() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getStaff().getTelephone())){
				Helper.callPhone(DetailUnTransportActivity.this, waybillInfo.getEnterpriseInfo().getStaff().getTelephone());
			}else{
				Helper.callPhone(DetailUnTransportActivity.this, waybillInfo.getEnterpriseInfo().getTelephone());
			}
		}
	}

	/**
	 * 说明：投诉查询
	 */
	private Handler queryComplainHandler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Only what 110 is handled. A null bean leaves hasRequestSuccess unchanged, so the
			// caller only gets a complaint result when one was actually received.
			switch (msg.what) {
			case 110:
				ComplainBean cb = (ComplainBean) msg.obj;
				if (cb != null) {
					hasRequestSuccess = true;
					waybillInfo.setComplainBean(cb);
				}				
				break;
			}
			return true;
		}
	});

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// 116 is the success reply. The progress dialog is hidden before anything else, so
				// it closes even when obj is null.
				case 116:
					Helper.hideProgress(progressDialog, DetailUnTransportActivity.this);
					serverTime = msg.getData().getLong("servertime", System.currentTimeMillis());
					// The field is replaced by the server's object when there is one, so whatever
					// came in through the intent only ever supplies the recid. When obj is null,
					// the screen is left unfilled.
					WaybillInfo loaded = (WaybillInfo) msg.obj;
					serverTime = msg.getData().getLong("servertime", serverTime);
					if (loaded != null) {
						waybillInfo = loaded;
						initViewByData(waybillInfo);
					}
					break;
				// 13715 carries a message in obj, which is shown as a toast when present.
				case 13715:
					if (msg.obj != null) {
						T.showShort(DetailUnTransportActivity.this, msg.obj.toString());
					}
					break;
				// 111 only hides the progress dialog and leaves the screen and waybillInfo
				// untouched.
				case 111:
					Helper.hideProgress(progressDialog, DetailUnTransportActivity.this);
					break;
			}
			return true;
		}
	});


	public class BtnMoreOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The popup is placed at the button's screen position, moved down by the title height.
			// For example, a button at y=40 with titleH 96 puts the popup at y=136.
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			y += layoutProportion.titleH;
			showPop(v, x, y);
		}

	}

	private class BtnCancelClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Each popup item dismisses the popup first, so it is not left open over the screen
			// that is started.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			Intent intent = new Intent();
			intent.setClass(DetailUnTransportActivity.this, CancelActivity.class);
			intent.putExtra("waybill", waybillInfo);
			intent.putExtra("servertime", serverTime);
			startActivityForResult(intent, 1001);
		}

	}

	/**
	 * 说明：投诉
	 */
	private class BtnComplaintListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			Intent intent = new Intent();
			intent.putExtra("waybill", waybillInfo);

			// When no complaint has been received, or the state is 0 or unknown, the complaint
			// form opens. intent_appeal tells the next screen whether the appeal side applies.
			if (waybillInfo.getComplainBean() == null) {
				intent.setClass(DetailUnTransportActivity.this, ComplaintActivity.class);
			} else {
				// 投诉受理状态:0-无,1-受理,2-驳回申诉,3-同意申诉,4-已处理
				switch (waybillInfo.getComplainBean().getState()) {
				case 0:
					intent.setClass(DetailUnTransportActivity.this, ComplaintActivity.class);
					break;
				case 1:
					intent.setClass(DetailUnTransportActivity.this, ComplaintResultActivity.class);
					intent.putExtra("intent_appeal", false);
					break;
				case 2:
					intent.setClass(DetailUnTransportActivity.this, ComplaintActivity.class);
					intent.putExtra("intent_appeal", true);
					break;
				case 3:
					intent.setClass(DetailUnTransportActivity.this, ComplaintResultActivity.class);
					intent.putExtra("intent_appeal", true);
					break;
				case 4:
					// In state 4 a non-empty reason opens the result screen, with intent_appeal
					// taken from the bean's isAppeal flag.
					if (!TextUtils.isEmpty(waybillInfo.getComplainBean().getReason())) {// 驳回申诉的处理结果
						intent.setClass(DetailUnTransportActivity.this, ComplaintResultActivity.class);
						if (waybillInfo.getComplainBean().isAppeal()) {
							intent.putExtra("intent_appeal", true);
						} else {
							intent.putExtra("intent_appeal", false);
						}
					} else {// 没有处理结果
						// The fixed text is written into the shared bean, so it also appears in
						// anything later read from waybillInfo's complaint, including what
						// finishActivity returns.
						if (waybillInfo.getComplainBean().getDealAmout() <= 0) {// 没有理赔，显示固定的提示文字
							waybillInfo.getComplainBean().setResult("该单对方已投诉且客服已处理完毕");
						}
						intent.setClass(DetailUnTransportActivity.this, ComplaintResultActivity.class);
						intent.putExtra("intent_appeal", false);
					}
					break;
				default:
					intent.setClass(DetailUnTransportActivity.this, ComplaintActivity.class);
					break;
				}
			}
			// Request 1008 lets onActivityResult store an updated ComplainBean returned by either
			// screen.
			startActivityForResult(intent, 1008);
		}
	}

	private class DistanceClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DetailUnTransportActivity.this, TrackActivity.class);
			intent.putExtra("endCityName", waybillInfo.getEndCity());
			intent.putExtra("startCityName", waybillInfo.getStartCity());
			// Coordinates go into the intent only when they are valid, so the map screen gets city
			// names alone for any end whose location failed.
			if(waybillInfo.getConsignee() != null){
				if(!Helper.isLocFailed(waybillInfo.getConsignee().getLat(), waybillInfo.getConsignee().getLng())){
					intent.putExtra("endLon", waybillInfo.getConsignee().getLng());
					intent.putExtra("endLat", waybillInfo.getConsignee().getLat());
				}
			}
			if(waybillInfo.getConsignor() != null){
				if(!Helper.isLocFailed(waybillInfo.getConsignor().getLat(), waybillInfo.getConsignor().getLng())){
					intent.putExtra("startLon", waybillInfo.getConsignor().getLng());
					intent.putExtra("startLat", waybillInfo.getConsignor().getLat());
				}
			}
			// The distance text already shown, such as "约350公里", is passed on instead of the raw
			// number.
			intent.putExtra("distance", tv_distance.getText());
			startActivity(intent);
		}

	}

	private class StartPlaceClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DetailUnTransportActivity.this, TrackActivity.class);
			// The loading place is sent under the end keys, so the map screen treats it as the
			// single destination.
			intent.putExtra("endCityName", waybillInfo.getStartCity());
			if(waybillInfo.getConsignor() != null){
				if(!Helper.isLocFailed(waybillInfo.getConsignor().getLat(), waybillInfo.getConsignor().getLng())){
					intent.putExtra("endLon", waybillInfo.getConsignor().getLng());
					intent.putExtra("endLat", waybillInfo.getConsignor().getLat());
				}
			}
			startActivity(intent);

		}

	}

	private class EndPlaceClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DetailUnTransportActivity.this, TrackActivity.class);
			// The unloading place is sent under the same end keys that StartPlaceClickListener
			// uses.
			intent.putExtra("endCityName", waybillInfo.getEndCity());
			if(waybillInfo.getConsignee() != null){
				if(!Helper.isLocFailed(waybillInfo.getConsignee().getLat(), waybillInfo.getConsignee().getLng())){
					intent.putExtra("endLon", waybillInfo.getConsignee().getLng());
					intent.putExtra("endLat", waybillInfo.getConsignee().getLat());
				}
			}
			startActivity(intent);
		}

	}

	/**
	 * Must run after layoutProportion is set and before initViewByData, which assumes every view
	 * field has been found.
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		// The title bar height comes from the app's layout proportions, not from the XML.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		title_right_btn = (ImageView) findViewById(R.id.title_right_btn);
		img_avatar = (ImageView) findViewById(R.id.img_logo);
		tv_enterprise_name = (TextView) findViewById(R.id.tv_enterprise_name);
		tv_enterprise_phonenum = (TextView) findViewById(R.id.tv_enterprise_phonenum);
		img_phone = (ImageView) findViewById(R.id.img_phone);
		enterpriseLayout = (RelativeLayout) findViewById(R.id.enterpriseLayout);
		img_fkp = (ImageView) findViewById(R.id.img_fkp);
		img_hzg = (ImageView) findViewById(R.id.img_hzg);
		startPlaceLayout = (RelativeLayout) findViewById(R.id.startPlaceLayout);
		endPlaceLayout = (RelativeLayout) findViewById(R.id.endPlaceLayout);
		tv_startPlace_city = (TextView) findViewById(R.id.tv_startPlace_city);
		tv_startPlace_addr = (TextView) findViewById(R.id.tv_startPlace_addr);
		tv_endPlace_city = (TextView) findViewById(R.id.tv_endPlace_city);
		tv_endPlace_addr = (TextView) findViewById(R.id.tv_endPlace_addr);
		distanceLayout = (RelativeLayout) findViewById(R.id.distanceLayout);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_startPlace_distance = (TextView) findViewById(R.id.tv_startPlace_distance);
		tv_endPlace_distance = (TextView) findViewById(R.id.tv_endPlace_distance);
		lineEndPlace = (LinearLayout) findViewById(R.id.lineEndPlace);
		img_startplace_loc = (ImageView) findViewById(R.id.img_startplace_loc);
		img_endplace_loc = (ImageView) findViewById(R.id.img_endplace_loc);
		tv_des_weight = (TextView) findViewById(R.id.tv_des_weight);
		tv_loadTime = (TextView) findViewById(R.id.tv_time);
		tv_freight= (TextView) findViewById(R.id.tv_freight);
		rl_memo = (RelativeLayout) findViewById(R.id.rl_memo);
		tv_memo = (TextView) findViewById(R.id.tv_memo);
		rl_freight = (RelativeLayout) findViewById(R.id.rl_freight);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rl_price = (RelativeLayout) findViewById(R.id.rl_price);
		tv_quantity = (TextView) findViewById(R.id.tv_quantity);
		rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);
		tv_waybillTime = (TextView) findViewById(R.id.tv_waybilltime);
		llyt_bottom = (LinearLayout) findViewById(R.id.llyt_bottom);
		bottomDivider = (LinearLayout) findViewById(R.id.bottomDivider);
		btn_orange = (Button) findViewById(R.id.btn_orange);
		btn_white = (Button) findViewById(R.id.btn_white);
		tv_downpayment = (TextView) findViewById(R.id.tv_downpayment);
		tv_downpaymentType = (TextView) findViewById(R.id.tv_downpaymentType);
		tv_finalpayment = (TextView) findViewById(R.id.tv_finalpayment);
		tv_deposit = (TextView) findViewById(R.id.tv_deposit);
		paymentLayout = (RelativeLayout) findViewById(R.id.paymentLayout);
		tv_waybillTimeStr = (TextView) findViewById(R.id.tv_waybilltimeStr);	
		consignorLayout = (RelativeLayout) findViewById(R.id.consignorLayout);
		tv_consignorName = (TextView) findViewById(R.id.tv_consignorName);
		tv_consignorNum = (TextView) findViewById(R.id.tv_consignorNum);
		img_consignorPhone = (ImageView) findViewById(R.id.img_consignorPhone);
		consigneeLayout = (RelativeLayout) findViewById(R.id.consigneeLayout);
		tv_consigneeName = (TextView) findViewById(R.id.tv_consigneeName);
		tv_consigneeNum = (TextView) findViewById(R.id.tv_consigneeNum);
		img_consigneePhone = (ImageView) findViewById(R.id.img_consigneePhone);
		// The top-right button opens the popup with the complaint and cancel actions.
		title_right_btn.setOnClickListener(new BtnMoreOnClick());
		//保险信息
		insuranceLayout = (RelativeLayout) findViewById(R.id.insuranceLayout);
		rl_policyNo = (RelativeLayout) findViewById(R.id.rl_policyNo);
		tv_policyNo = (TextView) findViewById(R.id.tv_policyNo);
		rl_goodsCoverage = (RelativeLayout) findViewById(R.id.rl_goodsCoverage);
		tv_goodsCoverage = (TextView) findViewById(R.id.tv_goodsCoverage);
		rl_accidentCoverage = (RelativeLayout) findViewById(R.id.rl_accidentCoverage);
		tv_accidentCoverageStr = (TextView) findViewById(R.id.tv_accidentCoverageStr);
		tv_accidentCoverage = (TextView) findViewById(R.id.tv_accidentCoverage);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		rl_expirationTime = (RelativeLayout) findViewById(R.id.rl_expirationTime);
		tv_expirationTime = (TextView) findViewById(R.id.tv_expirationTime);
		
		tv_oilcardNum = (TextView) findViewById(R.id.tv_oilcardNum);
		// Underlines the oil-card count, which OilCardInfoListener makes tappable.
		tv_oilcardNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; cancelled child screens leave this screen as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// After a successful cancel or shipment, this screen closes and tells its caller the
			// action, as intent_action equal to the request code, along with the waybill id.
			case 1001: {
				Intent cancelIntent = new Intent();
				cancelIntent.putExtra("intent_action", 1001);
				cancelIntent.putExtra("waybill_id", waybillInfo.getRecid());
				setResult(RESULT_OK, cancelIntent);
				finish();
			}
				break;
			
			case 1009: {
	    		Intent intent = new Intent();
	    		intent.putExtra("intent_action", 1009);
	    		intent.putExtra("waybill_id", waybillInfo.getRecid());
		    	setResult(RESULT_OK, intent);
				finish();
			}
				break;		
			
			case 1008: {
				// The complaint screens return the updated bean under "data"; a null bean leaves
				// the stored one in place.
				ComplainBean cb = (ComplainBean) data.getSerializableExtra("data");
				if (cb != null) {
					hasRequestSuccess = true;
					waybillInfo.setComplainBean(cb);
				}
			}
				break;
			case 1012:
				// After the insurance screen, the waybill is fetched again. The reply reaches
				// mHandler's 116 case, which fills the screen again from the new data.
				progressDialog.show();
				new GetWaybillById(this, mHandler, null).doRequest(waybillInfo.getRecid());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key goes through finishActivity, so a complaint received here is reported to
    	// the caller as well.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		finishActivity();
    	}
		return super.onKeyDown(keyCode, event);
	}
	
	private void finishActivity() {
		// With a complaint received, the caller gets intent_action 1007, the ComplainBean and the
		// waybill id. Otherwise the screen just closes with no result set.
		if (hasRequestSuccess) {
			Intent data=new Intent();
			data.putExtra("data", waybillInfo.getComplainBean());
			data.putExtra("waybill_id", waybillInfo.getRecid()); 
			data.putExtra("intent_action", 1007);
            setResult(Activity.RESULT_OK, data);
            finish();
		}else{
			finish();
		}
	}

	public void showPop(View parent, int x, int y) {
		// The popup is built on first use and reused after that.
		if (popupWindow == null) {
			initPopWindow();
		}
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
		// Focus and outside touch are set after showing, and update() applies them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void hidePop() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	private void initPopWindow() {
		int layoutResId = R.layout.waybill_untransport_more_popup_bg;
		View popView = inflater.inflate(layoutResId, null);
		popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup can dismiss it; the
		// transparent color keeps the layout's own background visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		rl_complain = (RelativeLayout) popView.findViewById(R.id.rl_complain);
		rl_cancel = (RelativeLayout) popView.findViewById(R.id.rl_cancel);
		rl_complain.setOnClickListener(new BtnComplaintListener());
		rl_cancel.setOnClickListener(new BtnCancelClick());
	}
}
