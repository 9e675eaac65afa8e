/*
 * Shows the detail screen for a cancelled waybill and the complaint or appeal state attached to
 * it. onCreate only needs a waybill id, which comes from a push payload, a passed WaybillInfo or a
 * bare id extra. It shows a progress dialog and requests the full record. mHandler receives the
 * record, fills the sections through initViewByData and then starts a complaint query, whose
 * answer arrives on queryComplainHandler. showComplain turns a ComplainBean state into the text
 * and click behaviour of the cancel-info line, which leads to the complaint, appeal or result
 * screens; their answers come back through onActivityResult under request code 1008. Once
 * complaint data has been received, leaving the screen hands the updated ComplainBean back to the
 * caller as the activity result.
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
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.ComplainBean;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.SupplyUtil;
import com.cyvonia.kzwlg.driverclient.findsupply.TrackActivity;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.more.oilcard.OilCardListActivity;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetWaybillById;
import com.cyvonia.kzwlg.driverclient.waybill.task.QueryComplainTask;
import com.cyvonia.kzwlg.push.PushEntity;
import com.cyvonia.util.UIUtil;

public class DetailCancelActivity extends Activity{

	/**
	 * Application object, read in onCreate for the layout proportions and later to check whether
	 * the device's own location is known before map icons are shown.
	 */
	public SJYZApp mApp;

	private RelativeLayout titleLayout, startPlaceLayout, endPlaceLayout,
			enterpriseLayout, consignorLayout, consigneeLayout,
			paymentLayout,rl_memo,distanceLayout;
	private LinearLayout lineEndPlace;

	private ImageView img_fkp, img_hzg, img_titleback, img_avatar,
			img_startplace_loc, img_endplace_loc, img_consignorPhone,
			img_consigneePhone, img_phone;
	private TextView tv_enterprise_name, tv_enterprise_phonenum, tv_memo,
			tv_startPlace_city, tv_startPlace_addr, tv_endPlace_city,
			tv_endPlace_addr, tv_des_weight, tv_startPlace_distance,
			tv_endPlace_distance, tv_loadTime, tv_freight, tv_waybillTime,
			tv_cancelInfo, tv_consignorName, tv_consignorNum, tv_consigneeName,
			tv_consigneeNum, tv_downpayment, tv_downpaymentType,
			tv_finalpayment, tv_deposit,tv_distance;

	/**
	 * The waybill being shown. In onCreate it only has to carry a record id; the server response
	 * replaces it before any section is filled. Listeners read this field at click time, so they
	 * see the latest record.
	 */
	private WaybillInfo waybillInfo;

	private LayoutProportion layoutProportion;
	
	/**
	 * Set from the "isPush" extra; when true, the waybill id is taken from the serialized
	 * PushEntity instead of the waybill extras.
	 */
	private boolean isPush=false;
	private PushEntity pushEntity;
	
	private ProgressDialog progressDialog;
	private RelativeLayout insuranceLayout, rl_policyNo, rl_goodsCoverage,
			rl_accidentCoverage, rl_expirationTime;
	private TextView tv_policyNo, tv_goodsCoverage, tv_accidentCoverage,
			tv_accidentCoverageStr, tv_startTime, tv_expirationTime;

	private RelativeLayout rl_price, rl_quantity;
	private TextView tv_price, tv_quantity;

	private TextView tv_oilcardNum;

	/**
	 * HTML tips rendered through Helper.getSpannedFromHtml. The underlined orange part is only
	 * styling, because clicks on these tips go to a listener set on the whole TextView.
	 */
	private final String ComplaintsTips = "如果是对方原因取消运单,您可以"
			+ "进行<u><font color=\"#F58332\">投诉</font></u>。";
	private final String ComplaintsTips_Treatment = "您的投诉正在处理中,请耐心等待。"
			+ "<u><font color=\"#F58332\">查看详情</font></u>";
	private final String ComplaintsTips_Treatment_HasDeal = "您的投诉意见已处理,点击"
			+ "<u><font color=\"#F58332\">查看详情</font></u>";
	private final String ComplaintsTips_Treatment_HasDeal_IsAppeal = "您的申诉意见已处理,点击"
			+ "<u><font color=\"#F58332\">查看详情</font></u>";
	private final String ComplaintsTips_Treatment_HasDeal_Other = "对方的投诉意见已处理,点击"
			+ "<u><font color=\"#F58332\">查看详情</font></u>";
	private final String ComplaintsTips_Treatment_AppealHasDeal = "您的申诉正在处理中,请耐心等待。"
			+ "<u><font color=\"#F58332\">查看详情</font></u>";
	/**
	 * Plain-text tips that showComplain makes clickable at fixed character offsets. Changing any
	 * character before or inside the marked words means recounting those offsets.
	 */
	private final String ComplaintsTips_Treatment_ByOther = "对方已对此单提出投诉。"
			+ "如果觉得要求不合理,您可以进行申诉。如需帮助,可拨打400-555-0100。";
	private final String ComplaintsTips_Treatment_ByOther_HAVEAMOUNT = "对方已对此单提出索赔要求。如果觉得要求不合理,您"
			+ "可以进行申诉。如需帮助,可拨打400-555-0100。";
	private final String ComplaintsTips_Treatment_OutOfDate = "运单已过期。";

	/**
	 * Serves both as the URL of a clickable span and as the key that CustomUrlSpan.onClick
	 * compares against, so both uses must keep the same value.
	 */
	private final String AppealStr = "申诉";
	private final String PhoneNumStr = "400-555-0100";

	/**
	 * Becomes true once a ComplainBean arrives, from either the complaint query or a complaint
	 * screen result. finishActivity returns data to the caller only when this is true.
	 */
	private boolean hasRequestSuccess = false;

	/**
	 * Reference time for formatting the cancel time. It starts as device time and is replaced by
	 * the "servertime" value sent with the waybill detail, falling back to device time when the
	 * message has no such value.
	 */
	private long serverTime=System.currentTimeMillis();
	/**
	 * initView must run after layoutProportion is set, because it sizes the title bar from it. It
	 * must also run before any data arrives, because initViewByData writes into the views that
	 * initView binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_detail_cancel);
		
		mApp = (SJYZApp) this.getApplication();
		layoutProportion = mApp.getProportion();
		initView();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中...");

		// Both branches end the same way: show the progress dialog and fetch the waybill by id. A
		// passed WaybillInfo is therefore only a source for the id and is never drawn directly.
		isPush = getIntent().getBooleanExtra("isPush", false);

		if (isPush) {
			waybillInfo = new WaybillInfo();
			// In the push path, the waybill id is read from the PushEntity stored in the "data"
			// extra.
			pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
			waybillInfo.setRecid(pushEntity.getWaybillId());
			progressDialog.show();
			// 获取运单详情
			new GetWaybillById(this, mHandler, null).doRequest(pushEntity
					.getWaybillId());
		} else {
			waybillInfo = (WaybillInfo) getIntent().getSerializableExtra(
					"waybill");

			// When there is no WaybillInfo extra, an empty one is built around the "waybill_id"
			// string extra. If that extra is also absent, getStringExtra yields null and the
			// request is made with a null id.
			if (waybillInfo == null) {
				waybillInfo = new WaybillInfo();
				String waybillId = getIntent().getStringExtra("waybill_id");
				waybillInfo.setRecid(waybillId);
			}
			progressDialog.show();
			// 获取运单详情
			new GetWaybillById(this, mHandler, null).doRequest(waybillInfo
					.getRecid());
		}
		
		
	}
	
	/**
	 * Receives the results of GetWaybillById. A Handler built with only a callback binds to the
	 * looper of the thread that creates it, here the activity's main thread, so views can be
	 * updated directly in these cases.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Success case: obj carries the WaybillInfo, and the message data may hold a
			// "servertime" long. serverTime is stored before initViewByData because the cancel
			// time is formatted against it. The complaint query starts only after the views are
			// filled, so its result can overwrite the tip that was set from the detail's own
			// ComplainBean.
			case 116:
				Helper.hideProgress(progressDialog, DetailCancelActivity.this);
				serverTime=msg.getData().getLong("servertime", System.currentTimeMillis());
				waybillInfo = (WaybillInfo) msg.obj;
				if (waybillInfo != null) {
					initViewByData(waybillInfo);
					new QueryComplainTask(DetailCancelActivity.this,
							queryComplainHandler, null).exe(waybillInfo
							.getRecid());
				}
				break;
			// This code only closes the progress dialog; the screen keeps whatever it showed
			// before.
			case 111:
				Helper.hideProgress(progressDialog, DetailCancelActivity.this);
				break;
			// Shows the text carried in obj as a short toast and leaves the progress dialog as it
			// is.
			case 13715:
				if (msg.obj != null) {
					T.showShort(DetailCancelActivity.this, msg.obj.toString());
				}
				break;
			default:
				break;
			}

			return true;
		}
	});
	
	/**
	 * Fills the sections from one waybill record after the detail request succeeds. Enterprise
	 * values are read from the waybillInfo field, while the rest use the parameter; mHandler
	 * passes the same object to both, so they agree.
	 */
	private void initViewByData(WaybillInfo waybill) {
		// The enterprise block, including the phone button and the tap target for the enterprise
		// details, is wired only when enterprise info is present. BtnPhoneOnClick can therefore
		// assume that info is non-null.
		if (waybillInfo.getEnterpriseInfo() != null) {

			if (!TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getAvatarFid())) {
				ImageLoader mImageLoader = new ImageLoader(this);
				mImageLoader.loadImage(waybillInfo.getEnterpriseInfo().getAvatarFid(), img_avatar);
			}

			enterpriseLayout.setOnClickListener(new EnLayoutOnClick());
			tv_enterprise_name.setText(waybillInfo.getEnterpriseInfo().getName());

			// Prefers the staff member's telephone and falls back to the enterprise number.
			// BtnPhoneOnClick applies the same rule, so the number dialled matches the number
			// displayed.
			if (waybillInfo.getEnterpriseInfo().getStaff() != null
					&& !TextUtils
							.isEmpty(waybillInfo.getEnterpriseInfo().getStaff().getTelephone())) {
				tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo()
						.getStaff().getTelephone());
			} else {
				tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo()
						.getTelephone());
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

		// 起止城市与距离
		tv_startPlace_city.setText(waybill.getStartCity());
		tv_endPlace_city.setText(waybill.getEndCity());
		// A positive distance shows the distance row, its divider and a tap target that opens the
		// route. Zero or a negative value hides both the row and the divider.
		if (waybill.getDistance() > 0) {
			tv_distance.setText("约" + waybill.getDistance() + "公里");
			lineEndPlace.setVisibility(View.VISIBLE);
			distanceLayout.setOnClickListener(new DistanceClickListener());
			distanceLayout.setVisibility(View.VISIBLE);
		} else {
			lineEndPlace.setVisibility(View.GONE);
			distanceLayout.setVisibility(View.GONE);
		}
		
		
		// The unit price is built before the freight check but shown only when its row stays
		// visible. For example, a freight of 0 or NaN displays this price, while a freight of 1500
		// hides the row.
		String price = Helper.formatFreight(waybill.getPrice(), false)
				+ SupplyUtil.getPriceTypeStr(waybill.getPriceType(),
						waybill.getUnit());
		
		// 已有运费时不显示单价
		if(waybill.getFreight()!=0&&!Double.isNaN(waybill.getFreight())){
			rl_price.setVisibility(View.GONE);
		}else{
			tv_price.setText(price);
			rl_price.setVisibility(View.VISIBLE);
		}
		
		
		
		// The goods line depends on the price type. Type 0 hides the quantity row and appends the
		// formatted weight with "吨" and the volume with "方" to the description, each only if
		// positive; weight 10 with volume 0 therefore adds only the ton part. Type 1 takes the
		// quantity from the unit field. Types 2 and 3 take weight or volume from the type itself.
		// Any other unit or type leaves the quantity text empty.
		String des_weight = "";
		if (waybill.getPriceType() == 0) {
			rl_quantity.setVisibility(View.GONE);
			des_weight = waybill.getGoodsDes();
			if (waybill.getWeight() > 0) {
				des_weight += " " + Helper.formatDouble(waybill.getWeight());
				des_weight += "吨";
			}
			if (waybill.getVolume() > 0) {
				des_weight += " " + Helper.formatDouble(waybill.getVolume());
				des_weight += "方";
			}
			tv_des_weight.setText(des_weight);
		} else if (waybill.getPriceType() == 1) {
			des_weight = waybill.getGoodsDes();
			tv_des_weight.setText(des_weight);
			rl_quantity.setVisibility(View.VISIBLE);

			String quantity = "";
			if (waybill.getUnit() == 2) {// 方
				quantity = Helper.formatDouble(waybill.getVolume()) + "方";
				tv_quantity.setText(quantity);
			} else if (waybill.getUnit() == 1) {// 吨
				quantity = Helper.formatDouble(waybill.getWeight()) + "吨";
				tv_quantity.setText(quantity);
			} else {
				tv_quantity.setText("");
			}

		} else {
			des_weight = waybill.getGoodsDes();
			tv_des_weight.setText(des_weight);
			rl_quantity.setVisibility(View.VISIBLE);

			String quantity = "";
			if (waybill.getPriceType() == 3) {
				quantity = Helper.formatDouble(waybill.getVolume()) + "方";
				tv_quantity.setText(quantity);
			} else if (waybill.getPriceType() == 2) {
				quantity = Helper.formatDouble(waybill.getWeight()) + "吨";
				tv_quantity.setText(quantity);
			} else {
				tv_quantity.setText("");
			}
		}

		// 备注
		if (!TextUtils.isEmpty(waybill.getMemo())) {
			tv_memo.setText(waybill.getMemo());
			rl_memo.setVisibility(View.VISIBLE);
		} else {
			rl_memo.setVisibility(View.GONE);
		}

		// 运费，没有时显示面议
		if (waybill.getFreight() > 0) {
			tv_freight.setText(Helper.formatFreight(waybill.getFreight(), false) + "元"); 
		} else {
			tv_freight.setText("面议");
		}

		// The payment block is always visible; only its parts vary.
		paymentLayout.setVisibility(View.VISIBLE);
		// With a down payment, its memo appears in brackets, and the oil card count appears when
		// at least one card is attached. Without a down payment, the amount reads "无" and both
		// extras are hidden.
		if (waybill.getDownpayment() > 0) {
			if (!TextUtils.isEmpty(waybill.getDpmemo())) {
				tv_downpaymentType.setText("(" + waybill.getDpmemo() + ")");
				tv_downpaymentType.setVisibility(View.VISIBLE);
			} else {
				tv_downpaymentType.setVisibility(View.GONE);
			}
			
			if (waybill.getOilcardnum() > 0) {// 显示油卡按钮
				tv_oilcardNum.setVisibility(View.VISIBLE);
				tv_oilcardNum.setText(waybill.getOilcardnum() + "张");
				tv_oilcardNum.setOnClickListener(new OilCardInfoListener());
			}
			
			tv_downpayment.setText(Helper.formatDouble(waybill.getDownpayment())
					+ "元");
		} else {
			tv_downpayment.setText("无");
			tv_downpaymentType.setVisibility(View.GONE);
			tv_oilcardNum.setVisibility(View.GONE);
		}

		// The final payment is printed even when it is zero. The deposit note is added only for a
		// positive deposit, with the amount shown in red through an HTML font tag.
		tv_finalpayment.setText(Helper.formatDouble(waybill.getFinalpayment())
				+ "元");
		if (waybill.getDeposit() > 0) {
			tv_deposit.setText(Helper
					.getSpannedFromHtml("(含<font color=#ee0000>"
							+ Helper.formatDouble(waybill.getDeposit())
							+ "元</font>回单押金)"));
			tv_deposit.setVisibility(View.VISIBLE);
		} else {
			tv_deposit.setVisibility(View.GONE);
		}
		// 装车时间
		tv_loadTime.setText("已取消");
		// A cancel time of 0 counts as unknown and is shown as "-". Any other value is formatted
		// relative to serverTime.
		if (waybill.getCancelTime() == 0) {
			tv_waybillTime.setText("-");
		} else {
			tv_waybillTime.setText(Helper.getDateHHmmCompareCurrentY(waybill.getCancelTime(),serverTime));
		}

		// Applies any complaint carried in the detail itself; the complaint query started
		// afterwards may replace this text.
		ComplainBean complainBean = waybillInfo.getComplainBean();
		if (complainBean != null) {
			showComplain(complainBean);
		}

		// The map icon and tap handler for the loading point require valid consignor coordinates
		// and a known own position. Otherwise only the icon is hidden, and no listener is attached
		// here.
		if (waybill.getConsignor() != null) {
			if (Helper.isLocFailed(waybill.getConsignor().getLat(), waybill
					.getConsignor().getLng()) || mApp.getMyLocPosition() == null) {
				img_startplace_loc.setVisibility(View.GONE);
			} else {
				startPlaceLayout.setOnClickListener(new StartPlaceClickListener());
				img_startplace_loc.setVisibility(View.VISIBLE);
			}
		} else {
			img_startplace_loc.setVisibility(View.GONE);
		}

		// The same rule applies to the unloading point, using the consignee's coordinates.
		if (waybill.getConsignee() != null) {
			if (Helper.isLocFailed(waybill.getConsignee().getLat(), waybill
					.getConsignee().getLng()) || mApp.getMyLocPosition() == null) {
				img_endplace_loc.setVisibility(View.GONE);
			} else {
				endPlaceLayout.setOnClickListener(new EndPlaceClickListener());
				img_endplace_loc.setVisibility(View.VISIBLE);
			}
		} else {
			img_endplace_loc.setVisibility(View.GONE);
		}

		// Address and contact are checked separately. An address without a name still shows the
		// address, and the contact row with its call button appears only when a name is present.
		// The call button keeps the number that is read at this moment.
		if (waybill.getConsignor() != null) {
			if (!TextUtils.isEmpty(waybill.getConsignor().getAddress())) {
				tv_startPlace_addr.setText(waybill.getConsignor().getAddress());
				tv_startPlace_addr.setVisibility(View.VISIBLE);
			} else {
				tv_startPlace_addr.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(waybill.getConsignor().getName())) {
				tv_consignorName.setText(waybill.getConsignor().getName());
				tv_consignorNum.setText(waybill.getConsignor().getPhoneNum());
				img_consignorPhone
						.setOnClickListener(new ContactPhoneOnClick(waybill
								.getConsignor().getPhoneNum()));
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
			} else {
				tv_endPlace_addr.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(waybill.getConsignee().getName())) {
				tv_consigneeName.setText(waybill.getConsignee().getName());
				tv_consigneeNum.setText(waybill.getConsignee().getPhoneNum());
				img_consigneePhone
						.setOnClickListener(new ContactPhoneOnClick(waybill
								.getConsignee().getPhoneNum()));
				consigneeLayout.setVisibility(View.VISIBLE);
			} else {
				consigneeLayout.setVisibility(View.GONE);
			}
		} else {
			tv_endPlace_addr.setVisibility(View.GONE);
		}

		// The insurance section counts as present only when the insurance record has a non-empty
		// id. A missing policy number still shows its row, with "未出单" as the text.
		if (waybill.getInsurance() != null
				&& !TextUtils.isEmpty(waybill.getInsurance().getRecid())) {
			insuranceLayout.setVisibility(View.VISIBLE);
			InsuranceInfo info = waybill.getInsurance();
			if (!TextUtils.isEmpty(info.getGoodsPolicyNo())) {
				tv_policyNo.setText(info.getGoodsPolicyNo());
				rl_policyNo.setVisibility(View.VISIBLE);
			} else {
				tv_policyNo.setText("未出单");
				rl_policyNo.setVisibility(View.VISIBLE);
			}
			if (info.getGoodsCoverage() > 0) {
				tv_goodsCoverage.setText(Helper.formatDouble(info
						.getGoodsCoverage())
						+ "元");
				rl_goodsCoverage.setVisibility(View.VISIBLE);
			} else {
				rl_goodsCoverage.setVisibility(View.GONE);
			}
			if (info.getAccidentCoverage() > 0) {
				tv_accidentCoverage.setText(Helper.formatDouble(info
						.getAccidentCoverage())
						+ "元");
				// The number of accident policies is appended in brackets only when it is
				// positive.
				if (info.getAccidentNum() > 0) {
					tv_accidentCoverageStr.setText("人身意外险("
							+ info.getAccidentNum() + "份)");
				} else {
					tv_accidentCoverageStr.setText("人身意外险");
				}
				rl_accidentCoverage.setVisibility(View.VISIBLE);
			} else {
				rl_accidentCoverage.setVisibility(View.GONE);
			}
			// Times are formatted as year-month-day hour:minute through Helper.formatTime.
			if (info.getStartTime() > 0) {
				tv_startTime.setText(Helper.formatTime(info.getStartTime(),
						"yyyy-MM-dd HH:mm"));
				rl_expirationTime.setVisibility(View.VISIBLE);
			} else {
				rl_expirationTime.setVisibility(View.GONE);
			}

			if (info.getExpirationTime() > 0) {
				tv_expirationTime.setText(Helper.formatTime(info
						.getExpirationTime(), "yyyy-MM-dd HH:mm"));
				rl_expirationTime.setVisibility(View.VISIBLE);
			} else {
				rl_expirationTime.setVisibility(View.GONE);
			}

		} else {
			insuranceLayout.setVisibility(View.GONE);
		}
		
		tv_oilcardNum.setOnClickListener(new OilCardInfoListener());
		
	}

	/**
	 * Receives the complaint query result. Only code 110 with a non-null bean changes anything, so
	 * a failed or empty query leaves the tip from the detail in place.
	 */
	private Handler queryComplainHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 110:// 查询投诉成功
				ComplainBean complainBean = (ComplainBean) msg.obj;
				if (complainBean != null) {
					// Flags that complaint data exists so finishActivity reports it. The bean is
					// also stored on the waybill so it travels with the waybill when a complaint
					// screen is opened.
					hasRequestSuccess = true;
					waybillInfo.setComplainBean(complainBean);
					showComplain(complainBean);
				}

				break;
			default:
				break;
			}

			return true;
		}
	});

	/**
	 * Maps a complaint state to the tip text and its click target. States 0, 1, 3 and 4 use HTML
	 * text with a whole-view listener. State 2 uses plain text with two clickable spans. State -1
	 * sets plain text and no action. Any other state leaves the line unchanged.
	 */
	private void showComplain(ComplainBean complainBean) {
		switch (complainBean.getState()) {
		case 0:// 可以投诉
			tv_cancelInfo.setText(Helper.getSpannedFromHtml(ComplaintsTips));
			tv_cancelInfo.setOnClickListener(new BtnComplaintListener());
			break;
		case 2:// 对方已投诉，可以申诉
			// The two texts differ only in the wording before the links, so all offsets shift by
			// two between them.
			if (complainBean.getOtherAmount() > 0) {// 填写了索赔金额
				CustomUrlSpan appeal = new CustomUrlSpan(AppealStr);
				CustomUrlSpan phoneNum = new CustomUrlSpan(PhoneNumStr);
				
				int start = 26;
				int end = start + 4;
				int start2 = 39;
				int end2 = start2 + 12;
				SpannableString spannableString = new SpannableString(
						ComplaintsTips_Treatment_ByOther_HAVEAMOUNT);
				spannableString.setSpan(appeal, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(phoneNum, start2, end2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// LinkMovementMethod routes taps to CustomUrlSpan.onClick; without it the spans
				// are drawn but do not react.
				tv_cancelInfo.setText(spannableString);
				tv_cancelInfo.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				CustomUrlSpan appeal = new CustomUrlSpan(AppealStr);
				CustomUrlSpan phoneNum = new CustomUrlSpan(PhoneNumStr);
				
				// Worked offsets for the shorter text: the phone number begins after 37 characters
				// and is 12 characters long, so its span runs from 37 to 49. The appeal span
				// covers the four characters from 24 to 28, which end with AppealStr. The longer
				// text above uses 26 and 39 for the same words.
				int start = 24;
				int end = start + 4;
				int start2 = 37;
				int end2 = start2 + 12;
				SpannableString spannableString = new SpannableString(
						ComplaintsTips_Treatment_ByOther);
				spannableString.setSpan(appeal, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(phoneNum, start2, end2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_cancelInfo.setText(spannableString);
				tv_cancelInfo.setMovementMethod(LinkMovementMethod.getInstance());
			}
			break;
		case 1:// 投诉中
			tv_cancelInfo.setText(Helper
					.getSpannedFromHtml(ComplaintsTips_Treatment));
			tv_cancelInfo.setOnClickListener(new GoClaimResultListener(false));
			break;
		case 3:// 申诉中
			tv_cancelInfo.setText(Helper
					.getSpannedFromHtml(ComplaintsTips_Treatment_AppealHasDeal));
			tv_cancelInfo.setOnClickListener(new GoClaimResultListener(true));
			break;
		case 4:// 处理完毕
			// With no reason text, only a positive dealt amount shows a link to the result;
			// otherwise the tip is cleared. With a reason, the appeal flag chooses between the
			// appeal and complaint wording and is passed on to the result screen.
			if (TextUtils.isEmpty(complainBean.getReason())) {// 没有原因肯定不是申诉了
				if (complainBean.getDealAmout() > 0) {// 货方赔偿
					tv_cancelInfo.setText(Helper
							.getSpannedFromHtml(ComplaintsTips_Treatment_HasDeal_Other));
					tv_cancelInfo.setOnClickListener(new GoClaimResultListener(false));
				} else {
					tv_cancelInfo.setText("");
				}
			} else {// 有原因，还要判断是投诉还是申诉
				if (complainBean.isAppeal()) {// 申诉
					tv_cancelInfo
							.setText(Helper
									.getSpannedFromHtml(ComplaintsTips_Treatment_HasDeal_IsAppeal));
					tv_cancelInfo.setOnClickListener(new GoClaimResultListener(
							true));
				} else {
					tv_cancelInfo
							.setText(Helper
									.getSpannedFromHtml(ComplaintsTips_Treatment_HasDeal));
					tv_cancelInfo.setOnClickListener(new GoClaimResultListener(
							false));
				}
			}
			break;
		case -1:// 过期
			tv_cancelInfo.setText(ComplaintsTips_Treatment_OutOfDate);
			break;
		default:
			break;
		}
	}

	/**
	 * Binds every view used later. The title bar height comes from the application's layout
	 * proportion, which must already be loaded.
	 */
	private void initView() {
		titleLayout = (RelativeLayout) this.findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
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
		lineEndPlace = (LinearLayout) findViewById(R.id.lineEndPlace);
		img_startplace_loc = (ImageView) findViewById(R.id.img_startplace_loc);
		img_endplace_loc = (ImageView) findViewById(R.id.img_endplace_loc);
		tv_des_weight = (TextView) findViewById(R.id.tv_des_weight);
		tv_loadTime = (TextView) findViewById(R.id.tv_time);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		rl_memo = (RelativeLayout) findViewById(R.id.rl_memo);
		tv_memo = (TextView) findViewById(R.id.tv_memo);
		tv_waybillTime = (TextView) findViewById(R.id.tv_waybilltime);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rl_price = (RelativeLayout) findViewById(R.id.rl_price);
		tv_quantity = (TextView) findViewById(R.id.tv_quantity);
		rl_quantity = (RelativeLayout) findViewById(R.id.rl_quantity);
		tv_startPlace_distance = (TextView) findViewById(R.id.tv_startPlace_distance);
		tv_endPlace_distance = (TextView) findViewById(R.id.tv_endPlace_distance);
		tv_cancelInfo = (TextView) findViewById(R.id.tv_cancelInfo);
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
		// Underlines the oil card count, which opens the card list when tapped.
		tv_oilcardNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Only request code 1008 is handled. The complaint, appeal and result screens all return the
	 * updated ComplainBean under "data", and it is applied exactly like a query result. A
	 * cancelled screen or a missing bean changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1008:
				ComplainBean complainBean = (ComplainBean) data
						.getSerializableExtra("data");
				if (complainBean == null) {
					return;
				}
				hasRequestSuccess = true;
				waybillInfo.setComplainBean(complainBean);
				showComplain(complainBean);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens TrackActivity with both city names, the distance text as displayed, and each end point
	 * whose coordinates pass the location check. Longitude and latitude are passed under separate
	 * keys.
	 */
	private class DistanceClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(DetailCancelActivity.this, TrackActivity.class);
			intent.putExtra("endCityName", waybillInfo.getEndCity());
			intent.putExtra("startCityName", waybillInfo.getStartCity());

			if (waybillInfo.getConsignee() != null
					&& !Helper.isLocFailed(
							waybillInfo.getConsignee().getLat(), waybillInfo
									.getConsignee().getLng())) {
				intent.putExtra("endLon", waybillInfo.getConsignee().getLng());
				intent.putExtra("endLat", waybillInfo.getConsignee().getLat());
			}

			if (waybillInfo.getConsignor() != null
					&& !Helper.isLocFailed(
							waybillInfo.getConsignor().getLat(), waybillInfo
									.getConsignor().getLng())) {
				intent.putExtra("startLon", waybillInfo.getConsignor().getLng());
				intent.putExtra("startLat", waybillInfo.getConsignor().getLat());
			}
			intent.putExtra("distance", tv_distance.getText());
			
			startActivity(intent);
		}
	}
	/**
	 * Opens TrackActivity with the unloading city, plus the consignee's coordinates when they pass
	 * the location check.
	 */
	private class EndPlaceClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(DetailCancelActivity.this, TrackActivity.class);
			intent.putExtra("endCityName", waybillInfo.getEndCity());

			if (waybillInfo.getConsignee() != null
					&& !Helper.isLocFailed(
							waybillInfo.getConsignee().getLat(), waybillInfo
									.getConsignee().getLng())) {
				intent.putExtra("endLon", waybillInfo.getConsignee().getLng());
				intent.putExtra("endLat", waybillInfo.getConsignee().getLat());
			}
			
			startActivity(intent);
		}
	}
	/**
	 * Reuses the end-point keys for the loading point, so TrackActivity receives the consignor as
	 * its single destination. This is the same intent shape that EndPlaceClickListener builds for
	 * the consignee.
	 */
	private class StartPlaceClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(DetailCancelActivity.this, TrackActivity.class);
			intent.putExtra("endCityName", waybillInfo.getStartCity());

			if (waybillInfo.getConsignor() != null
					&& !Helper.isLocFailed(waybillInfo.getConsignor().getLat(),
							waybillInfo.getConsignor().getLng())) {
				intent.putExtra("endLon", waybillInfo.getConsignor().getLng());
				intent.putExtra("endLat", waybillInfo.getConsignor().getLat());
			}
			
			startActivity(intent);

		}
	}
	/**
	 * Opens the complaint result screen for the current waybill; isAppeal tells that screen
	 * whether it is showing an appeal or a complaint. Does nothing while the record has no id.
	 */
	private class GoClaimResultListener implements OnClickListener {
		private boolean isAppeal = false;

		public GoClaimResultListener(boolean isAppeal) {
			this.isAppeal = isAppeal;
		}

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(waybillInfo.getRecid())) {
				return;
			}

			Intent intent = new Intent();
			intent.setClass(DetailCancelActivity.this,
					ComplaintResultActivity.class);
			intent.putExtra("waybill", waybillInfo);
			intent.putExtra("intent_appeal", isAppeal);
			startActivityForResult(intent, 1008);
		}
	}

	/**
	 * Opens the complaint form for a new complaint. Its result returns under request code 1008 and
	 * updates the tip. Does nothing while the record has no id.
	 */
	private class BtnComplaintListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(waybillInfo.getRecid())) {
				return;
			}

			Intent intent = new Intent();
			intent.setClass(DetailCancelActivity.this,
					ComplaintActivity.class);
			intent.putExtra("waybill", waybillInfo);
			startActivityForResult(intent, 1008);
		}
	}

	/**
	 * Attached only when enterprise info exists, so getEnterpriseInfo is non-null here.
	 */
	private class BtnPhoneOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (waybillInfo.getEnterpriseInfo().getStaff() != null
					&& !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo()
							.getStaff().getTelephone())) {
				Helper.callPhone(DetailCancelActivity.this, waybillInfo
						.getEnterpriseInfo().getStaff().getTelephone());
			} else {
				Helper.callPhone(DetailCancelActivity.this, waybillInfo
						.getEnterpriseInfo().getTelephone());
			}
		}
	}

	private class EnLayoutOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (waybillInfo.getEnterpriseInfo() != null) {
				Intent intent = new Intent();
				intent.setClass(DetailCancelActivity.this,
						EnterpriseInfoDetailActivity.class);
				intent.putExtra("data", waybillInfo.getEnterpriseInfo());
				startActivity(intent);
			}
		}
	}

	/**
	 * Keeps the number captured when the contact row was filled. An empty number shows a toast
	 * instead of dialling.
	 */
	private class ContactPhoneOnClick implements OnClickListener {

		private String phoneNum;

		public ContactPhoneOnClick(String phone) {
			this.phoneNum = phone;
		}

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(phoneNum)) {
				T.showShort(DetailCancelActivity.this, "缺少对方号码，无法拨打电话");
			} else {
				Helper.callPhone(DetailCancelActivity.this, phoneNum);
			}
		}
	}

	/**
	 * Opens the oil card list for this waybill, flagged as reached from a waybill.
	 */
	private class OilCardInfoListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// 跳转至司机绑定的油卡列表
			Intent intent = new Intent(DetailCancelActivity.this,
					OilCardListActivity.class);
			intent.putExtra("isFromWaybill", true);
			intent.putExtra("waybillid", waybillInfo.getRecid());
			startActivity(intent);
		}
	}

	/**
	 * Asks for confirmation before dialling. The number dialled comes from the hotlineNumber
	 * string resource, and either button closes the dialog.
	 */
	private void call() {
		final MaterialDialog dialog = new MaterialDialog(this, true);
		dialog.setMessage("尊敬的用户，正在为您接通司机驿站客服热线"
				+ "4005550100，是否继续?");
		dialog.setTitle("提示");
		dialog.setConfirmBtnText("是");

		dialog.setCancelBtnText("否");
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.dial(DetailCancelActivity.this, getResources().getString(
						R.string.hotlineNumber));
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}
	
	/**
	 * 自定义URLSpan，加字体颜色，加下划线
	 */
	public class CustomUrlSpan extends URLSpan {

		/**
		 * Rebuilds the span from a Parcel through the Parcel constructor below.
		 */
		public Parcelable.Creator<CustomUrlSpan> CREATOR = new Parcelable.Creator<CustomUrlSpan>() {
			@Override
			public CustomUrlSpan createFromParcel(Parcel in) {
				return new CustomUrlSpan(in);
			}

			@Override
			public CustomUrlSpan[] newArray(int size) {
				return new CustomUrlSpan[size];
			}
		};

		public CustomUrlSpan(String url) {
			super(url);
		}

		public CustomUrlSpan(Parcel pa) {
			super(pa);
		}

		/**
		 * Replaces URLSpan's default link styling with the same orange colour and underline used
		 * in the HTML tips.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#F58332"));
			ds.setUnderlineText(true);
		}

		/**
		 * Treats the span's URL as an action key instead of opening a link. AppealStr opens the
		 * complaint form in appeal mode under request code 1008, PhoneNumStr opens the hotline
		 * dialog, and any other value does nothing.
		 */
		@Override
		public void onClick(View widget) {
			String url = getURL();
			if (TextUtils.isEmpty(url)) {
				return;
			}

			if (AppealStr.equals(url)) {// 申诉
				Intent intent = new Intent();
				intent.setClass(DetailCancelActivity.this,
						ComplaintActivity.class);
				intent.putExtra("waybill", waybillInfo);
				intent.putExtra("intent_appeal", true);
				startActivityForResult(intent, 1008);
			} else if (PhoneNumStr.equals(url)) {// 拨打电话
				call();
			}
		}
	}
	/**
	 * If complaint data was received, sets RESULT_OK with the complaint bean, the waybill id and
	 * an action code of 1007 before finishing. Otherwise it finishes with no result set.
	 */
	private void finishActivity() {
		if (hasRequestSuccess) {
			Intent data = new Intent();
			data.putExtra("data", waybillInfo.getComplainBean());
			data.putExtra("waybill_id", waybillInfo.getRecid());
			data.putExtra("intent_action", 1007);
			setResult(RESULT_OK, data);
			finish();
		} else {
			finish();
		}
	}
	/**
	 * The back key goes through finishActivity so the result is set first; the event is still
	 * passed to the superclass afterwards.
	 */
	@Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finishActivity();
        }
        
		return super.onKeyDown(keyCode, event);
    }

}
