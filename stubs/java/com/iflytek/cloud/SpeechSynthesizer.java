/*
 * Stand-in for the iflytek speech service's synthesizer (com.iflytek.cloud.SpeechSynthesizer): no
 * speech engine or cloud is here, so it speaks nothing. startSpeaking reports begin, full progress
 * and completion to the listener on the main thread, later, or completion with an error for an empty
 * text or a destroyed synthesizer. It keeps the parameters set and the last text it was given
 * (getLastText, for tests).
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
	private static final String TAG = "SpeechSynthesizer";
	/** 合成文本为空 */
	private static final int ERROR_EMPTY_TEXT = 1;
	/** 合成对象已销毁 */
	private static final int ERROR_DESTROYED = 2;

	private static String sLastText;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> mParams = new HashMap<String, String>();
	private boolean mDestroyed;

	private SpeechSynthesizer() {
	}

	/** 创建合成对象；listener非空时告知初始化结果 */
	public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			listener.onInit(0);
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		if (key == null) {
			return false;
		}
		mParams.put(key, value);
		return true;
	}

	/** 开始合成播放；0：已开始 */
	public int startSpeaking(final String text, final SynthesizerListener listener) {
		final int error = mDestroyed ? ERROR_DESTROYED : TextUtils.isEmpty(text) ? ERROR_EMPTY_TEXT : 0;
		if (error == 0) {
			sLastText = text;
			Log.i(TAG, "播报(" + mParams.get(SpeechConstant.VOICE_NAME) + "): " + text);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (error == ERROR_DESTROYED) {
					listener.onCompleted(new SpeechError(error, "合成对象已销毁"));
				} else if (error == ERROR_EMPTY_TEXT) {
					listener.onCompleted(new SpeechError(error, "合成文本为空"));
				} else {
					listener.onSpeakBegin();
					listener.onSpeakProgress(100, 0, text.length());
					listener.onCompleted(null);
				}
			}
		});
		return error;
	}

	public boolean destroy() {
		mDestroyed = true;
		return true;
	}

	/** The last text a synthesizer of this process was asked to speak, null before any. */
	public static String getLastText() {
		return sLastText;
	}
}
