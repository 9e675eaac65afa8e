/*
 * Supplies a banner of images, one ImageView per position, each showing a FileBean's local Uri.
 * With infinite loop on, getCount reports Integer.MAX_VALUE and getItem, getItemId and getView
 * fold every position onto the real list through getPosition. Tapping an image routes its link:
 * HomeActivity.NEEDAUTH_URL opens an identity or vehicle verification screen chosen from the
 * driver's current states, any other non-empty link opens ShowWebPageActivity, and an empty link
 * is ignored. Both setters call notifyDataSetChanged so the view asks for the count again.
 */
package com.cyvonia.kzwlg.driverclient.homepage.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.homepage.HomeActivity;
import com.cyvonia.kzwlg.driverclient.homepage.ShowWebPageActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.CrAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.IdAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.UploadCrPicActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.UploadIdPicActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;

import java.util.ArrayList;

/**
 * 首页轮播图适配器：每页显示一张图片（FileBean的本地Uri）。
 * 无限循环时数量为Integer.MAX_VALUE，位置按图片数取余。
 * 点击图片打开其链接：HomeActivity.NEEDAUTH_URL 打开认证页面，其他链接用ShowWebPageActivity显示，无链接不处理。
 */
public class ImagePagerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<FileBean> mImageList;
	/**
	 * Off by default, so the count equals the list size until setInfiniteLoop(true) is called.
	 */
	private boolean isInfiniteLoop = false;

	public ImagePagerAdapter(Context context, ArrayList<FileBean> imageList) {
		mContext = context;
		mImageList = imageList;
	}

	public void setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		notifyDataSetChanged();
	}

	/** 图片列表变化（如图片下载完成）后刷新 */
	public void updateListData(ArrayList<FileBean> imageList) {
		mImageList = imageList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero in both modes, so getPosition is never asked for a
		// position and never takes a modulo by zero.
		if (mImageList == null || mImageList.size() == 0) {
			return 0;
		}
		return isInfiniteLoop ? Integer.MAX_VALUE : mImageList.size();
	}

	/** 实际图片位置 */
	private int getPosition(int position) {
		// With 3 images, position 7 maps to 7 % 3 = 1, the second image. Without looping, the
		// position is used as it is.
		return isInfiniteLoop ? position % mImageList.size() : position;
	}

	@Override
	public FileBean getItem(int position) {
		return mImageList.get(getPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getPosition(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A recycled view is reused only if it is an ImageView. The scale type is set only when a
		// new view is created here.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		final FileBean fileBean = getItem(position);
		imageView.setImageURI(fileBean.getLocalUri());
		// The listener is replaced on every bind, so a recycled view opens the link of the image
		// it now shows.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink(fileBean.getLinkUrl());
			}
		});
		return imageView;
	}

	private void openLink(String linkUrl) {
		if (TextUtils.isEmpty(linkUrl)) {
			return;
		}
		Intent intent = new Intent();
		if (HomeActivity.NEEDAUTH_URL.equals(linkUrl)) {
			// Reads the logged-in driver from the application object; with no driver the tap is
			// ignored.
			DriverInfo driverInfo = ((SJYZApp) mContext.getApplicationContext()).getDriverInfo();
			if (driverInfo == null) {
				return;
			}
			// 与“我的”页面的认证入口相同：身份未通过先认证身份，否则认证车辆；状态0为首次上传，其他查看认证信息
			int idState = driverInfo.getIdentityState();
			// Identity state 0 opens the first identity upload and -1 opens the identity info. Any
			// other identity state moves on to the vehicle licence. For example, identity 1 with
			// vehicle state 0 opens UploadCrPicActivity with type firstupload.
			if (idState == 0 || idState == -1) {
				if (idState == 0) {
					intent.setClass(mContext, UploadIdPicActivity.class);
					intent.putExtra("type", "firstupload");
				} else {
					intent.setClass(mContext, IdAuthInfoActivity.class);
				}
			} else {
				if (driverInfo.getVehiclelicState() == 0) {
					intent.setClass(mContext, UploadCrPicActivity.class);
					intent.putExtra("type", "firstupload");
				} else {
					intent.setClass(mContext, CrAuthInfoActivity.class);
				}
			}
		} else {
			intent.setClass(mContext, ShowWebPageActivity.class);
			intent.putExtra("url", linkUrl);
		}
		mContext.startActivity(intent);
	}
}
