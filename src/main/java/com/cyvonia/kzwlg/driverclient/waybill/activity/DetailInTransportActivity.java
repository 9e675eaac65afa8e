/*
 * Shows the details of one waybill that is in transport and lets the driver act on it. onCreate
 * takes the waybill id from a push payload or from the launching intent, shows a progress dialog
 * and asks GetWaybillById to load the full record. The result comes back through mHandler, which
 * stores it in waybillInfo and calls initViewByData to fill each section and show or hide it.
 * Click listeners built there read the shared waybillInfo field to open map, enterprise, oil card,
 * photo upload or completion screens. onActivityResult handles results from the photo and
 * completion screens, and finishForResult passes the updated waybill back to the caller when
 * photos were re-uploaded.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.TrackActivity;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardListActivity;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.service.FileUpLoadService;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetWaybillById;
import com.cyvonia.kzwlg.location.LocationUtils;
import com.cyvonia.kzwlg.push.PushEntity;

import java.util.ArrayList;

public class DetailInTransportActivity extends Activity {

	private ImageView img_titleback, img_avatar, img_fkp, img_hzg, img_phone ,img_startplace_loc,img_endplace_loc,img_consignorPhone,img_consigneePhone;
	private TextView tv_enterprise_name, tv_enterprise_phonenum;
	private TextView tv_startTime, tv_downpayment, tv_downpaymentType, tv_finalpayment, tv_startPlace_city, tv_endPlace_city, tv_startPlace_addr, tv_endPlace_distance, tv_distance, tv_startPlace_distance;
	private TextView tv_endPlace_addr, tv_des_weight, tv_quantity, tv_freight, tv_waybillTime, tv_consignorName, tv_consignorNum, tv_consigneeName, tv_deposit, tv_consigneeNum, tv_memo, tv_waybillTimeStr;
	private TextView tv_oilcardNum, tv_policyNo, tv_goodsCoverage, tv_accidentCoverage, tv_accidentCoverageStr, tv_expirationTime;
	private Button btn_orange;
	private ProgressDialog progressDialog;
	private LocationUtils locUtil;
	/**
	 * True when launched from a push notification; the waybill id then comes from the PushEntity
	 * in the "data" extra instead of from a "waybill" extra.
	 */
	private boolean isPush = false;
	/**
	 * Reference time for the expected-arrival text. It starts as the device clock and is replaced
	 * by the "servertime" value in the detail response, so relative date wording follows the
	 * server's clock when one is sent.
	 */
	private long serverTime = System.currentTimeMillis();
	private RelativeLayout rl_price, rl_quantity, startPlaceLayout, endPlaceLayout, consignorLayout, consigneeLayout, enterpriseLayout, paymentLayout, bottomLayout, insuranceLayout, rl_policyNo, rl_goodsCoverage, rl_accidentCoverage, rl_expirationTime, rl_memo, distanceLayout,titleLayout;
	/**
	 * The waybill on screen. It starts as a stub holding only the id and is replaced whole when
	 * the detail response arrives. Every click listener reads this field at click time, so each
	 * one sees the latest copy.
	 */
	private WaybillInfo waybillInfo;
	public SJYZApp mApp;
	private LinearLayout lineEndPlace;
	/**
	 * Set once the photo upload screen returns OK; finishForResult then hands the updated waybill
	 * back to the caller.
	 */
	private boolean hasReuploadPic = false;
	private LayoutProportion layoutProportion;

	/**
	 * Request code for CompleteWaybillActivity; onActivityResult matches on it to report
	 * completion with intent_action 1002.
	 */
	private final int FORRESULT_COMPLETE = 1101;

	private PushEntity pushEntity;

	/**
	 * Both launch paths end the same way: waybillInfo holds at least the id, the dialog is shown
	 * and one detail request is sent with that id. The layout is inflated and initView is run
	 * first, because mHandler writes into the views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_detail_intransport);
		mApp = (SJYZApp) getApplication();
		// layoutProportion must be set before initView, which reads titleH from it to size the
		// title bar.
		layoutProportion = mApp.getProportion();
		initView();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中...");

		isPush = getIntent().getBooleanExtra("isPush", false);
		if (isPush) {
			waybillInfo = new WaybillInfo();
			// Only the waybill id of the push payload is used; it is copied into a fresh
			// WaybillInfo so that getRecid can be read before the details load.
			pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
			waybillInfo.setRecid(pushEntity.getWaybillId());
			progressDialog.show();
			new GetWaybillById(DetailInTransportActivity.this, mHandler, null).doRequest(pushEntity.getWaybillId());
		} else {
			waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("waybill");
			// When no serialized waybill is passed, this falls back to a bare "waybill_id" string
			// extra; the stub then holds only its id until the request returns.
			if (waybillInfo == null) {
				waybillInfo = new WaybillInfo();
				String waybillId = getIntent().getStringExtra("waybill_id");
				waybillInfo.setRecid(waybillId);
			}
			progressDialog.show();
			new GetWaybillById(DetailInTransportActivity.this, mHandler, null).doRequest(waybillInfo.getRecid());
		}
		locUtil = new LocationUtils(this);
		// The location query runs on its own thread so it does not block onCreate. Nothing here
		// waits for it, so the pickup and delivery rows become tappable only if
		// mApp.getMyLocPosition() is non-null by the time initViewByData runs.
		new Thread() {

			@Override
			public void run() {
				locUtil.getBaiduLocationData();
			}
		}.start();
	}

	/**
	 * Runs on the thread that created the activity, so the view updates in initViewByData happen
	 * there. Returning true marks every message as handled, including unknown codes.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 116:// 运单详情返回
				Helper.hideProgress(progressDialog, DetailInTransportActivity.this);
				// If the response bundle has no "servertime", the device clock at this moment is
				// used instead.
				serverTime = msg.getData().getLong("servertime", System.currentTimeMillis());
				waybillInfo = (WaybillInfo) msg.obj;
				// With a null payload no section is filled and no data listeners are attached, so
				// the screen stays as laid out.
				if (waybillInfo != null) {
					initViewByData(waybillInfo);
				}
				break;
			// This case only shows the text; the dialog is hidden by the other cases such as 111.
			case 13715:// 异常返回的是字符串
				if (msg.obj != null) {
					T.showShort(DetailInTransportActivity.this, msg.obj.toString());
				}
				break;
			// Only dismisses the progress dialog; no data changes.
			case 111:
				Helper.hideProgress(progressDialog, DetailInTransportActivity.this);
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Fills every section from the loaded waybill and decides which rows are visible and which
	 * views get click listeners. Each section checks its own nullable part (enterprise, consignor,
	 * consignee, insurance), so a missing part only hides or skips that section. The enterprise
	 * block reads the waybillInfo field rather than the parameter; when mHandler calls this they
	 * are the same object.
	 */
	private void initViewByData(WaybillInfo waybill) {
		if (waybillInfo.getEnterpriseInfo() != null) {
			if (!TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getAvatarFid())) {
				ImageLoader mImageLoader = new ImageLoader(this);
				mImageLoader.loadImage(waybillInfo.getEnterpriseInfo().getAvatarFid(), img_avatar);
			}
			enterpriseLayout.setOnClickListener(new EnLayoutOnClick());
			tv_enterprise_name.setText(waybillInfo.getEnterpriseInfo().getName());
			// The staff member's phone wins when it is non-empty; otherwise the enterprise's own
			// number is shown. BtnPhoneOnClick applies the same rule, so the number shown is the
			// one dialled.
			if (waybillInfo.getEnterpriseInfo().getStaff() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getStaff().getTelephone())) {
				tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo().getStaff().getTelephone());
			} else {
				tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo().getTelephone());
			}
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
		// 车辆运输路线
		// 起运城市
		tv_startPlace_city.setText(waybill.getStartCity());
		// 目的城市
		tv_endPlace_city.setText(waybill.getEndCity());
		// A distance of zero or less hides both the distance row and its divider line and attaches
		// no listener, so the route map opens only when a distance exists. Example: a distance of
		// 350 shows 约350公里.
		if (waybill.getDistance() > 0) {
			tv_distance.setText("约" + (waybill.getDistance()) + "公里");
			distanceLayout.setOnClickListener(new DistanceClickListener());
			
			lineEndPlace.setVisibility(View.VISIBLE);
			distanceLayout.setVisibility(View.VISIBLE);
		} else {
			lineEndPlace.setVisibility(View.GONE);
			distanceLayout.setVisibility(View.GONE);
		}
		// 因不同形式 隐藏区域也不同 ，所以先都隐藏 再单独显示
		rl_price.setVisibility(View.GONE);
		// priceType decides how the quantity appears. With 0, weight and volume are folded into
		// the goods text and the quantity row is hidden. Example: goods text "Steel", weight above
		// zero and volume 0 give "Steel " plus the formatted weight plus 吨, with no volume part.
		if (waybill.getPriceType() == 0) {
			rl_quantity.setVisibility(View.GONE);
			// 货物信息
			String description = waybill.getGoodsDes();
			if (waybill.getWeight() > 0) {
				description += " " + Helper.formatDouble(waybill.getWeight());
				description += "吨";
			}
			if (waybill.getVolume() > 0) {
				description += " " + Helper.formatDouble(waybill.getVolume());
				description += "方";
			}
			tv_des_weight.setText(description);
		} else if (waybill.getPriceType() == 1) {
			// 货物信息
			String description = waybill.getGoodsDes();
			tv_des_weight.setText(description);
			rl_quantity.setVisibility(View.VISIBLE);
			// 按计量单位显示数量
			String quantityStr;
			// With priceType 1 the unit field decides the quantity: 2 shows volume in 方, 1 shows
			// weight in 吨. Any other unit leaves the quantity text empty while the row stays
			// visible.
			if (waybill.getUnit() == 2) {
				quantityStr = Helper.formatDouble(waybill.getVolume()) + "方";
				tv_quantity.setText(quantityStr);
			} else if (waybill.getUnit() == 1) {
				quantityStr = Helper.formatDouble(waybill.getWeight()) + "吨";
				tv_quantity.setText(quantityStr);
			} else {
				tv_quantity.setText("");
			}
		} else {
			// 货物信息
			String description = waybill.getGoodsDes();
			tv_des_weight.setText(description);
			rl_quantity.setVisibility(View.VISIBLE);

			// 按计价方式显示数量
			String quantityStr;
			// For any other priceType, priceType itself picks the unit: 3 uses volume and 2 uses
			// weight. Any other value gives an empty quantity in a visible row.
			if (waybill.getPriceType() == 3) {
				quantityStr = Helper.formatDouble(waybill.getVolume()) + "方";
				tv_quantity.setText(quantityStr);
			} else if (waybill.getPriceType() == 2) {
				quantityStr = Helper.formatDouble(waybill.getWeight()) + "吨";
				tv_quantity.setText(quantityStr);
			} else {
				tv_quantity.setText("");
			}
		}
		// 运费信息
		if (waybill.getFreight() > 0) {
			// Freight of zero or less is shown as 面议 instead of an amount.
			tv_freight.setText(Helper.formatFreight(waybill.getFreight(), false) + "元");
		} else {
			tv_freight.setText("面议");
		}
		// The payment block is always shown; only the rows inside it change.
		paymentLayout.setVisibility(View.VISIBLE);
		// 预付款
		if (waybill.getDownpayment() > 0) {
			if (!TextUtils.isEmpty(waybill.getDpmemo())) {
				tv_downpaymentType.setText("(" + waybill.getDpmemo() + ")");
				tv_downpaymentType.setVisibility(View.VISIBLE);
			} else {
				tv_downpaymentType.setVisibility(View.GONE);
			}
			// The oil card count becomes visible only when both the downpayment and the card count
			// are positive. With a zero count this branch leaves its visibility unchanged.
			if (waybill.getOilcardnum() > 0) {
				tv_oilcardNum.setVisibility(View.VISIBLE);
				tv_oilcardNum.setText(waybill.getOilcardnum() + "张");
				tv_oilcardNum.setOnClickListener(new OilCardInfoListener());
			}
			tv_downpayment.setText(Helper.formatDouble(waybill.getDownpayment()) + "元");
		} else {
			// With no downpayment the note and the oil card count are hidden and 无 is shown.
			tv_downpayment.setText("无");
			tv_downpaymentType.setVisibility(View.GONE);
			tv_oilcardNum.setVisibility(View.GONE);
		}
		// 尾款
		tv_finalpayment.setText(Helper.formatDouble(waybill.getFinalpayment()) + "元");
		// 回单押金
		if (waybill.getDeposit() > 0) {
			// The text is built as HTML so that only the formatted amount and 元 appear in red
			// inside the bracketed deposit note.
			tv_deposit.setText(Helper.getSpannedFromHtml("(含<font color=#ee0000>" + Helper.formatDouble(waybill.getDeposit()) + "元</font>回单押金)"));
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

		// 到达时间
		if (waybill.getState() == 13) {
			// State 13 switches the time row to 运达时间 and turns the orange button into a photo
			// upload entry; an arrive time of 0 is shown as -.
			tv_waybillTimeStr.setText("运达时间");
			if (waybill.getArrivetime() == 0) {
				tv_waybillTime.setText("-");
			} else {
				tv_waybillTime.setText(Helper.formatTimeMMddHHmm(waybill.getArrivetime()));
			}
			// 已有到达照片则显示重传照片，否则显示上传照片
			if (waybill.getArrivalfiles() != null && waybill.getArrivalfiles().size() > 0) {
				// Both labels open the same ReuploadPicClick screen; only the text depends on
				// whether arrival files already exist.
				btn_orange.setText("重传照片");
				btn_orange.setOnClickListener(new ReuploadPicClick());
			} else {
				btn_orange.setText("上传照片");
				btn_orange.setOnClickListener(new ReuploadPicClick());
			}
		} else {
			// In other states, a set arrive time is shown as an expected date relative to
			// serverTime. Otherwise the transport start time is shown, with 0 as -. In both cases
			// the orange button opens CompleteWaybillActivity and the bottom bar is made visible.
			if (waybill.getArrivetime() > 0) {
				tv_waybillTimeStr.setText("预计运达日期");
				tv_waybillTime.setText(Helper.getDateCompareCurrentY(waybill.getArrivetime(), serverTime) + "前运达");
			} else {
				tv_waybillTimeStr.setText("起运时间");
				if (waybill.getTransporttime() == 0) {
					tv_waybillTime.setText("-");
				} else {
					tv_waybillTime.setText(Helper.formatTimeMMddHHmm(waybill.getTransporttime()));
				}

			}

			btn_orange.setOnClickListener(new BtnOrangeClick());
			bottomLayout.setVisibility(View.VISIBLE);
		}

		if (waybill.getConsignor() != null) {
			// The pickup row gets a listener and shows its map icon only when the consignor's
			// coordinates pass Helper.isLocFailed and the app already holds a current position;
			// otherwise the icon is hidden and no listener is set here.
			if ((!Helper.isLocFailed(waybill.getConsignor().getLat(), waybill.getConsignor().getLng())
					&& mApp.getMyLocPosition() != null)) {
				startPlaceLayout.setOnClickListener(new StartPlaceClickListener());
				img_startplace_loc.setVisibility(View.VISIBLE);
			}else{
				img_startplace_loc.setVisibility(View.GONE);
			}
		}else{
			img_startplace_loc.setVisibility(View.GONE);
		}
		
		if (waybill.getConsignee() != null) {
			// Same rule for the delivery row, using the consignee's coordinates.
			if ((!Helper.isLocFailed(waybill.getConsignee().getLat(), waybill.getConsignee().getLng())
					&& mApp.getMyLocPosition() != null)) {
				endPlaceLayout.setOnClickListener(new EndPlaceClickListener());
				img_endplace_loc.setVisibility(View.VISIBLE);
			}else{
				img_endplace_loc.setVisibility(View.GONE);
			}
		}else{
			img_endplace_loc.setVisibility(View.GONE);
		}
		

		// 货物起运
		if (waybill.getConsignor() != null) {
			// An empty address is written as an empty string so no old text remains. The phone
			// listener built below keeps its own copy of the number as it is now.
			if (!TextUtils.isEmpty(waybill.getConsignor().getAddress())) {
				tv_startPlace_addr.setText(waybill.getConsignor().getAddress());
			} else {
				tv_startPlace_addr.setText("");
			}
			tv_consignorName.setText(waybill.getConsignor().getName());
			tv_consignorNum.setText(waybill.getConsignor().getPhoneNum());
			img_consignorPhone.setOnClickListener(new ContactPhoneOnClick(waybill.getConsignor().getPhoneNum()));
			consignorLayout.setVisibility(View.VISIBLE);
		}
		// 货物到达
		if (waybill.getConsignee() != null) {
			if (!TextUtils.isEmpty(waybill.getConsignee().getAddress())) {
				tv_endPlace_addr.setText(waybill.getConsignee().getAddress());
			} else {
				tv_endPlace_addr.setText("");
			}
			tv_consigneeName.setText(waybill.getConsignee().getName());
			tv_consigneeNum.setText(waybill.getConsignee().getPhoneNum());
			img_consigneePhone.setOnClickListener(new ContactPhoneOnClick(waybill.getConsignee().getPhoneNum()));
			consigneeLayout.setVisibility(View.VISIBLE);
		}
		// 是否投保

		if (waybill.getInsurance() != null && !TextUtils.isEmpty(waybill.getInsurance().getRecid())) {
			insuranceLayout.setVisibility(View.VISIBLE);
			InsuranceInfo insurance = waybill.getInsurance();
			if (!TextUtils.isEmpty(insurance.getGoodsPolicyNo())) {
				tv_policyNo.setText(insurance.getGoodsPolicyNo());
				rl_policyNo.setVisibility(View.VISIBLE);
			} else {
				tv_policyNo.setText("未出单");
				rl_policyNo.setVisibility(View.VISIBLE);
			}
			if (insurance.getGoodsCoverage() > 0) {
				tv_goodsCoverage.setText(Helper.formatDouble(insurance.getGoodsCoverage()) + "元");
				rl_goodsCoverage.setVisibility(View.VISIBLE);
			} else {
				rl_goodsCoverage.setVisibility(View.GONE);
			}
			// 人身意外险
			if (insurance.getAccidentCoverage() > 0) {
				tv_accidentCoverage.setText(Helper.formatDouble(insurance.getAccidentCoverage()) + "元");
				// A positive count is added to the label; for example, 2 gives 人身意外险(2份).
				if (insurance.getAccidentNum() > 0) {
					tv_accidentCoverageStr.setText("人身意外险(" + insurance.getAccidentNum() + "份)");
				} else {
					tv_accidentCoverageStr.setText("人身意外险");
				}
				rl_accidentCoverage.setVisibility(View.VISIBLE);
			} else {
				rl_accidentCoverage.setVisibility(View.GONE);
			}

			// 有效日期 开始时间
			if (insurance.getStartTime() > 0) {
				tv_startTime.setText(Helper.formatTime(insurance.getStartTime(), "yyyy-MM-dd HH:mm"));
				rl_expirationTime.setVisibility(View.VISIBLE);
			} else {
				rl_expirationTime.setVisibility(View.GONE);
			}
			// 有效日期 到期时间
			if (insurance.getExpirationTime() > 0) {
				// The start and expiry times share rl_expirationTime. Because this check runs
				// last, the expiry time alone decides whether the row ends up visible, and a start
				// time without an expiry leaves it hidden.
				tv_expirationTime.setText(Helper.formatTime(insurance.getExpirationTime(), "yyyy-MM-dd HH:mm"));
				rl_expirationTime.setVisibility(View.VISIBLE);
			} else {
				rl_expirationTime.setVisibility(View.GONE);
			}
		} else {
			insuranceLayout.setVisibility(View.GONE);
		}

		// Checked last so it overrides the earlier visibility: while any pending upload is tied to
		// this waybill, the bottom bar with the orange button is hidden.
		if (isUpLoading(waybill.getRecid())) {
			bottomLayout.setVisibility(View.GONE);
		}
		// Attached whatever the downpayment is, so the count text opens the oil card list whenever
		// it is visible.
		tv_oilcardNum.setOnClickListener(new OilCardInfoListener());
	}

	/**
	 * Looks up every view once and stores it in the fields, and must run before initViewByData.
	 * Only the title bar is resized, to layoutProportion.titleH.
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		// The title back arrow goes through finishForResult like the hardware back key, so both
		// return the updated waybill after a photo re-upload.
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		rl_memo = (RelativeLayout) findViewById(R.id.rl_memo);
		tv_memo = (TextView) findViewById(R.id.tv_memo);
		tv_waybillTime = (TextView) findViewById(R.id.tv_waybilltime);
		rl_price = (RelativeLayout) findViewById(R.id.rl_price);
		tv_quantity = (TextView) findViewById(R.id.tv_quantity);
		rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);
		btn_orange = (Button) findViewById(R.id.btn_orange);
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
		tv_waybillTimeStr = (TextView) findViewById(R.id.tv_waybilltimeStr);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottomlayout);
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
		// setFlags replaces the paint's flags with just the underline flag, which makes the oil
		// card count look like a link.
		tv_oilcardNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * 处理子页面返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is acted on; a cancelled child screen changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 1001 and the completion code both close this screen and report an intent_action with
			// the waybill id, 1001 and 1002 respectively.
			case 1001:
				Intent cancelIntent = new Intent();
				cancelIntent.putExtra("intent_action", 1001);
				cancelIntent.putExtra("waybill_id", waybillInfo.getRecid());
				setResult(RESULT_OK, cancelIntent);
				finish();
				break;
			case 1010:
				// 上传回单照片 返回重传照片
				btn_orange.setText("重传照片");
				// data is read without a null check, so this path expects the upload screen to
				// return an intent. An empty or missing file list keeps the existing arrival
				// files, but hasReuploadPic is still set.
				ArrayList<FileBean> flBeans = (ArrayList<FileBean>) data.getSerializableExtra("arrivalfiles");
				if (flBeans != null && flBeans.size() > 0) {
					waybillInfo.setArrivalfiles(flBeans);
				}
				hasReuploadPic = true;
				break;
			case FORRESULT_COMPLETE:
				// 完成运输
				Intent finishIntent = new Intent();
				finishIntent.putExtra("intent_action", 1002);
				finishIntent.putExtra("waybill_id", waybillInfo.getRecid());
				setResult(RESULT_OK, finishIntent);
				finish();
				break;
			default:
				break;
			}
		}
	}

	// 重传过到达照片时带回结果，然后关闭页面
	private void finishForResult() {
		// Without a re-upload no result is set, so the caller gets the default RESULT_CANCELED.
		// With one, the caller receives intent_action 1010, the id and the whole updated waybill.
		if (hasReuploadPic) {
			Intent payIntent = new Intent();
			payIntent.putExtra("intent_action", 1010);
			payIntent.putExtra("waybill_id", waybillInfo.getRecid());
			payIntent.putExtra("waybill", waybillInfo);
			setResult(RESULT_OK, payIntent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the superclass handles the back key, so it is in place when the
		// activity finishes; other keys go straight to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishForResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 拨打企业电话，优先使用企业员工电话
	 */
	private class BtnPhoneOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the enterprise info at click time; this listener is attached only when that
			// info was non-null.
			if (waybillInfo.getEnterpriseInfo().getStaff() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getStaff().getTelephone())) {
				Helper.callPhone(DetailInTransportActivity.this, waybillInfo.getEnterpriseInfo().getStaff().getTelephone());
			} else {
				Helper.callPhone(DetailInTransportActivity.this, waybillInfo.getEnterpriseInfo().getTelephone());
			}
		}
	}

	/**
	 * 运输距离点击，跳转到路线地图页面
	 */
	private class DistanceClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens TrackActivity with both city names. Start and end coordinates are added only
			// when each point is usable. The distance is passed as the shown text, for example
			// 约350公里.
			Intent intent = new Intent();
			intent.setClass(DetailInTransportActivity.this, TrackActivity.class);
			// 目的城市和起运城市
			intent.putExtra("endCityName", waybillInfo.getEndCity());
			intent.putExtra("startCityName", waybillInfo.getStartCity());
			// 收货点，终点
			if (waybillInfo.getConsignee() != null && !Helper.isLocFailed(waybillInfo.getConsignee().getLat(), waybillInfo.getConsignee().getLng())) {
				intent.putExtra("endLon", waybillInfo.getConsignee().getLng());
				intent.putExtra("endLat", waybillInfo.getConsignee().getLat());
			}
			// 发货点，起点
			if (waybillInfo.getConsignor() != null && !Helper.isLocFailed(waybillInfo.getConsignor().getLat(), waybillInfo.getConsignor().getLng())) {
				intent.putExtra("startLon", waybillInfo.getConsignor().getLng());
				intent.putExtra("startLat", waybillInfo.getConsignor().getLat());
			}
			intent.putExtra("distance", tv_distance.getText());
			startActivity(intent);
		}
	}

	/**
	 * 起运地点监听点击
	 */
	private class StartPlaceClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only a destination is passed: the pickup city and the consignor coordinates go under
			// the end keys, so TrackActivity receives the pickup point as its end.
			Intent intent = new Intent();
			intent.setClass(DetailInTransportActivity.this, TrackActivity.class);
			// 起运城市
			intent.putExtra("endCityName", waybillInfo.getStartCity());
			// 发货点作为终点
			if (waybillInfo.getConsignor() != null && !Helper.isLocFailed(waybillInfo.getConsignor().getLat(), waybillInfo.getConsignor().getLng())) {
				intent.putExtra("endLon", waybillInfo.getConsignor().getLng());
				intent.putExtra("endLat", waybillInfo.getConsignor().getLat());
			}
			startActivity(intent);

		}

	}

	/**
	 * 目的地点监听点击
	 */
	private class EndPlaceClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Same as the pickup case, but with the delivery city and the consignee coordinates
			// under the end keys.
			Intent intent = new Intent();
			intent.setClass(DetailInTransportActivity.this, TrackActivity.class);
			// 目的城市
			intent.putExtra("endCityName", waybillInfo.getEndCity());
			// 收货点，终点
			if (waybillInfo.getConsignee() != null && !Helper.isLocFailed(waybillInfo.getConsignee().getLat(), waybillInfo.getConsignee().getLng())) {
				intent.putExtra("endLon", waybillInfo.getConsignee().getLng());
				intent.putExtra("endLat", waybillInfo.getConsignee().getLat());
			}
			startActivity(intent);

		}

	}

	/**
	 * 重传到达照片 点击
	 */
	private class ReuploadPicClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// onActivityResult matches request code 1010; it relabels the button and records the
			// returned arrival files.
			Intent intent = new Intent(DetailInTransportActivity.this, ReloadArrivaPicActivity.class);
			intent.putExtra("waybill", waybillInfo);
			startActivityForResult(intent, 1010);
		}
	}

	/**
	 * 完结运单 点击
	 */
	private class BtnOrangeClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The result comes back as FORRESULT_COMPLETE, which closes this screen with
			// intent_action 1002.
			Intent intent = new Intent(DetailInTransportActivity.this, CompleteWaybillActivity.class);
			intent.putExtra("waybill", waybillInfo);
			startActivityForResult(intent, FORRESULT_COMPLETE);
		}
	}

	/**
	 * 企业基本信息 点击
	 */
	private class EnLayoutOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Checked again at click time because waybillInfo may have been replaced since the
			// listener was attached.
			if (waybillInfo.getEnterpriseInfo() != null) {
				Intent intent = new Intent();
				intent.setClass(DetailInTransportActivity.this, EnterpriseInfoDetailActivity.class);
				intent.putExtra("data", waybillInfo.getEnterpriseInfo());
				startActivity(intent);
			}
		}
	}

	// 拨打电话（跳转到拨号界面，用户手动点击拨打）发货人和收货人
	private class ContactPhoneOnClick implements OnClickListener {
		/**
		 * Captured when the data is bound, so a later change to waybillInfo does not change the
		 * number dialled. An empty or null number shows a toast instead of dialling.
		 */
		private String phoneNum;

		public ContactPhoneOnClick(String phone) {
			this.phoneNum = phone;
		}

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(phoneNum)) {
				T.showShort(DetailInTransportActivity.this, "缺少对方号码，无法拨打电话");
			} else {
				Helper.callPhone(DetailInTransportActivity.this, phoneNum);
			}
		}
	}

	private class OilCardInfoListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Passes the current waybill id together with isFromWaybill set to true.
			Intent intent = new Intent(DetailInTransportActivity.this, OilCardListActivity.class);
			intent.putExtra("isFromWaybill", true);
			intent.putExtra("waybillid", waybillInfo.getRecid());
			startActivity(intent);
		}
	}

	/**
	 * Scans the pending uploads from FileUpLoadService for one whose correlation id equals this
	 * waybill id. It stops at the first match and returns false for an empty list.
	 */
	private boolean isUpLoading(String waybillid) {
		boolean result = false;
		ArrayList<FileBean> fileBeans = FileUpLoadService.getUpLoadFileBean(this);
		for (int i = 0; i < fileBeans.size(); i++) {
			FileBean fBean = fileBeans.get(i);
			if (waybillid.equals(fBean.getCorrelationid())) {
				result = true;
				break;
			}
		}
		return result;
	}

}
