/*
 * Shared constants for the identity and vehicle authentication screens. They cover OCR result and
 * document-type codes, intent extra keys, request codes and review states. They also hold
 * preference keys for stored photo paths, user-facing tip texts, handler message codes and upload
 * broadcast names. The class holds no state. AuthUtil reads the status values and counts
 * STATUS_AUTHENTICATED and STATUS_OVERDUE as passed.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication;

import android.os.Environment;

public class AuthConst {
    
    /**
     * Resolved once, when the class is initialized, from the external storage root.
     */
    public static final String SN_PATH=Environment.getExternalStorageDirectory().toString()+"/AndroidWT";
    
//    -----------------0---------成功
//    -----------------1---------失败
//    -----------------2---------身份证正面
//    -----------------3---------身份证反面
//    -----------------5---------驾驶证
//    -----------------6---------行驶证 
    public static final int OCR_SUCCESS=0;
    public static final int OCR_FAIL=1;
    
    public static final int OCR_ID_FRONT=2;
    public static final int OCR_ID_BACK=3;
    public static final int OCR_DRIVINGLICENSE=5; //驾驶证
    public static final int OCR_VEHICLELICENSE=6; //行驶证正页
    
    /**
     * 998 and 999 lie far outside the 0 to 6 document codes, so the back pages cannot be confused
     * with any front-page type.
     */
    public static final int OCR_DRIVINGLICENSE_BACK=998;    //驾驶证副页 用于区别
    public static final int OCR_VEHICLELICENSE_BACK=999;    //行驶证副页 用于区别
    
    
    /**
     * String keys shared by the sender and receiver of an intent; both sides must use these exact
     * names.
     */
    public static final String RECOGRESULT = "recogResult"; 
    public static final String INTENT_DEVCODE = "devcode";  //设备编码
    public static final String INTENT_NMAINID = "nMainID";  //身份证ID
    public static final String INTENT_CUT = "cut";          //是否截图  true或者false
    public static final String INTENT_ISCUT = "iscut";      //是否截图
    public static final String INTENT_FROM_OCR = "fromocr"; //图像采集 true:从图像采集跳转过去
    public static final String INTENT_ISOCR_SUCCESS = "isOcrSuccess";   //OCR识别是否成功 true：识别成功   false识别失败
    public static final String INTENT_PATH = "path";        //图像采集  以内部路径 方式传递 图片路径参数

    
    /**
     * ocr正面认证码
     */
    public static final String OCRAUTH_CODE="YOUR_OCR_AUTH_CODE";
    
    /**身份证方向，正面*/
    public static final int FORRESULT_IDCARD_FRONT = 1001;
    /**身份证，反面*/
    public static final int FORRESULT_IDCARD_BACK = 1002;
    /**上传头像*/
    public static final int FORRESULT_AVATAR = 1003;
    /**驾驶证正面页*/
    public static final int FORRESULT_DRIVERLICENSE_FRONT = 1004;
    /**驾驶证副面页*/
    public static final int FORRESULT_DRIVERLICENSE_BACK = 1005;
    /**车辆认证界面更换车辆图片（正方向车的图）*/
    public static final int FORRESULT_CARPHOTO = 1006;
    /**车辆行驶证照片（正页）*/
    public static final int FORRESULT_CARLICENSE_FRONT = 1007;
    /**车辆行驶证照片（副页）*/
    public static final int FORRESULT_CARLICENSE_BACK = 1008;
    /**车牌号*/
    public static final int FORRESULT_CARNUM = 1009;
    /**车辆类型*/
    public static final int FORRESULT_CARTYPE = 1010;
    /**车长*/
    public static final int FORRESULT_CARLENGTH = 1011;
    /**载重量*/
    public static final int FORRESULT_CARLOAD = 1012;
    /**OCR身份证正面，用于标识是哪一页*/
    public static final int FORRESULT_OCR_IDFRONT = 1013;
    /**OCR身份证反面*/
    public static final int FORRESULT_OCR_IDBACK = 1014;
    /**认证完成下一步*/
    public static final int FORRESULT_FINISH = 1015;
    
    
    /**
     * 账户信息变量前缀
     */
    public static final String PREFIX_AUTH = "auth_";
    /**
     * 信息审核状态
     *  0:未认证  1:已申请   2：已认证    3：过期
     */
    public static final int STATUS_UNAUTHERIZED=0; //未认证
    /**
     * Only STATUS_AUTHENTICATED and STATUS_OVERDUE count as passed in AuthUtil.hasAuthPass; the
     * applied state and the rejected value -1 do not.
     */
    public static final int STATUS_AWAITINGREVIEW=1; //待审核//已申请
    public static final int STATUS_AUTHENTICATED=2; //已认证
    public static final int STATUS_OVERDUE=3; //过期
    public static final int STATUS_NOPASS=-1;   //认证未通过
    
    /**
     * Keys under which the photo paths and the car photo version are stored, not the paths
     * themselves.
     */
    public static final String CARPHOTO_PATH = "carphotopath";//车量图片路径
    public static final String CARPHOTO_VER = "carphoto_ver";//车量图片版本号
    public static final String AVATAR_PATH = "avatarpath";//头像图片路径
    public static final String CRFRONT_PATH = "crfrontpath";//车辆行驶证(正页)存储路径
    public static final String CRBACK_PATH = "crbackpath";//车辆行驶证(副页)存储路径
    
    public static final String IDBACK_PATH = "idbackpath";//身份证反面存储路径 
    public static final String IDFRONT_PATH= "idfrontpath";//身份证正面存储路径    
    public static final String DRLIC_PATH = "drlicpath";//驾驶证存储路径
    
    //信息审核未通过
    public static final String STR_TIP_NOPASS = "您的身份认证申请未通过";
    //待审核状态，请耐心等待审核结果
    public static final String STR_TIP_INAUTH = "您的认证申请正在审核中,请耐心等待审核结果";
    //过期，请重新认证
    public static final String STR_TIP_OVERDUE = "您的认证已过期,请重新认证";
    //未认证，请提交真实的信息和清晰的照片，以便通过认证
    public static final String STR_TIP_UNAUTH = "请提供真实的信息和清晰的照片,以便通过认证";   
    //已获表示已认证，如需修改认证信息，请联系客服
    public static final String STR_TIP_ISAUTH = "您已通过认证,如需修改认证信息,请联系客服:400-000-0000";
    //您的证件快过期了，请更换新证件后重新认证
    public static final String STR_TIP_ALMOST_OVERDUE = "您的证件快过期了，请更换新证件后重新认证";
    //为了保障您的权益，请补传驾驶证副页
    public static final String STR_TIP_LOST_DRIVERLIC = "为了保障您的权益，请补传驾驶证副页";
   
    
    /**
     * Handler message codes; the show-progress code is 112 and the stop code is 111, so the values
     * do not follow the order they are declared in.
     */
    public static final int MSG_REFRESH_DATA = 110;
    /**显示加载进度条*/
    public static final int MSG_SHOW_PROGRESS = 112;
    /**停止加载进度条*/
    public static final int MSG_STOP_PROGRESS = 111;
    /**  请求成功*/
    public static final int MSG_REQUEST_SUCCESS=113;
  
    //类型,firstupload首次上传证件，reupload重新上传证件 
    public static final String TYPE_FIRSTUPLOAD="firstupload";
    /**
     * Two separate kinds of type: the strings mark a first upload or a repeat upload, while the
     * integers choose whether identity or vehicle information is requested.
     */
    public static final String TYPE_REUPLOAD="reupload";
    public static final int TYPE_REQIDINFO=1;
    public static final int TYPE_REQVEHINFO=2;
    
    /**
     * Action names for the upload broadcasts, plus extra keys for the upload status, its parameter
     * and the failed files with their paths.
     */
    public static final String BROADCAST_NAME_IDINFO = "com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC";
    public static final String BROADCAST_NAME_CRINFO = "com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC";
    public static final String BROADCAST_UPLOAD_STATUS = "broadcast_upload_status";
    public static final String BROADCAST_UPLOAD_PARAM = "broadcast_upload_param";
    public static final String FAIL_FILES = "failfiles";//上传失败的文件和path
    
    /**上传中*/
    public static final int UPLOAD_PROGRESS_ING = 3;
    /**上传成功*/
    public static final int UPLOAD_PROGRESS_SUCCESS = 1;
    /**上传失败*/
    public static final int UPLOAD_PROGRESS_FAIL = 2;
    
    
}
