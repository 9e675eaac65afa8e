package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/***
 * 方法说明:文件下载，把url的内容保存到本地路径，过程和结果通过FileListener回调(在下载线程中)
 */
public class DownFileRunnable implements Runnable {

	private static final String TAG = "DownFileRunnable";
	private static final int TIMEOUT = 20000;

	private String url;
	private FileListener fileListener;
	private String path;
	private String threadID;

	public DownFileRunnable(String url, FileListener fileListener, String path) {
		this.url = url;
		this.fileListener = fileListener;
		this.path = path;
	}

	public void setThreadID(String threadID) {
		this.threadID = threadID;
	}

	public String getThreadID() {
		return threadID;
	}

	@Override
	public void run() {
		File file = new File(path);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		String failStatus = null;
		Exception failException = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				int total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int sum = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sum += len;
					fileListener.onProgress(sum, total);
				}
			} else {
				failStatus = code + " " + conn.getResponseMessage();
			}
		} catch (Exception e) {
			SJYZLog.e(TAG, "下载失败:" + url + " " + e);
			failException = e;
		} finally {
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (failException == null && failStatus == null) {
			fileListener.onSuccess(file.getName(), path);
		} else {
			// 删除下载了一半的文件
			if (failException != null) {
				file.delete();
			}
			fileListener.onFailure(failException, failStatus, path);
		}
	}

	private void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
