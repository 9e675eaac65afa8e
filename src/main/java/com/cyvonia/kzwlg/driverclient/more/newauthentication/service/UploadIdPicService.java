/*
 * Uploads a driver's identity pictures in the background and reports progress by broadcast and
 * through the application-wide upload status object. A "firstupload" start asks the server for a
 * file id and upload URL for each picture, renames each local file to match its id, and queues the
 * uploads. A "reupload" start queues a list of previously failed files directly. Each finished
 * upload is reported back to the server, and the service stops itself once every queued file has
 * either been confirmed or failed.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.UploadAuthPicStatus;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.task.ApplydrauthPicTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileUpload;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.DoNotifyUpLoadSuccessTask;

import java.io.File;
import java.util.ArrayList;

public class UploadIdPicService extends Service {
	
	/**
	 * Identity data from the starting intent; idHandler reads its local pictures when the server
	 * reply arrives.
	 */
	private IdInfoBean idInfoBean;
	/**
	 * Files still waiting for an upload result or a server confirmation; entries leave it on
	 * failure or on confirmation, so an empty list means the batch is finished.
	 */
	private ArrayList<FileBean> needUpLoadFiles;
	private ArrayList<FileBean> failUpLoadFiles;
	/**
	 * One-based index of the file currently shown as uploading; it starts at 1 and each successful
	 * upload increments it.
	 */
	private int uploadCount = 0;
	private int uploadTotal = 0;
	private SJYZApp app;
	private UploadAuthPicStatus statusBean;
	private String type;
	/**
	 * Renamed local paths of this batch's pictures, sent out in the final success broadcast; only
	 * the first-upload path sets them.
	 */
	private String idFrontPath;
	private String idBackPath;
	private String drLicPath;
	private String avatarPath;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service can be handed a null intent, so nothing runs in that case.
		if (intent != null) {
			app = (SJYZApp) getApplication();
			statusBean = new UploadAuthPicStatus();
			type = intent.getStringExtra("type");
			// The server's per-picture reply comes back on idHandler, so uploading starts from
			// there rather than here.
			if (type.equals("firstupload")) {
				idInfoBean = (IdInfoBean) intent.getSerializableExtra("identityinfo");
				new ApplydrauthPicTask(getApplicationContext(), idHandler, null).exe(idInfoBean, null);
			} else if (type.equals("reupload")) {
				ArrayList<FileBean> failFiles  = (ArrayList<FileBean>) intent.getSerializableExtra("failfiles");
				startUploadPic(failFiles);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Receives the picture-application result; created at field initialisation on the service's
	 * thread, so callbacks run on that thread's looper.
	 */
	private Handler idHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// A picture is uploaded only if the server returned a slot for it and the identity
			// data holds a local file for it.
			case 113:
				ArrayList<FileBean> fileBeans = new ArrayList<FileBean>();
				FileBean idFrontFileBean = (FileBean) msg.getData().getSerializable("identitypic1");
				FileBean idBackFileBean = (FileBean) msg.getData().getSerializable("identitypic2");
				FileBean drLicFileBean = (FileBean) msg.getData().getSerializable("driverlicpic");
				FileBean avatarFileBean = (FileBean) msg.getData().getSerializable("avatar");
				if (idFrontFileBean != null && idInfoBean.getFrontpic() != null) {
					FileBean idFrontBean = setFileBean4Upload(idFrontFileBean.getFid(), idFrontFileBean.getUploadUrl(), idInfoBean.getFrontpic());
					idFrontPath = idFrontBean.getPath();
					fileBeans.add(idFrontBean);
				}
				if (idBackFileBean != null && idInfoBean.getBackpic() != null) {
					FileBean idBackBean = setFileBean4Upload(idBackFileBean.getFid(), idBackFileBean.getUploadUrl(), idInfoBean.getBackpic());
					idBackPath = idBackBean.getPath();
					fileBeans.add(idBackBean);
				}
				if (drLicFileBean != null && idInfoBean.getDrLicFrontpic() != null) {
					FileBean drLicBean = setFileBean4Upload(drLicFileBean.getFid(), drLicFileBean.getUploadUrl(), idInfoBean.getDrLicFrontpic());
					drLicPath = drLicBean.getPath();
					fileBeans.add(drLicBean);
				}
				if (avatarFileBean != null && idInfoBean.getAvatarpic() != null) {
					FileBean avatarBean = setFileBean4Upload(avatarFileBean.getFid(), avatarFileBean.getUploadUrl(), idInfoBean.getAvatarpic());
					avatarPath = avatarBean.getPath();
					fileBeans.add(avatarBean);
				}
				// With nothing to upload, the run is reported as finished with status 1 straight
				// away.
				if (fileBeans.size() > 0){
					startUploadPic(fileBeans);
				} else {
					statusBean.setUploadIdPicStatus(1);
					app.setUploadAuthPicStatus(statusBean);
					Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
					Bundle bundle = new Bundle();
					bundle.putInt("broadcast_upload_status", 1);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
				break;
			// The picture application failed, so status 2 is published and nothing is uploaded.
			case 13715:
				statusBean.setUploadIdPicStatus(2);
				app.setUploadAuthPicStatus(statusBean);
				Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
				Bundle bundle = new Bundle();
				bundle.putInt("broadcast_upload_status", 2);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Publishes status 3 with index 1 before any upload starts, so listeners see the batch size at
	 * once.
	 */
	private void startUploadPic(ArrayList<FileBean> fileBeans) {
		uploadCount = 1;
		uploadTotal = fileBeans.size();
		statusBean.setUploadIdPicStatus(3);
		statusBean.setUploadIdPicCount(uploadCount);
		statusBean.setNeedUploadIdTotalCount(fileBeans.size());
		app.setUploadAuthPicStatus(statusBean);
		Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
		Bundle bundle = new Bundle();
		bundle.putInt("broadcast_upload_status", 3);
		bundle.putInt("broadcast_upload_param", uploadCount);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		for (int i = 0; i < fileBeans.size(); i++) {
			// Files with an empty upload URL are not queued, but they still count toward the total
			// and are moved to the failed list below.
			if (!TextUtils.isEmpty(fileBeans.get(i).getUploadUrl())) {
				FileUpload fileUpload = new FileUpload(fileBeans.get(i).getUploadUrl(), new File(fileBeans.get(i).getPath()), new FileUpLoadListener());
				fileUpload.setThreadId(fileBeans.get(i).getPath());
				// Each task is keyed by its file path, which is also how the listener matches
				// results back to entries.
				SJYZApp.getInstance().getSingleEsRunnableControlInst().addTask(fileUpload);
				SJYZApp.getInstance().getSingleEsRunnableControlInst().start(fileBeans.get(i).getPath());
			}
		}
		// The tracking list is the caller's own list object, so later removals change that list
		// too.
		needUpLoadFiles = fileBeans;
		failUpLoadFiles = new ArrayList<FileBean>();
		// Runs backwards because onFailure removes the entry, which keeps the indices of entries
		// not yet visited valid; files with no URL fail immediately this way.
		for (int i = needUpLoadFiles.size() - 1; i >= 0; i--) {
			if (TextUtils.isEmpty(needUpLoadFiles.get(i).getUploadUrl())) {
				new FileUpLoadListener().onFailure(null, "", needUpLoadFiles.get(i).getPath());
			}
		}
	}
	
	/**
	 * Builds a copy of the local picture carrying the server's fid and upload URL, then renames
	 * the file on disk. For example, with fid 9, /a/b/x.jpg becomes /a/b/auth_9.txt.
	 */
	private FileBean setFileBean4Upload(String fid, String uploadUrl, FileBean fiBean) {
		FileBean tempFiBean = new FileBean();
		tempFiBean.setFid(fid);
		tempFiBean.setCorrelationid(fiBean.getCorrelationid());
		tempFiBean.setFileName(fiBean.getFileName());
		tempFiBean.setMd5(fiBean.getMd5());
		tempFiBean.setSize(fiBean.getSize());
		tempFiBean.setType(fiBean.getType());
		tempFiBean.setPath(fiBean.getPath());
		tempFiBean.setUploadUrl(uploadUrl);
		//重命名
		//规则：auth_fid.txt
		String fileName = "auth_" + tempFiBean.getFid() + ".txt";
		File file = new File(tempFiBean.getPath());
		String oldName = file.getName();
		// Stripping the file name from the full path leaves the directory with its trailing
		// separator.
		String path = tempFiBean.getPath().replace(oldName, "");
		File newFile = new File(path + fileName);
		// Deletes any earlier file with the target name so the rename has a free target.
		if (newFile.isFile() && newFile.exists()) {
			newFile.delete();
		}
		file.renameTo(newFile);
		tempFiBean.setPath(newFile.getPath());
		return tempFiBean;
	}
	
	/**
	 * Callbacks for each queued upload; results are matched to entries in needUpLoadFiles by file
	 * path.
	 */
	private class FileUpLoadListener implements FileListener {
		@Override
		public void onSuccess(final String objectKey, final String filepath) {
			uploadCount++;
			final Message msg = new Message();
			if (uploadCount > uploadTotal) {
				msg.obj = "正在更新数据...";
			}

			// With 3 files the count goes 1, then 2, then 3, then 4; the last success exceeds the
			// total, so no further progress broadcast is sent.
			if (uploadCount <= uploadTotal) {
				statusBean.setUploadIdPicStatus(3);
				statusBean.setUploadIdPicCount(uploadCount);
				app.setUploadAuthPicStatus(statusBean);
				Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
				Bundle bundle = new Bundle();
				bundle.putInt("broadcast_upload_status", 3);
				bundle.putInt("broadcast_upload_param", uploadCount);
				Log.d("upload_count", uploadCount+"");
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}
			
			// The entry stays in the list until the server confirms it, and that confirmation
			// arrives on notifyServerHandler.
			for (FileBean fileBean : needUpLoadFiles) {
				if (fileBean.getPath().equals(filepath)) {
					new DoNotifyUpLoadSuccessTask(getApplicationContext(), notifyServerHandler, null).doGet(fileBean.getFid(),fileBean.getCorrelationid());
					break;
				}
			}
		}

		@Override
		public void onProgress(int byteCount, int totalSize) {

		}

		/**
		 * Moves the matching file from the pending list to the failed list.
		 */
		@Override
		public void onFailure(Exception ossException, String fail, String filepath) {
			for (int i = 0; i < needUpLoadFiles.size(); i++) {
				FileBean fileBean = needUpLoadFiles.get(i);
				if (fileBean.getPath().equals(filepath)) {
					failUpLoadFiles.add(fileBean);
					needUpLoadFiles.remove(i);
					break;
				}
			}
			// The batch ends as failed only when no file is still pending. The failed list goes
			// into the status object, in the same list type the "reupload" start takes.
			if (needUpLoadFiles.size() == 0 && failUpLoadFiles.size() > 0) {
				statusBean.setFailUploadIdFiles(failUpLoadFiles);
				statusBean.setUploadIdPicStatus(2);
				app.setUploadAuthPicStatus(statusBean);
				Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
				Bundle bundle = new Bundle();
				bundle.putInt("broadcast_upload_status", 2);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				stopSelf();
			}
			SJYZLog.d("MyDebug", "文件上传失败:" + fail + "\n" + "ossException:"
					+ ossException);
		}

	}

	/**
	 * Handles the server's confirmation of an upload; message 102 carries the confirmed fid.
	 */
	private Handler notifyServerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 102) {
				String fid = (String) msg.obj;
				if (!TextUtils.isEmpty(fid)) {
					// Matching is by fid here, unlike the upload listener, which matches by path.
					for (int i = 0; i < needUpLoadFiles.size(); i++) {
						FileBean fileBean = needUpLoadFiles.get(i);
						if (fileBean.getFid().equals(fid)) {
							needUpLoadFiles.remove(i);
							// The last confirmation decides the outcome: status 2 if any file
							// failed earlier, otherwise status 1 with the renamed paths.
							if (needUpLoadFiles.size() == 0) {
								if (failUpLoadFiles.size() > 0) {
									statusBean.setFailUploadIdFiles(failUpLoadFiles);
									statusBean.setUploadIdPicStatus(2);
									app.setUploadAuthPicStatus(statusBean);
									Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
									Bundle bundle = new Bundle();
									bundle.putInt("broadcast_upload_status", 2);
									intent.putExtras(bundle);
									sendBroadcast(intent);
								} else {
									statusBean.setUploadIdPicStatus(1);
									app.setUploadAuthPicStatus(statusBean);
									Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
									Bundle bundle = new Bundle();
									bundle.putInt("broadcast_upload_status", 1);
									// On a "reupload" run these paths are null, since only
									// idHandler sets them.
									bundle.putString("idfrontpath", idFrontPath);
									bundle.putString("idbackpath", idBackPath);
									bundle.putString("drlicpath", drLicPath);
									bundle.putString("avatarpath", avatarPath);
									intent.putExtras(bundle);
									Log.d("UPLOAD_SUCCESS", "上传成功");
									sendBroadcast(intent);
								}
								stopSelf();
							}
						}
					}
				}
			}
			return true;
		}
	});
}
