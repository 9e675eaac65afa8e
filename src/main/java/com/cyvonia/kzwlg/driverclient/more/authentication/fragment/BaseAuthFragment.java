/*
 * Shared base for the photo screens of the authentication flow, which only need to supply each
 * photo's stored path through getPicPathByCode. onCreate builds two detached overlay panels once,
 * sizes their rows from the application's proportion values and wires their click listeners: one
 * panel picks a photo source and the other acts on an existing photo. A subclass attaches both
 * panels with addChooseOperaView and sets requestCode, which is then shared by the listeners.
 * Tapping the camera row builds a timestamped file under PHOTO_DIR and launches the camera with
 * that requestCode. Tapping the large-picture row asks the subclass for the path of that same
 * requestCode.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.more.BigPhotoShowActivity;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.io.File;

/**
 * 认证资料拍照相关的基础Fragment,子类需实现根据requestCode获取图片路径
 */
public abstract class BaseAuthFragment extends Fragment {

	/* 图片操作界面View */
	protected RelativeLayout picOperationLayout = null;
	/**
	 * Rows of the operation panel; the back area and the cancel row both just hide the panel.
	 */
	private RelativeLayout picoperationBackLayout = null;
	private RelativeLayout picChangeLayout = null;
	private RelativeLayout openBigPicLayout = null;
	private RelativeLayout operationCancelLayout = null;

	/* 图片来源界面View */
	protected RelativeLayout picChooseLayout = null;
	private RelativeLayout picChooseBackLayout = null;
	private RelativeLayout photoLayout = null;
	private RelativeLayout albumLayout = null;
	private RelativeLayout cancelLayout = null;

	
	/* 文件拍照保存路径 */
	protected String PHOTO_PATH = null;
	protected File PHOTO_DIR = null;

	/* 用于区分拍照对象,确定图片路径 */
	protected int requestCode = 0;

	/**
	 * 当前拍照对象在SD卡的保存路径
	 */
	protected Uri uri = null;
	/**
	 * Overwritten on every camera launch, so they keep only the most recent capture target after
	 * onClick returns.
	 */
	protected File mCurrentPhotoFile;
	protected String mFileName;

	// 司机上传的行驶证照片宽高比
	protected final float DRLIC_WHRATE = 1.4333333f;

	/* 定义一些用于文件命名的常量 */
	private final String PREFIX_IDCARDFRONT = "idcardfront_";
	private final String PREFIX_IDCARDBACK = "idcardback_";
	private final String PREFIX_AVATAR = "avatar_";
	private final String PREFIX_DRIVERSLICENSEFRONT = "dlfront_";
	private final String PREFIX_DRIVERSLICENSEBACK = "dlback_";
	private final String PREFIX_CARPHOTO = "carphoto_";
	private final String PREFIX_CARLICENSEFRONT = "clfront_";
	private final String PREFIX_CARLICENSEBACK = "clback_";

	/**
	 * Group that currently holds both panels; null until addChooseOperaView first runs.
	 */
	private ViewGroup parentView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SJYZLog.d("MyDebug", "BaseAuthFragment oncreate()");
		// The cast requires the application object to be an SJYZApp, whose proportion values size
		// the rows below.
		SJYZApp app = (SJYZApp) getActivity().getApplication();

		/* 初始化操作界面、图片选取界面的外围布局 */
		picChooseLayout = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.pic_choose_way, null);
		picChooseBackLayout = (RelativeLayout) picChooseLayout
				.findViewById(R.id.pic_choose_back_layout);
		photoLayout = (RelativeLayout) picChooseLayout
				.findViewById(R.id.pic_choose_photograph_layout);
		albumLayout = (RelativeLayout) picChooseLayout
				.findViewById(R.id.pic_choose_photoAlbum_layout);
		cancelLayout = (RelativeLayout) picChooseLayout
				.findViewById(R.id.pic_choose_cancel_layout);

		picOperationLayout = (RelativeLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.pic_operation_way, null);
		picoperationBackLayout = (RelativeLayout) picOperationLayout
				.findViewById(R.id.pic_operation_back_layout);
		picChangeLayout = (RelativeLayout) picOperationLayout
				.findViewById(R.id.pic_change_pic_layout);
		openBigPicLayout = (RelativeLayout) picOperationLayout
				.findViewById(R.id.pic_open_bigpic_layout);
		operationCancelLayout = (RelativeLayout) picOperationLayout
				.findViewById(R.id.pic_change_cancel_layout);

		/* 设置选取图片方式界面的各项参数 */
		// 设置操作界面、图片选取界面各项的高度
		photoLayout.getLayoutParams().height = app.getProportion().itemH;
		albumLayout.getLayoutParams().height = app.getProportion().itemH;
		cancelLayout.getLayoutParams().height = app.getProportion().itemH;
		picChangeLayout.getLayoutParams().height = app.getProportion().itemH;
		openBigPicLayout.getLayoutParams().height = app.getProportion().itemH;
		operationCancelLayout.getLayoutParams().height = app.getProportion().itemH;
		// The album row is hidden, so the camera is the only photo source offered.
		albumLayout.setVisibility(View.GONE);

		/* 添加各项按钮监听器 */
		// 更换图片页面
		picoperationBackLayout.setOnClickListener(new HideOperationLayoutListener());
		operationCancelLayout.setOnClickListener(new HideOperationLayoutListener());
		// 图片来源页面
		picChooseBackLayout.setOnClickListener(new HideChooseLayoutListener());
		cancelLayout.setOnClickListener(new HideChooseLayoutListener());

		// Only the camera row and the large-picture row start work; the other listeners just hide
		// a panel.
		photoLayout.setOnClickListener(new DoTakePhotoListener());
		openBigPicLayout.setOnClickListener(new OpenBigPicLayoutListener());

		// 初始化照片保存路径
		String photo_dir = FileUtils
				.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
		/* 增加SD卡存在判断，防止空指针的发生 */
		if (TextUtils.isEmpty(photo_dir)) {
			// An empty directory string is treated as missing storage; the toast is shown and
			// PHOTO_DIR stays null.
			T.showShort(this.getActivity(), "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
			PHOTO_PATH = PHOTO_DIR.getPath() + "/";
		}
	}

	/**
	 * 根据request的requestCode获取图片文件名,主要区别是各图片拥有固定的文件名前部分
	 * 
	 * @return
	 */
	private String getPicNameByRequestCode(int requestCode) {
		// The name is the prefix for the code, then the current milliseconds, then ".sjyz". For
		// example, code 1003 at 12345 ms gives "avatar_12345.sjyz". Any other code falls through
		// and returns null.
		String picName = null;
		switch (requestCode) {
		case 1001:
			picName = PREFIX_IDCARDFRONT + System.currentTimeMillis();
			picName += ".sjyz";
			break;
		case 1002:
			picName = PREFIX_IDCARDBACK + System.currentTimeMillis();
			picName += ".sjyz";
			break;
		case 1003:
			picName = PREFIX_AVATAR + System.currentTimeMillis();
			picName += ".sjyz";
			break;
		case 1004:
			picName = PREFIX_DRIVERSLICENSEFRONT + System.currentTimeMillis();
			picName += ".sjyz";
			break;
		case 1005:
			picName = PREFIX_DRIVERSLICENSEBACK + System.currentTimeMillis();
			picName += ".sjyz";
			break;
		case 1006:
			picName = PREFIX_CARPHOTO + System.currentTimeMillis();
			picName += ".sjyz";
			break;
		case 1007:
			picName = PREFIX_CARLICENSEFRONT + System.currentTimeMillis();
			picName += ".sjyz";
			break;
		case 1008:
			picName = PREFIX_CARLICENSEBACK + System.currentTimeMillis();
			picName += ".sjyz";
			break;
		}
		return picName;
	}

	/**
	 * 根据图片选择的requestCode获取图片文件路径
	 * 
	 * @return
	 */
	protected abstract String getPicPathByCode(int requestCode);

	/**
	 * 将操作界面、图片选取界面添加到指定父布局,先从原父布局中移除
	 * @param view
	 */
	protected void addChooseOperaView(ViewGroup view) {
		// A view that already has a parent cannot be added to another group, so both panels leave
		// the old parent first.
		if (parentView != null) {
			parentView.removeView(picOperationLayout);
			parentView.removeView(picChooseLayout);
		}
		// The chooser is added last, so it is drawn above the operation panel when both are
		// visible.
		view.addView(picOperationLayout);
		view.addView(picChooseLayout);
		parentView = view;
	}

	private class HideOperationLayoutListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			picOperationLayout.setVisibility(View.GONE);
		}

	}

	private class HideChooseLayoutListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			picChooseLayout.setVisibility(View.GONE);
		}

	}

	private class OpenBigPicLayoutListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// The panel is hidden before the path check, so it closes even when nothing is opened.
			picOperationLayout.setVisibility(View.GONE);

			String picPath = getPicPathByCode(requestCode);
			// A null or empty path from the subclass means there is no photo to show.
			if (TextUtils.isEmpty(picPath)) {
				return;
			}

			Intent intent = new Intent(getActivity(), BigPhotoShowActivity.class);
			// BigPhotoShowActivity receives the path under the key "intent_filepath".
			intent.putExtra("intent_filepath", picPath);
			startActivity(intent);
		}
	}

	/**
	 * 打开系统相机拍照的监听器
	 */
	private class DoTakePhotoListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			// The chooser closes before the storage check, so it also closes when the camera
			// cannot be started.
			picChooseLayout.setVisibility(View.GONE);
			/* 判断SD卡是否存在 */
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				try {
					// Each launch gets a fresh timestamped name, so earlier captures are not
					// overwritten.
					mFileName = getPicNameByRequestCode(requestCode);
					// 构造当前照片拍摄完后的保存路径
					mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
					// The camera writes the full image to this file URI through EXTRA_OUTPUT.
					Uri uri = Uri.fromFile(mCurrentPhotoFile);
					// 调用系统相机拍照
					Intent imgCaptureIntent = new Intent();
					imgCaptureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					imgCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					imgCaptureIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// The launch goes through the hosting activity, so the result arrives in the
					// activity's onActivityResult with this requestCode. Any exception thrown
					// while naming the file or starting the camera falls into the catch and shows
					// a toast.
					getActivity().startActivityForResult(imgCaptureIntent,
							requestCode);
				} catch (Exception e) {
					T.showShort(getActivity(), "未找到系统相机程序");
				}
			}
			else {
				T.showShort(getActivity(), "没有可用的存储卡");	
			}
		}
		
	}
}
