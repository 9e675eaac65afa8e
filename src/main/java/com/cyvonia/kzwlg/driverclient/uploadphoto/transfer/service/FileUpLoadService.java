/*
 * Uploads a list of files in the background and keeps track of them until the server confirms each
 * one. onStartCommand reads the list from the intent and can merge it into a JSON array kept in a
 * properties file. It then either asks the server for upload URLs through GetUpLoadFileUrlTask or
 * starts uploading at once. getUrlHandler starts one FileUpload per file; FileUpLoadListener
 * reports each finished upload through DoNotifyUpLoadSuccessTask. notifyServerHandler then removes
 * the confirmed file from the shared files list and from the properties file, and stops the
 * service once the list is empty.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileUpload;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.DoNotifyUpLoadSuccessTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.GetUpLoadFileUrlTask;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUpLoadService extends Service {
	
	/**
	 * Intent extra keys: a serializable FileBean list, plus two booleans that default to true when
	 * absent.
	 */
	public static final String INTENT_FILEBEAN = "intent_filebean";
	public static final String INTENT_NEEDGETURL = "intent_needgeturl";
	public static final String INTENT_NEEDSAVE = "intent_needsave";

	/**
	 * List that the handlers and the listener search; getUrlHandler replaces it, and
	 * notifyServerHandler removes entries from it as the server confirms them.
	 */
	private ArrayList<FileBean> files;
	
	private SJYZApp app;
	
	/**
	 * Keys of each JSON object stored in the properties file and read back by getUpLoadFileBean.
	 */
	public final static String CONST_TYPE = "type";
	public final static String CONST_PATH = "path";
	public final static String CONST_RECID = "recid";
	public final static String CONST_NAME = "name";
	public final static String CONST_SIZE = "size";
	public final static String CONST_MD5 = "md5";
	
	@Override
	public IBinder onBind(Intent arg0) {
		// The service can only be started; it returns null, so binding yields no binder.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		app = (SJYZApp) getApplication();
		// Each start command replaces the list that the handlers and the listener search.
		files = (ArrayList<FileBean>) intent.getSerializableExtra(INTENT_FILEBEAN);
		boolean needSave = intent.getBooleanExtra(INTENT_NEEDSAVE, true);
		boolean needGetUrl = intent.getBooleanExtra(INTENT_NEEDGETURL, true);
		// With a null or empty list nothing is saved or uploaded, yet the service still stays
		// started.
		if(files != null && files.size() != 0){
			if (needSave) {
				// saveFileInfo appends stored entries whose path is not already in this list, so
				// files grows too; passing [A] while B is stored leaves files as [A, B].
				saveFileInfo(this, files);
			}
			if (needGetUrl) {
				// The request is asynchronous, and uploading begins only when getUrlHandler
				// receives what 101.
				new GetUpLoadFileUrlTask(app, getUrlHandler, null).doGet(files);
			} else {
				// Here each bean must already carry an upload URL; beans without one are skipped.
				doFileUpLoad(files);
			}
		}
		// If the process is killed, the system restarts the service and delivers the last intent
		// again.
		return START_REDELIVER_INTENT;
	}

	/**
	 * Beans with an empty upload URL are skipped; every other bean gets its own FileUpload task,
	 * registered with and started through the app's single runnable control.
	 */
	private void doFileUpLoad(ArrayList<FileBean> fileBeans) {
		for (int i = 0; i < fileBeans.size(); i++) {
			FileBean fileBean = fileBeans.get(i);
			if (!TextUtils.isEmpty(fileBean.getUploadUrl())) {
				FileUpload fileUpload = new FileUpload(fileBean.getUploadUrl(),
						new File(fileBean.getPath()), new FileUpLoadListener());
				// The upload URL doubles as the task id, which is how start() below finds this
				// task.
				fileUpload.setThreadId(fileBean.getUploadUrl());
				SJYZApp.getInstance().getSingleEsRunnableControlInst()
						.addTask(fileUpload);
				SJYZApp.getInstance().getSingleEsRunnableControlInst()
						.start(fileBean.getUploadUrl());
			}
		}
	}
	
	/**
	 * 保存待上传文件信息,将配置文件中已有的文件信息与传入的文件信息合并后保存到配置文件中
	 * @param fileBeans
	 */
	public static void saveFileInfo(Context context, ArrayList<FileBean> fileBeans) {
		PropertiesConfig propertiesConfig = new PropertiesConfig(context, "JQSJYZ_fileupload.properties");
		String filesStr = propertiesConfig.getProperty("fileupload");

		//获取已经存到配置文件的文件信息
		if(!TextUtils.isEmpty(filesStr)){
			JSONArray jsonArray;
			try {
				jsonArray= new JSONArray(filesStr);
			} catch (JSONException e) {
				// Stored text that is not a JSON array counts as empty, so the file is rewritten
				// from the passed list alone.
				jsonArray = new JSONArray();
			}
			ArrayList<FileBean> temp_Files = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					FileBean fileBean = new FileBean();
					fileBean.setType(jsonObject.getInt(CONST_TYPE));
					fileBean.setPath(jsonObject.getString(CONST_PATH));
					fileBean.setCorrelationid(jsonObject.getString(CONST_RECID));
					fileBean.setMd5(jsonObject.getString(CONST_MD5));
					fileBean.setFileName(jsonObject.getString(CONST_NAME));
					fileBean.setSize(jsonObject.getInt(CONST_SIZE));
					// A stored entry that lacks any of the six fields throws JSONException and is
					// dropped from the merge.
					temp_Files.add(fileBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 只追加传入列表中还没有的文件
			ArrayList<FileBean> addList = new ArrayList<>();
			// Matching is by path, so a passed bean replaces a stored one with the same path.
			for (FileBean fileBean : temp_Files) {
				boolean exists = false;
				for (int i = 0; i < fileBeans.size(); i++) {
					FileBean tempFilebean = fileBeans.get(i);
					if(tempFilebean.getPath().equals(fileBean.getPath())){
						exists = true;
						break;
					}
				}
				if (!exists) {
					addList.add(fileBean);
				}
			}
			// This changes the caller's list, which the service then uploads.
			fileBeans.addAll(addList);
		}
		
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < fileBeans.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			FileBean fileBean = fileBeans.get(i);
			try {
				jsonObject.put(CONST_TYPE, fileBean.getType());
				jsonObject.put(CONST_PATH, fileBean.getPath());
				jsonObject.put(CONST_RECID, fileBean.getCorrelationid());
				jsonObject.put(CONST_MD5, fileBean.getMd5());
				// The name field gets position i in the merged list; GetUpLoadFileUrlTask sends
				// the same index as name.
				jsonObject.put(CONST_NAME, i);
				jsonObject.put(CONST_SIZE, fileBean.getSize());
				jsonArray.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		filesStr = jsonArray.toString();
		// The whole array is rewritten on every call.
		propertiesConfig.saveProperty("fileupload", filesStr);
	}
	
	/**
	 * 从配置文件中读取待上传的文件信息。
	 */
	public static ArrayList<FileBean> getUpLoadFileBean(Context context) {
		// Returns an empty list when nothing is stored or the text fails to parse. Entries missing
		// a field are skipped, and fid and URLs are never stored, so these beans still need an
		// upload-URL request.
		ArrayList<FileBean> fileBeans = new ArrayList<>();
		PropertiesConfig propertiesConfig = new PropertiesConfig(context, "JQSJYZ_fileupload.properties");
		String filesStr = propertiesConfig.getProperty("fileupload");
		if (!TextUtils.isEmpty(filesStr)) {
			JSONArray jsonArray;
			try {
				jsonArray = new JSONArray(filesStr);
			} catch (JSONException e) {
				jsonArray = new JSONArray();
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					FileBean fileBean = new FileBean();
					fileBean.setType(jsonObject.getInt(CONST_TYPE));
					fileBean.setPath(jsonObject.getString(CONST_PATH));
					fileBean.setCorrelationid(jsonObject.getString(CONST_RECID));
					fileBean.setMd5(jsonObject.getString(CONST_MD5));
					fileBean.setFileName(jsonObject.getString(CONST_NAME));
					fileBean.setSize(jsonObject.getInt(CONST_SIZE));
					fileBeans.add(fileBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return fileBeans;
	}
	
	/**
	 * 从配置文件中删除已上传成功的信息。
	 */
	public static void removeSuccessUpLoadFile(Context context, String path){
		PropertiesConfig propertiesConfig = new PropertiesConfig(context, "JQSJYZ_fileupload.properties");
		// Entries are rebuilt keeping only those whose path differs, so every entry with that path
		// goes, duplicates included; on a parse failure the file is left unchanged.
		String filesStr = propertiesConfig.getProperty("fileupload");
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(filesStr);
			JSONArray pathArray = new JSONArray();
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jsObject = jsonArray.getJSONObject(i);
				// An entry without a path compares as "" and is kept.
				String tempPath = jsObject.optString(CONST_PATH, "");
				if (!tempPath.equals(path)) {
					pathArray.put(jsObject);
				}
			}
			String saveStr = pathArray.toString();
			propertiesConfig.saveProperty("fileupload", saveStr);
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Only what 101 is acted on; it comes from GetUpLoadFileUrlTask with the same beans now
	 * carrying fid and upload URL. Error message 13715 is consumed without action.
	 */
	private Handler getUrlHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
				if (msg.what == 101) {
					files = (ArrayList<FileBean>) msg.obj;
					doFileUpLoad(files);
				}
			return true;
		}
	});
	
	/**
	 * Acts on what 102 from DoNotifyUpLoadSuccessTask, whose obj is the fid; the first bean with
	 * that fid is dropped from memory and from the file, and an unknown fid changes nothing.
	 */
	private Handler notifyServerHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 102) {
				String fid = (String) msg.obj;
				if (!TextUtils.isEmpty(fid)) {
					for (int i = 0; i < files.size(); i++) {
						FileBean fileBean = files.get(i);
						if (fileBean.getFid().equals(fid)) {
							// Returning right after the removal keeps the index loop from running
							// over the shifted list.
							files.remove(i);
							removeSuccessUpLoadFile(app, fileBean.getPath());
							if(files.size() == 0){
								SJYZLog.d("MyDebug", "FileUpLoadService stopSelf");
								stopSelf();
							}
							return true;
						}
					}
					
				}
				return true;
			}
			return true;
		}
	});
	
	/**
	 * Progress is ignored and failures are only logged, so a failed file stays in the list and in
	 * the file, and the service keeps running.
	 */
	private class FileUpLoadListener implements FileListener {

		@Override
		public void onProgress(int byteCount, int totalSize) {
		}

		@Override
		public void onSuccess(String objectKey, String filepath) {
			SJYZLog.d("MyDebug", "文件上传成功:" + filepath);
			// Only the first bean with the finished path is confirmed, using its fid and
			// correlation id; the reply goes to notifyServerHandler.
			for (FileBean fileBean : files) {
				if (fileBean.getPath().equals(filepath)) {
					new DoNotifyUpLoadSuccessTask(app, notifyServerHandler, null)
							.doGet(fileBean.getFid(),
									fileBean.getCorrelationid());
					break;
				}
			}
		}

		@Override
		public void onFailure(Exception ossException, String fail,
				String filepath) {
			SJYZLog.d("MyDebug", "文件上传失败:" + fail + "\nossException:" + ossException);
		}
	}
}
