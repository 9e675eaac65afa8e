/*
 * Sends the driver's typed-in identity and vehicle-licence details to
 * /servlets/dr/auth/applydrauthinfo and reports the outcome to the handler given at construction.
 * exe assembles {"identity", "reqdata": {"identityinfo", "vehiclelicinfo"}} and posts it.
 * onPostExecute sends message 113 with no data on success, or 13715 with
 * Helper.getErrReason(result) as obj on failure.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.VehicleLicInfoBean;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title:新请求-(申请更新司机认证信息)
 */
public class ApplydrauthTask extends BaseAsyncTask
{

	private SJYZApp app;

	private RequestURL requestURL;

	public ApplydrauthTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList)
	{
		super(context, handler, asyncTaskList);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * A null bean omits its section. With org.json, a field whose getter returns null is left out
	 * rather than sent as null.
	 */
	public void exe(IdInfoBean idBean, VehicleLicInfoBean vehicleInfo)
	{
		JSONObject submit = new JSONObject();
		try
		{
			submit.put("identity", app.getDeviceId_2());// 客户端序列号

			JSONObject reqdata = new JSONObject();

			if (idBean != null)
			{
				JSONObject iddata = new JSONObject();
				// Identity fields are all sent together with no emptiness checks, unlike the
				// vehicle section below.
				iddata.put("name", idBean.getName());
				iddata.put("idnum", idBean.getNum());
				iddata.put("driverlicnum", idBean.getDrNum());
				iddata.put("firstissueddate", idBean.getFirstissueddate());
				iddata.put("validfromdate", idBean.getDrLicStartDate());
				iddata.put("drivingtype", idBean.getDrivingtype());
				iddata.put("expirationdate", idBean.getDrLicexpirationdate());
				reqdata.put("identityinfo", iddata);
			}

			if (vehicleInfo != null)
			{
				JSONObject crdata = new JSONObject();
				// Vehicle fields are sent in groups, each gated by one key field. A non-empty
				// owner brings model and plateno, a non-empty vin brings the engine, date, size
				// and load fields, and trailerno stands alone.
				if (!TextUtils.isEmpty(vehicleInfo.getOwner()))
				{
					crdata.put("owner", vehicleInfo.getOwner());
					crdata.put("model", vehicleInfo.getModel());
					crdata.put("plateno", vehicleInfo.getPlateno());
				}

				if (!TextUtils.isEmpty(vehicleInfo.getVin()))
				{
					crdata.put("vin", vehicleInfo.getVin());
					crdata.put("engineno", vehicleInfo.getEngineno());
					crdata.put("issueddate", vehicleInfo.getIssueddate());
					crdata.put("scrapdate", vehicleInfo.getScrapdate());
					crdata.put("sizelength", vehicleInfo.getSizelength());
					crdata.put("sizewidth", vehicleInfo.getSizewidth());
					crdata.put("sizeheight", vehicleInfo.getSizeheight());
					crdata.put("load", vehicleInfo.getLoad());
				}

				if (!TextUtils.isEmpty(vehicleInfo.getTrailerno()))
				{
					crdata.put("trailerno", vehicleInfo.getTrailerno());
				}
				// Sent even when all three gates fail; for example, empty owner, vin and trailerno
				// give "vehiclelicinfo": {}.
				reqdata.put("vehiclelicinfo", crdata);
			}
			submit.put("reqdata", reqdata);
		}
		catch (JSONException e1)
		{
			// The partly built body is still posted after a JSON failure.
			e1.printStackTrace();
		}

		StringEntity entity = null;
		try
		{
			entity = new StringEntity(submit.toString(), "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		SJYZLog.d("/servlets/dr/auth/applydrauthinfo", submit.toString());

		HttpPost post = new HttpPost((requestURL.req("/servlets/dr/auth/applydrauthinfo")));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);

		// Success carries no response data here, only the 113 code, unlike the picture request.
		if (Helper.check(result))
		{
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = 113;
				mHandler.sendMessage(msg);
			}
		}
		else
		{
			if (mHandler != null)
			{
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}

	}

}
