/*
 * Wraps the Baidu location SDK to get one position fix, fill in its address and upload it. The
 * constructor wires a LocationClient to the inner MyLocationListener and a GeoCoder to
 * MySearchListener, and startLocation asks for a fix. A good fix becomes a LocationInfo stored on
 * the SJYZApp and uploaded through UpLocationTask. When the fix has no address text, the upload
 * waits for a reverse geocode, whose callback fills the address into that same stored object. The
 * client is stopped after an upload or after final failure. Results are reported through
 * ILocRetListener when one is set.
 */
package com.cyvonia.kzwlg.location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.tasks.UpLocationTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;

/**
 * 功能：百度定位
 * 
 */
public class BaiduLocation {
    /**
     * Optional. When it is null, a good fix is still stored and uploaded, but the final-failure
     * branch neither uploads the failure nor stops the client.
     */
    private ILocRetListener   mLocRetListener;
    private Context           mContext;
    /**
     * Public because LocationUtils drives this client directly, starting it and requesting a fix
     * itself.
     */
    public LocationClient     mLocationClient = null;
    public MyLocationListener myListener      = new MyLocationListener();
    /**
     * When true, the position is still stored on the app, but this class does not upload it.
     */
    private boolean           isFromService   = false;
    /**
     * Reverse geocoder, used only when a fix arrives without address text.
     */
    private GeoCoder          mSearch;
    private SJYZApp           mApp;


    public BaiduLocation(Context context) {
        mContext = context;
        // The cast requires the application class to be SJYZApp; any other application class
        // throws ClassCastException here.
        mApp = (SJYZApp) mContext.getApplicationContext();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new MySearchListener());
        mLocationClient = new LocationClient(context.getApplicationContext()); // 声明LocationClient类
        mLocationClient.registerLocationListener(myListener); // 注册监听函数
        // Must come after the client is created, since setLocationOption writes the options into
        // mLocationClient.
        setLocationOption();
        SJYZLog.d("BDL", "BaiDuLocation 构造函数");
    }


    /**
     * 功能：设置定位参数
     * 
     * @return void
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        mLocationClient.setLocOption(option);
    }

    /**
     * start only runs on a client that is not yet running, but requestLocation is issued on every
     * call, which is how each retry asks for a fresh fix.
     */
    public void startLocation() {
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        mLocationClient.requestLocation();
    }

    public class MyLocationListener implements BDLocationListener {
        /**
         * Consecutive failed fixes. The value persists between callbacks because each
         * BaiduLocation owns a single listener instance.
         */
        int count = 0;


        @Override
        public void onReceiveLocation(BDLocation location) {
            // A fix counts as good only when it is non-null and Helper.isLocFailed returns false
            // for its latitude and longitude.
            if (location != null &&
                    !Helper.isLocFailed(location.getLatitude(), location.getLongitude())) {
                count = 0;
                madePositionObject(location);// 构造位置对象并上传
                SJYZLog.d("BaiduLocation", "获取位置成功（" +
                        System.currentTimeMillis() + "）");
                // LOC_SUC is reported as soon as the position is built, which can be before a
                // pending reverse geocode has filled in the address.
                if (mLocRetListener != null) {
                    mLocRetListener
                            .doSthAfterLoc(ILocRetListener.LOC_SUC);
                }
                stopListener();
            }
            else {
                // A failed fix is retried while count is 0 to 4, so up to five retries one second
                // apart. The sixth consecutive failure reports LOC_FAIL and resets count to 0 so
                // the next round starts fresh. A success also resets count.
                if (count <= 4) {
                    SJYZLog
                            .d("BaiduLocation", "获取位置失败，准备重新定位（" +
                                    System.currentTimeMillis() + "）");
                    count++;
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Re-requests a fix; the next result comes back into this same method.
                    startLocation();

                }
                else {// 多次重试仍失败，上报定位失败
                    SJYZLog.d("BaiduLocation",
                            "获取位置失败，结束定位（" +
                                    System.currentTimeMillis() + "）");
                    count = 0;
                    // The failure upload, the LOC_FAIL report and stopping the client all happen
                    // only when a result listener is set.
                    if (mLocRetListener != null) {
                        new UpLocationTask(mContext)
                                .executeLocFiled(mApp.getDeviceId_2());
                        mLocRetListener
                                .doSthAfterLoc(ILocRetListener.LOC_FAIL);
                        stopListener();
                    }
                }
            }
        }

    }


    /**
     * 功能：构造LocationInfo对象并处理
     * 
     * @return void
     */
    private void madePositionObject(BDLocation location) {
        LocationInfo position = new LocationInfo();
        position.setLng(location.getLongitude());
        position.setLat(location.getLatitude());
        position.setProvince(location.getProvince());
        position.setCity(parseCityAddr(location.getCity()));
        position.setDistric(location.getDistrict());
        position.setFullAddr(parseFullAddr(location.getAddrStr(), location
                .getCity()));
        position.setLocTime(System.currentTimeMillis());
        // With no address text, the upload is left to MySearchListener once the reverse geocode
        // returns. Otherwise the position is uploaded here, provided the call is not from the
        // service and a device id exists.
        if (TextUtils.isEmpty(location.getAddrStr())) {
            LatLng potin = new LatLng(location.getLatitude(), location
                    .getLongitude());
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(potin));
        }
        else if (!isFromService &&
                !TextUtils.isEmpty(mApp.getDeviceId_2())) {
            new UpLocationTask(mContext).execute(mApp.getDeviceId_2(),
                    position);
            stopListener();
        }

        // Storing happens after the reverse geocode request is sent. The callback later edits this
        // stored object through getMyLocPosition.
        if (mApp != null) {
            mApp.setMyLocPosition(position);
        }
    }


    /**
     * Removes both the ASCII comma and the full-width comma. When city contains a marker such as
     * "市辖", the city text is removed too, so an address of "X市辖区,Y路" with city "市辖区" becomes
     * "XY路". If either argument is null, addrStr is returned unchanged.
     */
    private String parseFullAddr(String addrStr, String city) {
        if (addrStr != null && city != null) {
            if (city.contains("直辖") || city.contains("市辖") ||
                    city.contains("省辖") || city.contains("区辖")) {
                return addrStr.replaceAll(city, "")
                        .replaceAll("，", "")
                        .replaceAll(",", "");
            }
            return addrStr.replaceAll("，", "")
                    .replaceAll(",", "");
        }
        return addrStr;
    }


    /**
     * Drops ASCII and full-width commas, so "A,市" gives "A市"; a null city gives null.
     */
    private String parseCityAddr(String addrStr) {
        if (addrStr != null) {
            return addrStr.replaceAll(",", "").replaceAll("，", "");
        }
        return null;
    }


    public class MySearchListener implements OnGetGeoCoderResultListener {

        /**
         * Left empty: only reverse lookups are sent by this class.
         */
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }


        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null) {
                SJYZLog.v("GeoCoder搜索发生错误", "无返回错误信息");
            }
            else if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                SJYZLog.v("GeoCoder搜索发生错误", "错误号："
                        + result.error.toString());
            }
            else {
                SJYZLog
                        .v("respone搜索正确", result.getAddress());
                String locAddr = null;
                try {
                    // If getAddress returns null, replaceAll throws, the catch assigns the same
                    // null, and the blank check below returns.
                    locAddr = result.getAddress().replaceAll(",", "");
                }
                catch (Throwable e) {
                    locAddr = result.getAddress();
                }
                // Nothing is updated or uploaded when the address is blank or no position has been
                // stored on the app yet.
                if (locAddr == null || locAddr.trim().length() == 0 ||
                        mApp.getMyLocPosition() == null) {
                    return;
                }
                mApp.getMyLocPosition().setFullAddr(
                        parseFullAddr(result.getAddress(), result
                                .getAddressDetail().city));
                mApp.getMyLocPosition()
                        .setProvince(result.getAddressDetail().province);
                mApp.getMyLocPosition()
                        .setCity(
                                parseCityAddr(result.getAddressDetail().city));
                mApp.getMyLocPosition()
                        .setDistric(result.getAddressDetail().district);

                if (!isFromService &&
                        !TextUtils.isEmpty(mApp.getDeviceId_2())) {
                    new UpLocationTask(mContext).execute(mApp
                            .getDeviceId_2(), mApp.getMyLocPosition());
                    stopListener();
                }
            }
        }
    }


    /**
     * 功能：停止百度定位
     * 
     * @return void
     */
    public void stopListener() {
        // Can be called repeatedly; stop runs only on a client that exists and is started.
        if (mLocationClient != null) {
            if (mLocationClient.isStarted()) {
                mLocationClient.stop();
            }
        }
    }


    /**
     * 设置是否是从服务调用
     * 
     * @param isFromService
     */
    public void setFromService(boolean isFromService) {
        this.isFromService = isFromService;
    }


    public void setLocRetListener(ILocRetListener locRetListener) {
        this.mLocRetListener = locRetListener;
    }


    /**
     * Callback for the final outcome of a location round; doSthAfterLoc receives LOC_SUC or
     * LOC_FAIL.
     */
    public static interface ILocRetListener {
        public static final int LOC_SUC  = 1; // 定位成功
        public static final int LOC_FAIL = 0; // 定位失败


        public void doSthAfterLoc(int resultFlag);
    }
}
