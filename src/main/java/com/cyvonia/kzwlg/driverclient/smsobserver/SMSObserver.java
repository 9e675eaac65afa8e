/*
 * Watches the SMS store and, on each change, scans received messages with ids above MAX_ID for one
 * that holds the marker text and a 4- or 6-digit code, posting it as a MessageItem to the handler.
 * MAX_ID is static, so all observer instances share one high-water mark.
 */
package com.cyvonia.kzwlg.driverclient.smsobserver;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content Observer类，监听数据库短信表内容的变更
 * 
 * 
 */
public class SMSObserver extends ContentObserver {

	public final static String TAG = "respone SMSObserver";

	// For SMS table columns
	private final static int COLUMN_INDEX_ID = 0;
	/**
	 * Indexes follow PROJECTION order, so protocol, its eighth entry, is index 7.
	 */
	private final static int COLUMN_INDEX_TYPE = 1;
	private final static int COLUMN_INDEX_PHONE = 2;
	private final static int COLUMN_INDEX_BODY = 3;
	private final static int COLUMN_INDEX_PROTOCOL = 7;

	private final static String[] PROJECTION = new String[] { "_id",
			"type", "address", "body", "date", "thread_id", "read",
			"protocol" };

	/**
	 * With MAX_ID 0 this formats to "_id > 0 and (type = 1)".
	 */
	private final static String SELECTION = "_id > %s and (type = 1)";

	// 查询条目最大数
	private final static int MAX_NUMS = 10;

	private static int MAX_ID = 0;

	private ContentResolver mResolver;
	private Handler mHandler;

	public SMSObserver(ContentResolver resolver, Handler handler) {
		super(handler);
		mResolver = resolver;
		mHandler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = mResolver.query(SMS.CONTENT_URI, PROJECTION,
					String.format(SELECTION, MAX_ID), null, null);
		} catch (SecurityException e) {
			// Without SMS read permission the query throws and this change is ignored.
			return;
		}
		SJYZLog.i(TAG, "onChange : " + selfChange + "; " + MAX_ID + "; "
				+ String.format(SELECTION, MAX_ID));
		int iter = 0;
		boolean isDone = false;
		// Once isDone is set, the condition short-circuits and moveToNext is skipped, so the next
		// pass rereads the matched row.
		while (cursor != null && (isDone || cursor.moveToNext())) {
			int id = cursor.getInt(COLUMN_INDEX_ID);

			int type = cursor.getInt(COLUMN_INDEX_TYPE);
			String phone = cursor.getString(COLUMN_INDEX_PHONE);
			String body = cursor.getString(COLUMN_INDEX_BODY);
			int protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);

			// Runs on the pass after a matching message was sent. It records that row's id, unless
			// a newer row's id is already recorded, and stops.
			if (isDone) {
				MAX_ID = Math.max(MAX_ID, id);
				cursor.close();
				return;
			}
			if (protocol == 0 && body != null && body.contains("司机驿站")
					&& getVerifyNum(body).trim().length() >= 4) {
				isDone = true;
				MessageItem item = new MessageItem();
				item.setId(id);
				item.setType(type);
				item.setPhone(phone);
				item.setBody(body);
				item.setProtocol(protocol);
				Message message = new Message();
				message.obj = item;
				mHandler.sendMessage(message);
			} else if (id > MAX_ID) {
				MAX_ID = id;
			}
			// iter is checked before it is incremented, so at most 12 rows are read per call: the
			// twelfth has iter 11, which is above MAX_NUMS.
			if (iter > SMSObserver.MAX_NUMS) {
				break;
			}
			iter++;
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 获取短信中的验证码，优先取6位数字，其次取4位数字
	 */
	public static String getVerifyNum(String msgContent) {
		String pattern_6 = "\\d{6}";
		Pattern p_6 = Pattern.compile(pattern_6);
		Matcher m_6 = p_6.matcher(msgContent);
		String verifyCode = "";
		// For "a 1234567" this gives "123456"; for "a 12345" the four-digit search gives "1234";
		// with no four-digit run the result is "".
		if (m_6.find()) {
			verifyCode = m_6.group(0);
		} else {
			String pattern_4 = "\\d{4}";
			Pattern p_4 = Pattern.compile(pattern_4);
			Matcher m_4 = p_4.matcher(msgContent);
			verifyCode = m_4.find() ? m_4.group(0) : "";
		}
		return verifyCode;
	}
}
