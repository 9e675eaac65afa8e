/*
 * onStartCommand reads a VehicleInfo from the "vehiclelicinfo" extra, getFiles renames each
 * present picture on disk and builds an upload bean for it, and startUploadPic queues one
 * FileUpload per bean on the app's single runnable controller. A successful upload asks the server
 * for confirmation through DoNotifyUpLoadSuccessTask, and notifyServerHandler removes each
 * confirmed file from needUpLoadFiles, while onFailure moves failed files to failUpLoadFiles. A
 * round ends when needUpLoadFiles empties, in the handler or in onFailure. All broadcasts use the
 * UPLOAD_VEHICLE_PIC action with status 3 while uploading, 1 on success and 2 on failure.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.service;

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
import com.cyvonia.kzwlg.driverclient.bean.VehicleInfo;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileUpload;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.DoNotifyUpLoadSuccessTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads vehicle licence pictures in the background. It reports progress by broadcast and through
 * the app's shared status object, and runs failed files again as a new round. It stops itself once
 * every file is uploaded and confirmed to the server, or once every file of a round failed.
 */
public class UploadCrPicService extends Service{

    private VehicleInfo crInfoBean;

    /**
     * Renamed paths of the three pictures, set in getFiles and sent in the status 1 broadcast; a
     * picture absent from the bean leaves its field as it was.
     */
    private String crFrontPath, crBackPath, carPhotoPath;
    
    /**
     * 1-based number of the file now uploading in the round: reset to 1 by startUploadPic and
     * raised by each success. With three files the progress broadcasts carry 1, 2 and 3, and the
     * value reaches 4 after the last success. In onFailure a value above 1 means at least one file
     * of the round was uploaded.
     */
    private int uploadCount = 0;
    
    //需要上传的文件集合
    private ArrayList<FileBean> needUpLoadFiles;
    //上传失败的文件集合
    private ArrayList<FileBean> failUpLoadFiles;
    //本轮需要上传的文件总数
    private int uploadTotalCount = 0;
    
    private SJYZApp app;
    /**
     * The one status object is updated and handed to the app with setUploadAuthPicStatus after
     * each change, so the app gets the latest status as well as the broadcasts.
     */
    private UploadAuthPicStatus statusInfo = new UploadAuthPicStatus();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restart by the system, starts nothing; neither does a bean
        // without pictures.
        if (intent != null) {
            app = (SJYZApp)getApplication();
            crInfoBean = (VehicleInfo) intent.getSerializableExtra("vehiclelicinfo");
            ArrayList<FileBean> uploadFiles = null;
            if (crInfoBean != null) {
                uploadFiles = getFiles(crInfoBean);
            }
            if (uploadFiles != null && uploadFiles.size() > 0) {
                SJYZLog.d("MyDebug", "开始上传车辆照片");
                startUploadPic(uploadFiles);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Pictures are taken in the order front, back, avatar; a null picture is skipped.
     */
    private ArrayList<FileBean> getFiles(VehicleInfo cBean) {
        ArrayList<FileBean> files = new ArrayList<>();
        if (cBean.getFrontpic() != null) {
            FileBean fileBean = setFileBean4Upload(cBean.getFrontpic().getFid(), cBean.getFrontpic().getUploadUrl(), cBean.getFrontpic());
            crFrontPath = fileBean.getPath();
            files.add(fileBean);
        }
        if (cBean.getBackpic() != null) {
            FileBean fileBean = setFileBean4Upload(cBean.getBackpic().getFid(), cBean.getBackpic().getUploadUrl(), cBean.getBackpic());
            crBackPath = fileBean.getPath();
            files.add(fileBean);
        }
        if (cBean.getAvatarpic() != null) {
            FileBean fileBean = setFileBean4Upload(cBean.getAvatarpic().getFid(), cBean.getAvatarpic().getUploadUrl(), cBean.getAvatarpic());
            carPhotoPath = fileBean.getPath();
            files.add(fileBean);
        }

        return files;
    }
    
    
    /**
     * 修改图片名称 
     */
    private FileBean setFileBean4Upload(String fid, String uploadUrl, FileBean bean) {
        // Builds a copy carrying the given fid and upload URL, leaving the passed bean unchanged,
        // then moves the file within its directory to auth_<fid>.txt. For example, "/dir/p.jpg"
        // with fid 42 becomes "/dir/auth_42.txt", and the copy's path points at that new name,
        // which FileUpload and the path lookups later use.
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
        // An existing file with the target name is deleted first so that renameTo can take the
        // name.
        if (newFile.isFile() && newFile.exists()) {
            newFile.delete();
        }
        file.renameTo(newFile);
        tempFiBean.setPath(newFile.getPath());
        return tempFiBean;
    }
    
    
    /**
     * Starting a round resets uploadCount, sets the round total and replaces both lists; when
     * called with failUpLoadFiles, that list is read here and then replaced by a fresh one, so the
     * retried files become the pending set.
     */
    private void startUploadPic(ArrayList<FileBean> fileBeans){
        uploadCount = 1;
        // Counts every bean passed in, including any skipped below for an empty upload URL.
        uploadTotalCount = fileBeans.size();
        Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
        Bundle bundle = new Bundle();
        // The opening status 3 broadcast carries uploadCount 1 as its parameter, and the round
        // total goes into statusInfo.
        bundle.putInt("broadcast_upload_status", 3);
        statusInfo.setUploadCrPicStatus(3);
        statusInfo.setUploadCrPicCount(uploadCount);
        statusInfo.setNeedUploadCrTotalCount(fileBeans.size());
        app.setUploadAuthPicStatus(statusInfo);
        bundle.putInt("broadcast_upload_param", uploadCount);
        intent.putExtras(bundle);
        sendBroadcast(intent);
        ArrayList<FileBean> queuedFiles = new ArrayList<FileBean>();
        for (int i = 0; i < fileBeans.size(); i++) {
            // Beans without an upload URL are neither queued nor tracked in needUpLoadFiles. Each
            // queued task gets its upload URL as thread id, and the controller is started with
            // that same id.
            if(!TextUtils.isEmpty(fileBeans.get(i).getUploadUrl())){
                queuedFiles.add(fileBeans.get(i));
                FileUpload fileUpload = new FileUpload(fileBeans.get(i).getUploadUrl(), new File(fileBeans.get(i).getPath()), new FileUpLoadListener());
                fileUpload.setThreadId(fileBeans.get(i).getUploadUrl());
                SJYZApp.getInstance().getSingleEsRunnableControlInst().addTask(fileUpload);
                SJYZApp.getInstance().getSingleEsRunnableControlInst().start(fileBeans.get(i).getUploadUrl());
            }
        }
        this.needUpLoadFiles = queuedFiles;
        this.failUpLoadFiles = new ArrayList<FileBean>();
    }
    

    /**
     * 文件上传的回调类
     */
    private class FileUpLoadListener  implements FileListener {

        @Override
        public void onProgress(int byteCount, int totalSize) {
        }

        @Override
        public void onSuccess(String objectKey, String filepath) {
            // uploadCount goes past uploadTotalCount only on the last success of a round, which
            // sends no progress broadcast; earlier successes broadcast the new count as the number
            // of the next file.
            uploadCount  ++;
            Message msg = new Message();
            if (uploadCount > uploadTotalCount) {
                msg.obj = "正在更新数据...";
            } else {
                Intent intent = new Intent("com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC");
                Bundle bundle = new Bundle();
                bundle.putInt("broadcast_upload_status", 3);
                bundle.putInt("broadcast_upload_param", uploadCount);
                statusInfo.setUploadCrPicStatus(3);
                statusInfo.setUploadCrPicCount(uploadCount);
                app.setUploadAuthPicStatus(statusInfo);
                Log.d("upload_count", "" + uploadCount);
                SJYZLog.d("MyDebug", "文件上传成功:" + uploadCount);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }

            // The file stays in needUpLoadFiles until its confirmation arrives; here it is only
            // looked up by the path FileUpload reports, which is the renamed path, to send its fid
            // and correlation id to the server.
            for (FileBean fileBean : needUpLoadFiles) {
                if (fileBean.getPath().equals(filepath)) {
                    new DoNotifyUpLoadSuccessTask(getApplicationContext(), notifyServerHandler,
                            null).doGet(fileBean.getFid(), fileBean.getCorrelationid());
                    break;
                }
            }

        }

        @Override
        public void onFailure(Exception ossException, String fail,    String filepath) {
            // A failed file moves from the pending list to the failure list. When nothing is left
            // pending, the failures run again as a new round if a file of this round was uploaded,
            // as after a confirmation. If every file failed, status 2 is broadcast and the service
            // stops.
            for (int i = 0; i < needUpLoadFiles.size(); i ++) {
                FileBean fileBean = needUpLoadFiles.get(i);
                if (fileBean.getPath().equals(filepath)) {
                    failUpLoadFiles.add(fileBean);
                    needUpLoadFiles.remove(i);
                    break;
                }
            }
            // While uploaded files still wait for confirmation, needUpLoadFiles is not empty, so
            // in that case the retry of the failures starts from notifyServerHandler instead.
            if (needUpLoadFiles.size() == 0 && failUpLoadFiles.size() > 0) {
                if (uploadCount > 1) {
                    startUploadPic(failUpLoadFiles);
                } else {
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
            }
            SJYZLog.d("MyDebug", "文件上传失败:" + fail + "\n" + "ossException:" + ossException);
        }
    }
    

    /**
     * Created while the service is constructed, so it runs on the main looper. Message 102 carries
     * in obj the fid of a confirmed file; other codes are ignored, and a file stays pending until
     * its fid arrives here.
     */
    private Handler notifyServerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 102:// 更新服务器
                    String fid = (String) msg.obj;
                    if (!TextUtils.isEmpty(fid)) {
                        for (int i = 0; i < needUpLoadFiles.size(); i ++) {
                            FileBean fileBean = needUpLoadFiles.get(i);
                            if (fileBean.getFid().equals(fid)) {
                                needUpLoadFiles.remove(i);
                                // The last confirmation ends the round: failures start a new
                                // round, otherwise status 1 goes out with the three renamed paths
                                // and the service stops.
                                if (needUpLoadFiles.size() == 0) {
                                    if (failUpLoadFiles.size() > 0) {
                                        SJYZLog.d("MyDebug", failUpLoadFiles.size() + "个车辆照片上传失败重新上传");
                                        startUploadPic(failUpLoadFiles);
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
                                        stopSelf();
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
