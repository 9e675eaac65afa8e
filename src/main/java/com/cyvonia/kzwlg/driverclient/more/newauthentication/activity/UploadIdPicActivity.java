/*
 * Runs the identity-verification photo screen, which collects four pictures: ID front, ID back,
 * driving licence and a bare-head portrait. A tile click stores a request code and opens the
 * inherited picker. The result comes back to onActivityResult, which can apply OCR fields to
 * idInfoBean, then hands the photo to CompressTask; compressHandler shows the compressed file and
 * marks it changed. Saved photos are restored in getPic, either from a cached file or through a
 * queued download whose listener posts to showPicHandler or hideProgressViewHandler. Two numbering
 * schemes run side by side: request codes 1001 to 1004 and tile ids 1, 2, 4 and 5 for progress
 * bars, clickability and download messages.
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
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.IdAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.service.UploadIdPicService;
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
import java.util.Calendar;
import java.util.Date;

/**
 * 上传证件照类
 */
public class UploadIdPicActivity extends BaseUpLoadPicActivity {
	/**
	 * onCreate calls equals on this value, so the "type" extra must be present; any value other
	 * than the two listed skips both setup branches.
	 */
	private String intentType;// 用于判断是第一次上传证件照还是补传证件照，第一次上传为firstupload,补传为reupload
	/**
	 * OCR results and the FileBeans built in setPicFileBeans are written into this object, and it
	 * is handed on to the next screen or to the upload service.
	 */
	private IdInfoBean idInfoBean;// 实名认证信息

	/**
	 * The four photo tiles are made unclickable while their saved image downloads, and are made
	 * clickable again when the download succeeds or fails.
	 */
	private RelativeLayout titleLayout, idFrontPicLayout, idBackPicLayout,
			drPicLayout, avatarPicLayout, topMidBlankLayout,
			btmMidBlankLayout, takepicLayout, idHelperLayout;

	private ImageView img_titleback, img_idFront, img_idBack, img_drPic,
			img_avatar;
	private TextView tv_title;
	private Button btn_next, btn_upload;
	private ProgressBar pb_idcardFront, pb_idcardBack, pb_drcard, pb_avatar;
	private LinearLayout linear_faq;

	/**
	 * Current file for each photo, set by compressHandler, getPic or showPicHandler; judgeNext
	 * refuses to continue while any of the four is empty.
	 */
	private String idFrontPicPath = null, idBackPicPath = null,
			drPicPath = null, avatarPicPath = null;

	private Bitmap avatarBitmap = null, drPicBitmap = null,
			idFrontBitmap = null, idBackBitmap = null;

	/**
	 * Set only when a newly taken photo finishes compressing, never for photos restored by getPic,
	 * so setPicFileBeans rebuilds FileBeans and doFinish asks for confirmation only for new
	 * photos.
	 */
	private boolean isAvaPicChange = false, isDrPicChange = false,
			isFrontChange = false, isBackChange = false;

	public static Handler newhandlerHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_takeidpic);
		initView();
		intentType = getIntent().getStringExtra("type");
		if (intentType.equals("firstupload")) {// 实名认证
			idInfoBean = (IdInfoBean) getIntent().getSerializableExtra(
					"identityinfo");
			if (idInfoBean == null) {
				idInfoBean = new IdInfoBean();
				// A fresh bean for a first submission is marked with identity state 0 and has no
				// photos to restore.
				idInfoBean.setIdentitystate(0);// 该身份暂未提交
			} else {
				// Runs only when a bean was passed in, so any photos it already holds are shown or
				// downloaded.
				getPic();
			}
		} else if (intentType.equals("reupload")) {// 补传证件照
			idInfoBean = (IdInfoBean) getIntent().getSerializableExtra(
					"identityinfo");
			if (idInfoBean == null) {
				idInfoBean = new IdInfoBean();
			}
			// Re-upload mode swaps the next button for an upload button; saved photos are not
			// restored on this path.
			changeView();
		}
		// 获取用户信息
		if (app.getDriverInfo() == null
				|| TextUtils.isEmpty(app.getDriverInfo().getRecid())) {
			// Requested when no driver recid is cached; judgeNext later uses that recid and falls
			// back to the "id" preference if it is still missing.
			new GetMyInfoDetailsTask(UploadIdPicActivity.this, null, null)
					.exe();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The portrait takes no OCR step, so no extras are read from data.
			case 1003:
				/* 获取头像照片文件 */
				if (mCurrentPhotoFile != null) {
					setProgressBarVisibility(1, View.VISIBLE);
					String path = mCurrentPhotoFile.getPath();
					new CompressTask(compressHandler, true, requestCode)
							.execute(path);
				} else {
					T.showShort(this, "图片获取失败，请重试拍照");
				}
				break;
			case 1001:
				// data can be null for a plain camera result, so it is checked before any extra is
				// read.
				boolean isFromOcrCamera = data != null && data.getBooleanExtra("fromocr", false);
				if (mCurrentPhotoFile != null) {
					if (isFromOcrCamera) {
						String path = data.getStringExtra("path");
						// The OCR camera reports its own output path, which is handed to
						// FileUtils.removeFile together with mCurrentPhotoFile's path before that
						// file is compressed.
						FileUtils.removeFile(path, mCurrentPhotoFile.getPath());
						boolean isOcrSuccess = data.getBooleanExtra(
								"isOcrSuccess", false);
						if (isOcrSuccess) {
							String[] recogResult = data
									.getStringArrayExtra("recogResult");
							// type:2 ： 身份证正面，3：身份证反面
							setOcrData(recogResult, 2);
						}
					}
					// Compression runs whether or not OCR succeeded; recognition failure only
					// leaves the text fields untouched.
					new CompressTask(compressHandler, true, requestCode)
							.execute(mCurrentPhotoFile.getPath());
					setProgressBarVisibility(4, View.VISIBLE);
				} else {
					T.showShort(this, "图片获取失败，请重试拍照");
				}
				break;

			case 1004:
				isFromOcrCamera = data != null && data.getBooleanExtra("fromocr", false);
				if (mCurrentPhotoFile != null) {
					if (isFromOcrCamera) {
						String path = data.getStringExtra("path");
						FileUtils.removeFile(path, mCurrentPhotoFile.getPath());
						boolean isOcrSuccess = data.getBooleanExtra(
								"isOcrSuccess", false);
						if (isOcrSuccess) {
							String[] recogResult = data
									.getStringArrayExtra("recogResult");
							// type:2 ： 身份证正面，3：身份证反面，5：驾驶证
							setOcrData(recogResult, 5);
						}
					}
					new CompressTask(compressHandler, true, requestCode)
							.execute(mCurrentPhotoFile.getPath());
					setProgressBarVisibility(2, View.VISIBLE);
				} else {
					T.showShort(this, "图片获取失败，请重试拍照");
				}
				break;

			case 1002:
				isFromOcrCamera = data != null && data.getBooleanExtra("fromocr", false);

				if (mCurrentPhotoFile != null) {

					if (isFromOcrCamera) {
						String path = data.getStringExtra("path");
						FileUtils.removeFile(path, mCurrentPhotoFile.getPath());
						boolean isOcrSuccess = data.getBooleanExtra(
								"isOcrSuccess", false);
						if (isOcrSuccess) {
							String[] recogResult = data
									.getStringArrayExtra("recogResult");
							// type:2 ： 身份证正面，3：身份证反面
							setOcrData(recogResult, 3);
						}
					}
					new CompressTask(compressHandler, true, requestCode)
							.execute(mCurrentPhotoFile.getPath());
					setProgressBarVisibility(5, View.VISIBLE);
				} else {
					T.showShort(this, "图片获取失败，请重试拍照");
				}
				break;
			case 1015:// 后续界面成功返回后关闭此Activity
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	/**
	 * 点击下一步按钮，获取驾驶证照与身份证照，并进行基本判空操作
	 */
	public boolean judgeNext() {
		boolean isNext = false;
		if (TextUtils.isEmpty(idFrontPicPath)) {
			T.showShort(this, "未设置身份证正面照片");
		} else if (TextUtils.isEmpty(idBackPicPath)) {
			T.showShort(this, "未设置身份证反面照片");
		} else if (TextUtils.isEmpty(drPicPath)) {
			T.showShort(this, "未设置驾驶证照片");
		} else if (TextUtils.isEmpty(avatarPicPath)) {
			T.showShort(this, "未设置头像照片");
		} else {
			// 获取个人信息的id
			String id = null;
			if (app.getDriverInfo() == null
					|| TextUtils.isEmpty(app.getDriverInfo().getRecid())) {
				SharedPrefsUtils prefsUtils = new SharedPrefsUtils(this);
				id = prefsUtils.getValuesByKey("id");
			} else {
				id = app.getDriverInfo().getRecid();
			}
			if (TextUtils.isEmpty(id)) {
				T.showShort(this, "个人信息获取失败,请重新登录软件后进行尝试");
			} else {
				setPicFileBeans(id);
				isNext = true;
			}
		}
		return isNext;
	}

	/**
	 * 给实体类的照片属性赋信息
	 */
	private void setPicFileBeans(String correlationId) {
		// 头像照
		if (!TextUtils.isEmpty(avatarPicPath) && isAvaPicChange) {
			File file = new File(avatarPicPath);
			FileBean filebean = new FileBean();
			filebean.setCorrelationid(correlationId);
			filebean.setType(1);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			idInfoBean.setAvatarpic(filebean);
		} else {
			idInfoBean.getAvatarpic().setFileName("");
		}
		// 身份证正面照
		if (!TextUtils.isEmpty(idFrontPicPath) && isFrontChange) {
			File file = new File(idFrontPicPath);
			FileBean filebean = new FileBean();
			filebean.setCorrelationid(correlationId);
			filebean.setType(4);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			idInfoBean.setFrontpic(filebean);
		} else {
			idInfoBean.getFrontpic().setFileName("");
		}
		// 身份证反面照
		if (!TextUtils.isEmpty(idBackPicPath) && isBackChange) {
			File file = new File(idBackPicPath);
			FileBean filebean = new FileBean();
			filebean.setCorrelationid(correlationId);
			filebean.setType(5);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			idInfoBean.setBackpic(filebean);
		} else {
			idInfoBean.getBackpic().setFileName("");
		}
		// 驾驶证照
		if (!TextUtils.isEmpty(drPicPath) && isDrPicChange) {
			File file = new File(drPicPath);
			FileBean filebean = new FileBean();
			filebean.setCorrelationid(correlationId);
			filebean.setType(2);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			idInfoBean.setDrLicFrontpic(filebean);
		} else {
			idInfoBean.getDrLicFrontpic().setFileName("");
		}
	}

	/**
	 * 显示或隐藏进度条
	 * 
	 * @param id
	 * @param v
	 */
	private void setProgressBarVisibility(int id, int v) {
		switch (id) {
		case 1:
			this.pb_avatar.setVisibility(v);
			break;
		case 2:
			this.pb_drcard.setVisibility(v);
			break;
		case 4:
			this.pb_idcardFront.setVisibility(v);
			break;
		case 5:
			this.pb_idcardBack.setVisibility(v);
			break;
		}
	}

	/**
	 * 设置各个照片布局是否可点击
	 * 
	 * @param id
	 * @param v
	 */
	private void setPicLayoutClickable(int id, boolean v) {
		switch (id) {
		case 1:
			avatarPicLayout.setClickable(v);
			break;
		case 2:
			drPicLayout.setClickable(v);
			break;
		case 4:
			idFrontPicLayout.setClickable(v);
			break;
		case 5:
			idBackPicLayout.setClickable(v);
			break;
		}
	}

	/**
	 * 获取各种照片的方法
	 */
	private void getPic() {
		if (PHOTO_PATH != null) {
			FileBean fb = null;
			File f = null;
			Bitmap bp = null;
			String path = null, fid = null;
			fb = idInfoBean.getFrontpic();
			if (fb != null) {
				fid = fb.getFid();
				// 本地图片命名规则为：auth_fid.txt
				if (!TextUtils.isEmpty(fid)) {
					path = PHOTO_PATH + "auth_" + fid + ".txt";
				} else {
					path = fb.getPath();
				}
				// path, f and bp are reused across the four photos, so bp is cleared here to keep
				// one photo's bitmap from standing in for the next.
				bp = null;
				if (!TextUtils.isEmpty(path)) {
					f = new File(path);
					bp = FileUtils.decodeFile(f, 1.4333333F);
				}
				if (bp != null) {// 如果本地有文件直接显示
					idFrontPicPath = path;
					idFrontBitmap = bp;
					img_idFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_idFront.setImageBitmap(bp);
					img_idFront.setVisibility(View.VISIBLE);
				} else {// 本地没有文件，从网络下载
					if (!TextUtils.isEmpty(fb.getDownloadUrl())) {
						setProgressBarVisibility(4,
								View.VISIBLE);
						idFrontPicLayout.setClickable(false);
						String key = fb.getDownloadUrl();
						if (!TextUtils.isEmpty(key)) {
							// The listener carries tile id 4 so the success or failure message
							// updates the front-of-ID tile; the file is written to the same path
							// that was just tried.
							DownFileRunnable downFileRunnbale = new DownFileRunnable(
									key,
									new DownFileListener(
											4), path);
							// The target path is both the task's thread id and the key passed to
							// start, so the queued task is started under that path.
							downFileRunnbale.setThreadID(path);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.addTask(downFileRunnbale);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.start(path);
						}
					}
				}
			}

			fb = idInfoBean.getBackpic();
			if (fb != null) {
				fid = fb.getFid();
				if (!TextUtils.isEmpty(fid)) {
					path = PHOTO_PATH + "auth_" + fid + ".txt";
				} else {
					path = fb.getPath();
				}
				bp = null;
				if (!TextUtils.isEmpty(path)) {
					f = new File(path);
					bp = FileUtils.decodeFile(f, 1.4333333F);
				}
				if (bp != null) {
					idBackPicPath = path;
					idBackBitmap = bp;
					img_idBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_idBack.setImageBitmap(bp);
					img_idBack.setVisibility(View.VISIBLE);
				} else {
					if (!TextUtils.isEmpty(fb.getDownloadUrl())) {
						setProgressBarVisibility(5,
								View.VISIBLE);
						idBackPicLayout.setClickable(false);
						String key = fb.getDownloadUrl();
						if (!TextUtils.isEmpty(key)) {
							DownFileRunnable downFileRunnbale = new DownFileRunnable(
									key,
									new DownFileListener(
											5), path);
							downFileRunnbale.setThreadID(path);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.addTask(downFileRunnbale);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.start(path);
						}
					}
				}
			}

			fb = idInfoBean.getAvatarpic();
			if (fb != null) {
				fid = fb.getFid();
				if (!TextUtils.isEmpty(fid)) {
					path = PHOTO_PATH + "auth_" + fid + ".txt";
				} else {
					path = fb.getPath();
				}
				bp = null;
				if (!TextUtils.isEmpty(path)) {
					f = new File(path);
					bp = FileUtils.decodeFile(f, 1.4333333F);
				}
				if (bp != null) {
					avatarPicPath = path;
					avatarBitmap = bp;
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_avatar.setImageBitmap(bp);
					img_avatar.setVisibility(View.VISIBLE);
				} else {
					if (!TextUtils.isEmpty(fb.getDownloadUrl())) {
						// Unlike the ID tiles, the portrait and licence tiles are locked before
						// the key check, but the key is the same URL already found non-empty, so
						// the outcome matches.
						avatarPicLayout.setClickable(false);
						String key = fb.getDownloadUrl();
						if (!TextUtils.isEmpty(key)) {
							setProgressBarVisibility(1,
									View.VISIBLE);
							DownFileRunnable downFileRunnbale = new DownFileRunnable(
									key,
									new DownFileListener(
											1), path);
							downFileRunnbale.setThreadID(path);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.addTask(downFileRunnbale);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.start(path);
						}
					}
				}
			}

			fb = idInfoBean.getDrLicFrontpic();
			if (fb != null) {
				fid = fb.getFid();
				if (!TextUtils.isEmpty(fid)) {
					path = PHOTO_PATH + "auth_" + fid + ".txt";
				} else {
					path = fb.getPath();
				}
				bp = null;
				if (!TextUtils.isEmpty(path)) {
					f = new File(path);
					bp = FileUtils.decodeFile(f, 1.4333333F);
				}
				if (bp != null) {
					drPicPath = path;
					drPicBitmap = bp;
					img_drPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_drPic.setImageBitmap(bp);
					img_drPic.setVisibility(View.VISIBLE);
				} else {
					if (!TextUtils.isEmpty(fb.getDownloadUrl())) {
						drPicLayout.setClickable(false);
						String key = fb.getDownloadUrl();
						if (!TextUtils.isEmpty(key)) {
							setProgressBarVisibility(2,
									View.VISIBLE);
							DownFileRunnable downFileRunnbale = new DownFileRunnable(
									key,
									new DownFileListener(2),
									path);
							downFileRunnbale.setThreadID(path);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.addTask(downFileRunnbale);
							SJYZApp.getInstance().getDownFileRunnableControlInst()
									.start(path);
						}
					}
				}
			}
		}
	}

	/**
	 * 显示或隐藏帮助布局
	 */
	private class FAQLayoutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (idHelperLayout.isShown()) {
				idHelperLayout.setVisibility(View.GONE);
			} else {
				idHelperLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 点击隐藏帮助布局 */
	private class HideHelperLayout implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * 身份证正面照片布局的点击监听
	 */
	private class IdFrontLayoutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UploadIdPicActivity.this.requestCode = 1001;
			UploadIdPicActivity.this.picChooseLayout.setVisibility(View.VISIBLE);
			tv_sampleTitle.setText("身份证正面照示例");
			img_sample.setImageResource(R.drawable.auth_sfzm_sample);
		}
	}

	/**
	 * 身份证反面照片布局的点击监听
	 */
	private class IdBackLayoutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UploadIdPicActivity.this.requestCode = 1002;
			UploadIdPicActivity.this.picChooseLayout.setVisibility(View.VISIBLE);
			tv_sampleTitle.setText("身份证背面照示例");
			img_sample.setImageResource(R.drawable.auth_sffm_sample);
		}
	}

	/**
	 * 驾驶证照布局的点击监听
	 */
	private class DrLayoutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UploadIdPicActivity.this.requestCode = 1004;
			UploadIdPicActivity.this.picChooseLayout.setVisibility(View.VISIBLE);
			tv_sampleTitle.setText("驾驶证正面照示例");
			img_sample.setImageResource(R.drawable.auth_jszz_sample);
		}
	}

	/**
	 * 头像照布局的点击监听
	 */
	private class AvatarLayoutListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UploadIdPicActivity.this.requestCode = 1003;
			UploadIdPicActivity.this.picChooseLayout.setVisibility(View.VISIBLE);
			tv_sampleTitle.setText("免冠个人照示例");
			img_sample.setImageResource(R.drawable.auth_avatar_sample);
		}
	}

	/**
	 * 点击下一步的监听，验证资料并跳转到填写资料界面
	 */
	private class NextBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (judgeNext()) {
				Intent intent = new Intent(UploadIdPicActivity.this,
						FillInfoIdActivity.class);
				intent.putExtra("identityinfo", idInfoBean);
				startActivityForResult(intent, 1015);
			}
		}
	}

	/**
	 * 照片获取监听
	 */
	private Handler compressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 成功
				int type = msg.arg1;
				String file_path = (String) msg.obj;
				File file = new File(file_path);
				switch (type) {
				case 1001:
					idFrontBitmap = FileUtils.decodeFile(file,
							1.4333333F);
					setProgressBarVisibility(4,
							View.GONE);
					img_idFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (idFrontBitmap != null) {
						img_idFront.setImageBitmap(idFrontBitmap);
						img_idFront.setVisibility(View.VISIBLE);
					}
					idFrontPicPath = file_path;
					isFrontChange = true;
					break;
				case 1002:
					idBackBitmap = FileUtils.decodeFile(file,
							1.4333333F);
					setProgressBarVisibility(5,
							View.GONE);
					img_idBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (idBackBitmap != null) {
						img_idBack.setImageBitmap(idBackBitmap);
						img_idBack.setVisibility(View.VISIBLE);
					}
					idBackPicPath = file_path;
					isBackChange = true;
					break;
				case 1003:
					avatarBitmap = FileUtils.decodeFile(file,
							1.0F);
					setProgressBarVisibility(1,
							View.GONE);
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (avatarBitmap != null) {
						img_avatar.setImageBitmap(avatarBitmap);
						img_avatar.setVisibility(View.VISIBLE);
					}
					avatarPicPath = file_path;
					isAvaPicChange = true;
					break;
				case 1004:
					drPicBitmap = FileUtils.decodeFile(file,
							1.4333333F);
					setProgressBarVisibility(2,
							View.GONE);
					img_drPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (drPicBitmap != null) {
						img_drPic.setImageBitmap(drPicBitmap);
						img_drPic.setVisibility(View.VISIBLE);
					}
					drPicPath = file_path;
					isDrPicChange = true;
				default:
					break;
				}
				break;
			// Falling through into default after the toast is harmless, because default only
			// breaks.
			case 1:// 压缩失败
				setProgressBarVisibility(5,
						View.GONE);
				setProgressBarVisibility(4,
						View.GONE);
				setProgressBarVisibility(1,
						View.GONE);
				setProgressBarVisibility(2,
						View.GONE);
				T.showShort(UploadIdPicActivity.this,
						"图片存储失败，请检查存储空间是否正常");
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Receives download failures: msg.what is the tile id, and that tile is unlocked with its
	 * progress bar hidden.
	 */
	private Handler hideProgressViewHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			setPicLayoutClickable(msg.what, true);
			setProgressBarVisibility(msg.what, View.GONE);
			return true;
		}
	});

	/**
	 * type holds the tile id given in getPic. Both callbacks forward it as msg.what together with
	 * the file path, handing the result to the handlers created on this activity's thread.
	 */
	private class DownFileListener implements FileListener {
		private int type;

		public DownFileListener(int type) {
			super();
			this.type = type;
		}

		/**
		 * Progress is not shown; the progress bar stays as an indeterminate indicator until
		 * success or failure.
		 */
		@Override
		public void onProgress(int currentSize, int totalSize) {

		}

		@Override
		public void onSuccess(String objectKey, String filepath) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = filepath;
			showPicHandler.sendMessage(msg);
		}

		@Override
		public void onFailure(Exception error, String msg, String filepath) {
			Message msg1 = new Message();
			msg1.what = type;
			msg1.obj = filepath;
			hideProgressViewHandler.sendMessage(msg1);
		}
	}

	/**
	 * Downloads are decoded at 1.0F for every photo. The tile becomes clickable again and its
	 * progress bar is hidden in any case, but its path is set only when decoding succeeds.
	 */
	private Handler showPicHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// obj is the download target path that getPic chose for this tile.
			String fileName = (String) msg.obj;
			File f = new File(fileName);
			Bitmap bp = FileUtils.decodeFile(f,
					1.0F);
			if (bp != null) {
				switch (msg.what) {
				case 5:
					idBackPicPath = fileName;
					idBackBitmap = bp;
					img_idBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_idBack.setImageBitmap(bp);
					img_idBack.setVisibility(View.VISIBLE);
					break;
				case 4:
					idFrontPicPath = fileName;
					idFrontBitmap = bp;
					img_idFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_idFront.setImageBitmap(bp);
					img_idFront.setVisibility(View.VISIBLE);
					break;
				case 2:
					drPicPath = fileName;
					drPicBitmap = bp;
					img_drPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_drPic.setImageBitmap(bp);
					img_drPic.setVisibility(View.VISIBLE);
					break;
				case 1:
					avatarPicPath = fileName;
					avatarBitmap = bp;
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_avatar.setImageBitmap(bp);
					img_avatar.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
			setProgressBarVisibility(msg.what, View.GONE);
			setPicLayoutClickable(msg.what, true);
			return true;
		}
	});

	/**
	 * Parses the yyyy-MM-dd dates in OCR results; a string that fails to parse is logged and
	 * leaves the matching bean field unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected String getPicPathByCode(int code) {
		String path = null;
		switch (code) {
		case 1001:
			path = idFrontPicPath;
			break;
		case 1002:
			path = idBackPicPath;
			break;
		case 1003:
			path = avatarPicPath;
			break;
		case 1004:
			path = drPicPath;
			break;
		}
		return path;
	}

	@Override
	protected String getPicTitleByCode(int code) {
		String title = null;
		switch (code) {
		case 1001:
			title = "身份证正面";
			break;
		case 1002:
			title = "身份证反面";
			break;
		case 1003:
			title = "头像";
			break;
		}
		return title;
	}

	/**
	 * 设置识别结果
	 * 
	 * @param result
	 * @param type
	 *            type:2 身份证正面，3：身份证反面，5：驾驶证
	 */
	private void setOcrData(String[] result, int type) {
		if (result != null) {
			if (type == 2) {
				String name = result[1];
				String sex = result[2];
				String birthdayString = result[4];
				String address = result[5];
				String idnum = result[6];
				SJYZLog.d("MyDebug", "身份证正面识别结果：" + name + "  " + sex + "  "
						+ birthdayString + "  " + address + "  " + idnum);

				if (!TextUtils.isEmpty(name)) {
					idInfoBean.setName(name);
				}
				if (!TextUtils.isEmpty(sex)) {
					idInfoBean.setSex(sex);
				}
				if (!TextUtils.isEmpty(birthdayString)) {
					Date birthdayDate;
					try {
						birthdayDate = sFormat.parse(birthdayString);
						idInfoBean.setBirthday(birthdayDate.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				if (!TextUtils.isEmpty(address)) {
					idInfoBean.setAddress(address);
				}
				if (!TextUtils.isEmpty(idnum)) {
					idInfoBean.setNum(idnum);
				}
			} else if (type == 3) {
				String authority = result[1];
				String startdateString = result[3];
				String expirationdate = result[4];
				SJYZLog.d("MyDebug", "身份证反面识别结果：" + authority + "  "
						+ startdateString + "  " + expirationdate);
				if (!TextUtils.isEmpty(authority)) {
					idInfoBean.setAuthority(authority);
				}

				if (!TextUtils.isEmpty(startdateString)) {
					Date startTimeDate;
					try {
						startTimeDate = sFormat.parse(startdateString);
						idInfoBean.setStartdate(startTimeDate.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				if (!TextUtils.isEmpty(expirationdate)) {
					// The literal "长期" is stored as -1 instead of being parsed as a date.
					if ("长期".equals(expirationdate)) {
						idInfoBean.setExpirationdate(-1L); // -1 表示证件长期有效
					} else {
						Date endTimeDate;
						try {
							endTimeDate = sFormat.parse(expirationdate);
							idInfoBean.setExpirationdate(endTimeDate.getTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (type == 5) {// 驾驶证
				if (result != null) {
					String num = "";
					String name = "";
					String firstTimeStr = "";
					String carType = "";// A1 A2 A3 B1 B2 B3 B4
					String vailTime = "";
					String termStr = "";// 长期//6年
					// Fields are read in order inside one try. For example, an array of length 7
					// sets num, name and firstTimeStr, and then the out-of-bounds read on index 7
					// leaves carType, vailTime and termStr empty.
					try {
						num = result[1];
						name = result[2];
						firstTimeStr = result[6];
						carType = result[7];
						vailTime = result[8];
						termStr = result[9];
						SJYZLog.d("MyDebug", "驾驶证识别结果：" + num + "  " + name
								+ "  " + firstTimeStr + "  " + carType + "  "
								+ vailTime + "  " + termStr + "  " + termStr);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (!TextUtils.isEmpty(name)) {
						idInfoBean.setName(name);
					}
					if (!TextUtils.isEmpty(num)) {
						idInfoBean.setDrNum(num);
					}
					if (!TextUtils.isEmpty(firstTimeStr)) {
						Date firDate;
						try {
							firDate = sFormat.parse(firstTimeStr);
							idInfoBean.setFirstissueddate(firDate.getTime());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Collects only A1, A2, A3, B1 and B2, in that order, joined by spaces; for
					// example "A2B2" becomes "A2 B2", and a string containing none of them sets
					// nothing.
					if (!TextUtils.isEmpty(carType)) {
						String mtype = "";
						if (carType.contains("A1")) {
							mtype = "A1";
						}
						if (carType.contains("A2")) {
							if (TextUtils.isEmpty(mtype)) {
								mtype = "A2";
							} else {
								mtype = mtype + " " + "A2";
							}
						}
						if (carType.contains("A3")) {
							if (TextUtils.isEmpty(mtype)) {
								mtype = "A3";
							} else {
								mtype = mtype + " " + "A3";
							}
						}
						if (carType.contains("B1")) {
							if (TextUtils.isEmpty(mtype)) {
								mtype = "B1";
							} else {
								mtype = mtype + " " + "B1";
							}
						}
						if (carType.contains("B2")) {
							if (TextUtils.isEmpty(mtype)) {
								mtype = "B2";
							} else {
								mtype = mtype + " " + "B2";
							}
						}
						if (!TextUtils.isEmpty(mtype)) {
							idInfoBean.setDrivingtype(mtype);
						}
					}
					if (!TextUtils.isEmpty(vailTime)) {
						Date validDate;
						try {
							validDate = sFormat.parse(vailTime);
							idInfoBean.setDrLicStartDate(validDate.getTime());

							//使用软件换算年限
							if(!TextUtils.isEmpty(termStr)) {
								if(termStr.contains("年")) {
									termStr = termStr.replace("年", "");
								}
								int term = Integer.parseInt(termStr.trim());
								if(term > 0) {
									Calendar ca = Calendar.getInstance();
									ca.setTime(validDate);// 用来存放开始日期，之后进行加年份，得到结束日期
									int _year = ca.get(Calendar.YEAR) - 1900 + term;
									ca.set(Calendar.YEAR, _year + 1900);

									SJYZLog.d("MyDebug", "换算的有效截止日期：" + ca.get(Calendar.YEAR) + "-" + (ca.get(Calendar.MONTH) + 1) + "-" + ca.get(Calendar.DAY_OF_MONTH));

									idInfoBean.setDrLicexpirationdate(ca.getTimeInMillis());
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Binds the views and sizes the title bar, the four photo tiles and the gaps between them from
	 * layoutProportion. It attaches the listeners and passes takepicLayout to the inherited
	 * addPicChooseView, which is where the picker's layout goes.
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
		idFrontPicLayout = (RelativeLayout) findViewById(R.id.idPicFrontLayout);
		idBackPicLayout = (RelativeLayout) findViewById(R.id.idPicBackLayout);
		drPicLayout = (RelativeLayout) findViewById(R.id.drPicFrontLayout);
		avatarPicLayout = (RelativeLayout) findViewById(R.id.avatarPicLayout);
		topMidBlankLayout = (RelativeLayout) findViewById(R.id.rl_mid_blank1);
		btmMidBlankLayout = (RelativeLayout) findViewById(R.id.rl_mid_blank2);
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_idFront = (ImageView) findViewById(R.id.img_idfront);
		img_idBack = (ImageView) findViewById(R.id.img_idback);
		img_drPic = (ImageView) findViewById(R.id.img_drfront);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		pb_idcardFront = (ProgressBar) findViewById(R.id.pb_idcardFront);
		pb_idcardBack = (ProgressBar) findViewById(R.id.pb_idcardBack);
		pb_drcard = (ProgressBar) findViewById(R.id.pb_drcardFront);
		pb_avatar = (ProgressBar) findViewById(R.id.pb_avatar);
		linear_faq = (LinearLayout) findViewById(R.id.linear_faq);
		idHelperLayout = (RelativeLayout) findViewById(R.id.idHelperLayout);
		idHelperLayout.setOnClickListener(new HideHelperLayout());
		linear_faq.setOnClickListener(new FAQLayoutListener());
		idFrontPicLayout.setOnClickListener(new IdFrontLayoutListener());
		idBackPicLayout.setOnClickListener(new IdBackLayoutListener());
		drPicLayout.setOnClickListener(new DrLayoutListener());
		avatarPicLayout.setOnClickListener(new AvatarLayoutListener());
		// 设置各个照片布局的相对大小
		idFrontPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		idFrontPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		topMidBlankLayout.getLayoutParams().width = layoutProportion.midSpaceWidth;
		idBackPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		idBackPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		drPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		drPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		btmMidBlankLayout.getLayoutParams().width = layoutProportion.midSpaceWidth;
		avatarPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		avatarPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		btn_next.setOnClickListener(new NextBtnListener());
		takepicLayout = (RelativeLayout) findViewById(R.id.takepicLayout);
		addPicChooseView(takepicLayout);
	}

	/** 切换为补传证件照界面 */
	public void changeView() {
		tv_title.setText("补传证件照片");
		btn_next.setVisibility(View.GONE);
		btn_upload.setVisibility(View.VISIBLE);
		btn_upload.setOnClickListener(new ReUploadOcl());
	}

	private void setTextSize(TextView[] txs, float size) {
		for (int i = 0; i < txs.length; i++) {
			txs[i].setTextSize(size);
		}
	}

	/**
	 * After judgeNext passes, it starts UploadIdPicService with the bean and type "firstupload",
	 * then opens IdAuthInfoActivity under request 1015, whose OK result finishes this screen.
	 */
	public class ReUploadOcl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (judgeNext()) {
				Intent sIntent = new Intent(UploadIdPicActivity.this,
						UploadIdPicService.class);
				sIntent.putExtra("identityinfo", idInfoBean);
				sIntent.putExtra("type", "firstupload");
				startService(sIntent);
				Intent mIntent = new Intent(UploadIdPicActivity.this,
						IdAuthInfoActivity.class);
				mIntent.putExtra("identityinfo", idInfoBean);
				startActivityForResult(mIntent, 1015);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// 返回键的相关逻辑
			doFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back handling runs in priority order: an open picker is closed first. Otherwise, if a new
	 * photo was taken on this screen, a confirm dialog is shown before finishing; if not, the
	 * screen finishes at once.
	 */
	private void doFinish() {
		if (picChooseLayout.getVisibility() == View.VISIBLE) {
			picChooseLayout.setVisibility(View.GONE);
		} else {
			if (isFrontChange || isBackChange || isAvaPicChange
					|| isDrPicChange) {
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
						UploadIdPicActivity.this.finish();
						dialog.dismiss();
					}
				});
				dialog.showDialog();
			} else {
				UploadIdPicActivity.this.finish();
			}
		}
	}
}
