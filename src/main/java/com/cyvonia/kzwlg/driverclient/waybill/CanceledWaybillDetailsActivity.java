/*
 * Shows the details of one canceled waybill and lets the driver confirm the cancellation, apply
 * for compensation, open the enterprise's details or call it. onCreate obtains the waybill in one
 * of three ways: a push payload, a serialized WaybillInfo extra, or a bare waybill id. The push
 * and id routes fetch the waybill with GetWaybillById and finish on mHandler, while the extra
 * route renders at once through initData. The confirm task, the complaint screen and the
 * enterprise screen each report back and set a change flag. finishActivity reads those flags to
 * decide what result, if any, to return to the caller.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.partners.EnterpriseInfoDetailActivity;
import com.cyvonia.kzwlg.driverclient.util.DensityUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;
import com.cyvonia.kzwlg.driverclient.waybill.task.ConfirmCancelWaybillTask;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetWaybillById;
import com.cyvonia.kzwlg.push.PushEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CanceledWaybillDetailsActivity extends Activity {

	/**
	 * Message codes for mHandler; they share its switch with the literal codes 111, 116 and 13715.
	 */
	public static final int MSG_STOP_PROGRESS = 100;
	public static final int MSG_CONFIRM_CANCEL_SUCCESS = 101;//确认取消成功
	
	/**
	 * Result extra key; finishActivity sets it to true only after a complaint succeeds or the
	 * cancellation is confirmed.
	 */
	public static final String INTENT_ISFROMCANCELWAYBILL = "isFromCancelWaybill";//返回结果的附带字段
	
	public static final int MSG_GETWAYBILLBYID_SUCCESS = 102;
	
	private RelativeLayout titleLayout;
	private ImageView img_titleback;//返回键
	private ImageView img_logo;//企业图标
	private TextView tv_enterprise_name;//企业名称
	private TextView tv_enterprise_phonenum;//企业电话
	private TextView tv_enterprise_address;//企业地址
	private ImageView img_certificate;//企业认证标识
	private ImageView img_phone;//打电话的图标
	
	private RelativeLayout routeLayout;
	private TextView tv_route;//始发到目的地
	
	private RelativeLayout descriptionLayout;
	private TextView tv_description;//货物重量/体积
	
	private RelativeLayout freightLayout;
	private TextView tv_freight;//运费
	
	private RelativeLayout cancelTimeLayout;
	private TextView tv_cancelTime;//取消时间
	
	private Button btn_confirm;//确认取消按钮
	private Button btn_complain;//申请赔偿按钮
	
	private RelativeLayout bottomLayout;//底部布局
	
	private RelativeLayout enterpriseLayout;//企业布局
	
	private LinearLayout lineFright;//运费上面的分隔线
	
	private WaybillInfo waybillInfo;
	
	/**
	 * Change flags set by callbacks and read only by finishActivity when it builds the result
	 * intent.
	 */
	private boolean hasEnupdate = false;
	private boolean hasComplainupdate = false;
	private boolean hasConfirmCancel = false;
	
	private ProgressDialog progressDialog;
	private WhiteTitleDialog whiteDialog;//提示确认取消框
	
	private SJYZApp mApp;
	private LayoutProportion layoutProportion;
	
	/**
	 * Time used only to decide whether the cancel time is shown with its year; it comes from the
	 * intent or a fetch reply and falls back to the device clock.
	 */
	private long serverTime;
	
	/**
	 * The handler is created with the activity on the main thread, so every case here may touch
	 * views directly.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Replies that carry no data only dismiss the progress dialog.
			case 111: // GetWaybillById回复
			case MSG_STOP_PROGRESS:
				Helper.hideProgress(progressDialog, CanceledWaybillDetailsActivity.this);
				break;
			// The payload is cast to String; showToast ignores a null payload.
			case 13715:
				String touchString = (String) msg.obj;
				showToast(touchString);
				break;
			// Record the confirmation for the result, hide the confirm button, and collapse the
			// bottom bar if the complain button is also gone.
			case MSG_CONFIRM_CANCEL_SUCCESS:
				hasConfirmCancel = true;
				btn_confirm.setVisibility(View.GONE);
				checkBottomLayout();
				break;
			case 116: // GetWaybillById成功
			case MSG_GETWAYBILLBYID_SUCCESS:
				// Falls back to the device clock when the reply bundle has no "servertime" entry.
				serverTime = msg.getData().getLong("servertime", System.currentTimeMillis());
				// A reply without a WaybillInfo keeps the placeholder from onCreate, hides the
				// progress dialog here and tells the user to refresh the list.
				if (msg.obj != null) {
					waybillInfo = (WaybillInfo) msg.obj;
					initData();
				} else {
					Helper.hideProgress(progressDialog, CanceledWaybillDetailsActivity.this);
					showToast("获取数据异常，请到列表刷新后重试");
				}
				
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	private PushEntity pushEntity;
	private boolean isPush;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//没有标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_canceled_waybill_details);
		mApp=(SJYZApp) getApplication();
		layoutProportion=mApp.getProportion();//获取适配对象
		initView();
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("处理中..");
		
		isPush = getIntent().getBooleanExtra("isPush", false);
		if (isPush) {
			// A placeholder holding only recid, so finishActivity and the confirm request still
			// have an id if the fetch fails.
			waybillInfo = new WaybillInfo();
			pushEntity=(PushEntity) getIntent().getSerializableExtra("data");
			waybillInfo.setRecid(pushEntity.getWaybillId());
			progressDialog.show();
			new GetWaybillById(this, mHandler, null).doRequest(pushEntity.getWaybillId());
		} else {
			// The normal path: the caller passes the full waybill and its server time.
			waybillInfo = (WaybillInfo)getIntent().getSerializableExtra("data");
			serverTime = getIntent().getLongExtra("servertime", System.currentTimeMillis());
			// Without a serialized waybill, fall back to the "waybill" id extra and fetch the
			// waybill like the push path does.
			if (waybillInfo == null) {
				waybillInfo = new WaybillInfo();
				String waybillId = getIntent().getStringExtra("waybill");
				waybillInfo.setRecid(waybillId);
				progressDialog.show();
				new GetWaybillById(this, mHandler, null).doRequest(waybillId);
			} else {
				initData();
			}
		}
	}
	
	private void initView() {
		titleLayout = (RelativeLayout)findViewById(R.id.title);
		img_titleback = (ImageView)findViewById(R.id.img_titleback);//返回键
		img_logo = (ImageView)findViewById(R.id.img_logo);//企业图标
		tv_enterprise_name = (TextView)findViewById(R.id.tv_enterprise_name);//企业名称
		tv_enterprise_phonenum = (TextView)findViewById(R.id.tv_enterprise_phonenum);//企业电话
		tv_enterprise_address = (TextView)findViewById(R.id.tv_enterprise_address);//企业地址
		img_certificate = (ImageView)findViewById(R.id.img_certificate);//企业认证标识
		img_phone = (ImageView)findViewById(R.id.img_phone);//打电话图标
		
		routeLayout = (RelativeLayout)findViewById(R.id.routeLayout);
		tv_route = (TextView)findViewById(R.id.tv_route);//始发到目的地
		
		descriptionLayout = (RelativeLayout)findViewById(R.id.descriptionLayout);
		tv_description = (TextView)findViewById(R.id.tv_description);
		
		freightLayout = (RelativeLayout)findViewById(R.id.freightLayout);
		tv_freight = (TextView)findViewById(R.id.tv_freight);//运费
		
		cancelTimeLayout = (RelativeLayout)findViewById(R.id.cancelTimeLayout);
		tv_cancelTime = (TextView)findViewById(R.id.tv_cancelTime);//取消时间
		
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_complain = (Button)findViewById(R.id.btn_complain);
		
		bottomLayout = (RelativeLayout)findViewById(R.id.bottomlayout);
		
		enterpriseLayout = (RelativeLayout)findViewById(R.id.enterpriseLayout);
		
		lineFright = (LinearLayout)findViewById(R.id.line5);
		
		enterpriseLayout.setOnClickListener(new EnterpriseLayoutOnClick());
		
		img_titleback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		
		//设置企业名称的最大显示宽度
		int enterpriseNameWidth = DensityUtil.dip2px(this, DensityUtil.px2dip(this, layoutProportion.screenW) - 140);
		// The name may take the screen width minus 140 dp. For example, if px2dip turns a 1080 px
		// width into 360, the limit is dip2px of 220.
		tv_enterprise_name.setMaxWidth(enterpriseNameWidth);
		
		//顶部区域
		titleLayout.getLayoutParams().height=layoutProportion.titleH;
		
		btn_confirm.setOnClickListener(new BtnConfirmOnClick());
		
		btn_complain.setOnClickListener(new BtnComplainOnClick());
		
		img_phone.setOnClickListener(new BtnPhoneOnClick());
		
	}
	
	/**
	 * Fills every view from waybillInfo and assumes getGoodsInfo() is non-null. With no enterprise
	 * info, the enterprise views keep their layout defaults.
	 */
	private void initData() {
		if(waybillInfo.getEnterpriseInfo()!=null){
			tv_enterprise_name.setText(waybillInfo.getEnterpriseInfo().getName());
			tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo().getTelephone());
			tv_enterprise_address.setText(waybillInfo.getEnterpriseInfo().getAddress());
			if (waybillInfo.getEnterpriseInfo().isCertificated()) {
				img_certificate.setVisibility(View.VISIBLE);
			} else {
				img_certificate.setVisibility(View.GONE);
			}
		}
		
		// Each end uses the formatted region from the city code, or the stored city name when
		// formatting yields empty. For example, start A and end B give "A-B".
		String routeStr = "";
		String startCity = Helper.showFormatXzqh(this, waybillInfo.getGoodsInfo().getStartCityCode());
		if (TextUtils.isEmpty(startCity)) {
			routeStr += waybillInfo.getGoodsInfo().getStartCityName();
		} else {
			routeStr += startCity;
		}
		routeStr += "-";
		String endCity = Helper.showFormatXzqh(this, waybillInfo.getGoodsInfo().getEndCityCode());
		if (TextUtils.isEmpty(endCity)) {
			routeStr += waybillInfo.getGoodsInfo().getEndCityName();
		} else {
			routeStr +=endCity;
		}
		tv_route.setText(routeStr);//始发到目的地
		
		// Appends a weight range in 吨 to the goods description, or only a volume range in 方 when
		// weight1 is zero. For example, weight1 10, weight2 0 and volume1 0 give the description,
		// then formatted 10, then 吨, with no volume part.
		String description = waybillInfo.getGoodsInfo().getDescription();
		if (Helper.isZero(waybillInfo.getGoodsInfo().getWeight1())) {//重量是否为0
			//体积
			description += Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume1());
			// The second bound is shown only when non-zero, so 12 and 0 give "12方" rather than a
			// range.
			if(!Helper.isZero(waybillInfo.getGoodsInfo().getVolume2())){
				description += "-"+Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume2());
			}
			description += "方";
		} else {
			//重量
			description += Helper.formatDouble(waybillInfo.getGoodsInfo().getWeight1());
			if(!Helper.isZero(waybillInfo.getGoodsInfo().getWeight2())){
				description += "-"+Helper.formatDouble(waybillInfo.getGoodsInfo().getWeight2());
			}
			description += "吨";
			//体积
			if(!Helper.isZero(waybillInfo.getGoodsInfo().getVolume1())){
				description += Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume1());
				if(!Helper.isZero(waybillInfo.getGoodsInfo().getVolume2())){
					description += "-"+Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume2());
				}
				description += "方";
			}
		}
		tv_description.setText(description);
		
		//运费（需要判断是否为0.0元）
		if (Helper.isZero(waybillInfo.getGoodsInfo().getFreight())) {
			// A zero freight hides both the freight row and the separator line above it.
			freightLayout.setVisibility(View.GONE);
			lineFright.setVisibility(View.GONE);
		} else {
			String freight =	Helper.formatDouble(waybillInfo.getGoodsInfo().getFreight())+"元";
			tv_freight.setText(freight);
		}
		
		//根据时间的年份来判断是否凸显年份
		if (new Date(serverTime).getYear() == new Date(waybillInfo.getCancelTime()).getYear()) {
			SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd HH:mm");
			tv_cancelTime.setText(sDateWithoutYearFormat.format(new Date(waybillInfo.getCancelTime())));
		} else {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tv_cancelTime.setText(sDateFormat.format(new Date(waybillInfo.getCancelTime())));
		}
		
		// Each button's visibility mirrors a waybill flag, and the bottom bar is checked only
		// after both are set.
		if (waybillInfo.isNeedCancel()) {
			btn_confirm.setVisibility(View.VISIBLE);
		} else {
			btn_confirm.setVisibility(View.GONE);
		}
		
		if (waybillInfo.isCanComplaint()) {
			btn_complain.setVisibility(View.VISIBLE);
		} else {
			btn_complain.setVisibility(View.GONE);
		}
		
		checkBottomLayout();
	}
	
	/**
	 * 显示确认取消对话框
	 */
	private void showAskConfirmDialog(){
		// Choosing yes sends the confirm request and closes the dialog; choosing no only closes
		// it.
		whiteDialog = new WhiteTitleDialog(this, false);
		whiteDialog.setTitle("提示信息");
		// Uses the enterprise name when present, otherwise a generic wording.
		if (waybillInfo.getEnterpriseInfo()!=null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getName())) {
			whiteDialog.setMessage("您和"+waybillInfo.getEnterpriseInfo().getName()+"的运单确认取消？");
		} else {
			whiteDialog.setMessage("您和企业的运单确认取消？");
		}
		whiteDialog.setConfirmBtnText("是");
		whiteDialog.setCancelBtnText("否");
		whiteDialog.setConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.setMessage("正在确认取消运单，请稍候");
				progressDialog.show();
				// The outcome comes back through mHandler, where MSG_CONFIRM_CANCEL_SUCCESS hides
				// the button and MSG_STOP_PROGRESS clears the dialog.
				new ConfirmCancelWaybillTask(CanceledWaybillDetailsActivity.this, mHandler, null).dorequest(waybillInfo.getRecid());
				whiteDialog.dismiss();
			}
		});
		whiteDialog.setCancelListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
			}
		});
		whiteDialog.showDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	//显示提示语句
	private void showToast(String msg){
		if(msg!=null){
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(this, msg, 0).show();
		}
	}
	
	/**
	 * Request codes that onActivityResult matches against the complaint and enterprise-detail
	 * screens.
	 */
	private final int FORRESULT_COMPLAIN_SUCCESS = 1001;//申请赔偿成功跳转返回
	private final int FORRESULT_ENTERPRISEDETAIL = 1003;//企业详情
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK are ignored, so a canceled complaint leaves the button
		// visible.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FORRESULT_COMPLAIN_SUCCESS://申请赔偿成功跳转返回
				hasComplainupdate = true;
				btn_complain.setVisibility(View.GONE);
				// Clears the flag on the model as well, so the waybill passed on later no longer
				// allows a complaint.
				waybillInfo.setCanComplaint(false);
				checkBottomLayout();
				break;
			case FORRESULT_ENTERPRISEDETAIL://企业详情
				// The flag is set even when no EnterpriseInfo comes back; the current enterprise
				// is then kept and returned as-is.
				hasEnupdate = true;
				EnterpriseInfo enInfo = (EnterpriseInfo) data.getSerializableExtra("data");
				if (enInfo != null) {
					waybillInfo.setEnterpriseInfo(enInfo);
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds a result only when something changed. Enterprise edits add "data", and a complaint or
	 * confirmation adds INTENT_ISFROMCANCELWAYBILL and "recid", so both can share one intent.
	 */
	private void finishActivity() {
		Intent intent = null;
		if (hasEnupdate && waybillInfo.getEnterpriseInfo()!=null) {
			intent = new Intent();
			intent.putExtra("data", waybillInfo.getEnterpriseInfo());
			// Both branches give the intent the same flags value, 1001.
			intent.setFlags(1001);
		}
		if (hasComplainupdate || hasConfirmCancel) {
			if (intent == null) {
				intent = new Intent();
				intent.setFlags(1001);
			}
			intent.putExtra(INTENT_ISFROMCANCELWAYBILL, true);
			intent.putExtra("recid", waybillInfo.getRecid());
		}
		// When nothing changed, setResult is skipped and the caller gets the default
		// RESULT_CANCELED.
		if (intent != null) {
			setResult(RESULT_OK,intent);
		} 
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Key code 4 is the back key; checking a repeat count of zero means a held key finishes
		// the activity only once.
		if(keyCode==4&&event.getRepeatCount()==0){
			finishActivity();
			flag=true;
		}else {
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 确认取消按钮
	 * @ClassName: BtnConfirmOnClick 
	 */
	private class BtnConfirmOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			showAskConfirmDialog();
		}
	}
	
	/**
	 * 申请赔偿按钮
	 * @ClassName: BtnComplainOnClick 
	 */
	private class BtnComplainOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(CanceledWaybillDetailsActivity.this, WaybillComplainActivity.class);
			// The whole waybill is handed over, and the screen reports success through
			// FORRESULT_COMPLAIN_SUCCESS.
			intent.putExtra("data", waybillInfo);
			startActivityForResult(intent, FORRESULT_COMPLAIN_SUCCESS);
		}
	}
	
	/**
	 * 企业布局，进入企业详情
	 * @ClassName: EnterpriseLayoutOnClick 
	 */
	private class EnterpriseLayoutOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Tapping does nothing until enterprise info is loaded.
			if (waybillInfo.getEnterpriseInfo() != null) {
				Intent intent = new Intent();
				intent.setClass(CanceledWaybillDetailsActivity.this, EnterpriseInfoDetailActivity.class);
				intent.putExtra("data", waybillInfo.getEnterpriseInfo());
				startActivityForResult(intent, FORRESULT_ENTERPRISEDETAIL);
			}
			
		}
		
	}
	
	private class BtnPhoneOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (waybillInfo.getEnterpriseInfo() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getTelephone())) {
				// ACTION_CALL places the call directly instead of opening the dialer, so it needs
				// the call permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:"
								+ waybillInfo.getEnterpriseInfo().getTelephone()));
				startActivity(intent);
			} else {
				showToast("没有企业号码，无法拨打电话");
			}
		}
		
	}
	
	/**
	 * 查看button哪个可见。所有都不可见，无论如何底部就不显示
	 */
	private void checkBottomLayout(){
		// Only ever hides the bottom bar and never shows it again, so its visible state comes from
		// the layout.
		if (btn_complain.getVisibility() == View.GONE && btn_confirm.getVisibility() == View.GONE) {
			bottomLayout.setVisibility(View.GONE);
		}
	}

}
