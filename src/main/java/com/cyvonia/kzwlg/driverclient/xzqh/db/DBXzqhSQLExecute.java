/*
 * Keeps the xzqh rows in an SQLite table and loads them into the application object. The
 * constructor creates the table through the helper's writable database if sqlite_master has no
 * entry for it, then closes that handle. updateXzqhData and deleteXzqhInfos change rows inside
 * transactions on the write handle. getAllXzqhInfo reads every row back in code order and
 * publishes several views to SJYZApp: a list, a code-keyed map, and per-type groups of
 * province-like rows. The read and write handles are opened lazily and kept until close.
 */
package com.cyvonia.kzwlg.driverclient.xzqh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfo;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfoSet;

import java.util.ArrayList;
import java.util.HashMap;

public class DBXzqhSQLExecute {
	private final static String TABLE_XZQH_DATA = "xzqhdata";

	private final static String F_CODE = "code";
	private final static String F_NAME = "name";
	private final static String F_SNAME = "sname";
	private final static String F_UNSELECTABLE = "unselectable";
	private final static String F_TYPE = "type";

	/**
	 * getAllXzqhInfo looks up column indexes by name, so this order need not match the table's.
	 */
	private final static String[] XZQH_DATA_ALL_FIELDS ={ F_CODE, F_NAME, F_SNAME, F_UNSELECTABLE, F_TYPE };
	
	private DBXzqhHelper helper = null;

	private SQLiteDatabase write = null;
	private SQLiteDatabase read = null;
	private SJYZApp mApp;

	private String mTable_xzqh_data;

	public DBXzqhSQLExecute(Context context,DBXzqhHelper helper)
	{
		mApp = ((SJYZApp) context.getApplicationContext());
		
		this.helper = helper;

		mTable_xzqh_data = TABLE_XZQH_DATA;

		initWrite();
		
		String SQL_end = ","; // 字段分隔符
		final String SQL_org_text = " varchar(20) ";// varchar字符
		final String SQL_org_number = " integer";// int字符,number

		boolean createTabels = false; // 第一次执行则创建表
		
		// xzqh_data表是否存在
		Cursor cursor = write.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='" + mTable_xzqh_data + "'", null);
		// count(*) always returns exactly one row, so column 0 reads 0 when the table is missing
		// and 1 when it exists.
		cursor.moveToNext(); // 游标移动到第一条
		int countTablesRS = cursor.getInt(0);
		if (countTablesRS == 0)
		{
			createTabels = true;
		}
		
		if (createTabels == true) {
			SJYZLog.v("table","xzqh_data");
			String tablesSQL = "create table " + mTable_xzqh_data + "(";
			tablesSQL += F_CODE + SQL_org_text + SQL_end;
			tablesSQL += F_NAME + SQL_org_text + SQL_end;
			tablesSQL += F_SNAME + SQL_org_text + SQL_end;
			// unselectable is stored as text: updateXzqhData writes "true" or "false", and
			// getAllXzqhInfo parses it back, reading any other text as false.
			tablesSQL += F_UNSELECTABLE + SQL_org_text + SQL_end;
			tablesSQL += F_TYPE + SQL_org_number;
			tablesSQL += ")";
		
			write.execSQL(tablesSQL);
		}
		
		cursor.close();
		// The write handle is closed here; later writes reopen it through initWrite.
		closeWrite();
	}

	public XzqhInfoSet getAllXzqhInfo()
	{
		initRead();
		// code is a varchar column, so ASC orders by string comparison, not by numeric value.
		Cursor xzqhCursor = read.query(mTable_xzqh_data, XZQH_DATA_ALL_FIELDS, null, null, null, null, F_CODE + " ASC");
		
		int indexCode = xzqhCursor.getColumnIndex(F_CODE);
		int indexName = xzqhCursor.getColumnIndex(F_NAME);
		int indexSname = xzqhCursor.getColumnIndex(F_SNAME);
		int indexUnselectable = xzqhCursor.getColumnIndex(F_UNSELECTABLE);
		int indexType = xzqhCursor.getColumnIndex(F_TYPE);

		XzqhInfoSet district_data = new XzqhInfoSet();
		XzqhInfoSet provinceList = new XzqhInfoSet();
		
		HashMap<String, XzqhInfo> xzqhMap = new HashMap<String, XzqhInfo>();// 行政区划Map
		ArrayList<XzqhInfoSet> xzqhProvinceSetList = new ArrayList<XzqhInfoSet>();//行政区划VEC

		ArrayList<Integer> xzqhProvinceTypeList = new ArrayList<Integer>();//行政区划VEC
		
		while (xzqhCursor.moveToNext())
		{
			//查询字段
			String code = xzqhCursor.getString(indexCode);
			String name = xzqhCursor.getString(indexName);
			String sname = xzqhCursor.getString(indexSname);
			boolean unselectable= Boolean.parseBoolean(xzqhCursor.getString(indexUnselectable));
			int type = xzqhCursor.getInt(indexType);
		
			//封装
			XzqhInfo xzqhInfo = new XzqhInfo();
			xzqhInfo.setCode(code);
			xzqhInfo.setName(name);
			xzqhInfo.setSname(sname);
			xzqhInfo.setUnselectable(unselectable);
			xzqhInfo.setType(type);
			
			district_data.add(xzqhInfo);
			xzqhMap.put(code, xzqhInfo);
			
			//对省的行政区划按类型分类，根据编码判断是否为省

			String temp_code = xzqhInfo.getCode().substring(2,6);
			if(temp_code.equals("0000"))
			{
				provinceList.add(xzqhInfo);
				
				// The type list and the set list run in parallel: the set at index i holds the
				// rows whose type is entry i of the type list. If rows arrive with types 1, 2, 1,
				// the type list becomes [1, 2] and the sets become [[first, third], [second]].
				if(xzqhProvinceTypeList.contains(xzqhInfo.getType()))
				{
					XzqhInfoSet infos = xzqhProvinceSetList.get(xzqhProvinceTypeList.indexOf(xzqhInfo.getType()));
					infos.add(xzqhInfo);
				}
				else
				{
					xzqhProvinceTypeList.add(xzqhInfo.getType());
					XzqhInfoSet infos = new XzqhInfoSet();
					infos.add(xzqhInfo);
				
					xzqhProvinceSetList.add(infos);
				}	
			}	
		}
		
		xzqhCursor.close();
		
		// These replace the application's cached copies, so each reload publishes the table's
		// current contents.
		mApp.setXzqhMap(xzqhMap);
		mApp.setXzqhList(district_data);//按照字段排序
		mApp.setXzqhProvinceTypeList(xzqhProvinceTypeList);//不许排序
		mApp.setXzqhProvinceSetList(xzqhProvinceSetList);//不许排序
		
		return district_data;
	}
	
	public void updateXzqhData(XzqhInfoSet infos)
	{
		initWrite();
		write.beginTransaction();
		if (infos != null)
		{
			try
			{
				for (int i = 0; i < infos.size(); i++)
				{
					XzqhInfo info = infos.get(i);
					// The table has no key that blocks duplicate codes, so deleting the code first
					// makes the insert act as a replace. deleteXzqhInfo reuses the open write
					// handle, so the delete joins this transaction.
					deleteXzqhInfo(info.getCode());
					
					ContentValues xzqhCV = new ContentValues();
					
					xzqhCV.put(F_CODE, info.getCode());
					xzqhCV.put(F_NAME, info.getName());
					xzqhCV.put(F_SNAME, info.getSname());
					xzqhCV.put(F_UNSELECTABLE, Boolean.toString(info.isUnselectable()));
					xzqhCV.put(F_TYPE, info.getType());
					
					write.insert(mTable_xzqh_data, null, xzqhCV);
				}
				// This line is reached only if every row was written. If an exception is caught,
				// endTransaction rolls back all deletes and inserts of this call.
				write.setTransactionSuccessful();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// With null infos, the transaction is opened and ended without being marked successful, so
		// nothing changes.
		write.endTransaction();
	}
	
	public void deleteXzqhInfos(ArrayList<String> codes)
	{
		if(codes!=null)
		{
			initWrite();
			
			write.beginTransaction();
		    for (int i = 0; i < codes.size(); i++)
		    {
		    	// Each code removes every row with that code; a code not in the table removes
		    	// nothing.
		    	write.delete(mTable_xzqh_data, F_CODE+"=?", new String[]{codes.get(i)});
		    }	
			write.setTransactionSuccessful();
			write.endTransaction();
		}
	}
	
	private int deleteXzqhInfo(String code)
	{
		int rsNumber = 0;
		if (code != null)
		{
			initWrite();
			// Returns the number of rows deleted, or 0 for a null code.
			rsNumber = write.delete(mTable_xzqh_data, F_CODE+"=?", new String[]{code});
		}
		return rsNumber;
	}
	
	private void closeWrite()
	{
		if (write != null)
		{
			write.close();
			write = null;
		}
	}

	private void closeRead()
	{
		if (read != null)
		{
			read.close();
			read = null;
		}
	}

	/**
	 * 关闭资源
	 */
	public synchronized void close()
	{
		closeRead();
		closeWrite();
	}
	
	private void initWrite() {
		if (write == null) {
			write = helper.getWritableDatabase();
		}
	}

	private void initRead() {
		if (read == null) {
			read = helper.getReadableDatabase();
		}
		// 如果read对象已关闭或不可用，则重新打开new一个read对象出来
		else if (!read.isOpen())
		{
			read = helper.getReadableDatabase();
		}
	}
}
