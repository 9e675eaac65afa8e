/*
 * Reads device state through Android system services using the Context passed to the constructor:
 * whether a network is present, whether the GPS provider is on, the SIM state and whether the
 * default camera opens. Each check stands alone, queries the live service on every call and
 * returns a boolean or a small integer code.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CheckState_interface {
	private Context context;
	
	
	private LocationManager locMgr;

	public CheckState_interface(Context context){
		this.context = context;
	}
	
	/**
	 * 计算设备的网络状态
	 * @return true 有网络
	 */
	public boolean checkConnection()
	{
		boolean b = false;
		// With a null context the method returns false without querying anything.
		if(context != null){
		      //判断网络通信是否连通
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			Log.i("NET", "网络监测："+(connectivity == null)+","+(info == null));
			// Having active network info is enough here; its connected state is not checked.
			if (connectivity != null && info != null) {
				b= true;
			}
		}
		return b;
	}
	/**
	 * 计算设备的GP状态
	 * @return 0=未开启，1=已开启
	 */
	public int checkGpState()
	{
		int result = 0;

        try {
			
			locMgr = (LocationManager) context.getSystemService("location");
            if (!locMgr.isProviderEnabled("gps")) {            	
                result = 0;
            }
        	if(locMgr.isProviderEnabled("gps"))
               result = 1;
            else
               result = 0;
        }
        catch(Exception e) {
            // A failure leaves result at 0, the same code as GPS disabled.
            e.printStackTrace();
        }

		return result;
	}
	/**
	 * 计算当前手机SIM卡状态
	 * @return 0=正常(ok)，1=异常(error),2=未知(unknow)
	 */
	public int checkSimState()
	{
		TelephonyManager telPhoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		int tel = telPhoneMgr.getSimState();
		Log.i("SIM", String.valueOf(tel).toString());
		Log.i("SIM", "TelephonyManager.SIM_STATE_READY:"+TelephonyManager.SIM_STATE_READY);
		Log.i("SIM", "TelephonyManager.SIM_STATE_ABSENT:"+TelephonyManager.SIM_STATE_ABSENT);
		// Only ABSENT and READY get fixed codes; every other SIM state, such as locked or not
		// ready, falls through to 2.
		int result=2;
		switch(tel)
		{
			case TelephonyManager.SIM_STATE_ABSENT:
				result = 1;
				break;
			case TelephonyManager.SIM_STATE_READY:
				result = 0;
				break;
			default:
				result = 2;
				break;
		}
		return result;
	}
	/**
	 * 计算当前手机摄像头是否可用
	 * @return 0=遭到禁用，1=可用(因为这里只判断后摄像头，所以没有前摄像头的也认为可用)
	 */
	public int checkCameraState(){
		int result = 1;
		try {
            // Any exception from opening or releasing the default camera sets the result to 0.
            Camera.open().release();
        } catch (Exception e) {
            result = 0;
        }
		return result;
	}
	
}
