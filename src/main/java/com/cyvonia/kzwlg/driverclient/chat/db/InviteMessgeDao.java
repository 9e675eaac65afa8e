/*
 * Persists friend-request messages in the new_friends_msgs table. saveMessage inserts a row
 * stamped with the current time and writes the generated id back into the message. updateMessage
 * changes columns of one row by that id, getMessagesList reads every row newest first, and
 * deleteMessage drops the rows from one sender. Status is stored as the enum ordinal and read back
 * by indexing InviteMesageStatus.values(), so the order of the enum constants is part of the
 * stored data.
 */
package com.cyvonia.kzwlg.driverclient.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvonia.kzwlg.driverclient.chat.domain.InviteMessage;
import com.cyvonia.kzwlg.driverclient.chat.domain.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请消息(申请与通知)的本地保存
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	/**
	 * 保存一条申请消息，返回其记录id
	 */
	public int saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_REASON, message.getReason());
		// The status is stored as its position in the enum; for example, AGREED is stored as 3.
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		// The time is taken here when the row is saved, not from the message. It is the value
		// getMessagesList sorts on.
		values.put(COLUMN_NAME_TIME, System.currentTimeMillis());
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted, so in that case both
		// the message id and the return value become -1.
		int id = (int) db.insert(TABLE_NAME, null, values);
		message.setId(id);
		return id;
	}

	/**
	 * 更新一条消息(如状态)
	 */
	public void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only the columns present in the passed values change. For example, values holding only
		// status update that single column of the row whose id equals msgId.
		db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
	}

	/**
	 * 全部申请消息，新的在前
	 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_NAME_TIME + " DESC, "
				+ COLUMN_NAME_ID + " DESC");
		try {
			InviteMesageStatus[] statuses = InviteMesageStatus.values();
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
				msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
				msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
				// The stored integer is used directly as an index into values(); for example, a
				// stored 2 reads back as BEAGREED.
				msg.setStatus(statuses[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
				msgs.add(msg);
			}
		} finally {
			// The finally block closes the cursor even if reading a row throws, and the list
			// collected so far is then lost with the exception.
			cursor.close();
		}
		return msgs;
	}

	/**
	 * 删除某人的申请消息
	 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes every message whose username column equals from, not just the newest one.
		db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}
}
