/*
 * Lets the user pick, preview and upload a new avatar photo, then returns the server's file
 * records to the caller. On open, it shows any existing picture: either by fid through
 * ImageLoader, or from the identity bean's cached local file, which is downloaded in the
 * background when it is missing. A camera or gallery result is compressed by CompressTask, and
 * compressHandler then shows the photo and enables submit. Submit requests upload URLs (reply 101
 * on handler), startUploadPic renames and queues the uploads, and FileUpLoadListener notifies the
 * server after each one. notifyServerHandler closes the screen once needUpLoadFiles and
 * deleteFiles are both empty; avatarPicPath is the shared current-photo path read and rewritten
 * throughout.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.BaseUpLoadPicActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnable;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileUpload;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.DoNotifyUpLoadSuccessTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.GetUpLoadFileUrlTask;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageLoader;
import com.cyvonia.kzwlg.driverclient.util.MD5;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ModifyAvatarActivity extends BaseUpLoadPicActivity{

	private ImageView img_avatar, img_avataricon;// 司机免冠照和预览
	private ImageView img_titleback;// 返回
	private TextView tv_tip;
	private RelativeLayout takepicLayout;// 点击区域；
	private RelativeLayout avatarPicLayout = null;// 点击区域；
	/**
	 * Local file of the photo currently shown; set by getPic, compressHandler and showPicHandler,
	 * rewritten by startUploadPic after the rename, and read by getFidsByType and
	 * getPicPathByCode.
	 */
	private String avatarPicPath = null; // 结果
	private Bitmap avatarBitmap = null;
	/**
	 * Set only when a newly compressed photo arrives; doFinish then asks before discarding.
	 */
	private boolean isAvaPicChange = false; // 判断用户是否更改了头像
	private ProgressBar pb_avatar = null; // 显示加载进度条
	// 已经上传成功的文件集合及需要上传的文件集合
	private ArrayList<FileBean> avatarfiles = new ArrayList<FileBean>();
	/**
	 * Replaced wholesale by startUploadPic with the beans returned from the upload-URL request.
	 */
	private ArrayList<FileBean> needUpLoadFiles = new ArrayList<FileBean>();
	// FID字段对应的图片需要删除(后台更新)
	private ArrayList<FileBean> deleteFiles = new ArrayList<FileBean>();
	private Button btn_submit;
	private IdInfoBean idInfoBean;
	/**
	 * Intent extra "avatarfid", passed straight to ImageLoader as the image key.
	 */
	private String avatarFid; // 头像的fid
	/**
	 * Counts successful uploads to build the "n/total" progress text.
	 */
	private int uploadCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_avatar);
		// initUI must run first, because getPic and the loader below write into the views it looks
		// up.
		initUI();
		avatarFid = getIntent().getStringExtra("avatarfid");
		if(!TextUtils.isEmpty(avatarFid)){
			ImageLoader mImageLoader=new ImageLoader(this);
			mImageLoader.loadImage(avatarFid, img_avatar);
		}
		// 获取信息
		idInfoBean = (IdInfoBean) getIntent().getSerializableExtra(
				"identityinfo");
		// A missing bean is replaced by an empty one so later code can use it; there is nothing to
		// load in that case, so getPic is skipped.
		if (idInfoBean == null) {
			idInfoBean = new IdInfoBean();
		} else {
			getPic();
		}
	}

	/**
	 * Map keys used by getFidsByType and read back in getFileBeans.
	 */
	private String PATH = "path";
	private String FID = "fid";

	private void initUI() {
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_avataricon = (ImageView) findViewById(R.id.img_avataricon);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		avatarPicLayout = (RelativeLayout) findViewById(R.id.avatarPicLayout);
		takepicLayout = (RelativeLayout) findViewById(R.id.takepicLayout);
		pb_avatar = (ProgressBar) findViewById(R.id.pb_avatar);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		avatarPicLayout.setOnClickListener(new AvatarLayoutListener());
		// Hands takepicLayout to the base class's picture-chooser setup, whose result returns
		// through onActivityResult.
		addPicChooseView(takepicLayout);
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
	}

	/**
	 * Only runs when the base class supplies PHOTO_PATH and the bean has an avatar record. With a
	 * fid, the expected cache file is PHOTO_PATH + "auth_" + fid + ".txt", so fid "abc" gives
	 * PHOTO_PATH + "auth_abc.txt"; otherwise the bean's own path is used. If the file decodes, it
	 * is shown at once. If not, and the bean has a download URL, the file is fetched in the
	 * background into that same path.
	 */
	private void getPic() {
		if (PHOTO_PATH != null) {
			FileBean avatarFileBean = idInfoBean.getAvatarpic();
			if (avatarFileBean != null) {
				String avatar_path, avatar_fid = avatarFileBean.getFid();
				if (!TextUtils.isEmpty(avatar_fid)) {
					avatar_path = PHOTO_PATH + "auth_"
							+ avatar_fid + ".txt";
				} else {
					avatar_path = avatarFileBean.getPath();
				}
				Bitmap avatar_bp = null;
				if (!TextUtils.isEmpty(avatar_path)) {
					avatar_bp = FileUtils.decodeFile(new File(avatar_path),
							1.4333333F);
				}
				if (avatar_bp != null) {
					avatarPicPath = avatar_path;
					avatarBitmap = avatar_bp;
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_avatar.setImageBitmap(avatar_bp);
					img_avatar.setVisibility(View.VISIBLE);
				} else {
					if (!TextUtils.isEmpty(avatarFileBean.getDownloadUrl())) {
						// Clicks stay off until the download ends; showPicHandler or
						// hideProgressViewHandler turns them back on.
						avatarPicLayout.setClickable(false);
						// 开启线程下载
						String url = avatarFileBean.getDownloadUrl();
						if (!TextUtils.isEmpty(url)) {
							setProgressBarVisibility(1,
									View.VISIBLE);
							// Type 1 ties the callbacks to pb_avatar and avatarPicLayout; the
							// download URL doubles as the task id used to add and then start the
							// task.
							DownFileRunnable downFileRunnable = new DownFileRunnable(
									url, new DownFileListener(
											1), avatar_path);
							downFileRunnable.setThreadID(avatarFileBean
									.getDownloadUrl());
							SJYZApp.getInstance()
									.getDownFileRunnableControlInst()
									.addTask(downFileRunnable);
							SJYZApp.getInstance()
									.getDownFileRunnableControlInst()
									.start(avatarFileBean.getDownloadUrl());
						}
					}
				}
			}
		}
	}
	
	/**
	 * 获取头像的路径及fid
	 * 
	 * @return
	 */
	private ArrayList<HashMap<String, String>> getFidsByType() {
		// Builds at most one map, and none when no photo path is set. FID is added only after an
		// earlier upload from this screen was confirmed, so that the old server file can be
		// replaced.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hashMap;
		if (!TextUtils.isEmpty(avatarPicPath)) {
			hashMap = new HashMap<String, String>();
			hashMap.put(PATH, avatarPicPath);
			if (avatarfiles != null && avatarfiles.size() >= 1) {
				hashMap.put(FID, avatarfiles.get(0).getFid());
			}
			list.add(hashMap);
		}
		return list;
	}

	/**
	 * Turns the current photo into an upload request bean (type 22, MD5, size, name). As a side
	 * effect, it adds any old fid paired with the same path to deleteFiles. A null path stops the
	 * loop and returns what has been built so far.
	 */
	private ArrayList<FileBean> getFileBeans() {
		ArrayList<HashMap<String, String>> list = getFidsByType();
		ArrayList<FileBean> files = new ArrayList<FileBean>();
		String needDeletefid, path;
		if (list.size() > 0) {
			int i, size = list.size();
			for (i = 0; i < size; i++) {
				path = list.get(i).get(PATH);
				if(path==null){
					return files;
				}
				File file = new File(path);
				FileBean filebean = new FileBean();
				filebean.setType(22);
				filebean.setPath(file.getPath());
				filebean.setMd5(MD5.fileToMD5(file.getPath()));
				filebean.setSize(file.length());
				filebean.setFileName(file.getName());
				needDeletefid = list.get(i).get(FID);
				files.add(filebean);
				if (needDeletefid != null) {
					FileBean deleteFilebean = new FileBean();
					deleteFilebean.setFid(needDeletefid);
					deleteFilebean.setPath(file.getPath());
					deleteFiles.add(deleteFilebean);
				}
			}
		}
		return files;
	}

	/**
	 * 设置点击区域是否可以点击；
	 */
	private void setPicLayoutClickable(int type, boolean isCanClik) {
		// Only type 1, the avatar area, is handled; other types do nothing.
		switch (type) {
		case 1:
			avatarPicLayout.setClickable(isCanClik);
			break;
		}
	}

	@Override
	protected String getPicPathByCode(int code) {
		String picPath = null;
		switch (code) {
		case 1003:
			picPath = avatarPicPath;
			break;
		}
		return picPath;
	}

	@Override
	protected String getPicTitleByCode(int code) {
		String title = null;
		switch (code) {
		case 1003:
			title = "头像";
			break;
		}
		return title;
	}

	/**
	 * 相机或者相册操作完成后使用
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so the current photo is kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1003:
				// A camera capture returns no Intent data, and the photo is then read from
				// mCurrentPhotoFile; a gallery pick returns a Uri that is resolved to a path. The
				// boolean given to CompressTask records which source it was.
				if (data == null) { // 拍照后无数据返回
					if (mCurrentPhotoFile != null) {
						setProgressBarVisibility(1,
								View.VISIBLE);
						String path = mCurrentPhotoFile.getPath();
						new CompressTask(compressHandler, true, requestCode)
								.execute(path);
					} else {
						T.showShort(this, "图片获取失败，请重试拍照");
					}
				} else {
					Uri uri = data.getData();
					String currentFilePath = getPathFromUri(uri);

					if (!TextUtils.isEmpty(currentFilePath)) {
						setProgressBarVisibility(1,
								View.VISIBLE);
						new CompressTask(compressHandler, false, requestCode)
								.execute(currentFilePath);
					} else {
						T.showShort(this, "未在存储卡中找到这个文件");
					}
				}
				break;
			// Passes RESULT_OK back to this screen's caller and closes.
			case 1015:
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	private void setProgressBarVisibility(int type, int v) {
		switch (type) {
		case 1:
			pb_avatar.setVisibility(v);
			break;
		}
	}

	/**
	 * 退出
	 */
	private void doFinish() {
		// Back first closes the open chooser; only when the chooser is hidden does it leave the
		// screen, asking first if a new photo is unsaved.
		if (picChooseLayout.getVisibility() == View.VISIBLE) {
			picChooseLayout.setVisibility(View.GONE);
		} else {
			if (isAvaPicChange) {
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
						finish();
						dialog.dismiss();
					}
				});
				dialog.showDialog();
			} else {
				finish();
			}
		}
	}

	/**
	 * 图片压缩完成回调
	 */
	private Handler compressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btn_submit.setBackgroundResource(R.drawable.btn_orange_x);
				btn_submit.setOnClickListener(new BtnConfirmClickListener());
				int type = msg.arg1; // 拍照和相册反馈
				String file_path = (String) msg.obj;
				File file = new File(file_path);
				switch (type) {
				case 1003:
					avatarBitmap = FileUtils.decodeFile(file, 1.0F);
					setProgressBarVisibility(1, View.GONE);
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (avatarBitmap != null) {
						img_avatar.setImageBitmap(avatarBitmap);
						img_avatar.setVisibility(View.VISIBLE);
						img_avataricon.setVisibility(View.GONE);
						tv_tip.setVisibility(View.GONE);
					}
					// The path is kept and marked changed even when decoding fails, so submit
					// still uploads that file.
					avatarPicPath = file_path;
					isAvaPicChange = true;
					break;
				}
				break;
			case 1: // 图片存储失败
				setProgressBarVisibility(1, View.GONE);
				T.showShort(ModifyAvatarActivity.this,
						"图片存储失败，请检查存储空间是否正常");
				break;
			}
			return true;
		}
	});

	private class AvatarLayoutListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Sets the base class's requestCode so that the chooser's result returns as 1003.
			requestCode = 1003;
			picChooseLayout.setVisibility(View.VISIBLE);
			tv_sampleTitle.setText("免冠个人照示例");
			img_sample.setImageResource(R.drawable.auth_avatar_sample);
		}
	}

	/**
	 * Gets a downloaded file path from DownFileListener, with the area type in msg.what. The click
	 * area is re-enabled whether or not the file decodes.
	 */
	private Handler showPicHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			String picPath = (String) msg.obj;
			Bitmap picBitmap = FileUtils.decodeFile(new File(picPath),
					1.0F);
			setProgressBarVisibility(msg.what, View.GONE);
			if (picBitmap != null) {
				switch (msg.what) {
				case 1:
					avatarPicPath = picPath;
					avatarBitmap = picBitmap;
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					img_avatar.setImageBitmap(picBitmap);
					img_avatar.setVisibility(View.VISIBLE);
					break;
				}
			}
			setPicLayoutClickable(msg.what, true);
			return true;
		}
	});

	/**
	 * Turns download callbacks into Messages, so that the view updates run in the handlers; the
	 * type travels as msg.what.
	 */
	private class DownFileListener implements FileListener {
		private int type;

		public DownFileListener(int type) {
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
		public void onFailure(Exception ossException, String fail,
				String filepath) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = filepath;
			hideProgressViewHandler.sendMessage(msg);
		}

	}

	/**
	 * Download failure path: it restores clicks and hides the spinner, and leaves the picture
	 * unchanged.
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
	 * 文件上传回调
	 * 
	 */
	private class FileUpLoadListener implements FileListener {

		@Override
		public void onProgress(int byteCount, int totalSize) {
		}

		@Override
		public void onSuccess(String objectKey, String filepath) {
			SJYZLog.d("MyDebug", "文件上传成功:" + filepath);
			uploadCount++;
			Message msg = new Message();
			// With 2 files, the first success shows "1/2" and the second switches to the
			// updating-data text.
			if (uploadCount >= needUpLoadFiles.size()) {
				msg.obj = "正在更新数据...";
			} else {
				msg.obj = "正在上传" + uploadCount + "/" + needUpLoadFiles.size()
						+ "...";
			}
			updateProgress.sendMessage(msg);
			for (FileBean fileBean : needUpLoadFiles) {
				if (fileBean.getPath().equals(filepath)) {
					new DoNotifyUpLoadSuccessTask(ModifyAvatarActivity.this,
							notifyServerHandler, null).doGet(
							fileBean.getFid(),
							fileBean.getCorrelationid());
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ossException, String fail,
				String filepath) {
			Helper.hideProgress(progressDialog, ModifyAvatarActivity.this);
			T.showShort(ModifyAvatarActivity.this, "文件上传失败");
			SJYZLog.d("MyDebug", "文件上传失败:" + fail + "\nossException:"
					+ ossException);
		}
	}

	/**
	 * 102 carries a confirmed fid; the matching bean moves from needUpLoadFiles into avatarfiles.
	 * When nothing is left to upload or delete, the list goes back to the caller as "arrivalfiles"
	 * and the screen closes.
	 */
	private Handler notifyServerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 102) {// 成功
				String fid = (String) msg.obj;
				if (!TextUtils.isEmpty(fid)) {
					FileBean fileBean;
					for (int i = 0; i < needUpLoadFiles.size(); i++) {
						fileBean = needUpLoadFiles.get(i);
						if (fileBean.getFid().equals(fid)) {
							avatarfiles.add(fileBean);

							needUpLoadFiles.remove(i);
							if (needUpLoadFiles.size() == 0
									&& deleteFiles.size() == 0) {
								Intent data = new Intent();
								data.putExtra("arrivalfiles", avatarfiles);
								setResult(RESULT_OK, data);
								finish();
							}
						}
					}
				}
			}
			return true;
		}
	});

	/**
	 * 提交
	 */
	private class BtnConfirmClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ArrayList<FileBean> fileBeans = getFileBeans();
			if (fileBeans.size() > 0) {
				progressDialog.setMessage("请求中...");
				progressDialog.show();
				new GetUpLoadFileUrlTask(ModifyAvatarActivity.this, handler,
						null).doGet(fileBeans);
			} else {
				T.showShort(ModifyAvatarActivity.this, "无图片变更");
			}
		}
	}

	/**
	 * 101 carries the beans, now with fids and upload URLs; 13715 carries a message to show; 111
	 * hides the progress dialog.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				@SuppressWarnings("unchecked")
				ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) msg.obj;
				if (fileBeans != null && fileBeans.size() > 0) {
					startUploadPic(fileBeans);
				}
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(ModifyAvatarActivity.this, msg.obj.toString());
				}
				break;
			case 111:
				Helper.hideProgress(progressDialog, ModifyAvatarActivity.this);
				break;
			}
			return true;
		}
	});

	/**
	 * Each local file is renamed in place to "arrival_" + fid + ".txt" before upload, replacing
	 * any existing file of that name. For example, /x/y/abc.jpg with fid 42 becomes
	 * /x/y/arrival_42.txt. avatarPicPath follows only if the rename succeeds, but the bean and
	 * matching deleteFiles paths are updated regardless. Files without an upload URL are renamed
	 * but not queued.
	 */
	private void startUploadPic(ArrayList<FileBean> fileBeans) {
		needUpLoadFiles = fileBeans;
		progressDialog.setMessage("正在上传0/"
				+ needUpLoadFiles.size() + "...");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		String fileName, oldName;
		File file, newFile;
		for (int i = 0; i < fileBeans.size(); i++) {
			fileName = "arrival_" + fileBeans.get(i).getFid() + ".txt";
			file = new File(fileBeans.get(i).getPath());
			oldName = file.getName();
			String path = fileBeans.get(i).getPath().replace(oldName, "");
			newFile = new File(path + fileName);
			if (newFile.isFile() && newFile.exists()) {
				newFile.delete(); // 文件已存在就删除
			}

			if (file.renameTo(newFile)
					&& fileBeans.get(i).getPath().equals(avatarPicPath)) {
				avatarPicPath = newFile.getPath();
			}
			for (int j = 0; j < deleteFiles.size(); j++) {
				if (fileBeans.get(i).getPath()
						.equals(deleteFiles.get(j).getPath())) {
					deleteFiles.get(j).setPath(newFile.getPath());
				}
			}
			fileBeans.get(i).setPath(newFile.getPath());
			if (!TextUtils.isEmpty(fileBeans.get(i).getUploadUrl())) {
				FileUpload fileUpload = new FileUpload(fileBeans.get(i)
						.getUploadUrl(), new File(fileBeans.get(i)
						.getPath()), new FileUpLoadListener());
				// The upload URL is the task id for the single-executor queue, used both to add
				// the task and to start it.
				fileUpload.setThreadId(fileBeans.get(i).getUploadUrl());
				SJYZApp.getInstance().getSingleEsRunnableControlInst()
						.addTask(fileUpload);
				SJYZApp.getInstance().getSingleEsRunnableControlInst()
						.start(fileBeans.get(i).getUploadUrl());
			}
		}
	}

	private Handler updateProgress = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Any exception thrown by showing the dialog is printed and ignored, so the progress
			// update cannot crash the screen.
			progressDialog.setMessage(msg.obj.toString());
			if (!progressDialog.isShowing()) {
				try {
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	});

}
