package com.cyvonia.kzwlg.driverclient.uploadphoto.task;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 压缩照片：缩小到限定像素数内并存为JPEG。
 * 拍照得到的文件(fromCamera为true)在原路径上压缩替换；相册中的照片不改动，压缩结果存到图片缓存目录的新文件。
 * 完成后给handler发what 0(arg1为传入的code，obj为压缩后的文件路径)，失败发what 1。
 */
public class CompressTask extends AsyncTask<String, Integer, String> {

	private static final String TAG = "CompressTask";

	/** 压缩后图片的最大像素数 */
	private static final int MAX_NUM_OF_PIXELS = 1280 * 960;

	/** JPEG质量 */
	private static final int QUALITY = 80;

	private Handler mHandler;
	private boolean fromCamera;
	private int code;

	public CompressTask(Handler handler, boolean fromCamera, int code) {
		this.mHandler = handler;
		this.fromCamera = fromCamera;
		this.code = code;
	}

	@Override
	protected String doInBackground(String... params) {
		String srcPath = params[0];
		Bitmap bitmap = FileUtils.tryGetBitmap(srcPath, -1, MAX_NUM_OF_PIXELS);
		if (bitmap == null) {
			return null;
		}
		File outFile;
		if (fromCamera) {
			outFile = new File(srcPath);
		} else {
			String dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
			if (dir == null) {
				bitmap.recycle();
				return null;
			}
			outFile = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(outFile);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
				return null;
			}
			return outFile.getPath();
		} catch (IOException e) {
			SJYZLog.e(TAG, "图片压缩失败:" + e);
			return null;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	protected void onPostExecute(String path) {
		Message msg = new Message();
		if (path != null) {
			msg.what = 0;
			msg.arg1 = code;
			msg.obj = path;
		} else {
			msg.what = 1;
		}
		mHandler.sendMessage(msg);
	}
}
