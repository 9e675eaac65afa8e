/*
 * Shows the driver's profile page: name, phone, claim badge, avatar, and the status of identity
 * and vehicle authentication, plus rows that open the edit-info, authentication, settings, FAQ and
 * about screens. refresh starts a GetMyInfoDetailsTask, and its reply arrives on
 * driverInfoHandler, which closes the progress UI and calls initData to redraw from the
 * application's shared DriverInfo. onResume either fetches (when the static isNeedRefresh flag is
 * set, which it then clears) or only redraws from the current data. A pull on the swipe layout, or
 * a RESULT_OK return from the edit or auth screens, also calls refresh. initView must run first,
 * since every later step writes to the views it looks up.
 */
package com.cyvonia.kzwlg.driverclient.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.more.AboutActivity;
import com.cyvonia.kzwlg.driverclient.more.FAQActivity;
import com.cyvonia.kzwlg.driverclient.more.ModifyInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.SoftSetActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.CrAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.IdAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.UploadCrPicActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.UploadIdPicActivity;
import com.cyvonia.kzwlg.driverclient.tasks.GetMyInfoDetailsTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.view.SuperSwipeRefreshLayout;
import com.cyvonia.util.UIUtil;

public class MeActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult refreshes on RESULT_OK for any of
	 * these three codes and ignores all others.
	 */
	private static final int FORRESULT_IDAUTH = 1003;
	private static final int FORRESULT_DRLICAUTH = 1004;
	private static final int FORRESUT_MODIFY = 1005;
	private TextView tv_name;
	private TextView tv_phone;
	private TextView tv_plano;
	private RelativeLayout rl_myInfo;
	private ImageView img_avatar;
	private ImageView img_fkp;
	private ImageView img_planoarrow;
	private ImageView vehicleAuthIcon;
	private ImageView idAuthIcon;
	private RelativeLayout rl_idAuth;
	private RelativeLayout rl_vehicleAuth;
	private RelativeLayout rl_settting;
	private RelativeLayout rl_FAQ;
	private RelativeLayout rl_about;
	private RelativeLayout topLayout;// 页面的最顶部
	private RelativeLayout topPaddingLayout; //最顶部的布局
	private SJYZApp app;
	private SharedPrefsUtils sharePre;
	private LayoutProportion layoutProportion;
	private ImageLoader mImageLoader;
	/**
	 * Static, so it is shared by all instances. While true, the next onResume fetches from the
	 * network with a progress dialog, then clears it; while false, onResume only redraws.
	 */
	public static boolean isNeedRefresh = true;
	private ProgressDialog progressDialog;// 加载正在进行框
	private MaterialDialog whiteDialog;
	private SuperSwipeRefreshLayout swipeRefreshLayout;
	private  ProgressBar progressBar;
	private  TextView textView;
	private  ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		sharePre = app.getSharedPrefs();
		initView();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		RelativeLayout rl_root=(RelativeLayout)findViewById(R.id.rootLayout);
		// Bottom padding and the heights below come from the app-wide LayoutProportion, so this
		// page scales with the same values as the rest of the app.
		rl_root.setPadding(0,0,0,app.getProportion().bottomH);
		topLayout = (RelativeLayout) findViewById(R.id.rl_top);
		topLayout.getLayoutParams().height = layoutProportion.topH;
		topPaddingLayout=(RelativeLayout)findViewById(R.id.rl_toppaddinglayout);
		// This spacer is twice bottomH tall until the first driver-info reply arrives, when
		// driverInfoHandler hides it for good.
		topPaddingLayout.getLayoutParams().height=layoutProportion.bottomH*2;

		rl_myInfo = (RelativeLayout) findViewById(R.id.rl_myInfo);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_fkp = (ImageView) findViewById(R.id.img_fkp);
		img_planoarrow = (ImageView) findViewById(R.id.img_planoarrow);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_plano = (TextView) findViewById(R.id.tv_plano);

		vehicleAuthIcon = (ImageView) findViewById(R.id.iv_vehicleAuthState);
		idAuthIcon = (ImageView) findViewById(R.id.iv_idAuthState);
		rl_idAuth = (RelativeLayout) findViewById(R.id.rl_identification);
		rl_vehicleAuth = (RelativeLayout) findViewById(R.id.rl_vehicleAuth);
		rl_settting = (RelativeLayout) findViewById(R.id.rl_settting);
		rl_FAQ = (RelativeLayout) findViewById(R.id.rl_FAQ);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		// 下拉刷新
		initFreshView();

		rl_myInfo.setOnClickListener(new ToUserInfo());
		rl_idAuth.setOnClickListener(new ToIdAuthOnClick());
		rl_vehicleAuth.setOnClickListener(new ToVehicleAuthOnClick());
		rl_settting.setOnClickListener(new ToSettingOnClick());
		rl_FAQ.setOnClickListener(new ToFAQOnClick());
		rl_about.setOnClickListener(new ToAboutOnClick());

	}
private void initFreshView(){
	// 找到这个控件
	swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
	int headLayoutId = R.layout.layout_head;
	// Inflated with no parent because setHeaderView attaches it; progressBar, textView and
	// imageView keep references so the listener below can switch the header between its arrow and
	// spinner states.
	View child = LayoutInflater.from(swipeRefreshLayout.getContext()).inflate(headLayoutId, null);
	progressBar=(ProgressBar)child.findViewById(R.id.pb_view);
	textView=(TextView)child.findViewById(R.id.text_view);
	textView.setText("下拉刷新");
	imageView=(ImageView)child.findViewById(R.id.image_view);
	imageView.setVisibility(View.VISIBLE);
	imageView.setImageResource(R.drawable.down_arrow);
	progressBar.setVisibility(View.GONE);
	swipeRefreshLayout.setHeaderView(child);
	//设置刷新监听器
	swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
		@Override
		public void onRefresh() {
			//刷新时调用
            textView.setText("正在刷新");
            // A pull-triggered refresh passes false, so no progress dialog is shown because the
            // header spinner already shows progress; driverInfoHandler later hides that spinner
            // and stops refreshing.
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
			//访问网络数据
			refresh(false);
		}

		@Override
		public void onPullDistance(int distance) {
			//拉动距离

		}

		@Override
		public void onPullEnable(boolean enable) {
			//拉到可以刷新时的状态
			textView.setText(enable ? "松开刷新" : "下拉刷新");
			// enable is true once the pull is far enough to trigger a refresh on release; the
			// label switches, and the arrow is shown again in case a previous refresh hid it.
			imageView.setVisibility(View.VISIBLE);
		}
	});
}
	private void initData() {

		// With DriverInfo loaded, every field comes from it; otherwise only the name and phone
		// cached in shared preferences are shown.
		if (app.getDriverInfo() != null) {
			tv_name.setText(app.getDriverInfo().getName());
			tv_phone.setText(app.getDriverInfo().getTelephone());
			if (app.getDriverInfo().isHasClaim()) {
				img_fkp.setVisibility(View.VISIBLE);
			}else {
				img_fkp.setVisibility(View.GONE);
			}
			showAuthInfo(app.getDriverInfo());
			// Only identity states 2 and 3 load an avatar, using the picture's file id. If either
			// bean is missing, the avatar view keeps whatever it last showed. All other states
			// reset it to the default image.
			if(app.getDriverInfo().getIdentityState() == 2||app.getDriverInfo().getIdentityState() == 3) {
				if (app.getDriverInfo().getIdinfoBean() != null&&app.getDriverInfo().getIdinfoBean().getAvatarpic()!=null) {
					mImageLoader = new ImageLoader(this);
					mImageLoader.loadImage(app.getDriverInfo().getIdinfoBean().getAvatarpic().getFid(),img_avatar);

				}
			}
			else{
				img_avatar.setImageResource(R.drawable.default_avatar_me);
			}
		} else {
			// Fallback with no DriverInfo: the phone is shown only together with a non-empty
			// cached name, and an empty cached phone clears the text. An empty name hides the
			// phone view.
			if (!TextUtils.isEmpty(sharePre.getValuesByKey("name"))) {
				if (tv_name != null) {
					tv_name.setText(sharePre.getValuesByKey("name"));
					tv_name.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(sharePre.getValuesByKey("telephone"))) {
						tv_phone.setText("");
					} else {
						tv_phone.setText(sharePre.getValuesByKey("telephone"));
					}
				}
			} else {
				tv_phone.setVisibility(View.GONE);
			}
		}

	}

	//个人信息请求的回调
	private Handler driverInfoHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Runs for every reply whether it succeeded or failed, so the progress dialog, the
			// pull spinner and the spacer are always cleared. A null DriverInfo afterwards is
			// treated as a failed request.
			Helper.hideProgress(progressDialog, MeActivity.this);
			swipeRefreshLayout.setRefreshing(false);
			progressBar.setVisibility(View.GONE);
			topPaddingLayout.setVisibility(View.GONE);
			if (app.getDriverInfo() != null) {
				initData();
			} else {
				T.showShort(MeActivity.this, "个人信息请求失败");
			}

			return true;
		}
	});

	private class ToUserInfo implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(MeActivity.this, ModifyInfoActivity.class);
			startActivityForResult(intent, FORRESUT_MODIFY);
		}

	}

	private class ToIdAuthOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Both auth rows need DriverInfo to choose a screen; without it the user is told to
			// pull down to reload.
			if (app.getDriverInfo() == null) {
				T.showShort(MeActivity.this, "个人信息异常，请下拉刷新个人信息");
				return;
			}
			// Identity state 0 opens the first upload; 1 (under review) only shows the hotline
			// dialog; any other value, for example 2 or -1, opens the info screen. Both screens
			// report back under FORRESULT_IDAUTH.
			if (app.getDriverInfo().getIdentityState() == 0) {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, UploadIdPicActivity.class);
				intent.putExtra("type", "firstupload");
				startActivityForResult(intent, FORRESULT_IDAUTH);
			} else {
				if (app.getDriverInfo().getIdentityState() == 1) {
					showAwaitingAuthDialog("您的身份认证正在审核中，请耐心等待。如需帮助，请联系客服。");
				} else {
					Intent intent = new Intent();
					intent.setClass(MeActivity.this, IdAuthInfoActivity.class);
					startActivityForResult(intent, FORRESULT_IDAUTH);
				}
			}

		}

	}

	private class ToVehicleAuthOnClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (app.getDriverInfo() == null) {
				T.showShort(MeActivity.this, "个人信息异常，请下拉刷新个人信息");
				return;
			}
			// Same state rules as the identity row: 0 uploads, 1 shows the review dialog, and
			// every other value opens the vehicle licence info screen under FORRESULT_DRLICAUTH.
			if (app.getDriverInfo().getVehiclelicState() == 0) {
				Intent intent = new Intent();
				intent.putExtra("type", "firstupload");
				intent.setClass(MeActivity.this, UploadCrPicActivity.class);
				startActivityForResult(intent, FORRESULT_DRLICAUTH);
			} else if (app.getDriverInfo().getVehiclelicState() == 1) {
				showAwaitingAuthDialog("您的车辆认证正在审核中，请耐心等待。如需帮助，请联系客服。");
			} else {
				Intent intent = new Intent();
				intent.setClass(MeActivity.this, CrAuthInfoActivity.class);
				startActivityForResult(intent, FORRESULT_DRLICAUTH);
			}

		}

	}

	private class ToSettingOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MeActivity.this, SoftSetActivity.class);
			startActivity(intent);
		}

	}

	private class ToFAQOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MeActivity.this, FAQActivity.class);
			startActivity(intent);
		}

	}

	private class ToAboutOnClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(MeActivity.this, AboutActivity.class);
			startActivity(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed returns leave the page as it is; an OK from any tracked screen
		// reloads with a dialog, because the server-side state may have changed.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case FORRESULT_DRLICAUTH:
					refresh(true);
					break;
				case FORRESULT_IDAUTH:
					refresh(true);
					break;
				case FORRESUT_MODIFY:
					refresh(true);
					break;
				default:
					break;
			}
		}
	}

	public void refresh(boolean isShowProgress) {
		if (isShowProgress) {
			// Helper.showProgress is given the current dialog and its result is stored back, so
			// driverInfoHandler can hide the same instance.
			progressDialog = Helper.showProgress(this, progressDialog,
					"正在获取数据，请稍候...", false);
		}
		new GetMyInfoDetailsTask(this, driverInfoHandler, null).exe();

	}

	/**
	 * 显示证件信息
	 *
	 * @param dinfo
	 */
	private void showAuthInfo(DriverInfo dinfo) {
		// Identity icon: 2 verified, 0 not verified, -1 rejected, 3 expired; any other value,
		// including 1, shows the under-review icon.
		int idAuthState = dinfo.getIdentityState();
		int crLicAuthType = dinfo.getVehiclelicState();
		if (idAuthState == 2) {
			idAuthIcon.setImageResource(R.drawable.auth_icon_yrz);
		} else if (idAuthState == 0) {
			idAuthIcon.setImageResource(R.drawable.auth_icon_wrz);
		} else if (idAuthState == -1) {
			idAuthIcon.setImageResource(R.drawable.auth_icon_wtg);
		}else if (idAuthState == 3) {
			idAuthIcon.setImageResource(R.drawable.auth_icon_ygq);
		} else {
			idAuthIcon.setImageResource(R.drawable.auth_icon_shz);
		}

		// Vehicle state 2 swaps the status icon for the plate number and its arrow. Each of -1, 0,
		// 1 and 3 shows an icon and hides the plate. Any other value leaves all three views
		// unchanged.
		switch (crLicAuthType) {
			case -1:// 未通过
				vehicleAuthIcon.setImageResource(R.drawable.auth_icon_wtg);
				vehicleAuthIcon.setVisibility(View.VISIBLE);
				tv_plano.setVisibility(View.GONE);
				img_planoarrow.setVisibility(View.GONE);
				break;
			case 0:// 未认证
				vehicleAuthIcon.setImageResource(R.drawable.auth_icon_wrz);
				vehicleAuthIcon.setVisibility(View.VISIBLE);
				tv_plano.setVisibility(View.GONE);
				img_planoarrow.setVisibility(View.GONE);
				break;
			case 1:// 审核中
				vehicleAuthIcon.setImageResource(R.drawable.auth_icon_shz);
				vehicleAuthIcon.setVisibility(View.VISIBLE);
				tv_plano.setVisibility(View.GONE);
				img_planoarrow.setVisibility(View.GONE);
				break;
			case 2:// 通过
				vehicleAuthIcon.setVisibility(View.GONE);
				tv_plano.setText(dinfo.getVehicle().getPlateNo());
				tv_plano.setVisibility(View.VISIBLE);
				img_planoarrow.setVisibility(View.VISIBLE);
				break;
			case 3:// 已过期
				vehicleAuthIcon.setImageResource(R.drawable.auth_icon_ygq);
				vehicleAuthIcon.setVisibility(View.VISIBLE);
				tv_plano.setVisibility(View.GONE);
				img_planoarrow.setVisibility(View.GONE);
			default:
				break;
		}
	}

	/**
	 * 待审核(审核中状态) 弹出提示框，可拨打客服电话
	 */
	private void showAwaitingAuthDialog(String msg) {
		// A new dialog is built on every call and stored in whiteDialog so the cancel listener can
		// dismiss that instance.
		whiteDialog = new MaterialDialog(MeActivity.this, false);
		whiteDialog.setTitle("提示信息");
		whiteDialog.setMessage(msg);
		whiteDialog.setConfirmBtnText("拨打电话");
		whiteDialog.setCancelBtnText("暂不联系");
		whiteDialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hotline number comes from a string resource, so changing it needs no code
				// change.
				UIUtil.dial(MeActivity.this, getResources().getString(R.string.hotlineNumber));
			}
		});
		whiteDialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				whiteDialog.dismiss();
			}
		});
		whiteDialog.showDialog();
	}

	@Override
	protected void onResume() {
		// On the first resume the flag's default of true forces a fetch with a dialog. Later
		// resumes redraw from the data already held, unless other code has set the flag back to
		// true.
		if (isNeedRefresh) {
			refresh(true);
			isNeedRefresh = false;
		} else {
			initData();
		}
		super.onResume();
	}

}
