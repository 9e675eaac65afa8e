/*
 * Shows one finished waybill: its enterprise, route, goods description, freight, trade and finish
 * times, and the two evaluations. The waybill comes either as a serialized WaybillInfo in the
 * launching intent or, when opened from a push or with only an id, through a GetWaybillById
 * request whose reply reaches mHandler. initData renders every field from waybillInfo and runs
 * again whenever the evaluation changes. Results from the evaluation and enterprise screens set
 * update flags, and finishActivity, reached from the back icon or the back key, returns the
 * changed data to the list screen.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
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
import android.widget.Toast;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.util.DensityUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetWaybillById;
import com.cyvonia.kzwlg.push.PushEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 已完成运单详情
 */
public class FinishedWaybillDetailsActivity extends Activity {
	/**由推送打开*/
	private boolean isPush;
	/**
	 * Push payload; its waybill id becomes waybillInfo's recid before the fetch starts.
	 */
	private PushEntity pushEntity;
    private RelativeLayout titleLayout;
	/** 标题返回*/
	private ImageView img_titleback;
	/**企业Layout*/
	private RelativeLayout enterpriseLayout;
	/**企业Logo*/
	private ImageView img_logo;
	/**企业名称*/
	private TextView tv_enterprise_name;
	/**企业电话*/
	private TextView tv_enterprise_phonenum;
	/**企业地址*/
	private TextView tv_enterprise_address;
	/**是否认证企业*/
	private ImageView img_certificate;
	/**拨打电话图标*/
	private ImageView img_phone;
	
	/**运单的数据*/
	private WaybillInfo waybillInfo;
	
	/**路线*/
    private RelativeLayout routeLayout;
    private TextView tv_route;
    /**货物详情*/
    private RelativeLayout descriptionLayout;
	private TextView tv_description;
	/**关于运费*/
	private RelativeLayout freightLayout;
	private LinearLayout lineFright;
	private TextView tv_freight;
	/**成交日期*/
	private RelativeLayout tradeTimeLayout;
	private TextView tv_tradeTime;
	/**运输完成*/
	private RelativeLayout finishTimeLayout;
	private TextView tv_finishTime;
	/**我的评级*/
	private RelativeLayout ratingLayout;
	/**评级按钮,评级*/
	private Button btn_evaluate;
	/*我的评价*/
	private RelativeLayout drRateLayout;
	private TextView tv_drRateReliable_value;//信用value
	private TextView tv_drRateAttitude_value;//态度value
	private ImageView img_drRateReliable;//信用rating
	private ImageView img_drRateAttitude;//态度rating
	private TextView tv_dr_remark;//备注
	/*企业评价*/
	private RelativeLayout enRateLayout;
	private TextView tv_enRateReliable_value;//信用value
	private TextView tv_enRateAttitude_value;//态度value
	private ImageView img_enRateReliable;//信用rating
	private ImageView img_enRateAttitude;//态度rating
	private TextView tv_en_remark;//备注
	
	private WhiteTitleDialog orangeDialog;
	/**
	 * Shown while a GetWaybillById request runs; mHandler hides it again.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Supplies the screen width and title height used by initView, so it must be set before
	 * initView runs.
	 */
	private LayoutProportion layoutProportion;
	/**
	 * Only its year is used: initData compares it with the create and finish times to decide
	 * whether to print the year.
	 */
	private long serverTime;//服务器时间，用于判断日期是否当年
	
	private SJYZApp mApp;
	
	/**
	 * App-defined message codes handled by mHandler alongside the numeric codes listed there.
	 */
	public static final int MSG_STOP_PROGRESS = 100;
	public static final int MSG_EVALUATE_WAYBILL_SUCCESS = 101;//评价成功
	public static final int MSG_GETWAYBILLBYID_SUCCESS = 102;//根据Id获取运单成功

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	private final int FORRESULT_EVALUATE_SUCCESS = 1001;//评级成功
	private final int FORRESULT_ENTERPRISEDETAIL = 1003;//跳转企业详情
	

	/**
	 * 标记企业详情是否有更新，退出时返回给列表页
	 */
	private boolean hasEnInfoupdate = false;
	/**评价信息是否有更新，同上*/
	private boolean hasEvaluateInfoupdate = false;

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_finished_waybill_details);
		// The application object must be an SJYZApp, or this cast throws.
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		// initView has to come before initData, because initData writes into the views found here.
		initView();
		progressDialog = new ProgressDialog(FinishedWaybillDetailsActivity.this);
		progressDialog.setMessage("请求中..");
		
		// Three launch modes: push (fetch by the push's id), serialized WaybillInfo (render at
		// once), or only a "waybill" id string (fetch by that id).
		isPush = getIntent().getBooleanExtra("isPush", false);
		if(isPush){
			waybillInfo = new WaybillInfo();
			pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
			// The recid is set up front so waybillInfo already carries the id while the request is
			// pending.
			waybillInfo.setRecid(pushEntity.getWaybillId());
			progressDialog.show();
			// The reply arrives through mHandler, which sets serverTime and calls initData; until
			// then the views keep their layout defaults.
			new GetWaybillById(FinishedWaybillDetailsActivity.this,
	    			mHandler,null).doRequest(pushEntity.getWaybillId());
		}else{
			waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("data");
			// Falls back to the device clock when the caller passes no server time.
			serverTime = getIntent().getLongExtra("servertime", System.currentTimeMillis());
			// With no serialized waybill, the "waybill" extra is used as the id to fetch.
			if(waybillInfo == null){
				waybillInfo = new WaybillInfo();
				String waybill = getIntent().getStringExtra("waybill");
				waybillInfo.setRecid(waybill);
				progressDialog.show();
				new GetWaybillById(FinishedWaybillDetailsActivity.this,
		    			mHandler,null).doRequest(waybill);
			}else{
				initData();
			}	
		}	
	
	}

	/**
	 * 初始化UI
	 */
	@SuppressLint("NewApi")
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		tv_enterprise_name = (TextView) findViewById(R.id.tv_enterprise_name);		
		tv_enterprise_phonenum = (TextView) findViewById(R.id.tv_enterprise_phonenum);
		tv_enterprise_address = (TextView) findViewById(R.id.tv_enterprise_address);
		img_certificate = (ImageView) findViewById(R.id.img_certificate);
		img_phone = (ImageView) findViewById(R.id.img_phone);
		
		/**start: 路线 货物详情  关于运费  成交日期  运输完成   **/
		routeLayout = (RelativeLayout) findViewById(R.id.routeLayout);
		tv_route = (TextView) findViewById(R.id.tv_route);
		
		descriptionLayout = (RelativeLayout) findViewById(R.id.descriptionLayout); 
	    tv_description = (TextView) findViewById(R.id.tv_description);
	    
	    freightLayout = (RelativeLayout) findViewById(R.id.freightLayout);
	    tv_freight = (TextView) findViewById(R.id.tv_freight);
	   
	    tradeTimeLayout = (RelativeLayout) findViewById(R.id.tradeTimeLayout);
	    tv_tradeTime = (TextView) findViewById(R.id.tv_tradeTime);
	    
	    finishTimeLayout= (RelativeLayout) findViewById(R.id.finishTimeLayout);
	    tv_finishTime = (TextView) findViewById(R.id.tv_finishTime);
	    /** end:路线 货物详情  关于运费  成交日期  运输完成    **/
	    
		enterpriseLayout = (RelativeLayout) findViewById(R.id.enterpriseLayout);
		// Opens the enterprise detail screen; its result is handled under
		// FORRESULT_ENTERPRISEDETAIL.
		enterpriseLayout.setOnClickListener(new EnterpriseLayoutOnClick());
		
		
		ratingLayout = (RelativeLayout) findViewById(R.id.ratingLayout);
		btn_evaluate = (Button) findViewById(R.id.btn_rating);
		
		/**运费间的分割线，有运费则显示，无运费则隐藏*/
		lineFright = (LinearLayout) findViewById(R.id.line5);
		/**司机评价 start */
		tv_drRateReliable_value = (TextView) findViewById(R.id.tv_drRateReliable_value);
 		tv_drRateAttitude_value = (TextView) findViewById(R.id.tv_drRateAttitude_value);
 		img_drRateReliable = (ImageView) findViewById(R.id.img_drRateReliable);
 		img_drRateAttitude = (ImageView) findViewById(R.id.img_drRateAttitude);
 		tv_dr_remark = (TextView) findViewById(R.id.tv_dr_remark);
 		/**企业评价 start */
 		tv_enRateReliable_value = (TextView) findViewById(R.id.tv_enRateReliable_value);
 		tv_enRateAttitude_value = (TextView) findViewById(R.id.tv_enRateAttitude_value);
 		img_enRateReliable = (ImageView) findViewById(R.id.img_enRateReliable);
 		img_enRateAttitude = (ImageView) findViewById(R.id.img_enRateAttitude);
 		tv_en_remark = (TextView) findViewById(R.id.tv_en_remark);
 		drRateLayout = (RelativeLayout) findViewById(R.id.drRateLayout);
 		enRateLayout = (RelativeLayout) findViewById(R.id.enRateLayout);
		
 		/**返回时把更新的信息传回列表页*/
		img_titleback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
	
		/**重新设置“企业名称”的最大宽度*/
		int maxWidth = DensityUtil.dip2px(FinishedWaybillDetailsActivity.this, DensityUtil.px2dip(FinishedWaybillDetailsActivity.this, layoutProportion.screenW) - 140);
		tv_enterprise_name.setMaxWidth(maxWidth);
		
		// 调整高度
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		
		img_phone.setOnClickListener(new BtnPhoneOnClick());
		btn_evaluate.setOnClickListener(new BtnEvaluateOnClick());
		
	}
	
	/**
	 * 初始化数据
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	private void initData(){
		/**评价走的逻辑*/
		if(waybillInfo.isCanEvaluate()){
			// While evaluating is allowed, only the button shows; existing ratings stay hidden.
			btn_evaluate.setVisibility(View.VISIBLE);
			ratingLayout.setVisibility(View.GONE);
		}else {
			// Ratings appear only if the driver evaluation exists. The enterprise evaluation is
			// checked only inside this branch, so it never shows without a driver evaluation.
			if(waybillInfo.getDriverEvaluate() != null){
				/**我的评级，已被评价，显示数据 -- start*/
				ratingLayout.setVisibility(View.VISIBLE);
				btn_evaluate.setVisibility(View.GONE);
				
				drRateLayout.setVisibility(View.VISIBLE);
				// The value texts are blanked; the score is shown only by the cropped star images.
				tv_drRateReliable_value.setText("");
				tv_drRateAttitude_value.setText("");
				if(TextUtils.isEmpty(waybillInfo.getDriverEvaluate().getRemark())){
					// An empty or null remark shows a fixed "no remark" text instead.
					tv_dr_remark.setText("无备注");
				}else {
					tv_dr_remark.setText(waybillInfo.getDriverEvaluate().getRemark());
				}
				// Credit and attitude go through setRatingbarValue, which scales the image by
				// value / 5.
				setRatingbarValue(img_drRateReliable, waybillInfo.getDriverEvaluate().getCredit());
				setRatingbarValue(img_drRateAttitude, waybillInfo.getDriverEvaluate().getAttitude());
				
				/**企业评价*/
				if(waybillInfo.getEnterpriseEvaluate() != null){
					enRateLayout.setVisibility(View.VISIBLE);
					tv_enRateReliable_value.setText("");
					tv_enRateAttitude_value.setText("");
					if(TextUtils.isEmpty(waybillInfo.getEnterpriseEvaluate().getRemark())){
						tv_en_remark.setText("无备注");
					}else {
						tv_en_remark.setText(waybillInfo.getEnterpriseEvaluate().getRemark());
					}
					setRatingbarValue(img_enRateReliable, waybillInfo.getEnterpriseEvaluate().getCredit());
					setRatingbarValue(img_enRateAttitude, waybillInfo.getEnterpriseEvaluate().getAttitude());
				}else {
					enRateLayout.setVisibility(View.GONE);
				}
				/**我的评级，已被评价，显示数据 -- end*/
			}else {
				/**不能评价且未被评价，隐藏评价区域*/
				ratingLayout.setVisibility(View.GONE);
				btn_evaluate.setVisibility(View.GONE);
			}
		}
		// With no enterprise info the enterprise views are left as they are.
		if(waybillInfo.getEnterpriseInfo() != null){
			tv_enterprise_name.setText(waybillInfo.getEnterpriseInfo().getName());
			tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo().getTelephone());
			tv_enterprise_address.setText(waybillInfo.getEnterpriseInfo().getAddress());
			if(waybillInfo.getEnterpriseInfo().isCertificated()){
				img_certificate.setVisibility(View.VISIBLE);
			}else {
				img_certificate.setVisibility(View.GONE);
			}
		}
		/**路线，行政区划无法格式化时直接显示城市名称*/
		String route = "";
		// getGoodsInfo must be non-null here. Each end uses the formatted region code when Helper
		// returns text, and otherwise the raw city name. For example, a start code with no
		// formatted text and an end code that formats give "startName-formattedEnd".
		String startCity = Helper.showFormatXzqh(FinishedWaybillDetailsActivity.this, waybillInfo.getGoodsInfo().getStartCityCode());
		if(TextUtils.isEmpty(startCity)){
			route = route + waybillInfo.getGoodsInfo().getStartCityName();
		}else {
			route = route + startCity;
		}
		route = route + "-";
		String endCity = Helper.showFormatXzqh(FinishedWaybillDetailsActivity.this, waybillInfo.getGoodsInfo().getEndCityCode());
		if(TextUtils.isEmpty(endCity)){	
			route = route + waybillInfo.getGoodsInfo().getEndCityName();
		}else {
			route = route + endCity;
		}
		tv_route.setText(route);
		/**货物详情*/
		String description = waybillInfo.getGoodsInfo().getDescription();
		// A zero weight1 means the goods are described by volume only: description + volume1, then
		// "-volume2" if volume2 is non-zero, then 方. Otherwise the weight range is written with 吨
		// and the volume range is appended only when volume1 is non-zero. For example, weight1 2,
		// weight2 0 and volume1 0 give the description followed by the formatted 2 and 吨.
		if(Helper.isZero(waybillInfo.getGoodsInfo().getWeight1())){
			description = description + Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume1());
			if(!Helper.isZero(waybillInfo.getGoodsInfo().getVolume2())){
				description = description + "-" + Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume2());
			}
			description = description + "方";
		}else {
			description = description + Helper.formatDouble(waybillInfo.getGoodsInfo().getWeight1());
			if(!Helper.isZero(waybillInfo.getGoodsInfo().getWeight2())){
				description = description + "-" + Helper.formatDouble(waybillInfo.getGoodsInfo().getWeight2());
			}
			description = description + "吨";
			if(!Helper.isZero(waybillInfo.getGoodsInfo().getVolume1())){
				description = description + Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume1());
				if(!Helper.isZero(waybillInfo.getGoodsInfo().getVolume2())){
					description = description + "-" + Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume2());
				}
				description = description + "方";
			}
		}
		tv_description.setText(description);
		/**关于运费*/
		if(Helper.isZero(waybillInfo.getGoodsInfo().getFreight())){  //为空，或者是0，隐藏状态
			freightLayout.setVisibility(View.GONE);
			lineFright.setVisibility(View.GONE);
		}else {
			String freight = Helper.formatDouble(waybillInfo.getGoodsInfo().getFreight());
			// The formatted amount gets the 元 suffix.
			freight = freight + "元";
			tv_freight.setText(freight);
		}
		/**成交日期,完成日期，判断当年或是其他年，年不一致则，显示yyyy-MM-dd HH:mm，否则显示MM-dd HH:mm*/

		if(new Date(serverTime).getYear() == new Date(waybillInfo.getCreateTime()).getYear()){
			SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd HH:mm");
			tv_tradeTime.setText(sDateWithoutYearFormat.format(new Date(waybillInfo.getCreateTime())));
		}else {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tv_tradeTime.setText(sDateFormat.format(new Date(waybillInfo.getCreateTime())));
		}
		
		// A zero finish time leaves the field blank instead of formatting the epoch.
		if(Helper.isZero(waybillInfo.getFinishTime())){
			tv_finishTime.setText("");
		}else {
			if(new Date(serverTime).getYear() == new Date(waybillInfo.getFinishTime()).getYear()){
				SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd HH:mm");
				tv_finishTime.setText(sDateWithoutYearFormat.format(new Date(waybillInfo.getFinishTime())));
			}else {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				tv_finishTime.setText(sDateFormat.format(new Date(waybillInfo.getFinishTime())));
			}
		}
	
	}

	@Override
	protected void onResume() {
		super.onResume();

	}


	/**
	 * 显示Toast
	 * @param msg
	 */
	private void showToast(String msg) {
		if (msg != null) {
			Toast.makeText(FinishedWaybillDetailsActivity.this, msg,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 设置星级评分评级bar，根据评级value，裁剪图片
	 * @param ratingbar 要操作的view
	 * @param value 要显示的评分value值
	 */
	private void setRatingbarValue(ImageView ratingbar, double value){
		// rate is the fraction of five stars. For example, value 3.5 gives 0.7, and on a 200 px
		// wide star bitmap 140 px are kept.
		float rate = (float) value / (float) 5; 
		Bitmap totalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.five_star_orange);

		// The width is clamped to at least 1 because Bitmap.createBitmap rejects a zero width, and
		// to at most the bitmap width so values above 5 show full stars.
		int length = (int)(totalBitmap.getWidth() * rate); 
		if(length <= 0) {
			length = 1;
		}else if (length > totalBitmap.getWidth()) {
			length = totalBitmap.getWidth();
		}
		// The left part of the full five-star image is kept, starting at x 0, so the stars fill
		// from the left.
		Bitmap ratingValue = Bitmap.createBitmap(totalBitmap, 
					0, 0,length,  
					totalBitmap.getHeight());
		ratingbar.setImageBitmap(ratingValue);  		
		 
    	/**同时设置ratingbar的宽度,满的时候70dp，根据评分算宽度*/
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dip2px(FinishedWaybillDetailsActivity.this, 70f*rate), DensityUtil.dip2px(FinishedWaybillDetailsActivity.this, 14f));
		ratingbar.setLayoutParams(params);
	}
	
    /**
     * Built when the activity is constructed, so the callback runs on that thread's looper and can
     * touch the views directly.
     */
    private Handler mHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			
			// These codes only dismiss the progress dialog.
			case 111: // GetWaybillById回复
			case MSG_STOP_PROGRESS:
				Helper.hideProgress(progressDialog, FinishedWaybillDetailsActivity.this);
				break;
			// msg.obj must be a String here; showToast ignores null.
			case 13715: // 请求失败，显示返回的提示信息
				showToast((String) msg.obj);
				break;
			case 116: // GetWaybillById成功
			case MSG_GETWAYBILLBYID_SUCCESS:
				// The server time is read from the message bundle, with the device clock as the
				// fallback.
				serverTime = msg.getData().getLong("servertime", System.currentTimeMillis());
				if(msg.obj != null){
					waybillInfo = (WaybillInfo) msg.obj;
					initData();
				}else {
					// With no waybill in the reply, the dialog is dismissed and the user is sent
					// back to refresh the list.
					Helper.hideProgress(progressDialog, FinishedWaybillDetailsActivity.this);
					showToast("获取数据异常，请到列表刷新后重试");
				}
				
				break;
			default:
				break;
			}
			// Every message, known or not, is reported as handled.
			return true;
		}
	});
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results other than RESULT_OK are ignored; on RESULT_OK the returned intent is assumed
    	// non-null.
    	if(resultCode == RESULT_OK){
	    	switch (requestCode) {
			case FORRESULT_EVALUATE_SUCCESS:
				// The new evaluation replaces the driver evaluation and evaluating is turned off.
				// initData then hides the button and shows the ratings.
				hasEvaluateInfoupdate = true;
				EvaluateInfo evaluate = (EvaluateInfo) data.getSerializableExtra("data");
				waybillInfo.setDriverEvaluate(evaluate);
				waybillInfo.setCanEvaluate(false);
				initData();
				break;
			case FORRESULT_ENTERPRISEDETAIL:
				// The flag is set even if no enterprise info came back, but finishActivity reports
				// it only when waybillInfo still has an enterprise.
				hasEnInfoupdate = true;
				EnterpriseInfo enInfo = (EnterpriseInfo) data.getSerializableExtra("data");
				if(enInfo != null){
					waybillInfo.setEnterpriseInfo(enInfo);
				}
				break;
			default:
				break;
			}
    	}
    }
    
    /**
     * 退出页面，有更新时返回结果
     */
    private void  finishActivity(){
    	// The intent is created only when something changed. An enterprise change and an
    	// evaluation change can share one intent.
    	Intent intent = null;
    	if(hasEnInfoupdate && (waybillInfo.getEnterpriseInfo() != null)){
    		intent = new Intent();
    		intent.putExtra("data", waybillInfo.getEnterpriseInfo());
			intent.setFlags(FORRESULT_EVALUATE_SUCCESS);
    	}
    	
    	if(hasEvaluateInfoupdate && (waybillInfo.getDriverEvaluate() != null)){
    		if(intent == null){
    			intent = new Intent(); 
    			intent.setFlags(FORRESULT_EVALUATE_SUCCESS);
    		}
			// The list screen gets the waybill id, the new evaluation and the current canEvaluate
			// state so it can update that row.
			intent.putExtra("recid", waybillInfo.getRecid());
			intent.putExtra("evaluate", waybillInfo.getDriverEvaluate());
			intent.putExtra("canevaluate", waybillInfo.isCanEvaluate());
    	}
    	
    	// With nothing changed no result is set, so the caller receives Activity's default
    	// RESULT_CANCELED.
    	if(intent != null){
    		FinishedWaybillDetailsActivity.this.setResult(RESULT_OK,  intent);
    	}
    	FinishedWaybillDetailsActivity.this.finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is taken over, so that the result is set
		// through finishActivity; held-key repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finishActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    
    /**
     * 企业信息跳转
     */
    private class EnterpriseLayoutOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Does nothing when the waybill has no enterprise info.
			if(waybillInfo.getEnterpriseInfo() != null){
				Intent intent = new Intent();
				intent.setClass(FinishedWaybillDetailsActivity.this, EnterpriseInfoDetailActivity.class);
				intent.putExtra("data", waybillInfo.getEnterpriseInfo());
				startActivityForResult(intent, FORRESULT_ENTERPRISEDETAIL);
			}
		}
    }
    
    private class BtnPhoneOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if(waybillInfo.getEnterpriseInfo() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getTelephone())){
				// ACTION_CALL dials straight away instead of opening the dialer, and needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:"+ waybillInfo.getEnterpriseInfo().getTelephone()));
				startActivity(intent);
			}else {
				showToast("没有企业号码，无法拨打电话");
			}
		}
    }
    
    /**
     * 运单评级页面跳转
     */
    private class BtnEvaluateOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The whole waybill is passed on; the evaluation screen returns an EvaluateInfo under
			// "data", which onActivityResult reads.
			Intent intent = new Intent();  
			intent.setClass(FinishedWaybillDetailsActivity.this, WaybillEvaluateActivity.class);
			intent.putExtra("data", waybillInfo);
			startActivityForResult(intent, FORRESULT_EVALUATE_SUCCESS);
		}
    }
    
}
