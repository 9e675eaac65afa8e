/*
 * Shows the detail screen for one finished waybill, always built from data fetched from the server
 * by id. onCreate takes a push payload, a serialized waybill or a bare id string from the
 * launching intent, shows a progress dialog and starts GetWaybillById, whose reply reaches
 * mHandler. On success the handler stores the waybill in the shared waybillInfo field and calls
 * initViewByData, which fills each section and shows or hides each optional row. The inner
 * listeners read waybillInfo at click time to open the map, enterprise, oil card or evaluation
 * screens, or to dial a number. After an evaluation comes back, the screen redraws itself and,
 * when left, returns the updated waybill to its caller as a result.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.TrackActivity;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardListActivity;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetWaybillById;
import com.cyvonia.kzwlg.push.PushEntity;

public class DetailCompleteActivity extends Activity{
	/**
	 * Read in onCreate for the layout proportions, and in initViewByData for the device's own
	 * location, which decides whether the map links are offered.
	 */
	public SJYZApp mApp;
	private LayoutProportion layoutProportion;
	private RelativeLayout titleLayout;
	private ImageView img_titleback;

	private ImageView img_avatar;
	private TextView tv_enterprise_name,tv_enterprise_phonenum;
	private ImageView img_phone,img_fkp,img_hzg;
	private RelativeLayout enterpriseLayout;
	private RelativeLayout startPlaceLayout,endPlaceLayout;
	private TextView tv_startPlace_city,tv_startPlace_addr;
	private TextView tv_endPlace_city,tv_endPlace_addr,tv_distance,tv_startPlace_distance,tv_endPlace_distance;
	private LinearLayout  lineEndPlace;
	private RelativeLayout distanceLayout;
	private ImageView img_startplace_loc,img_endplace_loc;
	private RelativeLayout rl_quantity, rl_price;// 货物体积 价格
	private TextView tv_quantity, tv_des_weight;
	private TextView tv_freight;
	private RelativeLayout rl_memo;
	private TextView tv_memo;
	private TextView tv_waybillTime;

	private RelativeLayout bottomLayout,ratingLayout;
	private Button btn_orange;
	private TextView tv_drRateReliable_value,tv_dr_remark;//可靠可依赖
	private TextView tv_drRateAttitude_value;//客户服务态度
	private TextView tv_enRateReliable_value;//可靠可依赖
	private TextView tv_enRateAttitude_value;//客户服务态度
	private ImageView img_drRateReliable,img_drRateAttitude,img_enRateReliable,img_enRateAttitude;
	private RelativeLayout drRateLayout,enRateLayout;

	private RelativeLayout consignorLayout,consigneeLayout;//发货人 收货人
	private TextView tv_consignorNum,tv_consignorName;
	private TextView tv_consigneeNum,tv_consigneeName;
	private TextView tv_en_remark;
	private ImageView img_consignorPhone,img_consigneePhone;
	private TextView tv_downpayment,tv_finalpayment,tv_deposit,tv_downpaymentType;
	private RelativeLayout paymentLayout;
	
	private RelativeLayout rl_arrivedQuantity;// 到货数量
	private TextView tv_arrivedQuantity;
	private RelativeLayout rl_modifiedFreight;// 调整费
	private TextView tv_modifiedFreight;
	private RelativeLayout rl_adjustReason;// 调整原因
	private TextView tv_adjustReason;
	private RelativeLayout rl_amountPayable;// 应付金额
	private TextView tv_amountPayable;
	private RelativeLayout insuranceLayout;// 保险
	private RelativeLayout rl_policyNo;// 保单号
	private TextView tv_policyNo;
	private TextView tv_goodsCoverage;
	private TextView tv_accidentCoverage;
	private TextView tv_accidentCoverageStr;
	private RelativeLayout rl_goodsCoverage,rl_accidentCoverage;// 货运险、意外险
	private RelativeLayout rl_expirationTime;//保险有效期
	private TextView tv_startTime,tv_expirationTime;
	private boolean isPush = false;//是否由推送过来的请求
	private PushEntity pushEntity;
	/**
	 * Starts as device time so the finish time has a reference even before a reply arrives; a
	 * successful fetch replaces it with the value the server sent.
	 */
	private long serverTime = System.currentTimeMillis();// 服务器时间
	/**
	 * Shown before the fetch in onCreate and hidden in the handler's success and hide-progress
	 * branches.
	 */
	private ProgressDialog progressDialog;//进度条
	private TextView tv_oilcardNum;//关联油卡

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_detail_complete);
		mApp = ((SJYZApp) getApplication());
		layoutProportion = mApp.getProportion();
		initView();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中...");
		isPush = getIntent().getBooleanExtra("isPush", false);
		// The push payload carries only a waybill id, so a new WaybillInfo holding just that id is
		// kept until the fetched object replaces it.
		if (isPush) {
			waybillInfo = new WaybillInfo();
			pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
			waybillInfo.setRecid(pushEntity.getWaybillId());
			progressDialog.show();
			new GetWaybillById(this, mHandler, null).doRequest(pushEntity.getWaybillId());
		} else {
			// Without a push, a full serialized waybill is preferred; if it is absent, a new
			// object is built from the "waybill_id" string extra.
			waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("waybill");
			if(waybillInfo == null){
				waybillInfo = new WaybillInfo();
				String waybillId = getIntent().getStringExtra("waybill_id");
				waybillInfo.setRecid(waybillId);
			}
			progressDialog.show();
			// Even when the intent held a whole waybill, it is fetched again by id, and
			// initViewByData runs from the reply, so the first render always uses server data.
			new GetWaybillById(this, mHandler, null).doRequest(waybillInfo.getRecid());
		}
	}

	//运单数据
	private WaybillInfo waybillInfo;
	
	/**
	 * Sets text and visibility for every section, so it can run again to redraw, as
	 * onActivityResult does after an evaluation. Both callers pass the waybillInfo field itself,
	 * so the parameter and the field name the same object here. It needs initView to have bound
	 * all views first.
	 */
	private void initViewByData(WaybillInfo waybill) {
		// Three cases: the waybill can still be evaluated, so the bottom button shows; the driver
		// has already evaluated, so the rating panel shows; or neither, so both are hidden.
		if (waybillInfo.isCanEvaluate()) {//可评价
			bottomLayout.setVisibility(View.VISIBLE);
			ratingLayout.setVisibility(View.GONE);
		} else {
			if (waybillInfo.getDriverEvaluate() != null){//判断是否已评价，如果已评价则显示评价信息
				ratingLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.GONE);
				drRateLayout.setVisibility(View.VISIBLE);
				// The rating value texts are cleared because the scores are drawn as images by
				// Helper.setRatingbarValue from credit and attitude.
				tv_drRateReliable_value.setText("");//可靠可依赖
				tv_drRateAttitude_value.setText("");//服务态度
				if(TextUtils.isEmpty(waybillInfo.getDriverEvaluate().getRemark())){
					tv_dr_remark.setText("无备注");
				}else {
					tv_dr_remark.setText(waybillInfo.getDriverEvaluate().getRemark());
				}
				Helper.setRatingbarValue(this, img_drRateReliable, waybillInfo.getDriverEvaluate().getCredit());
				Helper.setRatingbarValue(this, img_drRateAttitude, waybillInfo.getDriverEvaluate().getAttitude());
				// The enterprise's evaluation of the driver is considered only inside the
				// driver-evaluated branch; with no driver evaluation the whole rating panel stays
				// hidden.
				if (waybillInfo.getEnterpriseEvaluate() != null) {//判断是否被评价，如果有则显示评价信息
					enRateLayout.setVisibility(View.VISIBLE);
					tv_enRateReliable_value.setText("");//可靠可依赖
					tv_enRateAttitude_value.setText("");//服务态度
					if(TextUtils.isEmpty(waybillInfo.getEnterpriseEvaluate().getRemark())){
						tv_en_remark.setText("无备注");
					}else {
						tv_en_remark.setText(waybillInfo.getEnterpriseEvaluate().getRemark());
					}
					Helper.setRatingbarValue(this, img_enRateReliable, waybillInfo.getEnterpriseEvaluate().getCredit());
					Helper.setRatingbarValue(this, img_enRateAttitude, waybillInfo.getEnterpriseEvaluate().getAttitude());
				} else {
					enRateLayout.setVisibility(View.GONE);
				}
			} else {
				ratingLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			}
		}
		//企业信息
		if (waybillInfo.getEnterpriseInfo() != null) {
			// An empty avatar id skips loading, so whatever image the layout defines stays in
			// place.
			if (!TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getAvatarFid())) {
				ImageLoader mImageLoader = new ImageLoader(this);
				mImageLoader.loadImage(waybillInfo.getEnterpriseInfo().getAvatarFid(), img_avatar);
			}
			enterpriseLayout.setOnClickListener(new EnLayoutOnClick());//进入企业详情界面
			tv_enterprise_name.setText(waybillInfo.getEnterpriseInfo().getName());
			if (waybillInfo.getEnterpriseInfo().getStaff() != null
					&& !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getStaff().getTelephone())) {
				//发货人优先使用员工的电话
				tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo().getStaff().getTelephone());
			} else {
				tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo().getTelephone());
			}
			// The two badge icons follow the enterprise's isHasClaim and isCooperated flags one to
			// one.
			if (waybillInfo.getEnterpriseInfo().isHasClaim()) {
				img_fkp.setVisibility(View.VISIBLE);
			} else {
				img_fkp.setVisibility(View.GONE);
			}
			if (waybillInfo.getEnterpriseInfo().isCooperated()) {
				img_hzg.setVisibility(View.VISIBLE);
			} else {
				img_hzg.setVisibility(View.GONE);
			}
			img_phone.setOnClickListener(new BtnPhoneOnClick());
		}
		tv_startPlace_city.setText(waybill.getStartCity());
		tv_endPlace_city.setText(waybill.getEndCity());
		// For example, a distance of 120 shows "约120公里", reveals the divider and the distance row,
		// and makes the row open the route map; zero or less hides both.
		if (waybill.getDistance() > 0) {// 运输距离大于0才添加，否则不显示
			tv_distance.setText("约" + waybill.getDistance() + "公里");
			lineEndPlace.setVisibility(View.VISIBLE);
			distanceLayout.setOnClickListener(new DistanceClickListener());
			distanceLayout.setVisibility(View.VISIBLE);
		} else {
			lineEndPlace.setVisibility(View.GONE);
			distanceLayout.setVisibility(View.GONE);
		}
		// The unit price row is hidden whatever the price type.
		rl_price.setVisibility(View.GONE);//隐藏单价
		// With a price type of 0 there is no quantity row; weight and volume are appended to the
		// goods text only when positive, e.g. goods "钢材" with weight 12.5 and volume 0 gives "钢材 "
		// plus the formatted 12.5 plus "吨".
		if (waybill.getPriceType() == 0) {//包干
			rl_quantity.setVisibility(View.GONE);
			String description = waybill.getGoodsDes();
			if (waybill.getWeight() > 0) {
				description = description + " " + Helper.formatDouble(waybill.getWeight());
				description += "吨";
			}
			if (waybill.getVolume() > 0) {
				description = description + " " + Helper.formatDouble(waybill.getVolume());
				description += "方";
			}
			tv_des_weight.setText(description);
		} else if (waybill.getPriceType() == 1) {// 1、按体积加重量
			String description = waybill.getGoodsDes();
			tv_des_weight.setText(description);
			rl_quantity.setVisibility(View.VISIBLE);
			if (waybill.getUnit() == 2) {// 计量单位为方才显示方
				description = Helper.formatDouble(waybill.getVolume()) + "方";
				tv_quantity.setText(description);
			} else if (waybill.getUnit() == 1) {// 计量单位为吨才显示吨
				description = Helper.formatDouble(waybill.getWeight()) + "吨";
				tv_quantity.setText(description);
			} else {
				tv_quantity.setText("");
			}
		} else {
			String description = waybill.getGoodsDes();
			tv_des_weight.setText(description);
			rl_quantity.setVisibility(View.VISIBLE);
			if (waybill.getPriceType() == 3) {// 3、按体积
				description = Helper.formatDouble(waybill.getVolume()) + "方";
				tv_quantity.setText(description);
			} else if (waybill.getPriceType() == 2) {// 2、按重量
				description = Helper.formatDouble(waybill.getWeight()) + "吨";
				tv_quantity.setText(description);
			} else {
				tv_quantity.setText("");
			}
		}
		// A freight of zero or less shows "面议" instead of an amount.
		if (waybill.getFreight() > 0) {//运费
			tv_freight.setText(Helper.formatFreight(waybill.getFreight(),false) + "元");
		} else {
			tv_freight.setText("面议");
		}
		paymentLayout.setVisibility(View.VISIBLE);
		// With a positive down payment, its memo appears in parentheses when present; otherwise
		// the down payment reads "无" and its type and oil card texts are hidden.
		if (waybill.getDownpayment() > 0) {//首付
			if (!TextUtils.isEmpty(waybill.getDpmemo())) {
				tv_downpaymentType.setText("(" + waybill.getDpmemo() + ")");
				tv_downpaymentType.setVisibility(View.VISIBLE);
			} else {
				tv_downpaymentType.setVisibility(View.GONE);
			}
			// The oil card count is underlined (see initView) and opens the card list for this
			// waybill.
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
		// The final payment is always written, even when it is zero.
		tv_finalpayment.setText(Helper.formatDouble(waybill.getFinalpayment()) + "元");//尾款
		// 回单状态
		if (waybill.getDeposit() > 0) {
			if (waybill.isDepositPaid())
				tv_deposit.setText(Helper.getSpannedFromHtml("(含<font color=#ee0000>" + Helper.formatDouble(waybill.getDeposit()) + "元</font>回单押金)"));
			else
				tv_deposit.setText(Helper.getSpannedFromHtml("(含<font color=#ee0000>" + Helper.formatDouble(waybill.getDeposit()) + "元</font>回单押金待支付)"));
			tv_deposit.setVisibility(View.VISIBLE);
		} else {
			tv_deposit.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(waybill.getMemo())) {
			tv_memo.setText(waybill.getMemo());
			rl_memo.setVisibility(View.VISIBLE);
		} else {
			rl_memo.setVisibility(View.GONE);
		}
		// A finish time of 0 means none is recorded and shows "-"; otherwise Helper formats it
		// with serverTime as the reference time.
		if (waybill.getFinishTime() == 0) {//完成时间
			tv_waybillTime.setText("-");
		} else {
			tv_waybillTime.setText(Helper.getDateHHmmCompareCurrentY(waybill.getFinishTime(),serverTime));

		}
		
		// The evaluate listener is attached on every render, but its button sits in bottomLayout,
		// which is visible only while the waybill can be evaluated.
		btn_orange.setOnClickListener(new BtnEvaluateOnClick());
		if (waybill.getConsignor() != null) {
			// The origin map icon and its listener are offered only when the consignor's
			// coordinates pass Helper.isLocFailed and the app knows the device's own location.
			if (Helper.isLocFailed(waybill.getConsignor().getLat(), waybill.getConsignor().getLng()) || mApp.getMyLocPosition() == null) {
				img_startplace_loc.setVisibility(View.GONE);
			} else {
				startPlaceLayout.setOnClickListener(new StartPlaceClickListener());
				img_startplace_loc.setVisibility(View.VISIBLE);
			}
		} else {
			img_startplace_loc.setVisibility(View.GONE);
		}
		if (waybill.getConsignee() != null) {
			if (Helper.isLocFailed(waybill.getConsignee().getLat(), waybill.getConsignee().getLng()) || mApp.getMyLocPosition() == null) {
				img_endplace_loc.setVisibility(View.GONE);
			} else {
				endPlaceLayout.setOnClickListener(new EndPlaceClickListener());
				img_endplace_loc.setVisibility(View.VISIBLE);
			}
		} else {
			img_endplace_loc.setVisibility(View.GONE);
		}
		// The contact row is hidden only when name, organization and phone are all empty;
		// organization counts for that test but is never displayed.
		if (waybill.getConsignor() != null) {
			if(!TextUtils.isEmpty(waybill.getConsignor().getAddress())){
				tv_startPlace_addr.setText(waybill.getConsignor().getAddress());
				tv_startPlace_addr.setVisibility(View.VISIBLE);
			}else {
				tv_startPlace_addr.setText("");
				tv_startPlace_addr.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(waybill.getConsignor().getName()) && TextUtils.isEmpty(waybill.getConsignor().getOrganization()) && TextUtils.isEmpty(waybill.getConsignor().getPhoneNum())){
				consignorLayout.setVisibility(View.GONE);
			}else {
				tv_consignorName.setText(waybill.getConsignor().getName());
				tv_consignorNum.setText(waybill.getConsignor().getPhoneNum());
				// The listener keeps the phone number as it was at render time, so a later redraw
				// attaches a new listener rather than updating this one.
				img_consignorPhone.setOnClickListener(new ContactPhoneOnClick(waybill.getConsignor().getPhoneNum()));
				consignorLayout.setVisibility(View.VISIBLE);
			}
			
		} else {
			tv_startPlace_addr.setVisibility(View.GONE);
		}
		// Mirrors the consignor block above for the consignee's address, contact row and phone
		// listener.
		if (waybill.getConsignee() != null) {//目的地
			if(!TextUtils.isEmpty(waybill.getConsignee().getAddress())){
				tv_endPlace_addr.setText(waybill.getConsignee().getAddress());
				tv_endPlace_addr.setVisibility(View.VISIBLE);
			}else {
				tv_endPlace_addr.setText("");
				tv_endPlace_addr.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(waybill.getConsignee().getName()) && TextUtils.isEmpty(waybill.getConsignee().getOrganization()) && TextUtils.isEmpty(waybill.getConsignee().getPhoneNum())){
				consigneeLayout.setVisibility(View.GONE);
			}else {
				tv_consigneeName.setText(waybill.getConsignee().getName());
				tv_consigneeNum.setText(waybill.getConsignee().getPhoneNum());
				img_consigneePhone.setOnClickListener(new ContactPhoneOnClick(waybill.getConsignee().getPhoneNum()));
				consigneeLayout.setVisibility(View.VISIBLE);
			}
				
		} else {
			tv_endPlace_addr.setVisibility(View.GONE);
		}
		// The insurance section appears only when an insurance object exists and has a non-empty
		// recid; each coverage row is then shown only for a positive amount.
		if(waybill.getInsurance() != null && !TextUtils.isEmpty(waybill.getInsurance().getRecid())){
			insuranceLayout.setVisibility(View.VISIBLE);
			InsuranceInfo insurance = waybill.getInsurance();
			// The policy row is visible in both cases; a missing goods policy number shows "未出单"
			// instead of being hidden.
			if(!TextUtils.isEmpty(insurance.getGoodsPolicyNo())){
				tv_policyNo.setText(insurance.getGoodsPolicyNo());
				rl_policyNo.setVisibility(View.VISIBLE);
			}else {
				tv_policyNo.setText("未出单");
				rl_policyNo.setVisibility(View.VISIBLE);
			}
			if(insurance.getGoodsCoverage()>0){
				tv_goodsCoverage.setText(Helper.formatDouble(insurance.getGoodsCoverage()) + "元");
				rl_goodsCoverage.setVisibility(View.VISIBLE);
			}else {
				rl_goodsCoverage.setVisibility(View.GONE);
			}
			if(insurance.getAccidentCoverage()>0){
				tv_accidentCoverage.setText(Helper.formatDouble(insurance.getAccidentCoverage()) + "元");
				// For example, an accident coverage with an accident count of 2 is labelled
				// "人身意外险(2份)"; a count of 0 or less drops the parentheses.
				if(insurance.getAccidentNum()>0){
					tv_accidentCoverageStr.setText("人身意外险(" + insurance.getAccidentNum() +"份)");
				}else {
					tv_accidentCoverageStr.setText("人身意外险");
				}
				rl_accidentCoverage.setVisibility(View.VISIBLE);
			}else {
				rl_accidentCoverage.setVisibility(View.GONE);
			}
			if(insurance.getStartTime() > 0){
				// Times are formatted with the pattern "yyyy-MM-dd HH:mm".
				tv_startTime.setText(Helper.formatTime(insurance.getStartTime(), "yyyy-MM-dd HH:mm"));
				rl_expirationTime.setVisibility(View.VISIBLE);
			}else {
				rl_expirationTime.setVisibility(View.GONE);
			}
			if(insurance.getExpirationTime() > 0){
				tv_expirationTime.setText(Helper.formatTime(insurance.getExpirationTime(), "yyyy-MM-dd HH:mm"));
				rl_expirationTime.setVisibility(View.VISIBLE);
			}else {
				rl_expirationTime.setVisibility(View.GONE);
			}
		}else {
			insuranceLayout.setVisibility(View.GONE);
		}
		// Arrived weight and volume are joined with no separator, e.g. weight 10 and volume 3 give
		// the formatted 10, "吨", the formatted 3 and "方"; when neither is positive the string
		// stays empty and the row is hidden.
		String str = "";
		if (waybill.getArrivedweight() > 0) {
			str = Helper.formatDouble(waybill.getArrivedweight()) + "吨";
		}
		if (waybill.getArrivedvolume() > 0) {
			str += Helper.formatDouble(waybill.getArrivedvolume()) + "方";
		}
		if (!TextUtils.isEmpty(str)) {
			tv_arrivedQuantity.setText(str);
			rl_arrivedQuantity.setVisibility(View.VISIBLE);
		} else {
			rl_arrivedQuantity.setVisibility(View.GONE);
		}
		// str is reused here. Only a positive adjustment gets an explicit "+" prefix and green
		// text, while a negative one is drawn in red.
		if (waybill.getAdjustFreight() > 0 || waybill.getAdjustFreight() < 0) {// 调整费大于0或小于0则显示，等于0不显示
			str = "";
			if (waybill.getAdjustFreight() > 0) {
				str += "+";
				tv_modifiedFreight.setTextColor(Color.parseColor("#2E8D00"));// 0x2E8D00
			} else if (waybill.getAdjustFreight() < 0) {
				tv_modifiedFreight.setTextColor(Color.RED);
			} else {
				tv_modifiedFreight.setTextColor(Color.parseColor("#8f8f8f"));
			}
			str += Helper.formatDouble(waybill.getAdjustFreight()) + "元";
			tv_modifiedFreight.setText(str);
			rl_modifiedFreight.setVisibility(View.VISIBLE);
			// The payable row appears only in state 14 and adds the adjustment to the freight,
			// e.g. freight 1000 with an adjustment of -50 passes 950 to Helper.formatFreight and
			// shows it with "元".
			if (waybill.getState() == 14) {
				tv_amountPayable.setText(Helper.formatFreight(waybill.getFreight()+waybill.getAdjustFreight(),false) + "元");
				rl_amountPayable.setVisibility(View.VISIBLE);
			} else {
				rl_amountPayable.setVisibility(View.GONE);
			}
		} else {
			rl_modifiedFreight.setVisibility(View.GONE);
			rl_amountPayable.setVisibility(View.GONE);
		}
		// The reason row depends only on the reason text, not on whether the adjustment is
		// non-zero.
		if (!TextUtils.isEmpty(waybill.getAdjustReason())) {
			tv_adjustReason.setText(waybill.getAdjustReason());
			rl_adjustReason.setVisibility(View.VISIBLE);
		} else {
			rl_adjustReason.setVisibility(View.GONE);
		}
		tv_oilcardNum.setOnClickListener(new OilCardInfoListener());
	}
	
	/**
	 * Looks up every view once; initViewByData and the listeners rely on these fields being set
	 * before any data arrives.
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		// The title bar height comes from the app's layout proportions rather than from the XML.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title back arrow goes through finishForResult, so an evaluation result is
				// returned just as it is with the hardware back key.
				finishForResult();
			}
		});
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
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		rl_memo = (RelativeLayout)findViewById(R.id.rl_memo);
		tv_memo = (TextView)findViewById(R.id.tv_memo);
		tv_waybillTime = (TextView) findViewById(R.id.tv_waybilltime);
		rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);
		tv_quantity = (TextView) findViewById(R.id.tv_quantity);
		rl_price = (RelativeLayout) findViewById(R.id.rl_price);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomlayout);
		btn_orange = (Button) findViewById(R.id.btn_orange);
		tv_drRateReliable_value = (TextView) findViewById(R.id.tv_drRateReliable_value);
		tv_drRateAttitude_value = (TextView) findViewById(R.id.tv_drRateAttitude_value);
		tv_enRateReliable_value = (TextView) findViewById(R.id.tv_enRateReliable_value);
		tv_enRateAttitude_value = (TextView) findViewById(R.id.tv_enRateAttitude_value);
		img_drRateReliable = (ImageView) findViewById(R.id.img_drRateReliable);
		img_drRateAttitude = (ImageView) findViewById(R.id.img_drRateAttitude);
		img_enRateReliable = (ImageView) findViewById(R.id.img_enRateReliable);
		img_enRateAttitude = (ImageView) findViewById(R.id.img_enRateAttitude);
		tv_dr_remark = (TextView) findViewById(R.id.tv_dr_remark);
		tv_en_remark = (TextView) findViewById(R.id.tv_en_remark);

		drRateLayout = (RelativeLayout) findViewById(R.id.drRateLayout);
		enRateLayout = (RelativeLayout) findViewById(R.id.enRateLayout);
		ratingLayout = (RelativeLayout) findViewById(R.id.ratingLayout);
		
		consignorLayout = (RelativeLayout) findViewById(R.id.consignorLayout);
		tv_consignorName = (TextView) findViewById(R.id.tv_consignorName);
		tv_consignorNum = (TextView) findViewById(R.id.tv_consignorNum);
		img_consignorPhone = (ImageView) findViewById(R.id.img_consignorPhone);
		
		consigneeLayout = (RelativeLayout) findViewById(R.id.consigneeLayout);
		tv_consigneeName = (TextView) findViewById(R.id.tv_consigneeName);
		tv_consigneeNum = (TextView) findViewById(R.id.tv_consigneeNum);
		img_consigneePhone = (ImageView) findViewById(R.id.img_consigneePhone);
		
		tv_downpayment = (TextView) findViewById(R.id.tv_downpayment);
		tv_downpaymentType = (TextView) findViewById(R.id.tv_downpaymentType);
		tv_finalpayment = (TextView) findViewById(R.id.tv_finalpayment);
		tv_deposit = (TextView) findViewById(R.id.tv_deposit);
		paymentLayout = (RelativeLayout) findViewById(R.id.paymentLayout);
		rl_arrivedQuantity = (RelativeLayout) findViewById(R.id.rl_arrivedQuantity);
		tv_arrivedQuantity = (TextView) findViewById(R.id.tv_arrivedQuantity);
		rl_modifiedFreight = (RelativeLayout) findViewById(R.id.rl_modifiedFreight);
		tv_modifiedFreight = (TextView) findViewById(R.id.tv_modifiedFreight);
		rl_adjustReason = (RelativeLayout)findViewById(R.id.rl_adjustReason);
		tv_adjustReason = (TextView)findViewById(R.id.tv_adjustReason);
		rl_amountPayable = (RelativeLayout) findViewById(R.id.rl_amountPayable);
		tv_amountPayable = (TextView) findViewById(R.id.tv_amountPayable);
	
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
		// Underlining the oil card count marks it as a link to the card list.
		tv_oilcardNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Dials the same number the enterprise row displays, preferring the staff telephone when it is
	 * present and non-empty. It is attached only when enterprise info is non-null.
	 */
	private class BtnPhoneOnClick implements OnClickListener {//拨打电话监听器

		@Override
		public void onClick(View v) {
			if (waybillInfo.getEnterpriseInfo().getStaff() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getStaff().getTelephone())) {
				Helper.callPhone(DetailCompleteActivity.this, waybillInfo.getEnterpriseInfo().getStaff().getTelephone());
			} else {
				Helper.callPhone(DetailCompleteActivity.this, waybillInfo.getEnterpriseInfo().getTelephone());
			}
		}
	}

	/**
	 * Opens TrackActivity with both city names, and with each endpoint's coordinates only when
	 * they pass Helper.isLocFailed, so the map may receive one, both or neither point.
	 */
	private class DistanceClickListener implements OnClickListener {//“约**公里”点击事件

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DetailCompleteActivity.this, TrackActivity.class);
			intent.putExtra("endCityName", waybillInfo.getEndCity());
			intent.putExtra("startCityName", waybillInfo.getStartCity());
			if (waybillInfo.getConsignee() != null && !Helper.isLocFailed(waybillInfo.getConsignee().getLat(), waybillInfo.getConsignee().getLng())) {
				intent.putExtra("endLon", waybillInfo.getConsignee().getLng());
				intent.putExtra("endLat", waybillInfo.getConsignee().getLat());
			}
			if (waybillInfo.getConsignor() != null && !Helper.isLocFailed(waybillInfo.getConsignor().getLat(), waybillInfo.getConsignor().getLng())) {
				intent.putExtra("startLon", waybillInfo.getConsignor().getLng());
				intent.putExtra("startLat", waybillInfo.getConsignor().getLat());
			}
			// The distance text shown on screen, e.g. "约120公里", is passed as it is rather than as
			// a number.
			intent.putExtra("distance", tv_distance.getText());
			startActivity(intent);
		}
	}
	
	/**
	 * Opens TrackActivity with only the destination city and, when valid, the consignee's
	 * coordinates.
	 */
	private class EndPlaceClickListener implements OnClickListener {//目的地点击事件，跳转地图界面

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DetailCompleteActivity.this, TrackActivity.class);
			intent.putExtra("endCityName", waybillInfo.getEndCity());
			if (waybillInfo.getConsignee() != null && !Helper.isLocFailed(waybillInfo.getConsignee().getLat(), waybillInfo.getConsignee().getLng())) {
				intent.putExtra("endLon", waybillInfo.getConsignee().getLng());
				intent.putExtra("endLat", waybillInfo.getConsignee().getLat());
			}
			startActivity(intent);
		}
	}

	/**
	 * The origin is sent under the "end" keys, so TrackActivity receives it as its single point,
	 * as it does with the destination listener.
	 */
	private class StartPlaceClickListener implements OnClickListener {//起始地点击事件，跳转地图界面

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DetailCompleteActivity.this, TrackActivity.class);
			intent.putExtra("endCityName", waybillInfo.getStartCity());
			
			if (waybillInfo.getConsignor() != null && !Helper.isLocFailed(waybillInfo.getConsignor().getLat(), waybillInfo.getConsignor().getLng())) {
				intent.putExtra("endLon", waybillInfo.getConsignor().getLng());
				intent.putExtra("endLat", waybillInfo.getConsignor().getLat());
			}
			startActivity(intent);
		}
	}
	
	/**
	 * Opens the evaluation screen with the current waybill; request code 1005 is what
	 * onActivityResult matches on its return.
	 */
	private class BtnEvaluateOnClick implements OnClickListener {//“可评价”点击事件

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(DetailCompleteActivity.this, WaybillEvaluateActivity.class);
			intent.putExtra("data", waybillInfo);
			startActivityForResult(intent, 1005);
		}
	}
	
	/**
	 * Checks for enterprise info again at click time, since waybillInfo may have been replaced
	 * after the listener was attached.
	 */
	private class EnLayoutOnClick implements OnClickListener {//进入企业详情界面

		@Override
		public void onClick(View v) {
			if (waybillInfo.getEnterpriseInfo() != null) {
				Intent intent = new Intent();
				intent.setClass(DetailCompleteActivity.this, EnterpriseInfoDetailActivity.class);
				intent.putExtra("data", waybillInfo.getEnterpriseInfo());
				startActivity(intent);
			}
		}
	}

	/**
	 * Keeps one contact's phone number from render time; one instance is created for the consignor
	 * and one for the consignee.
	 */
	private class ContactPhoneOnClick implements OnClickListener {//收发货人拨打电话

		private String phoneNum;

		public ContactPhoneOnClick(String phone) {
			phoneNum = phone;
		}

		@Override
		public void onClick(View v) {
			// An empty or null number shows a toast instead of dialling.
			if (TextUtils.isEmpty(phoneNum)) {
				T.showShort(DetailCompleteActivity.this, "缺少对方号码，无法拨打电话");
			} else {
				Helper.callPhone(DetailCompleteActivity.this, phoneNum);
			}
		}

	}
	//handler相关
		private Handler mHandler = new Handler(new Handler.Callback() {

			// The handler is built during field initialization without an explicit looper, so it
			// uses the looper of the thread that creates the activity, the main thread, and every
			// branch here may touch views.
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// Only shows the message text; the progress dialog is left as it is in this
				// branch.
				case 13715:// 显示提示信息
					if (msg.obj != null)
						T.showShort(DetailCompleteActivity.this, msg.obj.toString());
					break;
				case 116:// 获取运单成功
					Helper.hideProgress(progressDialog, DetailCompleteActivity.this);
					// The server time rides in the message's data bundle; when absent, the
					// device's current time is used.
					serverTime = msg.getData().getLong("servertime", System.currentTimeMillis());
					waybillInfo = ((WaybillInfo) msg.obj);
					// A null waybill hides the dialog but leaves every view unfilled, and
					// waybillInfo then holds null.
					if(waybillInfo != null){
						initViewByData(waybillInfo);
					}
					break;
				case 111:// 隐藏进度条
					Helper.hideProgress(progressDialog, DetailCompleteActivity.this);
					break;
				default:
					break;
				}
				// Returning true marks every message as handled, including unknown codes.
				return true;
			}

		});
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 1005:// 评价成功返回
				if(resultCode == Activity.RESULT_OK){
					EvaluateInfo evaluate = (EvaluateInfo) data.getSerializableExtra("data");
					// Clearing canEvaluate makes initViewByData take the already-evaluated branch,
					// which hides the button and shows the new rating.
					waybillInfo.setDriverEvaluate(evaluate);
					waybillInfo.setCanEvaluate(false);
					initViewByData(waybillInfo);
					// Remembered so that leaving the screen reports the evaluation to the caller.
					isEvaluateSuccess = true;
				}
				break;
			default:
				break;
			}
		}
		
		/**
		 * False until an evaluation returns with RESULT_OK.
		 */
		private boolean isEvaluateSuccess = false;
		/** 评价成功时返回结果 */
		private void finishForResult() {
			// A result is set only after a successful evaluation; otherwise no result is set and
			// the caller gets the default canceled result.
			if(isEvaluateSuccess){
				Intent payIntent = new Intent();
				// The extras are 1005 under "intent_action", the waybill id and the whole updated
				// waybill.
				payIntent.putExtra("intent_action", 1005);
				payIntent.putExtra("waybill_id", waybillInfo.getRecid());
				payIntent.putExtra("waybill", waybillInfo);
				setResult(Activity.RESULT_OK, payIntent);
			}
			finish();
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key goes through finishForResult so the evaluation result is set before the
			// activity finishes.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finishForResult();
			}
			return super.onKeyDown(keyCode, event);
		}
		/**
		 * Opens the oil card list filtered to this waybill. It is attached in the down payment
		 * block and again at the end of initViewByData.
		 */
		private class OilCardInfoListener implements OnClickListener {// 关联油卡

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailCompleteActivity.this, OilCardListActivity.class);
				intent.putExtra("isFromWaybill", true);
				// The id is read at click time from the current waybillInfo.
				intent.putExtra("waybillid", waybillInfo.getRecid());
				startActivity(intent);
			}
		}
}
