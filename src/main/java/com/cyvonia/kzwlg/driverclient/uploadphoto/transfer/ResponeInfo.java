package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

/**
 * 传输失败时服务器的响应信息
 */
public class ResponeInfo {
	/** HTTP状态码 */
	private int statusCode;
	/** 服务器返回的错误码 */
	private String code;
	/** 服务器返回的错误信息 */
	private String message;

	public ResponeInfo(int statusCode, String code, String message) {
		this.statusCode = statusCode;
		this.code = code;
		this.message = message;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
