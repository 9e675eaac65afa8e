/*
 * Uploads each .log file from the error-log directory on a background thread. The directory is on
 * external storage when it is mounted and in the app's files directory otherwise. For each file,
 * doInBackground calls sendData4Server, which reads the text, Base64-encodes it and posts it with
 * the app version and device identity through HttpJson.con(20000). Files whose upload succeeds are
 * deleted. The optional ProgressDialog is shown at construction and hidden through
 * Helper.hideProgress on every return path of doInBackground.
 */
package com.cyvonia.kzwlg.driverclient.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Constants;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class UpLogTask extends AsyncTask<Void, Void, Boolean> {
	private SJYZApp app;
	private Context context;
	private RequestURL requestURL;
	/**
	 * Null when the one-argument constructor is used; Helper.hideProgress is still called with it.
	 */
	private ProgressDialog dialog;


	public UpLogTask(Context context) {
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
		this.context = context;
	}
	
	public UpLogTask(Context context,ProgressDialog dialog) {
		this.app = (SJYZApp) context.getApplicationContext();
		this.requestURL = new RequestURL(context);
		this.context = context;
		this.dialog=dialog;
		// Shown right away in the constructor, before execute is called.
		this.dialog.show();
	}


	@Override
	protected Boolean doInBackground(Void... arg0) {
		String path = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + Constants.ERROR_FILE_NAME;
		} else {
			path = context.getFilesDir().getAbsolutePath() + File.separator
					+ Constants.ERROR_FILE_NAME;
		}
		File errorLogFiles = new File(path);
		// A missing path returns false without sending anything; a path that is not a directory
		// also returns false, because listFiles then gives null.
		if (!errorLogFiles.exists()) {
			Helper.hideProgress(dialog, context);
			return false;
		}
		File[] listFiles = errorLogFiles.listFiles();
		if (listFiles == null) {
			Helper.hideProgress(dialog, context);
			return false;
		}
		// Starts true, so a directory with no .log files returns true; each upload overwrites it,
		// so the result is that of the last .log file tried. If an earlier file succeeds and the
		// last fails, false is returned and only the failed file remains.
		boolean  isSucceed = true;
		for (int i = 0; i < listFiles.length; i++) {
			File file = listFiles[i];
			if (file.isFile()) {
				String fileName = file.getName();
				if (fileName.endsWith(".log")) {
					isSucceed = sendData4Server(file, fileName);
					if (isSucceed) {
						// 删除已经成功上传的文件
						file.delete();
					}
				}
			}
		}
		Helper.hideProgress(dialog, context);
		return isSucceed;
	}
			
	
	private boolean sendData4Server(File zipFile, String zipFileName) {
		// Lines are rejoined with "\n", so any other line endings become "\n" and a final newline
		// is added whenever the file has a line.
		StringBuffer sb = new StringBuffer();
		FileInputStream fis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			fis = new FileInputStream(zipFile);
			isr = new InputStreamReader(fis);
			br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (Exception e) {
			// A read error is only printed, and whatever was read before it is still uploaded.
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// getBytes uses the platform default charset, and Base64.DEFAULT puts line breaks into the
		// encoded text.
		String data = Base64.encodeToString(sb.toString().getBytes(), Base64.DEFAULT);

		JSONObject submit = new JSONObject();
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0x00000001);
			// Stays null if getPackageInfo returns null; a missing versionName is sent as the
			// literal string "null".
			String version = null;
			if (packInfo != null) {
				if (packInfo.versionName == null) {
					version = "null";
				} else {
					version = packInfo.versionName;
				}
			}
			// The identity key is left out instead of being sent empty.
			if(!TextUtils.isEmpty(app.getDeviceId_2())){
				submit.put("identity", app.getDeviceId_2());
			}
			JSONObject reqData = new JSONObject();
			reqData.put("version", version);
			reqData.put("filename", zipFileName);
			reqData.put("filedata", data);
			submit.put("reqdata", reqData);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), HTTP.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		HttpPost request = new HttpPost(requestURL.req("/servlets/dr/sys/uploadlog"));
		request.setEntity(entity);
		HttpJson httpJson = new HttpJson(request);
		// This blocking call is fine here because doInBackground runs on the AsyncTask worker
		// thread; success is whatever Helper.check reports for the reply.
		JSONObject json = httpJson.con(20000);
		if (Helper.check(json)) {
			return true;
		}
		return false;
	}


}
