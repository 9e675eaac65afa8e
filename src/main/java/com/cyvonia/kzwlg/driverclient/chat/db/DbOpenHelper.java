/*
 * Defines the chat SQLite database, hxchat.db, which holds two tables: cached user profiles keyed
 * by chat username, and friend-request messages with an auto-increment id. UserDao and
 * InviteMessgeDao each construct their own helper and run their queries against the tables created
 * here. Every column name is taken from those DAO constants, so renaming a constant also changes
 * the schema. Both tables are created together when the database file is first opened.
 */
package com.cyvonia.kzwlg.driverclient.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天本地数据库：好友资料表和好友申请表
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "hxchat.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The username column is the TEXT PRIMARY KEY. That is what lets UserDao's replace calls
	 * overwrite an existing row for the same user instead of adding a second one.
	 */
	private static final String USER_TABLE_CREATE = "CREATE TABLE " + UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ UserDao.COLUMN_NAME_NAME + " TEXT, "
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_NAME_HEADER + " TEXT, "
			+ UserDao.COLUMN_NAME_TELEPHONE + " TEXT, "
			+ UserDao.COLUMN_NAME_TYPE + " INTEGER, "
			+ UserDao.COLUMN_NAME_VERSION + " INTEGER, "
			+ UserDao.COLUMN_NAME_PLATENO + " TEXT, "
			+ UserDao.COLUMN_NAME_IDENTITYSTATE + " INTEGER, "
			+ UserDao.COLUMN_NAME_DRIVERLICSTATE + " INTEGER, "
			+ UserDao.COLUMN_NAME_VEHICLELICSTATE + " INTEGER, "
			+ UserDao.COLUMN_NAME_CORPORATION + " TEXT, "
			+ UserDao.COLUMN_NAME_ENTYPE + " INTEGER, "
			+ UserDao.COLUMN_NAME_ADDRESS + " TEXT, "
			+ UserDao.COLUMN_NAME_CERTIFICATESTATE + " INTEGER, "
			+ UserDao.COLUMN_NAME_AVATAR_URL + " TEXT, "
			+ UserDao.COLUMN_NAME_FID + " TEXT, "
			+ UserDao.COLUMN_NAME_STAFF_NAME + " TEXT, "
			+ UserDao.COLUMN_NAME_STAFF_ID + " TEXT, "
			+ UserDao.COLUMN_NAME_STAFF_TEL + " TEXT);";

	/**
	 * The id is INTEGER PRIMARY KEY AUTOINCREMENT. Its value is what InviteMessgeDao.saveMessage
	 * hands back and what updateMessage matches on.
	 */
	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ InviteMessgeDao.TABLE_NAME + " ("
			+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
			+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER);";

	public DbOpenHelper(Context context) {
		// The application context is taken from whatever context is passed in, so the helper keeps
		// no reference to a short-lived Activity.
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USER_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
