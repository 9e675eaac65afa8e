/*
 * Shared constants for the insurance screens: intent action keys, Handler message codes 110 to
 * 120, and request codes 210 and 211 for activity results.
 */
package com.cyvonia.kzwlg.driverclient.insurance;

public class InsuranceConst {
	// intent action
	public final static String INTENT_ACTION = "intent_action";
	public final static String INTENT_FROM_CONFIRM_WAYBILL = "intent_from_confirm_waybill";

	public final static int MSG_REFRESH_DATA = 110;

	public final static int MSG_STOP_PROGRESS = 111;

	public final static int MSG_SHOW_PROGRESS = 112;

	public final static int MSG_POLICY_CONFIRM_SUCCESS = 113;

	public final static int MSG_PAY_SUCCESS = 114;
	
	public final static int MSG_SUCCESS = 120;

	/**
	 * Request codes passed to startActivityForResult, kept apart from the message codes above.
	 */
	public final static int FORRESULT_PAY = 210;
	
	public final static int FORRESULT_INSURANCE = 211;

}
