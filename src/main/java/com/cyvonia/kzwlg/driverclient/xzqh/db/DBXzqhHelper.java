/*
 * Opens the SQLite database jqdb_xzqh at schema version 1. On first creation it makes a version
 * table with a unique key column and an int number column. The xzqh data table is not made here;
 * DBXzqhSQLExecute creates it itself.
 */
package com.cyvonia.kzwlg.driverclient.xzqh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建数据库
 */
public class DBXzqhHelper extends SQLiteOpenHelper {
    public final static String DB_XZQH = "jqdb_xzqh";// 数据库名

    //版本表字段
    public final static String TABLE_VERSION = "version"; // 版本表
    public final static String F_VERSION_KEY = "v_name"; // 版本字段存储区域
    public final static String F_VERSION_NUMBER = "v_number";// 版本字段存储值

    private final static int VERSION = 1;// 版本

    //构造函数
    public DBXzqhHelper(Context context, SQLiteDatabase.CursorFactory factory)
    {
        // The file is opened only on the first getWritableDatabase or getReadableDatabase call,
        // and onCreate runs at that point.
        super(context, DB_XZQH, factory, VERSION);
    }

    public DBXzqhHelper(Context context) {
        this(context, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建“版本表”
        db.execSQL("create table "
                + TABLE_VERSION
                + "("
                + F_VERSION_KEY
                + " varchar(" + 1 + ") unique,"
                + F_VERSION_NUMBER + " int)");
    }

    // 数据库版本更新
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
    }
}
