/*
 * Reads voice name, speed, volume and pitch once at construction from the voiceset preferences,
 * then speaks text through the iFlytek SpeechSynthesizer using those settings. Each textToSpeech
 * call creates a synthesizer and overwrites player, so textdestory releases only the most recent
 * one. splitText cuts long text into pieces of at most 500 characters.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文字转语音
 *
 */
public class TextToSpeechUtil {
	private SpeechSynthesizer player;
	private String name;        //发音人
	private int speed;        //语速
	private int volume;        //音量
	private int pitch;        //音调
	private SharedPreferences Voice;
	private Context context;

	public TextToSpeechUtil(Context mContext) {
		context = mContext;
		//配置语音参数信息
		Voice = context.getSharedPreferences("voiceset", Context.MODE_PRIVATE);
		name = Voice.getString("name", "xiaoyan");
		// These values are stored as strings and default to 50 when missing; a non-numeric stored
		// value makes parseInt throw NumberFormatException.
		speed = Integer.parseInt(Voice.getString("speed", "50"));
		volume = Integer.parseInt(Voice.getString("volume", "50"));
		pitch = Integer.parseInt(Voice.getString("pitch", "50"));
	}

	public void textToSpeech(String mSpeechData) {
		player = SpeechSynthesizer.createSynthesizer(context, null);
		player.setParameter(SpeechConstant.VOLUME, Integer.toString(volume));//设置音量
		player.setParameter(SpeechConstant.VOICE_NAME, name);//指定发音人
		player.setParameter(SpeechConstant.SPEED, Integer.toString(speed));//设定合成音频的语速
		player.setParameter(SpeechConstant.PITCH, Integer.toString(pitch)); // 设置合成音调
		player.startSpeaking(mSpeechData, mSpeechListener);
	}

	public void textdestory() {
		// The null check covers textdestory being called before any textToSpeech.
		if (null != player) {
			player.destroy();
		}
	}

	/**
	 * Only onCompleted acts: a non-null error is logged, and a null error means playback finished.
	 */
	private SynthesizerListener mSpeechListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,
				String info) {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error != null) {
				SJYZLog.e("语音播报错误", error.getPlainDescription(true));
			}
		}

		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}
	};

	public List<String> splitText(String response) {
		List<String> soundContent = new ArrayList<String>();
		// Arrays.asList returns a fixed-size list backed by the array, so add or remove on the
		// result throws UnsupportedOperationException.
		soundContent = Arrays.asList(split(response, 500));
		return soundContent;
	}

	/**
	 * Cuts msg into consecutive pieces of num characters, with a shorter last piece. For example,
	 * length 1201 with num 500 gives count 2, raised to 3, and pieces of 500, 500 and 201. A msg
	 * no longer than num, including an empty one, comes back as a single element, and a null msg
	 * throws NullPointerException.
	 */
	public static String[] split(String msg, int num) {
		int len = msg.length();
		String[] result = null;
		if (len <= num) {
			result = new String[]{msg};
		} else {
			// number of chunks of size num, rounded up
			int count = len / num;
			if (len > num * count) {
				count++;
			}
			result = new String[count];
			int from = 0;
			for (int i = 0; i < count; i++) {
				if (i == count - 1) {
					// Reassigning num for the last piece makes it end exactly at the end of msg.
					num = len - from;
				}
				result[i] = msg.substring(from, from + num);
				from += num;
			}
		}

		return result;
	}
}
