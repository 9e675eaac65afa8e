/*
 * Groups integer constants used by upload code: two message codes and a set of file-type codes.
 * The type codes are distinct but not contiguous (1, 2, 4, 5, 8–11, 20–22, 30), so compare against
 * the named constants, not ranges.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

public class FileUpLoadConst {

	public static final int MSG_NOTIFY_SUCCESS = 102;
	public static final int MSG_GETFILEURL_SUCCESS = 101;

	public static final int FILE_TYPE_AVATAR = 1;
	public static final int FILE_TYPE_DRIVINGLIC = 2;
	public static final int FILE_TYPE_DRIVINGLICBACK = 8;
	public static final int FILE_TYPE_IDFRONT = 4;
	public static final int FILE_TYPE_IDBACK = 5;
	public static final int FILE_TYPE_CARPHOTO = 9;
	public static final int FILE_TYPE_VEHICLE = 10;
	public static final int FILE_TYPE_VEHICLEBACK = 11;
	public static final int FILE_TYPE_RECEIPT = 20;
	public static final int FILE_TYPE_COMPLAIN = 21;
	public static final int FILE_TYPE_ARRIVE = 22;
	public static final int FILE_TYPE_LOOP_PLAY_PIC = 30;

}
