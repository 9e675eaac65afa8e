/*
 * Shows a server image, identified by a file id, in an ImageView, with an optional placeholder
 * chosen by type. loadImage records the id as the view's latest request in a shared weak map and
 * decodes the cached file if one exists. Otherwise it asks GetDownFileUrlTask for a download URL,
 * and its callback hands the first URL to download. download queues a DownFileRunnable with the
 * app's download controller, writing into the same cache path. On success, the work is posted to
 * the main thread, where showIfCurrent displays the file only if the view's latest request still
 * names that id, so a reused list cell never shows an older image.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnable;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.GetDownFileUrlTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 按文件id显示服务器上的图片：本地已缓存时直接显示，否则先取下载地址再下载到缓存目录后显示
 */
public class ImageLoader {

	/** 图片类型：司机头像 */
	private static final int TYPE_DRIVER = 1;
	/** 图片类型：企业头像 */
	private static final int TYPE_ENTERPRISE = 2;
	/** 图片类型：群成员头像 */
	private static final int TYPE_MEMBER = 3;
	/** 图片类型：行驶证认证照片 */
	private static final int TYPE_VEHICLE_AUTH = 4;
	/** 图片类型：身份认证照片 */
	private static final int TYPE_ID_AUTH = 5;

	/**
	 * Sub-directory of the app cache directory that holds downloaded images, created on demand by
	 * getCacheDir.
	 */
	private static final String CACHE_DIR = "imageloader";

	/** 每个ImageView当前要显示的文件id，列表复用ImageView时只显示最后请求的图片 */
	private static final Map<ImageView, String> sRequests = new WeakHashMap<ImageView, String>();

	private Context mContext;
	/**
	 * Bound to the main looper so the onSuccess handling always touches the ImageView on the UI
	 * thread, whatever thread reports the download.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this.mContext = context;
	}

	/**
	 * 显示图片，加载期间保留ImageView原来的图片
	 */
	public void loadImage(String fid, ImageView imageView) {
		// Type 0 matches no case in getDefaultRes, so no placeholder is set and the view keeps its
		// current image while loading.
		loadImage(fid, imageView, 0);
	}

	/**
	 * 显示图片，加载期间和加载失败时显示该类型的默认图片
	 * 
	 * @param type
	 *            图片类型：1司机，2企业，3群成员，4行驶证认证，5身份认证
	 */
	public void loadImage(String fid, final ImageView imageView, int type) {
		int defaultRes = getDefaultRes(type);
		// A resource of 0 means an unknown type; the view's existing image is left in place.
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
		synchronized (sRequests) {
			// The id is recorded before the empty check, so even an empty fid replaces any pending
			// request for this view, and that earlier download will not be shown.
			sRequests.put(imageView, fid);
		}
		if (TextUtils.isEmpty(fid)) {
			return;
		}
		// The same path is the download target, so the next loadImage for this fid finds the file
		// and skips the network.
		final File file = new File(getCacheDir(), "img_" + fid + ".txt");
		// A null result (no file or not decodable) falls through to fetching a URL.
		Bitmap bitmap = FileUtils.tryGetBitmap(file.getPath(), -1, 1000000);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// fid is not final, so a final copy is captured for the callback.
		final String requestFid = fid;
		// Handler(Callback) binds to the calling thread's looper, so loadImage must be called from
		// a looper thread such as the main thread.
		Handler urlHandler = new Handler(new Handler.Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg) {
				// Only messages with what 101 carry the URL list; any other message is consumed
				// and ignored.
				if (msg.what == 101) {
					ArrayList<FileBean> files = (ArrayList<FileBean>) msg.obj;
					// One fid was requested, so only the first returned entry is used; a missing
					// or empty URL ends the load silently.
					if (files != null && files.size() > 0 && !TextUtils.isEmpty(files.get(0).getDownloadUrl())) {
						download(files.get(0).getDownloadUrl(), file, requestFid, imageView);
					}
				}
				return true;
			}
		});
		ArrayList<FileBean> files = new ArrayList<FileBean>();
		FileBean fileBean = new FileBean();
		fileBean.setFid(fid);
		files.add(fileBean);
		new GetDownFileUrlTask(mContext, urlHandler, null).doGet(files);
	}

	private void download(String url, final File file, final String fid, final ImageView imageView) {
		DownFileRunnable runnable = new DownFileRunnable(url, new FileListener() {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
			}

			@Override
			public void onSuccess(String fileName, final String fPath) {
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						showIfCurrent(fid, imageView, fPath);
					}
				});
			}

			@Override
			public void onFailure(Exception e, String statusString, String path) {
			}
		}, file.getPath());
		// The target path serves as the thread id and as the key passed to start, so the
		// controller identifies this task by the file it writes.
		runnable.setThreadID(file.getPath());
		SJYZApp.getInstance().getDownFileRunnableControlInst().addTask(runnable);
		SJYZApp.getInstance().getDownFileRunnableControlInst().start(file.getPath());
	}

	private void showIfCurrent(String fid, ImageView imageView, String path) {
		synchronized (sRequests) {
			// A later loadImage call for this view has replaced the id, so this stale result is
			// dropped.
			if (!fid.equals(sRequests.get(imageView))) {
				return;
			}
		}
		Bitmap bitmap = FileUtils.tryGetBitmap(path, -1, 1000000);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	private File getCacheDir() {
		// Under the context's cache directory; mkdirs is attempted each time the folder is
		// missing.
		File dir = new File(mContext.getCacheDir(), CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Drivers and group members share the same avatar placeholder; any type outside 1-5 yields 0.
	 */
	private int getDefaultRes(int type) {
		switch (type) {
		case TYPE_DRIVER:
		case TYPE_MEMBER:
			return R.drawable.default_avatar;
		case TYPE_ENTERPRISE:
			return R.drawable.hyxx_tx_icon;
		case TYPE_VEHICLE_AUTH:
			return R.drawable.xsz_tgsh;
		case TYPE_ID_AUTH:
			return R.drawable.sfz_tgsh;
		default:
			return 0;
		}
	}
}
