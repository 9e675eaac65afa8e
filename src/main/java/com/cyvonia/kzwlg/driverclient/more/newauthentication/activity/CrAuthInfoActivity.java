/*
 * Shows the vehicle licence authentication status and lets the user start, repeat or complete that
 * authentication. On each resume the status bean comes from the launching intent or, if the intent
 * has none, from GetAuthInfoTask, whose reply reaches `handler` and is drawn by initViewByData. A
 * broadcast receiver, registered for the whole activity lifetime, follows the picture upload
 * service and updates a badge, a progress dialog and the submit button. Clicks open
 * UploadCrPicActivity or AddCrDetailActivity for a result, or start UploadCrPicService to resend
 * failed files. The shared upload state lives in the application object and is read through
 * getUploadAuthPicStatus.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.VehicleLicInfoBean;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.service.UploadCrPicService;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.task.GetAuthInfoTask;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.view.ReUploadDialog;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.BadgeView;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.io.File;
import java.util.ArrayList;

public class CrAuthInfoActivity extends Activity {

	private LayoutProportion layoutProportion;// 适配参数类
	private RelativeLayout titleLayout;// 标题布局
	private RelativeLayout hintLayout;
	private ImageView img_titleback;
	private ImageView img_idicon;
	private ImageView uploadIcon;
	private RelativeLayout uploadIconLayout;

	private TextView tv_tips;
	private TextView tv_reason;
	private TextView tv_plateno;
	private TextView tv_model;
	private TextView tv_owner;
	private TextView btn_submit;
	private Button btn_reuploadpic;

	private BadgeView badge;

	private ProgressDialog progressDialog;

	/**
	 * Replaced on every resume, either from the intent extra or from the handler reply. The click
	 * listeners read it, so they always send the most recently drawn bean.
	 */
	private VehicleLicInfoBean crInfoBean;

	private SJYZApp app;

	/**
	 * Request codes for the screens started for a result. onActivityResult acts on them only when
	 * the result is RESULT_OK.
	 */
	private final static int FORREULT_SUBMIT = 10002;
	private final static int FORREULT_ADD_CRDETAIL = 10003;
	private final static int FORREULT_REUPLOADPIC = 10004;
	
	/**
	 * Number of the picture now uploading. It comes from broadcast state 3 or, in initView, from
	 * the application's stored count, and feeds the badge and the progress message.
	 */
	private int uploadCount;

	/**
	 * Set once the detail screen returns OK, and never cleared. It stops the detail prompt from
	 * coming back on later redraws in this instance.
	 */
	private boolean isDetailAdded = false;

	private BroadcastReceiver uploadImgReceiver = null;
	
	/**
	 * Created only when the upload icon is tapped. The receiver updates or dismisses it only while
	 * it is showing.
	 */
	private MaterialDialog whiteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		setContentView(R.layout.activity_auth_crresult);

		// Views must exist before the receiver is registered, because its callback writes to them.
		initView();
		
		// The receiver object must be built before registerMyReceiver, which registers the field
		// as it stands at that moment.
		createReceiver();

		registerMyReceiver();
	}
	
	public void createReceiver() {
		this.uploadImgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context content, Intent intent) {
				if (intent.getAction() == "com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC") {
					Bundle bNotify = intent.getExtras();
					// Three states are handled; any other value falls to default and changes
					// nothing.
					int state = bNotify.getInt("broadcast_upload_status");
					switch (state) {
					// The service's three stored paths are copied into the bean's picture entries,
					// and the button is re-enabled for a new submit.
					case 1://成功
						uploadIcon.setVisibility(View.GONE);
						String crFrontPath = bNotify.getString("crfrontpath");
						String crBackPath = bNotify.getString("crbackpath");
						String carPhotoPath = bNotify.getString("carphotopath");
						crInfoBean.getFrontpic().setPath(crFrontPath);
						crInfoBean.getBackpic().setPath(crBackPath);
						crInfoBean.getAvatarpic().setPath(carPhotoPath);
						badge.hide();
						if (whiteDialog != null && whiteDialog.isShowing()) {
							whiteDialog.dismiss();
						}
						btn_reuploadpic.setVisibility(View.GONE);
						btn_submit.setBackgroundResource(R.drawable.btn_orange_x);
						btn_submit.setEnabled(true);
						break;
					// The hint layout is shown again so the user can tap it and retry the failed
					// pictures.
					case 2:// 失败
						if (whiteDialog != null && whiteDialog.isShowing()) {
							whiteDialog.dismiss();
						}
						String message = bNotify.getString("broadcast_upload_param");
						if (!TextUtils.isEmpty(message)) {
							T.showShort(CrAuthInfoActivity.this, message);
						} 
						uploadIcon.setVisibility(View.GONE);
						badge.hide();
						showHintLayout(true);
						btn_submit.setBackgroundResource(R.drawable.btn_orange_x);
						btn_submit.setEnabled(true);
						break;
					// Submit stays greyed and disabled while pictures are uploading. States 1 and
					// 2 re-enable it.
					case 3:// 刷新已上传图片数量
						uploadCount = bNotify.getInt("broadcast_upload_param");
						showBageView();
						if (whiteDialog != null && whiteDialog.isShowing()) {
							whiteDialog.setTitle("上传进度");
							whiteDialog.setPbVisible(true);
							// For example, with 3 pictures needed and a count of 2, the message
							// reads "正在上传第2/3张，请稍候...".
							whiteDialog.setMessage("正在上传第" + uploadCount + "/" + app.getUploadAuthPicStatus().getNeedUploadCrTotalCount() + "张，请稍候...");
							whiteDialog.showDialog();
						}
						btn_submit.setBackgroundResource(R.drawable.btn_gray_n);
						btn_submit.setEnabled(false);
						break;
					default:
						break;
					}
				}

			}
		};
	}

	/**
	 * Paired with unregisterReceiver in onDestroy, so updates still arrive while the activity is
	 * paused.
	 */
	private void registerMyReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");// 获取上传结果的广播
		// 注册广播
		registerReceiver(uploadImgReceiver, myIntentFilter);
	}

	/**
	 * Only ever set here, after the auth info reply arrives.
	 */
	private boolean isRequestSuccess = false;// 判断是否网络请求成功。

	/**
	 * Built from a field initialiser, so it uses the looper of the thread that constructs the
	 * activity. The progress dialog is hidden first for every message, including unknown codes.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Helper.hideProgress(progressDialog, CrAuthInfoActivity.this);
			switch (msg.what) {
			// This code carries the bean in the message data under "vehiclelicinfo". Code 13715
			// carries an error text in obj.
			case 110:
				isRequestSuccess = true;
				Bundle bundle = msg.getData();
				crInfoBean = (VehicleLicInfoBean) bundle
						.getSerializable("vehiclelicinfo");
				initViewByData(crInfoBean);
				break;
			case 13715:
				T.showShort(CrAuthInfoActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so returning from another screen redraws from the current
		// intent.
		crInfoBean = (VehicleLicInfoBean) getIntent().getSerializableExtra(
				"vehiclelicinfo");
		if (crInfoBean == null) {//无 vehiclelicinfo 对象时请求认证信息
			// This dialog cannot be cancelled. It goes away when the handler receives the task's
			// reply, or when a later resume replaces it.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请求中...");
			progressDialog.setCancelable(false);
			progressDialog.show();

			new GetAuthInfoTask(CrAuthInfoActivity.this, handler, null).exe(2);
		} else {
			// Any state other than 2 is drawn as 1; for example, a bean with state -1 shows as
			// under review.
			if (crInfoBean.getVehiclelicstate() != 2) {
				crInfoBean.setVehiclelicstate(1);
			}
			initViewByData(crInfoBean);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so the onResume that follows reads the new extras.
		setIntent(intent);
	}

	/**
	 * Draws the screen for one bean. The hint layout is hidden first, and individual cases may
	 * show it again. The upload status defaults to 0 when the application has none, and statuses 1
	 * and 3 keep the reupload hint hidden.
	 */
	private void initViewByData(VehicleLicInfoBean crBean) {
		showHintLayout(false);
		int uploadStatus = 0;
		if (app.getUploadAuthPicStatus() != null) {
			uploadStatus = app.getUploadAuthPicStatus().getUploadCrPicStatus();
		}
		switch (crBean.getVehiclelicstate()) {
		case -1:// 未通过
			img_idicon.setBackgroundResource(R.drawable.xsz_wtg);
			tv_tips.setText("车辆认证未通过");
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setOnClickListener(new SubmitListener());
			tv_reason.setText(crBean.getInstruction());
			tv_reason.setVisibility(View.VISIBLE);
			break;
		case 0:// 未认证
			tv_tips.setText("车辆认证未认证");
			img_idicon.setBackgroundResource(R.drawable.xsz_wrz);
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setOnClickListener(new SubmitListener());
			tv_reason.setVisibility(View.GONE);
			break;
		case 1:// 审核中
			tv_tips.setText("车辆认证正在审核中");
			img_idicon.setBackgroundResource(R.drawable.xsz_shz);
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setOnClickListener(new SubmitListener());
			// checkPicUploadSuccess returns true when a picture is missing, so the hint appears
			// only for missing pictures.
			if (checkPicUploadSuccess(crBean) && (uploadStatus != 1 && uploadStatus != 3)) {//认证图片部分或者全部上传失败 且 不处于上传状态
				showHintLayout(true);
			}
			tv_reason.setVisibility(View.GONE);
			break;
		case 2:// 已通过
			tv_tips.setText("您已通过车辆认证");
			// Unless details were just saved, the detail prompt appears when any of these fields is empty or not positive.
			if (!isDetailAdded && (TextUtils.isEmpty(crBean.getEngineno()) || TextUtils.isEmpty(crBean.getVin()) || 
					crBean.getIssueddate() <= 0 || crBean.getScrapdate() <= 0 ||
					crBean.getLoad() <= 0 || crBean.getSizelength() <= 0 || 
					crBean.getSizewidth() <= 0 || crBean.getSizeheight() <= 0)) {
				tv_reason
				.setText(Html
						.fromHtml(tIPS_ADDDETAIL));
				tv_reason.setVisibility(View.VISIBLE);
				tv_reason.setOnClickListener(new AddDetailOcl());
			}
			tv_reason.setOnClickListener(new AddDetailOcl());
			
			img_idicon.setBackgroundResource(R.drawable.xsz_tgsh);
			// When re-auth is not allowed, submit is hidden and keeps no visible entry point.
			if (crBean.isCanReauth()) {//是否允许重新认证 
				btn_submit.setVisibility(View.VISIBLE);
				btn_submit.setOnClickListener(new SubmitListener());
			} else {
				btn_submit.setVisibility(View.GONE);
			}
			// For an approved licence with missing pictures, both the reupload button and the hint
			// lead to HintLayoutOcl.
			if (checkPicUploadSuccess(crBean) && (uploadStatus != 1 && uploadStatus != 3)) {//认证图片部分或者全部上传失败 且 不处于上传状态
				btn_reuploadpic.setVisibility(View.VISIBLE);
				btn_reuploadpic.setOnClickListener(new HintLayoutOcl());
				showHintLayout(true);
			}
			break;
		case 3:// 已过期 
			tv_tips.setText("车辆认证已过期");
			img_idicon.setBackgroundResource(R.drawable.xsz_wrz);
			btn_submit.setVisibility(View.VISIBLE);
			tv_reason.setVisibility(View.GONE);
			btn_submit.setOnClickListener(new SubmitListener());
			break;
		default:
			break;
		}
		// These three fields are set for every state, including unknown ones.
		tv_model.setText(crBean.getModel());
		tv_owner.setText(crBean.getOwner());
		tv_plateno.setText(crBean.getPlateno());
	}
	
	/**
	 * Returns true when at least one of the three pictures has neither an fid nor an md5. For
	 * example, a front with an fid, a back with an md5 and an avatar with neither gives true.
	 */
	public boolean checkPicUploadSuccess(VehicleLicInfoBean crBean) {
		boolean isFailed = false;
		//任一图片既无Fid也无Md5，认为上传失败
		isFailed = (TextUtils.isEmpty(crBean.getAvatarpic().getFid()) && TextUtils.isEmpty(crBean.getAvatarpic().getMd5())) ||
		(TextUtils.isEmpty(crBean.getFrontpic().getFid()) && TextUtils.isEmpty(crBean.getFrontpic().getMd5())) ||
		(TextUtils.isEmpty(crBean.getBackpic().getFid()) && TextUtils.isEmpty(crBean.getBackpic().getMd5()));
		return isFailed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the screen as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case FORREULT_SUBMIT:
				// A successful submit or reupload closes this screen rather than redrawing it.
				finish();
				break;
			case FORREULT_ADD_CRDETAIL:
				isDetailAdded = true;
				tv_reason.setVisibility(View.GONE);
				break;
			case FORREULT_REUPLOADPIC:
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void initView() {
		// 标题
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// The title height comes from the application's layout proportions.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		hintLayout = (RelativeLayout) findViewById(R.id.hintLayout);

		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		img_idicon = (ImageView) findViewById(R.id.img_idicon);
		uploadIcon = (ImageView) findViewById(R.id.img_badge);
		uploadIconLayout = (RelativeLayout) findViewById(R.id.rl_uploadIcon);
		// The badge is attached to the icon layout and stays hidden until showBageView.
		badge = new BadgeView(this, uploadIconLayout);
		uploadIcon.setOnClickListener(new UploadIconOcl());
		
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_model = (TextView) findViewById(R.id.tv_model);
		tv_plateno = (TextView) findViewById(R.id.tv_plateno);
		tv_owner = (TextView) findViewById(R.id.tv_owner);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_reuploadpic = (Button) findViewById(R.id.btn_reupload_pic);
		hintLayout.setOnClickListener(new HintLayoutOcl());
		// 适配
		img_idicon.getLayoutParams().height = layoutProportion.authIconH;
		img_idicon.getLayoutParams().width = layoutProportion.authIconW;
		
		// If the application reports status 3, the badge is restored from the stored count and
		// submit is disabled, matching the receiver's state 3.
		if (app.getUploadAuthPicStatus() != null && app.getUploadAuthPicStatus().getUploadCrPicStatus() == 3) {
			uploadCount = app.getUploadAuthPicStatus().getUploadCrPicCount();
			showBageView();
			btn_reuploadpic.setVisibility(View.GONE);
			btn_submit.setBackgroundResource(R.drawable.btn_gray_n);
			btn_submit.setEnabled(false);
		}
	}
	
	/**
	 * Needs a non-null upload status in the application. The badge shows how many pictures are
	 * left, counting the current one.
	 */
	public void showBageView() {
		uploadIcon.setVisibility(View.VISIBLE);
		// Pictures left = total − uploadCount + 1. With a total of 3, a count of 1 shows 3 and a
		// count of 3 shows 1.
		badge.setText(""+ (app.getUploadAuthPicStatus().getNeedUploadCrTotalCount()-uploadCount+1));
		badge.setTextSize(10);
		badge.show();
	}

	public void showHintLayout(boolean isShow) {
		if (isShow) {
			hintLayout.setVisibility(View.VISIBLE);
		} else {
			hintLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Ratio passed to FileUtils.decodeFile for each preview image.
	 */
	protected final float DRLIC_WHRATE = 1.4333333F;
	
	private final String tIPS_ADDDETAIL = "为方便购买保险,建议您完善车辆信息.<u><font color=\"#F6341A\">去填写</font></u>";

	/**
	 * Shows previews for at most the first three files, but passes the whole list to the service
	 * on confirm.
	 */
	private void showReupLoadDialog(final ArrayList<FileBean> fileBeans) {
		final ReUploadDialog dialog = new ReUploadDialog(this, false);		
		Bitmap bp;
		File file;
		if (fileBeans.size() >= 1) {
			file = new File(fileBeans.get(0).getPath());
			bp = FileUtils.decodeFile(file, DRLIC_WHRATE);
			dialog.getImg_1().setImageBitmap(bp);
			dialog.getLayout1().setVisibility(View.VISIBLE);
		}
		if (fileBeans.size() >= 2) {
			file = new File(fileBeans.get(1).getPath());
			bp = FileUtils.decodeFile(file, DRLIC_WHRATE);
			dialog.getImg_2().setImageBitmap(bp);
			dialog.getLayout2().setVisibility(View.VISIBLE);
		}
		if (fileBeans.size() >= 3) {
			file = new File(fileBeans.get(2).getPath());
			bp = FileUtils.decodeFile(file, DRLIC_WHRATE);
			dialog.getImg_3().setImageBitmap(bp);
			dialog.getLayout3().setVisibility(View.VISIBLE);
		}

		// Cancelling brings back the hint layout that HintLayoutOcl hid, so the user can try
		// again.
		dialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showHintLayout(true);
			}
		});

		dialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The service resends the failed files. Its progress returns through the
				// UPLOAD_VEHICLE_PIC broadcast, not through a result.
				Intent intent = new Intent(CrAuthInfoActivity.this,
						UploadCrPicService.class);
				intent.putExtra("type", "reupload");
				intent.putExtra("failfiles", fileBeans);
				startService(intent);
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	/**
	 * Sends the current detail fields so the detail screen can fill them in. An OK result marks
	 * the details as added and hides the prompt.
	 */
	private class AddDetailOcl implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CrAuthInfoActivity.this, AddCrDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("engineno", crInfoBean.getEngineno());
			bundle.putString("vin", crInfoBean.getVin());
			bundle.putLong("issueddate", crInfoBean.getIssueddate());
			bundle.putLong("scrapdate", crInfoBean.getScrapdate());
			bundle.putInt("load", crInfoBean.getLoad());
			bundle.putInt("sizeheight", crInfoBean.getSizeheight());
			bundle.putInt("sizelength", crInfoBean.getSizelength());
			bundle.putInt("sizewidth", crInfoBean.getSizewidth());
			intent.putExtras(bundle);
			startActivityForResult(intent, FORREULT_ADD_CRDETAIL);
		}
		
	}
	
	/**
	 * Shared by the hint layout and the reupload button. If the application holds a failed-files
	 * list, it is resent from here; otherwise the full upload screen opens in "reupload" mode.
	 */
	public class HintLayoutOcl implements OnClickListener {

		@Override
		public void onClick(View v) {
			showHintLayout(false);
			if (app.getUploadAuthPicStatus() != null
					&& app.getUploadAuthPicStatus().getFailUploadCrFiles() != null)
				showReupLoadDialog(app.getUploadAuthPicStatus().getFailUploadCrFiles());
			else {
				Intent intent = new Intent(CrAuthInfoActivity.this,
						UploadCrPicActivity.class);
				intent.putExtra("type", "reupload");
				intent.putExtra("vehiclelicinfo", crInfoBean);
				startActivityForResult(intent, FORREULT_REUPLOADPIC);
			}
		}

	}

	/**
	 * Always starts a "firstupload" with the current bean. An OK result closes this screen.
	 */
	private class SubmitListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CrAuthInfoActivity.this,
					UploadCrPicActivity.class);
			intent.putExtra("vehiclelicinfo", crInfoBean);
			intent.putExtra("type", "firstupload");
			startActivityForResult(intent, FORREULT_SUBMIT);
		}

	}

	/**
	 * Builds a new dialog on every tap. It cannot be cancelled, so only confirm or the receiver's
	 * success or failure handling closes it.
	 */
	private class UploadIconOcl implements OnClickListener {

		@Override
		public void onClick(View V) {
			
			whiteDialog = new MaterialDialog(CrAuthInfoActivity.this, true);
			whiteDialog.setTitle("上传进度");
			whiteDialog.setPbVisible(true);
			whiteDialog.setCancelBtnVisible(false);
			// Needs a non-null upload status in the application, as showBageView does.
			whiteDialog.setMessage("正在上传第" + uploadCount + "/" + app.getUploadAuthPicStatus().getNeedUploadCrTotalCount() + "张，请稍候...");
			whiteDialog.setConfirmBtnText("确定");
			whiteDialog.setCancelable(false);
			whiteDialog.setConfirmListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							whiteDialog.dismiss();
						}
					});
			whiteDialog.showDialog();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press reports RESULT_OK, like the title back arrow. Repeated key events go
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(uploadImgReceiver);
	}
}
