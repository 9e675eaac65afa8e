/*
 * Stand-in for the iflytek speech SDK's error (com.iflytek.cloud.SpeechError): code and text of a
 * failed synthesis.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int mErrorCode;
	private final String mDescription;

	public SpeechError(int errorCode, String description) {
		super(description);
		mErrorCode = errorCode;
		mDescription = description;
	}

	/** 错误描述；withCode时带错误码 */
	public String getPlainDescription(boolean withCode) {
		return withCode ? mDescription + "（错误码:" + mErrorCode + "）" : mDescription;
	}
}
