/*
 * Serves as the driver app's home screen and starts its background work. On creation it picks a
 * tab from the launch intent's "type" extra, checks for an update, starts push if the user allows
 * it, and schedules delayed jobs: log upload after 60 s, resuming unfinished photo uploads after
 * 10 s, and starting the location services after 10 s. A finished location lookup triggers a
 * startup-image request 30 s later. Its reply reaches startupPicHandler, which queues downloads;
 * each DownFileListener then writes the image path and version into the splash-screen properties
 * file. The field startupPicVersion is shared between that handler and the listeners.
 */
package com.cyvonia.kzwlg.driverclient.homepage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.android.pushservice.PushManager;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.app.SystemInfo;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.tasks.DoCheckVersionTask;
import com.cyvonia.kzwlg.driverclient.tasks.GetStartImageTask;
import com.cyvonia.kzwlg.driverclient.tasks.UpLogTask;
import com.cyvonia.kzwlg.driverclient.update.service.UpdateService;
import com.cyvonia.kzwlg.driverclient.uploadlocation.manager.ScreenService;
import com.cyvonia.kzwlg.driverclient.uploadlocation.service.UpLocationService;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnable;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.service.FileUpLoadService;
import com.cyvonia.kzwlg.driverclient.util.CheckOldVersionClient;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.view.MaterialProgressDialog;
import com.cyvonia.kzwlg.location.BaiduLocation;
import com.cyvonia.kzwlg.location.LocationUtils;
import com.cyvonia.kzwlg.push.MyPushMessageReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SJYZActivity extends AbstractActivityGroup {
	
	public static boolean isLoginHX = false;

	/**
	 * Message codes understood by mHandler; other code reaches it through the handler registered
	 * on the app in onCreate.
	 */
	public final static int MSG_STOP_PROGRESS = 1;
	//显示未读消息数目
	public final static int SHOWCHAT_UNREAD = 101;
	//退出程序
	public final static int FINISH_MYSELF =  100;
	//弹出Toast消息
	public static final int DISPLAY_TOAST = 13715;
	
	private final int START_TIME =30000;//开机启动图请求延时
	
	private final int START_UPLOG_TIME = 60000;//上报日志延时
	
	private LocationUtils locUtil;
	private BaiduLocation.ILocRetListener locRetListener;

	public SJYZApp app;
	
	private	ProgressDialog progressDialog;
	private MaterialProgressDialog forceupdateDialog;
	private MaterialDialog updateDialog;
	
	private long mExitTime;
	private long startupPicVersion;		//开机启动图版本号
	
	/**
	 * Returning false lets Handler's own handleMessage run as well, which does nothing here.
	 * SHOWCHAT_UNREAD is accepted but has no effect.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STOP_PROGRESS:
				Helper.hideProgress(progressDialog, SJYZActivity.this);
				break;
			case FINISH_MYSELF:
				finish();
				break;
			case DISPLAY_TOAST:
				// The message object is turned into text by string concatenation, so any object
				// type can be passed; a null object shows no toast.
				if(msg.obj!=null)
				showToast(msg.obj+"");
				break;
			case SHOWCHAT_UNREAD:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Receives the version-check result as message 1, with the bundle keys forceupdate, uri,
	 * instruction and version.
	 */
	private Handler updateHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				Bundle bundle = msg.getData();
				final boolean isForceupdate = bundle.getBoolean("forceupdate");
				final String url = bundle.getString("uri");
				String instruction = bundle.getString("instruction");
				final String versionName = bundle.getString("version");
				// Prefixes the release notes with a line giving the current version from
				// SystemInfo, an arrow, and the server's version.
				instruction = "版本升级 " + new SystemInfo(SJYZActivity.this).getVersionInfo() + " → " + versionName + "\n" + instruction;
				// A forced update hands the URL to MaterialProgressDialog. An optional one shows a
				// two-button dialog, and only "现在更新" starts UpdateService with the URL as the
				// "apkurl" extra.
				if(isForceupdate) {
					forceupdateDialog = new MaterialProgressDialog(SJYZActivity.this, versionName, url, instruction);
					forceupdateDialog.setTitle("更新提示");
					forceupdateDialog.showDialog();
				} else {
					updateDialog = new MaterialDialog(SJYZActivity.this, false);
					updateDialog.setTitle("更新提示");
					updateDialog.setMessage(instruction);
					updateDialog.setConfirmBtnText("现在更新");
					updateDialog.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent updateIntent = new Intent(SJYZActivity.this, UpdateService.class);
							updateIntent.putExtra("apkurl", url);
							startService(updateIntent);
							updateDialog.dismiss();
						}
					});
					updateDialog.setCancelBtnText("以后再说");
					updateDialog.setCancelListener( new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							updateDialog.dismiss();
						}
					});
					updateDialog.showDialog();
				}
				break;
			}
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Receives the startup-image reply as message 0: the image version is in the bundle and a list
	 * of FileBean is in msg.obj.
	 */
	private Handler startupPicHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case 0: {
					Bundle bundle = msg.getData();
					// This is kept in a field so that DownFileListener.onSuccess can save it after
					// each download. A later reply overwrites it while earlier downloads are still
					// running.
					startupPicVersion = bundle.getLong("version", 0);	// 图片版本号
					ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) msg.obj;
					if(fileBeans!=null && fileBeans.size()>0) {
						String path = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
						File dir = new File(path);
						for(int i=0;i<fileBeans.size();i++) {
					    	FileBean fileBean = fileBeans.get(i);
					    	// Each image is saved as driver_<fid>.sjyz in the auth image cache
					    	// directory.
					    	String pic_path = dir.getPath() + "/driver_" + fileBean.getFid() + ".sjyz";	//开机启动图路径
					    	DownFileRunnable downFileRunnable = new DownFileRunnable(fileBean.getDownloadUrl(), new DownFileListener(fileBean.getFid()), pic_path);
					    	// The download URL serves as the task's key in the download
					    	// controller, so start() is given the same URL.
					    	downFileRunnable.setThreadID(fileBean.getDownloadUrl());
					        SJYZApp.getInstance().getDownFileRunnableControlInst().addTask(downFileRunnable);
					        SJYZApp.getInstance().getDownFileRunnableControlInst().start(fileBean.getDownloadUrl());
						}
					}else {
						// If the list is null or empty there is nothing to download, so the
						// version is saved at once.
						PropertiesConfig propertiesConfig = new PropertiesConfig(SJYZActivity.this, "JQSJYZ_splashscreen.properties");
						propertiesConfig.saveProperty("version", Long.toString(startupPicVersion));
					}
				}
				break;
			}
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_layout);
		super.onCreate(savedInstanceState);
		// Types 701 and 702 open tab 2 and mark MeActivity for refresh; every other value,
		// including a missing extra (0), opens tab 0. onNewIntent repeats this logic.
		int type = getIntent().getIntExtra("type", 0);
		if(type == 701 || type == 702) {
			switchTabs(2);
			MeActivity.isNeedRefresh = true;
		}else {
			switchTabs(0);
		}
		progressDialog = new ProgressDialog(this);
		app = (SJYZApp) getApplication();
		// Sends the installed version to the checker; any update offer arrives through
		// updateHandler.
		new DoCheckVersionTask(SJYZActivity.this, updateHandler, null).execute(new SystemInfo(SJYZActivity.this).getVersionInfo());
		
		initPushService();
		app.setSJYZActivityHandler(mHandler);
		
		//应用启动时定时器上报日志信息
		upLog();

		// 获取定位数据
		locRetListener = new LocFinishedListener();
		locUtil = new LocationUtils(SJYZActivity.this);
		locUtil.setLocRetListener(locRetListener);
		locUtil.getBaiduLocationData();
		
		detectionUpLoadFile();
		
		CheckOldVersionClient.checkOlderApp(this);
		
		//发送位置信息到服务器
		if(!TextUtils.isEmpty(app.getDeviceId_2()))
		startUpLocService();
	}
	
	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.body);
	}

	@Override
	protected void initBottom() {
		initBottomBtn(R.id.bottom);
	}
	
	/**
	 * 初始化push推送信息
	 */
	private void initPushService() {
		String isReceive = null;
		// getIsPush returns "yes" when the "voiceset" preference has no "isReceive" entry, so push
		// is on unless it was turned off.
		if("yes".equals(isReceive=getIsPush())){
			//百度推送
			PushManager.startWork(getApplicationContext(),
					0, 
					MyPushMessageReceiver.getMetaValue(SJYZActivity.this, "api_key"));
		}
	}

	private String getIsPush(){
		SharedPreferences settings = getSharedPreferences("voiceset", 0);
		return settings.getString("isReceive", "yes");
	}
	
	
	/**
	 * 复写KEYCODE_BACK键，实现按两次退出
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a back-key ACTION_DOWN is consumed here; the matching ACTION_UP goes to super.
		// mExitTime starts at 0, so the first press always shows the toast. For example, presses
		// at t=0 and t=1500 ms exit, but presses at t=0 and t=2500 ms show the toast again.
		boolean dispatch_key = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				T.showShort(SJYZActivity.this,"再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				MeActivity.isNeedRefresh = true;
				finish();
			}
		} else {
			dispatch_key = super.dispatchKeyEvent(event);
		}
		return dispatch_key;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		int type = intent.getIntExtra("type", 0); 
		if(type == 701 || type == 702) {
			switchTabs(2);
			MeActivity.isNeedRefresh = true;
		}else {
			switchTabs(0);
		}
	}
	
	protected void showToast(String msg){
		if(msg!=null)
			T.showShort(SJYZActivity.this, msg);
	}

	@Override
	protected void onResume() {
		CheckOldVersionClient.checkOlderApp(this);
		super.onResume();
	}
		
	/**
	 * 上报日志信息
	 */
	private void upLog(){
		//定时上报日志记录信息
		Handler handler = new Handler();
		  // The Handler is created on the main thread, so the UpLogTask is created there 60 s
		  // later.
		  handler.postDelayed(new Runnable() {
		   @Override
		   public void run() {
			   new UpLogTask(SJYZActivity.this).execute();
		   }
		  }, START_UPLOG_TIME);
	}

	/**
	 * 检测是否有未完成照片上传任务，若有，开始续传
	 */
	private void detectionUpLoadFile() {
		SJYZLog.d("MyDebug", "detectionUpLoadFile");
		// This Thread is never started; postDelayed only calls its run() on the main thread after
		// 10 s. The pending-upload lookup therefore runs on the UI thread.
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				SJYZLog.d("MyDebug", "detectionUpLoadFile  run()");
				if(SJYZActivity.this!=null){
					ArrayList<FileBean> fileBeans = FileUpLoadService.getUpLoadFileBean(SJYZActivity.this);
					if(fileBeans!=null&&fileBeans.size()>0){
						Intent intent=new Intent(SJYZActivity.this,FileUpLoadService.class);
						intent.putExtra("intent_filebean", fileBeans);
						intent.putExtra("intent_needsave", false);
						intent.putExtra("intent_needgeturl", true);
						SJYZLog.d("MyDebug", "detectionUpLoadFile  FileUpLoadService");
						startService(intent);
						
					}
				}
				
			}
		});
		Handler handler = new Handler();
		  handler.postDelayed(thread, 10000);
		
		  
	}
	
	/**
	 * 启动上传位置信息
	 */
	private void startUpLocService(){
		SJYZLog.v("myapp.isServiceRunning()", app.isServiceRunning()+"");
		Handler handler = new Handler();
		 handler.postDelayed(new Runnable() {
		   @Override
		   public void run() {
			   // Checks the running state so that neither UpLocationService nor ScreenService is
			   // started a second time.
			   if (!(app.isServiceRunning())&&!TextUtils.isEmpty(app.getDeviceId_2())) {
					startService(new Intent(app, UpLocationService.class));
					
					//开启屏幕监听器
					Intent intentScreen = new Intent();
					intentScreen.setClass(app,ScreenService.class);
					startService(intentScreen);
				}
		   }
		  }, 10000);
	}

	/**
	 * 下载开机启动图
	 */
	private void detectionStartImage(final LocationInfo positionBean) {
		// Reads the version of the last saved startup image; an empty or non-numeric value counts
		// as 0.
		PropertiesConfig propertiesConfig = new PropertiesConfig(this, "JQSJYZ_splashscreen.properties");
		String sVersion = propertiesConfig.getProperty("version", "");
		long v = 0L;
		if(!sVersion.equals("")) {
			try {
				v = Long.parseLong(sVersion);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				v = 0L;
			}
		}
		final long version = v;
		
		// The Timer fires the request on its own background thread after START_TIME.
		// GetStartImageTask reports back through startupPicHandler.
		Timer time = new Timer();
		TimerTask task = new TimerTask() {
			 @Override
			 public void run() {
				 new GetStartImageTask(SJYZActivity.this, startupPicHandler, null).doRequest(positionBean, version);
			 }
		};
		time.schedule(task, START_TIME);
	}
	
	// 获取位置信息回调
		private class LocFinishedListener implements BaiduLocation.ILocRetListener {
			@Override
			public void doSthAfterLoc(int locRet) {
				detectionStartImage(app.getMyLocPosition());
			}
		}
		
	/**
	 * One listener per downloaded image; fid identifies its entry in the "key" list.
	 */
	private class DownFileListener implements FileListener {
		private String fid;
		public DownFileListener(String fid) {
			this.fid = fid;
		}
		@Override
		public void onSuccess(String objectKey, String filepath) {
			PropertiesConfig propertiesConfig = new PropertiesConfig(SJYZActivity.this, "JQSJYZ_splashscreen.properties");
			propertiesConfig.saveProperty("version", Long.toString(startupPicVersion));
			// "key" holds a JSON array of objects with a "fid" field. Only the first entry whose
			// fid matches gets an "imagepath", and only then is the array written back. With no
			// match, only the version is saved.
			String jsonKeyStr = propertiesConfig.getProperty("key", "");
			if(!TextUtils.isEmpty(jsonKeyStr)) {
				try {
					JSONArray configArray = new JSONArray(jsonKeyStr);
					if(configArray.length()>0) {
						for(int i=0;i<configArray.length();i++) {
							JSONObject jsObject = configArray.getJSONObject(i);
							String fid_js = jsObject.getString("fid");
							if(fid.equals(fid_js)) {
								jsObject.put("imagepath", filepath);
								propertiesConfig.saveProperty("key", configArray.toString());
								return;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Failures and progress are ignored, so a failed download leaves the stored version
		 * unchanged.
		 */
		@Override
		public void onFailure(Exception ossException, String fail,
				String filepath) {
			
		}

		@Override
		public void onProgress(int byteCount, int totalSize) {
			
		}
		
	}
}
