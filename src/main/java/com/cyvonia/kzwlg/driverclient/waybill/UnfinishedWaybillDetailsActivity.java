/*
 * Shows the details of one unfinished waybill and lets the driver mark it delivered or cancel it,
 * call the enterprise, or open the enterprise's details. The waybill comes either as a serialized
 * extra or is fetched by id through GetWaybillById. Tasks report back through mHandler, which
 * fills the views via initData, hides the progress dialog, and on a finished or cancelled status
 * either returns the id to the list screen or opens the matching details screen. An enterprise
 * edited on its detail screen is stored in waybillInfo and returned when this screen closes.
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
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;
import com.cyvonia.kzwlg.driverclient.waybill.task.CancelWaybillTask;
import com.cyvonia.kzwlg.driverclient.waybill.task.FinishWaybillTask;
import com.cyvonia.kzwlg.driverclient.waybill.task.GetWaybillById;
import com.cyvonia.kzwlg.push.PushEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未完结的运单详情
 * 
 */
public class UnfinishedWaybillDetailsActivity extends Activity {
	/**
	 * 运单对象
	 */
	private WaybillInfo waybillInfo = null;
	/**
	 * 企业是否因在详情界面中维护而刷新
	 */
	private boolean isEnHasupdate = false;
	// 界面元素
	private RelativeLayout titleLayout;
	private TextView tv_enterprise_name;
	private TextView tv_enterprise_phonenum;
	private TextView tv_enterprise_address;
	private ImageView img_titleback;
	private ImageView img_logo;
	private ImageView img_certificate;
	private ImageView img_phone;
	private RelativeLayout enterpriseLayout;
	private RelativeLayout routeLayout;
	private RelativeLayout descriptionLayout;
	private RelativeLayout freightLayout;
	private RelativeLayout shipAddrLayout;
	private RelativeLayout unloadAddrLayout;
	private RelativeLayout tradeTimeLayout;
	private TextView tv_route;
	private TextView tv_planTime;
	private TextView tv_description;
	private TextView tv_freight;
	private LinearLayout lineFright;
	private LinearLayout lineShipAddrLayout;
	private TextView tv_shipAddress;
	private LinearLayout lineUnloadAddrLayout;
	private TextView tv_unloadAddr;
	private TextView tv_tradeTime;
	private Button btn_confirm;
	private Button btn_cancel;

	/**
	 * Shared by the confirm, cancel and server re-confirm prompts; each prompt builds a new dialog
	 * and overwrites this reference, so the dismiss calls act on the latest one.
	 */
	private WhiteTitleDialog whiteDialog;
	private ProgressDialog progressDialog;
	/**
	 * Screen metrics taken from the application, read in initView for the title height and the
	 * enterprise name width.
	 */
	private LayoutProportion layoutProportion;// 界面间距变量
	/**
	 * 用于停止加载动画
	 */
	public static final int MSG_STOP_PROGRESS = 100;
	/**
	 * 通过ID获取运单详细信息成功
	 */
	public static final int MSG_GETWAYBILLBYID_SUCCESS = 103;
	/**
	 * Server clock in milliseconds, used for the plan-time text and the year check on the trade
	 * time. It comes from the intent or from the reply to GetWaybillById.
	 */
	private long serverTime;// 服务器时间
	private SJYZApp mApp;

	/**
	 * 判断该页面是否是从供求界面来的，如果是则屏蔽确认按钮
	 */
	private boolean isFromSupply = false;
	/**
	 * 判断该页面是否是从运单列表进来的，是则在修改运单状态后回传结果
	 */
	private boolean isFromWaybillList;
	/**
	 * 该页面是点击PUSH跳转过来的
	 */
	private boolean isPush;
	/**
	 * PUSH的数据
	 */
	private PushEntity pushEntity;

	/**
	 * 判断该界面时从什么地方进入的的常量
	 */
	public static final String INTENT_FROMSUPPLY = "intent_fromsupply";

	/**
	 * 运单列表界面转入该界面时传入的参数
	 */
	public static final String INTENT_FROM_WAYBILL_LIST = "intent_from_waybill_list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before setContentView; calling it afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unfinished_waybill_details);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		// Both flags are read before initView, because initView hides the confirm button when
		// isFromSupply is set.
		isFromSupply = getIntent().getBooleanExtra(INTENT_FROMSUPPLY, false);
		isFromWaybillList = getIntent().getBooleanExtra(INTENT_FROM_WAYBILL_LIST, false);
		initView();
		progressDialog = new ProgressDialog(UnfinishedWaybillDetailsActivity.this);
		progressDialog.setMessage("请求中..");
		isPush = getIntent().getBooleanExtra("isPush", false);
		// A push only carries the waybill id, so a placeholder holding just that id is kept until
		// the GetWaybillById reply replaces the whole object.
		if (isPush) {
			waybillInfo = new WaybillInfo();
			pushEntity = (PushEntity) getIntent().getSerializableExtra("data");
			waybillInfo.setRecid(pushEntity.getWaybillId());
			progressDialog.show();
			new GetWaybillById(this, mHandler, null).doRequest(pushEntity.getWaybillId());
		} else {
			waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("data");
			// If no server time is passed, the device clock stands in for it.
			serverTime = getIntent().getLongExtra("servertime", System.currentTimeMillis());
			// Without a serialized waybill the id comes from the "waybill" extra and is fetched.
			// initData then runs from the handler instead of here.
			if (waybillInfo == null) {
				// 未传入运单对象时，按传入的id获取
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

	/**
	 * 初始化界面元素
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		tv_enterprise_name = (TextView) findViewById(R.id.tv_enterprise_name);
		tv_enterprise_phonenum = (TextView) findViewById(R.id.tv_enterprise_phonenum);
		tv_enterprise_address = (TextView) findViewById(R.id.tv_enterprise_address);
		img_certificate = (ImageView) findViewById(R.id.img_certificate);
		img_phone = (ImageView) findViewById(R.id.img_phone);
		routeLayout = (RelativeLayout) findViewById(R.id.routeLayout);
		tv_route = (TextView) findViewById(R.id.tv_route);
		tv_planTime = (TextView) findViewById(R.id.tv_planTime);
		descriptionLayout = (RelativeLayout) findViewById(R.id.descriptionLayout);
		tv_description = (TextView) findViewById(R.id.tv_description);
		freightLayout = (RelativeLayout) findViewById(R.id.freightLayout);
		tv_freight = (TextView) findViewById(R.id.tv_freight);
		tradeTimeLayout = (RelativeLayout) findViewById(R.id.tradeTimeLayout);
		tv_tradeTime = (TextView) findViewById(R.id.tv_tradeTime);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		enterpriseLayout = (RelativeLayout) findViewById(R.id.enterpriseLayout);
		lineFright = (LinearLayout) findViewById(R.id.line5);
		// 发货地址
		shipAddrLayout = (RelativeLayout) findViewById(R.id.shipAddrLayout);
		lineShipAddrLayout = (LinearLayout) findViewById(R.id.lineShipAddr);
		tv_shipAddress = (TextView) findViewById(R.id.tv_shipaddress);
		// 收货地址
		unloadAddrLayout = (RelativeLayout) findViewById(R.id.unloadAddrLayout);
		lineUnloadAddrLayout = (LinearLayout) findViewById(R.id.lineUnloadAddr);
		tv_unloadAddr = (TextView) findViewById(R.id.tv_unloadaddress);

		// The title back icon goes through finishActivity, like the hardware back key, so an
		// edited enterprise is returned in both cases.
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		// 如果是从供求界面转入则屏蔽确认按钮
		if (isFromSupply) {
			btn_confirm.setVisibility(View.GONE);
		}
		// Converts the screen width to dp, subtracts 140 dp, and converts back. For example, with
		// screenW 1080 px at density 3, that is 360 − 140 = 220 dp, so the name is capped at 660
		// px.
		int enterpriseNameWidth = DensityUtil.dip2px(this, DensityUtil.px2dip(this, layoutProportion.screenW) - 140);
		tv_enterprise_name.setMaxWidth(enterpriseNameWidth);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Without enterprise info the name, phone, address and badge views keep their layout
		// defaults.
		if (waybillInfo.getEnterpriseInfo() != null) {
			tv_enterprise_name.setText(waybillInfo.getEnterpriseInfo().getName());
			tv_enterprise_phonenum.setText(waybillInfo.getEnterpriseInfo().getTelephone());
			tv_enterprise_address.setText(waybillInfo.getEnterpriseInfo().getAddress());
			if (waybillInfo.getEnterpriseInfo().isCertificated()) {
				img_certificate.setVisibility(View.VISIBLE);
			} else {
				img_certificate.setVisibility(View.GONE);
			}
		}

		// 运输线路
		String routeStr = "";
		// A formatted name for the region code is preferred; when it comes back empty, the raw
		// city name from the goods is used. Start and end are joined with "-".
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
			routeStr += endCity;
		}

		tv_route.setText(routeStr);

		// 计划发货时间
		tv_planTime.setText(Helper.getSupplyPlanTimeStr(waybillInfo.getGoodsInfo().getPlanTime(), serverTime, false));

		// The year is dropped when the waybill was created in the same year as the server time.
		// For example, a server time in one year and a creation time in an earlier year prints
		// "yyyy-MM-dd HH:mm".
		if (new Date(serverTime).getYear() == new Date(waybillInfo.getCreateTime()).getYear()) {
			SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd HH:mm");
			tv_tradeTime.setText(sDateWithoutYearFormat.format(new Date(waybillInfo.getCreateTime())));
		} else {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tv_tradeTime.setText(sDateFormat.format(new Date(waybillInfo.getCreateTime())));
		}

		// 货物描述
		String description = waybillInfo.getGoodsInfo().getDescription();
		// The text is appended to the goods description with no separator. For example, weight1
		// zero, volume1 20 and volume2 zero gives the description, then formatted 20, then "方".
		if (Helper.isZero(waybillInfo.getGoodsInfo().getWeight1())) {// 重量为0用方描述
			description += Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume1());
			if (!Helper.isZero(waybillInfo.getGoodsInfo().getVolume2())) {
				description += "-" + Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume2());
			}
			description += "方";
		} else {// 重量不为0，用吨描述
			description += Helper.formatDouble(waybillInfo.getGoodsInfo().getWeight1());
			if (!Helper.isZero(waybillInfo.getGoodsInfo().getWeight2())) {
				description += "-" + Helper.formatDouble(waybillInfo.getGoodsInfo().getWeight2());
			}
			description += "吨";
			// When weight is given, a volume range is added after "吨" only if volume1 is non-zero.
			if (!Helper.isZero(waybillInfo.getGoodsInfo().getVolume1())) {
				description += Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume1());
				if (!Helper.isZero(waybillInfo.getGoodsInfo().getVolume2())) {
					description += "-" + Helper.formatDouble(waybillInfo.getGoodsInfo().getVolume2());
				}
				description += "方";
			}
		}
		tv_description.setText(description);

		// A zero freight hides both the freight row and its divider line, so no empty "元" row
		// appears.
		if (Helper.isZero(waybillInfo.getGoodsInfo().getFreight())) {
			freightLayout.setVisibility(View.GONE);
			lineFright.setVisibility(View.GONE);
		} else {
			String freight = Helper.formatDouble(waybillInfo.getGoodsInfo().getFreight()) + "元";
			tv_freight.setText(freight);
		}

		if (new Date(serverTime).getYear() == new Date(waybillInfo.getCreateTime()).getYear()) {
			SimpleDateFormat sDateWithoutYearFormat = new SimpleDateFormat("MM-dd HH:mm");
			tv_tradeTime.setText(sDateWithoutYearFormat.format(new Date(waybillInfo.getCreateTime())));
		} else {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tv_tradeTime.setText(sDateFormat.format(new Date(waybillInfo.getCreateTime())));
		}

		// The ship and unload address rows, each with its divider, are hidden when their text is
		// empty.
		if (TextUtils.isEmpty(waybillInfo.getGoodsInfo().getShipAddress())) {
			shipAddrLayout.setVisibility(View.GONE);
			lineShipAddrLayout.setVisibility(View.GONE);
		} else {
			tv_shipAddress.setText(waybillInfo.getGoodsInfo().getShipAddress());
		}

		if (TextUtils.isEmpty(waybillInfo.getGoodsInfo().getUnloadAddress())) {
			unloadAddrLayout.setVisibility(View.GONE);
			lineUnloadAddrLayout.setVisibility(View.GONE);
		} else {
			tv_unloadAddr.setText(waybillInfo.getGoodsInfo().getUnloadAddress());
		}

		// The buttons, phone icon and enterprise row get listeners only here. Before the data
		// loads, or when the fetch returns no object, tapping them does nothing.
		btn_confirm.setOnClickListener(new BtnConfirmOnClick());
		btn_cancel.setOnClickListener(new BtnCancelOnClick());
		img_phone.setOnClickListener(new BtnPhoneOnClick());

		enterpriseLayout.setOnClickListener(new EnterpriseLayoutOnClick());

	}

	/**
	 * 运单确认的相关操作
	 */
	private void showAskConfirmDialog() {
		whiteDialog = new WhiteTitleDialog(UnfinishedWaybillDetailsActivity.this, false);
		whiteDialog.setTitle("提示信息");
		if (waybillInfo.getEnterpriseInfo() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getName())) {
			whiteDialog.setMessage("您和" + waybillInfo.getEnterpriseInfo().getName() + "的运单确认已经运达目的地？");
		} else {
			whiteDialog.setMessage("您和企业的运单确认已经运达目的地？");
		}
		whiteDialog.setConfirmBtnText("是");
		whiteDialog.setCancelBtnText("否");
		whiteDialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.setMessage("正在确认完成运单，请稍候");
				progressDialog.show();
				// The false flag is the normal completion request. The 503 branch of mHandler
				// sends the same request with true once the user accepts the server's message.
				new FinishWaybillTask(UnfinishedWaybillDetailsActivity.this, mHandler, null).doRequest(waybillInfo
						.getRecid(), false);
				whiteDialog.dismiss();
			}
		});
		whiteDialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
			}
		});
		whiteDialog.showDialog();
	}

	/**
	 * 运单取消的相关操作
	 */
	private void showAskCancelDialog() {
		whiteDialog = new WhiteTitleDialog(UnfinishedWaybillDetailsActivity.this, false);
		whiteDialog.setTitle("提示信息");
		if (waybillInfo.getEnterpriseInfo() != null && !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getName())) {
			whiteDialog.setMessage("您和" + waybillInfo.getEnterpriseInfo().getName() + "的运单确认取消？");
		} else {
			whiteDialog.setMessage("您和企业的运单确认取消？");
		}
		whiteDialog.setConfirmBtnText("是");
		whiteDialog.setCancelBtnText("否");
		whiteDialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.setMessage("正在取消运单，请稍候");
				progressDialog.show();
				// Success arrives in mHandler as case 102, which closes this screen.
				new CancelWaybillTask(UnfinishedWaybillDetailsActivity.this, mHandler, null).doRequest(waybillInfo
						.getRecid());
				whiteDialog.dismiss();
			}
		});
		whiteDialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
			}
		});
		whiteDialog.showDialog();
	}

	/**
	 * Created with the field initializers, so it exists before onCreate starts the first task. Its
	 * callback runs on the thread that built the activity, where touching views is allowed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Both codes only dismiss the progress dialog through Helper.hideProgress.
			case 111: // GetWaybillById回复
			case MSG_STOP_PROGRESS: {
				Helper.hideProgress(progressDialog, UnfinishedWaybillDetailsActivity.this);
			}
				break;
			// When opened from the waybill list, the id goes back in the result with flags set to
			// 102 so the list can refresh. Otherwise the cancelled-waybill details screen opens.
			// This screen closes in both cases.
			case 102: {
				// 运单已取消
				if (isFromWaybillList) {
					// 回传运单id供列表刷新
					Intent intent = new Intent();
					intent.putExtra("waybill", waybillInfo.getRecid());
					intent.setFlags(102);
					setResult(RESULT_OK, intent);
				} else {
					Intent intentwaybill = new Intent(UnfinishedWaybillDetailsActivity.this,
							CanceledWaybillDetailsActivity.class);
					intentwaybill.putExtra("waybill", waybillInfo.getRecid());
					startActivity(intentwaybill);
				}
				finish();
			}
				break;
			// Same handling as the cancel case, but with flags 101 and the finished-waybill
			// details screen.
			case 101: {
				// 运单已完成
				if (isFromWaybillList) {
					// 回传运单id供列表刷新
					Intent intent1 = new Intent();
					intent1.putExtra("waybill", waybillInfo.getRecid());
					intent1.setFlags(101);
					setResult(RESULT_OK, intent1);
				} else {
					Intent intentwaybill = new Intent(UnfinishedWaybillDetailsActivity.this,
							FinishedWaybillDetailsActivity.class);
					intentwaybill.putExtra("waybill", waybillInfo.getRecid());
					startActivity(intentwaybill);
				}
				finish();
			}
				break;
			// The server time is read from the message bundle before initData, which uses it to
			// format the plan time and the trade time. A null object keeps the placeholder waybill
			// and shows a toast instead.
			case 116: // GetWaybillById成功
			case MSG_GETWAYBILLBYID_SUCCESS: {
				serverTime = msg.getData().getLong("servertime", System.currentTimeMillis());
				if (msg.obj != null) {
					waybillInfo = (WaybillInfo) msg.obj;
					initData();
				} else {
					Helper.hideProgress(progressDialog, UnfinishedWaybillDetailsActivity.this);
					showToast("获取数据异常，请到列表刷新后重试");
				}
			}
				break;
			// msg.obj is the server's text, shown as the prompt. Accepting resends
			// FinishWaybillTask with the second argument true.
			case 503:
				// 服务端要求再次确认完成运单
				whiteDialog = new WhiteTitleDialog(UnfinishedWaybillDetailsActivity.this, false);
				whiteDialog.setTitle("提示信息");
				whiteDialog.setMessage((String) msg.obj);
				whiteDialog.setConfirmBtnText("是");
				whiteDialog.setCancelBtnText("否");
				whiteDialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						progressDialog.setMessage("正在确认完成运单，请稍候");
						progressDialog.show();
						new FinishWaybillTask(UnfinishedWaybillDetailsActivity.this, mHandler, null).doRequest(
								waybillInfo.getRecid(), true);
						whiteDialog.dismiss();
					}
				});
				whiteDialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						whiteDialog.dismiss();
					}
				});
				whiteDialog.showDialog();
				break;
			// msg.obj is shown as a short message through T.showShort.
			case 13715:
				T.showShort(UnfinishedWaybillDetailsActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
			// Returning true marks every message as handled, including codes that fall to default.
			return true;
		}
	});

	/**
	 * 点击确认按钮，弹出确认完成运单的对话框
	 */
	private class BtnConfirmOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showAskConfirmDialog();
		}
	}

	/**
	 * 点击取消按钮，弹出取消运单的对话框
	 */
	private class BtnCancelOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showAskCancelDialog();
		}
	}

	/**
	 * 拨打企业电话
	 */
	private class BtnPhoneOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// ACTION_CALL places the call directly rather than opening the dialer, which needs the
			// CALL_PHONE permission. With no enterprise or an empty number, only a toast is shown.
			if (waybillInfo.getEnterpriseInfo() != null
					&& !TextUtils.isEmpty(waybillInfo.getEnterpriseInfo().getTelephone())) {
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"
						+ waybillInfo.getEnterpriseInfo().getTelephone()));
				startActivity(intent);
			} else {
				showToast("没有企业号码，无法拨打电话");
			}
		}
	}

	/**
	 * 查看该运单下的企业详细信息
	 */
	private class EnterpriseLayoutOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The current enterprise is passed in, and the result comes back through
			// onActivityResult under FORRESULT_ENTERPRISEDETAIL.
			if (waybillInfo.getEnterpriseInfo() != null) {
				Intent intent = new Intent();
				intent.setClass(UnfinishedWaybillDetailsActivity.this, EnterpriseInfoDetailActivity.class);
				intent.putExtra("data", waybillInfo.getEnterpriseInfo());
				startActivityForResult(intent, FORRESULT_ENTERPRISEDETAIL);
			}
		}
	}

	/**
	 * Request code matched in onActivityResult to recognize the enterprise detail screen's reply.
	 */
	private final int FORRESULT_ENTERPRISEDETAIL = 1003;// 跳转到企业详情页面的参数

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the enterprise screen is used. A non-null enterprise replaces the
		// one in waybillInfo and sets isEnHasupdate, so finishActivity will return it.
		if (resultCode == RESULT_OK && requestCode == FORRESULT_ENTERPRISEDETAIL) {
			EnterpriseInfo enInfo = (EnterpriseInfo) data.getSerializableExtra("data");
			if (enInfo != null) {
				isEnHasupdate = true;
				waybillInfo.setEnterpriseInfo(enInfo);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here, so closing goes through finishActivity.
		// Repeat events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets a result only after the enterprise was edited here. The edited enterprise goes back
	 * under "data" with flags 1001. Otherwise it just finishes with no result set.
	 */
	private void finishActivity() {
		if (isEnHasupdate && waybillInfo.getEnterpriseInfo() != null) {
			Intent intent = new Intent();
			intent.putExtra("data", waybillInfo.getEnterpriseInfo());
			intent.setFlags(1001);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * Adds nothing to the default resume handling.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A null message shows no toast.
	 */
	private void showToast(String msg) {
		if (msg != null) {
			Toast.makeText(UnfinishedWaybillDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
