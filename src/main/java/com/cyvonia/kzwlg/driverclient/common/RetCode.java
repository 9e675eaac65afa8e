/*
 * Declares named int codes as public static final constants, grouped in separate ranges: 102–103,
 * 1001–1101, 2002–2006 and 3001. Paired names such as DEVICE_ERROR and DEVICE_ERROR_NEW hold
 * different numbers, so a check against one never matches the other.
 */
package com.cyvonia.kzwlg.driverclient.common;

public class RetCode {

	public static final int ClientProtocolException = 1001;

	public static final int ParseErr = 1002;

	public static final int IOEXCEPTION = 1003;

	public static final int NO_NETWORK = 1004;

	public static final int NO_RETCODE = 1005;
	public static final int NO_DESCRIPTION = 1007;
	public static final int CONNECTION_TIMEOUT = 1100;
	public static final int PARSE_EXCEPTION = 1101;

	public static final int DEVICE_ERROR = 102;

	public static final int NEED_FILL_INFO = 103;

	public static final int DEVICE_ERROR_NEW = 2002;
	public static final int NEED_FILL_INFO_NEW = 2005;
	public static final int ACCESS_DENIED = 2003;
	public static final int NOT_REGISTER = 2006;
	
	public static final int FINISH_WAYBILL_LOC_ERR = 3001;

}
