/*
 * Receives the messages SMSObserver posts, takes the verification code out of each message body
 * again and hands it to the listener given at construction.
 */
package com.cyvonia.kzwlg.driverclient.smsobserver;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

/**
 * 
 * 处理相应的消息
 * 
 * 
 */
public class SMSHandler extends Handler {

	public final static String TAG = "respone SMSHandler";
	private ReceiveVerifyMsgListener listener;

	public SMSHandler(Context context, ReceiveVerifyMsgListener listener) {
		this.listener = listener;
	}

	/**
	 * 回调监听接口
	 * 
	 * 
	 */
	public interface ReceiveVerifyMsgListener {
		public void onReceiveMsg(String verifyCode);
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be a MessageItem; any other message posted to this handler throws
		// ClassCastException here.
		MessageItem item = (MessageItem) msg.obj;

		listener.onReceiveMsg(SMSObserver.getVerifyNum(item.getBody()));
		SJYZLog.i(TAG, "delete sms item: " + item);
	}

}
