package com.cyvonia.kzwlg.driverclient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件与图片缓存
 */
public class FileUtils {

	/** 存储卡上的应用目录 */
	private static final String APP_DIR = "JQSJYZ";

	/** 认证、运单等照片缓存目录 */
	public static final String cachePathAuthImageDir = "authimage";

	/** 首页轮播图缓存目录 */
	public static final String cachePathLoopPlayImageDir = "loopplayimage";

	/** 解码图片时的最大像素数 */
	private static final int MAX_NUM_OF_PIXELS = 1024 * 1024;

	/**
	 * 获取存储卡上的图片缓存目录(不存在时创建)，存储卡不可用时返回null
	 */
	public static String getCacheImagePathDir(String dirName) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + dirName);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 读出图片并从中间裁成给定的宽高比(宽:高)，文件不存在或不是图片时返回null
	 */
	public static Bitmap decodeFile(File file, float whRate) {
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bitmap = tryGetBitmap(file.getPath(), -1, MAX_NUM_OF_PIXELS);
		if (bitmap == null || whRate <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropW = width;
		int cropH = (int) (width / whRate);
		if (cropH > height) {
			cropH = height;
			cropW = (int) (height * whRate);
		}
		if (cropW <= 0 || cropH <= 0 || (cropW == width && cropH == height)) {
			return bitmap;
		}
		Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropW) / 2, (height - cropH) / 2, cropW, cropH);
		if (cropped != bitmap) {
			bitmap.recycle();
		}
		return cropped;
	}

	/**
	 * 按边长和像素数限制缩小读取图片，文件不存在或不是图片时返回null
	 * 
	 * @param minSideLength
	 *            最短边的最小长度，-1为不限
	 * @param maxNumOfPixels
	 *            最大像素数，-1为不限
	 */
	public static Bitmap tryGetBitmap(String path, int minSideLength, int maxNumOfPixels) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeStream(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
		options.inJustDecodeBounds = false;
		try {
			return decodeStream(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int sample;
		if (upperBound < lowerBound) {
			sample = lowerBound;
		} else if (maxNumOfPixels == -1 && minSideLength == -1) {
			sample = 1;
		} else if (minSideLength == -1) {
			sample = lowerBound;
		} else {
			sample = upperBound;
		}
		// 取不小于sample的2的幂
		int roundedSize = 1;
		while (roundedSize < sample) {
			roundedSize <<= 1;
		}
		return roundedSize;
	}

	/**
	 * 移动文件(先重命名，不行则复制后删除源文件)
	 * 
	 * @return 是否成功
	 */
	public static boolean moveFile(String fromPath, String toPath) {
		if (fromPath == null || toPath == null) {
			return false;
		}
		File from = new File(fromPath);
		File to = new File(toPath);
		if (!from.exists()) {
			return false;
		}
		if (from.getAbsolutePath().equals(to.getAbsolutePath())) {
			return true;
		}
		if (to.getParentFile() != null && !to.getParentFile().exists()) {
			to.getParentFile().mkdirs();
		}
		if (to.exists()) {
			to.delete();
		}
		if (from.renameTo(to)) {
			return true;
		}
		try {
			FileInputStream in = new FileInputStream(from);
			FileOutputStream out;
			try {
				out = new FileOutputStream(to);
			} catch (IOException e) {
				in.close();
				throw e;
			}
			copy(in, out);
			from.delete();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 把文件移到新路径，同moveFile
	 */
	public static boolean removeFile(String fromPath, String toPath) {
		return moveFile(fromPath, toPath);
	}

	/**
	 * 读取文件全部内容
	 */
	public static byte[] getByteFromFile(String path) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(new FileInputStream(path), out);
		return out.toByteArray();
	}

	/**
	 * 把数据写入目录path下名为fileName的文件(目录不存在时创建，已有文件覆盖)
	 */
	public static void wirteDataFileByPathName(String path, String fileName, byte[] data) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
