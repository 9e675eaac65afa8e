/*
 * Android Application subclass that keeps process-wide session state and shared helpers for the
 * driver client. onCreate runs first and builds the pieces the rest depend on, in order: crash
 * capture, crash reporting, preferences, network detector, request URL, the http/https switch, the
 * map SDK and the bank logo table. After that it publishes this instance and its context through
 * statics. Most members are in-memory getters and setters that screens fill and read. Server
 * address, device id and region data version are written through to SharedPrefsUtils. Some objects
 * are built lazily on first request and then reused.
 */
package com.cyvonia.kzwlg.driverclient.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.bean.DriverInfo;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.bean.UploadAuthPicStatus;
import com.cyvonia.kzwlg.driverclient.connect.ConnectionDetector;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.homepage.MeActivity;
import com.cyvonia.kzwlg.driverclient.more.bean.ProvinceData;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.bean.IllegalQueryProvince;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankItem;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnableControl;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.SimpleFileRunnableControl;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.SingleEsRunnableControl;
import com.cyvonia.kzwlg.driverclient.util.BindConfigInSD;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfo;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfoSet;
import com.cyvonia.kzwlg.driverclient.xzqh.db.DBXzqhSQLExecute;
import com.cyvonia.kzwlg.driverclient.view.SlideMenu;
import com.cyvonia.kzwlg.push.UploadPushIDTask;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A single instance is published through the static sjyzApp during onCreate, so getInstance gives
 * null to any code that runs before the framework has called onCreate.
 */
public class SJYZApp extends Application {
    /**
     * Fallback passed to getSharedPrefs' getServerIP when no address is stored; its scheme is
     * rewritten by getServerIP, so this http form can still be returned as https.
     */
    public static final String DEFAULT_IP = "http://www.app-server.example";


    /**
     * applicationContext: 全局上下文
     */
    public static Context applicationContext;

    /**
     * Created in onCreate and public, so callers read the field directly rather than through a
     * getter.
     */
    public ConnectionDetector cd = null;// 网络检测

    /**
     * Set in onCreate right after sharedPrefs is created and read back by getInstance.
     */
    private static SJYZApp sjyzApp;

    /**
     * Static cache of the screen-size object; once getProportion has computed it, later calls
     * reuse it until setProportion replaces it.
     */
    private static LayoutProportion proportion = null; // 布局尺寸

    private SharedPrefsUtils sharedPrefs;// 偏好参数设置
    private RequestURL reqUrl = null;// 服务器请求地址

    private DriverInfo driverInfo = null;// 司机信息
    private String deviceId = null;// 设备id
    private String pushID;// 设备推送id
    private LocationInfo myLocPosition;//当前经纬度
    private ArrayList<BankCardItem> bankcardList;//银行卡列表


    /**
     * Held for callers to fill and read; null until setIllegalXzqhList is called.
     */
    private ArrayList<IllegalQueryProvince> illegalXzqhList;//违章查询的省级行政区划

    private HashMap<String, Integer> bankLogoMap = null;// 银行logo字典
    private ArrayList<BankItem> bankList = null;// 所在银行列表
    /**
     * Starts true, so the app treats the payment password as unset until setNoPayPwd(false) is
     * called.
     */
    private boolean isNoPayPwd = true;// 是否未设置过支付密码
    private long serverTime;// 服务器时间

    private Handler sjyzActivityHandler;

    private DBXzqhSQLExecute dbXzqhSQLExecute = null;//数据库引用
    private HashMap<String, XzqhInfo> xzqhMap = null;//所有行政区划信息
    private ArrayList<XzqhInfoSet> xzqhProvinceSetList = null;// 省级子行政区划列表
    private ArrayList<Integer> xzqhProvinceTypeList = null;// 省级行政区划快速索引类型列表

    private UploadAuthPicStatus uploadAuthPicStatus;
    private List<ProvinceData> provinceList;

    private SimpleFileRunnableControl mSimpleFileRunnableControl;// 文件上传

    private SingleEsRunnableControl mSingleEsRunnableControl;// 单点登陆
    private DownFileRunnableControl mDownFileRunnableControl;// 文件下载

    private CrashHandler crashHandler;// 异常抓取

    private XzqhInfoSet xzqhList;

    /**
     * Only stored here; callers check and set it through the accessors below to track whether the
     * device error dialog is currently up.
     */
    private boolean isDeviceErrorDialogShowing = false;// 设备异常提示框是否在显示

    @Override
    public void onCreate() {
        // The crash handler is set up first so that it is in place before the rest of startup
        // runs.
        super.onCreate();
        // UncaughtExceptionHandler
        crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // 腾讯bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID",
                false);
        // 偏好参数设置
        sharedPrefs = new SharedPrefsUtils(this);
        // 初始化app
        sjyzApp = this;
        // 网络监视器
        cd = new ConnectionDetector(this);
        //服务器请求Url
        reqUrl = new RequestURL(getApplicationContext());

        // Must come after sharedPrefs is created, because initHttpJson4Https reads the stored
        // switch from it; moving it earlier would throw a NullPointerException.
        initHttpJson4Https();// 初始化https模式
        // 初始化百度地图的配置
        SDKInitializer.initialize(getApplicationContext());
        // Fills bankLogoMap once at startup, so getBankLogoMap never returns null after onCreate.
        initBankLogoMap();// 初始化银行logo 字典

        applicationContext = this;

    }

    /**
     * 获取https开关，判断是http还是https请求，未设置时默认https
     */
    private void initHttpJson4Https() {
        // Reads the stored switch as text; a missing key and an empty string are treated the same
        // way below.
        String isHttps = sharedPrefs.getValuesByKey("isRequestBySSL");
        // When nothing has been saved, requests default to https.
        if (TextUtils.isEmpty(isHttps)) {
            HttpJson.IsRequestBySSLClient = true;
        } else {
            // Boolean.valueOf gives true only for "true" in any letter case; any other saved text,
            // such as "1" or "yes", turns https off.
            boolean isSSL = Boolean.valueOf(isHttps);
            HttpJson.IsRequestBySSLClient = isSSL;
        }

    }



    /**
     * 设置服务器地址
     *
     * @param ip
     */
    public void setServerIP(String ip) {
        // Persists the address and flags MeActivity so that it reloads its data the next time it
        // checks the flag.
        sharedPrefs.setServerIP(ip);
        MeActivity.isNeedRefresh = true;
    }

    /**
     * 获取服务器地址,俩种请求方式切换
     *
     * @return
     */
    public String getServerIP() {
        String ip = sharedPrefs.getServerIP(DEFAULT_IP);
        if (HttpJson.IsRequestBySSLClient) {
            ip = ip.replace("http://", "https://");// https方式
        } else {
            ip = ip.replace("https://", "http://");// http方式
        }
        return ip;
    }

    /**
     * 获取SJYZApp
     *
     * @return SJYZApp
     */
    public static synchronized SJYZApp getInstance() {
        // Returns the instance stored in onCreate; synchronized only guards this read, not the
        // assignment in onCreate.
        return sjyzApp;
    }

    /**
     * 布局尺寸
     *
     * @return LayoutProportion
     */
    public LayoutProportion getProportion() {// 布局尺寸
        // Cached after the first call, so a later rotation or screen-size change is not picked up
        // unless setProportion is called.
        if (proportion != null) {
            return proportion;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Height is passed first and width second, in the order the LayoutProportion constructor
        // takes them.
        proportion = new LayoutProportion(dm.heightPixels, dm.widthPixels);
        setProportion(proportion);
        return proportion;
    }

    /**
     * 设置布局尺寸
     *
     * @param proportion
     */
    public void setProportion(LayoutProportion proportion) {
        SJYZApp.proportion = proportion;
    }

    /**
     * 偏好参数上下文获取(获取了才能取值)
     *
     * @return SharedPrefsUtils
     */
    public SharedPrefsUtils getSharedPrefs() {
        // Unlike getServerIP, getDeviceId_2, setDeviceId and the region version methods, which use
        // sharedPrefs directly and need onCreate to have run, this accessor rebuilds the helper if
        // it is null.
        if (sharedPrefs == null)
            sharedPrefs = new SharedPrefsUtils(getApplicationContext());
        return sharedPrefs;
    }

    /**
     * 获取服务器请求地址
     *
     * @return RequestURL
     */
    public RequestURL getRequestURL() {
        // Returns the object made in onCreate unless setRequestUrl has replaced it.
        return reqUrl;
    }

    /**
     * 设置服务器请求地址
     *
     * @param urlObj
     */
    public void setRequestUrl(RequestURL urlObj) {
        reqUrl = urlObj;
    }

    /**
     * 判断位置上传服务是否开启
     *
     * @return boolean
     */
    public boolean isServiceRunning() {
        // Queries the system for services running in this moment rather than keeping any flag of
        // its own.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = manager
                .getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            // Matches on the fully qualified class name, so renaming or moving the upload service
            // class makes this always return false.
            if (runningService.get(i).service
                    .getClassName()
                    .toString()
                    .equals("com.cyvonia.kzwlg.driverclient.uploadlocation.service.UpLocationService")) {// 包名+类名
                return true;
            }
        }
        return false;
    }

    /**
     * 设置司机信息
     *
     * @param driverInfo
     */
    public void setDriverInfo(DriverInfo driverInfo) {
        // Stores the driver and, only when a telephone number is present, tags crash reports with
        // it. Passing null or a driver without a number skips the CrashReport call.
        this.driverInfo = driverInfo;
        // 异常报告关联用户
        if (this.driverInfo != null
                && !TextUtils.isEmpty(driverInfo.getTelephone())) {
            CrashReport.setUserId(driverInfo.getTelephone());
        }

    }

    /**
     * 获取司机信息
     *
     * @return DriverInfo
     */
    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    /**
     * 获取设备id
     *
     * @return String
     */
    public String getDeviceId_2() {
        // An empty in-memory id counts as missing, so each call rereads the "device" key until a
        // non-empty value is found.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = sharedPrefs.getValuesByKey("device");
        }

        return deviceId;
    }

    /**
     * 设置设备id
     *
     * @param deviceId
     */
    public void setDeviceId(String deviceId) {

        this.deviceId = deviceId;
        // Persists the raw id under "device" and a derived value under "encryptDevice", so both
        // preference keys stay in step.
        sharedPrefs.saveValues("device", deviceId);
        // An empty or null id stores an empty "encryptDevice" instead of calling BindConfigInSD on
        // it.
        if (TextUtils.isEmpty(deviceId)) {
            sharedPrefs.saveValues("encryptDevice", "");
        }else {
            sharedPrefs.saveValues("encryptDevice", BindConfigInSD
                    .buildEncryptionDeviceid(deviceId, this));
        }
    }

    /**
     * 获取设置的推送ID
     *
     * @return String
     */
    public String getPushID() {
        return pushID;
    }

    /**
     * 设置推送ID并上传
     *
     * @param pushID
     */
    public void setPushID(String pushID) {
        // The push id is kept even when the upload is skipped. The upload only starts when both
        // the push id and the device id are non-empty.
        this.pushID = pushID;
        // 上传pushid
        if (!TextUtils.isEmpty(pushID) && !TextUtils.isEmpty(getDeviceId_2())) {
            Log.v("Push", "开始上传PushID：" + this.pushID);
            new UploadPushIDTask(getApplicationContext(), null, null).upload();
        }
    }

    /**
     * 上传pushID
     */
    public void uploadPushId() {
        // Same condition as setPushID, so callers can start the upload later, for example after
        // setDeviceId, using the push id already stored.
        if (!TextUtils.isEmpty(pushID) && !TextUtils.isEmpty(getDeviceId_2())) {
            Log.v("Push", "开始上传PushID：" + pushID);
            new UploadPushIDTask(getApplicationContext(), null, null).upload();
        }
    }

    /**
     * 设置位置信息
     * @param myLocPosition
     */
    public void setMyLocPosition(LocationInfo myLocPosition) {
        this.myLocPosition = myLocPosition;
    }

    /**
     * 获取位置信息
     * @return
     */
    public LocationInfo getMyLocPosition() {
        return myLocPosition;
    }

    /**
     * 设置银行卡列表
     * @param bankcardList
     */
    public void setBankCardList(ArrayList<BankCardItem> bankcardList) {
        this.bankcardList = bankcardList;
    }

    /**
     * 获取银行卡列表
     * @return
     */
    public ArrayList<BankCardItem> getBankCardList() {
        return bankcardList;
    }


    /**
     * Activities are added here. Finishing ones are dropped on the next add, and finishActivitys()
     * empties the list.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    /**
     * Entries whose activity is finishing are removed before the new one is appended, which keeps
     * the list from growing with dead screens. The same activity added twice is stored twice.
     */
    public void addActivity(Activity activity) {
        for (Iterator<Activity> it = activityList.iterator(); it.hasNext(); ) {
            if (it.next().isFinishing()) {
                it.remove();
            }
        }
        activityList.add(activity);
    }

    /**
     * 结束所有已记录的Activity
     */
    public void finishActivitys() {
        // Every recorded activity is asked to finish, and the list is then emptied, so a second
        // call does nothing.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }


    /**
     * 获取认证状态
     *
     * @return
     */
    public UploadAuthPicStatus getUploadAuthPicStatus() {
        return uploadAuthPicStatus;
    }

    public void setUploadAuthPicStatus(UploadAuthPicStatus uploadAuthPicStatus) {
        this.uploadAuthPicStatus = uploadAuthPicStatus;
    }

    /**
     * 获取省市简称和区号
     *
     * @return
     */

    public List<ProvinceData> getProvinceList() {
        // Built once on the first call and then reused: 34 entries in a fixed order, each with a
        // six-digit code ending in 0000, a name and a one-character abbreviation. Callers share
        // the same mutable list, so any change they make is seen by later callers.
        if (provinceList == null) {
            provinceList = new ArrayList<ProvinceData>();
            // One variable is reused, but a new ProvinceData is created before each entry, so no
            // two list items share an object.
            ProvinceData pData;
            pData = new ProvinceData();
            pData.setCode("110000");
            pData.setName("北京");
            pData.setProvinceAbbreviation("京");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("310000");
            pData.setName("上海");
            pData.setProvinceAbbreviation("沪");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("330000");
            pData.setName("浙江");
            pData.setProvinceAbbreviation("浙");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("320000");
            pData.setName("江苏");
            pData.setProvinceAbbreviation("苏");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("440000");
            pData.setName("广东");
            pData.setProvinceAbbreviation("粤");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("370000");
            pData.setName("山东");
            pData.setProvinceAbbreviation("鲁");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("140000");
            pData.setName("山西");
            pData.setProvinceAbbreviation("晋");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("130000");
            pData.setName("河北");
            pData.setProvinceAbbreviation("冀");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("410000");
            pData.setName("河南");
            pData.setProvinceAbbreviation("豫");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("510000");
            pData.setName("四川");
            pData.setProvinceAbbreviation("川");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("500000");
            pData.setName("重庆");
            pData.setProvinceAbbreviation("渝");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("210000");
            pData.setName("辽宁");
            pData.setProvinceAbbreviation("辽");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("220000");
            pData.setName("吉林");
            pData.setProvinceAbbreviation("吉");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("230000");
            pData.setName("黑龙江");
            pData.setProvinceAbbreviation("黑");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("340000");
            pData.setName("安徽");
            pData.setProvinceAbbreviation("皖");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("420000");
            pData.setName("湖北");
            pData.setProvinceAbbreviation("鄂");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("430000");
            pData.setName("湖南");
            pData.setProvinceAbbreviation("湘");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("360000");
            pData.setName("江西");
            pData.setProvinceAbbreviation("赣");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("350000");
            pData.setName("福建");
            pData.setProvinceAbbreviation("闽");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("610000");
            pData.setName("陕西");
            pData.setProvinceAbbreviation("陕");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("620000");
            pData.setName("甘肃");
            pData.setProvinceAbbreviation("甘");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("640000");
            pData.setName("宁夏回族自治区");
            pData.setProvinceAbbreviation("宁");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("150000");
            pData.setName("内蒙古自治区");
            pData.setProvinceAbbreviation("蒙");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("120000");
            pData.setName("天津");
            pData.setProvinceAbbreviation("津");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("520000");
            pData.setName("贵州");
            pData.setProvinceAbbreviation("贵");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("530000");
            pData.setName("云南");
            pData.setProvinceAbbreviation("云");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("450000");
            pData.setName("广西壮族自治区");
            pData.setProvinceAbbreviation("桂");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("460000");
            pData.setName("海南");
            pData.setProvinceAbbreviation("琼");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("630000");
            pData.setName("青海");
            pData.setProvinceAbbreviation("青");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("650000");
            pData.setName("新疆维吾尔自治区");
            pData.setProvinceAbbreviation("新");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("540000");
            pData.setName("西藏自治区");
            pData.setProvinceAbbreviation("藏");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("810000");
            pData.setName("香港特别行政区");
            pData.setProvinceAbbreviation("港");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("820000");
            pData.setName("澳门特别行政区");
            pData.setProvinceAbbreviation("澳");
            provinceList.add(pData);
            pData = new ProvinceData();
            pData.setCode("710000");
            pData.setName("台湾");
            pData.setProvinceAbbreviation("台");
            provinceList.add(pData);
        }
        return provinceList;
    }

    /**
     * 获取主界面Handler
     *
     * @return
     */
    public Handler getSJYZActivityHandler() {
        // Null until setSJYZActivityHandler is called, so callers must check before posting
        // messages.
        return sjyzActivityHandler;
    }

    public void setSJYZActivityHandler(Handler sjyzActivityHandler) {
        this.sjyzActivityHandler = sjyzActivityHandler;
    }

    /**
     * Held here so that other screens can reach the main screen's slide menu through getSlideMenu;
     * null until it is set.
     */
    private SlideMenu slideMenu;// 主界面侧滑菜单
    private Handler supplyTotalListHandler;// 货源汇总列表Handler

    public SlideMenu getSlideMenu() {
        return slideMenu;
    }

    public void setSlideMenu(SlideMenu slideMenu) {
        this.slideMenu = slideMenu;
    }

    public void setSupplyTotalListHandler(Handler supplyTotalListHandler) {
        this.supplyTotalListHandler = supplyTotalListHandler;
    }

    /**
     * 获取行政区划数据版本号，未保存时为0
     *
     * @return long
     */
    public long getXzqhDataVersion() {
        // Returns 0 when no version has been stored. That value is lower than any positive
        // version, so the first comparison treats the data as outdated.
        String xzqhVersion = sharedPrefs.getValuesByKey("XzqhVersion");
        if (TextUtils.isEmpty(xzqhVersion)) {
            return 0;
        } else {
            // A stored value that is not a decimal long makes Long.parseLong throw
            // NumberFormatException.
            return Long.parseLong(xzqhVersion);
        }
    }

    public void setXzqhDataVersion(long version) {
        // Stored as a decimal string so that getXzqhDataVersion can parse it back.
        sharedPrefs.saveValues("XzqhVersion", Long.toString(version));
    }

    /**
     * 获取数据库引用
     *
     * @return DBXzqhSQLExecute
     */
    public DBXzqhSQLExecute getDBXzqhSQLExecute() {
        // Null until setDBXzqhSQLExecute is called; nothing in this class opens the database
        // itself.
        return dbXzqhSQLExecute;
    }

    /**
     * 设置数据库引用
     *
     * @param dbXzqhSQLExecute
     */
    public void setDBXzqhSQLExecute(DBXzqhSQLExecute dbXzqhSQLExecute) {
        this.dbXzqhSQLExecute = dbXzqhSQLExecute;
    }

    /**
     * 获取所有的行政区划信息集合
     *
     * @return HashMap<String,XzqhInfo>
     */
    public HashMap<String, XzqhInfo> getXzqhMap() {
        // Returns the same map reference that was set, so edits by one caller are visible to all.
        return xzqhMap;
    }

    /**
     * 设置所有的行政区划信息集合
     *
     * @param xzqhMap
     */
    public void setXzqhMap(HashMap<String, XzqhInfo> xzqhMap) {
        this.xzqhMap = xzqhMap;
    }

    /**
     * 获取行政区划集合(带层级不带key)
     *
     * @return XzqhInfoSet
     */
    public XzqhInfoSet getXzqhList() {
        return xzqhList;
    }

    /**
     * 设置行政区划集合(带层级不带key)
     */
    public void setXzqhList(XzqhInfoSet xzqhList) {
        this.xzqhList = xzqhList;
    }

    /**
     * 获取数据完整的省级行政区划信息集合
     *
     * @return ArrayList<XzqhInfoSet>
     */
    public ArrayList<XzqhInfoSet> getXzqhProvinceSetList() {
        // Like the other region holders here, this stays null until its setter is called.
        return xzqhProvinceSetList;
    }

    /**
     * 设置数据完整的省级行政区划信息集合
     *
     * @param xzqhInfoSet
     */
    public void setXzqhProvinceSetList(ArrayList<XzqhInfoSet> xzqhInfoSet) {
        this.xzqhProvinceSetList = xzqhInfoSet;
    }

    /**
     * 获取全国省级行政区划快速索引类型集合
     *
     * @return ArrayList<Integer>
     */
    public ArrayList<Integer> getXzqhProvinceTypeList() {
        return xzqhProvinceTypeList;
    }

    /**
     * 设置全国省级行政区划快速索引类型集合
     *
     * @param xzqhProvinceTypeList
     */
    public void setXzqhProvinceTypeList(ArrayList<Integer> xzqhProvinceTypeList) {
        this.xzqhProvinceTypeList = xzqhProvinceTypeList;
    }

    public ArrayList<IllegalQueryProvince> getIllegalXzqhList() {
        return illegalXzqhList;
    }

    public void setIllegalXzqhList(ArrayList<IllegalQueryProvince> illegalXzqhList) {
        this.illegalXzqhList = illegalXzqhList;
    }


    public boolean isDeviceErrorDialogShowing() {
        return isDeviceErrorDialogShowing;
    }

    public void setDeviceErrorDialogShowing(boolean isDeviceErrorDialogShowing) {
        this.isDeviceErrorDialogShowing = isDeviceErrorDialogShowing;
    }

    /**
     * 文件上传通知
     *
     * @return
     */
    public SimpleFileRunnableControl getSimpleFileRunnableControlInst() {
        // Created on the first request and reused after that, so every caller shares one upload
        // control.
        if (mSimpleFileRunnableControl == null)
            mSimpleFileRunnableControl = new SimpleFileRunnableControl();
        return mSimpleFileRunnableControl;
    }

    /**
     * 单点登录命令通知
     *
     * @return
     */
    public SingleEsRunnableControl getSingleEsRunnableControlInst() {
        // Built lazily on first use and then shared in the same way as the upload control.
        if (mSingleEsRunnableControl == null)
            mSingleEsRunnableControl = new SingleEsRunnableControl();
        return mSingleEsRunnableControl;
    }

    /**
     * 获取下载文件通知
     */
    public DownFileRunnableControl getDownFileRunnableControlInst() {
        if (mDownFileRunnableControl == null) {
            mDownFileRunnableControl = new DownFileRunnableControl();
        }
        return mDownFileRunnableControl;
    }

    /**
     * 初始化银行logo 字典
     */
    private void initBankLogoMap() {
        // Maps bank code strings to drawable resource ids. HashMap.get returns null for a code not
        // listed here, so callers must check before unboxing to int.
        bankLogoMap = new HashMap<String, Integer>();
        bankLogoMap.put("BOC", R.drawable.bank_logo_zhonghang);
        bankLogoMap.put("PSBC", R.drawable.bank_logo_youzheng);
        bankLogoMap.put("ICBC", R.drawable.bank_logo_gonghang);
        bankLogoMap.put("ABC", R.drawable.bank_logo_nonghang);
        bankLogoMap.put("CCB", R.drawable.bank_logo_jianhang);
        bankLogoMap.put("CEB", R.drawable.bank_logo_guangda);
        bankLogoMap.put("CIB", R.drawable.bank_logo_xingye);
        bankLogoMap.put("COMM", R.drawable.bank_logo_jiaohang);
        bankLogoMap.put("CMB", R.drawable.bank_logo_zhaohang);
        bankLogoMap.put("GDB", R.drawable.bank_logo_guangfa);
        bankLogoMap.put("HXBANK", R.drawable.bank_logo_huaxia);
        bankLogoMap.put("CMBC", R.drawable.bank_logo_minsheng);
        bankLogoMap.put("SPDB", R.drawable.bank_logo_pufa);
        bankLogoMap.put("CITIC", R.drawable.bank_logo_zhongxin);
        bankLogoMap.put("SPABANK", R.drawable.bank_logo_pingan);

    }

    /**
     * 获取银行logo 字典
     *
     * @return
     */
    public HashMap<String, Integer> getBankLogoMap() {
        // Returns the live map, so entries added by a caller become visible to everyone.
        return bankLogoMap;
    }

    public void setBankList(ArrayList<BankItem> bankList) {
        this.bankList = bankList;
    }

    /**
     * 获取银行列表
     *
     * @return ArrayList<BankItem>
     */
    public ArrayList<BankItem> getBankList() {
        return bankList;
    }

    /**
     * 获取是否未设置过支付密码
     *
     * @return boolean
     */
    public boolean isNoPayPwd() {
        return isNoPayPwd;
    }

    /**
     * 设置是否未设置过支付密码
     *
     * @param isNoPayPwd
     */
    public void setNoPayPwd(boolean isNoPayPwd) {
        this.isNoPayPwd = isNoPayPwd;
    }

    public long getServerTime() {
        // Zero until setServerTime is called.
        return serverTime;
    }


    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * 聊天昵称，登录聊天服务器后更新到服务器
     */
    public static String currentUserNick = "";

    /**
     * Together with hxPwd and password, this is held in memory only and is not written to
     * preferences here.
     */
    private String userName;// 聊天账号(司机recid)
    private String hxPwd;// 平台发的聊天密码
    private String password;// 登录聊天服务器成功的密码

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setHXPwd(String hxPwd) {
        this.hxPwd = hxPwd;
    }

    public String getHXPwd() {
        return hxPwd;
    }

    public void setPassword(String password) {
        this.password = password;
    }


}
