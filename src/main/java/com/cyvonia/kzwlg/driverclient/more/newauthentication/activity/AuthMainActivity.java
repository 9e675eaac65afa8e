/*
 * Shows the driver's identity, driving-licence and vehicle-licence verification states on one
 * screen and sends each tap to the matching upload or detail screen. Each onResume shows a
 * blocking progress dialog and starts GetAuthInfoTask with the handler. Message 110 carries the
 * three beans and a server time, which refresh the icons, click listeners and tip text. Message
 * 111 hides the dialog, and 13715 shows a toast. The listeners pass on whatever beans the last 110
 * reply stored in the fields. Upload steps are gated in order: identity, then driving licence,
 * then vehicle licence. Back, by key or title arrow, reports RESULT_OK only after at least one
 * successful reply.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.DriverLicInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.IdAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.bean.VehicleLicInfoBean;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.task.GetAuthInfoTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

public class AuthMainActivity extends Activity {
	private ImageView img_id;
	private ImageView img_dr;
	private ImageView img_cr;
	private TextView tv_tips;
	private RelativeLayout idAuthLayout;
	private RelativeLayout drAuthLayout;
	private RelativeLayout crAuthLayout;
	private ProgressDialog progressDialog;
	private SJYZApp app;
	private IdInfoBean idInfoBean = new IdInfoBean();
	private DriverLicInfoBean driverlicinfoBean = new DriverLicInfoBean();
	private VehicleLicInfoBean vehiclelicinfoBean = new VehicleLicInfoBean();
	/**
	 * Overwritten by every 110 reply from its "time" value; being public static, it stays readable
	 * from other classes after this screen finishes.
	 */
	public static long serverTime;
	/**
	 * The upload and detail screens for one document share the same request code. The status
	 * refresh after returning comes from onResume fetching again, not from result handling.
	 */
	private static final int FORRESULT_ID = 10001;
	private static final int FORRESULT_DR = 10002;
	private static final int FORRESULT_CR = 10003;
	private LayoutProportion layoutProportion;
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	/**
	 * Set on the first 110 reply and never cleared; doFinish uses it to choose the result code.
	 */
	private boolean isRequestSuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_new);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		progressDialog = new ProgressDialog(AuthMainActivity.this);
		// Not cancelable, so the user cannot dismiss it; only message 111 hides it.
		progressDialog.setCancelable(false);
		initView();
	}

	@Override
	protected void onResume() {
		// onResume runs on first display and again on each return from a screen this activity
		// started, so the states are fetched fresh every time.
		progressDialog.setMessage("请求中..");
		progressDialog.show();
		new GetAuthInfoTask(AuthMainActivity.this, handler, null).exe(0);
		super.onResume();
	}

	/**
	 * 根据身份信息更新页面显示
	 * 
	 * @param idBean
	 */
	private void initIdInfoByData(IdInfoBean idBean) {
		// Without driver info on the app object, the bean is kept only in this screen's field.
		if (app.getDriverInfo() != null) {
			app.getDriverInfo().setIdinfoBean(idBean);
		}
		idInfoBean = idBean;
		// State values outside -1..3 change neither the icon nor the listener, so before any valid
		// state arrives a tap on the row does nothing. A rejected or expired state opens the
		// detail screen, and an unverified state opens the upload screen directly.
		switch (idInfoBean.getIdentitystate()) {
		case -1:// 未通过
			img_id.setBackgroundResource(R.drawable.sfz_wtg);
			idAuthLayout.setOnClickListener(new GoIdAuthInfoListener());
			break;
		case 0:// 未认证
			img_id.setBackgroundResource(R.drawable.sfz_wrz);
			idAuthLayout.setOnClickListener(new GoUpLoadIdPicListener());
			break;
		case 1:// 审核中
			img_id.setBackgroundResource(R.drawable.sfz_shz);
			// While under review, a bean with no number opens the upload screen instead of the
			// detail screen.
			if (TextUtils.isEmpty(idBean.getNum())) {
				idAuthLayout.setOnClickListener(new GoUpLoadIdPicListener());
			} else {
				idAuthLayout.setOnClickListener(new GoIdAuthInfoListener());
			}
			break;
		case 2:// 通过审核
			img_id.setBackgroundResource(R.drawable.sfz_tgsh);
			idAuthLayout.setOnClickListener(new GoIdAuthInfoListener());
			break;
		case 3:// 已过期
			img_id.setBackgroundResource(R.drawable.sfz_wrz);
			idAuthLayout.setOnClickListener(new GoIdAuthInfoListener());
			break;
		}
	}

	/**
	 * 根据驾驶证信息更新页面显示
	 * 
	 * @param drBean
	 */
	private void initDrInfoByData(DriverLicInfoBean drBean) {
		if (app.getDriverInfo() != null) {
			app.getDriverInfo().setDriverlicinfoBean(drBean);
		}
		driverlicinfoBean = drBean;
		// Same mapping as the identity row: 0 goes to upload, and -1, 2 and 3 go to the detail
		// screen.
		switch (driverlicinfoBean.getDriverlicstate()) {
		case -1:
			img_dr.setBackgroundResource(R.drawable.jsz_wtg);
			drAuthLayout.setOnClickListener(new GoDrAuthInfoListener());
			break;
		case 0:
			img_dr.setBackgroundResource(R.drawable.jsz_wrz);
			drAuthLayout.setOnClickListener(new GoUpLoadDrPicListener());
			break;
		case 1:
			img_dr.setBackgroundResource(R.drawable.jsz_shz);
			if (TextUtils.isEmpty(drBean.getNum())) {
				drAuthLayout.setOnClickListener(new GoUpLoadDrPicListener());
			} else {
				drAuthLayout.setOnClickListener(new GoDrAuthInfoListener());
			}
			break;
		case 2:
			drAuthLayout.setOnClickListener(new GoDrAuthInfoListener());
			img_dr.setBackgroundResource(R.drawable.sfz_tgsh);
			break;
		case 3:
			drAuthLayout.setOnClickListener(new GoDrAuthInfoListener());
			img_dr.setBackgroundResource(R.drawable.jsz_wrz);
			break;
		}
	}

	/**
	 * 根据行驶证信息更新页面显示
	 * 
	 * @param vehicleBean
	 */
	private void initCrInfoByData(VehicleLicInfoBean vehicleBean) {
		if (app.getDriverInfo() != null) {
			app.getDriverInfo().setVehiclelicinfoBean(vehicleBean);
		}
		vehiclelicinfoBean = vehicleBean;
		switch (vehiclelicinfoBean.getVehiclelicstate()) {
		case -1:
			img_cr.setBackgroundResource(R.drawable.xsz_wtg);
			crAuthLayout.setOnClickListener(new GoCrAuthInfoListener());
			break;
		case 0:
			img_cr.setBackgroundResource(R.drawable.xsz_wrz);
			crAuthLayout.setOnClickListener(new GoUpLoadCrPicListener());
			break;
		case 1:
			img_cr.setBackgroundResource(R.drawable.xsz_shz);
			// The vehicle row decides by VIN rather than by a number field.
			if (TextUtils.isEmpty(vehicleBean.getVin())) {
				crAuthLayout.setOnClickListener(new GoUpLoadCrPicListener());
			} else {
				crAuthLayout.setOnClickListener(new GoCrAuthInfoListener());
			}
			break;
		case 2:
			img_cr.setBackgroundResource(R.drawable.xsz_tgsh);
			crAuthLayout.setOnClickListener(new GoCrAuthInfoListener());
			break;
		case 3:
			crAuthLayout.setOnClickListener(new GoCrAuthInfoListener());
			img_cr.setBackgroundResource(R.drawable.xsz_wrz);
			break;
		}
	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// Title and icon sizes come from the app's shared proportion object, not from fixed layout
		// values.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		idAuthLayout = (RelativeLayout) findViewById(R.id.idAuthLayout);
		drAuthLayout = (RelativeLayout) findViewById(R.id.drAuthLayout);
		crAuthLayout = (RelativeLayout) findViewById(R.id.clAuthLayout);
		img_id = (ImageView) findViewById(R.id.img_idicon);
		img_dr = (ImageView) findViewById(R.id.img_dricon);
		img_cr = (ImageView) findViewById(R.id.img_clicon);
		img_id.getLayoutParams().height = layoutProportion.authIconH;
		img_dr.getLayoutParams().height = layoutProportion.authIconH;
		img_cr.getLayoutParams().height = layoutProportion.authIconH;
		img_id.getLayoutParams().width = layoutProportion.authIconW;
		img_dr.getLayoutParams().width = layoutProportion.authIconW;
		img_cr.getLayoutParams().width = layoutProportion.authIconW;
	}

	/**
	 * Created during construction on the main thread, so the callbacks run there and may touch
	 * views. Returning true marks every message as handled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				isRequestSuccess = true;
				Bundle bundle = msg.getData();
				IdInfoBean idBean = (IdInfoBean) bundle
						.getSerializable("identityinfo");
				DriverLicInfoBean drBean = (DriverLicInfoBean) bundle
						.getSerializable("driverlicinfo");
				VehicleLicInfoBean vehicleBean = (VehicleLicInfoBean) bundle
						.getSerializable("vehiclelicinfo");
				serverTime = bundle.getLong("time");
				// 刷新
				initIdInfoByData(idBean);
				initDrInfoByData(drBean);
				initCrInfoByData(vehicleBean);

				/**
				 * 提示信息显示逻辑
				 */
				if (idBean.getIdentitystate() == 0
						&& drBean.getDriverlicstate() == 0
						&& vehicleBean.getVehiclelicstate() == 0) {
					// The tip rules run in order, and the first match breaks out. States (id, dr,
					// vehicle) = (2,0,0) fall through to "can do driving licence". (2,1,0) gives
					// "can do vehicle licence". (2,2,2) gives "all passed". (1,2,3) contains no
					// -1, so it gives "under review". (0,-1,x) already matches the second rule.
					tv_tips.setText("您还未进行认证,请先进行身份认证");
					break;
				}
				if (idBean.getIdentitystate() == 0
						&& drBean.getDriverlicstate() != 0) {
					tv_tips.setText("现在可进行身份认证");
					break;
				}
				if (idBean.getIdentitystate() != 0
						&& drBean.getDriverlicstate() == 0
						&& vehicleBean.getVehiclelicstate() == 0) {
					tv_tips.setText("现在可进行驾驶证认证");
					break;
				}
				if (idBean.getIdentitystate() != 0
						&& drBean.getDriverlicstate() != 0
						&& vehicleBean.getVehiclelicstate() == 0) {
					tv_tips.setText("现在可进行行驶证认证");
					break;
				}
				if (idBean.getIdentitystate() == 2
						&& drBean.getDriverlicstate() == 2
						&& vehicleBean.getVehiclelicstate() == 2) {
					tv_tips.setText("您已通过全部认证");
					break;
				}
				if (idBean.getIdentitystate() != -1
						&& drBean.getDriverlicstate() != -1
						&& vehicleBean.getVehiclelicstate() != -1) {
					tv_tips.setText("您的认证正在审核中");
					break;
				}
				// Reached only when at least one state is -1 and no earlier rule matched.
				tv_tips.setText("您的认证未通过,请重新认证");
				break;
			case 111:
				Helper.hideProgress(progressDialog, AuthMainActivity.this);
				break;
			case 13715:
				// For this message, obj carries the text to show as a String.
				T.showShort(AuthMainActivity.this, (String) msg.obj);
				break;
			}
			return true;
		}
	});

	/**
	 * Identity upload has no prerequisite and is marked as a first upload.
	 */
	private class GoUpLoadIdPicListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AuthMainActivity.this,
					UploadIdPicActivity.class);
			intent.putExtra("type", "firstupload");
			intent.putExtra("identityinfo", idInfoBean);
			startActivityForResult(intent, FORRESULT_ID);

		}

	}

	/**
	 * Blocks the driving-licence upload while identity is still unverified (state 0). Any other
	 * identity state, including rejected, lets it through.
	 */
	private class GoUpLoadDrPicListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (idInfoBean.getIdentitystate() == 0) {
				T.showShort(AuthMainActivity.this, "请先进行身份认证");
			} else {
				Intent intent = new Intent(AuthMainActivity.this,
						UploadDrPicActivity.class);
				intent.putExtra("driverlicinfo", driverlicinfoBean);
				startActivityForResult(intent, FORRESULT_DR);
			}
		}

	}

	/**
	 * Identity is checked before driving licence, so when both are unverified the user is told to
	 * do identity first.
	 */
	private class GoUpLoadCrPicListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (idInfoBean.getIdentitystate() == 0) {
				T.showShort(AuthMainActivity.this, "请先进行身份认证");
			} else if (driverlicinfoBean.getDriverlicstate() == 0) {
				T.showShort(AuthMainActivity.this, "请先进行驾驶证认证");
			} else {
				Intent intent = new Intent(AuthMainActivity.this,
						UploadCrPicActivity.class);
				intent.putExtra("type", "firstupload");
				intent.putExtra("vehiclelicinfo", vehiclelicinfoBean);
				startActivityForResult(intent, FORRESULT_CR);
			}
		}

	}

	/**
	 * The detail screens receive the bean from the latest reply and reuse the upload request
	 * codes.
	 */
	private class GoIdAuthInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AuthMainActivity.this,
					IdAuthInfoActivity.class);
			intent.putExtra("identityinfo", idInfoBean);
			startActivityForResult(intent, FORRESULT_ID);

		}

	}

	private class GoDrAuthInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AuthMainActivity.this,
					DrAuthInfoActivity.class);
			intent.putExtra("driverlicinfo", driverlicinfoBean);
			startActivityForResult(intent, FORRESULT_DR);

		}

	}

	private class GoCrAuthInfoListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AuthMainActivity.this,
					CrAuthInfoActivity.class);
			intent.putExtra("vehiclelicinfo", vehiclelicinfoBean);
			startActivityForResult(intent, FORRESULT_CR);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; key-repeat events and other keys go to the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			doFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void doFinish() {
		// Without a successful reply, the result stays the Activity default, RESULT_CANCELED.
		if(isRequestSuccess){
			setResult(RESULT_OK);
		}
		this.finish();
	}
}
