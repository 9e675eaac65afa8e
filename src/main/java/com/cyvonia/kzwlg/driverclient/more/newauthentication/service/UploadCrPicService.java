/*
 * Runs as a started Android service that uploads vehicle licence pictures and reports progress
 * through broadcasts on one action and through a shared status object stored on the application. A
 * first upload asks the server, via ApplydrauthPicTask, for upload targets; crHandler pairs each
 * returned target with the matching local picture, renames it, and hands the batch to
 * startUploadPic, while a re-upload passes failed beans straight there. FileUpLoadListener either
 * moves each file to the failed list or asks the server to confirm it, and notifyServerHandler
 * drops confirmed files. Once the pending list empties after a confirmation or failure, the
 * service broadcasts the final result and stops itself.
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
import com.cyvonia.kzwlg.driverclient.bean.UploadAuthPicStatus;
import com.cyvonia.kzwlg.driverclient.bean.VehicleLicInfoBean;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.task.ApplydrauthPicTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileUpload;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.DoNotifyUpLoadSuccessTask;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传车辆信息图片
 * 
 */
public class UploadCrPicService extends Service {

	/**
	 * Beans still waiting for an outcome; an entry leaves on upload failure or when the server
	 * confirms it, and an empty list means the batch is finished.
	 */
	private ArrayList<FileBean> needUpLoadFiles;
	/**
	 * Beans whose upload failed, stored in statusInfo when the batch ends with failures.
	 */
	private ArrayList<FileBean> failUpLoadFiles;
	/**
	 * Progress counter reported in broadcasts; startUploadPic sets it to 1 and each successful
	 * upload adds one.
	 */
	private int uploadCount = 0;
	private int uploadTotal = 0;
	private SJYZApp app;

	private String type;
	private VehicleLicInfoBean crInfoBean;
	/**
	 * Renamed local paths of the pictures, set only by crHandler and sent in the success
	 * broadcast.
	 */
	private String crFrontPath;
	private String crBackPath;
	private String carPhotoPath;
	/**
	 * One status object reused across the batch and stored on the app after each change, with
	 * status 3 while uploading, 1 when done and 2 on failure.
	 */
	private UploadAuthPicStatus statusInfo = new UploadAuthPicStatus();

	/**
	 * Receives server confirmation results; message 102 carries the fid of a confirmed file, and
	 * other messages are ignored.
	 */
	private Handler notifyServerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 102) {
				String fid = (String) msg.obj;
				if (!TextUtils.isEmpty(fid)) {
					for (int i = 0; i < needUpLoadFiles.size(); i++) {
						FileBean fileBean = needUpLoadFiles.get(i);
						if (fileBean.getFid().equals(fid)) {
							needUpLoadFiles.remove(i);

							// The last confirmation decides the outcome: failures collected
							// earlier give status 2, otherwise status 1 with the renamed picture
							// paths.
							if (needUpLoadFiles.size() == 0) {
								if (failUpLoadFiles.size() > 0) {
									statusInfo.setUploadCrPicStatus(2);
									statusInfo.setFailUploadCrFiles(failUpLoadFiles);
									app.setUploadAuthPicStatus(statusInfo);

									Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
									Bundle bundle = new Bundle();
									bundle.putInt("broadcast_upload_status", 2);
									intent.putExtras(bundle);
									sendBroadcast(intent);
								} else {
									Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
									Bundle bundle = new Bundle();
									bundle.putInt("broadcast_upload_status", 1);
									bundle.putString("crfrontpath", crFrontPath);
									bundle.putString("crbackpath", crBackPath);
									bundle.putSerializable("carphotopath", carPhotoPath);
									statusInfo.setUploadCrPicStatus(1);
									app.setUploadAuthPicStatus(statusInfo);
									intent.putExtras(bundle);
									Log.d("UPLOAD_SUCCESS", "上传成功");
									sendBroadcast(intent);
								}
							}
						}
					}
				}

				// Stops only when nothing is pending; a 102 with an empty or unknown fid also
				// reaches this check.
				if (needUpLoadFiles.size() == 0) {
					stopSelf();
				}
			}
			return true;
		}
	});

	/**
	 * Handles the upload application result: 113 carries server targets for up to three pictures
	 * under vehiclepic1 to vehiclepic3, and 13715 means the application failed.
	 */
	private Handler crHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 113: // 申请上传图片成功
				ArrayList<FileBean> files = new ArrayList<FileBean>();
				FileBean id_front = (FileBean) msg.getData().getSerializable("vehiclepic1");
				FileBean id_back = (FileBean) msg.getData().getSerializable("vehiclepic2");
				FileBean avatar = (FileBean) msg.getData().getSerializable("vehiclepic3");

				// A picture is uploaded only when both the server target and the local picture
				// exist; its renamed path is kept for the success broadcast.
				if (id_front != null && crInfoBean.getFrontpic()!=null) {
					FileBean fileBean = setFileBean4Upload(id_front.getFid(), id_front.getUploadUrl(),
							crInfoBean.getFrontpic());
					crFrontPath = fileBean.getPath();
					files.add(fileBean);
				}
				if (id_back != null && crInfoBean.getBackpic()!=null) {
					FileBean fileBean = setFileBean4Upload(id_back.getFid(), id_back.getUploadUrl(),
							crInfoBean.getBackpic());
					crBackPath = fileBean.getPath();
					files.add(fileBean);
				}
				if (avatar != null  && crInfoBean.getAvatarpic()!=null) {
					FileBean fileBean = setFileBean4Upload(avatar.getFid(), avatar.getUploadUrl(),
							crInfoBean.getAvatarpic());
					carPhotoPath = fileBean.getPath();
					files.add(fileBean);
				}

				// With nothing to upload, the batch counts as done at once and broadcasts status 1
				// without paths; the service is not stopped here.
				if (files.size() > 0) {
					startUploadPic(files);
				}else{

					Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
					Bundle bundle = new Bundle();
					bundle.putInt("broadcast_upload_status", 1);
					statusInfo.setUploadCrPicStatus(1);
					app.setUploadAuthPicStatus(statusInfo);
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
				break;
			case 13715: // 申请上传图片失败
				Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
				Bundle bundle = new Bundle();
				bundle.putInt("broadcast_upload_status", 2);
				statusInfo.setUploadCrPicStatus(2);
				app.setUploadAuthPicStatus(statusInfo);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dispatches on the type extra: firstupload starts the server application with the vehicle
	 * licence bean, and reupload sends the given failed beans straight to upload. A null intent,
	 * which the system may deliver on restart, does nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			app = (SJYZApp) getApplication();
			type = intent.getStringExtra("type"); // type=reupload为重新上传
			if (type.equals("firstupload")) { // 车辆鉴权图片第一次上传
				crInfoBean = (VehicleLicInfoBean) intent.getSerializableExtra("vehiclelicinfo");
				new ApplydrauthPicTask(this.getApplicationContext(),
						crHandler, null).exe(null, crInfoBean);

			} else if (type.equals("reupload")) { // 重新上传
				ArrayList<FileBean> files = (ArrayList<FileBean>) intent.getSerializableExtra("failfiles");
				startUploadPic(files);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Builds the upload bean from the server's fid and URL plus the local bean's metadata, then
	 * renames the local file inside its own directory to auth_<fid>.txt, deleting any file already
	 * at that name. Example: path /d/a.jpg with fid F1 becomes /d/auth_F1.txt, and the returned
	 * bean points there.
	 */
	private FileBean setFileBean4Upload(String fid, String uploadUrl, FileBean bean){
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
		String path = tempFiBean.getPath().replace(oldName, "");
		File newFile = new File(path + fileName);
		if (newFile.isFile() && newFile.exists()) {
			newFile.delete();
		}
		file.renameTo(newFile);
		tempFiBean.setPath(newFile.getPath());
		
		return tempFiBean;
	}

	/**
	 * Broadcasts status 3 with count 1, stores the batch size, then starts one upload task for
	 * each bean that has an upload URL.
	 */
	private void startUploadPic(ArrayList<FileBean> fileBeans) {

		uploadCount = 1;

		Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
		Bundle bundle = new Bundle();
		bundle.putInt("broadcast_upload_status", 3);
		statusInfo.setUploadCrPicStatus(3);
		statusInfo.setUploadCrPicCount(uploadCount);
		statusInfo.setNeedUploadCrTotalCount(fileBeans.size());
		uploadTotal = fileBeans.size();
		app.setUploadAuthPicStatus(statusInfo);
		bundle.putInt("broadcast_upload_param", uploadCount);
		intent.putExtras(bundle);
		sendBroadcast(intent);

		for (int i = 0; i < fileBeans.size(); i++) {
			if (!TextUtils.isEmpty(fileBeans.get(i).getUploadUrl())) {
				FileUpload fileUpload = new FileUpload(fileBeans.get(i).getUploadUrl(), 
						new File(fileBeans.get(i).getPath()),
	                    new FileUpLoadListener());
				// The path serves as the task's thread id and as the key to start it, and the
				// listener later matches results by that same path.
				fileUpload.setThreadId(fileBeans.get(i).getPath());
	            SJYZApp.getInstance().getSingleEsRunnableControlInst().addTask(fileUpload);
	            SJYZApp.getInstance().getSingleEsRunnableControlInst().start(fileBeans.get(i).getPath());
			}
		}

		// The caller's list becomes the pending list, so later removals change it in place.
		needUpLoadFiles = fileBeans;
		failUpLoadFiles = new ArrayList<FileBean>();

		// Files without an upload URL cannot be sent and are counted as failed.
		for (FileBean fileBean : new ArrayList<FileBean>(fileBeans)) {
			if (TextUtils.isEmpty(fileBean.getUploadUrl())) {
				new FileUpLoadListener().onFailure(null, "empty upload url", fileBean.getPath());
			}
		}

	}

	private class FileUpLoadListener implements FileListener {

		/**
		 * Example with three files: counts 2 and 3 are broadcast as progress, and the third
		 * success pushes the count to 4, which skips the broadcast.
		 */
		@Override
		public void onSuccess(String objectKey, String filepath) {
			uploadCount++;
			Message msg = new Message();
			// The upload count is 1-based, so progress is broadcast only while the count stays
			// within the batch total.
			if (uploadCount > uploadTotal) {
				msg.obj = "正在更新数据...";
			} else {
				Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
				Bundle bundle = new Bundle();
				bundle.putInt("broadcast_upload_status", 3);
				bundle.putInt("broadcast_upload_param", uploadCount);
				statusInfo.setUploadCrPicStatus(3);
				statusInfo.setUploadCrPicCount(uploadCount);
				app.setUploadAuthPicStatus(statusInfo);
				Log.d("upload_count", ""+uploadCount);
				intent.putExtras(bundle);
				sendBroadcast(intent);
			}
			
			// The matching pending bean supplies the fid and correlation id for the confirmation
			// request, whose result arrives at notifyServerHandler; the bean stays pending until
			// then.
			for (FileBean fileBean : needUpLoadFiles) {
				if (fileBean.getPath().equals(filepath)) {
					
					//调用通知服务器
					DoNotifyUpLoadSuccessTask task = new DoNotifyUpLoadSuccessTask(
							getApplicationContext(), notifyServerHandler , null);
					task.doGet(fileBean.getFid(), fileBean.getCorrelationid());
					
					break;
				}
			}
		}

		/**
		 * Moves the matching bean to the failed list; when no bean is pending any more, the batch
		 * ends with status 2 and the service stops. A path that is not found changes nothing but
		 * still reaches the check.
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
			if (needUpLoadFiles.size() == 0 && failUpLoadFiles.size() > 0) {
				Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
				Bundle bundle = new Bundle();
				bundle.putInt("broadcast_upload_status", 2);
				statusInfo.setUploadCrPicStatus(2);
				statusInfo.setFailUploadCrFiles(failUpLoadFiles);
				app.setUploadAuthPicStatus(statusInfo);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				stopSelf();
			}
			SJYZLog.d("MyDebug", "文件上传失败:" + fail + "\nossException:" + ossException);

		}

		/**
		 * Byte progress is ignored; only whole-file counts are reported.
		 */
		@Override
		public void onProgress(int byteCount, int totalSize) {
		}
	}

}
