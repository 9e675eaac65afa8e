/*
 * Lets a driver attach up to three photos to a waybill and then report the waybill as completed.
 * Each photo result from the camera or the picker goes through CompressTask, whose reply on
 * compressHandler stores the path in the next photo slot and reveals the following slot. The
 * submit button turns the filled slots into FileBean records and runs DoReportArrivedTask, which
 * answers on completeHandler. A 114 reply renames the files, starts FileUpLoadService, returns the
 * waybill id and closes the screen; a 115 reply asks the driver to confirm and resubmits with the
 * flag set to true. The three slot paths, the active slot number and the pending camera file are
 * shared by every handler and are saved across activity recreation.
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
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.homepage.HomeActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.service.FileUpLoadService;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.MD5;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.waybill.task.DoReportArrivedTask;

import java.io.File;
import java.util.ArrayList;

/**
 * 完成运输
 */
public class CompleteWaybillActivity extends Activity {
	/**
	 * 相机回传码
	 */
	public final static int CAMERA_WITH_DATA = 100;
	/**
	 * 相册回传码
	 */
	public final static int PHOTO_PICKED_WITH_DATA = 101;

	private RelativeLayout titleLayout, shipLayout, picLayout1, picLayout2, picLayout3;
	private ImageView img_titleback, img_pic1, img_pic2, img_pic3;
	private ProgressBar pb_photo1, pb_photo2, pb_photo3;
	private Button btn_shipment;

	private ProgressDialog progressDialog;

	// 布局比例
	private LayoutProportion layoutProportion;
	private SJYZApp mApp;

	private MaterialDialog wTitleDialog;

	private RelativeLayout picOperationLayout = null; // 修改图片布局
	private RelativeLayout picoperationBackLayout = null; // 操作浮层的背景布局
	private RelativeLayout picChangeLayout = null; // 更换照片
	private RelativeLayout openBigPicLayout = null; // 查看原图
	private RelativeLayout operationCancelLayout = null; // 取消选择

	/**
	 * Stays null when FileUtils returns no cache directory, in which case an error toast is shown
	 * during initView.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Target file handed to the camera app; it must survive recreation because onActivityResult
	 * reads it back to find the photo.
	 */
	private File mCurrentPhotoFile;
	private String mFileName;

	// 要求最后回单图片长宽近似比例,也可以自己测算
	private final float PIC_WHRATE = 1.0f;

	/**
	 * Slots fill in order 1, 2, 3 with no gaps: compressHandler only reveals the next slot after
	 * the current one decodes, and DeletePicListener shifts later paths down. An empty string and
	 * null both mean an empty slot.
	 */
	private String path_pic1 = null,
			path_pic2 = null,
			path_pic3 = null;

	private final int PICNUM_PIC1 = 1,
			PICNUM_PIC2 = 2,
			PICNUM_PIC3 = 3;

	/**
	 * Slot (1 to 3) the current camera, compress or view action applies to; 0 means none has been
	 * chosen yet.
	 */
	private int currentPicNum = 0;

	/**
	 * Read from the "waybill" intent extra; the handlers and listeners dereference it without a
	 * null check, which is safe only because the submit listener is attached only when it is
	 * present.
	 */
	private WaybillInfo waybillInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_docomplete);

		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();

		progressDialog = new ProgressDialog(this);

		initView();

		// A non-null bundle means the activity was recreated, for example while the camera app was
		// in front, so the slot state is restored and the thumbnails are redrawn from disk.
		if (savedInstanceState != null) {
			String photoPath = savedInstanceState.getString("current_photo_file");
			if (photoPath != null) {
				mCurrentPhotoFile = new File(photoPath);
			}
			currentPicNum = savedInstanceState.getInt("current_pic_num", 0);
			path_pic1 = savedInstanceState.getString("path_pic1");
			path_pic2 = savedInstanceState.getString("path_pic2");
			path_pic3 = savedInstanceState.getString("path_pic3");
			updataImageView();
		}

		// Without a waybill only a toast is shown and no submit listener is attached, so the
		// button does nothing.
		waybillInfo = (WaybillInfo) this.getIntent().getSerializableExtra("waybill");
		if (waybillInfo == null) {
			T.showShort(this, "加载失败");
		} else {
			initListener();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("current_photo_file", mCurrentPhotoFile.getPath());
		}
		outState.putInt("current_pic_num", currentPicNum);
		outState.putString("path_pic1", path_pic1);
		outState.putString("path_pic2", path_pic2);
		outState.putString("path_pic3", path_pic3);
	}

	/**
	 * Receives the outcome of DoReportArrivedTask on the main thread; every message code is
	 * consumed, and unknown codes are ignored.
	 */
	private Handler completeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 114:
				// 上报签收成功
				HomeActivity.needGetInfo = true;

				// For code 114 the task is expected to put the list of FileBeans it reported in
				// msg.obj; an empty or null list means there is nothing to upload.
				@SuppressWarnings("unchecked")
				ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) msg.obj;
				if (fileBeans != null && fileBeans.size() > 0) {
					startUploadService(fileBeans);
				}

				// The caller gets RESULT_OK together with the waybill id so it can update its own
				// list.
				Intent data = new Intent();
				data.putExtra("waybill_id", waybillInfo.getRecid());
				CompleteWaybillActivity.this.setResult(RESULT_OK, data);

				CompleteWaybillActivity.this.finish();
				break;
			case 13715:
				// 服务端错误信息
				if (msg.obj != null) {
					T.showShort(CompleteWaybillActivity.this, msg.obj.toString());
				}
				break;
			// 异地签收
			case 115:
				// 异地上报签收，需要二次确认
				if (msg.obj != null) {
					showReconfirmDialog(msg.obj.toString());
				}
				break;
			// Code 111 only hides the progress dialog; the other codes leave it for this one to
			// close.
			case 111:
				Helper.hideProgress(progressDialog, CompleteWaybillActivity.this);
				break;
			}
			return true;
		}
	});

	private void initListener() {
		btn_shipment.setOnClickListener(new BtnShipmentClickListener());
	}

	private class BtnShipmentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			progressDialog.setMessage("正在完成运单...");
			progressDialog.show();
			// First submission passes false as the last argument; the task may then reply with
			// 115, which leads to the confirmation dialog.
			ArrayList<FileBean> files = getFileBeans();
			new DoReportArrivedTask(CompleteWaybillActivity.this, completeHandler, null)
					.exe(waybillInfo.getRecid(), files, false);
		}
	}

	/**
	 * Builds one FileBean per filled slot in slot order, so with slots 1 and 2 filled the list
	 * holds two beans in that order. Each bean carries the waybill id, the fixed type 22, the
	 * path, the MD5 of the file contents, the byte length and the file name.
	 */
	private ArrayList<FileBean> getFileBeans() {
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(path_pic1)) {
			list.add(path_pic1);
		}
		if (!TextUtils.isEmpty(path_pic2)) {
			list.add(path_pic2);
		}
		if (!TextUtils.isEmpty(path_pic3)) {
			list.add(path_pic3);
		}

		ArrayList<FileBean> files = new ArrayList<FileBean>();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				File file = new File(list.get(i));
				FileBean filebean = new FileBean();
				filebean.setCorrelationid(waybillInfo.getRecid());
				filebean.setType(22);
				filebean.setPath(file.getPath());
				// Hashing reads the whole file, so this runs on the UI thread once per photo each
				// time a submission starts.
				filebean.setMd5(MD5.fileToMD5(file.getPath()));
				filebean.setSize(file.length());
				filebean.setFileName(file.getName());
				files.add(filebean);
			}
		}
		return files;
	}

	/**
	 * Reuses a single dialog instance: an existing one is dismissed and reconfigured instead of
	 * stacking a second dialog.
	 */
	private void showReconfirmDialog(String msg) {
		if (wTitleDialog != null) {
			wTitleDialog.dismiss();
		} else {
			wTitleDialog = new MaterialDialog(this, false);
		}
		wTitleDialog.setTitle("提示信息");
		// A blank server message falls back to a fixed prompt about the location not matching.
		if (TextUtils.isEmpty(msg)) {
			wTitleDialog.setMessage("位置不符合,是否继续完成运单？");
		} else {
			wTitleDialog.setMessage(msg);
		}
		wTitleDialog.setConfirmBtnText("是");
		wTitleDialog.setCancelBtnText("否");

		wTitleDialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.setMessage("正在确认完成运输...");
				progressDialog.show();
				ArrayList<FileBean> files = getFileBeans();
				// The second submission passes true, and the file list is rebuilt so that it
				// reflects the slots as they are now.
				new DoReportArrivedTask(CompleteWaybillActivity.this, completeHandler, null)
						.exe(waybillInfo.getRecid(), files, true);
				wTitleDialog.dismiss();
			}
		});

		wTitleDialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wTitleDialog.dismiss();
			}
		});

		wTitleDialog.showDialog();
	}

	/**
	 * Redraws all three slots from the stored paths, keeping the rule that slot n+1 is shown only
	 * when slot n holds a path. For example, with paths 1 and 2 set, slots 1 and 2 show
	 * thumbnails, slot 3 shows the camera icon and is visible, so all three frames appear. A path
	 * that fails to decode shows the camera icon instead.
	 */
	private void updataImageView() {
		if (!TextUtils.isEmpty(path_pic1)) {
			File file1 = new File(path_pic1);
			Bitmap pic1_bp = FileUtils.decodeFile(file1, PIC_WHRATE);
			if (pic1_bp != null) {
				img_pic1.setImageBitmap(pic1_bp);
			} else {
				img_pic1.setScaleType(ScaleType.CENTER);
				img_pic1.setImageResource(R.drawable.auth_camera_icon);
			}

			// Slot 2 is examined only inside this branch, because an empty slot 1 means no later
			// slot can be filled.
			if (!TextUtils.isEmpty(path_pic2)) {
				File file2 = new File(path_pic2);
				Bitmap pic2_bp = FileUtils.decodeFile(file2, PIC_WHRATE);
				if (pic2_bp != null) {
					img_pic2.setImageBitmap(pic2_bp);
				} else {
					img_pic2.setScaleType(ScaleType.CENTER);
					img_pic2.setImageResource(R.drawable.auth_camera_icon);
				}

				if (!TextUtils.isEmpty(path_pic3)) {
					File file3 = new File(path_pic3);
					Bitmap pic3_bp = FileUtils.decodeFile(file3, PIC_WHRATE);
					if (pic3_bp != null) {
						img_pic3.setImageBitmap(pic3_bp);
					} else {
						img_pic3.setScaleType(ScaleType.CENTER);
						img_pic3.setImageResource(R.drawable.auth_camera_icon);
					}
				} else {
					img_pic3.setScaleType(ScaleType.CENTER);
					img_pic3.setImageResource(R.drawable.auth_camera_icon);
				}

				picLayout3.setVisibility(View.VISIBLE);
			} else {
				img_pic2.setScaleType(ScaleType.CENTER);
				img_pic2.setImageResource(R.drawable.auth_camera_icon);
				picLayout3.setVisibility(View.GONE);
			}

			picLayout2.setVisibility(View.VISIBLE);
		} else {
			img_pic1.setScaleType(ScaleType.CENTER);
			img_pic1.setImageResource(R.drawable.auth_camera_icon);
			picLayout2.setVisibility(View.GONE);
			picLayout3.setVisibility(View.GONE);
		}
	}

	/**
	 * Tapping an empty slot opens the camera directly; tapping a filled slot shows the overlay for
	 * changing or viewing the photo. In both cases currentPicNum is set first, because later
	 * callbacks depend on it.
	 */
	private class PicLayoutClickListener implements View.OnClickListener {

		private int type = 0;

		public PicLayoutClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			switch (type) {
			case PICNUM_PIC1:
				currentPicNum = PICNUM_PIC1;
				// 判断是修改照片还是其他操作
				if (TextUtils.isEmpty(path_pic1)) {
					takePhoto();
				} else {
					picOperationLayout.setVisibility(View.VISIBLE);
				}
				break;
			case PICNUM_PIC2:
				currentPicNum = PICNUM_PIC2;
				// 判断是修改照片还是其他操作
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
			}
		}
	}

	/**
	 * 获取相册或者相机照片的实际路径
	 * @param uri 图片的uri
	 * @return
	 */
	public String getPath(Uri uri) {
		String path = null;
		// Only URIs with an authority (content URIs) are looked up in the MediaStore DATA column;
		// a plain file URI, a null cursor or an empty result all return null.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaColumns.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaColumns.DATA);
					// The cursor is closed in the finally block even when getColumnIndexOrThrow
					// throws because the DATA column is missing.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so the slot keeps its previous photo.
		if (resultCode == RESULT_OK) {
			String currentFilePath = null;
			switch (requestCode) {

			// The camera writes to mCurrentPhotoFile rather than returning data, so the intent is
			// not read here; the true flag and the slot number go to CompressTask and come back on
			// compressHandler.
			case CAMERA_WITH_DATA:
				if (mCurrentPhotoFile != null) {
					setProgressBarVisibility(currentPicNum, View.VISIBLE);
					currentFilePath = mCurrentPhotoFile.getPath();
					new CompressTask(compressHandler, true, currentPicNum).execute(currentFilePath);
				}
				break;

			case PHOTO_PICKED_WITH_DATA:
				// For picked photos the real path comes from the returned URI; if it cannot be
				// resolved the slot is left unchanged and a toast is shown.
				Uri uri = data.getData();
				currentFilePath = getPath(uri);

				if (!TextUtils.isEmpty(currentFilePath)) {
					setProgressBarVisibility(currentPicNum, View.VISIBLE);
					new CompressTask(compressHandler, false, currentPicNum).execute(currentFilePath);
				} else {
					T.showShort(CompleteWaybillActivity.this,
							"未在存储卡中找到这个文件");
				}
				break;
			}
		}
	}

	/**
	 * 设置进度条显示
	 * @param type 1项第一张照片，2第二张，3第三张
	 * @param v View.VISIBLE or View.GONE
	 */
	private void setProgressBarVisibility(int type, int v) {
		// Values outside 1 to 3 are ignored.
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
		}
	}

	/**
	 * 加载照片
	 */
	private void takePhoto() {
		String state = Environment.getExternalStorageState();
		// The camera is opened only when external storage is mounted, since the photo file lives
		// in the cache directory.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// 加载图片
			doTakePhoto(currentPicNum);
		} else {
			T.showShort(CompleteWaybillActivity.this, "没有可用的存储卡");
		}
	}

	/**
	 * 拍照获取图片
	 */
	private void doTakePhoto(int type) {
		String name = "arrival";
		try {
			// Each of the three slots builds the same kind of name from the current time in
			// milliseconds; any other type returns before the camera is launched.
			switch (type) {
			case PICNUM_PIC1:
				mFileName = name + "_" + System.currentTimeMillis() + ".txt";
				break;
			case PICNUM_PIC2:
				mFileName = name + "_" + System.currentTimeMillis() + ".txt";
				break;
			case PICNUM_PIC3:
				mFileName = name + "_" + System.currentTimeMillis() + ".txt";
				break;
			default:
				return;
			}

			// Replaces the pending file on every launch, so onActivityResult always compresses the
			// file from the latest request.
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			Intent intent = new Intent();
			intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// When no app can handle the capture intent, startActivityForResult throws, and the
			// catch block turns that into a toast.
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			T.showShort(CompleteWaybillActivity.this, "未找到系统相机程序");
		}

	}

	/* ******************************** 图片压缩部分Handler及相关方法 ********************************************* */
	/**
	 * 图片压缩Handler
	 */
	private Handler compressHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Code 0 is a finished compression: arg1 holds the slot and obj holds the compressed
			// file path. Code 1 is a failure, so all three spinners are hidden because the failing
			// slot is not known.
			switch (msg.what) {
			case 0:
				int type = msg.arg1;
				String file_path = (String) msg.obj;
				File file = new File(file_path);

				switch (type) {
				case PICNUM_PIC1:
					img_pic1.setScaleType(ScaleType.CENTER_CROP);
					Bitmap pic1_bp = FileUtils.decodeFile(file, PIC_WHRATE);
					if (pic1_bp != null) {
						img_pic1.setImageBitmap(pic1_bp);
						// The next frame is revealed only when the thumbnail decodes; the path is
						// still stored even when decoding fails.
						picLayout2.setVisibility(View.VISIBLE); // 设置显示第二个照片框
					}
					// Storing the path after the decode means a retake on a filled slot overwrites
					// that slot in place and does not append a new one.
					path_pic1 = file_path;

					setProgressBarVisibility(PICNUM_PIC1, View.GONE);
					break;
				case PICNUM_PIC2:
					img_pic2.setScaleType(ScaleType.CENTER_CROP);
					Bitmap pic2_bp = FileUtils.decodeFile(file, PIC_WHRATE);
					if (pic2_bp != null) {
						img_pic2.setImageBitmap(pic2_bp);
						picLayout3.setVisibility(View.VISIBLE); // 设置显示第三个照片框
					}
					path_pic2 = file_path;

					setProgressBarVisibility(PICNUM_PIC2, View.GONE);
					break;
				case PICNUM_PIC3:
					img_pic3.setScaleType(ScaleType.CENTER_CROP);
					Bitmap pic3_bp = FileUtils.decodeFile(file, PIC_WHRATE);
					if (pic3_bp != null) {
						img_pic3.setImageBitmap(pic3_bp);
					}
					path_pic3 = file_path;

					setProgressBarVisibility(PICNUM_PIC3, View.GONE);
					break;
				}
				return true;
			case 1:
				pb_photo1.setVisibility(View.GONE);
				pb_photo2.setVisibility(View.GONE);
				pb_photo3.setVisibility(View.GONE);
				T.showShort(CompleteWaybillActivity.this, "图片获取失败");
				return true;
			}
			return true;
		}
	});

	/**
	 * 初始化页面
	 */
	private void initView() {
		// The title bar and the overlay rows take their heights from the app-wide
		// LayoutProportion, so that object must be ready before initView runs.
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CompleteWaybillActivity.this.finish();
			}
		});

		btn_shipment = (Button) findViewById(R.id.btn_shipment);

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

		// The photo overlay is inflated separately and added to shipLayout below; it stays in the
		// hierarchy and is shown or hidden only by changing its visibility.
		picOperationLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pic_operation_way, null);
		picoperationBackLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_operation_back_layout);
		picChangeLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_change_pic_layout);
		openBigPicLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_open_bigpic_layout);
		operationCancelLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_change_cancel_layout);

		picChangeLayout.getLayoutParams().height = layoutProportion.itemH;
		openBigPicLayout.getLayoutParams().height = layoutProportion.itemH;
		operationCancelLayout.getLayoutParams().height = layoutProportion.itemH;

		// 取消布局
		picoperationBackLayout.setOnClickListener(new HideOperationLayoutListener());
		// 取消选择布局的监听
		operationCancelLayout.setOnClickListener(new HideOperationLayoutListener());

		// 修改图片的监听
		picChangeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				picOperationLayout.setVisibility(View.GONE);
				// Changing a photo reuses currentPicNum, which the slot click set before it showed
				// this overlay.
				takePhoto();
			}
		});

		// 浏览大图的监听
		openBigPicLayout.setOnClickListener(new OpenBigPicLayoutListener());

		// A blank directory leaves PHOTO_DIR null, and a toast tells the user no storage card
		// exists.
		String photo_dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
		if (TextUtils.isEmpty(photo_dir)) {
			T.showShort(CompleteWaybillActivity.this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}

		shipLayout.addView(picOperationLayout);

		// 设置照片显示的点击事件
		picLayout1.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC1));
		picLayout2.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC2));
		picLayout3.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC3));
	}

	/**
	 * Opens the pager on every filled path, starting at the tapped slot. Because the slots have no
	 * gaps, slot n sits at index n-1; for example, slot 3 with three photos opens at index 2. A
	 * negative result from currentPicNum 0 is clamped to 0.
	 */
	private class OpenBigPicLayoutListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			picOperationLayout.setVisibility(View.GONE);
			ArrayList<String> picPaths = new ArrayList<String>(); // 存储图片路径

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
				// 跳转到查看大图
				Intent intent = new Intent(CompleteWaybillActivity.this, ImageViewPagerActivity.class);
				// The delete callback is registered on the pager class before it starts, so that
				// deleting a photo there updates this screen's slots.
				ImageViewPagerActivity.setDeletePicListener(new DeletePicListener()); // 这里设置删除图片的监听
				int position = currentPicNum - 1;
				if (position < 0) {
					position = 0;
				}
				intent.putExtra("photo_position", position); // 对应的position
				intent.putExtra("isCanDelete", true); // 单据未完成时，该图片可以删除
				intent.putStringArrayListExtra("imgList", picPaths);
				intent.putExtra("title", "");
				CompleteWaybillActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * Removes the matching path and shifts later slots down to keep them without gaps. For
	 * example, deleting path 1 of three sets slot 1 to old path 2, slot 2 to old path 3 and slot 3
	 * to an empty string. A path that matches no slot changes nothing but still triggers a redraw.
	 */
	private class DeletePicListener implements ImageViewPagerActivity.DeletePicListener {

		@Override
		public void deletePic(String picpath) {
			// 在这里删除对应的图片
			if (!TextUtils.isEmpty(path_pic1) && path_pic1.equals(picpath)) {
				if (!TextUtils.isEmpty(path_pic2)) { // 有第二张图片
					path_pic1 = path_pic2;
					if (!TextUtils.isEmpty(path_pic3)) {
						path_pic2 = path_pic3;
						path_pic3 = "";
					} else {
						path_pic2 = "";
					}
				} else { // 无其他的照片
					path_pic1 = "";
				}
			} else if (!TextUtils.isEmpty(path_pic2) && path_pic2.equals(picpath)) {
				if (!TextUtils.isEmpty(path_pic3)) {
					path_pic2 = path_pic3;
					path_pic3 = "";
				} else {
					path_pic2 = "";
				}
			} else if (!TextUtils.isEmpty(path_pic3) && path_pic3.equals(picpath)) {
				path_pic3 = "";
			}

			// 刷新照片显示
			updataImageView();
		}

	}

	private class HideOperationLayoutListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			picOperationLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs after the report succeeds: each file is renamed to use the id taken from its bean, and
	 * the new path is written back into the bean before the list goes to the upload service.
	 */
	private void startUploadService(ArrayList<FileBean> fileBeans) {
		for (int i = 0; i < fileBeans.size(); i++) {
			// 将图片改为按文件id统一命名
			String fileName = "arrival" + "_" + fileBeans.get(i).getFid() + ".txt";
			File file = new File(fileBeans.get(i).getPath());
			String oldName = file.getName();
			// Removes the file name from the path to leave the directory with its trailing
			// separator, then appends the new name.
			String path = fileBeans.get(i).getPath().replace(oldName, "");
			File newFile = new File(path + fileName);
			// The boolean result of renameTo is not checked, so the bean points at the new path
			// even if the rename did not happen.
			file.renameTo(newFile);
			fileBeans.get(i).setPath(newFile.getPath());
		}

		// The service receives the whole list as a serializable extra, together with two flags:
		// save set to true and fetch URL set to false.
		Intent service = new Intent(this, FileUpLoadService.class);
		service.putExtra("intent_filebean", fileBeans);
		service.putExtra("intent_needsave", true);
		service.putExtra("intent_needgeturl", false);
		CompleteWaybillActivity.this.startService(service);
	}
}
