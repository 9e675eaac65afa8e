/*
 * Provides the shared base for the certificate upload screens: a photo-source overlay and the
 * camera launch. onCreate inflates the overlay once, sizes its rows from the app's
 * LayoutProportion, and works out the cache directory for photos. A subclass attaches the overlay
 * with addPicChooseView and sets requestCode. Tapping the photograph row then hides the overlay
 * and calls doTakePhoto. Depending on requestCode, that starts either the system camera, writing
 * to mCurrentPhotoFile, or ScanCameraActivity with an nMainId. Both are started for a result under
 * requestCode, so the subclass's onActivityResult handles either path.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.cyvonia.kzwlg.driverclient.more.newauthentication.wentongocr.ScanCameraActivity;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.io.File;

/**
 * 新认证基类Activity
 * 
 * 
 */
@SuppressWarnings("deprecation")
abstract public class BaseUpLoadPicActivity extends Activity{
	private RelativeLayout titleBarStub;//titleBar区域
	private RelativeLayout rl_referPicture;//参考图片
	private RelativeLayout picChooseBackLayout;//上传图片选择布局背景(点击收起)
	
	protected SJYZApp app;
	/**
	 * Non-cancelable, so the user cannot dismiss it while work is in progress.
	 */
	protected ProgressDialog progressDialog; 
	protected LayoutProportion layoutProportion;
	protected TextView tv_tip;  //使用提示
	protected ImageView img_sample;  //样例图片
	protected TextView tv_sampleTitle; //图片示例
	protected RelativeLayout picChooseLayout;//上传图片选择布局
	private RelativeLayout photoLayout;//拍照布局
	private RelativeLayout albumLayout;//相册布局
	private RelativeLayout cancelLayout;//取消布局
	/**
	 * Ends with "/" so file names can be appended directly. Both stay null when no cache directory
	 * is available.
	 */
	protected String PHOTO_PATH = null; // 图片存储路径
	protected File PHOTO_DIR = null; //图片存储目录
	protected File mCurrentPhotoFile;// 照的照片存储位置
	protected String mFileName;// 照相保存的图片名字
	/**
	 * Must be set by the subclass before doTakePhoto. It selects the capture path and is also the
	 * result code. The default 0 matches no case, so nothing is launched.
	 */
	protected int requestCode = 0;
	protected Uri uri = null;
	protected final static String PIC_IN_OCR = "图片正在处理中，请稍候";//图片正在识别中的提示
	/**
	 * Width divided by height. For example, a width of 430 px gives a height of 430 / 1.4333333 ≈
	 * 300 px.
	 */
	protected final float DRLIC_WHRATE = 1.4333333f;//驾驶证照片宽高比例(宽:高)(复印件(蓝色) 和 原件(深蓝色)图片都采用)
	protected final float AVA_WHRATE = 1.0f;//从业资格证照片宽高比例(1:1)
	
	protected PropertiesConfig proconfig = null;
	
	protected String tipsStr = null; //提示
	protected abstract String getPicPathByCode(int requestcode); //根据requestcode获取提示图片路径
	protected abstract String getPicTitleByCode(int requestCode);//根据requestcode获取图片标题
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SJYZApp) getApplication();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		proconfig = new PropertiesConfig(this, "JQSJYZ_DR_authencation.properties");
		layoutProportion = app.getProportion();
		// 初始化拍照布局
		picChooseLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.choose_pic_way, null); 
		picChooseBackLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_back_layout);
		photoLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_photograph_layout);
		albumLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_photoAlbum_layout);
		cancelLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_cancel_layout);
		
		// 因屏幕分辨率不同，需设置手机基于当前分辨率的适配
		photoLayout.getLayoutParams().height = layoutProportion.itemH;
		albumLayout.getLayoutParams().height = layoutProportion.itemH;
		cancelLayout.getLayoutParams().height = layoutProportion.itemH;
		photoLayout.setOnClickListener(new PicChoosePhotoGraphLayout());
		cancelLayout.setOnClickListener(new HideChooseLayoutOnClick());
		picChooseBackLayout.setOnClickListener(new HideChooseLayoutOnClick());
		
		tv_sampleTitle = (TextView) picChooseLayout.findViewById(R.id.tv_sampleTitle);
		tv_tip = (TextView) picChooseLayout.findViewById(R.id.tv_tip);
		img_sample = (ImageView) picChooseLayout.findViewById(R.id.img_sample);
		titleBarStub = (RelativeLayout) picChooseLayout.findViewById(R.id.titleBarStub);
		rl_referPicture = (RelativeLayout) picChooseLayout.findViewById(R.id.rl_referPicture);
		
		// 拦截点击，不做处理
		titleBarStub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
			}
		});
		rl_referPicture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		
			}
		});
		
		String photo_dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
		// When no directory is returned, a toast is shown and PHOTO_DIR and PHOTO_PATH stay null.
		if (TextUtils.isEmpty(photo_dir)) {
			T.showShort(this, "存储卡不存在");
		}else {
			PHOTO_DIR = new File(photo_dir);
			PHOTO_PATH = (PHOTO_DIR.getPath()) + "/";
		}
	}
	
	
	/**
	 * 进入相机拍照
	 */
	protected void doTakePhoto() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
	            // The millisecond timestamp gives each capture its own file name in PHOTO_DIR.
	            mFileName = "auth_" + System.currentTimeMillis() + ".txt";
	            mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
	            
	            Intent intent = new Intent();
	            
	            // Passed as EXTRA_OUTPUT so the camera app writes the full image to
	            // mCurrentPhotoFile rather than returning a thumbnail.
	            Uri uri = Uri.fromFile(mCurrentPhotoFile);
	            
	            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	            intent.addCategory(Intent.CATEGORY_DEFAULT);
	            
	            // 1003 and 1006 use the system camera intent built above. The other listed codes
	            // go to ScanCameraActivity with the matching nMainId. Any other value launches
	            // nothing.
	            switch(requestCode){
	                case 1003: // 身份证正面
	                	startActivityForResult(intent, requestCode);
	                	break;
	                case 1001: //身份证正面（非中国）
	                	goWenTongCamera(2);
	                	break;
	                case 1002: //身份证反面（非中国）
	                	goWenTongCamera(3);
	                	break;
	                case 1004: // 驾驶证副本
	                	goWenTongCamera(5);
	                	break;
	                case 1005: //身份证和驾驶证上传
	                	goWenTongCamera(998);
	                	break;
	                case 1006: // 从业资格证正面
	                	startActivityForResult(intent, requestCode);
	                	break;
	                case 1007: //行驶证副本
	                	goWenTongCamera(6);
	                	break;
	                case 1008: 
	                	goWenTongCamera(999);
	                	break;
	                default:
	                	break;
	            }
	        }catch (Exception e){
	        	// Reached, for example, when startActivityForResult finds no activity to handle
	        	// the capture intent.
	        	T.showShort(this, "未找到系统相机程序");
	        }
		}else {
			T.showShort(this, "没有可用的存储卡");
		}
	}
	
	/**
	 * 添加拍照/相册布局(动态添加布局并出现进入拍照/相册选择界面)
	 */
	protected void addPicChooseView(ViewGroup view){
		// A view can have only one parent, so the overlay is detached from its previous container
		// first. Passing the same container again also works.
		if (parentView!=null) {
			parentView.removeView(picChooseLayout);
		}
		view.addView(picChooseLayout);
		parentView = view;
	}
	private ViewGroup parentView=null;
	/**
	 * 隐藏拍照/相册布局
	 */
	private class HideChooseLayoutOnClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Only hides the overlay; it stays attached to its container for the next time it is
			// shown.
			picChooseLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 进入拍照
	 */
	private class PicChoosePhotoGraphLayout implements OnClickListener{
		@Override
		public void onClick(View v) {
			picChooseLayout.setVisibility(View.GONE);
			doTakePhoto();
		}
	}
	protected DriverInfo driverInfo=null;
	/**
	 * Stores the driver for subclasses to read through driverInfo.
	 */
	public void setDriver(DriverInfo d){
		this.driverInfo=d;
	}
	
    /**
     * @param nMainId 拍摄类型
     */
    private void goWenTongCamera(int nMainId) {
    	// Uses the current requestCode, so the scanner's result reaches the same onActivityResult
    	// branch as a system-camera capture would.
    	Intent intent = new Intent();
        intent.setClass(this, ScanCameraActivity.class);
        intent.putExtra("nMainId",nMainId);
        intent.putExtra("devcode","YOUR_DEVCODE");
        startActivityForResult(intent,requestCode);
    }
}
