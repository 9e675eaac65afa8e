/*
 * Runs as a started Android service that uploads up to five identity and licence pictures passed
 * in an intent, and reports progress by broadcasts and by a status object stored on the
 * application. onStartCommand collects the pictures, getFiles renames each local file to
 * auth_<fid>.txt, and startUploadPic queues one upload task per file that has an upload URL. The
 * listener callbacks and the server-confirmation handler share the pending list, the failed list
 * and the counter. Whichever of them empties the pending list either starts a retry round with the
 * failed files or broadcasts the final result and stops the service.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.UploadAuthPicStatus;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileUpload;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.DoNotifyUpLoadSuccessTask;

import java.io.File;
import java.util.ArrayList;

public class UploadIdPicService extends Service {

	private IdInfoBean idInfoBean;	// 上传证件照片
	/**
	 * Position of the file in flight, counted from 1: reset to 1 each round and raised by one per
	 * success, so a value above 1 means at least one upload of this round finished.
	 */
	private int uploadCount = 0;
	private SJYZApp app;
	/**
	 * A new status object is made on each start, and each change is stored on the application with
	 * setUploadAuthPicStatus: 3 while uploading, 2 when a round fails entirely, 1 when all files
	 * are confirmed.
	 */
	private UploadAuthPicStatus statusBean;
	private ArrayList<FileBean> needUpLoadFiles;	// 需要上传的文件列表
	private ArrayList<FileBean> failUpLoadFiles;    // 上传失败的文件列表
	/**
	 * These path fields hold the renamed paths set by getFiles and are read by the success
	 * broadcast in notifyServerHandler.
	 */
	private String idFrontPath;		// 身份证正面路径
	private String idBackPath;		// 身份证反面路径
	private String drLicPath;		// 驾驶执照路径
	private String drLicBackPath;	// 驾驶执照反面路径
	private String avatarPath;
	private int uploadTotalCount = 0;	// 本轮需要上传的文件总数
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The default result of the super call lets the system restart a killed service with a
		// null intent, which this check skips.
		if (intent != null) {
			app = (SJYZApp) this.getApplication();
			statusBean = new UploadAuthPicStatus();
			idInfoBean = (IdInfoBean) intent.getSerializableExtra("identityinfo");
			ArrayList<FileBean> files = null;
			if (idInfoBean != null) {
				files = getFiles(idInfoBean);
			}
			// An intent without the extra, or with none of the five pictures, starts no upload and
			// does not stop the service.
			if (files != null && files.size() > 0) {
				SJYZLog.d("MyDebug","开始上传身份认证照片");
				startUploadPic(files);	
			} 
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * Checks the five pictures in a fixed order (ID front, ID back, licence front, licence back,
	 * avatar) and skips null ones, so the list holds zero to five entries. Each entry is a renamed
	 * copy, and its new path is kept in the matching field. It reads the idInfoBean field, which
	 * onStartCommand set just before.
	 */
	private ArrayList<FileBean> getFiles(IdInfoBean idBean){	// 获取证件信息里面的照片
		ArrayList<FileBean> files = new ArrayList<FileBean>();
		if (idInfoBean.getFrontpic() != null) {
			FileBean fileBean = setFileBean4Upload(idInfoBean.getFrontpic().getFid(),idInfoBean.getFrontpic().getUploadUrl(), idInfoBean.getFrontpic());
			idFrontPath = fileBean.getPath();
			files.add(fileBean);
		}
		if (idInfoBean.getBackpic() != null) {
			FileBean fileBean = setFileBean4Upload(idInfoBean.getBackpic().getFid(),idInfoBean.getBackpic().getUploadUrl(), idInfoBean.getBackpic());
			idBackPath = fileBean.getPath();
			files.add(fileBean);
		}
		if (idInfoBean.getDrLicFrontpic() != null) {
			FileBean fileBean = setFileBean4Upload(idInfoBean.getDrLicFrontpic().getFid(),idInfoBean.getDrLicFrontpic().getUploadUrl(), idInfoBean.getDrLicFrontpic());
			drLicPath = fileBean.getPath();
			files.add(fileBean);
		}
		if (idInfoBean.getDrLicBackpic() != null) {
			FileBean fileBean = setFileBean4Upload(idInfoBean.getDrLicBackpic().getFid(),idInfoBean.getDrLicBackpic().getUploadUrl(), idInfoBean.getDrLicBackpic());
			drLicBackPath = fileBean.getPath();
			files.add(fileBean);
		}
		if (idInfoBean.getAvatarpic() != null) {
			FileBean fileBean = setFileBean4Upload(idInfoBean.getAvatarpic().getFid(),idInfoBean.getAvatarpic().getUploadUrl(), idInfoBean.getAvatarpic());
			avatarPath = fileBean.getPath();
			files.add(fileBean);
		}
		return files;
	}
	 
	// 复制文件信息，并将本地文件重命名为 auth_<fid>.txt
	private FileBean setFileBean4Upload(String fid, String uploadUrl, FileBean bean) {
	    // Only the fid and the upload URL come from the arguments; every other field is copied
	    // from the source bean, whose own path is left unchanged.
	    FileBean tempFiBean = new FileBean();
	    tempFiBean.setFid(fid);
	    tempFiBean.setCorrelationid(bean.getCorrelationid());
	    tempFiBean.setFileName(bean.getFileName());
	    tempFiBean.setMd5(bean.getMd5());
	    tempFiBean.setSize(bean.getSize());
	    tempFiBean.setType(bean.getType());
	    tempFiBean.setPath(bean.getPath());
	    tempFiBean.setUploadUrl(uploadUrl);
	    String fileName = "auth_" + tempFiBean.getFid() + ".txt";
	    File file = new File(tempFiBean.getPath());
	    String oldName = file.getName();
	    // Cuts the old name out of the path to get the directory, so /sdcard/pics/a.jpg with fid
	    // 42 becomes /sdcard/pics/auth_42.txt.
	    String path = tempFiBean.getPath().replace(oldName, "");
	    File newFile = new File(path + fileName);
	    // A file already at the target name is deleted first so the rename can take its place.
	    if (newFile.isFile() && newFile.exists()) {
	      newFile.delete();
	    }
	    // The boolean result of renameTo is not read; the copy's path is set to the new name
	    // either way.
	    file.renameTo(newFile);
	    tempFiBean.setPath(newFile.getPath());
	    return tempFiBean;
	  }
	
	/**
	 * startUploadPic creates a new listener for each upload task, and every instance writes the
	 * service's shared fields.
	 */
	private class FileUpLoadListener implements FileListener {
		@Override
		public void onProgress(int byteCount, int totalSize) {
		}

		@Override
		public void onSuccess(String objectKey, String filepath) {
			// startUploadPic sets the counter to 1, so after each success it points at the next
			// file. Progress is only broadcast while the counter is within this round's file count.
			uploadCount = uploadCount + 1;
			Message msg = new Message();
			// With three files, successes move the counter from 1 to 2, 3 and then 4; the third
			// success makes it 4, above the total of 3, so no further progress broadcast goes out.
			if(uploadCount > uploadTotalCount){
				msg.obj = "正在更新数据...";
			}else{
				statusBean.setUploadIdPicStatus(3);
				statusBean.setUploadIdPicCount(uploadCount);
				app.setUploadAuthPicStatus(statusBean);

				Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
				Bundle bundle = new Bundle();
				bundle.putInt("broadcast_upload_status", 3);
				bundle.putInt("broadcast_upload_param", uploadCount);
				SJYZLog.d("MyDebug","文件上传成功:"+uploadCount);
				intent.putExtras(bundle);
				sendBroadcast(intent);	
			}
			// A successful file leaves the pending list only after the server confirms it through
			// notifyServerHandler, so here it only sends the confirmation request with the fid and
			// correlation id of the file whose path matches.
			for (FileBean fileBean : needUpLoadFiles) {
				if (fileBean.getPath().equals(filepath)) {
					new DoNotifyUpLoadSuccessTask(getApplicationContext(), notifyServerHandler, null).doGet(fileBean.getFid(),fileBean.getCorrelationid());
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ossException, String fail, String filepath) {
			// A failed file moves from the pending list to the failed list. Once nothing is left
			// pending, the failed files run again if a file of this round was uploaded, as after a
			// confirmation; if every file failed, status 2 is broadcast and the service stops.
			for (int i = 0; i < needUpLoadFiles.size(); i++) {
				FileBean fileBean = needUpLoadFiles.get(i);
				if (fileBean.getPath().equals(filepath)) {
					failUpLoadFiles.add(fileBean);
					needUpLoadFiles.remove(i);
					break;
				}
			}
			if (needUpLoadFiles.size() == 0 && failUpLoadFiles.size() > 0) {
				// For example, with two files where one succeeded and was confirmed and the other
				// fails last, the count is 2, so a new round with that one file starts.
				if (uploadCount > 1) {
					startUploadPic(failUpLoadFiles);
				} else {
					// 全部处理完且有失败的文件时，通知上传失败
					statusBean.setFailUploadIdFiles(failUpLoadFiles);
					statusBean.setUploadIdPicStatus(2);
					app.setUploadAuthPicStatus(statusBean);
					Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
					Bundle bundle = new Bundle();
					bundle.putInt("broadcast_upload_status", 2);
					intent.putExtras(bundle);
					sendBroadcast(intent);
					// The failed list stays in the status object on the application after the
					// service stops.
					stopSelf();
				}
			}
			SJYZLog.d("MyDebug","文件上传失败:"+fail+"\nossException:"+ossException);
		}
	}
	
	/**
	 * This is used for the first round and again for each retry of failed files. A retry passes
	 * the old failed list as the new pending list, and a fresh failed list is created, so rounds
	 * repeat until one has no failures or every file of one fails.
	 */
	private void startUploadPic(ArrayList<FileBean> fileBeans) {
		// 从第一个开始
		uploadCount = 1;
		// The total counts files without an upload URL too, although those get no task below.
		uploadTotalCount = fileBeans.size();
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
		ArrayList<FileBean> queuedFiles = new ArrayList<FileBean>();
		for (int i = 0; i < fileBeans.size(); i++) {
			// Files without an upload URL are left out of the pending list, so they are never
			// uploaded or retried.
			if (!TextUtils.isEmpty(fileBeans.get(i).getUploadUrl())) {
				queuedFiles.add(fileBeans.get(i));
				FileUpload fileUpload = new FileUpload(fileBeans.get(i).getUploadUrl(), new File(fileBeans.get(i).getPath()),new FileUpLoadListener());
				// The upload URL serves as the task's thread id, and start is called with the same
				// key to run the task on the application's single runnable controller.
				fileUpload.setThreadId(fileBeans.get(i).getUploadUrl());
				SJYZApp.getInstance().getSingleEsRunnableControlInst().addTask(fileUpload);
				SJYZApp.getInstance().getSingleEsRunnableControlInst().start(fileBeans.get(i).getUploadUrl());
			}
		}
		// 记住需要上传的文件
	    needUpLoadFiles = queuedFiles;
	    // 新建失败列表实例
	    failUpLoadFiles = new ArrayList<FileBean>();
	}
		
	/**
	 * Built with the constructor that takes no Looper while the service object is created, so it
	 * runs on the thread that created the service, which for a service is the main thread. It
	 * receives the confirmations sent by DoNotifyUpLoadSuccessTask.
	 */
	private Handler notifyServerHandler = new Handler(new Handler.Callback() {
	    @Override
	    public boolean handleMessage(Message msg) {
	      // Only message 102 carrying a non-empty fid is acted on; any other message is still
	      // reported as handled, since the method returns true.
	      if (msg.what == 102) { // 通知服务器上传成功
	        String fid = (String) msg.obj;
	        if (!TextUtils.isEmpty(fid)) {
	          for (int i = 0; i < needUpLoadFiles.size(); i++) {
	            FileBean fileBean = needUpLoadFiles.get(i);
	            // Matching by fid removes the confirmed file; when that empties the pending list,
	            // the failed list decides between another round and the final success broadcast.
	            if (fileBean.getFid().equals(fid)) {
	              // 移除文件
	              needUpLoadFiles.remove(i);
	              if (needUpLoadFiles.size() == 0) {
	                // 有文件上传失败，重新上传
	                if (failUpLoadFiles.size() > 0) {
	                  SJYZLog.d("MyDebug", failUpLoadFiles.size() + "个文件上传失败重新上传");
	                  startUploadPic(failUpLoadFiles);
	                } else {
	                  // 文件都上传成功
	                  statusBean.setUploadIdPicStatus(1);
	                  // 保存上传状态
	                  app.setUploadAuthPicStatus(statusBean);
	                  // 发广播通知上传状态
	                  Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC");
	                  // Status 1 carries the renamed paths recorded by getFiles; a path stays null
	                  // for any picture that was absent.
	                  Bundle bundle = new Bundle();
	                  bundle.putInt("broadcast_upload_status", 1);
	                  bundle.putString("idfrontpath", idFrontPath);
	                  bundle.putString("idbackpath", idBackPath);
	                  bundle.putString("drlicpath", drLicPath);
	                  bundle.putString("avatarpath", avatarPath);
	                  intent.putExtras(bundle);
	                  SJYZLog.d("MyDebug","上传成功");
	                  sendBroadcast(intent);
	                  // 停止服务
	                  stopSelf();
	                }
	              }
	            }
	          }
	        }
	      }
	      return true;
	    }
	  });
}
