/*
 * An exception carrying an object key and a response info, whose toString prints the status code,
 * key, response code and message on separate lines.
 */
package com.cyvonia.kzwlg.driverclient.uploadphoto.transfer;

/**
 * OSS操作异常
 * 
 * 
 */
public class TransferException extends Exception {
	private static final long serialVersionUID = -2502034319749142113L;
	private String objectKey;
	private Exception exception;
	private ResponeInfo ossRespInfo;
	public TransferException(String objectKey, ResponeInfo ossResp) {
		this.objectKey = objectKey;
		this.ossRespInfo = ossResp;
	}
	
	@Override
	public String toString() {
		return "OSSException type: OSS_EXCEPTION" + " \n" + "statusCode: "
				+ ossRespInfo.getStatusCode() + "\n" + "objectKey: " + objectKey + "\n"
				+ "responseCode: " + ossRespInfo.getCode() + "\n"
				+ "responseMessage: " + ossRespInfo.getMessage() + "\n";
	}
	
	@Override
	public String getMessage() {
		// Defers to the wrapped exception when one is held; otherwise it returns the superclass
		// message, which is null since no message reaches super.
		return exception == null ? super.getMessage() : exception.getMessage();
	}
	
	@Override
	public void printStackTrace() {
		if (exception == null) {
			super.printStackTrace();
		} else {
			exception.printStackTrace();
		}
	}
}
