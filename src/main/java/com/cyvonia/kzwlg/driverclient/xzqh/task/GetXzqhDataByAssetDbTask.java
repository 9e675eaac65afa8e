/*
 * Writes the bundled raw database resource over whatever file is at the DB_XZQH database path. It
 * then opens the copy read-only and reads the version number from the first row of the version
 * table. The number is logged and stored on the application object.
 */
package com.cyvonia.kzwlg.driverclient.xzqh.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.xzqh.db.DBXzqhHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从安装包自带的行政区划数据库初始化本地数据库：拷贝 res/raw 下的数据库文件为 jqdb_xzqh，
 * 并把其中版本表记录的数据版本号保存为行政区划数据版本，之后由增量接口更新。
 * 结果由调用者发给 handler。
 */
public class GetXzqhDataByAssetDbTask {
	private Context mContext;
	private Handler mHandler;

	public GetXzqhDataByAssetDbTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 拷贝数据库，保存数据版本号
	 */
	public void copyDataBase() throws IOException {
		File dbFile = mContext.getDatabasePath(DBXzqhHelper.DB_XZQH);
		// Creates the databases directory, which may not exist before any database has been
		// opened.
		dbFile.getParentFile().mkdirs();
		InputStream in = mContext.getResources().openRawResource(R.raw.jqdb_xzqh_1418696499253);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of stream, so the copy ends on the first non-positive count.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}

		// Stays 0 when the version table has no rows.
		long version = 0;
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor cursor = db.query(DBXzqhHelper.TABLE_VERSION, new String[] { DBXzqhHelper.F_VERSION_NUMBER },
					null, null, null, null, null);
			if (cursor.moveToFirst()) {
				version = cursor.getLong(0);
			}
			cursor.close();
		} finally {
			db.close();
		}
		// The application context is cast to SJYZApp to store the version; any other application
		// class would throw ClassCastException.
		SJYZLog.v("GetXzqhDataByAssetDb", "行政区划数据版本号：" + version);
		((SJYZApp) mContext.getApplicationContext()).setXzqhDataVersion(version);
	}
}
