/*
 * Shared constants for the driver certification flow. They cover OCR document types and result
 * flags, preference keys for stored photo paths, certification status values with their tip texts,
 * request codes for picture screens, handler message codes, upload progress states, broadcast
 * actions and intent extra keys. BaseUpLoadPicActivity maps its FORRESULT request codes to the OCR
 * type codes here. AuthUtil checks the status values 2 and 3 as literals.
 */
package com.cyvonia.kzwlg.driverclient.more.auth;

import android.os.Environment;

public class AuthConst {

	/**
	 * OCR_SUCCESS and OCR_FAIL are outcome flags. The values from 2 upward are document types that
	 * doTakePhoto passes to goWenTongCamera as the scan screen's main ID; for example,
	 * FORRESULT_IDCARD_FRONT maps to OCR_ID_FRONT (2).
	 */
	public static final int OCR_SUCCESS = 0;
	public static final int OCR_FAIL = 1;
	public static final int OCR_ID_FRONT = 2;
	public static final int OCR_ID_BACK = 3;
	public static final int OCR_DRIVINGLICENSE = 5;
	public static final int OCR_VEHICLELICENSE = 6;
	/**
	 * The back sides of the driving and vehicle licences use 998 and 999, outside the 2–6 range of
	 * the front-side types. They are reached from FORRESULT_DRIVERLICENSE_BACK and
	 * FORRESULT_CARLICENSE_BACK.
	 */
	public static final int OCR_DRIVINGLICENSE_BACK = 998;
	public static final int OCR_VEHICLELICENSE_BACK = 999;

	/**
	 * 上传失败文件 Map
	 */
	public static final String FAIL_FILES = "failfiles";

	/**
	 * 当前车板信息版本号
	 */
	public static final String CARPHOTO_VER = "carphoto_ver";

	/**
	 * 车板信息 ，路径
	 */
	public static final String CARPHOTO_PATH = "carphotopath";

	/**
	 * 身份证 正面 照片
	 */
	public static final String IDFRONT_PATH = "idfrontpath";
	/**
	 * 身份证 反面 照片
	 */
	public static final String IDBACK_PATH = "idbackpath";

	/**
	 * 驾驶证  照片
	 */
	public static final String DRLIC_PATH = "drlicpath";

	/**
	 * 行驶证 照片
	 */
	public static final String CRFRONT_PATH = "crfrontpath";

	/**
	 * 行驶证副本 照片
	 */
	public static final String CRBACK_PATH = "crbackpath";

	/**
	 * These continue the FORRESULT request-code series below (1001–1012, then 1015), and no two
	 * request codes in this class share a value.
	 */
	public static final int FORRESULT_OCR_IDFRONT = 1013;
	public static final int FORRESULT_OCR_IDBACK = 1014;

	/**
	 * 第一次上传   驾驶证上传全部信息使用,上传图片和匹配ocr数据
	 */
	public static final String TYPE_FIRSTUPLOAD = "firstupload";
	/**
	 * 重新上传,用于上传失败后重新上传文件所使用
	 */
	public static final String TYPE_REUPLOAD = "reupload";

	/**
	 * 没有通过认证
	 */
	public static final int STATUS_NOPASS = -1;
	/**
	 * 未经认证
	 */
	public static final int STATUS_UNAUTHERIZED = 0;
	/**
	 * 认证审核中
	 */
	public static final int STATUS_AWAITINGREVIEW = 1;
	/**
	 * 通过认证
	 */
	public static final int STATUS_AUTHENTICATED = 2;
	/**
	 * 认证已过期
	 */
	public static final int STATUS_OVERDUE = 3;

	/**
	 * 请求身份证信息
	 */
	public static final int TYPE_REQIDINFO = 1;
	/**
	 * 请求车辆信息
	 */
	public static final int TYPE_REQVEHINFO = 2;

	/**
	 * 身份证审核未通过
	 */
	public static final String STR_TIP_NOPASS = "您的身份认证申请未通过";
	/**
	 * 身份证正在审核
	 */
	public static final String STR_TIP_INAUTH = "您的认证申请正在审核中,请耐心等待审核结果";
	/**
	 * 身份证已经审核
	 */
	public static final String STR_TIP_ISAUTH = "您已通过认证,如需修改认证信息,请联系客服:400-000-0000";
	/**
	 * 身份未审核,未上传
	 */
	public static final String STR_TIP_UNAUTH = "请提供真实的信息和清晰的照片,以便通过认证";
	/**
	 * 提示身份证已过期
	 */
	public static final String STR_TIP_OVERDUE = "您的认证已过期,请重新认证";
	/**
	 * 提示身份证快要过期
	 */
	public static final String STR_TIP_ALMOST_OVERDUE = "您的证件快过期了，请更换新证件后重新认证";
	/**
	 * 提示驾驶证换成单页
	 */
	public static final String STR_TIP_LOST_DRIVERLIC = "为了保障您的权益，请补传驾驶证副页";

	/**
	 * This is not a compile-time constant: it is computed when the class is initialised, by
	 * appending a fixed folder name to the external storage root as reported at that moment.
	 */
	public static final String SN_PATH = Environment
			.getExternalStorageDirectory().toString() + "/AndroidWT";

	/**
	 * goWenTongCamera sends this to the scan activity under the INTENT_DEVCODE key.
	 */
	public static final String OCRAUTH_CODE = "YOUR_OCR_DEVCODE";
	/**
	 * 身份证反面
	 */
	public static final int FORRESULT_IDCARD_BACK = 1002;
	/**
	 * 身份证正面
	 */
	public static final int FORRESULT_IDCARD_FRONT = 1001;
	/**
	 * 头像
	 */
	public static final int FORRESULT_AVATAR = 1003;
	/**
	 * 驾驶证正面
	 */
	public static final int FORRESULT_DRIVERLICENSE_FRONT = 1004;
	/**
	 * 驾驶证反面
	 */
	public static final int FORRESULT_DRIVERLICENSE_BACK = 1005;
	/**
	 * 行驶证照片
	 */
	public static final int FORRESULT_CARPHOTO = 1006;
	/**
	 * 行驶证正面
	 */
	public static final int FORRESULT_CARLICENSE_FRONT = 1007;
	/**
	 * 行驶证反面
	 */
	public static final int FORRESULT_CARLICENSE_BACK = 1008;
	/**
	 * 行驶证车牌号码
	 */
	public static final int FORRESULT_CARNUM = 1009;
	/**
	 * 行驶证车辆类型
	 */
	public static final int FORRESULT_CARTYPE = 1010;
	/**
	 * 行驶证车辆长度
	 */
	public static final int FORRESULT_CARLENGTH = 1011;
	/**
	 * 行驶证额定载重
	 */
	public static final int FORRESULT_CARLOAD = 1012;

	/**
	 * These are handler message codes 110–113, for refreshing data, stopping and showing progress,
	 * and reporting a successful request.
	 */
	public static final int MSG_REFRESH_DATA = 110;
	public static final int MSG_STOP_PROGRESS = 111;
	public static final int MSG_SHOW_PROGRESS = 112;
	public static final int MSG_REQUEST_SUCCESS = 113;

	/**
	 * 提交成功  并关闭FANHUI
	 */
	public static final int FORRESULT_FINISH = 1015;

	/**
	 * 文通所用
	 */
	public static final String RECOGRESULT = "recogResult";

	/**
	 * Upload states start at 1, so an uninitialised int of 0 matches none of them.
	 */
	public static final int UPLOAD_PROGRESS_SUCCESS = 1;
	public static final int UPLOAD_PROGRESS_FAIL = 2;
	public static final int UPLOAD_PROGRESS_ING = 3;

	/*上传照片的广播名称*/
	public static final String BROADCAST_NAME_IDINFO = "com.cyvonia.kzwlg.driverclient.service.UPLOAD_IDENTITY_PIC";
	public static final String BROADCAST_NAME_CRINFO = "com.cyvonia.kzwlg.driverclient.service.UPLOAD_VEHICLE_PIC";
	public static final String BROADCAST_UPLOAD_PARAM = "broadcast_upload_param";

	/**
	 * These are intent extra keys for the OCR scan screen's input and result. INTENT_DEVCODE is
	 * the one goWenTongCamera sets.
	 */
	public static final String INTENT_CUT = "cut";
	public static final String INTENT_ISCUT = "iscut";
	public static final String INTENT_NMAINID = "nMainID";
	public static final String INTENT_DEVCODE = "devcode";
	public static final String INTENT_FROM_OCR = "fromocr";
	public static final String INTENT_ISOCR_SUCCESS = "isOcrSuccess";
	public static final String INTENT_PATH = "path";

	/**
	 * doTakePhoto prepends this to capture file names, followed by the current millisecond clock
	 * value.
	 */
	public static final String PREFIX_AUTH = "auth_";


	public static final String AVATAR_PATH = "avatarpath";
	public static final String BROADCAST_UPLOAD_STATUS = "broadcast_upload_status";
}
