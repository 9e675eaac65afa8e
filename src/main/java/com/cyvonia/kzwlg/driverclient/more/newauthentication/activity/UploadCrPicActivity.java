/*
 * Collects three photos for vehicle licence authentication: the licence front, the licence back
 * page and a photo of the vehicle front. Tapping a slot stores request code 1006, 1007 or 1008 and
 * opens the inherited picture chooser. The result is compressed by CompressTask and shown by
 * compressHandler, which records the slot's path and change flag. When an existing licence bean is
 * passed in, getPic loads cached files or queues downloads that report back through
 * DownFileListener. The next or upload button runs judgeNext, which attaches FileBeans to
 * crInfoBean before the bean is handed on under request 1015.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.VehicleLicInfoBean;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.service.UploadCrPicService;
import com.cyvonia.kzwlg.driverclient.tasks.GetMyInfoDetailsTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnable;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.MD5;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 上传行驶证及车头照片界面
 */
public class UploadCrPicActivity extends BaseUpLoadPicActivity {
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	
	private TextView tv_title;
	
	private RelativeLayout crHelperLayout;//行驶证帮助
	
	private RelativeLayout crFrontPicLayout = null;//行驶证正面按钮
	private RelativeLayout crBackPicLayout = null;//行驶证副页按钮
	private RelativeLayout cratarPicLayout = null;//车头照按钮
	private RelativeLayout examplePicLayout = null;//拍照示例按钮

	private ImageView img_crFront;//行驶证正面背景图
	private ImageView img_crBack;//行驶证副页背景图
	
	private ImageView img_avatar;//车头照背景图
	private Button btn_next;//下一步按钮
	private LinearLayout linear_faq;//问题帮助显示框
	
	private Button btn_upload;//补充证件照片界面的上传按钮
	/**
	 * Must be supplied as the "type" extra, because onCreate calls equals on it directly.
	 * "firstupload" keeps the next button; "reupload" switches to the upload button.
	 */
	private String intentType;//接收外部传过来的数据，判断界面为首次上传还是补充上传
	private VehicleLicInfoBean crInfoBean;//行驶证信息
	
	private ProgressBar pb_crcardFront = null;//正面进度
	private ProgressBar pb_crcardBack = null;//副页进度
	private ProgressBar pb_avatar = null;//车头照进度
	
	private RelativeLayout takepicLayout;//拍照弹出框

	/**
	 * The three slot paths are filled by compressHandler, getPic or showPicHandler, and judgeNext
	 * requires all three to be non-empty.
	 */
	private String crFrontPicPath = null;
	private String crBackPicPath = null;
	private String avatarPicPath = null;
	private Bitmap avatarBitmap = null;
	private Bitmap crFrontBitmap = null;
	private Bitmap crBackBitmap = null;

	// 所选图片是否发生变化
	private boolean isAvaPicChange = false, isFrontChange = false,
			isBackChange = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before the type branches, because getPic and changeView write to the
		// view fields it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_takecrpic);
		initView();
		Intent intent = getIntent();
		intentType = intent.getStringExtra("type");
		// With "firstupload", an existing bean triggers getPic to show its stored pictures, while
		// a missing bean is replaced by a new one with state 0. With "reupload", getPic is not
		// called, so every slot starts empty. Any other type leaves crInfoBean null.
		if (intentType.equals("firstupload")) {//首次上传照片
			crInfoBean = (VehicleLicInfoBean) getIntent()
					.getSerializableExtra("vehiclelicinfo");
			if (crInfoBean == null) {// 没有上传过照片，创建行驶证对象
				crInfoBean = new VehicleLicInfoBean();
				crInfoBean.setVehiclelicstate(0);
			}else{
				getPic();
			}
		} else if (intentType.equals("reupload")) {//补充上传照片
			crInfoBean = (VehicleLicInfoBean) getIntent()
					.getSerializableExtra("vehiclelicinfo");
			if (crInfoBean == null) {// 没有上传过照片，创建行驶证对象
				crInfoBean = new VehicleLicInfoBean();
			} 
			changeView();
		}
		// judgeNext needs the driver's recid, so driver info is fetched once here when it is
		// missing; until then judgeNext falls back to the preference "id".
		if (app.getDriverInfo() == null || TextUtils.isEmpty(app.getDriverInfo().getRecid())) {
			new GetMyInfoDetailsTask(this, null, null).exe();// 获取一次自己的信息
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, so a cancelled capture leaves the slot as it
		// was. Request codes 1006, 1007 and 1008 map to the vehicle, front and back slots and to
		// progress codes 9, 10 and 11.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {// 根据请求码区分是哪个拍照或选择图片的回调

			case 1006:
				if (mCurrentPhotoFile != null) {
					setProgressBarVisibility(9, View.VISIBLE);
					String path = mCurrentPhotoFile.getPath();
					// Compression runs off the UI thread and reports to compressHandler with the
					// same request code, which selects the slot to update.
					new CompressTask(compressHandler, true, requestCode).execute(path);
				} else {
					T.showShort(UploadCrPicActivity.this, "图片获取失败，请重试拍照");
				}
				break;
			case 1007:
				// data may be null for a plain camera result, so the OCR flag is read only when an
				// intent came back.
				boolean isFromOcrCamera = data != null && data.getBooleanExtra("fromocr", false);
				if (mCurrentPhotoFile != null) {
					if (isFromOcrCamera) {
						String path = data.getStringExtra("path");
						// The OCR camera returns its own file path in "path". That path is passed
						// to FileUtils.removeFile together with mCurrentPhotoFile's path before
						// mCurrentPhotoFile is compressed.
						FileUtils.removeFile(path,
								mCurrentPhotoFile.getPath());
						boolean isOcrSuccess = data.getBooleanExtra(
								"isOcrSuccess", false);
						if (isOcrSuccess) {
							String[] result = data
									.getStringArrayExtra("recogResult");
							// Only the front side feeds OCR results into the bean; the back-page
							// branch below handles the same camera but never reads recogResult.
							setOcrData(result);
						}
					}
					new CompressTask(compressHandler, true, requestCode).execute(mCurrentPhotoFile.getPath());
					// The bar is shown after execute is called, but the completion message is
					// handled on the UI thread only after this method returns. The GONE set by
					// compressHandler therefore always comes later.
					setProgressBarVisibility(10,View.VISIBLE);
				} else {
					T.showShort(UploadCrPicActivity.this, "图片获取失败，请重试拍照");
				}
				break;
			case 1008:

				boolean isFromOcrBackCamera = data != null && data.getBooleanExtra("fromocr",false);
                if(mCurrentPhotoFile != null){
                	if(isFromOcrBackCamera){
                		String path = data.getStringExtra("path");
                		FileUtils.removeFile(path, mCurrentPhotoFile.getPath());
                	}
                	new CompressTask(compressHandler, true, requestCode).execute(mCurrentPhotoFile.getPath());
                	setProgressBarVisibility(11,View.VISIBLE);
                }else{
                	T.showShort(UploadCrPicActivity.this, "图片获取失败，请重试拍照");
                }
				break;
			case 1015:
				// 1015 is the request code used by both NextBtnListener and ReUploadOcl. A
				// successful return from either follow-up screen passes RESULT_OK back to this
				// screen's caller and closes it.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}

	}

	// ”下一步“按钮的监听器
	private class NextBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// judgeNext also attaches FileBeans to crInfoBean, so the bean sent to
			// FillInfoCrActivity already carries the photo data.
			if(judgeNext()){//按键点击响应
				Intent data = new Intent(UploadCrPicActivity.this,FillInfoCrActivity.class);
				data.putExtra("vehiclelicinfo", crInfoBean);
				startActivityForResult(data,1015);
			}
		}
	}

	/**
	 * @Description: 判断界面上必要的条件是否全部满足，若不满足则提示相关信息
	 * @return boolean true：满足 false：不满足
	 */
	private boolean judgeNext() {
		// Missing photos are checked in a fixed order: front, then back, then vehicle. Only the
		// first missing one is reported by toast.
		boolean result = false;
		if (TextUtils.isEmpty(crFrontPicPath)) {
			T.showShort(this, "未设置行驶证正面照片");
			result = false;
		} else if (TextUtils.isEmpty(crBackPicPath)) {
			T.showShort(this, "未设置行驶证副页照片");
			result = false;
		} else if (TextUtils.isEmpty(avatarPicPath)) {
			T.showShort(this, "未设置车头照片");
			result = false;
		} else {
			String recid;
			// The recid in the app's driver info takes precedence. The stored preference "id" is
			// used only when that info or its recid is absent.
			if (app.getDriverInfo() != null && !TextUtils.isEmpty(app.getDriverInfo().getRecid())) {
				recid = app.getDriverInfo().getRecid();
			} else {
				recid = new SharedPrefsUtils(this).getValuesByKey("id");
			}
			if (TextUtils.isEmpty(recid)) {// 找不到司机信息，个人的ID
				T.showShort(this, "个人信息获取失败,请重新登录软件后进行尝试");
				// With no recid, the method returns false before setFileBeans runs, so crInfoBean
				// is left untouched.
				return result;
			}
			setFileBeans(recid);
			result = true;
		}
		return result;
	}

	/**
	 * For each slot, a new FileBean is built only when the path is set and the matching change
	 * flag is true. Those flags are set only by compressHandler, so pictures that were freshly
	 * taken qualify. Cached or downloaded pictures keep the bean's existing FileBean, with its
	 * file name cleared to "".
	 */
	private void setFileBeans(String recid) {
		if (!TextUtils.isEmpty(avatarPicPath) && isAvaPicChange) {
			File file = new File(avatarPicPath);
			FileBean filebean = new FileBean();
			// 车头照片
			filebean.setCorrelationid(recid);
			// Type 9 marks the vehicle photo, 10 the licence front and 11 the back page, matching
			// the progress-bar codes used throughout.
			filebean.setType(9);
			filebean.setPath(file.getPath());
			// MD5 and size are read from the compressed file on disk at this moment, so a file
			// replaced afterwards would not match these values.
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			crInfoBean.setAvatarpic(filebean);
		} else {
			crInfoBean.getAvatarpic().setFileName("");
		}

		if (!TextUtils.isEmpty(crFrontPicPath) && isFrontChange) {
			// 行驶证正面照片
			File file = new File(crFrontPicPath);
			FileBean filebean = new FileBean();
			filebean.setCorrelationid(recid);
			filebean.setType(10);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			crInfoBean.setFrontpic(filebean);
		} else {
			crInfoBean.getFrontpic().setFileName("");
		}

		if (!TextUtils.isEmpty(crBackPicPath) && isBackChange) {
			// 行驶证副页照片
			File file = new File(crBackPicPath);
			FileBean filebean = new FileBean();
			filebean.setCorrelationid(recid);
			filebean.setType(11);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			crInfoBean.setBackpic(filebean);
		} else {
			crInfoBean.getBackpic().setFileName("");
		}
	}
	
	/** 
	* @Description: 处理文件压缩后的回调
	 */
	private Handler compressHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// what 0 means success, with arg1 carrying the request code and obj the compressed
			// file path; what 1 means failure. Any other value is consumed and ignored.
			switch (msg.what) {
			case 0:
				int type = msg.arg1;
				String file_path = (String) msg.obj;
				File file = new File(file_path);

				switch (type) {
				// 拍摄车头照
				case 1006:
					// The vehicle photo is decoded with factor 1.0F and both licence sides with
					// 1.4333333F.
					avatarBitmap = FileUtils.decodeFile(file, 1.0F);
					setProgressBarVisibility(9,View.GONE);
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if(avatarBitmap != null){
						img_avatar.setImageBitmap(avatarBitmap);
						img_avatar.setVisibility(View.VISIBLE);
					}
					// The path and change flag are recorded even when decoding returned null. In
					// that case judgeNext still accepts the slot although no preview is shown.
					avatarPicPath = file_path;
					isAvaPicChange = true;
					break;
				// 拍摄行驶证正面
				case 1007:
					crFrontBitmap = FileUtils.decodeFile(file, 1.4333333F);
					setProgressBarVisibility(10,View.GONE);
					img_crFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if(crFrontBitmap != null){
						img_crFront.setImageBitmap(crFrontBitmap);
						img_crFront.setVisibility(View.VISIBLE);
					}
					crFrontPicPath = file_path;
					isFrontChange = true;
					break;
				// 拍摄副页
				case 1008:
					crBackBitmap = FileUtils.decodeFile(file, 1.4333333F);
					setProgressBarVisibility(11,View.GONE);
					img_crBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if(crBackBitmap != null){
						img_crBack.setImageBitmap(crBackBitmap);
						img_crBack.setVisibility(View.VISIBLE);
					}
					crBackPicPath = file_path;
					isBackChange = true;
					break;
				}
				break;

			case 1:
				//将所有的进度都隐藏掉
				setProgressBarVisibility(10,View.GONE);
				setProgressBarVisibility(11,View.GONE);
				setProgressBarVisibility(9,View.GONE);
				T.showShort(UploadCrPicActivity.this,"图片存储失败，请检查存储空间是否正常");
				break;
			}

			return true;
		}
	});
	
	/** 
	* @param type 哪个ProgressBar
	* @param v View.GONE 或 View.VISIBLE
	 */
	private void setProgressBarVisibility(int type,int v){
		// Codes 9, 10 and 11 select the vehicle, front and back bars; any other code does nothing.
		switch (type) {
		case 9:
			pb_avatar.setVisibility(v);
			break;
		case 10:
			pb_crcardFront.setVisibility(v);
			break;
		case 11:
			pb_crcardBack.setVisibility(v);
			break;
		}
	}
	
	/**
	 * Uses the same 9/10/11 mapping as setProgressBarVisibility. Slots are made unclickable while
	 * a download is running, so a new pick cannot race with it.
	 */
	private void setPicLayoutClickable(int type,boolean isCanClik){
		switch (type) {
		case 9:
			cratarPicLayout.setClickable(isCanClik);
			break;
		case 10:
			crFrontPicLayout.setClickable(isCanClik);
			break;
		case 11:
			crBackPicLayout.setClickable(isCanClik);
			break;
		}
	}
	
	/**
	 * @Description: 先从本地缓存中取已上传的照片，本地不存在则下载原图
	 */
	private void getPic() {
		//读取的是缓存的文件
		if (PHOTO_PATH != null) {// 缓存位置存在
			//行驶证正面照片
			FileBean frontFileBean = crInfoBean.getFrontpic();
			// Each slot resolves a local path first. With a fid "abc", the path is PHOTO_PATH +
			// "auth_abc.txt"; without a fid, it is the bean's own path. A successful decode fills
			// the slot without setting its change flag.
			if(frontFileBean != null){
				String idFront_fid = frontFileBean.getFid();

				String id_Front_path;
				if (!TextUtils.isEmpty(idFront_fid)) {
					id_Front_path = PHOTO_PATH + "auth_" + idFront_fid + ".txt";
				} else {
					id_Front_path = frontFileBean.getPath();
				}

				Bitmap id_front_bp = null;
				if (!TextUtils.isEmpty(id_Front_path)) {
					File file = new File(id_Front_path);
					id_front_bp = FileUtils.decodeFile(file, 1.4333333F);
				}
				if (id_front_bp != null) {
					crFrontPicPath = id_Front_path;
					crFrontBitmap = id_front_bp;
					img_crFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_crFront.setImageBitmap(id_front_bp);
					img_crFront.setVisibility(View.VISIBLE);
					setProgressBarVisibility(10, View.GONE);
				} else {// 本地不存在，下载原图
					// When the local file cannot be decoded and a download URL exists, the slot is
					// locked and a DownFileRunnable is queued on the app-wide controller. The
					// runnable is keyed and started by the same target path, so the download lands
					// where the next getPic call looks for it.
					if(!TextUtils.isEmpty(frontFileBean.getDownloadUrl())){//如果有下载路径才开始下载
						crFrontPicLayout.setClickable(false);
						String url = frontFileBean.getDownloadUrl();
						if (!TextUtils.isEmpty(url)) {
							setProgressBarVisibility(10, View.VISIBLE);
							DownFileRunnable downFileRunnable = new DownFileRunnable(
									url, new DownFileListener(
											10), id_Front_path);
							downFileRunnable.setThreadID(id_Front_path);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.addTask(downFileRunnable);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.start(id_Front_path);
						}
					}
				}
			}
			
			//行驶证副页照片
			FileBean backFileBean = crInfoBean.getBackpic();
			if(backFileBean != null){
				String idBack_fid = backFileBean.getFid();
				
				String id_back_path;
				if (!TextUtils.isEmpty(idBack_fid)) {
					id_back_path = PHOTO_PATH + "auth_" + idBack_fid + ".txt";
				} else {
					id_back_path = backFileBean.getPath();
				}

				Bitmap id_fBack_bp = null;
				if (!TextUtils.isEmpty(id_back_path)) {
					File file = new File(id_back_path);
					id_fBack_bp = FileUtils.decodeFile(file, 1.4333333F);
				}
				if (id_fBack_bp != null) {
					crBackPicPath = id_back_path;
					crBackBitmap = id_fBack_bp;
					img_crBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_crBack.setImageBitmap(id_fBack_bp);
					img_crBack.setVisibility(View.VISIBLE);
				} else {// 本地不存在，下载原图
					if(!TextUtils.isEmpty(backFileBean.getDownloadUrl())){//如果有下载路径才开始下载
						crBackPicLayout.setClickable(false);
						// Unlike the other two slots, the back-page bar is shown before the inner
						// URL check, although both checks test the same URL.
						setProgressBarVisibility(11, View.VISIBLE);
						String url = backFileBean.getDownloadUrl();
						if (!TextUtils.isEmpty(url)) {
							DownFileRunnable downFileRunnable = new DownFileRunnable(
									url, new DownFileListener(
											11), id_back_path);
							downFileRunnable.setThreadID(id_back_path);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.addTask(downFileRunnable);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.start(id_back_path);
						}
					}
				}
			}
			
			//车头照
			FileBean avatarFileBean = crInfoBean.getAvatarpic();
			
			if(avatarFileBean != null){
				String avatar_fid = avatarFileBean.getFid();

				String avatar_path;
				if (!TextUtils.isEmpty(avatar_fid)) {
					avatar_path = PHOTO_PATH + "auth_" + avatar_fid + ".txt";
				} else {
					avatar_path = avatarFileBean.getPath();
				}

				Bitmap avatar_bp = null;
				if (!TextUtils.isEmpty(avatar_path)) {
					File file = new File(avatar_path);
					// The vehicle photo loaded from cache uses factor 1.4333333F here, while
					// compressHandler and showPicHandler decode it with 1.0F.
					avatar_bp = FileUtils.decodeFile(file, 1.4333333F);
				}
				if (avatar_bp != null) {
					avatarPicPath = avatar_path;
					avatarBitmap = avatar_bp;
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_avatar.setImageBitmap(avatar_bp);
					img_avatar.setVisibility(View.VISIBLE);
				} else {// 本地不存在，下载原图
					if(!TextUtils.isEmpty(avatarFileBean.getDownloadUrl())){
						cratarPicLayout.setClickable(false);
						String url = avatarFileBean.getDownloadUrl();
						if (!TextUtils.isEmpty(url)) {
							setProgressBarVisibility(9, View.VISIBLE);
							DownFileRunnable downFileRunnable = new DownFileRunnable(
									url, new DownFileListener(
											9), avatar_path);
							downFileRunnable.setThreadID(avatar_path);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.addTask(downFileRunnable);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.start(avatar_path);
						}
					}
				}
			}
		}
	}
	
	/**
	 * type holds the slot code 9, 10 or 11 and is forwarded as msg.what. Results are posted to
	 * handlers created on the activity's thread, so view updates run there.
	 */
	private class DownFileListener implements FileListener {
		private int type;
		
		public DownFileListener(int type){
			this.type = type;
		}
		
		@Override
		public void onSuccess(String objectKey, String filepath) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = filepath;
			showPicHandler.sendMessage(msg);
		}

		@Override
		public void onProgress(int byteCount, int totalSize) {

		}

		@Override
		public void onFailure(Exception ossException, String fail, String filepath) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = filepath;
			// On failure, only the slot code matters to the handler; the file path in obj is not
			// read there.
			hideProgressViewHandler.sendMessage(msg);
		}
	}
	
	//下载失败时恢复点击并隐藏进度
	private Handler hideProgressViewHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Re-enables the slot and hides its bar, so the user can pick a photo manually after a
			// failed download.
			setPicLayoutClickable(msg.what,true);
			setProgressBarVisibility(msg.what,View.GONE);
			return true;
		}
	});
	
	//下载成功后显示图片
	private Handler showPicHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The progress bar is hidden and the layout is made clickable again whether or not
			// the decode succeeds.
			String picPath = (String) msg.obj;
			// Every downloaded file is decoded with factor 1.0F, whatever the slot. A successful
			// decode records the path but leaves the change flag false, so setFileBeans keeps the
			// bean's existing FileBean for that slot.
			Bitmap picBitmap = FileUtils.decodeFile(
					new File(picPath), 1.0F);
			setProgressBarVisibility(msg.what,View.GONE);
			setPicLayoutClickable(msg.what,true);
			if(picBitmap != null){
				setProgressBarVisibility(msg.what,View.GONE);
				switch (msg.what) {
				case 9:
					avatarPicPath = picPath;
					avatarBitmap = picBitmap;
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_avatar.setImageBitmap(picBitmap);
					img_avatar.setVisibility(View.VISIBLE);
					break;
				case 10:
					crFrontPicPath = picPath;
					crFrontBitmap = picBitmap;
					img_crFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_crFront.setImageBitmap(picBitmap);
					img_crFront.setVisibility(View.VISIBLE);
					break;
				case 11:
					crBackPicPath = picPath;
					crBackBitmap = picBitmap;
					img_crBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_crBack.setImageBitmap(picBitmap);
					img_crBack.setVisibility(View.VISIBLE);
					break;
				}
				return true;
			}else{
				setPicLayoutClickable(msg.what,true);
			}
			return true;
		}
	});

	/**
	 * 根据数据请求码返回对应图片路径
	 * 
	 */
	@Override
	protected String getPicPathByCode(int code) {
		// Returns the current path for request codes 1006, 1007 and 1008. It returns null for any
		// other code or for a slot that has no picture yet.
		String picPath = null;
		switch (code) {
		case 1006:
			picPath = avatarPicPath;
			break;
		case 1007:
			picPath = crFrontPicPath;
			break;
		case 1008:
			picPath = crBackPicPath;
			break;
		default:
			break;
		}
		return picPath;
	}
	
	/** 
	* 根据数据请求码返回对应图片路径的标题
	*/
	@Override
	protected String getPicTitleByCode(int code) {
		// Gives the display title for the same three request codes, or null for any other code.
		String title = null;
		switch (code) {
		case 1006:
			title = "车头照片";
			break;
		case 1007:
			title = "行驶证";
			break;
		case 1008:
			title = "行驶证副页";
			break;
		default:
			break;
		}
		return title;
	}
	
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * @Description: 若OCR识别成功，则将结果填入各个域中
	 */
	private void setOcrData(String[] result) {
		// Reads fixed positions 1, 2, 3, 5, 6, 7 and 9. All reads share one try block, so a short
		// array stops at the first missing index. For example, a length of 6 fills the plate,
		// state, owner and model, then throws at index 6, leaving vin, engine number and date as
		// "".
		if (result == null) {
			return;
		}
		String num = "", owner = "", model = "", vin = "", enNo = "", issudate = "",vehiclestate="";

		try {
			num = result[1];// 号牌号码
			// The state value is only logged and is never written to the bean.
			vehiclestate = result[2];
			owner = result[3];// 所有人
			model = result[5];// 品牌型号
			vin = result[6];// 车辆识别代号
			enNo = result[7];// 发动机号码
			issudate = result[9];// 发证日期
			SJYZLog.d("MyDebug", "行驶证识别结果："+num+"  "+vehiclestate+"  "+owner+
					"  "+model+"  "+vin+"  "+enNo+"  "+issudate );
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断各个域是否为空，以下
		if (!TextUtils.isEmpty(num)) {
			try {
				SJYZLog.d("MyDebug", "车牌号大写："+num.toUpperCase(Locale.ENGLISH));
				// The plate is upper-cased with Locale.ENGLISH, so the result does not depend on
				// the device locale. The registration location is reset to "" whenever a plate is
				// recognised.
				crInfoBean.setPlateno(num.toUpperCase(Locale.ENGLISH));
				crInfoBean.setReglocation("");
			} catch (Exception e) {

			}
		}
		// Empty OCR fields never overwrite values already in the bean.
		if (!TextUtils.isEmpty(owner)) {
			crInfoBean.setOwner(owner);
		}
		if (!TextUtils.isEmpty(model)) {
			crInfoBean.setModel(model);
		}
		if (!TextUtils.isEmpty(vin)) {
			crInfoBean.setVin(vin);
		}
		if (!TextUtils.isEmpty(enNo)) {
			crInfoBean.setEngineno(enNo);
		}
		if (!TextUtils.isEmpty(issudate)) {
			try {
				// The issue date must start with the yyyy-MM-dd form. Anything else throws
				// ParseException and leaves the bean's issued date unchanged.
				Date date = sFormat.parse(issudate);
				crInfoBean.setIssueddate(date.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// layoutProportion supplies the title height and one shared width and height. All four
		// photo tiles, the example tile included, are sized the same.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
		crFrontPicLayout = (RelativeLayout) findViewById(R.id.crPicFrontLayout);
		crBackPicLayout = (RelativeLayout) findViewById(R.id.crPicBackLayout);
		cratarPicLayout = (RelativeLayout) findViewById(R.id.carPhotoPicLayout);
		examplePicLayout = (RelativeLayout)findViewById(R.id.examplePicLayout);
		
		img_crFront = (ImageView) findViewById(R.id.img_crfront);
		img_crBack = (ImageView) findViewById(R.id.img_crback);
		img_avatar = (ImageView) findViewById(R.id.img_carPhoto);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		tv_title = (TextView)findViewById(R.id.tv_title);
		pb_crcardFront = (ProgressBar)findViewById(R.id.pb_crcardFront);
		pb_crcardBack = (ProgressBar)findViewById(R.id.pb_crcardBack);
		pb_avatar = (ProgressBar)findViewById(R.id.pb_carPhoto);
		linear_faq = (LinearLayout)findViewById(R.id.linear_faq);
		crHelperLayout = (RelativeLayout)findViewById(R.id.crHelperLayout);
		
		crHelperLayout.setOnClickListener(new HideHelperLayout());
		linear_faq.setOnClickListener(new FAQLayoutListener());
		crFrontPicLayout.setOnClickListener(new CrFrontLayoutListener());
		crBackPicLayout.setOnClickListener(new CrBackLayoutListener());
		cratarPicLayout.setOnClickListener(new AvatarLayoutListener());

		crFrontPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		crFrontPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		crBackPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		crBackPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		cratarPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		cratarPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		examplePicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		examplePicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		
		btn_next.setOnClickListener(new NextBtnListener());

		takepicLayout = (RelativeLayout) findViewById(R.id.takepicLayout);
		// addPicChooseView is called last with the pop-up container. The slot listeners later show
		// picChooseLayout and fill tv_sampleTitle and img_sample.
		addPicChooseView(takepicLayout);
	}
	
	private class HideHelperLayout implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Tapping the help overlay itself hides it.
			v.setVisibility(View.GONE);
		}
		
	}
	
	private class FAQLayoutListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// isShown is also false when an ancestor is hidden, so in that case a tap makes the
			// helper visible.
			if(crHelperLayout.isShown()){
				crHelperLayout.setVisibility(View.GONE);
			}else{
				crHelperLayout.setVisibility(View.VISIBLE);
			}
		}
		
	}

	private class CrFrontLayoutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Stores 1007 in the inherited requestCode before opening the chooser.
			// onActivityResult, getPicPathByCode and getPicTitleByCode then treat the pick as the
			// licence front.
			requestCode = 1007;
			picChooseLayout.setVisibility(View.VISIBLE);
			tv_sampleTitle.setText("行驶证正面照示例");
			img_sample.setImageResource(R.drawable.auth_xszz_sample);
		}
	}

	private class CrBackLayoutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses 1008 so the pick is handled as the back page.
			requestCode = 1008;
			picChooseLayout.setVisibility(View.VISIBLE);
			tv_sampleTitle.setText("行驶证副页照示例");
			img_sample.setImageResource(R.drawable.auth_xszf_sample);
		}
	}

	private class AvatarLayoutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses 1006 so the pick is handled as the vehicle photo.
			requestCode = 1006;
			picChooseLayout.setVisibility(View.VISIBLE);
			tv_sampleTitle.setText("车头照示例");
			img_sample.setImageResource(R.drawable.auth_car_example);
		}
	}
	
	/**
	 * @Description: 补充证件照片界面做数据处理
	 */
	private void changeView() {
		// Reupload mode swaps the next button for the upload button. Upload sends the photos
		// straight to the service instead of going through the info-filling screen.
		tv_title.setText("补传证件照片");
		btn_next.setVisibility(View.GONE);
		btn_upload.setVisibility(View.VISIBLE);
		
		btn_upload.setOnClickListener(new ReUploadOcl());
	}
	
	private class ReUploadOcl implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The service is started before CrAuthInfoActivity opens. Its "type" extra is
			// "firstupload" even in reupload mode, and the same crInfoBean goes to both.
			if(judgeNext()){
				Intent sIntent = new Intent(UploadCrPicActivity.this, UploadCrPicService.class);
				sIntent.putExtra("vehiclelicinfo", crInfoBean);
				sIntent.putExtra("type", "firstupload");
				startService(sIntent);
				Intent mIntent = new Intent(UploadCrPicActivity.this,CrAuthInfoActivity.class);
				mIntent.putExtra("vehiclelicinfo", crInfoBean);
				startActivityForResult(mIntent, 1015);
			}
		}
		
	}
	
	private void setTextSize(TextView[] txs, float size) {
		// Applies one size to every view in the array, in order.
		for (int i = 0; i < txs.length; i++) {
			txs[i].setTextSize(size);
		}
	}
	
	/** 
	* @Description: 返回键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key press (repeat count 0) is routed to doFinish and consumed.
		// Repeats and all other keys go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			doFinish();
			result=true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/** 
	* @Description: 按返回键时的处理，有未保存的更改时先确认是否放弃
	 */
	private void doFinish(){
		// Back first closes an open picture chooser. Only after that can it leave the screen.
		if(picChooseLayout.getVisibility() == View.VISIBLE){
			picChooseLayout.setVisibility(View.GONE);
		}else{
			// Only freshly taken pictures raise these flags. A screen showing nothing but cached
			// or downloaded photos closes without asking.
			if(isFrontChange || isBackChange || isAvaPicChange){//存在更改
				final MaterialDialog dialog = new MaterialDialog(this, true);
				dialog.setMessage("是否放弃正在编辑的内容？");
				dialog.setTitle("提示");
				dialog.setConfirmBtnText("是");
				dialog.setCancelBtnText("否");
				dialog.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming finishes the activity and discards the compressed pictures.
						// Declining only dismisses the dialog.
						finish();
						dialog.dismiss();
					}
				});
				dialog.showDialog();
			}else{
				finish();
			}
		}
	}

}
