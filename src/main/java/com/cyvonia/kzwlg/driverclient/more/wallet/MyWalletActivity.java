/*
 * Shows the driver's wallet summary and opens a detail screen for each row. onCreate wires the
 * views and starts GetMyWalletTask; its REFRESH_DATA message fills the value fields and redraws
 * the text. In parallel it runs GetMyInfoDetailsTask behind a second dialog, which
 * driverInfoHandler closes on any reply. The click listeners pass the current values as extras, so
 * a row tapped before the first refresh sends the defaults. Returning to the screen after it was
 * paused fetches the wallet again.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet;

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
import com.cyvonia.kzwlg.driverclient.more.newauthentication.AuthUtil;
import com.cyvonia.kzwlg.driverclient.more.wallet.task.GetMyWalletTask;
import com.cyvonia.kzwlg.driverclient.tasks.GetMyInfoDetailsTask;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;

public class MyWalletActivity extends Activity {

	/**
	 * These keys are used both to read the extra descriptions from the wallet message bundle and
	 * to forward them as intent extras to the recharge and cash screens.
	 */
	public static final String KEY_RECHARGEEXTRA = "recharge_extrades";
	public static final String KEY_WITHDRAWEXTRA = "withdraw_extrades";
	private ImageView img_titleback;
	private RelativeLayout titleLayout;

	private RelativeLayout rl_cash, rl_bail, rl_score, rl_bankcard, rl_coupon,
			rl_reward, rl_phoneRecharges, rl_paypwd;

	private TextView tv_bankcard, tv_cash, tv_bail, tv_coupon_count, tv_score,
			tv_reward, tv_bills;

	/**
	 * These values are filled by REFRESH_DATA; until then they keep their initial values, so cash
	 * is 0.0 and the counts are 0.
	 */
	protected double cash = 0.00;
	protected int score;
    protected double bail;
	protected double reward;
	protected int cashCoupon;
    protected int cardCount;
    protected int couponCount;
    protected boolean canRecharge;
    protected String rechargeExtraDes;
    protected boolean canWithdraw;
    protected String withdrawExtraDes;

	/**
	 * Set in onPause so onResume can tell a return to the screen from the first start, which
	 * onCreate already covers with its own request.
	 */
	private boolean isResumeAgain;


	private SJYZApp app;
	private LayoutProportion layoutProportion;
	public SharedPrefsUtils sharedPrefs;
	private ProgressDialog progressDialog;
	public  boolean isNoPayPwd;
	private ProgressDialog getDetailsDialog;

	public static final int REFRESH_DATA = 1;
	public static final int STOP_PROGRESS = 2;
	public static final int DEVICE_ERROR = 3;
	/**
	 * Built during construction on the main thread, so its callback runs on the UI thread and may
	 * update views. Returning false lets the base Handler.handleMessage run as well.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				Bundle data = msg.getData();
			    cash = data.getDouble("cash");
			    score = data.getInt("score");
			    bail = data.getDouble("bail");
				reward = data.getDouble("reward");
				cashCoupon = data.getInt("cashcoupon");
				isNoPayPwd = app.isNoPayPwd();
				cardCount=data.getInt("bankcardcount");
				couponCount=data.getInt("couponcount");

				// A missing recharge or withdraw flag defaults to true, so both actions stay
				// allowed unless the bundle says otherwise.
				canRecharge = data.getBoolean("canrecharge",true);
				rechargeExtraDes = data.getString(KEY_RECHARGEEXTRA);
				canWithdraw = data.getBoolean("canwithdraw",true);
				withdrawExtraDes = data.getString(KEY_WITHDRAWEXTRA);
				refreshData();
				break;
			// Within this class, only STOP_PROGRESS hides the progressDialog that requestData
			// shows.
			case STOP_PROGRESS:
				Helper.hideProgress(progressDialog, MyWalletActivity.this);
				break;
			// 13715 carries the text to show in obj; a null obj shows nothing.
			case 13715:
				if (msg.obj != null) {
					T.showShort(MyWalletActivity.this, msg.obj.toString());
				}
				break;
			}
			return false;
		};
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		sharedPrefs = app.getSharedPrefs();
		initView();
		requestData();

		// This dialog is kept separate from progressDialog, which the wallet request controls, so
		// each request closes only its own dialog.
		getDetailsDialog = Helper.showProgress(MyWalletActivity.this,
				getDetailsDialog, "正在获取数据，请稍候...", false);
		new GetMyInfoDetailsTask(this, driverInfoHandler, null).exe();// 获取信息
	}

	private void initView() {
		// 初始化progressDialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中..");
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		// The title height comes from the app-wide LayoutProportion rather than from the layout
		// file.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		

		rl_cash = (RelativeLayout) findViewById(R.id.rl_cash);
		rl_bankcard = (RelativeLayout) findViewById(R.id.rl_bankcard);
		rl_bail = (RelativeLayout) findViewById(R.id.rl_bail);
		rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
		rl_score = (RelativeLayout) findViewById(R.id.rl_score);
		rl_reward = (RelativeLayout) findViewById(R.id.rl_reward);
		rl_phoneRecharges = (RelativeLayout) findViewById(R.id.rl_phoneRecharges);
		rl_paypwd = (RelativeLayout) findViewById(R.id.rl_paypwd);
		
		
		

		tv_bills = (TextView) findViewById(R.id.tv_bills);//明细
		tv_cash = (TextView) findViewById(R.id.tv_cash);
		tv_bankcard = (TextView) findViewById(R.id.tv_bankcard);
		tv_bail = (TextView) findViewById(R.id.tv_bail);
		tv_coupon_count = (TextView) findViewById(R.id.tv_coupon_count);
		tv_score = (TextView) findViewById(R.id.tv_score_count);
		tv_reward = (TextView) findViewById(R.id.tv_reward);

		
		
		tv_bills.setOnClickListener(new ToBillsListOnClick());
		rl_cash.setOnClickListener(new ToMyCashOnClick());
		rl_bankcard.setOnClickListener(new ToBankCardOnClick());
		rl_bail.setOnClickListener(new ToBailOnClick());
		rl_coupon.setOnClickListener(new ToCouponOnClick());
		rl_score.setOnClickListener(new ToScoreOnClick());
		rl_reward.setOnClickListener(new ToRewardOnClick());
		rl_phoneRecharges.setOnClickListener(new ToPhoneRechargesOnClick());
		rl_paypwd.setOnClickListener(new ToSetPayPwdOnClick());
	}

	private void requestData() {
		// 显示进度条
		progressDialog.show();

		new GetMyWalletTask(MyWalletActivity.this, mHandler, null)
				.execute(app.getDeviceId_2());
	}

	/**
	 * Amounts are formatted with price_Format and counts are shown as plain integers. The reward
	 * row hides when Helper.isZero(reward) holds. For example, reward 0.0 hides it, while reward
	 * 5.0 with cashCoupon 2 shows 2张, because the count comes from cashCoupon, not reward.
	 */
	private void refreshData() {
		
		tv_cash.setText(DecimalFormatUtil.price_Format.format(cash)+"元");
		tv_bankcard.setText(cardCount+"张");
		tv_bail.setText(DecimalFormatUtil.price_Format.format(bail) + "元");
		tv_coupon_count.setText(couponCount+"张");
		tv_score.setText(score + "分");
		if (Helper.isZero(reward)) {
			rl_reward.setVisibility(View.GONE);
		} else {
			rl_reward.setVisibility(View.VISIBLE);
			tv_reward.setText(cashCoupon+"张");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is re-read on every resume, so returning from another screen picks up the app's
		// current pay-password state.
		isNoPayPwd = app.isNoPayPwd();
		if (isResumeAgain) {
			requestData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumeAgain = true;
	}

	/**
	 * 账单列表
	 */
	private class ToBillsListOnClick implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyWalletActivity.this, BillListActivity.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * 我的余额
	 */
	private class ToMyCashOnClick implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyWalletActivity.this, MyCashActivity.class);
			intent.putExtra("cash", cash);
			intent.putExtra("canwithdraw", canWithdraw);
			intent.putExtra(KEY_WITHDRAWEXTRA, withdrawExtraDes);
			startActivity(intent);
		}
    }
	
	/**
	 * 银行卡
	 */
	private class ToBankCardOnClick implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyWalletActivity.this, BankCardListActivity.class);
			startActivity(intent);
		}
    }
   

	/**
	 * 保证金
	 */
	private class ToBailOnClick implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyWalletActivity.this, MyBailActivity.class);
			intent.putExtra("bail", bail);
			startActivity(intent);
		}
	}

	/**
	 * 积分
	 */
	private class ToScoreOnClick implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyWalletActivity.this, MyScoreActivity.class);
			intent.putExtra("score", score);
			startActivity(intent);
		}
	}
	
	
	/**
	 * 优惠劵
	 */
	private class ToCouponOnClick implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyWalletActivity.this, CouponListActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 现金劵
	 */
	private class ToRewardOnClick implements OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyWalletActivity.this, CashCouponActivity.class);
			intent.putExtra("cashcoupon", cashCoupon);
			startActivity(intent);
		}
	}
	
	/**
	 * 话费充值
	 */
	private class ToPhoneRechargesOnClick implements OnClickListener {

		/**
		 * Three checks run in order: all authentication passed, a payment password set, then cash
		 * of at least 10. For example, cash 9.5 with both earlier checks passed shows the
		 * insufficient-balance toast.
		 */
		public void onClick(View v) {
			boolean hasAuth = AuthUtil.hasAllAuthPass(MyWalletActivity.this);
			if (hasAuth) {
				if (isNoPayPwd) {
					T.showShort(MyWalletActivity.this, "请先设置支付密码");
				}else{
					if (cash >=10) {
						Intent intent4Charges = new Intent();
						intent4Charges.putExtra("cash", cash);
						// Telephone and name are added only when the app already holds a
						// DriverInfo, such as one stored by GetMyInfoTask.
						if (app.getDriverInfo()!=null) {
							intent4Charges.putExtra("telephone",
									app.getDriverInfo().getTelephone());
							intent4Charges.putExtra("name",
									app.getDriverInfo().getName());
						}
						intent4Charges.putExtra("cash", cash);
						intent4Charges.putExtra("cancharge", canRecharge);
						intent4Charges.putExtra(KEY_RECHARGEEXTRA, rechargeExtraDes);
						intent4Charges.setClass(MyWalletActivity.this,
								PhoneRechargeActivity.class);
						startActivity(intent4Charges);
					}else {
						T.showShort(MyWalletActivity.this, "余额不足,无法进行话费充值");
					}
				}
			}else {
				T.showShort(MyWalletActivity.this, "请您先进行身份认证");
			}
		}
	}
	
	/**
	 * 支付密码
	 */
	private class ToSetPayPwdOnClick implements OnClickListener {

		/**
		 * Phone validation opens when authentication has fully passed, or when no payment password
		 * is set even without authentication. Only an unauthenticated user who already has a
		 * password is refused.
		 */
		public void onClick(View v) {
			boolean hasAuth = AuthUtil.hasAllAuthPass(MyWalletActivity.this);
			if (hasAuth) {
				// 已通过身份认证，直接跳转到操作界面
				Intent intent4Pwd = new Intent();
				intent4Pwd.setClass(MyWalletActivity.this,
						ValidatePhoneActivity.class);
				startActivity(intent4Pwd);
			} else if (isNoPayPwd) {
				// 未设置支付密码，直接跳转
				Intent intent4Pwd = new Intent();
				intent4Pwd.setClass(MyWalletActivity.this,
						ValidatePhoneActivity.class);
				startActivity(intent4Pwd);
			} else {// 未通过身份认证
				T.showShort(MyWalletActivity.this, "请您先进行身份认证");
			}
		}
	}
	
	/**
	 * Hides the details dialog on any message, whatever its what code, and returns true so the
	 * base Handler.handleMessage is skipped.
	 */
	private Handler driverInfoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message arg0) {
			Helper.hideProgress(getDetailsDialog, MyWalletActivity.this);
			return true;
		}
	});

}
