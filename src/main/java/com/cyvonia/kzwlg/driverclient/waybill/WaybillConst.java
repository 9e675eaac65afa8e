/*
 * Shared constants for waybill screens: client-side status codes, request filter codes, fragment
 * type indices, image name prefixes and empty-result texts. It also holds price types, activity
 * request codes and Handler message codes. Codes within each group must stay distinct from one
 * another, because callers compare them by value, for example in switch statements.
 */
package com.cyvonia.kzwlg.driverclient.waybill;

/**
 * @ClassName: WaybillConst
 * @Description: 运单相关常量定义
 */
public class WaybillConst {
	//client端状态
	//填写车辆信息
	public static final int  STATUS_UNCONFIRM_INFO=10;
	//确认发货
	public static final int STATUS_UNSHIPMENT= 11;
	//运输中
	public static final int STATUS_INSHIPMENT = 12;
	//待确认到货
	public static final int STATUS_UNCONFIRM_ARRIVE = 13;
	//完成
	public static final int STATUS_COMPLETE = 14;
	//未支付
	public static final int STATUS_UNPAY= 15;
	//待确认结算
	public static final int STATUS_UNSETTLE = 16;
	//结算中
	public static final int STATUS_PAYING = 18;
	//待结算
	public static final int STATUS_SETTLEING = 20;
	//取消
	public static final int STATUS_CANCELED = -1;

	//运输
	public static final int REQUEST_TRANSPORTING = 4;

	//完成
	public static final int REQUEST_COMPLETE = 3;
	//取消
	public static final int REQUEST_CANCELED = -1;

	/**
	 * Indices 0 to 2 for the transporting, completed and cancelled fragment types.
	 */
	public static final int FRAGMENT_TYPE_TRANSPORTING=0;
	public static final int FRAGMENT_TYPE_COMPLETE=1;
	public static final int FRAGMENT_TYPE_CANCEL=2;

	//默认图片
	public static final String PREFIX_ARRIVAL = "arrival_";
	public static final String PREFIX_TRANSPORT ="transport_";
	public static final String PREFIX_COMPLAINT ="complaint_";

	//无数据的提示信息
	public static final String TVMSG_NORECORD = "无相关信息";
	/**
	 * Texts shown when a query returns no records or fails.
	 */
	public static final String TVMSG_ERROR = "对不起，没有查到相关信息";
	//intent
	public static final String INTENT_ACTION = "intent_action";
	//价格类型
	public static final int PRICE_TYPE_CAR = 0;
	/**
	 * Price type codes 0 to 3, for pricing per car, per unit, per ton and per cube.
	 */
	public static final int PRICE_TYPE_UNIT = 1;
	public static final int PRICE_TYPE_TON = 2;
	public static final int PRICE_TYPE_CUBE = 3;

	//运输中Activity回传结果code
	/**任务：运输刷新图片，运输中 -->确认发货*/
	public static final int FORRESULT_RELOADPIC = 1010;
	/**任务：运输中 -->扫码装货 */
	public static final int FORRESULT_SHIPMENT = 1009;
	/**任务：运输中 -->确认到货*/
	public static final int FORRESULT_FINISH = 1002;
	/**任务：运输中 -->取消 + 完成 -->取消*/
	public static final int FORRESULT_CANCEL = 1001;
	/**任务：完成 -->评价*/
	public static final int FORRESULT_EVALUATE = 1005;
	/**任务：完成 -->查看*/
	public static final int FORRESULT_DETAIL = 1006;
	/**任务：完成 -->投诉*/
	public static final int FORRESULT_COMPLAINT = 1007;
	/**任务：完成 -->理赔*/
	public static final int FORRESULT_CLAIM = 1008;
	/**任务：完成 -->投保*/
	public static final int FORRESULT_INSURANCE = 1012;
	//handler信息
	public static final int MSG_REFRESH_DATA = 0x6e;
	/**
	 * Message codes run consecutively from 0x6e to 0x75 (110 to 117), then 0x78 (120).
	 * CancelActivity's Handler switches on MSG_STOP_PROGRESS and MSG_CANCEL_SUCCESS, so a new code
	 * must not reuse one of these values.
	 */
	public static final int MSG_STOP_PROGRESS = 0x6f;
	public static final int MSG_SHOW_PROGRESS = 0x70;
	public static final int MSG_CANCEL_SUCCESS = 0x71;
	public static final int MSG_FINISH_SUCCESS = 0x72;
	public static final int MSG_FINISH_LOC_ERR = 0x73;
	public static final int MSG_GETWAYBILLBYID_SUCCESS = 0x74;
	public static final int MSG_COMPLANT_SUCCESS = 0x75;
	public static final int MSG_TRANSPORT_SUCCESS = 0x78;

}
