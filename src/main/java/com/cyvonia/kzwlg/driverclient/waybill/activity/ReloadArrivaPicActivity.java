/*
 * Lets a driver attach up to three photos to a waybill, or replace photos it already has, and send
 * the changed ones to the server. Existing photos are shown from a local cache or downloaded;
 * tapping an empty slot opens the camera, and tapping a filled one opens a replace / enlarge /
 * cancel menu. Camera and picked images go through CompressTask, and compressHandler fills the
 * slot and marks it changed. Confirm asks for upload addresses, renames each file after its fid,
 * uploads it, reports success and then deletes the replaced record; once nothing is pending, the
 * updated list is returned and the activity finishes.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnable;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileUpload;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.DoDeleteFileTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.DoNotifyUpLoadSuccessTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.GetDownFileUrlTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.GetUpLoadFileUrlTask;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.MD5;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @description 运单上传图片或重拍图片
 * 
 * 
 */
public class ReloadArrivaPicActivity extends Activity {
	/**
	 * Application object; only its layout proportion is read here, in onCreate.
	 */
	private SJYZApp mApp;
	/**
	 * Supplies the pixel heights for the title bar and the rows of the operation menu; initView
	 * reads it, so it must be set before initView runs.
	 */
	private LayoutProportion layoutProportion;
	private TextView tv_title;
	private RelativeLayout picLayout1;
	private RelativeLayout picLayout2;
	private RelativeLayout picLayout3;
	private ImageView img_pic1;
	private ImageView img_pic2;
	private ImageView img_pic3;
	private ProgressBar pb_photo1;
	private ProgressBar pb_photo2;
	private ProgressBar pb_photo3;
	private Button btn_shipment;
	private RelativeLayout shipLayout;
	/**
	 * Menu overlay inflated in initView and added to shipLayout. It is made visible when a filled
	 * slot is tapped, and hidden by its back, cancel, replace and enlarge rows.
	 */
	private RelativeLayout picOperationLayout = null;
	private RelativeLayout picoperationBackLayout = null;
	private RelativeLayout picChangeLayout = null;
	private RelativeLayout openBigPicLayout = null;
	private RelativeLayout operationCancelLayout = null;
	public final static int CAMERA_WITH_DATA = 100;// 启动摄像机的回调请求码
	public final static int PHOTO_PICKED_WITH_DATA = 101;// 启动相册的回调请求码
	/**
	 * Ends with "/", so a file name is appended directly, as in PHOTO_PATH + "arrival_" + fid +
	 * ".txt". Both this and PHOTO_DIR stay null when initView finds no cache directory.
	 */
	private String PHOTO_PATH = null;// 存放相机照片的文件夹路径
	private File PHOTO_DIR = null;// 存放相机照片的文件夹
	private final float PIC_WHRATE = 1f;// 组件宽高比例
	/**
	 * Local file shown in each slot. Empty means the slot is free, so a tap starts the camera
	 * instead of the menu. startUploadPic rewrites these when it renames the files.
	 */
	private String path_pic1 = null;
	private String path_pic2 = null;
	private String path_pic3 = null;
	private final int PICNUM_PIC1 = 1;// 已上货图片布局点击标识
	private final int PICNUM_PIC2 = 2;
	private final int PICNUM_PIC3 = 3;
	/**
	 * Slot (1 to 3) that the camera, the menu and the big-picture viewer act on. 0 means none, and
	 * every per-slot switch ignores it.
	 */
	private int currentPicNum = 0; // 当前操作图片的图片布局
	private WaybillInfo waybillInfo;
	/**
	 * File the camera is told to write into. It is saved in onSaveInstanceState, so a camera
	 * result still finds it if the activity was recreated while the camera was open.
	 */
	private File mCurrentPhotoFile;
	private String mFileName;
	/**
	 * Existing records of the waybill. Index i belongs to slot i + 1. Uploaded beans are appended
	 * and deleted records removed, and the list is returned as the "arrivalfiles" result.
	 */
	private ArrayList<FileBean> arrivalfiles;// 带上来的照片
	/**
	 * Set only by compressHandler. getFileBeans uploads just the slots whose flag is set, and any
	 * set flag makes back ask for confirmation.
	 */
	private boolean hasPicChange_One = false;// 已上货图片1是否发生变化
	private boolean hasPicChange_Two = false;
	private boolean hasPicChange_Three = false;
	/**
	 * Old records to delete after their replacement is uploaded. Each one holds the path of the
	 * new file, which is how notifyServerHandler pairs it with the upload that replaces it.
	 */
	private ArrayList<FileBean> deleteFiles = new ArrayList<FileBean>();// 要删除的原纪录对应的照片文件
	/**
	 * Beans still waiting for the server to confirm their upload. startUploadPic replaces this
	 * list, and notifyServerHandler removes each bean as it is confirmed.
	 */
	private ArrayList<FileBean> needUpLoadFiles = new ArrayList<FileBean>();// 要更新的照片文件
	/**
	 * Created on first use and reused by later calls.
	 */
	private MaterialDialog wTitleDialog;// 带系统标题的对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs first because it assigns tv_title, the slot layouts and PHOTO_PATH, all of
		// which the code below uses.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_docomplete);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		progressDialog = new ProgressDialog(this);
		initView();
		// Restoring the photo file and the slot lets onActivityResult compress into the right slot
		// after the process was recreated during capture.
		if (savedInstanceState != null) {
			String photoPath = savedInstanceState.getString("current_photo_file");
			if (photoPath != null) {
				mCurrentPhotoFile = new File(photoPath);
			}
			currentPicNum = savedInstanceState.getInt("current_pic_num", 0);
		}
		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("waybill");
		// Without a waybill, only a message is shown and every slot layout stays as the layout
		// file defines it.
		if (waybillInfo == null) {
			T.showShort(this, "加载失败");
		} else {
			arrivalfiles = waybillInfo.getArrivalfiles();
			// No record list means upload mode: an empty list is created so that later adds work,
			// and only the first slot is shown. Otherwise this is reshoot mode and the existing
			// photos are loaded.
			if (arrivalfiles == null) {
				arrivalfiles = new ArrayList<FileBean>();
				tv_title.setText("照片上传");
				picLayout1.setVisibility(View.VISIBLE);
			} else {
				tv_title.setText("照片重拍");
				initViewByData(arrivalfiles);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the path is stored, because a File cannot be put into the Bundle. The slot number
		// is always stored, 0 included.
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("current_photo_file", mCurrentPhotoFile.getPath());
		}
		outState.putInt("current_pic_num", currentPicNum);
	}

	/**
	 * @Description:根据已有文件数据加载图片
	 * @param @param fileBeans
	 * @return void
	 * @throws
	 */
	private void initViewByData(ArrayList<FileBean> fileBeans) {
		// Shows the slot layouts for the existing count, then handles at most three records.
		// Example: five records fill slots 1 to 3 and the other two are ignored. Each record is
		// first looked for in the cache under arrival_<fid>.txt and shown at once if it decodes;
		// otherwise its spinner is shown and it is either downloaded directly or its address is
		// requested first.
		showPicLayout(fileBeans.size());
		int size = fileBeans.size();
		if (size > 3) {
			size = 3;
		}
		for (int i = 0; i < size; i++) {
			FileBean fileBean = fileBeans.get(i);
			String pic_path = PHOTO_PATH + "arrival_" + fileBean.getFid()
					+ ".txt";
			Bitmap picBitmap = FileUtils.decodeFile(new File(pic_path), PIC_WHRATE);
			// Slot number for record i; the progress bar, DownFileListener and showPic all take
			// slot numbers, not list indexes.
			int count = i + 1;
			if (picBitmap != null) {
				showPic(picBitmap, count, pic_path);
			} else {
				String url = fileBean.getDownloadUrl();
				setProgress(count, View.VISIBLE);
				// Without a download address, GetDownFileUrlTask is asked for one, one bean at a
				// time. The reply arrives in getUrlHandler, which starts the download there.
				if (TextUtils.isEmpty(url)) {
					ArrayList<FileBean> files = new ArrayList<FileBean>();
					files.add(fileBean);
					new GetDownFileUrlTask(this, getUrlHandler, null).doGet(files);
				} else {
					DownFileRunnable downFileRunnable = new DownFileRunnable(
							url, new DownFileListener(count), pic_path);
					// The download URL serves as the task id and as the key passed to start, so
					// both calls must use the same string.
					downFileRunnable.setThreadID(fileBean.getDownloadUrl());
					SJYZApp.getInstance().getDownFileRunnableControlInst()
							.addTask(downFileRunnable);
					SJYZApp.getInstance().getDownFileRunnableControlInst()
							.start(fileBean.getDownloadUrl());
				}
			}
		}
	}

	/**
	 * @Description: 下载图片监听器
	 */
	private class DownFileListener implements FileListener {
		/**
		 * Slot number this download belongs to. It is sent as msg.what so the handler knows which
		 * image view and spinner to update.
		 */
		private int type;

		private DownFileListener(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onSuccess(String objectKey, String filepath) {
			// Listener callbacks only post messages; the views are changed by the handlers.
			Message msg = new Message();
			msg.what = this.type;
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
			msg.what = this.type;
			msg.obj = filepath;
			hideProgressViewHandler.sendMessage(msg);
		}

	}

	/**
	 * @Description:获取下载图片地址
	 */
	private Handler getUrlHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what 101 carries a bean list, and only its first bean is used. The slot is found by
			// matching its fid against arrivalfiles. Example: a fid equal to arrivalfiles.get(1)
			// gives slot 2. With no match the slot stays 0, so no spinner or image is touched.
			if (msg.what == 101) {
				ArrayList<FileBean> files = (ArrayList<FileBean>) msg.obj;
				if (files != null && files.size() > 0) {
					FileBean fileBean = files.get(0);
					String url = fileBean.getDownloadUrl();
					String pic_path = PHOTO_PATH + "arrival_" + fileBean.getFid()
							+ ".txt";
					int count = 0;
					for(int i =0;i<arrivalfiles.size();i++){
						FileBean tempFileBean = arrivalfiles.get(i);
						if(fileBean.getFid().equals(tempFileBean.getFid())){
							count = i+1;
						}
					}
					// Still no address: the spinner is hidden and the slot stays empty, so tapping
					// it starts the camera.
					if (TextUtils.isEmpty(url)) {
						setProgress(count, View.GONE);
					} else {
						DownFileRunnable downFileRunnable = new DownFileRunnable(
								url, new DownFileListener(count), pic_path);
						downFileRunnable.setThreadID(fileBean.getDownloadUrl());
						SJYZApp.getInstance().getDownFileRunnableControlInst()
								.addTask(downFileRunnable);
						SJYZApp.getInstance().getDownFileRunnableControlInst()
								.start(fileBean.getDownloadUrl());
					}
				}
			} else if (msg.what == 13715) {
				if (msg.obj != null) {
					T.showShort(ReloadArrivaPicActivity.this, msg.obj.toString());
				}
			}
			return true;
		}
	});

	/**
	 * @Description:根据type设置某个进度的显示隐藏
	 * @param @param type
	 * @param @param v
	 * @return void
	 * @throws
	 */
	private void setProgress(int type, int v) {
		// Same effect as setProgressBarVisibility; any type other than 1 to 3 is ignored.
		switch (type) {
		case PICNUM_PIC1:
			pb_photo1.setVisibility(v);
			break;
		case PICNUM_PIC2:
			pb_photo2.setVisibility(v);
			break;
		case PICNUM_PIC3:
			pb_photo3.setVisibility(v);
			break;
		default:
			break;
		}
	}

	/**
	 * @Description:根据type设置显示图片
	 * @param @param picBitmap
	 * @param @param type
	 * @return void
	 * @throws
	 */
	private void showPic(Bitmap picBitmap, int type, String picPath) {
		// Besides showing the bitmap, it records the path, which makes a later tap on this slot
		// open the menu instead of the camera.
		switch (type) {
		case PICNUM_PIC1:
			pb_photo1.setVisibility(View.GONE);
			path_pic1 = picPath;
			img_pic1.setScaleType(ScaleType.CENTER_CROP);
			img_pic1.setImageBitmap(picBitmap);
			break;
		case PICNUM_PIC2:
			pb_photo2.setVisibility(View.GONE);
			path_pic2 = picPath;
			img_pic2.setScaleType(ScaleType.CENTER_CROP);
			img_pic2.setImageBitmap(picBitmap);
			break;
		case PICNUM_PIC3:
			pb_photo3.setVisibility(View.GONE);
			path_pic3 = picPath;
			img_pic3.setScaleType(ScaleType.CENTER_CROP);
			img_pic3.setImageBitmap(picBitmap);
			break;
		default:
			break;
		}
	}

	/**
	 * @Description:显示下载图片
	 */
	private Handler showPicHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 图片下载成功
			String picPath = (String) msg.obj;
			// The spinner is hidden either way; if the downloaded file does not decode, the slot
			// path is not set.
			Bitmap picBitmap = FileUtils.decodeFile(new File(picPath), PIC_WHRATE);
			setProgressBarVisibility(msg.what, View.GONE);
			if (picBitmap != null) {
				switch (msg.what) {
				case PICNUM_PIC1:
					pb_photo1.setVisibility(View.GONE);
					path_pic1 = picPath;
					img_pic1.setScaleType(ScaleType.CENTER_CROP);
					img_pic1.setImageBitmap(picBitmap);
					break;
				case PICNUM_PIC2:
					pb_photo2.setVisibility(View.GONE);
					path_pic2 = picPath;
					img_pic2.setScaleType(ScaleType.CENTER_CROP);
					img_pic2.setImageBitmap(picBitmap);
					break;
				case PICNUM_PIC3:
					pb_photo3.setVisibility(View.GONE);
					path_pic3 = picPath;
					img_pic3.setScaleType(ScaleType.CENTER_CROP);
					img_pic3.setImageBitmap(picBitmap);
					break;

				default:
					break;
				}
			}
			return true;
		}
	});

	/**
	 * @Description:根据type隐藏进度条
	 */
	private Handler hideProgressViewHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// On a failed download only the spinner is hidden. The slot path stays unset,
					// so the slot behaves as empty and a tap opens the camera.
					switch (msg.what) {
					case PICNUM_PIC1:
						pb_photo1.setVisibility(View.GONE);
						break;
					case PICNUM_PIC2:
						pb_photo2.setVisibility(View.GONE);
						break;
					case PICNUM_PIC3:
						pb_photo3.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					return true;
				}
			});

	/**
	 * @Description: 获取上传地址请求的结果处理
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// 13715 carries a text to show and closes the progress dialog. 101 carries the beans with
			// upload addresses. 111 only closes the progress dialog.
			case 13715: {
				Helper.hideProgress(progressDialog, ReloadArrivaPicActivity.this);
				if (msg.obj != null) {
					T.showShort(ReloadArrivaPicActivity.this, msg.obj.toString());
				}
				break;
			}
			case 101:
				// 获取路径成功的处理
				ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) msg.obj;
				if (fileBeans != null && fileBeans.size() > 0) {
					// startUploadPic keeps the same progress dialog open and changes its text to
					// the upload count.
					startUploadPic(fileBeans);
				}
				break;
			case 111:
				Helper.hideProgress(progressDialog, ReloadArrivaPicActivity.this);
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Attached to the confirm button only by compressHandler, after the first successful
	 * compression; until then the button is gray and has no listener.
	 */
	private class BtnConfirmClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// getFileBeans also appends to deleteFiles as a side effect: the old records of the
			// changed slots. It is emptied first, so a retry after a failed request queues them once.
			deleteFiles.clear();
			ArrayList<FileBean> fileBeans = getFileBeans();
			// Upload addresses are requested only for changed slots; the reply arrives in handler,
			// whose what 101 starts the uploads.
			if (fileBeans.size() > 0) {
				progressDialog.setMessage("请求中...");
				progressDialog.show();
				new GetUpLoadFileUrlTask(ReloadArrivaPicActivity.this, handler,
						null).doGet(fileBeans);
			} else {
				T.showShort(ReloadArrivaPicActivity.this, "无图片变更");
			}
		}
	}

	/**
	 * @Description:获取要上传的图片列表
	 * @param @return
	 * @return ArrayList<FileBean>
	 * @throws
	 */
	private ArrayList<FileBean> getFileBeans() {
		// Checks slots 1 to 3 in order and keeps those with a path and a set change flag. A slot
		// also gets the fid of the record at the same index, if there is one, meaning that record
		// is being replaced. Example: one existing record, with slots 1 and 2 changed, gives a map
		// with path and fid for slot 1 and a map with only a path for slot 2.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if (!TextUtils.isEmpty(path_pic1) && hasPicChange_One) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put(PATH, path_pic1);
			if(arrivalfiles != null&&arrivalfiles.size()>=1){
				hashMap.put(FID, arrivalfiles.get(0).getFid());
			}
			list.add(hashMap);
		}
		if (!TextUtils.isEmpty(path_pic2) && hasPicChange_Two) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put(PATH, path_pic2);
			if(arrivalfiles != null&&arrivalfiles.size()>=2){
				hashMap.put(FID, arrivalfiles.get(1).getFid());
			}
			list.add(hashMap);
		}
		if (!TextUtils.isEmpty(path_pic3) && hasPicChange_Three) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put(PATH, path_pic3);
			if(arrivalfiles != null&&arrivalfiles.size()>=3){
				hashMap.put(FID, arrivalfiles.get(2).getFid());
			}
			list.add(hashMap);
		}
		ArrayList<FileBean> files = new ArrayList<>();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				String path = list.get(i).get(PATH);
				if (path == null) {
					return files;
				}
				// Each bean carries the waybill recid as correlation id, type 22, the file MD5,
				// its length and its name.
				File file = new File(path);
				FileBean filebean = new FileBean();
				filebean.setCorrelationid(waybillInfo.getRecid());
				filebean.setType(22);// 图片类型
				filebean.setPath(file.getPath());
				filebean.setMd5(MD5.fileToMD5(file.getPath()));
				filebean.setSize(file.length());
				filebean.setFileName(file.getName());
				String needDeletefid = list.get(i).get(FID);
				files.add(filebean);
				// The delete bean reuses the new file's path, which links the old record to the
				// upload that replaces it.
				if(needDeletefid != null){
					FileBean deleteFilebean = new FileBean();
					deleteFilebean.setFid(needDeletefid);
					deleteFilebean.setPath(file.getPath());
					deleteFiles.add(deleteFilebean);
				}
			}
			return files;
		}
		return files;
	}

	/**
	 * 图片布局点击监听器
	 * 
	 */
	private class PicLayoutClickListener implements OnClickListener {
		/**
		 * Slot number of the layout this listener is attached to.
		 */
		private int type = 0;

		private PicLayoutClickListener(int type) {
			super();
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// currentPicNum is set before the camera or the menu is opened, since the camera
			// result, the replace row and the viewer all read it later.
			switch (type) {
			case PICNUM_PIC1:
				currentPicNum = PICNUM_PIC1;
				if (TextUtils.isEmpty(path_pic1)) {
					takePhoto();
				} else {
					picOperationLayout.setVisibility(View.VISIBLE);
				}
				break;
			case PICNUM_PIC2:
				currentPicNum = PICNUM_PIC2;
				if (TextUtils.isEmpty(path_pic2)) {
					takePhoto();
				} else {
					picOperationLayout.setVisibility(View.VISIBLE);
				}
				break;
			case PICNUM_PIC3:
				currentPicNum = PICNUM_PIC3;
				if (TextUtils.isEmpty(path_pic3)) {
					takePhoto();
				} else {
					picOperationLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled capture leaves the slot and its
		// spinner unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {// 返回操作成功
			switch (requestCode) {
			case CAMERA_WITH_DATA: {
				// Compresses the file the camera was told to write into; CompressTask gets true
				// here and false for a picked image, along with the slot number.
				if (mCurrentPhotoFile != null) {
					setProgressBarVisibility(currentPicNum, View.VISIBLE);
					String path = mCurrentPhotoFile.getPath();
					new CompressTask(compressHandler, true, currentPicNum)
							.execute(path);
				}
				break;
			}
			case PHOTO_PICKED_WITH_DATA: {
				// The picked Uri is turned into a file path through MediaStore; a null or empty
				// path means no readable file.
				final Uri uri = data.getData();
				String currentFilePath = getPath(uri);
				if (!TextUtils.isEmpty(currentFilePath)) {
					setProgressBarVisibility(currentPicNum, View.VISIBLE);
					new CompressTask(compressHandler, false, currentPicNum)
							.execute(currentFilePath);
				} else {
					T.showShort(ReloadArrivaPicActivity.this, "未在存储卡中找到这个文件");
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 根据currentPicNum对相应的progressBar进行显隐标记
	 * 
	 * @param visibleMethod
	 */
	private void setProgressBarVisibility(int currentPicNum, int visibleMethod) {
		// Slot numbers outside 1 to 3, such as 0 for no slot, change nothing.
		switch (currentPicNum) {
		case PICNUM_PIC1:
			pb_photo1.setVisibility(visibleMethod);
			break;
		case PICNUM_PIC2:
			pb_photo2.setVisibility(visibleMethod);
			break;
		case PICNUM_PIC3:
			pb_photo3.setVisibility(visibleMethod);
			break;
		default:
			break;
		}

	}

	private void takePhoto() {// 开启系统相机拍照
		// The camera is started only when external storage is mounted, because the photo file is
		// created in the storage cache directory.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 判断内存卡是否存在
			doTakePhoto(currentPicNum);
		} else {
			T.showShort(ReloadArrivaPicActivity.this, "没有可用的存储卡");
		}
	}

	/**
	 * A Uri with no authority gives null. One with an authority gives "" when the query returns no
	 * cursor or no rows, and otherwise the DATA column of the first row. The caller treats null
	 * and "" alike through TextUtils.isEmpty. The cursor is closed in finally, even if the column
	 * lookup throws.
	 */
	public String getPath(Uri uri) { // 返回文件的路径，uri没有authority时返回null
		String path = null;
		if (!TextUtils.isEmpty(uri.getAuthority())) { // 如果是以文件库的形式返回路径
			path = "";
			Cursor cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null,
					null, null);
			if (cursor != null) {
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return path;
	}

	/**
	 * All three slots use the same timestamped name; an unknown slot returns without starting the
	 * camera.
	 */
	private void doTakePhoto(int i) {
		try {
			switch (i) {
			case PICNUM_PIC1:
				mFileName = String.valueOf("arrival_"
						+ System.currentTimeMillis()) + ".txt";
				break;
			case PICNUM_PIC2:
				mFileName = String.valueOf("arrival_"
						+ System.currentTimeMillis()) + ".txt";
				break;
			case PICNUM_PIC3:
				mFileName = String.valueOf("arrival_"
						+ System.currentTimeMillis()) + ".txt";
				break;
			default:
				return;
			}
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);// 给新照的照片文件命名
			// The file Uri goes in as EXTRA_OUTPUT, so the camera writes the full photo to
			// mCurrentPhotoFile and the result carries only CAMERA_WITH_DATA.
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			Intent intent = new Intent();// 用于启动相机拍照

			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);// 设置intent属性为拍照操作
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定拍摄照片的保存路径
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (Exception e) {
			T.showShort(ReloadArrivaPicActivity.this, "未找到系统相机程序");
		}

	}

	/**
	 * 根据已存在图片数的量决定显示第几条上下布局
	 * 
	 * @param size
	 */
	private void showPicLayout(int size) {
		// Shows one more slot than there are photos, up to three. Examples: 1 shows slots 1 and 2,
		// 2 or more shows all three, and 0 shows none.
		switch (size > 3 ? 3 : size) {
		case 1:
			picLayout1.setVisibility(View.VISIBLE);
			picLayout2.setVisibility(View.VISIBLE);
			break;
		case 2:
			picLayout1.setVisibility(View.VISIBLE);
			picLayout2.setVisibility(View.VISIBLE);
			picLayout3.setVisibility(View.VISIBLE);
			break;
		case 3:
			picLayout1.setVisibility(View.VISIBLE);
			picLayout2.setVisibility(View.VISIBLE);
			picLayout3.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		// Heights come from layoutProportion and are set before the first layout pass.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
		tv_title = (TextView) findViewById(R.id.title_textview);
		img_titleback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
		btn_shipment = (Button) findViewById(R.id.btn_shipment);
		// The confirm button starts gray with no listener; compressHandler enables it.
		btn_shipment.setText("确定");
		btn_shipment.setBackgroundResource(R.drawable.btn_gray_n);
		picLayout1 = (RelativeLayout) findViewById(R.id.picLayout1);
		picLayout2 = (RelativeLayout) findViewById(R.id.picLayout2);
		picLayout3 = (RelativeLayout) findViewById(R.id.picLayout3);
		img_pic1 = (ImageView) findViewById(R.id.img_photo1);
		img_pic2 = (ImageView) findViewById(R.id.img_photo2);
		img_pic3 = (ImageView) findViewById(R.id.img_photo3);
		pb_photo1 = (ProgressBar) findViewById(R.id.pb_photo1);
		pb_photo2 = (ProgressBar) findViewById(R.id.pb_photo2);
		pb_photo3 = (ProgressBar) findViewById(R.id.pb_photo3);

		shipLayout = (RelativeLayout) findViewById(R.id.shipLayout);
		// The menu is inflated without a parent and then added to shipLayout further down; its
		// visibility is what shows or hides it.
		picOperationLayout = (RelativeLayout) View.inflate(this,
				R.layout.pic_operation_way, null);
		picoperationBackLayout = (RelativeLayout) picOperationLayout
				.findViewById(R.id.pic_operation_back_layout);
		picChangeLayout = (RelativeLayout) picOperationLayout
				.findViewById(R.id.pic_change_pic_layout);
		openBigPicLayout = (RelativeLayout) picOperationLayout
				.findViewById(R.id.pic_open_bigpic_layout);
		operationCancelLayout = (RelativeLayout) picOperationLayout
				.findViewById(R.id.pic_change_cancel_layout);
		picChangeLayout.getLayoutParams().height = layoutProportion.itemH;
		openBigPicLayout.getLayoutParams().height = layoutProportion.itemH;
		operationCancelLayout.getLayoutParams().height = layoutProportion.itemH;
		picoperationBackLayout.setOnClickListener(new HideOperationLayoutListener());
		operationCancelLayout.setOnClickListener(new HideOperationLayoutListener());
		// Replace hides the menu and opens the camera for the slot already stored in
		// currentPicNum.
		picChangeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				picOperationLayout.setVisibility(View.GONE);
				takePhoto();
			}
		});
		openBigPicLayout.setOnClickListener(new OpenBigPicLayoutListener());
		String photo_dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
		// When no cache directory is available, only a message is shown and PHOTO_DIR and
		// PHOTO_PATH stay null.
		if (TextUtils.isEmpty(photo_dir)) {
			T.showShort(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
			PHOTO_PATH = PHOTO_DIR.getPath() + "/";
		}

		shipLayout.addView(picOperationLayout);
		picLayout1.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC1));
		picLayout2.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC2));
		picLayout3.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC3));
	}

	/**
	 * @Description:结束本页面
	 * @return void
	 * @throws
	 */
	private void finishActivity() {
		// Leaves at once only when no slot has changed; otherwise the user must confirm
		// discarding.
		if (!hasPicChange_One && !hasPicChange_Two && !hasPicChange_Three) {
			finish();
		} else {
			showReconfirmDialog("是否放弃正在编辑的内容？");
		}
	}

	/**
	 * 弹出带系统标题栏的对话提示框--二次确认
	 * 
	 * @param msg
	 */
	private void showReconfirmDialog(String msg) {
		// A dialog that already exists is dismissed and filled again, and its listeners are
		// replaced on every call.
		if (wTitleDialog != null) {
			wTitleDialog.dismiss();
		} else {
			wTitleDialog = new MaterialDialog(this, false);
		}
		wTitleDialog.setTitle("提示信息");
		wTitleDialog.setMessage(msg);
		wTitleDialog.setConfirmBtnText("是");
		wTitleDialog.setCancelBtnText("否");
		wTitleDialog.setConfirmListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出当前Activity
				finish();
				wTitleDialog.dismiss();
			}
		});
		wTitleDialog.setCancelListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wTitleDialog.dismiss();
			}
		});
		wTitleDialog.showDialog();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the same check as the title back arrow and is consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 开始上传pic1pic2pic3
	 * 
	 * @param fileBeans
	 */
	private void startUploadPic(ArrayList<FileBean> fileBeans) {
		// Starts a new round: the counters are reset and needUpLoadFiles becomes the list with
		// upload addresses.
		needUpLoadFiles = fileBeans;
		uploadCount = 0;
		uploadTotal = fileBeans.size();
		progressDialog.setMessage("正在上传" + 0 + "/" + needUpLoadFiles.size()
				+ "...");
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		for (int i = 0; i < fileBeans.size(); i++) {
			// Renaming to arrival_<fid>.txt matches the cache name initViewByData looks for, so
			// reopening this waybill shows the photo without a download.
			String fileName = "arrival_"+fileBeans.get(i).getFid()+".txt";
			File file = new File(fileBeans.get(i).getPath());
			String oldName = file.getName();
			String path = fileBeans.get(i).getPath().replace(oldName, "");
			File newFile = new File(path+fileName);
			// Any file already at the target name is deleted before the rename.
			if(newFile.isFile()&&newFile.exists()){
				newFile.delete();
			}
			file.renameTo(newFile);
			// The slot keeps pointing at the same photo under its new name.
			if (file.getPath().equals(path_pic1)) {
				path_pic1 = newFile.getPath();
			}
			if (file.getPath().equals(path_pic2)) {
				path_pic2 = newFile.getPath();
			}
			if (file.getPath().equals(path_pic3)) {
				path_pic3 = newFile.getPath();
			}
			// The matching delete bean follows the rename too, so notifyServerHandler can still
			// pair it with this upload by path.
			for(int j =0;j<deleteFiles.size();j++){
				if(fileBeans.get(i).getPath().equals(deleteFiles.get(j).getPath())){
					deleteFiles.get(j).setPath(newFile.getPath());
				}
			}
			fileBeans.get(i).setPath(newFile.getPath());
			// Beans without an upload address are not uploaded, so no success callback or server
			// notification comes for them.
			if (!TextUtils.isEmpty(fileBeans.get(i).getUploadUrl())) {
				FileUpload fileUpload = new FileUpload(
						fileBeans.get(i).getUploadUrl(), new File(fileBeans
								.get(i).getPath()), new FileUpLoadListener());
				fileUpload.setThreadId(fileBeans.get(i).getUploadUrl());
				SJYZApp.getInstance().getSingleEsRunnableControlInst()
						.addTask(fileUpload);
				SJYZApp.getInstance().getSingleEsRunnableControlInst()
						.start(fileBeans.get(i).getUploadUrl());
			}
		}
	}

	/**
	 * Successful uploads in the current round, compared with uploadTotal to choose the dialog
	 * text.
	 */
	private int uploadCount = 0;// 已成功上传次数
	private int uploadTotal = 0;// 本轮需上传的文件数
	/**
	 * 文件上传监听器
	 * 
	 */
	private class FileUpLoadListener implements FileListener {

		@Override
		public void onSuccess(String objectKey, String filepath) {
			SJYZLog.d("MyDebug", "文件上传成功:" + filepath);
			uploadCount++;
			Message msg = new Message();
			// Once the success count reaches the number of files sent in this round, the text
			// switches to the data update step.
			if (uploadCount >= uploadTotal) {
				msg.obj = "正在更新数据...";
			} else {
				msg.obj = "正在上传" + uploadCount + "/" + uploadTotal
						+ "...";
			}
			updateProgress.sendMessage(msg);
			for (FileBean fileBean : needUpLoadFiles) {
				if (fileBean.getPath().equals(filepath)) {
					new DoNotifyUpLoadSuccessTask(ReloadArrivaPicActivity.this,
							notifyServerHandler, null).doGet(fileBean.getFid(),
							fileBean.getCorrelationid());
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ossException, String fail,
				String filepath) {
			// A failure closes the dialog and shows a message; other uploads already started keep
			// running, and nothing is retried here.
			Helper.hideProgress(progressDialog, ReloadArrivaPicActivity.this);
			T.showShort(ReloadArrivaPicActivity.this, "文件上传失败");
			SJYZLog.d("MyDebug", "文件上传失败:" + fail + "\n" + "ossException:"
					+ ossException);
		}

		@Override
		public void onProgress(int byteCount, int totalSize) {
		}

	}

	/**
	 * @Description: 通知服务器文件上传成功
	 */
	private Handler notifyServerHandler = new Handler(
			new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					// what 102 carries a confirmed fid. Its bean moves from needUpLoadFiles into
					// arrivalfiles. If nothing is left to upload or delete, the list is returned
					// and the activity finishes. Otherwise, the old records paired by path with
					// this bean are deleted. Example: slot 1 replaced record A with B; confirming
					// B adds B and deletes A.
					if (msg.what == 102) {
						String fid = (String) msg.obj;
						if(!TextUtils.isEmpty(fid)){
							for (int i =0;i<needUpLoadFiles.size();i++) {
								FileBean fileBean = needUpLoadFiles.get(i);
								if (fileBean.getFid().equals(fid)) {
									// 如果原记录中有需要删除的图片，则执行删除操作
									arrivalfiles.add(fileBean);
									needUpLoadFiles.remove(i);
									if (needUpLoadFiles.size() == 0
											&&deleteFiles.size()==0) {
										Intent data = new Intent();
										data.putExtra("arrivalfiles", arrivalfiles);
										setResult(Activity.RESULT_OK, data);
										ReloadArrivaPicActivity.this.finish();
									} else {
										for(int j = 0;j<deleteFiles.size();j++){
											FileBean deleteFileBean = deleteFiles.get(j);
											if(fileBean.getPath().equals(deleteFileBean.getPath())){
												new DoDeleteFileTask(ReloadArrivaPicActivity.this, deleteHandler,
														null).doDelete(deleteFileBean.getFid(), fileBean.getCorrelationid());
											}
										}
									}
								}
							}
						}
					}
					return true;
				}
			});

	
	/**
	 * @Description:删除原照片的回调
	 */
	private Handler deleteHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// what 102 carries the fid of a deleted record. It is removed from deleteFiles and
			// arrivalfiles, and the activity finishes with the list once no upload or delete is
			// pending.
			if (msg.what == 102) {
				String fid = (String) msg.obj;
				for (int i = 0; i < deleteFiles.size(); i++) {
					FileBean deleteFileBean = deleteFiles.get(i);
					if (fid.equals(deleteFileBean.getFid())) {
						for (int j = 0; j < arrivalfiles.size(); j++) {
							if (fid.equals(arrivalfiles.get(j).getFid())) {
								arrivalfiles.remove(j);
							}
						}
						deleteFiles.remove(i);
						if (needUpLoadFiles.size() == 0&&deleteFiles.size()==0) {
							Intent data = new Intent();
							data.putExtra("arrivalfiles", arrivalfiles);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					}
				}
			}
			return true;
		}
	});
	
	/**
	 * @Description: 图片压缩完毕后进行显示
	 */
	private Handler compressHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// what 0 means compression succeeded: msg.arg1 is the slot and msg.obj the compressed
			// file. The confirm button turns orange and gets its listener. what 1 means failure:
			// all three spinners are hidden and a message is shown.
			switch (msg.what) {
			case 0: {
				btn_shipment.setBackgroundResource(R.drawable.btn_orange_x);
				btn_shipment.setOnClickListener(new BtnConfirmClickListener());

				// The slot comes from the message, not from currentPicNum, so a result matches the
				// slot its task was started for.
				int type = msg.arg1;
				String file_path = (String) msg.obj;
				File file = new File(file_path);
				switch (type) {
				case PICNUM_PIC1:
					img_pic1.setScaleType(ScaleType.CENTER_CROP);
					Bitmap pic1_bp = FileUtils.decodeFile(file, PIC_WHRATE);
					if (pic1_bp != null) {
						img_pic1.setImageBitmap(pic1_bp);
						// The next slot is revealed only when the bitmap decodes, but the path and
						// change flag below are set either way.
						picLayout2.setVisibility(View.VISIBLE);// 显示第二组图片上传布局
					}
					path_pic1 = file_path;
					hasPicChange_One = true;
					setProgressBarVisibility(PICNUM_PIC1, View.GONE);
					break;
				case PICNUM_PIC2:
					img_pic2.setScaleType(ScaleType.CENTER_CROP);
					Bitmap pic2_bp = FileUtils.decodeFile(file, PIC_WHRATE);
					if (pic2_bp != null) {
						img_pic2.setImageBitmap(pic2_bp);
						picLayout3.setVisibility(View.VISIBLE);// 显示第三组图片上传布局
					}
					path_pic2 = file_path;
					hasPicChange_Two = true;
					setProgressBarVisibility(PICNUM_PIC2, View.GONE);
					break;
				case PICNUM_PIC3:
					img_pic3.setScaleType(ScaleType.CENTER_CROP);
					Bitmap pic3_bp = FileUtils.decodeFile(file, PIC_WHRATE);
					if (pic3_bp != null) {
						img_pic3.setImageBitmap(pic3_bp);
					}
					path_pic3 = file_path;
					hasPicChange_Three = true;
					setProgressBarVisibility(PICNUM_PIC3, View.GONE);
					break;
				default:
					break;
				}
				break;
			}
			case 1: {
				pb_photo1.setVisibility(View.GONE);
				pb_photo2.setVisibility(View.GONE);
				pb_photo3.setVisibility(View.GONE);
				T.showShort(ReloadArrivaPicActivity.this, "图片获取失败");
				break;
			}
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * 跳转至查看大图的监听
	 */
	private class OpenBigPicLayoutListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Collects the non-empty slot paths in slot order and opens the viewer at
			// currentPicNum - 1, with 0 as the lowest. Example: slot 3 opens at position 2.
			// Deleting is turned off and the title is empty.
			picOperationLayout.setVisibility(View.GONE);
			ArrayList<String> picPaths = new ArrayList<String>();
			if (!TextUtils.isEmpty(path_pic1)) {
				picPaths.add(path_pic1);
			}
			if (!TextUtils.isEmpty(path_pic2)) {
				picPaths.add(path_pic2);
			}
			if (!TextUtils.isEmpty(path_pic3)) {
				picPaths.add(path_pic3);
			}
			if (picPaths.size() > 0) {
				Intent intent = new Intent(ReloadArrivaPicActivity.this,
						ImageViewPagerActivity.class);
				int position = currentPicNum - 1;
				if (position < 0) {
					position = 0;
				}
				intent.putExtra("photo_position", position);
				intent.putExtra("isCanDelete", false);
				intent.putStringArrayListExtra("imgList", picPaths);
				intent.putExtra("title", "");
				startActivity(intent);
			}

		}
	}

	/**
	 * 隐藏编辑布局的监听
	 * 
	 */
	private class HideOperationLayoutListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Shared by the menu background and the cancel row; it only hides the menu.
			picOperationLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 信息更新progressDialog
	 * 
	 */
	private Handler updateProgress = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Sets the text and shows the dialog again if a failure or another step closed it; an
			// exception from show is only printed.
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
	/**
	 * Single dialog shared by the address request, the upload progress and the data update step;
	 * created in onCreate.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Keys of the per-slot maps built in getFileBeans.
	 */
	private final static String PATH = "path";
	private final static String FID = "fid";
}
