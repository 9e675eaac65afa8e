/*
 * Shows the driver's wallet screen with the balance and bank-card count, and links into bills,
 * balance, bank cards, bail, recharge, withdrawal, phone top-up, pay-password setup and a Q&A
 * page. onCreate builds the views and calls requestData, which shows a progress dialog and runs
 * GetMyWalletTask with mHandler. When mHandler gets REFRESH_DATA, it copies the Bundle into fields
 * and calls refreshData to update the two text views; STOP_PROGRESS hides the dialog. The click
 * listeners read those fields to decide what to open and what extras to pass. Data is requested
 * again when the screen resumes after a pause, and after a withdrawal returns RESULT_OK.
 */
package com.cyvonia.kzwlg.driverclient.homepage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.auth.AuthUtil;
import com.cyvonia.kzwlg.driverclient.more.wallet.BankCardListActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.BillListActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.InpourActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.MyBailActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.MyCashActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.PhoneRechargeActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.QnaActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.ValidatePhoneActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.WithdrawActivity;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.QnaItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetMyWalletTask;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.util.ArrayList;

/**
 * 钱包,我的资产
 */
public class WalletActivity extends Activity {
	/**
	 * Message codes that mHandler switches on; REFRESH_DATA messages carry the wallet values in
	 * their Bundle.
	 */
	public static final int REFRESH_DATA = 1;
	public static final int STOP_PROGRESS = 2;
	public static final int DEVICE_ERROR = 3;
	/**
	 * Used as the Bundle key when reading from REFRESH_DATA and as the intent extra key when
	 * opening PhoneRechargeActivity, so both sides share one spelling.
	 */
	public static final String KEY_RECHARGEEXTRA = "recharge_extrades";
	public static final String KEY_WITHDRAWEXTRA = "withdraw_extrades";
	
	/**
	 * Request code for WithdrawActivity; onActivityResult refreshes the wallet only when this code
	 * comes back with RESULT_OK.
	 */
	private static final int START4_WITHDRAW = 1005;
	
	private SJYZApp app;
	private LayoutProportion layoutProportion;
	private ProgressDialog progressDialog; 
	private RelativeLayout titleLayout;
	private RelativeLayout rl_cash;
	private RelativeLayout rl_bankcard;
	private RelativeLayout rl_bail;
	private RelativeLayout rl_recharge;
	private RelativeLayout rl_withdraw;
	private RelativeLayout rl_phoneRecharges;
	private RelativeLayout rl_paypwd;
	
	
	/**
	 * Wallet values stay at their defaults (zero) until the first REFRESH_DATA arrives, so a click
	 * before then passes zeros to the next screen.
	 */
	protected double cash = 0d;
	protected int score;
	protected double bail;
	protected double reward;
	protected int cashCoupon;
	public boolean isNoPayPwd;
	/**
	 * False on the first onResume, so the request already made in onCreate is not sent twice;
	 * onPause sets it so later resumes reload.
	 */
	private boolean isResumeAgain;
	private ImageView img_titleback;
	private TextView tv_bills;
	private TextView tv_cash;
	private TextView tv_bankcard;
	private TextView tv_helper;
	public SharedPrefsUtils sharedPrefs;
	/**
	 * The callback returns false, so the Handler's own handleMessage also runs after each case.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				Bundle data = msg.getData();
				cash = data.getDouble("cash");
				score = data.getInt("score");
				bail = data.getDouble("bail");
				reward = data.getDouble("reward");
				cashCoupon = data.getInt("cashcoupon");
				isNoPayPwd = app.isNoPayPwd();
				// Bundle.getInt returns 0 for a missing key, so an absent card count shows as
				// "0张".
				cardCount = data.getInt("bankcardcount");
				couponCount = data.getInt("couponcount");
				// Missing flags default to true, while missing description strings come back as
				// null and are passed on as null extras.
				canRecharge = data.getBoolean("canrecharge", true);
				rechargeExtraDes = data.getString(KEY_RECHARGEEXTRA);
				canWithdraw = data.getBoolean("canwithdraw", true);
				withdrawExtraDes = data.getString(KEY_WITHDRAWEXTRA);
				
				refreshData();
				break;
			case STOP_PROGRESS:
				Helper.hideProgress(progressDialog, WalletActivity.this);
				break;
			// Messages with this code carry text in obj, which is shown as a short toast; a null
			// obj shows nothing.
			case 13715:
				if(msg.obj!=null){
					T.showShort(WalletActivity.this, msg.obj.toString());
				}
				break;
			default:
				break;
			}
			return false;
		}
	});
	protected boolean canWithdraw;
	protected String withdrawExtraDes;
	protected boolean canRecharge;
	protected String rechargeExtraDes;
	protected int cardCount;
	protected int couponCount;
	private ArrayList<QnaItem> qnaListData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before content is set, since window features cannot be requested after
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_mywallet);
	
		// app and layoutProportion must be set before initView, which reads titleH from the
		// proportion.
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		sharedPrefs = app.getSharedPrefs();
		
		initView();
		// Called after initView because requestData shows the progressDialog that initView
		// creates.
		requestData();
		
		initQnaListData();
	}
	private void initView() {
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		rl_cash = (RelativeLayout) findViewById(R.id.rl_wallet_icon);
		rl_bankcard = (RelativeLayout) findViewById(R.id.rl_bankcard);
		rl_bail = (RelativeLayout) findViewById(R.id.rl_bail);	
		rl_recharge = (RelativeLayout) findViewById(R.id.rl_recharge);
		rl_withdraw = (RelativeLayout) findViewById(R.id.rl_withdraw);
		img_titleback = (ImageView)findViewById(R.id.img_titleback);
		rl_phoneRecharges = (RelativeLayout)findViewById(R.id.rl_phoneRecharges);
		rl_paypwd = (RelativeLayout)findViewById(R.id.rl_paypwd);
		
		tv_bills = (TextView) findViewById(R.id.tv_bills);
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		tv_bankcard = (TextView) findViewById(R.id.tv_bankcard);
		tv_helper = (TextView) findViewById(R.id.tv_helper);
		
		
		tv_bills.setOnClickListener(new ToBillsListOnClick());
		rl_cash.setOnClickListener(new ToMyCashOnClick());
		rl_bankcard.setOnClickListener(new ToBankCardOnClick());
		rl_bail.setOnClickListener(new ToBailOnClick());
		rl_recharge.setOnClickListener(new ToRechargeOnClick());
		rl_withdraw.setOnClickListener(new ToWithdrawOnClick());
		rl_phoneRecharges.setOnClickListener(new ToPhoneRechargesOnClick());	
		rl_paypwd.setOnClickListener(new ToSetPayPwdOnClick());
		tv_helper.setOnClickListener(new QnaOnClick());
		
		img_titleback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WalletActivity.this.finish();
			}
		});
		
	}
	
	private void requestData() {
		// The dialog is hidden only when mHandler gets STOP_PROGRESS, and each call starts a new
		// task.
		progressDialog.show();
		new GetMyWalletTask(this, mHandler, null).execute(app.getDeviceId_2());
	}
	/**
	 * [初始化问答数据]
	 */
	private void initQnaListData() {
		// Rebuilt on every onCreate; QnaOnClick passes this list as the "data" extra.
		qnaListData=new ArrayList<QnaItem>();
		QnaItem qa=new QnaItem();
		qa.setQuestion("1.　什么是余额？");
		qa.setAnswer("　　余额是用户钱包的现金账户。可以充值、提现、转账、消费支付。");
		
		qnaListData.add(qa);
		
		qa=new QnaItem();
		qa.setQuestion("2.　余额提现多久能到账？");
		qa.setAnswer("　　提现请求由系统自动处理，视银行不同，到账时间不一样，一般2小时到一天到账。");
		qnaListData.add(qa);
		
	}
	
	private void refreshData() {
		// Only the balance and the card count are shown here; for example, cardCount 2 displays as
		// "2张". The other fields only feed the click handlers.
		tv_cash.setText(DecimalFormatUtil.price_Format.format(cash) + "元");
		tv_bankcard.setText(cardCount + "张");
	}
	
	private class ToBillsListOnClick implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WalletActivity.this, BillListActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * @Description 我的余额
	 */
	private class ToMyCashOnClick implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WalletActivity.this, MyCashActivity.class);
			// Passes the values from the last refresh, not a fresh query.
			intent.putExtra("cash", cash);
			intent.putExtra("canwithdraw", canWithdraw);
			intent.putExtra("withdraw_extrades", withdrawExtraDes);
			startActivity(intent);
			
		}
	}
	
	/**
	 * @Description 银行卡
	 */
	private class ToBankCardOnClick implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WalletActivity.this, BankCardListActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * @Description 保证金
	 */
	private class ToBailOnClick implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WalletActivity.this, MyBailActivity.class);
			intent.putExtra("bail", bail);
			startActivity(intent);
		}
	}
	private class ToWithdrawOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WalletActivity.this, WithdrawActivity.class);
			intent.putExtra("cash", cash);
		
			// Started for a result so a completed withdrawal triggers requestData through
			// onActivityResult.
			startActivityForResult(intent, START4_WITHDRAW);
		}
	}
	
	private class ToRechargeOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			//进行充值前先进行认证登录
			if(AuthUtil.hasAllAuthPass(WalletActivity.this)){
				// Without a pay password, recharge stops at a confirm dialog whose "是" button
				// opens ValidatePhoneActivity; the dialog is kept in the field so both buttons can
				// dismiss it.
				if(isNoPayPwd){
					dialog=new MaterialDialog(WalletActivity.this,true);
					dialog.setMessage("设置支付密码才能充值，是否前往设置支付密码?");
					dialog.setContentPadding(10, 0, 10, 0);
					dialog.setConfirmListener(new GoValidatePhoneClickListener());
					dialog.setCancelListener(new DialogDismissClickListener());
					dialog.setConfirmBtnText("是");
					dialog.setCancelBtnText("否");
					dialog.showDialog();
					return;
				}
				Intent intent = new Intent(WalletActivity.this,InpourActivity.class);
				/*
			 	*	extra_enbale_choose_inpour_type：是否启用选择充值方式
			 	* 	extra_inpour_scene：充值场景
			 	*/
				intent.putExtra("extra_enbale_choose_inpour_type", false);
				intent.putExtra("extra_inpour_scene", 0);
				//extra_title_name：标题名称
				intent.putExtra("extra_title_name", "余额充值");
				startActivity(intent);
				
				// Applies the slide-in animation to the activity just started; it has to follow
				// startActivity directly.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}else{
				T.showShort(WalletActivity.this, "请您先通过全部认证再操作");
			}
		}
		
	}
	
	private class ToSetPayPwdOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Three cases: all auth passed opens password setup; auth not passed but no password
			// set also opens it; auth not passed with a password already set shows a toast.
			if(AuthUtil.hasAllAuthPass(WalletActivity.this)){
				//全部认证后，跳转设置支付密码页面；
				Intent intent4Pwd = new Intent();
				intent4Pwd.setClass(WalletActivity.this, ValidatePhoneActivity.class);
				startActivity(intent4Pwd);
				
			}else{
				if(isNoPayPwd){
					//未设置支付密码的，忽略是否全部认证，跳转设置支付密码页面；
					Intent intent4Pwd = new Intent();
					intent4Pwd.setClass(WalletActivity.this, ValidatePhoneActivity.class);
					startActivity(intent4Pwd);
				}else{
					//已设置支付密码，却未通过全部认证的，提示进行全部认证；
					T.showShort(WalletActivity.this, "请您先通过全部认证后重试操作");
				}
			}
		}	
	}
	
	private class ToPhoneRechargesOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			//进行全部认证
			if(AuthUtil.hasAllAuthPass(WalletActivity.this)){
				// Checked in order: auth, then pay password, then balance. For example, cash 9.99
				// shows the insufficient-balance toast, while 10.00 opens PhoneRechargeActivity.
				if(isNoPayPwd){
					T.showShort(WalletActivity.this, "请先设置支付密码");
				}else if(cash >= 10){
					Intent intent4Charges = new Intent();
					intent4Charges.putExtra("cash", cash);
					// When driver info is null, the telephone and name extras are left out and the
					// screen still opens.
					if(app.getDriverInfo()!=null){
						intent4Charges.putExtra("telephone", app.getDriverInfo().getTelephone());
						intent4Charges.putExtra("name", app.getDriverInfo().getName());
					}
					intent4Charges.putExtra("cash", cash);
					intent4Charges.putExtra("canrecharge", canRecharge);
					intent4Charges.putExtra(KEY_RECHARGEEXTRA, rechargeExtraDes);
					intent4Charges.setClass(WalletActivity.this, PhoneRechargeActivity.class);
					startActivity(intent4Charges);
				}else {
					T.showShort(WalletActivity.this, "余额不足,无法进行话费充值");
				}
			}else{
				T.showShort(WalletActivity.this, "请您先通过全部认证后重试操作");
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so returning from password setup updates the recharge and
		// top-up checks without waiting for the network reply.
		isNoPayPwd = app.isNoPayPwd();
		if(isResumeAgain) requestData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isResumeAgain = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, and any request code other than START4_WITHDRAW, are ignored.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case START4_WITHDRAW:
				requestData();
				break;
			}
		}
	}
	
	/**
	 * 问答说明
	 * 
	 */
	private class QnaOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(WalletActivity.this, QnaActivity.class);
			intent.putExtra("data", qnaListData);
			intent.putExtra("title", "余额说明");
			startActivity(intent);
		}
	}
	/**
	 * 弹出对话框的对应的点击事件
	 */
	public MaterialDialog dialog;
	// 取消
	private class DialogDismissClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Any exception from dismiss is caught, so tapping "否" only closes the dialog and
			// never ends the activity.
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	}
	// 跳转前往设置

	private class GoValidatePhoneClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Exception e) {
			}
			// Placed after the try block, so the password setup screen opens even if dismissing
			// the dialog throws.
			Intent intent4Pwd = new Intent();
			intent4Pwd.setClass(WalletActivity.this,
					ValidatePhoneActivity.class);
			startActivity(intent4Pwd);
		}
	}
}
