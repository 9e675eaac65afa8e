/*
 * Caches friend profiles (driver and enterprise details) in the users table, one row per chat
 * username. Every write goes through toValues and SQLite replace, so saving a username that is
 * already stored rewrites its whole row. Every read goes through the private getUser, which the
 * list and name lookups call once per username, each as its own query. Saves skip a null user or
 * an empty username, and an empty username reads back as not found.
 */
package com.cyvonia.kzwlg.driverclient.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.chat.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友资料的本地缓存(从服务器获取的司机、企业信息)，以聊天用户名为键
 */
public class UserDao {
	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_HEADER = "header";
	public static final String COLUMN_NAME_TELEPHONE = "telephone";
	public static final String COLUMN_NAME_TYPE = "type";
	public static final String COLUMN_NAME_VERSION = "version";
	public static final String COLUMN_NAME_PLATENO = "plateno";
	public static final String COLUMN_NAME_IDENTITYSTATE = "identitystate";
	public static final String COLUMN_NAME_DRIVERLICSTATE = "driverlicstate";
	public static final String COLUMN_NAME_VEHICLELICSTATE = "vehiclelicstate";
	public static final String COLUMN_NAME_CORPORATION = "corporation";
	public static final String COLUMN_NAME_ENTYPE = "entype";
	public static final String COLUMN_NAME_ADDRESS = "address";
	public static final String COLUMN_NAME_CERTIFICATESTATE = "certificatestate";
	public static final String COLUMN_NAME_AVATAR_URL = "avatar_url";
	public static final String COLUMN_NAME_FID = "fid";
	public static final String COLUMN_NAME_STAFF_NAME = "staff_name";
	public static final String COLUMN_NAME_STAFF_ID = "staff_id";
	public static final String COLUMN_NAME_STAFF_TEL = "staff_tel";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = new DbOpenHelper(context);
	}

	/**
	 * 保存一个用户(已有则更新)
	 */
	public void saveUserInfo(User user) {
		// A null user or an empty username returns without touching the database, because the
		// username is the primary key of the row.
		if (user == null || TextUtils.isEmpty(user.getUsername())) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// replace removes any row with the same username and inserts the new one. Fields that are
		// null in the passed user are therefore stored as null rather than keeping their earlier
		// values.
		db.replace(TABLE_NAME, null, toValues(user));
	}

	/**
	 * 批量保存用户
	 */
	public void saveUserInfoList(List<User> userList) {
		if (userList == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Running the batch as one transaction commits all rows together. If anything inside the
		// loop throws, setTransactionSuccessful is skipped and endTransaction rolls back the whole
		// batch.
		db.beginTransaction();
		try {
			for (User user : userList) {
				// Null entries and entries with an empty username are skipped one by one, so they
				// do not stop the rest of the list from being saved.
				if (user != null && !TextUtils.isEmpty(user.getUsername())) {
					db.replace(TABLE_NAME, null, toValues(user));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除一个用户
	 */
	public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?", new String[] { username });
	}

	/**
	 * 取出列表中各用户已保存的资料，没有保存的不返回
	 */
	public List<User> getUserInfoList(List<User> userList) {
		// Returns only the users that have a stored row, in input order, so the result can be
		// shorter than the input. For example, three users of whom one was never saved give a
		// two-element list.
		List<User> result = new ArrayList<User>();
		if (userList == null) {
			return result;
		}
		for (User user : userList) {
			User saved = getUser(user.getUsername());
			if (saved != null) {
				result.add(saved);
			}
		}
		return result;
	}

	/**
	 * 群成员资料：已保存的用户资料，没有保存的只有用户名(名字显示为用户名)
	 */
	public List<User> getGroupMemberList(List<String> usernames) {
		List<User> result = new ArrayList<User>();
		// Produces exactly one result per input username, in input order and including duplicates.
		// For example, an unsaved "abc" yields User("abc") whose name is also "abc", so it can be
		// displayed the same way as a saved user.
		for (String username : usernames) {
			User user = getUser(username);
			if (user == null) {
				user = new User(username);
				user.setName(username);
			}
			result.add(user);
		}
		return result;
	}

	/**
	 * 用户的姓名，没有保存时为用户名
	 */
	public String getRealName(String username) {
		User user = getUser(username);
		// Falls back to the username both when no row exists and when the stored name is null or
		// empty.
		if (user == null || TextUtils.isEmpty(user.getName())) {
			return username;
		}
		return user.getName();
	}

	private User getUser(String username) {
		// A null or empty username returns null without running a query, which the callers treat
		// the same as a username that was never saved.
		if (TextUtils.isEmpty(username)) {
			return null;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The lookup is on the primary key, so it matches at most one row and only the first row
		// is ever read.
		Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_ID + " = ?", new String[] { username },
				null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			User user = new User(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID)));
			user.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME)));
			user.setNick(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK)));
			user.setHeader(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_HEADER)));
			user.setTelephone(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TELEPHONE)));
			user.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_TYPE)));
			user.setVersion(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_VERSION)));
			user.setPlateno(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PLATENO)));
			user.setIdentitystate(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_IDENTITYSTATE)));
			user.setDriverlicstate(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_DRIVERLICSTATE)));
			user.setVehiclelicstate(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_VEHICLELICSTATE)));
			user.setCorporation(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CORPORATION)));
			user.setEntype(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ENTYPE)));
			user.setAddress(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDRESS)));
			user.setCertificatestate(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_CERTIFICATESTATE)));
			user.setAvatarUrl(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR_URL)));
			user.setFid(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FID)));
			user.setStaffName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STAFF_NAME)));
			user.setStaffId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STAFF_ID)));
			user.setStaffTel(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STAFF_TEL)));
			return user;
		} finally {
			// The finally block closes the cursor on both the not-found return and the normal
			// return.
			cursor.close();
		}
	}

	private ContentValues toValues(User user) {
		ContentValues values = new ContentValues();
		// The columns written here must stay in step with the CREATE TABLE statement in
		// DbOpenHelper and with the reads in getUser. A field added in only one of the three
		// places is either dropped on save or never read back.
		values.put(COLUMN_NAME_ID, user.getUsername());
		values.put(COLUMN_NAME_NAME, user.getName());
		values.put(COLUMN_NAME_NICK, user.getNick());
		values.put(COLUMN_NAME_HEADER, user.getHeader());
		values.put(COLUMN_NAME_TELEPHONE, user.getTelephone());
		values.put(COLUMN_NAME_TYPE, user.getType());
		values.put(COLUMN_NAME_VERSION, user.getVersion());
		values.put(COLUMN_NAME_PLATENO, user.getPlateno());
		values.put(COLUMN_NAME_IDENTITYSTATE, user.getIdentitystate());
		values.put(COLUMN_NAME_DRIVERLICSTATE, user.getDriverlicstate());
		values.put(COLUMN_NAME_VEHICLELICSTATE, user.getVehiclelicstate());
		values.put(COLUMN_NAME_CORPORATION, user.getCorporation());
		values.put(COLUMN_NAME_ENTYPE, user.getEntype());
		values.put(COLUMN_NAME_ADDRESS, user.getAddress());
		values.put(COLUMN_NAME_CERTIFICATESTATE, user.getCertificatestate());
		values.put(COLUMN_NAME_AVATAR_URL, user.getAvatarUrl());
		values.put(COLUMN_NAME_FID, user.getFid());
		values.put(COLUMN_NAME_STAFF_NAME, user.getStaffName());
		values.put(COLUMN_NAME_STAFF_ID, user.getStaffId());
		values.put(COLUMN_NAME_STAFF_TEL, user.getStaffTel());
		return values;
	}
}
