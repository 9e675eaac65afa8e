/*
 * Shows one freight supply to a driver and lets them quote on it, accept it at a fixed price, or
 * cancel an earlier quote or acceptance. onCreate takes the supply either as a bare id from a push
 * payload or from a QuoteInfo or SupplyInfo extra, and in both cases asks GetGoodsDetailsTask for
 * fresh details. The reply arrives on mHandler, which replaces supplyInfo and calls initData to
 * fill every view and choose which buttons show. Quote, accept and cancel actions send their
 * replies to cancelQuoteHandler, fixedPriceQuoteHandler or onActivityResult. Each of these changes
 * the shared fields supplyInfo, quoteInfo and enterpriseInfo, sets supplyModified and runs
 * initData again. goBack returns the changed supply or quote to the caller only when
 * supplyModified is set.
 */
package com.cyvonia.kzwlg.driverclient.findsupply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.QuoteInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.findsupply.task.CancelQuoteTask;
import com.cyvonia.kzwlg.driverclient.findsupply.task.GetGoodsDetailsTask;
import com.cyvonia.kzwlg.driverclient.findsupply.task.QuoteTask;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.util.DensityUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.push.PushEntity;

public class SupplyDetailsActivity extends Activity {

	/**
	 * Action strings put on result intents so the calling screen can tell how the details screen
	 * ended; goBack, cancelQuoteHandler, the supply-not-exist dialog and finishActivity each set
	 * one of them.
	 */
	public static final String ACTION_SUPPLY_MODIFIED = "SUPPLY_MODIFIED";
	public static final String ACTION_SUPPLY_NOT_EXIST = "SUPPLY_NOT_EXIST";
	public static final String ACTION_SUPPLY_REFRESH = "SUPPLY_REFRESH";
	public static final String ACTION_TRADE_SUPPLY = "TRADE_SUPPLY";
	public static final String ACTION_DISTRADE_SUPPLY = "DISTRADE_SUPPLY";
	
	public static final int FROM_MAIN = 1;
	public static final int FROM_LIST = 2;
	public static final String INTENT_FROM = "intent_from";
	public static final String INTENT_FROMLIST="intent_isFromList";
	
	/**
	 * Message codes matched in the switch statements of mHandler and fixedPriceQuoteHandler; the
	 * task classes that post replies must use these same values.
	 */
	public static final int MSG_STOP_PROGRESS=100;
	public static final int MSG_QUOTE_SUCCESS=101;
	public static final int MSG_QUOTE_FAIL_GOODS_UPDATE=102;
	public static final int MSG_QUOTE_FAIL_GOODS_DELETE=103;
	public static final int MSG_GET_SUPPLY_BY_ID_SUCCESS=104;
	public static final int MSG_SUPPLY_NOT_EXIST=105;
	public static final int MSG_SUPPLY_MODIFIED=106;
	public static final int MSG_REFRESH_REPORT_STATE=109;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the returning screens apart.
	 */
	private final int FORRESULT_REPORT_SUCCESS=1001;
	private final  int FORRESULT_QUOTE=1002;
	private final int FORRESULT_ENTERPRISEDETAIL=1003;
	
	/**
	 * STR_HINT_NORMAL is set in grey and then hidden; STR_HINT_UPDATE is shown in red only when
	 * the quote state is 2.
	 */
	private final static  String STR_HINT_NORMAL="建议尽量选择线上支付的货源，线上支付的货源更保障";
	private final static  String STR_HINT_UPDATE="货源信息已修改，原报价已失效，请重新报价";

	private RelativeLayout titleLayout;//标题布局

	private ImageView img_titleback;//返回监听

	private TextView tv_report;//举报监听

	private RelativeLayout enterpriseLayout;
	private ImageView img_logo;// 企业图标
	private TextView tv_enterprise_name;// 企业名称
	private TextView tv_enterprise_phonenum;// 企业电话
	private ImageView img_fkp;//理赔标志
	private ImageView img_hzg;//合作商标志
	private ImageView img_phone;// 电话拨叫监听

	private RelativeLayout startPlaceLayout, endPlaceLayout;
	private TextView tv_startPlace_distance;// 与起始地的距离
	private TextView tv_startPlace_city;// 起始地所在的城市
	private TextView tv_startPlace_addr;// 起始地地址
	private LinearLayout lineEndPlace;
	private ImageView img_startPlace_loc;// 起始地定位图标

	private RelativeLayout distanceLayout;
	private TextView tv_distance;//距离

	private TextView tv_endPlace_distance;// 与目的地的距离
	private TextView tv_endPlace_city;// 目的地所在的城市
	private TextView tv_endPlace_addr;// 目的地地址
	private ImageView img_endPlace_loc;// 目的地定位图标
	private TextView tv_supply_type;//货物类型：大宗or整车
	private TextView tv_des_weight;// 货物描述和重量
	private TextView tv_carlength_type;// 车长和车辆类型
	private TextView tv_loadingtime;//装货时间
	private RelativeLayout rl_memo;
	private TextView tv_memo;// 备注

	private TextView tv_priceStr;
	private TextView tv_price;// 运价
	private RelativeLayout rl_myquote;
	private TextView tv_myquote;//我的报价
	private RelativeLayout rl_myquantity;
	private TextView tv_myquantity;//我的运量

	private TextView tv_hint;// 提示信息
	
	private TextView tv_suggest;

	private Button btn_cancel_quote;// 取消报价
	private Button btn_quote;// 立即报价

	private RelativeLayout btnSubmitLayout;
	private LinearLayout lv_bottom_divider;

	private ProgressDialog progressDialog;

	/**
	 * The supply on screen. It is replaced by every detail fetch, modify dialog and quote result,
	 * and initData reads all the views from it.
	 */
	private SupplyInfo supplyInfo;
	private EnterpriseInfo enterpriseInfo;
	/**
	 * Non-null only when the screen was opened with a "quote" extra or QuoteActivity returned one.
	 * When it is set, initData, the result intents and the quote screen all switch to the
	 * quote-based path.
	 */
	private QuoteInfo quoteInfo;
	/**
	 * Set by every change to the supply, quote or report state; goBack returns data to the caller
	 * only when it is true.
	 */
	private boolean supplyModified;// 报价信息修改
	/**
	 * Starts as the "servertime" extra, or the device clock if that extra is missing, then is
	 * overwritten by each detail reply; loading-time text is computed against it.
	 */
	private long serverTime;
	/**
	 * Index of the supply in the caller's list, -1 when no "position" extra was given; it is
	 * echoed back in result intents so the caller can update that row.
	 */
	private int positionInList;

	private SJYZApp app;
	private LayoutProportion layoutProportion;
	private boolean isPush;
	private PushEntity pushEntity;
	
	private MaterialDialog deleteDialog;
	private MaterialDialog whiteDialog;
	
	private MaterialDialog fixedPriceQuoteDialog;
	
	/**
	 * Set when the enterprise detail screen returns data; finishActivity then reports
	 * ACTION_DISTRADE_SUPPLY.
	 */
	private boolean isHasupdate=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, otherwise Android throws when
		// the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_supply_details1);
		
		app=(SJYZApp) getApplication();
		layoutProportion=app.getProportion();
		serverTime=getIntent().getLongExtra("servertime", System.currentTimeMillis());
		
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		
		// Views are bound before either branch below, because the branches touch tv_report and the
		// reply handlers need views to fill.
		initView();
		
		isPush=getIntent().getBooleanExtra("isPush", false);
		// A push carries only the supply id, so supplyInfo is a placeholder holding just recId
		// until the reply arrives. This keeps handlers that read supplyInfo from meeting null. The
		// progress dialog shown here is hidden only by a MSG_STOP_PROGRESS message on mHandler.
		if(isPush){
			//点击推送消息进来的
			supplyInfo=new SupplyInfo();
			pushEntity=(PushEntity) getIntent().getSerializableExtra("data");
			supplyInfo.setRecId(pushEntity.getSupplyId());
			progressDialog.show();
			new GetGoodsDetailsTask(this, mHandler, null).doRequest(pushEntity.getSupplyId());
			
		}else{
			// 不是点击推送消息进来的
			quoteInfo = (QuoteInfo) getIntent().getSerializableExtra("quote");
			// A quote extra wins over a plain supply extra, and the supply is then the quote's
			// goods. Either way supplyInfo must end up non-null, or getEnterprise on the next
			// lines throws.
			if (quoteInfo == null) {
				supplyInfo = (SupplyInfo) getIntent().getSerializableExtra(
						"data");
			} else {
				supplyInfo = quoteInfo.getGoods();
			}
			positionInList = getIntent().getIntExtra("position", -1);
			// enterpriseInfo is set now so the phone button works before the detail reply arrives.
			// initData is not called here, so the views stay unfilled until mHandler gets
			// MSG_GET_SUPPLY_BY_ID_SUCCESS.
			enterpriseInfo = supplyInfo.getEnterprise();
			new GetGoodsDetailsTask(this, mHandler, null).doRequest(supplyInfo
					.getRecId());
			
			tv_report.setVisibility(View.GONE);
		}
		
	}
	
	private void initView() {
		
		// 标题栏布局
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		// The title bar height comes from the app's shared LayoutProportion instead of the layout
		// file.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		// 标题栏返回
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		tv_report = (TextView) findViewById(R.id.tv_report);

		// 企业布局
		img_logo = (ImageView) findViewById(R.id.img_logo);
		tv_enterprise_name = (TextView) findViewById(R.id.tv_enterprise_name);
		tv_enterprise_phonenum = (TextView) findViewById(R.id.tv_enterprise_phonenum);
		img_fkp=(ImageView) findViewById(R.id.img_fkp);
		img_hzg=(ImageView) findViewById(R.id.img_hzg);
		img_phone=(ImageView) findViewById(R.id.img_phone);
		enterpriseLayout=(RelativeLayout) findViewById(R.id.enterpriseLayout);
		
		// 起始地
		startPlaceLayout = (RelativeLayout) findViewById(R.id.startPlaceLayout);
		tv_startPlace_distance = (TextView) findViewById(R.id.tv_startPlace_distance);
		tv_startPlace_city = (TextView) findViewById(R.id.tv_startPlace_city);
		tv_startPlace_addr = (TextView) findViewById(R.id.tv_startPlace_addr);
		img_startPlace_loc = (ImageView) findViewById(R.id.img_startPlace_loc);

		// 距离
		distanceLayout = (RelativeLayout) findViewById(R.id.distanceLayout);
		tv_distance=(TextView) findViewById(R.id.tv_distance);
		
		// 目的地
		endPlaceLayout = (RelativeLayout) findViewById(R.id.endPlaceLayout);
		lineEndPlace = (LinearLayout) findViewById(R.id.lineEndPlace);
		tv_endPlace_distance = (TextView) findViewById(R.id.tv_endPlace_distance);
		tv_endPlace_city = (TextView) findViewById(R.id.tv_endPlace_city);
		tv_endPlace_addr = (TextView) findViewById(R.id.tv_endPlace_addr);
		img_endPlace_loc=(ImageView) findViewById(R.id.img_endPlace_loc);
		
		// 货物信息
		tv_supply_type=(TextView) findViewById(R.id.tv_supply_type);
		tv_des_weight = (TextView) findViewById(R.id.tv_des_weight);
		tv_carlength_type = (TextView) findViewById(R.id.tv_carlength_type);
		tv_loadingtime=(TextView) findViewById(R.id.tv_loadingtime);
		rl_memo = (RelativeLayout) findViewById(R.id.rl_memo);
		tv_memo = (TextView) findViewById(R.id.tv_memo);

		// 报价信息
		tv_priceStr=(TextView) findViewById(R.id.tv_priceStr);
		tv_price = (TextView) findViewById(R.id.tv_price);
		rl_myquote=(RelativeLayout) findViewById(R.id.rl_myquote);
		tv_myquote = (TextView) findViewById(R.id.tv_myquote);
		rl_myquantity=(RelativeLayout) findViewById(R.id.rl_myquantity);
		tv_myquantity=(TextView) findViewById(R.id.tv_myquantity);
		btn_cancel_quote = (Button) findViewById(R.id.btn_cancel_quote);
		btn_quote = (Button) findViewById(R.id.btn_quote);

		// 底部提示
		tv_hint=(TextView) findViewById(R.id.tv_hint);
		btnSubmitLayout = (RelativeLayout) findViewById(R.id.btnSubmitLayout);

		lv_bottom_divider=(LinearLayout) findViewById(R.id.lv_bottom_divider);
		tv_suggest=(TextView) findViewById(R.id.tv_suggest);
		
		enterpriseLayout.setOnClickListener(new EnterpriseLayoutOnClick());
		
		// Caps the enterprise name width: screenW is converted with px2dip, 140 is subtracted, and
		// the result is converted back with dip2px. This leaves room for the icons and phone
		// button on the same row.
		int enterpriseNameWidth=DensityUtil.dip2px(this, DensityUtil.px2dip(this, layoutProportion.screenW)-140);
		tv_enterprise_name.setMaxWidth(enterpriseNameWidth);

		img_titleback.setOnClickListener(new TitleBackOnClick());
		btn_cancel_quote.setOnClickListener(new BtnCancelQuoteOnClick());
		btn_quote.setOnClickListener(new BtnQuoteOnClick());
		img_phone.setOnClickListener(new BtnPhoneOnClick());
	}
	
	/**
	 * Redraws the whole screen from supplyInfo, enterpriseInfo and quoteInfo. It runs again after
	 * every change, so each branch sets visibility both ways instead of relying on the previous
	 * state. It requires supplyInfo with non-null start and end places, because their getCity
	 * calls are not guarded.
	 */
	private void initData() {
		// 企业信息
		if (enterpriseInfo != null) {
			// The logo loads only when an avatar id is present; otherwise img_logo keeps whatever
			// it already shows.
			if(!TextUtils.isEmpty(enterpriseInfo.getAvatarFid())){
				ImageLoader mImageLoader=new ImageLoader(this);
				mImageLoader.loadImage(enterpriseInfo.getAvatarFid(), img_logo);
			}
			tv_enterprise_name.setText(enterpriseInfo.getName());
			// A staff telephone takes priority over the enterprise telephone. BtnPhoneOnClick uses
			// the same rule, so the number shown and the number dialled agree.
			if (enterpriseInfo.getStaff() != null&&!TextUtils.isEmpty(enterpriseInfo.getStaff().getTelephone()) ) {
				tv_enterprise_phonenum.setText(enterpriseInfo.getStaff().getTelephone());
			}else{
				tv_enterprise_phonenum.setText(enterpriseInfo.getTelephone());
			}
			if(enterpriseInfo.isHasClaim()){
				img_fkp.setVisibility(View.VISIBLE);
			}else{
				img_fkp.setVisibility(View.GONE);
			}
			if(enterpriseInfo.isCooperated()){
				img_hzg.setVisibility(View.VISIBLE);
			}else{
				img_hzg.setVisibility(View.GONE);
			}
		}
		// 起始地信息
		tv_startPlace_city.setText(supplyInfo.getStartPlace().getCity());
		if (!TextUtils.isEmpty(supplyInfo.getStartPlace().getFullAddr())) {
			tv_startPlace_addr.setText(supplyInfo.getStartPlace().getFullAddr());
			tv_startPlace_addr.setVisibility(View.VISIBLE);
		} else {
			tv_startPlace_addr.setVisibility(View.GONE);
		}
		
		// 目的地信息
		tv_endPlace_city.setText(supplyInfo.getEndPlace().getCity());
		if (!TextUtils.isEmpty(supplyInfo.getEndPlace().getFullAddr())) {
			tv_endPlace_addr.setText(supplyInfo.getEndPlace().getFullAddr());
			tv_endPlace_addr.setVisibility(View.VISIBLE);
		} else {
			tv_endPlace_addr.setVisibility(View.GONE);
		}
		
		// A positive distance shows the 约…公里 row and makes it open the two-ended route in
		// NaviOnClick; for example, distance 350 gives 约350公里. lineEndPlace is hidden in both
		// branches.
		if(supplyInfo.getDistance()>0){
			tv_distance.setText("约"+supplyInfo.getDistance()+"公里");
			distanceLayout.setVisibility(View.VISIBLE);
			distanceLayout.setOnClickListener(new NaviOnClick());
			lineEndPlace.setVisibility(View.GONE);
		}else{
			lineEndPlace.setVisibility(View.GONE);
			distanceLayout.setVisibility(View.GONE);
		}

		// 货物信息
		String weightStr="";
		weightStr=supplyInfo.getGoodsDes()+" ";
		// priceType 0 appends both weight and volume. Type 1 picks one of them by unit (1 for
		// weight, 2 for volume). Type 3 appends volume only, type 2 weight only, and any other
		// type leaves just the description.
		if(supplyInfo.getPriceType()==0){
			if (supplyInfo.getWeight1()>0) {
				weightStr += Helper.formatDouble(supplyInfo.getWeight1());
				if (supplyInfo.getWeight2()>0) {
					weightStr += "-";
					weightStr += Helper.formatDouble(supplyInfo.getWeight2());
				} 
				weightStr += "吨";
			} 
			
			if(supplyInfo.getVolume1()>0){
				weightStr += Helper.formatDouble(supplyInfo.getVolume1());
				if (supplyInfo.getVolume2()>0) {
					weightStr += "-";
					weightStr += Helper.formatDouble(supplyInfo.getVolume2());
				}
				weightStr+="方";
			}
		}else if(supplyInfo.getPriceType()==1){
			// For priceType 1, unit 2 uses the volume range and unit 1 the weight range. Any other
			// unit, or a lower bound of zero, appends nothing.
			if(supplyInfo.getUnit()==2&&supplyInfo.getVolume1()>0){
				weightStr += Helper.formatDouble(supplyInfo.getVolume1());
				if (supplyInfo.getVolume2()>0) {
					weightStr += "-";
					weightStr += Helper.formatDouble(supplyInfo.getVolume2());
				}
				weightStr+="方";
			}else if(supplyInfo.getUnit()==1&&supplyInfo.getWeight1()>0){
				weightStr += Helper.formatDouble(supplyInfo.getWeight1());
				if (supplyInfo.getWeight2()>0) {
					weightStr += "-";
					weightStr += Helper.formatDouble(supplyInfo.getWeight2());
				} 
				weightStr+="吨";
			}
		}else if(supplyInfo.getPriceType()==3){
			if(supplyInfo.getVolume1()>0){
				weightStr += Helper.formatDouble(supplyInfo.getVolume1());
				if (supplyInfo.getVolume2()>0) {
					weightStr += "-";
					weightStr += Helper.formatDouble(supplyInfo.getVolume2());
				}
				weightStr+="方";
			}
		}else if(supplyInfo.getPriceType()==2){
			if (supplyInfo.getWeight1()>0) {
				weightStr += Helper.formatDouble(supplyInfo.getWeight1());
				if (supplyInfo.getWeight2()>0) {
					weightStr += "-";
					weightStr += Helper.formatDouble(supplyInfo.getWeight2());
				} 
				weightStr+="吨";
			}
		}
		
		// goodstype 1 and 2 each get their own label; any other value hides the type tag.
		if(supplyInfo.getGoodstype()==1){
			tv_supply_type.setText("整车");
			tv_supply_type.setVisibility(View.VISIBLE);
		}else if(supplyInfo.getGoodstype()==2){
			tv_supply_type.setText("大宗");
			tv_supply_type.setVisibility(View.VISIBLE);
		}else{
			tv_supply_type.setVisibility(View.GONE);
		}
		tv_des_weight.setText(weightStr);
		
		String strCar = "";
		// With a car type, the length follows it directly. Without a type, the length gets the 车长
		// prefix. If neither is present the string stays empty and the row is hidden.
		if (!TextUtils.isEmpty(supplyInfo.getCarType())) {
			strCar += supplyInfo.getCarType();
			if (!Helper.isZero(supplyInfo.getCarLength())) {
				strCar += Helper.formatDouble(supplyInfo.getCarLength())+ "米";
			}
		} else if (!Helper.isZero(supplyInfo.getCarLength())) {
			strCar += "车长"+ Helper.formatDouble(supplyInfo.getCarLength()) + "米";
		}

		if (TextUtils.isEmpty(strCar)) {
			tv_carlength_type.setVisibility(View.GONE);
		} else {
			tv_carlength_type.setText(strCar);
			tv_carlength_type.setVisibility(View.VISIBLE);
		}
		
		// Fixed-price supplies get their own price label, button text and suggestion. The
		// quote-state branches below can still override btn_quote's text and visibility.
		if(supplyInfo.isFixedPrice()){
			// 专线 一口价
			tv_priceStr.setText("一口价");
			btn_quote.setText("承接货源");
			tv_suggest.setText("*建议您承接前先和企业沟通");
		}else{
			// 非一口价
			tv_priceStr.setText("运价");
			btn_quote.setText("我要报价");
			tv_suggest.setText("*建议您报价前先和企业沟通");
		}
		
		// 运价
		if (Helper.isZero(supplyInfo.getPrice())) {
			tv_price.setText("面议");
		} else {
			String price = "";
			price = Helper.formatDouble(supplyInfo.getPrice())
					+ SupplyUtil.getPriceTypeStr(supplyInfo.getPriceType(),
							supplyInfo.getUnit());
			tv_price.setText(price);
		}
		
		// 备注信息
		if (TextUtils.isEmpty(supplyInfo.getMemo())) {
			tv_memo.setVisibility(View.GONE);
			rl_memo.setVisibility(View.GONE);
		} else {
			tv_memo.setVisibility(View.VISIBLE);
			rl_memo.setVisibility(View.VISIBLE);
			tv_memo.setText(supplyInfo.getMemo());
		}
		
		// The report link is hidden on every redraw; only MSG_REFRESH_REPORT_STATE can show it
		// again. The branches that follow pick the buttons first from quoteInfo, and only when it
		// is absent from the supply's own state and myQuote.
		tv_report.setVisibility(View.GONE);
		// 报价按钮
		if (quoteInfo != null) {
			// 已经报过价的
			if (quoteInfo.getState() == 1||quoteInfo.getState() == 3) {
				// Quote state 1, or state 3 (which showErrorDialog assigns after a delete
				// failure), offers only cancellation. The user's quote row appears only when the
				// quote price is above zero.
				btn_cancel_quote.setVisibility(View.VISIBLE);
				btn_quote.setVisibility(View.GONE);
				
				if(supplyInfo.isFixedPrice()){
					// 专线 一口价
					btn_cancel_quote.setText("取消承接");
				}else{
					// 非一口价
					btn_cancel_quote.setText("取消报价");
				}
				
				if (quoteInfo.getPrice() > 0) {
					rl_myquote.setVisibility(View.VISIBLE);
					tv_myquote.setText(Helper.formatDouble(quoteInfo.getPrice())
							+ SupplyUtil.getPriceTypeStr(quoteInfo
									.getQuoteType(), supplyInfo
									.getUnit()));
				}else{
					rl_myquote.setVisibility(View.GONE);
				}
				
				tv_hint.setText(STR_HINT_NORMAL);
				tv_hint.setTextColor(Color.parseColor("#8f8f8f"));
				tv_hint.setVisibility(View.GONE);
				
				tv_loadingtime.setText(Helper.getSupplyPlanTimeStr(supplyInfo.getLoadingTime(), serverTime, true)+"装车");
				
			}else if (quoteInfo.getState() == 2) {
				// 货源已修改，原报价失效
				btn_cancel_quote.setVisibility(View.VISIBLE);
				
				// State 2 is what showErrorDialog assigns after a goods-update failure. Cancel is
				// always offered. Fixed-price bulk goods (goodstype 2) also offer changing the
				// carried quantity, and fixed-price whole-vehicle goods offer nothing more.
				// Negotiated supplies offer a re-quote. The quote row shows without a price check,
				// and the red update hint is made visible.
				if(supplyInfo.isFixedPrice()){
					// 专线 一口价
					btn_cancel_quote.setText("取消承接");
					if(supplyInfo.getGoodstype()==2){
						// 大宗 一口价
						btn_quote.setText("修改承运量");
						btn_quote.setVisibility(View.VISIBLE);
					}else{
						// 整车 一口价
						btn_quote.setVisibility(View.GONE);
					}
				}else{
					// 非一口价
					btn_quote.setVisibility(View.VISIBLE);
					btn_cancel_quote.setText("取消报价");
					btn_quote.setText("重新报价");
				}
				
				rl_myquote.setVisibility(View.VISIBLE);
				tv_myquote.setText(Helper.formatDouble(quoteInfo.getPrice())
						+ SupplyUtil.getPriceTypeStr(quoteInfo
								.getQuoteType(), supplyInfo
								.getUnit()));
				
				tv_hint.setText(STR_HINT_UPDATE);
				tv_hint.setTextColor(Color.RED);
				tv_hint.setVisibility(View.VISIBLE);
				
				tv_loadingtime.setText(Helper.getSupplyPlanTimeStr(supplyInfo.getLoadingTime(), serverTime, true)+"装车");
			}else {
				// Any other state, such as the 0 set after a successful fixed-price acceptance,
				// decides by the quote price. Above zero, it gives the same button layout as state
				// 2; otherwise it shows only the quote or accept button.
				tv_loadingtime.setText(Helper.getSupplyPlanTimeStr(supplyInfo.getLoadingTime(), serverTime, true)+"装车");
				
				if (quoteInfo.getPrice() > 0) {
					btn_cancel_quote.setVisibility(View.VISIBLE);
					
					if(supplyInfo.isFixedPrice()){
						// 专线 一口价
						btn_cancel_quote.setText("取消承接");
						if(supplyInfo.getGoodstype()==2){
							// 大宗 一口价
							btn_quote.setText("修改承运量");
							btn_quote.setVisibility(View.VISIBLE);
						}else{
							// 整车 一口价
							btn_quote.setVisibility(View.GONE);
						}
					}else{
						// 非一口价
						btn_quote.setVisibility(View.VISIBLE);
						btn_cancel_quote.setText("取消报价");
						btn_quote.setText("重新报价");
					}
					
					rl_myquote.setVisibility(View.VISIBLE);
					tv_myquote.setText(Helper.formatDouble(quoteInfo.getPrice())
							+ SupplyUtil.getPriceTypeStr(quoteInfo
									.getQuoteType(), supplyInfo
									.getUnit()));
				}else{
					btn_cancel_quote.setVisibility(View.GONE);
					btn_quote.setVisibility(View.VISIBLE);
					
					if(supplyInfo.isFixedPrice()){
						// 专线 一口价
						btn_quote.setText("承接货源");
					}else{
						// 非一口价
						btn_quote.setText("我要报价");
					}
					
					rl_myquote.setVisibility(View.GONE);
				}
				
				tv_hint.setText(STR_HINT_NORMAL);
				tv_hint.setTextColor(Color.parseColor("#8f8f8f"));
				tv_hint.setVisibility(View.GONE);
			}
			// The carried-quantity row shows only for bulk goods with a positive quantity. Unit 1
			// appends 吨, unit 2 appends 方, and any other unit appends nothing; for example, unit 1
			// with quantity 30 shows the formatted 30 followed by 吨.
			if(quoteInfo.getQuantity()>0){
				//大宗运量
				String unitStr="";
				if(supplyInfo.getUnit()==1){
					unitStr="吨";
				}else if(supplyInfo.getUnit()==2){
					unitStr="方";
				}
				if(supplyInfo.getGoodstype()==2){
					rl_myquantity.setVisibility(View.VISIBLE);
					tv_myquantity.setText(Helper.formatDouble(quoteInfo.getQuantity())+unitStr);
				}else{
					rl_myquantity.setVisibility(View.GONE);
				}
			}else{
				rl_myquantity.setVisibility(View.GONE);
			}
			
		} else {
			// 没有报过价的
			if (supplyInfo.getState() != 2
					&& supplyInfo.getState() != -1) {
				
				// Supply states other than 2 and -1 allow quoting; -1 is what
				// fixedPriceQuoteHandler sets after a delete failure. A positive myQuote means
				// this driver already quoted or accepted, so cancellation is offered and the
				// suggestion is hidden.
				tv_loadingtime.setText(Helper.getSupplyPlanTimeStr(supplyInfo.getLoadingTime(), serverTime, true)+"装车");
				
				if (supplyInfo.getMyQuote() > 0) {
					// 已经报过价
					tv_suggest.setVisibility(View.GONE);
					
					if(supplyInfo.isFixedPrice()){
						// 专线 一口价
						btn_cancel_quote.setVisibility(View.VISIBLE);
						btn_cancel_quote.setText("取消承接");
						if(supplyInfo.getGoodstype()==2){
							// 大宗 一口价
							btn_quote.setText("修改承运量");
							btn_quote.setVisibility(View.VISIBLE);
						}else{
							// 整车 一口价
							btn_quote.setVisibility(View.GONE);
						}
					}else{
						// 非一口价
						btn_cancel_quote.setVisibility(View.VISIBLE);
						btn_quote.setVisibility(View.VISIBLE);
						btn_cancel_quote.setText("取消报价");
						btn_quote.setText("重新报价");
					}
					
					rl_myquote.setVisibility(View.VISIBLE);
					tv_myquote.setText(Helper.formatDouble(supplyInfo.getMyQuote())
							+ SupplyUtil.getPriceTypeStr(supplyInfo
									.getQuoteType(), supplyInfo
									.getUnit()));
					// The bottom bar and divider are shown explicitly because the branch below may
					// have hidden them on an earlier run of initData over the same views.
					btnSubmitLayout.setVisibility(View.VISIBLE);
					lv_bottom_divider.setVisibility(View.VISIBLE);
				} else {
					tv_suggest.setVisibility(View.VISIBLE);
					
					if(supplyInfo.isFixedPrice()){
						// 专线 一口价
						btn_cancel_quote.setVisibility(View.GONE);
						btn_quote.setVisibility(View.VISIBLE);
						
						btn_quote.setText("承接货源");
					}else{
						// 非一口价
						btn_cancel_quote.setVisibility(View.GONE);
						btn_quote.setVisibility(View.VISIBLE);
						
						btn_quote.setText("我要报价");
					}
					
					rl_myquote.setVisibility(View.GONE);
					btnSubmitLayout.setVisibility(View.VISIBLE);
					lv_bottom_divider.setVisibility(View.VISIBLE);
				}
				
			} else {
				// 被删除或者报价失效
				
				tv_loadingtime.setText(Helper.getSupplyPlanTimeStr(supplyInfo.getLoadingTime(), serverTime, true)+"装车");
				
				// For states 2 and -1, re-quoting is never offered. Cancel appears only when
				// myQuote is positive; otherwise the whole bottom bar and divider are hidden.
				if (supplyInfo.getMyQuote() > 0) {
					// 已经报过价
					if(supplyInfo.isFixedPrice()){
						// 专线 一口价
						btn_cancel_quote.setVisibility(View.VISIBLE);
						btn_cancel_quote.setText("取消承接");
						
						btn_quote.setVisibility(View.GONE);
					}else{
						// 非一口价
						btn_cancel_quote.setVisibility(View.VISIBLE);
						btn_quote.setVisibility(View.GONE);
						btn_cancel_quote.setText("取消报价");
					}
					
					rl_myquote.setVisibility(View.VISIBLE);
					tv_myquote.setText(Helper.formatDouble(supplyInfo.getMyQuote())
							+ SupplyUtil.getPriceTypeStr(supplyInfo
									.getQuoteType(), supplyInfo
									.getUnit()));
					btnSubmitLayout.setVisibility(View.VISIBLE);
					lv_bottom_divider.setVisibility(View.VISIBLE);
				} else {
					btn_cancel_quote.setVisibility(View.GONE);
					btn_quote.setVisibility(View.GONE);
					rl_myquote.setVisibility(View.GONE);
					btnSubmitLayout.setVisibility(View.GONE);
					lv_bottom_divider.setVisibility(View.GONE);
				}
				
			}
			
			// Same bulk-quantity rule as the quote path, but the quantity is read from the supply
			// itself.
			if(supplyInfo.getQuantity()>0){
				//大宗运量
				String unitStr="";
				if(supplyInfo.getUnit()==1){
					unitStr="吨";
				}else if(supplyInfo.getUnit()==2){
					unitStr="方";
				}
				if(supplyInfo.getGoodstype()==2){
					rl_myquantity.setVisibility(View.VISIBLE);
					tv_myquantity.setText(Helper.formatDouble(supplyInfo.getQuantity())+unitStr);
				}else{
					rl_myquantity.setVisibility(View.GONE);
				}
			}else{
				rl_myquantity.setVisibility(View.GONE);
			}
		}

		//设置地图相关
		if (Helper.isLocFailed(supplyInfo.getStartPlace().getLat(), supplyInfo
				.getStartPlace().getLng()) || app.getMyLocPosition() == null) {
			// A place gets a navigation click only when its coordinates pass Helper.isLocFailed
			// and the app has a driver position; the distance text stays hidden in both branches.
			// An earlier listener is not removed when the check later fails.
			tv_startPlace_distance.setVisibility(View.GONE);
			img_startPlace_loc.setVisibility(View.GONE);
		} else {
			tv_startPlace_distance.setVisibility(View.GONE);
			img_startPlace_loc.setVisibility(View.VISIBLE);
			startPlaceLayout.setOnClickListener(new NaviOnClick());
		}
		if (Helper.isLocFailed(supplyInfo.getEndPlace().getLat(), supplyInfo
				.getEndPlace().getLng()) || app.getMyLocPosition() == null) {
			tv_endPlace_distance.setVisibility(View.GONE);
			img_endPlace_loc.setVisibility(View.GONE);
		} else {
			tv_endPlace_distance.setVisibility(View.GONE);
			img_endPlace_loc.setVisibility(View.VISIBLE);
			endPlaceLayout.setOnClickListener(new NaviOnClick());
		}
	}
	
	/**
	 * An information-only dialog with one button that just dismisses it. It replaces whatever
	 * whiteDialog held before.
	 */
	private void showAddCarDialog(){
		whiteDialog=new MaterialDialog(this, false);
		whiteDialog.setTitle("提示信息");
		whiteDialog.setMessage("请先添加车辆并且审核通过后,再进行报价");
		whiteDialog.setConfirmBtnText("确定");
		whiteDialog.setCancelBtnVisible(false);
		whiteDialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
				
			}
		});
		whiteDialog.showDialog();
	}

	/**
	 * Receives GetGoodsDetailsTask replies. It is created in a field initializer, so it is bound
	 * to the looper of the thread building the activity, and each message is consumed by returning
	 * true.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {
			case MSG_STOP_PROGRESS:
				Helper.hideProgress(progressDialog, SupplyDetailsActivity.this);
				
				break;
			case MSG_GET_SUPPLY_BY_ID_SUCCESS:
				SupplyInfo supply = (SupplyInfo) msg.obj;
				data = msg.getData();
				// serverTime is taken from the reply even when the supply is null; Bundle.getLong
				// returns 0 if the key is missing.
				serverTime = data.getLong("servertime");
				if (supply != null) {
					supplyInfo=supply;
					// quoteInfo's goods are kept pointing at the new supply so that goBack and
					// QuoteActivity see the same object that initData draws.
					if(quoteInfo!=null){
						quoteInfo.setGoods(supplyInfo);
					}
					enterpriseInfo=supplyInfo.getEnterprise();
					initData();
				}else{
					T.showShort(SupplyDetailsActivity.this, "数据获取失败，请尝试查看货源列表");
				}
				
				break;
			case MSG_SUPPLY_NOT_EXIST:
				// When the reply has no description, a message is built around the enterprise
				// name, with nothing in its place when the supply has no enterprise.
				String strExist = msg.getData().getString("description");
				if (TextUtils.isEmpty(strExist)) {
					String enterpriseName = supplyInfo.getEnterprise() != null ? supplyInfo.getEnterprise().getName() : "";
					strExist = "当前货源已被货主" + enterpriseName
							+ "删除，去看看别的货源吧亲";
				}
				whiteDialog = new MaterialDialog(SupplyDetailsActivity.this,false);
				whiteDialog.setTitle("提示信息");
				whiteDialog.setMessage(strExist);
				whiteDialog.setConfirmBtnText("返回");
				whiteDialog.setCancelBtnVisible(false);
				whiteDialog.setCancelable(false);
				// The dialog cannot be cancelled, so this button is the only way out. It returns
				// the supply and list position with ACTION_SUPPLY_NOT_EXIST and closes the screen.
				whiteDialog.setConfirmListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("data", supplyInfo);
						intent.putExtra("position", positionInList);
						intent.setAction(ACTION_SUPPLY_NOT_EXIST);
						setResult(RESULT_OK, intent);
						whiteDialog.dismiss();
						SupplyDetailsActivity.this.finish();
					}
				});
				whiteDialog.showDialog();
				break;
			case MSG_SUPPLY_MODIFIED:
				// Any open whiteDialog is dismissed before the field is replaced, so an older
				// dialog does not stay on screen without a reference.
				if(whiteDialog!=null){
					whiteDialog.dismiss();
				}
				supplyModified = true;
				String strModified = msg.getData().getString("description");
				if (TextUtils.isEmpty(strModified)) {
					String enterpriseName = supplyInfo.getEnterprise() != null ? supplyInfo.getEnterprise().getName() : "";
					strModified = "当前货源已被货主"+ enterpriseName+ "修改，先看看最新的信息再抢货吧亲";
				}
				// A modify reply may carry the new supply in msg.obj. If it does not, the confirm
				// button refetches by the current recId and the update arrives later through
				// MSG_GET_SUPPLY_BY_ID_SUCCESS.
				final SupplyInfo newSupply=(SupplyInfo) msg.obj;
				whiteDialog = new MaterialDialog(SupplyDetailsActivity.this,false);
				whiteDialog.setTitle("提示信息");
				whiteDialog.setMessage(strModified);
				whiteDialog.setConfirmBtnText("更新信息");
				whiteDialog.setCancelBtnVisible(false);
				whiteDialog.setCancelable(false);
				whiteDialog.setConfirmListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						whiteDialog.dismiss();
						
						if(newSupply!=null){
							supplyInfo=newSupply;
							if(quoteInfo!=null){
								quoteInfo.setGoods(supplyInfo);
							}
							enterpriseInfo=supplyInfo.getEnterprise();
							initData();
						}else{
							getSupplyById(supplyInfo.getRecId());
						}
						
					}
				});
				whiteDialog.showDialog();
				
				break;
			case MSG_REFRESH_REPORT_STATE:
				// A null msg.obj counts as not reported. The report link stays hidden when the
				// supply is already reported or its state is -1 or 2.
				supplyModified=true;
				boolean isReport;
				if(msg.obj==null){
					isReport=false;
				}else{
					isReport=(Boolean) msg.obj;
				}
				supplyInfo.setReport(isReport);
				if(isReport){
					tv_report.setVisibility(View.GONE);
				}else{
					if(supplyInfo.getState() == -1 || supplyInfo.getState()==2){
						tv_report.setVisibility(View.GONE);
					}else{
						tv_report.setVisibility(View.VISIBLE);
					}
				}
				
				break;
			// For code 13715, dismiss sits in a try because whiteDialog may still be null, and the
			// resulting exception is caught. msg.obj must be a String, or the cast on the next
			// line throws.
			case 13715:
				try{
					whiteDialog.dismiss();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				
				T.showShort(SupplyDetailsActivity.this,(String) msg.obj);
				break;
			}
			return true;

		}
	});
	
	/**
	 * what 0 means the cancellation succeeded: the stored quote price is cleared and the screen is
	 * redrawn. On the quote-based path the screen then closes at once with ACTION_SUPPLY_MODIFIED
	 * and no data extras, unlike goBack. Any other what passes msg.obj, as a String, to
	 * T.showShort.
	 */
	private Handler cancelQuoteHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				T.showShort(SupplyDetailsActivity.this, "报价已取消");
				supplyInfo.setMyQuote(0);
				supplyModified=true;
				if(quoteInfo!=null){
					quoteInfo.setPrice(0);
					quoteInfo.setTime(0);
				}
				initData();
				if(quoteInfo!=null){
					Intent intent=new Intent();
					intent.setAction(ACTION_SUPPLY_MODIFIED);
					SupplyDetailsActivity.this.setResult(RESULT_OK, intent);
					SupplyDetailsActivity.this.finish();
				}
			} else {
				// 取消报价失败
				T.showShort(SupplyDetailsActivity.this, (String) msg.obj);
			}
			return true;
		}
	});
	
	/**
	 * Hides the progress dialog before every case, so success and failure replies both end the
	 * wait.
	 */
	private Handler fixedPriceQuoteHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, SupplyDetailsActivity.this);
			switch (msg.what) {
			case MSG_QUOTE_SUCCESS:
				T.showShort(SupplyDetailsActivity.this, "承接货源成功");
				
				Bundle data=msg.getData();
				if(data!=null){
					// Without quoteInfo, the accepted price and quantity are stored on the supply;
					// bulk goods also get quote type 1. With quoteInfo, its state is reset to 0
					// and its goods are relinked. Afterwards supplyInfo is re-read from the quote
					// so both paths draw from one object.
					if(quoteInfo==null){
						supplyInfo.setMyQuote(data.getDouble("price"));
						supplyInfo.setQuantity(data.getDouble("quantity"));
						if(supplyInfo.getGoodstype()==2){
							supplyInfo.setQuoteType(1);
						}
					}else{
						quoteInfo.setState(0);
						quoteInfo.setPrice(data.getDouble("price"));
						quoteInfo.setQuantity(data.getDouble("quantity"));
						if(supplyInfo.getGoodstype()==2){
							quoteInfo.setQuoteType(1);
						}
						quoteInfo.setGoods(supplyInfo);
					}
					supplyModified=true;
					
					if(quoteInfo!=null){
						supplyInfo=quoteInfo.getGoods();
					}
					if(supplyInfo!=null){
						initData();
					}else{
						T.showShort(SupplyDetailsActivity.this, "服务器返回数据错误，请返回列表刷新");
					}
					
				}else{
					T.showShort(SupplyDetailsActivity.this, "承接货源出现异常，请刷新后重试");
				}

				break;

			case 13715:
				T.showShort(SupplyDetailsActivity.this, (String) msg.obj);
				break;
			case MSG_QUOTE_FAIL_GOODS_UPDATE:
				showErrorDialog(1,msg);
				break;
			case MSG_QUOTE_FAIL_GOODS_DELETE:
				// Setting state -1 before the dialog makes any redraw fall into the branch that
				// offers no re-quote.
				supplyInfo.setState(-1);
				showErrorDialog(2,msg);
				break;
			}
			return true;

		}
	});
	
	/**
	 * retcode 1 handles a goods-update failure and 2 a delete failure, and the dialog text is the
	 * reply's "description". The confirm button writes a result intent carrying either the plain
	 * goods or the re-stated quote, plus the retcode. finish() does not return from onClick, so
	 * the lines after it still run and redraw before the activity closes.
	 */
	private void showErrorDialog(final int retcode,Message msg){
		Bundle data=msg.getData();
		final SupplyInfo newSupply=(SupplyInfo) msg.obj;
		String des=data.getString("description");
		
		fixedPriceQuoteDialog = new MaterialDialog(SupplyDetailsActivity.this,
				false);
		fixedPriceQuoteDialog.setTitle("提示信息");
		fixedPriceQuoteDialog.setMessage(des);
		fixedPriceQuoteDialog.setConfirmBtnText("好的");
		fixedPriceQuoteDialog.setCancelBtnVisible(false);
		fixedPriceQuoteDialog.setCancelable(false);
		fixedPriceQuoteDialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fixedPriceQuoteDialog.dismiss();
				
				if(retcode==1){
					//goods_update
					Intent intent=new Intent();
					if(quoteInfo==null){
						intent.putExtra("goods", newSupply);
					}else{
						// Update failures mark the quote with state 2 and attach the new supply;
						// delete failures below use state 3 and keep the current supply.
						quoteInfo.setState(2);
						quoteInfo.setGoods(newSupply);
						intent.putExtra("quoteInfo", quoteInfo);
					}
					intent.putExtra("retcode", 1);
					setResult(RESULT_OK, intent);
					
					SupplyDetailsActivity.this.finish();
				}else if(retcode==2){
					//goods_delete
					Intent intent=new Intent();
					if(quoteInfo==null){
						intent.putExtra("goods", supplyInfo);
					}else{
						quoteInfo.setState(3);
						quoteInfo.setGoods(supplyInfo);
						intent.putExtra("quoteInfo", quoteInfo);
					}
					intent.putExtra("retcode", 2);
					setResult(RESULT_OK, intent);
					
					SupplyDetailsActivity.this.finish();
				}
				
				supplyModified=true;

				if(quoteInfo!=null){
					supplyInfo=quoteInfo.getGoods();
				}
				if(supplyInfo!=null){
					initData();
					if(retcode==1){
						T.showShort(SupplyDetailsActivity.this, "货源数据已更新");
					}
				}else{
					T.showShort(SupplyDetailsActivity.this, "服务器返回数据错误，请返回列表刷新");
				}
			}
		});
		fixedPriceQuoteDialog.showDialog();
	}

	/**
	 * Only RESULT_OK results are handled; cancelled child screens leave the state untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORRESULT_REPORT_SUCCESS:
				tv_report.setVisibility(View.GONE);
				supplyInfo.setReport(true);
				supplyModified = true;
				break;
			case FORRESULT_QUOTE:
				supplyModified = true;
				SupplyInfo updateSupply = null;
				// QuoteActivity may return a QuoteInfo or a bare supply. A returned quote replaces
				// quoteInfo, so later actions use the quote-based path. A retcode of 1 adds an
				// update notice through T.showShort.
				QuoteInfo updateQuote=(QuoteInfo) data.getSerializableExtra("quoteInfo");
				if(updateQuote!=null){
					quoteInfo=updateQuote;
					updateSupply=quoteInfo.getGoods();
				}else{
					updateSupply = (SupplyInfo) data
							.getSerializableExtra("goods");
				}
				if (updateSupply != null) {
					supplyInfo = updateSupply;
					initData();
					int retcode=data.getIntExtra("retcode", 0);
					if(retcode==1){
						T.showShort(SupplyDetailsActivity.this, "货源数据已更新");
					}
				}else{
					T.showShort(SupplyDetailsActivity.this, "服务器返回数据错误，请返回列表刷新");
				}
				break;
			case FORRESULT_ENTERPRISEDETAIL:
				// Only supplyInfo's enterprise is replaced. enterpriseInfo and the views keep the
				// old values until the next fetch runs initData, and isHasupdate makes
				// finishActivity report ACTION_DISTRADE_SUPPLY.
				EnterpriseInfo enInfo=(EnterpriseInfo) data.getSerializableExtra("data");
				if(enInfo!=null){
					isHasupdate=true;
					supplyInfo.setEnterprise(enInfo);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * When the enterprise was updated, the result carries ACTION_DISTRADE_SUPPLY with no data
	 * extras; otherwise the screen closes without setting a result here.
	 */
	private void finishActivity(){
		if(isHasupdate){
			Intent intentDistrade=new Intent();
			intentDistrade.setAction(ACTION_DISTRADE_SUPPLY);
			setResult(RESULT_OK, intentDistrade);
			this.finish();
		}
		this.finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean done = false;
		// Only the first back press counts; auto-repeated back events fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
			done = true;
		}else{
			done = super.onKeyDown(keyCode,event);
		}
		return done;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Refetches by id; the reply comes back through mHandler just like the first load in onCreate.
	 */
	private void getSupplyById(String supplyId) {
		new GetGoodsDetailsTask(this, mHandler, null).doRequest(supplyId);
	}
	
	/**
	 * Any earlier delete dialog is dismissed before the field is replaced. The confirm button
	 * starts CancelQuoteTask for recid and sends its reply to cancelQuoteHandler.
	 */
	private void showDeleteDialog(final String startCity, final String endCity,
			final String recid) {
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
		deleteDialog = new MaterialDialog(this,false);
		deleteDialog.setTitle("提示信息");
		deleteDialog.setMessage("您确定取消对" + startCity + "-" + endCity
				+ "这条货源的报价？");
		deleteDialog.setConfirmBtnText("是");
		deleteDialog.setCancelBtnText("否");
		deleteDialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new CancelQuoteTask(SupplyDetailsActivity.this,
						cancelQuoteHandler, null).doRequest(recid);
				deleteDialog.dismiss();
			}
		});
		deleteDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		deleteDialog.showDialog();
	}
	
	/**
	 * Opens TrackActivity. The start and end place rows pass that single place as the destination,
	 * and any other view, here distanceLayout, passes both ends and the distance text. Each branch
	 * stops early with a message when the place is null or its coordinates fail
	 * Helper.isLocFailed.
	 */
	private class NaviOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SupplyDetailsActivity.this, TrackActivity.class);
			if (v.getId() == R.id.startPlaceLayout) {
				// The null check comes before getCity, which would otherwise throw on a supply
				// without a start place.
				if(supplyInfo.getStartPlace()==null){
					T.showShort(SupplyDetailsActivity.this, "无始发地位置信息，路线查找失败");
					return;
				}
				intent.putExtra("endCityName", supplyInfo.getStartPlace()
						.getCity());
				if (Helper.isLocFailed(supplyInfo.getStartPlace().getLat(), supplyInfo
						.getStartPlace().getLng())) {
					T.showShort(SupplyDetailsActivity.this, "无始发地位置信息，路线查找失败");
					return;
				}
				intent.putExtra("endLon", supplyInfo.getStartPlace()
						.getLng());
				intent.putExtra("endLat", supplyInfo.getStartPlace()
						.getLat());
			} else if (v.getId() == R.id.endPlaceLayout) {
				if(supplyInfo.getEndPlace()==null){
					T.showShort(SupplyDetailsActivity.this, "无目的地位置信息，路线查找失败");
					return;
				}
				
				intent.putExtra("endCityName", supplyInfo.getEndPlace()
						.getCity());
				if (Helper.isLocFailed(supplyInfo.getEndPlace().getLat(), supplyInfo
						.getEndPlace().getLng())) {
					T.showShort(SupplyDetailsActivity.this, "无目的地位置信息，路线查找失败");
					return;
				} 
				intent.putExtra("endLon", supplyInfo.getEndPlace()
						.getLng());
				intent.putExtra("endLat", supplyInfo.getEndPlace()
						.getLat());
			} else {
				if(supplyInfo.getStartPlace()==null||supplyInfo.getEndPlace()==null){
					T.showShort(SupplyDetailsActivity.this, "缺少始发地目的地位置信息，路线查找失败");
					return;
				}
				
				intent.putExtra("endCityName", supplyInfo.getEndPlace()
						.getCity());
				intent.putExtra("startCityName", supplyInfo.getStartPlace()
						.getCity());
				if (Helper.isLocFailed(supplyInfo.getEndPlace().getLat(), supplyInfo
						.getEndPlace().getLng()) ) {
					T.showShort(SupplyDetailsActivity.this, "缺少目的地位置信息，路线查找失败");
					return;
				} 
				intent.putExtra("endLon", supplyInfo.getEndPlace()
						.getLng());
				intent.putExtra("endLat", supplyInfo.getEndPlace()
						.getLat());
				
				if(Helper.isLocFailed(supplyInfo.getStartPlace().getLat(), supplyInfo
						.getStartPlace().getLng())){
					T.showShort(SupplyDetailsActivity.this, "缺少始发地位置信息，路线查找失败");
					return;
				}
				intent.putExtra("startLon", supplyInfo.getStartPlace()
						.getLng());
				intent.putExtra("startLat", supplyInfo.getStartPlace()
						.getLat());
				
				// The distance text exists only when initData found a positive distance, which is
				// also the only case in which distanceLayout has this listener.
				intent.putExtra("distance", tv_distance.getText());
			}

			startActivity(intent);
		}

	}
	
	/**
	 * Returns data only when something changed: the quote relinked to the current supply, or the
	 * bare supply, plus the list position and ACTION_SUPPLY_MODIFIED.
	 */
	private void goBack() {
		if (supplyModified) {
			Intent intent = new Intent();
			if(quoteInfo!=null){
				quoteInfo.setGoods(supplyInfo);
				intent.putExtra("quote", quoteInfo);
			}else{
				intent.putExtra("data", supplyInfo);
			}
			intent.setAction(SupplyDetailsActivity.ACTION_SUPPLY_MODIFIED);
			intent.putExtra("position", positionInList);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}	
	
	/**
	 * Confirms a fixed-price acceptance, then calls QuoteTask.quote with the supply's own price
	 * and two zeros; the reply is handled by fixedPriceQuoteHandler.
	 */
	private void showFixedPriceQuoteDialog() {
		fixedPriceQuoteDialog = new MaterialDialog(SupplyDetailsActivity.this,
				true);
		fixedPriceQuoteDialog.setTitle("提示信息");
		fixedPriceQuoteDialog.setMessage("是否确定承接货源？");
		fixedPriceQuoteDialog.setConfirmBtnText("确定");
		fixedPriceQuoteDialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new QuoteTask(SupplyDetailsActivity.this, fixedPriceQuoteHandler, null)
				.quote(supplyInfo, supplyInfo.getPrice(), 0, 0);
				fixedPriceQuoteDialog.dismiss();
			}
		});
		fixedPriceQuoteDialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				fixedPriceQuoteDialog.dismiss();
			}
		});
		fixedPriceQuoteDialog.showDialog();
	}
	
	private class BtnPhoneOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// enterpriseInfo is null until a supply with an enterprise is loaded, as in the push
			// path before its reply arrives.
			if(enterpriseInfo==null){
				T.showShort(SupplyDetailsActivity.this, "未获取到企业信息，请返回列表刷新后重试");
				return;
			}
			if(enterpriseInfo.getStaff()!=null&&!TextUtils.isEmpty(enterpriseInfo.getStaff().getTelephone())){
				Helper.callPhone(SupplyDetailsActivity.this, enterpriseInfo.getStaff().getTelephone());
			}else{
				Helper.callPhone(SupplyDetailsActivity.this, enterpriseInfo.getTelephone());
			}
		}
		
	}
	
	private class EnterpriseLayoutOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.setClass(SupplyDetailsActivity.this, EnterpriseInfoDetailActivity.class);
			// The enterprise is read from supplyInfo rather than from enterpriseInfo, and the
			// result comes back in onActivityResult under FORRESULT_ENTERPRISEDETAIL.
			intent.putExtra("data", supplyInfo.getEnterprise());
			intent.putExtra("intent_fromsupply" , true);
			startActivityForResult(intent, FORRESULT_ENTERPRISEDETAIL);
		}
		
	}
	
	private class TitleBackOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			goBack();
		}
	}
	
	private class BtnCancelQuoteOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {

			// The dialog text uses both city names, so the supply needs non-null start and end
			// places here.
			showDeleteDialog(supplyInfo.getStartPlace()
					.getCity(), supplyInfo.getEndPlace().getCity(),
					supplyInfo.getRecId());

		}

	}

	private class BtnQuoteOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Quoting needs driver info whose vehiclelicState is 2; any other state shows the
			// add-car dialog instead. Fixed-price whole-vehicle supplies (goodstype 1) use the
			// in-screen accept dialog. Every other supply, including fixed-price bulk, opens
			// QuoteActivity with the quote if there is one, otherwise the supply.
			if(app.getDriverInfo()==null){
				T.showShort(SupplyDetailsActivity.this, "缺少必要司机信息，请重启软件后重试报价");
				return;
			}
			if(app.getDriverInfo().getVehiclelicState()!=2){
				showAddCarDialog();
			}else{
				if(supplyInfo.isFixedPrice()&&supplyInfo.getGoodstype()==1){
					showFixedPriceQuoteDialog();
				}else{
					Intent quoteIntent = new Intent();
					quoteIntent.setClass(SupplyDetailsActivity.this,
							QuoteActivity.class);
					if (quoteInfo == null) {//判断是否是报过价进来的
						quoteIntent.putExtra("goods", supplyInfo);
					} else {
						quoteIntent.putExtra("quote", quoteInfo);
					}
					startActivityForResult(quoteIntent, FORRESULT_QUOTE);
				}
			}
				
			
		}

	}

	/**
	 * A back ACTION_DOWN is consumed here and sent to goBack, returning true before super, so back
	 * presses always return the modified data and skip the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			goBack();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
