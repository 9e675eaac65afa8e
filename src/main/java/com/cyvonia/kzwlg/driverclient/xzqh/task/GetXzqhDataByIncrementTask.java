/*
 * Asks the server for xzqh changes since the locally stored data version and applies them to the
 * local table. dorequest posts the device identity and the current version as JSON. Once the reply
 * arrives and Helper.check accepts it, onPostExecute reads respdata: ulist rows are written as
 * replacements and dlist codes are deleted. A positive version in the reply is then saved and
 * triggers a full reload into SJYZApp. The DBXzqhSQLExecute instance is shared through the
 * application and is created there on first use if missing.
 */
package com.cyvonia.kzwlg.driverclient.xzqh.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfo;
import com.cyvonia.kzwlg.driverclient.xzqh.bean.XzqhInfoSet;
import com.cyvonia.kzwlg.driverclient.xzqh.db.DBXzqhHelper;
import com.cyvonia.kzwlg.driverclient.xzqh.db.DBXzqhSQLExecute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetXzqhDataByIncrementTask extends BaseAsyncTask
{
	private SJYZApp app;
	private RequestURL requestURL;
	private DBXzqhSQLExecute dbXzqhSQLExecute;

	public GetXzqhDataByIncrementTask(Context context, Handler handler,
									  HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map)
	{
		super(context, handler, map);
		// 初始化请求URL帮助类
		app = (SJYZApp)context.getApplicationContext();
		requestURL = new RequestURL(context);

		dbXzqhSQLExecute = app.getDBXzqhSQLExecute();
	}

	public void dorequest()
	{
		JSONObject submit = new JSONObject();
		try
		{
			// The body takes the form {identity, reqdata: {version}}; a JSONException stops the
			// filling, leaving the later keys out.
			submit.put("identity",app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("version",app.getXzqhDataVersion());
			submit.put("reqdata",reqdata);
		}catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		SJYZLog.v("GetXzqhDataByIncrement", "更新前版本号："+Long.toString(app.getXzqhDataVersion()));
		StringEntity entity = null;
		try
		{
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(requestURL.req("/servlets/basedata/district/increment"));
		post.setEntity(entity);
		// The task's type parameters make the parsed reply arrive as a JSONObject in
		// onPostExecute.
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);

		if (Helper.check(result))
		{
			updateXzqhData(result);
		}
		else
		{
			T.showShort(mContext, Helper.getErrReason(result));
		}
	}
	
	//服务器抓去的数据库
	private void updateXzqhData(JSONObject result)
	{
		if(result!=null)
		{
			JSONObject respdataObj = result.optJSONObject("respdata");

			JSONArray ulist = respdataObj.optJSONArray("ulist");
			JSONArray dlist = respdataObj.optJSONArray("dlist");
			// A missing version reads as 0, which later skips both saving the version and
			// reloading.
			long version = respdataObj.optLong("version",0);
			if(ulist!=null)
			{
				XzqhInfoSet uArrayList = new XzqhInfoSet();
				for (int i=0; i<ulist.length();i++)
				{
					JSONObject uobj = ulist.optJSONObject(i);

                    XzqhInfo updateInfo = new XzqhInfo();
					updateInfo.setCode(uobj.optString("code"));
					updateInfo.setName(uobj.optString("name"));
					updateInfo.setSname(uobj.optString("sname"));
					// A missing unselectable defaults to false and a missing type defaults to 2.
					updateInfo.setUnselectable(uobj.optBoolean("unselectable",false));
					updateInfo.setType(uobj.optInt("type",2));

                    uArrayList.add(updateInfo);
				}

				//需要更新的数据
				if(uArrayList.size()>0)
				{
					// Updates are applied before deletes, so a code listed in both ulist and dlist
					// ends up removed.
					updateXzqhToDataBase(uArrayList);
				}
			}
			//需要删除的数据
			if(dlist!=null)
			{
				ArrayList<String> dArrayList = new ArrayList<String>();
				for (int i=0; i<dlist.length();i++)
				{
					// optString converts each dlist entry to text, so numeric codes in the array
					// also become code strings.
					String xzqhID = dlist.optString(i);
					dArrayList.add(xzqhID);
				}
				
				if(dArrayList.size()>0)
				{
					deleteXzqhWithDataBase(dArrayList);
				}
			}

			//设置行政区划数据库版本号
			if(version>0)
			{
				// The version is saved only after the changes are applied, so the next request
				// asks for changes from this version onward.
				app.setXzqhDataVersion(version);
				SJYZLog.v("GetXzqhDataByIncrement", "更新后版本号："+Long.toString(app.getXzqhDataVersion()));
				if(dbXzqhSQLExecute == null)
				{
					DBXzqhSQLExecute execute = new DBXzqhSQLExecute(app,new DBXzqhHelper(app));

					app.setDBXzqhSQLExecute(execute);
					dbXzqhSQLExecute = execute;
				}
				// Reloading rebuilds the application's xzqh list, map and province groups from the
				// updated table. It is skipped when no positive version comes back, even if rows
				// changed.
				dbXzqhSQLExecute.getAllXzqhInfo();
			}
		}
	}
	
	private void updateXzqhToDataBase(XzqhInfoSet infos)
	{
		if(dbXzqhSQLExecute == null)
		{
			// Lazy creation, as in updateXzqhData: the new instance is stored on the application
			// so that later tasks share it.
			DBXzqhSQLExecute execute = new DBXzqhSQLExecute(app,new DBXzqhHelper(app));

			app.setDBXzqhSQLExecute(execute);
			dbXzqhSQLExecute = execute;
		}
		
		dbXzqhSQLExecute.updateXzqhData(infos);
	}
	
	private void deleteXzqhWithDataBase(ArrayList<String> infos)
	{
		if(dbXzqhSQLExecute == null)
		{
			DBXzqhSQLExecute execute = new DBXzqhSQLExecute(app,new DBXzqhHelper(app));

			app.setDBXzqhSQLExecute(execute);
			dbXzqhSQLExecute = execute;
		}
		
		dbXzqhSQLExecute.deleteXzqhInfos(infos);
	}

}
