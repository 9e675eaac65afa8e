/*
 * Shows the launch screen, then decides where the driver goes next. replaceImage sets the content
 * view, using either the default layout or a configured splash image, and may change how long the
 * splash stays. After that delay, if a connection exists, checkLoginState checks the stored device
 * ID and starts an automatic login request; otherwise startIntent routes straight from stored
 * state. DeviceIDLoginTask stores the returned driver in the app object and shared preferences, or
 * handles error codes. It then calls startIntent, which opens the login, registration-info or home
 * screen and finishes this activity.
 */
package com.cyvonia.kzwlg.driverclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.app.SystemInfo;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.VehicleInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.more.LoginValidatePhoneActivity;
import com.cyvonia.kzwlg.driverclient.more.RegistInfoActivity;
import com.cyvonia.kzwlg.driverclient.tasks.DoUploadSysInfoTask;
import com.cyvonia.kzwlg.driverclient.util.BindConfigInSD;
import com.cyvonia.kzwlg.driverclient.util.CheckStateDetector;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.ImageTools;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动页界面
 */
public class LoadActivity extends Activity {
	/**
	 * 服务器返回数据异常弹出的提示
	 */
	private static final String TOAST_SERVER_ERROR = "服务器返回数据异常";
	private SJYZApp mApp;
	private SharedPrefsUtils sharedPrefs;
	private RequestURL requestUrl;
	private MaterialDialog whiteDialog;
	/**
	 * Delay in milliseconds between starting the device-ID login and uploading system information.
	 */
	private static final int START_UPLOAD_SYSINFO_TIME = 1000;
	/**
	 * Milliseconds the splash stays before routing. replaceImage runs before the delay is
	 * scheduled, so a configured displaytime of 5 becomes 5000 here.
	 */
	private int defaultStartupDuration = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, and replaceImage is
		// what sets it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Inflated without a parent so replaceImage can swap the splash bitmap before handing the
		// view to setContentView.
		View view = View.inflate(this, R.layout.activity_load, null);

		this.setTitle("");
		/**
		 * 替换启动页
		 */
		replaceImage(view);
		mApp = (SJYZApp) getApplicationContext();
		requestUrl = new RequestURL(this);
		sharedPrefs = new SharedPrefsUtils(this);
		// With a connection, the login check runs on this thread's Handler after the delay;
		// without one, startIntent runs from a Timer with no server call.
		CheckStateDetector com = new CheckStateDetector(this);
		if (com.checkConnection()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					checkLoginState();
				}
			}, defaultStartupDuration);
		} else {
			// The timer is cancelled inside its own task, so it fires once.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					startIntent();
					timer.cancel();
				}
			}, defaultStartupDuration);
		}
	}

	/**
	 * 替换加载页
	 * 
	 * @param view
	 *            加载后的view
	 */
	private void replaceImage(View view) {
		// The key holds a JSON array whose entries carry starttime, endtime, version, imagepath
		// and displaytime, all read below.
		PropertiesConfig properties = new PropertiesConfig(this, "JQSJYZ_splashscreen.properties");
		String proertiesStr = properties.getProperty("key", "");
		long currentTime = System.currentTimeMillis();
		try {
			// Every branch, including the catch, ends in setContentView, so the screen is set even
			// when the configuration is broken.
			if (TextUtils.isEmpty(proertiesStr)) {// 配置为空，直接显示默认启动页
				setContentView(view);
			} else {
				JSONArray protertiesArray = new JSONArray(proertiesStr);
				// 得到满足条件的图片：当前时间大于等于开始时间且小于结束时间
				List<JSONObject> listObjects = new ArrayList<>();
				for (int i = 0; i < protertiesArray.length(); i++) {
					JSONObject imageObject = protertiesArray.optJSONObject(i);
					long startTime = imageObject.optLong("starttime");
					long endTime = imageObject.optLong("endtime");
					// Half-open window: with starttime 100 and endtime 200, time 100 qualifies and
					// 200 does not. optLong yields 0 for a missing field, so an entry without
					// endtime never qualifies.
					if (startTime <= currentTime && currentTime < endTime) {
						listObjects.add(imageObject);
					}
				}
				int size = listObjects.size();
				if (size == 0) {
					// 没有满足条件的图片，直接显示默认启动页
					setContentView(view);
				} else {
					// 获取最大版本号的图片
					JSONObject maxObject = listObjects.get(0);
					// Keeps the highest version; because the test is strictly greater, a tie keeps
					// the entry that came first in the array.
					for (int i = 1; i < size; i++) {
						JSONObject object = listObjects.get(i);
						long version = object.optLong("version");
						long maxVersion = maxObject.optLong("version");
						if (version > maxVersion) {
							maxObject = object;
						}
					}

					String imagePath = maxObject.optString("imagepath");
					int displaytime = maxObject.optInt("displaytime");
					// A missing or zero displaytime leaves the 3000 ms default.
					if (displaytime > 0) {
						defaultStartupDuration = displaytime * 1000;
					}
					File file = new File(imagePath);
					if (!file.exists()) {
						// 图片文件不存在，直接显示默认启动页
						setContentView(view);

					} else {
						// A read or decode failure here falls through to the catch, which shows
						// the default layout.
						Bitmap bitmap = ImageTools.inputStreamToBitmap(new FileInputStream(file));
						BitmapDrawable bd = new BitmapDrawable(null, bitmap);
						ImageView img_background = (ImageView) view.findViewById(R.id.img_splash);
						img_background.setImageDrawable(bd);
						setContentView(view);
					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			setContentView(view);
		}
	}

	/**
	 * 检查当前登录状态
	 */
	private void checkLoginState() {
		// With no device ID, the home screen opens at once with no login request.
		if (TextUtils.isEmpty(mApp.getDeviceId_2())) {
			Intent in = new Intent();
			in.setClass(this, SJYZActivity.class);
			startActivity(in);
			finish();
		} else {
			String encryptedStr = sharedPrefs.getValuesByKey("encryptDevice");
			String deviceid = mApp.getDeviceId_2();

			// With no stored encrypted ID, the current ID is adopted as-is. Otherwise the stored
			// value is decoded and must equal the current ID; a mismatch or a decode failure
			// clears the ID and sends the user to phone verification.
			if (TextUtils.isEmpty(encryptedStr)) {
				mApp.setDeviceId(deviceid);
				startDeviceIDLoginTask();
				uploadSysInfo();
			} else {
				try {
					String decodeDeviceid = BindConfigInSD.getDeviceID(encryptedStr, this);

					if (deviceid.equals(decodeDeviceid)) {
						startDeviceIDLoginTask();
						uploadSysInfo();
					} else {
						T.showShort(this, "设备校验错误,请重新验证手机号");
						goLogin();
					}
				} catch (Exception e) {
					T.showShort(this, "设备校验错误,请重新验证手机号");
					goLogin();
				}
			}
		}
	}

	/**
	 * 清除deviceID并进入登录页面
	 */
	private void goLogin() {
		// Clearing the ID first means a later startIntent also routes to login.
		mApp.setDeviceId("");
		Intent intent4Login = new Intent();
		intent4Login.setClass(this, LoginValidatePhoneActivity.class);
		startActivity(intent4Login);
		finish();
	}

	/**
	 * 通过设备ID自动登录
	 */
	private void startDeviceIDLoginTask() {
		// No handler or task map is passed; results arrive only through onPostExecute below.
		DeviceIDLoginTask task = new DeviceIDLoginTask(this, null, null);
		// The body is {identity, reqdata:{clientinfo:{clientos, version}}}. A JSON error is only
		// printed, so a partly built body can still be sent.
		JSONObject submit = new JSONObject();
		JSONObject reqdata = new JSONObject();
		try {
			submit.put("identity", mApp.getDeviceId_2());
			JSONObject clientinfo = new JSONObject();
			clientinfo.put("clientos", 1);
			clientinfo.put("version", new SystemInfo(this).getVersionInfo());
			reqdata.put("clientinfo", clientinfo);
			submit.put("reqdata", reqdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("VerifyIdentity", reqdata.toString());
		// If building the entity fails, it stays null and the POST is sent without a body.
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestUrl.req("/servlets/dr/user/verify"));
		post.setEntity(entity);
		task.execute(new HttpJson(post));
	}

	/**
	 * 异步请求 通过设备ID自动登录
	 * 
	 */
	private class DeviceIDLoginTask extends BaseAsyncTask {

		public DeviceIDLoginTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
			super(context, handler, tasks);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (Helper.check(result)) {
				JSONObject respdata = result.optJSONObject("respdata");
				// Top-level server time, stored on the app together with the driver.
				long time = result.optLong("time");
				if (respdata != null) {

					JSONObject driverObj = respdata.optJSONObject("driver");
					// Without a driver object or respdata, a toast is shown and startIntent routes
					// by stored state.
					if (driverObj != null) {
						DriverInfo driver = new DriverInfo();

						driver.setRecid(driverObj.optString("recid"));
						driver.setTelephone(driverObj.optString("telephone"));
						driver.setName(driverObj.optString("name", ""));
						driver.setEmail(driverObj.optString("email"));
						driver.setResident(driverObj.optString("resident"));
						driver.setIdentity(driverObj.optString("idnum"));
						driver.setDrivingYears(driverObj.optInt("drivingyears"));
						driver.setHxpwd(driverObj.optString("hxpwd"));
						driver.setIdentityState(driverObj.optInt("identitystate", 0));
						driver.setVehiclelicState(driverObj.optInt("vehiclelicstate", 0));

						// Identity-state data, the avatar and the vehicle are copied only when the
						// identity state is 2 or 3.
						if (driver.getIdentityState() == 2 || driver.getIdentityState() == 3) {
							if (driver.getIdinfoBean() == null) {
								IdInfoBean idInfoBean = new IdInfoBean();
								idInfoBean.setIdentitystate(driverObj.optInt("identitystate", 0));
								driver.setIdinfoBean(idInfoBean);
							} else {
								driver.getIdinfoBean().setIdentitystate(driverObj.optInt("identitystate", 0));
							}

							driver.setAvatarFid(driverObj.optString("avatarfid"));

							JSONObject vehicleObj = driverObj.optJSONObject("vehicle");
							if (vehicleObj != null) {
								VehicleInfo vehicle = new VehicleInfo();

								vehicle.setVehicleState(vehicleObj.optInt("vehiclestate"));
								vehicle.setPlateNo(vehicleObj.optString("plateno"));
								vehicle.setCarType(vehicleObj.optString("cartype"));
								vehicle.setCarlength(vehicleObj.optDouble("carlength"));
								vehicle.setLoad(vehicleObj.optDouble("load"));
								vehicle.setCarOwner(vehicleObj.optString("carowner"));

								driver.setVehicle(vehicle);
							}
						}

						// The version-2 preference upgrade runs once, before any driver fields are
						// written.
						if (!sharedPrefs.hasUpdateToVersion2()) {
							sharedPrefs.updateToVersion2();
						}

						sharedPrefs.saveValues("name", driver.getName());
						sharedPrefs.saveValues("id", driver.getRecid());
						sharedPrefs.saveValues("telephone", driver.getTelephone());
						sharedPrefs.saveValues("email", driver.getEmail());
						sharedPrefs.saveValues("resident", driver.getResident());
						sharedPrefs.saveValues("identityState", Integer.toString(driver.getIdentityState()));
						sharedPrefs.saveValues("vehiclelicState", Integer.toString(driver.getVehiclelicState()));
						// Marks the profile as filled, so startIntent opens the home screen
						// instead of RegistInfoActivity.
						sharedPrefs.saveValues("hasFilledInfo", "1");

						mApp.setDriverInfo(driver);
						mApp.setServerTime(time);

						startIntent();
					} else {
						T.showShort(LoadActivity.this, TOAST_SERVER_ERROR);
						startIntent();
					}
				} else {
					T.showShort(LoadActivity.this, TOAST_SERVER_ERROR);
					startIntent();
				}
			} else {
				// For 102 and 2002 the device ID is cleared, so startIntent routes to login. Code
				// 2003 shows a dialog and does no routing. For 103 and 2005 hasFilledInfo becomes
				// "0", which routes to RegistInfoActivity.
				if (Helper.getErrCode(result) == 102 || Helper.getErrCode(result) == 2002) {
					T.showShort(LoadActivity.this, Helper.getErrReason(result));
					mApp.setDeviceId("");
					sharedPrefs.modifyServerIP(mApp.getServerIP());
					startIntent();
				} else if (Helper.getErrCode(result) == 2003) {
					showAccessDeniedDialog(Helper.getErrReason(result));
				} else if (Helper.getErrCode(result) == 103 || Helper.getErrCode(result) == 2005) {
					T.showShort(LoadActivity.this, Helper.getErrReason(result));
					sharedPrefs.saveValues("hasFilledInfo", "0");
					startIntent();
				} else {
					T.showShort(LoadActivity.this, Helper.getErrReason(result));
					startIntent();
				}
			}
		}
	}

	/**
	 * 根据条件启动Activitiy
	 */
	private void startIntent() {
		// Order matters: a missing device ID wins over the hasFilledInfo flag. Only an explicit
		// "0" sends the user to registration; a missing key goes to the home screen.
		if (TextUtils.isEmpty(mApp.getDeviceId_2())) {
			goLogin();
		} else if (sharedPrefs.containsKey("hasFilledInfo") && "0".equals(sharedPrefs.getValuesByKey("hasFilledInfo"))) {
			Intent intent4Pwd = new Intent();
			// The registration screen receives the current device ID under "device".
			intent4Pwd.putExtra("device", mApp.getDeviceId_2());
			intent4Pwd.setClass(this, RegistInfoActivity.class);
			startActivity(intent4Pwd);
			finish();
		} else {
			Intent in = new Intent();
			in.setClass(this, SJYZActivity.class);
			startActivity(in);
			finish();
		}
	}

	/**
	 * 弹出提示框
	 */
	private void showAccessDeniedDialog(String msg) {
		// The dialog cannot be dismissed any other way; confirming finishes this activity without
		// opening another screen.
		whiteDialog = new MaterialDialog(this, false);
		whiteDialog.setTitle("提示信息");
		whiteDialog.setMessage(msg);
		whiteDialog.setConfirmBtnText("好的");
		whiteDialog.setCancelBtnVisible(false);
		whiteDialog.setCancelable(false);
		whiteDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whiteDialog.dismiss();
				finish();
			}
		});
		whiteDialog.showDialog();
	}

	/**
	 * Scheduled one second after the login request is sent, independent of that request's result.
	 */
	private void uploadSysInfo() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				DoUploadSysInfoTask task = new DoUploadSysInfoTask(LoadActivity.this, null, null);
				task.getSysInfoAndUpload();
			}
		}, START_UPLOAD_SYSINFO_TIME);
	}
}
