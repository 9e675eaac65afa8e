/*
 * Thin wrapper that builds a BaiduLocation, passes its service flag and result listener through,
 * and starts a location request. Unlike BaiduLocation.startLocation, getBaiduLocationData calls
 * start without first checking whether the client is already running.
 */
package com.cyvonia.kzwlg.location;

import android.content.Context;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationUtils {
    private BaiduLocation baiduLoc;


    public LocationUtils(Context context) {
        baiduLoc = new BaiduLocation(context);
    }


    /**
     * 功能：设置是否是从服务调用
     * 
     * @param isFromService
     * @return void
     */
    public void setIsFromService(boolean isFromService) {
        baiduLoc.setFromService(isFromService);
    }


    /**
     * 功能：设置定位结果监听
     * 
     * @param locRetListener
     * @return void
     */
    public void setLocRetListener(
            BaiduLocation.ILocRetListener locRetListener) {
        baiduLoc.setLocRetListener(locRetListener);
    }


    /**
     * 功能：启动百度定位
     * 
     * @return void
     */
    public void getBaiduLocationData() {
        SJYZLog.d("location", "启动百度监听器，开始搜索位置……" +
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                        .getDefault()).format(new Date()));
        // 此方法在百度地图的接口中
        if (baiduLoc != null) {
            // Touches the public client field directly. Results arrive in BaiduLocation's
            // listener, not here.
            baiduLoc.mLocationClient.start();
            baiduLoc.mLocationClient.requestLocation();
        }
    }

}
