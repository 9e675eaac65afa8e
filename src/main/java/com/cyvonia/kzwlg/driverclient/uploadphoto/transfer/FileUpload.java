/*
 * Uploads one local file with a single HTTP PUT, running synchronously on whichever thread calls
 * run. The file bytes pass through an MD5 DigestInputStream and then a progress-reporting stream
 * before the client sends them, so the digest is complete once execute returns. A 200, 204 or 206
 * reply succeeds only if its ETag matches that digest. Every outcome goes to the FileListener, and
 * the task is then removed from the app's task controller by its thread id, which must be set
 * before run.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/***
 * 方法说明:普通上传
 * 
 */
public class FileUpload implements Runnable {
	private File file;
	private FileListener fileListener;
	private String url;
	private HttpResponse response = null;
	private InputStream in = null;
	/**
	 * Volatile because setCancel is called from another thread while run is uploading.
	 */
	private volatile UpInputStream ms = null;
	private volatile boolean isCancel = false;
	private HttpPut put;
	private HttpClient client;
	private String threadId = null;
	private MessageDigest digester;

	public FileUpload(String url, File file, FileListener fileListener) {
		this.url = url;
		this.file = file;
		this.fileListener = fileListener;
	}

	public void setThreadId(String id) {
		threadId = id;
	}

	public String getThreadId() {
		return threadId;
	}

	public void run() {

		put = new HttpPut(url);
		client = new DefaultHttpClient();
		try {
			try {
				in = new FileInputStream(file);
				// The digester sees every byte the entity stream reads, so after execute it holds
				// the MD5 of the data actually sent.
				digester = MessageDigest.getInstance("MD5");
				in = new DigestInputStream(in, digester);
			} catch (Exception e) {
				fileListener.onFailure(e, null, file.getPath());
				removeThread(threadId);
				return;
			}
			if (isCancel) {
				throw new InterruptedIOException();
			}
			int size = (int) file.length();
			ms = new UpInputStream(in, fileListener, (int) file.length());
			InputStreamEntity ise = new InputStreamEntity(ms, size);
			put.setEntity(ise);
			response = client.execute(put);

			// Catches a cancel raised while the request ran; the flag is cleared so a later check
			// does not fire again.
			detectCancelFlag();

			int sum = (int) file.length();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
				// checkETagMd5Invalid returns true on a mismatch, so this branch is the matching
				// case.
				if (!Toolkit.checkETagMd5Invalid(digester, response)) {
					fileListener.onProgress(sum, sum);
					fileListener.onSuccess(file.getName(), file.getPath());
				} else {
					fileListener.onFailure(null, "上传失败，MD5验证不匹配",
							file.getPath());
				}
			} else {
				fileListener.onFailure(null, response.getStatusLine()
						.toString(), file.getPath());
			}

		} catch (InterruptedIOException e) {
			fileListener.onFailure(e, "取消上传", file.getPath());

		} catch (Exception e) {
			fileListener.onFailure(e, null, file.getPath());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					SJYZLog.e("respone fileupload", e.toString());
				}
			}
			client.getConnectionManager().shutdown();
		}
		removeThread(threadId);
	}

	public void detectCancelFlag() throws IOException {
		if (isCancel) {
			isCancel = false;

			throw new InterruptedIOException("Canceled");
		}
	}

	/**
	 * 取消上传
	 */
	public void setCancel() {
		isCancel = true;
		// Before the stream exists only the flag is set; run picks it up at the check before
		// sending or after execute.
		if (ms != null) {
			ms.setCancel(true);
			removeThread(threadId);
		}

	}

	private void removeThread(String threadId) {
		if (threadId != null)
			try {
				SJYZApp.getInstance().getSingleEsRunnableControlInst()
						.removeTask(threadId);
			} catch (Throwable e) {
				SJYZLog.e("respone fileupload", e.toString());
			}
	}
}
