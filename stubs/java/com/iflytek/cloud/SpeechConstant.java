/*
 * Stand-in for the iflytek speech SDK's parameter names (com.iflytek.cloud.SpeechConstant), as the
 * app sets them on the synthesizer.
 */
package com.iflytek.cloud;

public class SpeechConstant {
	/** 音量 0-100 */
	public static final String VOLUME = "volume";
	/** 发音人 */
	public static final String VOICE_NAME = "voice_name";
	/** 语速 0-100 */
	public static final String SPEED = "speed";
	/** 音调 0-100 */
	public static final String PITCH = "pitch";
}
