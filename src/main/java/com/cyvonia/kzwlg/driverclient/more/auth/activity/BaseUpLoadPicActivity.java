/*
 * Base activity for screens that collect certification photos. onCreate builds a chooser overlay
 * with photograph, scan and album options and resolves the cache directory for captures. A
 * subclass sets requestCode, attaches the overlay with addPicChooseView and shows it with
 * setChoosePicVisibility. The tapped option runs doTakePhoto or doPickPhoto, which start the
 * system camera, the OCR scan activity or a gallery picker, all using requestCode as the result
 * code. Subclasses supply per-code titles and paths and can be handed the driver through
 * setDriver.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.more.auth.AuthConst;
import com.cyvonia.kzwlg.driverclient.more.auth.wentongocr.ScanCameraActivity;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.io.File;

public abstract class BaseUpLoadPicActivity extends Activity {

	protected ProgressDialog progressDialog;
	
	protected LayoutProportion layoutProportion;
	protected File mCurrentPhotoFile;
	protected String mFileName;
	/**
	 * 照片地址
	 */
	protected String PHOTO_PATH = null;
	
	protected File PHOTO_DIR = null;
	
	
	/**
	 * Subclasses set this before showing the chooser. doTakePhoto uses it to choose the OCR type,
	 * and every launch reuses it as the activity-result request code, so results return under the
	 * same FORRESULT value.
	 */
	protected int requestCode = 0;
	
	protected Uri uri = null;
	
	
	protected TextView tv_sampleTitle;//样例提示标题
	
	protected TextView tv_tip;//示例
	protected ImageView img_sample;//样例 图片对应布局
	/**
	 * 额定驾驶证照片的宽高比
	 */
	protected final float DRLIC_WHRATE = 1.4333333f;
	/**
	 * 头像的宽高比
	 */
	protected final float AVA_WHRATE = 1;

	
	protected PropertiesConfig proconfig = null;
	
	protected static final String PIC_IN_OCR = "图片正在处理中，请稍候";
	
	protected String tipsStr = null;//提示
	
	//驾驶员
	protected DriverInfo driverInfo = null;
	
	
	/**
	 * 选择 照片来自   相机/本地相册  布局
	 */
	protected RelativeLayout picChooseLayout;
	private RelativeLayout picChooseBackLayout;
	private RelativeLayout photoLayout;
	private RelativeLayout scanLayout;
	private RelativeLayout albumLayout;
	private RelativeLayout titleBarStub;
	private RelativeLayout rl_referPicture;
	private TextView tv_cancel;

	protected SJYZApp app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This cast requires SJYZApp to be the application class.
		app = (SJYZApp) getApplication();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		proconfig = new PropertiesConfig(this, "JQSJYZ_DR_authencation.properties");
		
		layoutProportion = app.getProportion();
		
		
		//初始化 照片选择
		picChooseLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.choose_pic_way,null);
		
		picChooseBackLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_back_layout);
		photoLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_photograph_layout);
		scanLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_scan_layout);
		albumLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_photoAlbum_layout);
		tv_cancel = (TextView) picChooseLayout.findViewById(R.id.tv_cancel);
		// All three option rows take the shared itemH height from the app's LayoutProportion.
		photoLayout.getLayoutParams().height = layoutProportion.itemH;
		scanLayout.getLayoutParams().height = layoutProportion.itemH;
		albumLayout.getLayoutParams().height = layoutProportion.itemH;
		photoLayout.setOnClickListener(new PicChoosePhotoGraphLayout());
		albumLayout.setOnClickListener(new PicChoosePhotoAlbumLayout());
		scanLayout.setOnClickListener(new PicChooseScanLayout());
		picChooseBackLayout.setOnClickListener(new HideChooseLayoutOnClick());
		
		
		tv_sampleTitle = (TextView) picChooseLayout.findViewById(R.id.tv_sampleTitle);
		tv_tip = (TextView) picChooseLayout.findViewById(R.id.tv_tip);
		img_sample = (ImageView) picChooseLayout.findViewById(R.id.img_sample);
		
		titleBarStub = (RelativeLayout) picChooseLayout.findViewById(R.id.titleBarStub);
		rl_referPicture = (RelativeLayout) picChooseLayout.findViewById(R.id.rl_referPicture);
		
		// 拦截点击，防止穿透到下层的选择背景
		titleBarStub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {}
		});
		rl_referPicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		tv_cancel.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				picChooseLayout.setVisibility(View.GONE);
			}
		});
		
		
		// With no cache directory the user is warned, and PHOTO_DIR and PHOTO_PATH stay null. The
		// trailing slash on PHOTO_PATH lets callers append a file name directly.
		String photo_dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
		if(TextUtils.isEmpty(photo_dir)) {
			T.showShort(this, "存储卡不存在");
		}else {
			PHOTO_DIR = new File(photo_dir);
			PHOTO_PATH=PHOTO_DIR.getPath() + "/";
		}
		
	}
	
	protected void setChoosePicVisibility(int visibility){
		// Each of the eight listed codes hides the scan option before the overlay is shown. Other
		// codes leave its visibility unchanged, and hiding the overlay never changes it.
		if(visibility == View.VISIBLE){
			switch(requestCode){
				case AuthConst.FORRESULT_IDCARD_FRONT:
					scanLayout.setVisibility(View.GONE);
					break;
				case AuthConst.FORRESULT_IDCARD_BACK:
					scanLayout.setVisibility(View.GONE);
					break;
				case AuthConst.FORRESULT_AVATAR:
					scanLayout.setVisibility(View.GONE);
					break;
				case AuthConst.FORRESULT_DRIVERLICENSE_FRONT:
					scanLayout.setVisibility(View.GONE);
					break;
				case AuthConst.FORRESULT_DRIVERLICENSE_BACK:
					scanLayout.setVisibility(View.GONE);
					break;
				case AuthConst.FORRESULT_CARPHOTO:
					scanLayout.setVisibility(View.GONE);
					break;
				case AuthConst.FORRESULT_CARLICENSE_FRONT:
					scanLayout.setVisibility(View.GONE);
					break;
				case AuthConst.FORRESULT_CARLICENSE_BACK:
					scanLayout.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
		
		picChooseLayout.setVisibility(visibility);
		
	}
	
	/**
	 * 照相功能
	 * @param isCameraMode
	 */
	protected void doTakePhoto(boolean isCameraMode) {
		// 判断是否挂载了SD卡
		// 没有挂载SD卡，无法保存文件
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			T.showShort(this, "没有可用的存储卡");
			return;
		}

		// 文件名为系统时间
		String timeStamp = System.currentTimeMillis() + "";
		// The name is "auth_" followed by the millisecond clock value and a .txt suffix.
		String jpegName = "";
		jpegName = AuthConst.PREFIX_AUTH;
		jpegName += timeStamp + ".txt";

		// 启动系统照相程序
		try {
			mFileName = jpegName;
			// The name and File are kept on the instance, so they are still available after the
			// launched screen returns.
			mCurrentPhotoFile = new File(PHOTO_DIR,mFileName);
			// The system-camera intent, which writes to mCurrentPhotoFile through EXTRA_OUTPUT, is
			// used only for the avatar and the car photo. Certificate sides go to the OCR scan
			// screen with the matching type, and isCameraMode records whether the photograph or
			// the scan option was tapped.
			Intent intent = new Intent();
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			switch (requestCode) {
			case AuthConst.FORRESULT_IDCARD_FRONT:
				goWenTongCamera(AuthConst.OCR_ID_FRONT, isCameraMode);
				break;
			case AuthConst.FORRESULT_IDCARD_BACK:
				goWenTongCamera(AuthConst.OCR_ID_BACK, isCameraMode);
				break;
			case AuthConst.FORRESULT_AVATAR:
				startActivityForResult(intent, requestCode);
				break;
			case AuthConst.FORRESULT_DRIVERLICENSE_FRONT:
				goWenTongCamera(AuthConst.OCR_DRIVINGLICENSE, isCameraMode);
				break;
			case AuthConst.FORRESULT_DRIVERLICENSE_BACK:
				goWenTongCamera(AuthConst.OCR_DRIVINGLICENSE_BACK, isCameraMode);
				break;
			case AuthConst.FORRESULT_CARPHOTO:
				startActivityForResult(intent, requestCode);
				break;
			case AuthConst.FORRESULT_CARLICENSE_FRONT:
				goWenTongCamera(AuthConst.OCR_VEHICLELICENSE, isCameraMode);
				break;
			case AuthConst.FORRESULT_CARLICENSE_BACK:
				goWenTongCamera(AuthConst.OCR_VEHICLELICENSE_BACK, isCameraMode);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			T.showShort(this, "未找到系统相机程序");
		}
	}
	
	/**
	 * 从相册中选取照片
	 */
	private void doPickPhoto() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			T.showShort(this, "没有找到相册程序");
		}
	}

	public String getPathFromUri(Uri uri){
		String name = null;
		// A null Uri, or one with no authority such as a file Uri, returns null without querying.
		if(uri==null || TextUtils.isEmpty(uri.getAuthority())) return name;
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			// This reads the DATA column of the first row. An empty result, a null cursor or a
			// provider without that column throws inside the try and leaves name null, and the
			// cursor is closed either way.
			cursor = getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			name = cursor.getString(column_index);
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
	
	private class PicChoosePhotoGraphLayout implements OnClickListener{
		@Override
		public void onClick(View v) {
			doTakePhoto(true);
		}
	}
	
	private class PicChoosePhotoAlbumLayout implements OnClickListener{
		@Override
		public void onClick(View v) {
			doPickPhoto();
		}
		
	}
	
	private class HideChooseLayoutOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			picChooseLayout.setVisibility(View.GONE);
		}
	}
	
	private class PicChooseScanLayout implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The scan option runs the same flow as the photograph option, but with isCameraMode
			// false.
			doTakePhoto(false);
		}
	}
	
	/**
	 * 进入文通相机界面
	 * @param nMainID
	 * @param isCameraMode
	 */
	private void goWenTongCamera(int nMainID,boolean isCameraMode){
		Intent intent = new Intent();
			intent.setClass(this, ScanCameraActivity.class);
			// This passes the OCR type under the key nMainId, together with the camera-mode flag
			// and the developer code. Reusing requestCode ties the result to the chooser that
			// launched it.
			intent.putExtra("nMainId", nMainID);
			intent.putExtra(ScanCameraActivity.INTENT_IS_CAMERA, isCameraMode);
			intent.putExtra(AuthConst.INTENT_DEVCODE, AuthConst.OCRAUTH_CODE);
			startActivityForResult(intent, requestCode);
	}
	
	protected abstract String getPicTitleByCode(int requestCode);
	
	protected abstract String getPicPathByCode(int requestCode);
	
	protected void addPicChooseView(ViewGroup parent){
		// A View can have only one parent, so the overlay is first removed from the parent it was
		// last added to. parentView remembers the new parent for the next call.
		if (parentView != null) {
			parentView.removeView(this.picChooseLayout);
		}
		parent.addView(this.picChooseLayout);
		parentView = parent;
	}
	 private ViewGroup parentView = null;
	 
	 public void setDriver(DriverInfo driverInfo){
		 this.driverInfo = driverInfo;
	 }
}
