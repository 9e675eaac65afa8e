/*
 * Builds absolute request URLs for the driver client by appending one of the relative endpoint
 * paths declared below to the server address held by the SJYZApp application object. Callers
 * construct it with any Context, then pass a constant such as RequestURL.Wallet.My to req, which
 * returns the joined string. The nested classes only group path constants by feature area; because
 * these are compile-time constants, they are read without an instance even though the classes are
 * inner and not static. The server address is read from the application on every req call and is
 * not cached here.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

import java.io.Serializable;

public class RequestURL implements Serializable {

    private static final long serialVersionUID = 1L;
    private Context mContext;
    /**
     * Application object the server address is read from; it is set once in the constructor.
     */
    private SJYZApp mApp;

    /**
     * Casts the application context to SJYZApp, so this throws ClassCastException if the running
     * application class is not SJYZApp or a subclass; the passed Context itself is kept in
     * mContext.
     */
    public RequestURL(Context pId) {
        super();
        mContext = pId;
        mApp = (SJYZApp) mContext.getApplicationContext();
    }

    public String req(String pRelativePath) {
        String homeurl = mApp.getServerIP();
        SJYZLog.v("homeurl",homeurl+pRelativePath);
        return homeurl + pRelativePath;
    }


    /**
     * Base-data paths are the only group outside the /servlets/dr/ prefix that every other group
     * here shares.
     */
    public class Basedata {
        public static final String BankList = "/servlets/basedata/bank/getlist";
        public static final String CartypeListIncrement = "/servlets/basedata/cartype/increment";
        public static final String DistrictIncrement = "/servlets/basedata/district/increment";
    }

    /**
     * 货源
     */
    public class Goods {
        /**
         * Goods.Details shares its simple name with Enterprise.Details, so refer to it through the
         * class; quote cancellation and quote history sit under goods/quote, and the four route
         * paths under goods/route.
         */
        public static final String Details = "/servlets/dr/goods/details";
        public static final String Search = "/servlets/dr/goods/search";
        public static final String Quote = "/servlets/dr/goods/quote";
        public static final String CancelQuote = "/servlets/dr/goods/quote/cancel";
        public static final String MyQuote = "/servlets/dr/goods/quote/myrecords";
        public static final String Report = "/servlets/dr/goods/report";
        public static final String ReportState = "/servlets/dr/goods/report/state";
        public static final String AddRoute = "/servlets/dr/goods/route/add";
        public static final String DeleteRoute = "/servlets/dr/goods/route/delete";
        public static final String WatchedRoute = "/servlets/dr/goods/route/getwatched";
        public static final String SetTTS = "/servlets/dr/goods/route/settts";
    }

    /**
     * 运单
     */
    public class Waybill {
        /**
         * Waybill.List shares its simple name with OilCard.List, and RequestMethod declares its
         * own Waybill, Wallet and Goods classes, so qualify these with RequestURL.
         */
        public static final String List = "/servlets/dr/waybill/getrecords";
        public static final String GetById = "/servlets/dr/waybill/getbyid";
        public static final String Transport = "/servlets/dr/waybill/transport";
        public static final String Cancel = "/servlets/dr/waybill/cancel";
        public static final String Reportarrived = "/servlets/dr/waybill/reportarrived";
        public static final String Evaluate = "/servlets/dr/waybill/evaluate";
        public static final String Complain = "/servlets/dr/waybill/complain";
        public static final String QueryComplain = "/servlets/dr/waybill/querycomplain";

    }

    /**
     * 钱包
     */
    public class Wallet {
        /**
         * Wallet paths fall under sub-paths such as captcha, paypwd, bankcard, cash and bail;
         * Withdraw points to cash/withdraw while WithdrawApply points to bail/withdrawapply, and
         * these captcha paths differ from the captcha paths in User.
         */
        public static final String GetCaptcha = "/servlets/dr/wallet/captcha/send";
        public static final String ValidateCaptcha = "/servlets/dr/wallet/captcha/validate";
        public static final String SetPayPWD = "/servlets/dr/wallet/paypwd/set";
        public static final String CheckID_6 = "/servlets/dr/wallet/identity/check";
        public static final String My = "/servlets/dr/wallet/my";//我的钱包信息接口
        public static final String PhoneCharge = "/servlets/dr/wallet/phonerecharge";
        public static final String MyRecords = "/servlets/dr/wallet/bill/getrecords";
        public static final String MyRecordDetail = "/servlets/dr/wallet/bill/getdetail";
        public static final String BankcardList = "/servlets/dr/wallet/bankcard/getlist";
        public static final String AddBankcard = "/servlets/dr/wallet/bankcard/add";
        public static final String DeleteBankcard = "/servlets/dr/wallet/bankcard/delete";
        public static final String Withdraw = "/servlets/dr/wallet/cash/withdraw";
        public static final String MyCash = "/servlets/dr/wallet/cash/my";
        public static final String WithdrawApply = "/servlets/dr/wallet/bail/withdrawapply";
        public static final String Bail = "/servlets/dr/wallet/bail/my";
        public static final String BailRecods = "/servlets/dr/wallet/bail/getrecords";
        public static final String CashRecords = "/servlets/dr/wallet/cash/getrecords";
        public static final String Drdealdetails="/servlets/dr/wallet/drdealdetails";//收支详情
        public static final String DrdealsList="/servlets/dr/wallet/drdealslist";//获取记录列表
        public static final String Pay="/servlets/dr/wallet/pay";//支付接口
        public static final String PaymentWay="/servlets/dr/wallet/paymentway";//获取支付方式列表接口
        public static final String DrcashCoupon="/servlets/dr/wallet/drcashcoupon";//获取司机代金劵信息
        public static final String DrcashCouponList="/servlets/dr/wallet/drcashcouponlist";//司机代金劵列表
        public static final String SMSConfirmPay="/servlets/dr/wallet/smsconfirmpay";//短信确认支付
        public static final String VerifyBankcard = "/servlets/dr/wallet/bankcard/verify";

    }

    /**
     * 保险
     */
    public class Insurance {
        /**
         * Policy actions (apply info, pay, list, by id) all sit under insurance/policy, while the
         * uninsured-waybill list is one level up.
         */
        public static final String UninsuredWaybills = "/servlets/dr/insurance/uninsuredwaybills";
        public static final String ApplyPolicyInfo = "/servlets/dr/insurance/policy/applyinfo";
        public static final String PayPremium = "/servlets/dr/insurance/policy/pay";
        public static final String MyPolicys = "/servlets/dr/insurance/policy/getrecords";
        public static final String GetPolicyById = "/servlets/dr/insurance/policy/getbyid";
    }

    /**
     * 协作
     */
    public class Cooperation {
        /**
         * Cooperation paths are flat under /servlets/dr/cooperation/, and the collection lookups
         * live here and not under Enterprise.
         */
        public static final String Addition = "/servlets/dr/cooperation/addition" ;
        public static final String Cooperenterprise = "/servlets/dr/cooperation/cooperenterprise" ;
        public static final String RemoveEnterprise = "/servlets/dr/cooperation/removeenterprise";
        public static final String MyCollection = "/servlets/dr/cooperation/mycollection" ;
        public static final String HasCollected = "/servlets/dr/cooperation/hascollected" ;
        public static final String CollectEnterprise = "/servlets/dr/cooperation/collectenterprise";
    }

    /**
     * 用户相关
     */
    public class User {
        /**
         * Constant names do not always mirror path segments: SendCaptcha is under user/captcha but
         * VerifyCaptcha points to user/login/verify, and UpdateUser maps to user/increment.
         */
        public static final String Modify = "/servlets/dr/user/modify";
        public static final String GetInfo = "/servlets/dr/user/getinfo";
        public static final String GetUserById = "/servlets/dr/user/getbyid";
        public static final String GetUserByTel = "/servlets/dr/user/getbytel";
        public static final String Verify = "/servlets/dr/user/verify";
        public static final String RegisterInfo = "/servlets/dr/user/registerinfo";
        public static final String UpdateUser = "/servlets/dr/user/increment";
        public static final String UploadPushId = "/servlets/dr/user/uploadpushid";//上传pushId
        public static final String ResetHxPwd = "/servlets/dr/user/resethxpwd";//重置环信密码
        public static final String SendCaptcha = "/servlets/dr/user/captcha/send";//发送验证码
        public static final String VerifyCaptcha = "/servlets/dr/user/login/verify";//验证登录验证码
    }

    /**
     * Enclosure constants are all flat under /servlets/dr/enclosure/ with no sub-paths.
     */
    public class Enclosure {
        public static final String ReqFileUpUrl = "/servlets/dr/enclosure/reqfileupurl";//获取文件上传地址
        public static final String UpFileResult = "/servlets/dr/enclosure/upfileresult";//文件上传后接口返回
        public static final String DeleteFile = "/servlets/dr/enclosure/deletefile";//删除文件信息
        public static final String ReqFileUrl = "/servlets/dr/enclosure/reqfileurl";//获取文件地址
    }

    /**
     * Garden holds a single nearby-search path; listing enterprises by garden is declared
     * separately in Enterprise.
     */
    public class Garden {
        public static final String SearchNearBy = "/servlets/dr/garden/searchnearby";
    }
	
    /**
     * Sys paths are flat except the two setting paths, which share the sys/setting prefix.
     */
    public class Sys {
        public static final String UploadLog = "/servlets/dr/sys/uploadlog";//上传app日志
        public static final String Feedback="/servlets/dr/sys/feedback";//上传意见
        public static final String CheckVer = "/servlets/dr/sys/checkver";//检测版本号
        public static final String GetLoopPlayPic = "/servlets/dr/sys/getloopplaypic";//轮播图片
        public static final String SettingSet = "/servlets/dr/sys/setting/set";//设置相关接口
        public static final String SettingLoad = "/servlets/dr/sys/setting/load";//加载设置
        public static final String UploadSysInfo = "/servlets/dr/sys/uploadsysinfo";//上传手机系统信息
		public static final String StartUpPic = "/servlets/dr/sys/startuppic";//启动图管理
    }

    /**
     * CarReport holds only the position upload path.
     */
    public class CarReport {
        public static final String UploadPosition = "/servlets/dr/carreport/uploadposition";//上传定位
    }

    /**
     * 推荐
     */
    public class Recommend {
        /**
         * RecSum maps to recommend/sum and GetReward to recommend/reward, so look up the path and
         * do not infer it from the name.
         */
        public static final String RecDetail = "/servlets/dr/recommend/details";//推荐详情
        public static final String RecSum = "/servlets/dr/recommend/sum";//推荐记录汇总
        public static final String GetReward = "/servlets/dr/recommend/reward";//领奖
    }

    /**
     * 通知
     */
    public class Notice {
        /**
         * GetNoticById maps to notice/byid; use the constant name as spelled.
         */
        public static final String NoticeList = "/servlets/dr/notice/list";
        public static final String GetNoticById = "/servlets/dr/notice/byid";
    }

    /**
     * 违章
     */
    public class Peccnacy {
        /**
         * Referenced as RequestURL.Peccnacy.AddPec, whose path segment is peccancy.
         */
        public static final String AddPec = "/servlets/dr/peccancy/add";//添加违章
    }

    /**
     * EnListByGarden maps to enterprise/bygarden; Details here differs in path from Goods.Details.
     */
    public class Enterprise {
        public static final String EnListByGarden = "/servlets/dr/enterprise/bygarden";
        public static final String HistoryEvaluate = "/servlets/dr/enterprise/historyevaluate";
        public static final String Details = "/servlets/dr/enterprise/details";//详情
    }

    /**
     * 找车源相关
     */
    public class CarSource {
        /**
         * Both car-source paths sit flat under /servlets/dr/carsource/.
         */
        public static final String Records = "/servlets/dr/carsource/records";//找车记录
        public static final String Add = "/servlets/dr/carsource/add";//找车
    }

    /**
     * ById maps to oilcard/byid and List to oilcard/list.
     */
    public class OilCard {
        public static final String ById = "/servlets/dr/oilcard/byid";//油卡
        public static final String List = "/servlets/dr/oilcard/list";//获取油卡列表
    }

    /**
     * 首页相关接口
     */
    public class HomePage {
        /**
         * The only constant here uses the lowercase name info, unlike the capitalised names
         * elsewhere.
         */
        public static final String info = "/servlets/dr/homepage/info";
    }

    /**
     * Vehicle constants use upper-case names and map to vehicle/add, vehicle/get and
     * vehicle/remove.
     */
    public class Vehicle {
        public static  final String ADDVEHICLE="/servlets/dr/vehicle/add";//添加
        public static final String GETVEHICLE="/servlets/dr/vehicle/get";//查询
        public static final String REMOVE = "/servlets/dr/vehicle/remove";//移除

    }

    /**
     * 实名认证相关接口
     */
    public class Auth{
        /**
         * 获取认证状态
         */
        public static final String GETAUTHINFO = "/servlets/dr/auth/getauthinfo";

        /**
         * 发起实名认证角标
         */
        public static final String APPLYAUTHPIC = "/servlets/dr/auth/applyauthpic";
    }
}
