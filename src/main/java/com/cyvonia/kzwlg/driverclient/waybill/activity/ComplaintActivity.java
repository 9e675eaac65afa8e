/*
 * Lets the user file a complaint about a waybill, or an appeal when the intent_appeal extra is
 * true, with a reason and up to three photos. Tapping an empty photo slot opens the camera, which
 * writes into a file under PHOTO_DIR. onActivityResult hands that file to CompressTask, whose
 * result arrives in compressHandler and fills path_pic1 to path_pic3. Submit sends the reason and
 * the photos as FileBeans through DoComplantTask. On the task's success message the photos are
 * renamed and passed to FileUpLoadService, and a ComplainBean is returned as the activity result.
 * Slot state is saved in onSaveInstanceState because the activity can be recreated while the
 * camera is in front.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.ComplainBean;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileUpLoadConst;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.service.FileUpLoadService;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.MD5;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.WaybillConst;
import com.cyvonia.kzwlg.driverclient.waybill.task.DoComplantTask;

import java.io.File;
import java.util.ArrayList;

/**
 * 运单投诉；"intent_appeal"为true时为对对方投诉的申诉。
 * 成功后以"data"带回投诉信息
 */
public class ComplaintActivity extends Activity {
	/**
	 * 相机回传码
	 */
	public final static int CAMERA_WITH_DATA = 100;

	/**
	 * Slot numbers run from 1 to 3; getPath, setProgressBarVisibility and compressHandler switch
	 * on them, and slot n opens the pager at index n-1.
	 */
	private final int PICNUM_PIC1 = 1, PICNUM_PIC2 = 2, PICNUM_PIC3 = 3;
	/**
	 * Passed to FileUtils.decodeFile when thumbnails are drawn.
	 */
	private final float PIC_WHRATE = 1.0f;

	private SJYZApp mApp;
	private LayoutProportion layoutProportion;
	private ProgressDialog progressDialog;

	private EditText edt_reason;
	private Button btn_submit;
	private RelativeLayout picLayout1, picLayout2, picLayout3;
	private ImageView img_pic1, img_pic2, img_pic3;
	private ProgressBar pb_photo1, pb_photo2, pb_photo3;

	/**
	 * Stays null when FileUtils returns no cache directory, and takePhoto then refuses to start
	 * the camera.
	 */
	private File PHOTO_DIR = null;
	/**
	 * The camera writes into this file; it must survive recreation so that onActivityResult still
	 * knows which file to compress.
	 */
	private File mCurrentPhotoFile;
	// 各照片框的图片路径，空为无照片
	private String path_pic1 = null, path_pic2 = null, path_pic3 = null;
	/**
	 * The slot whose photo is being taken; it is set on every slot tap and read when the camera
	 * returns.
	 */
	private int currentPicNum = 0;

	private WaybillInfo waybillInfo;
	// 是否为申诉
	private boolean isAppeal = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_complaint);
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在提交...");

		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("waybill");
		isAppeal = getIntent().getBooleanExtra("intent_appeal", false);
		// Restores what onSaveInstanceState wrote before initView runs, so updataImageView redraws
		// the photos already taken.
		if (savedInstanceState != null) {
			String photoPath = savedInstanceState.getString("current_photo_file");
			if (photoPath != null) {
				mCurrentPhotoFile = new File(photoPath);
			}
			currentPicNum = savedInstanceState.getInt("current_pic_num", 0);
			path_pic1 = savedInstanceState.getString("path_pic1");
			path_pic2 = savedInstanceState.getString("path_pic2");
			path_pic3 = savedInstanceState.getString("path_pic3");
		}
		initView();
		// Without a waybill the submit button gets no listener, so nothing can be sent.
		if (waybillInfo == null) {
			T.showShort(this, "加载失败");
		} else {
			btn_submit.setOnClickListener(new BtnSubmitClickListener());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null file is skipped here, which matches the null check on restore; null slot paths
		// are stored and read back as null.
		if (mCurrentPhotoFile != null) {
			outState.putString("current_photo_file", mCurrentPhotoFile.getPath());
		}
		outState.putInt("current_pic_num", currentPicNum);
		outState.putString("path_pic1", path_pic1);
		outState.putString("path_pic2", path_pic2);
		outState.putString("path_pic3", path_pic3);
	}

	private void initView() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		// The title bar height comes from the app-wide LayoutProportion.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(R.id.title_textview);
		TextView tv_appealHint = (TextView) findViewById(R.id.tv_appealHint);
		RelativeLayout otherIndemnityLayout = (RelativeLayout) findViewById(R.id.otherIndemnityLayout);
		TextView tv_other_yuan = (TextView) findViewById(R.id.tv_other_yuan);
		edt_reason = (EditText) findViewById(R.id.edt_reason);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		if (isAppeal) {
			tv_title.setText("申诉");
			tv_appealHint.setText("对方已对此单提出投诉，如果觉得要求不合理，请填写申诉理由");
			edt_reason.setHint("请填写申诉理由");
			// In appeal mode the other party's claimed amount is shown only when it is above zero.
			ComplainBean complainBean = waybillInfo == null ? null : waybillInfo.getComplainBean();
			// 对方填写了索赔金额时显示
			if (complainBean != null && complainBean.getOtherAmount() > 0) {
				tv_other_yuan.setText(Helper.formatDouble(complainBean.getOtherAmount()) + "元");
				otherIndemnityLayout.setVisibility(View.VISIBLE);
			} else {
				otherIndemnityLayout.setVisibility(View.GONE);
			}
		} else {
			tv_title.setText("投诉");
			tv_appealHint.setText("如果是对方原因造成运单取消或纠纷，请填写投诉理由，可附上照片");
			edt_reason.setHint("请填写投诉理由");
			otherIndemnityLayout.setVisibility(View.GONE);
		}

		picLayout1 = (RelativeLayout) findViewById(R.id.picLayout1);
		picLayout2 = (RelativeLayout) findViewById(R.id.picLayout2);
		picLayout3 = (RelativeLayout) findViewById(R.id.picLayout3);
		img_pic1 = (ImageView) findViewById(R.id.img_photo1);
		img_pic2 = (ImageView) findViewById(R.id.img_photo2);
		img_pic3 = (ImageView) findViewById(R.id.img_photo3);
		pb_photo1 = (ProgressBar) findViewById(R.id.pb_photo1);
		pb_photo2 = (ProgressBar) findViewById(R.id.pb_photo2);
		pb_photo3 = (ProgressBar) findViewById(R.id.pb_photo3);
		picLayout1.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC1));
		picLayout2.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC2));
		picLayout3.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC3));

		// The directory is resolved once; an empty result leaves PHOTO_DIR null and shows a toast.
		String photo_dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
		if (TextUtils.isEmpty(photo_dir)) {
			T.showShort(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		// Runs last so restored photos appear and the right number of slots is visible.
		updataImageView();
	}

	private class BtnSubmitClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The reason is trimmed, so input made only of spaces counts as empty.
			String reason = edt_reason.getText().toString().trim();
			if (TextUtils.isEmpty(reason)) {
				T.showShort(ComplaintActivity.this, isAppeal ? "请填写申诉理由" : "请填写投诉理由");
				return;
			}
			// The dialog stays up until the handler receives message 111.
			progressDialog.show();
			// getFileBeans builds the photo list on this thread before the task starts, reading
			// each file's length and its MD5.fileToMD5 value.
			new DoComplantTask(ComplaintActivity.this, complainHandler, null).exe(
					waybillInfo.getRecid(), reason, getFileBeans());
		}
	}

	private Handler complainHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// 111 hides the progress dialog, 117 is the success path, and 13715 shows the text
			// carried in obj.
			switch (msg.what) {
			case 111:
				Helper.hideProgress(progressDialog, ComplaintActivity.this);
				break;
			case 117:
				// 投诉成功，上传照片后带回投诉信息
				@SuppressWarnings("unchecked")
				ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) msg.obj;
				// The upload starts only when the message carries at least one FileBean.
				if (fileBeans != null && fileBeans.size() > 0) {
					startUploadService(fileBeans);
				}
				ComplainBean complainBean = new ComplainBean();
				// The other party's amount is copied from the old bean so the returned bean still
				// carries it.
				ComplainBean oldBean = waybillInfo.getComplainBean();
				if (oldBean != null) {
					complainBean.setOtherAmount(oldBean.getOtherAmount());
				}
				complainBean.setId(waybillInfo.getRecid());
				// The reason is read again from the field and trimmed the same way as at submit.
				complainBean.setReason(edt_reason.getText().toString().trim());
				complainBean.setAppeal(isAppeal);
				complainBean.setState(isAppeal ? ComplainBean.STATE_HASAPPEAL : ComplainBean.STATE_HASCOMPLAIN);
				// Never null, so whoever reads data can iterate the list directly.
				complainBean.setFileBeans(fileBeans != null ? fileBeans : new ArrayList<FileBean>());
				T.showShort(ComplaintActivity.this, isAppeal ? "申诉已提交" : "投诉已提交");
				Intent data = new Intent();
				data.putExtra("data", complainBean);
				data.putExtra("waybill_id", waybillInfo.getRecid());
				// The result is set before finish so the caller receives both data and waybill_id.
				setResult(RESULT_OK, data);
				finish();
				break;
			case 13715:
				if (msg.obj != null) {
					T.showShort(ComplaintActivity.this, msg.obj.toString());
				}
				break;
			}
			return true;
		}
	});

	/**
	 * 按照片框顺序取得要上传的照片
	 */
	private ArrayList<FileBean> getFileBeans() {
		// Empty slots are skipped, so the list follows slot order; photos only in slots 1 and 2
		// give two entries.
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
		for (int i = 0; i < list.size(); i++) {
			File file = new File(list.get(i));
			FileBean filebean = new FileBean();
			// Each bean is linked to the waybill by its recid and marked with the complaint file
			// type.
			filebean.setCorrelationid(waybillInfo.getRecid());
			filebean.setType(FileUpLoadConst.FILE_TYPE_COMPLAIN);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			files.add(filebean);
		}
		return files;
	}

	/**
	 * 照片改为按文件id命名后交给上传服务
	 */
	private void startUploadService(ArrayList<FileBean> fileBeans) {
		for (int i = 0; i < fileBeans.size(); i++) {
			// Each photo is renamed in its own directory to PREFIX_COMPLAINT, its fid and .txt,
			// and the bean's path is updated to the new name before the service gets the list.
			String fileName = WaybillConst.PREFIX_COMPLAINT + fileBeans.get(i).getFid() + ".txt";
			File file = new File(fileBeans.get(i).getPath());
			File newFile = new File(file.getParentFile(), fileName);
			file.renameTo(newFile);
			fileBeans.get(i).setPath(newFile.getPath());
		}
		// The whole list goes to the service in one intent, with intent_needsave true and
		// intent_needgeturl false.
		Intent service = new Intent(this, FileUpLoadService.class);
		service.putExtra("intent_filebean", fileBeans);
		service.putExtra("intent_needsave", true);
		service.putExtra("intent_needgeturl", false);
		startService(service);
	}

	private class PicLayoutClickListener implements View.OnClickListener {
		private int type;

		public PicLayoutClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Recorded before the camera opens so onActivityResult knows which slot the new photo
			// belongs to.
			currentPicNum = type;
			String path = getPath(type);
			if (TextUtils.isEmpty(path)) {
				takePhoto();
			} else {
				// 查看大图，可删除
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
				// The delete listener reaches ImageViewPagerActivity through a static setter
				// rather than through the intent.
				ImageViewPagerActivity.setDeletePicListener(new DeletePicListener());
				Intent intent = new Intent(ComplaintActivity.this, ImageViewPagerActivity.class);
				// Slots start at 1 and pager positions at 0, so slot 2 opens at index 1; this
				// lines up because deletePic keeps the filled slots packed from slot 1.
				intent.putExtra("photo_position", type - 1);
				intent.putExtra("isCanDelete", true);
				intent.putStringArrayListExtra("imgList", picPaths);
				intent.putExtra("title", "");
				startActivity(intent);
			}
		}
	}

	/**
	 * An unknown slot number gives null, which callers treat as an empty slot.
	 */
	private String getPath(int type) {
		switch (type) {
		case PICNUM_PIC1:
			return path_pic1;
		case PICNUM_PIC2:
			return path_pic2;
		case PICNUM_PIC3:
			return path_pic3;
		}
		return null;
	}

	private class DeletePicListener implements ImageViewPagerActivity.DeletePicListener {

		@Override
		public void deletePic(String picpath) {
			// 删除后后面的照片依次前移
			ArrayList<String> paths = new ArrayList<String>();
			if (!TextUtils.isEmpty(path_pic1) && !path_pic1.equals(picpath)) {
				paths.add(path_pic1);
			}
			if (!TextUtils.isEmpty(path_pic2) && !path_pic2.equals(picpath)) {
				paths.add(path_pic2);
			}
			if (!TextUtils.isEmpty(path_pic3) && !path_pic3.equals(picpath)) {
				paths.add(path_pic3);
			}
			// Emptied slots get "" rather than null; every reader checks with TextUtils.isEmpty,
			// so both mean no photo.
			path_pic1 = paths.size() > 0 ? paths.get(0) : "";
			path_pic2 = paths.size() > 1 ? paths.get(1) : "";
			path_pic3 = paths.size() > 2 ? paths.get(2) : "";
			updataImageView();
		}
	}

	/**
	 * 按路径刷新照片框，有照片的框之后显示一个空框
	 */
	private void updataImageView() {
		showPic(img_pic1, path_pic1);
		showPic(img_pic2, path_pic2);
		showPic(img_pic3, path_pic3);
		// Slot 2 shows only once slot 1 has a photo, and slot 3 only once slot 2 has one, so just
		// the next free slot is offered.
		picLayout2.setVisibility(TextUtils.isEmpty(path_pic1) ? View.GONE : View.VISIBLE);
		picLayout3.setVisibility(TextUtils.isEmpty(path_pic2) ? View.GONE : View.VISIBLE);
	}

	private void showPic(ImageView imageView, String path) {
		// A missing path and a failed decode both fall back to the camera icon, which is centred
		// rather than cropped.
		Bitmap bitmap = TextUtils.isEmpty(path) ? null : FileUtils.decodeFile(new File(path), PIC_WHRATE);
		if (bitmap != null) {
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setScaleType(ScaleType.CENTER);
			imageView.setImageResource(R.drawable.auth_camera_icon);
		}
	}

	private void takePhoto() {
		// Both mounted external storage and a resolved PHOTO_DIR are required.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || PHOTO_DIR == null) {
			T.showShort(this, "没有可用的存储卡");
			return;
		}
		try {
			// Each shot gets a new file named with PREFIX_COMPLAINT, the current time in
			// milliseconds and .txt.
			mCurrentPhotoFile = new File(PHOTO_DIR, WaybillConst.PREFIX_COMPLAINT + System.currentTimeMillis() + ".txt");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			// Reached when starting the capture intent throws, for example when no app handles it.
			T.showShort(this, "未找到系统相机程序");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo is compressed only when the camera returned RESULT_OK; the slot's spinner
		// stays visible until compressHandler answers.
		if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_WITH_DATA && mCurrentPhotoFile != null) {
			setProgressBarVisibility(currentPicNum, View.VISIBLE);
			// currentPicNum is passed to the task so the result can name the slot in arg1.
			new CompressTask(compressHandler, true, currentPicNum).execute(mCurrentPhotoFile.getPath());
		}
	}

	private void setProgressBarVisibility(int type, int v) {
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
	 * 图片压缩Handler：0成功(arg1为照片框，obj为路径)，1失败
	 */
	private Handler compressHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String file_path = (String) msg.obj;
				// An arg1 outside 1 to 3 stores no path, but the views are still redrawn.
				switch (msg.arg1) {
				case PICNUM_PIC1:
					path_pic1 = file_path;
					break;
				case PICNUM_PIC2:
					path_pic2 = file_path;
					break;
				case PICNUM_PIC3:
					path_pic3 = file_path;
					break;
				}
				setProgressBarVisibility(msg.arg1, View.GONE);
				updataImageView();
				break;
			case 1:
				// The failure message names no slot, so all three spinners are hidden.
				pb_photo1.setVisibility(View.GONE);
				pb_photo2.setVisibility(View.GONE);
				pb_photo3.setVisibility(View.GONE);
				T.showShort(ComplaintActivity.this, "图片获取失败");
				break;
			}
			return true;
		}
	});
}
