/*
 * Shared helpers for the transfer code: static MD5 hex conversion and ETag comparison, a lazily
 * created download directory cached in a static field, and an instance byte counter that stops
 * when its start flag is cleared.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

import android.content.Context;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/***
 * 方法说明:上传下载工具栏
 * 
 */
public class Toolkit {
	private static File downDir = null;

	private boolean start = true;

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	/**
	 * 判断返回的ETag是否跟本地的一致，一致则说明文件没有被上传改变完整正确
	 * 
	 * @param digester每次流通过时动态计算出来的
	 *            MD5值
	 * @param response服务器响应
	 */
	public static boolean checkETagMd5Invalid(MessageDigest digester,
			HttpResponse response) {
		assert (digester != null && response != null);
		String ETag;
		// The hex digest is wrapped in quotes because the ETag header value is compared with its
		// quotes. digest() also resets the digester, so call this once per upload.
		String md5sum = "\"" + getMd5StrFromBytes(digester.digest()) + "\"";
		Header header = response.getFirstHeader("ETag");
		ETag = header.getValue();
		return !md5sum.equalsIgnoreCase(ETag);
	}

	/**
	 * 从byte数组中获得字符串
	 */
	public static String getMd5StrFromBytes(byte[] md5bytes) {

		String md5sum = "";
		for (int i = 0; i < md5bytes.length; i++) {
			// Adding 0x100 forces three hex digits, then substring drops the leading 1: byte 0x0A
			// gives 266, "10a", "0a"; byte -1 gives 511, "1ff", "ff".
			md5sum += Integer.toString((md5bytes[i] & 0xff) + 0x100, 16)
					.substring(1);
		}
		return md5sum;
	}

	public static String calMd5sumString(byte[] data)
			throws NoSuchAlgorithmException {
		return getMd5StrFromBytes(calMd5sum(data));
	}

	public static byte[] calMd5sum(byte[] data)
			throws NoSuchAlgorithmException {

		MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		digest.update(data);
		return digest.digest();
	}

	// 创建下载目录
	public static void createDownRecorderFile(Context ctx) {
		if (downDir == null) {
			downDir = ctx.getFilesDir();
			if (!downDir.exists()) {
				downDir.mkdir();
			}
			// Nested under the app files dir; mkdirs creates both levels, and a failure throws
			// IllegalStateException.
			downDir = new File(downDir.getAbsoluteFile() + "/MBAAS/DOWN");

			if (!downDir.exists()) {
				if (!downDir.mkdirs()) {
					throw new IllegalStateException(
							"Can't make directory in this path");
				}
			}
		}
	}

	// 获取初始化位置
	public int getBytesFromIS(InputStream is) throws IOException {
		byte[] buf = new byte[1024];
		int writeLength = 0;
		int len = 0;
		if (!isStart())
			throw new InterruptedIOException();
		// Reads to end of stream, or until start turns false, and returns the byte count; an empty
		// stream gives 0.
		while (start) {
			if ((len = is.read(buf, 0, buf.length)) == -1)
				break;

			writeLength += len;
		}
		return writeLength;
	}

	public static File getDownDir() {
		if (downDir == null) {
			createDownRecorderFile(SJYZApp.getInstance());
		}
		return downDir;
	}
}
