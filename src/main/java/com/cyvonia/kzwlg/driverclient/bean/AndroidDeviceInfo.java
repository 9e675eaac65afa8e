/*
 * Builds a snapshot of the device's build, telephony, network, screen and clock properties and
 * serializes it as JSON text. The static factory getAndroidDeviceInfo creates an empty holder and
 * fills it from Build constants and TelephonyManager. It then calls the static helpers
 * isWiFiActive, getDisplayMetrics and getDateXX for the remaining fields. toJsonString reads the
 * fields back and passes each string through escapeJson before writing it between quotes.
 */
package com.cyvonia.kzwlg.driverclient.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 获取手机属性
 */
public class AndroidDeviceInfo {
	private String brand; // 手机品牌
	private String model; // 手机型号
	private String line1Number;
	private String deviceSoftwareVersion;
	private String imei;
	private String networkType;
	private String operatorName;
	private String operatorCode;
	private String networkCountryIso;
	private String phoneType;
	private String screenSize;
	private boolean isWifi;
	private String sysDateTime;

	/**
	 * 获取手机属性
	 * 
	 * @param cx
	 * @return
	 */
	public static AndroidDeviceInfo getAndroidDeviceInfo(Context cx) {
		AndroidDeviceInfo milkAndroidInfo = new AndroidDeviceInfo();
		TelephonyManager tm = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
		milkAndroidInfo.setBrand(android.os.Build.BRAND);
		milkAndroidInfo.setModel(android.os.Build.MODEL);
		milkAndroidInfo.setDeviceSoftwareVersion(tm.getDeviceSoftwareVersion());

		milkAndroidInfo.setImei(tm.getDeviceId());

		// isWiFiActive catches every exception itself, so this step cannot throw; any failure is
		// recorded as false.
		milkAndroidInfo.setWifi(isWiFiActive(cx));

		milkAndroidInfo.setLine1Number(tm.getLine1Number());
		// getNetworkType and getPhoneType return int codes, which are stored as decimal text, so a
		// code of 13 becomes the string "13".
		milkAndroidInfo.setNetworkType(String.valueOf(tm.getNetworkType()));
		milkAndroidInfo.setOperatorCode(tm.getNetworkOperator());
		milkAndroidInfo.setOperatorName(tm.getNetworkOperatorName());
		milkAndroidInfo.setNetworkCountryIso(tm.getNetworkCountryIso());
		milkAndroidInfo.setPhoneType(String.valueOf(tm.getPhoneType()));

		milkAndroidInfo.setScreenSize(getDisplayMetrics(cx));

		// The timestamp is taken when the object is built, not when toJsonString runs, so a reused
		// instance keeps reporting its creation time.
		milkAndroidInfo.setSysDateTime(getDateXX());
		return milkAndroidInfo;
	}

	/**
	 * 获取屏幕尺寸
	 * 
	 * @param cx
	 * @return
	 */
	public static String getDisplayMetrics(Context cx) {
		// 屏幕宽度（像素）
		int screenWidth;

		// 屏幕高度（像素）
		int screenHeight;

		DisplayMetrics dm = new DisplayMetrics();

		// The metrics come from the application context's resources, and the DisplayMetrics
		// allocated just above is replaced by this reference.
		dm = cx.getApplicationContext().getResources().getDisplayMetrics();

		screenWidth = dm.widthPixels;

		screenHeight = dm.heightPixels;

		// The result is width, then an asterisk, then height; for example, 1080 wide and 1920 high
		// gives "1080*1920".
		return String.valueOf(screenWidth) + "*" + String.valueOf(screenHeight);
	}

	/**
	 * 获取系统时间
	 * 
	 * @return
	 */
	public static String getDateXX() {

		java.sql.Date dNow = new java.sql.Date(System.currentTimeMillis());
		// The pattern gives a two-digit year and a 24-hour time to the minute, with no seconds or
		// zone marker. Formatting uses the default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());

		String date = formatter.format(dNow);
		return date;
	}

	/**
	 * 是否为WiFi联网
	 * 
	 * @param inContext
	 * @return
	 */
	public static boolean isWiFiActive(Context inContext) {
		boolean result = false;
		try {
			Context context = inContext.getApplicationContext();
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// The method returns true at the first entry whose type name is exactly "WIFI" and
				// is connected. If there is no such entry, or the manager or array is null, the
				// result stays false.
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						// 如果是以WIFI方式联网
						if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * 生成JSON格式数据
	 * 
	 * @return
	 */
	public String toJsonString() {
		// Field values are escaped and placed between quotes, so an unset field comes out as "null" in
		// quotes, and isWifi becomes the string "true" or "false" rather than a JSON boolean.
		StringBuffer json = new StringBuffer();
		json.append("{\"brand\":\"").append(escapeJson(this.brand)).append("\",\"model\":\"").append(escapeJson(this.model)).append("\",\"deviceSoftwareVersion\":\"").append(escapeJson(deviceSoftwareVersion)).append("\",\"line1Number\":\"").append(escapeJson(line1Number)).append("\",\"imei\":\"").append(escapeJson(imei)).append("\",\"networkType\":\"").append(escapeJson(networkType)).append("\",\"operatorCode\":\"").append(escapeJson(this.operatorCode)).append("\",\"operatorName\":\"").append(escapeJson(this.operatorName)).append("\",\"networkCountryIso\":\"").append(escapeJson(networkCountryIso)).append("\",\"phoneType\":\"").append(escapeJson(this.phoneType)).append("\",\"screenSize\":\"").append(escapeJson(screenSize)).append("\",\"isWifi\":\"").append(isWifi).append("\",\"sysDateTime\":\"").append(escapeJson(this.sysDateTime)).append("\"}");

		return json.toString();
	}

	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String getSysDateTime() {
		return sysDateTime;
	}

	public String getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}

	public String getDeviceSoftwareVersion() {
		return deviceSoftwareVersion;
	}

	public String getLine1Number() {
		return line1Number;
	}

	public String getImei() {
		return imei;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getOperatorCode() {
		return operatorCode;
	}

	public String getNetworkCountryIso() {
		return networkCountryIso;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public void setSysDateTime(String sysDateTime) {
		this.sysDateTime = sysDateTime;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
		this.deviceSoftwareVersion = deviceSoftwareVersion;
	}

	public void setLine1Number(String line1Number) {
		this.line1Number = line1Number;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}

	public void setNetworkCountryIso(String networkCountryIso) {
		this.networkCountryIso = networkCountryIso;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	/**
	 * The JavaBean pair isWifi/setWifi backs the isWifi field, which getAndroidDeviceInfo fills
	 * from isWiFiActive.
	 */
	public boolean isWifi() {
		return isWifi;
	}

	public void setWifi(boolean isWifi) {
		this.isWifi = isWifi;
	}

}
