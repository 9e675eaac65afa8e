/*
 * Posts a driver-authentication picture request and turns the reply into per-picture FileBean
 * objects for the caller. The request describes each locally chosen ID and vehicle-licence image
 * by size, md5, name and a numeric type. exe builds a JSON body of the form {"identity",
 * "reqdata": {"identitypicinfo", "vehiclelicpicinfo"}} and POSTs it to
 * /servlets/dr/auth/applydrauthpicinfo. onPostExecute reads fid and url for each picture key in
 * respdata. Results reach the caller only through the handler passed to the constructor: message
 * 113 with a Bundle keyed by the same picture names, or 13715 carrying
 * Helper.getErrReason(result).
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.VehicleLicInfoBean;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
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
 * @Title:新请求-(申请更新司机认证图片信息)
 */
public class ApplydrauthPicTask extends BaseAsyncTask
{
	/**
	 * Application object, used only to read getDeviceId_2 for the "identity" field of the request.
	 */
	private SJYZApp app;

	/**
	 * Built from the same context; its req method maps the servlet path to the address the POST is
	 * sent to.
	 */
	private RequestURL requestURL;

	public ApplydrauthPicTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList)
	{
		super(context, handler, asyncTaskList);
		// The application context must be an SJYZApp, or this cast throws ClassCastException when
		// the task is created.
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	/**
	 * Either argument may be null, and a null bean leaves its whole section out of reqdata. For
	 * example, passing only vehicleInfo sends reqdata with "vehiclelicpicinfo" and no identity
	 * part.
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
				// Each picture is sent only when its FileBean is set. The key and type pairs here
				// (identitypic1 with 4, identitypic2 with 5, driverlicpic with 2, avatar with 1)
				// match those GetAuthInfoTask uses when reading pictures back.
				if (idBean.getFrontpic() != null)
				{
					FileBean file = idBean.getFrontpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 4);

					iddata.put("identitypic1", info);
				}

				if (idBean.getBackpic() != null)
				{
					FileBean file = idBean.getBackpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 5);
					iddata.put("identitypic2", info);
				}

				if (idBean.getDrLicFrontpic() != null)
				{
					FileBean file = idBean.getDrLicFrontpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 2);
					iddata.put("driverlicpic", info);
				}

				if (idBean.getAvatarpic() != null)
				{
					FileBean file = idBean.getAvatarpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 1);
					iddata.put("avatar", info);
				}
				// Added even when no picture was set, so a non-null idBean with no images still
				// sends "identitypicinfo": {}.
				reqdata.put("identitypicinfo", iddata);
			}

			if (vehicleInfo != null)
			{
				JSONObject crdata = new JSONObject();
				// Vehicle pictures follow the same pattern: vehiclepic1 is type 10, vehiclepic2 is
				// 11 and vehiclepic3 is 9.
				if (vehicleInfo.getFrontpic() != null)
				{
					FileBean file = vehicleInfo.getFrontpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 10);
					crdata.put("vehiclepic1", info);
				}

				if (vehicleInfo.getBackpic() != null)
				{
					FileBean file = vehicleInfo.getBackpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 11);
					crdata.put("vehiclepic2", info);
				}

				if (vehicleInfo.getAvatarpic() != null)
				{
					FileBean file = vehicleInfo.getAvatarpic();
					JSONObject info = new JSONObject();
					info.put("size", file.getSize());
					info.put("md5", file.getMd5());
					info.put("name", file.getFileName());
					info.put("type", 9);
					crdata.put("vehiclepic3", info);
				}

				reqdata.put("vehiclelicpicinfo", crdata);
			}
			submit.put("reqdata", reqdata);
		}
		catch (JSONException e1)
		{
			// A JSON failure is only printed; the body built up to that point is still posted
			// below.
			e1.printStackTrace();
		}

		StringEntity entity = null;
		try
		{
			// The JSON text is encoded as UTF-8 for the request body.
			entity = new StringEntity(submit.toString(), "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		SJYZLog.d("/servlets/dr/auth/applydrauthpicinfo", submit.toString());

		HttpPost post = new HttpPost((requestURL.req("/servlets/dr/auth/applydrauthpicinfo")));
		post.setEntity(entity);
		// The task's JSONObject result is delivered to onPostExecute.
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);

		// Helper.check decides between the success message 113 and the error message 13715.
		if (Helper.check(result))
		{
			JSONObject respdata = result.optJSONObject("respdata");

			// Each bean stays null unless respdata holds an object under its key, so only pictures
			// the server answered for reach the Bundle.
			FileBean id1Bean = null, id2Bean = null, avatarBean = null, dr1Bean = null, cr1Bean = null, cr2Bean = null, cr3Bean = null;
			if (respdata != null)
			{
				Log.d("RESPDATA_UPLOADPID", respdata.toString());
				// 获得身份证正反面的图片ID
				JSONObject idpic1 = respdata.optJSONObject("identitypic1");
				JSONObject idpic2 = respdata.optJSONObject("identitypic2");

				JSONObject avatar = respdata.optJSONObject("avatar");

				// 获取DR的图片ID
				JSONObject drpic1 = respdata.optJSONObject("driverlicpic");

				// 获取CR头图
				JSONObject vepic1 = respdata.optJSONObject("vehiclepic1");
				JSONObject vepic2 = respdata.optJSONObject("vehiclepic2");
				JSONObject vepic3 = respdata.optJSONObject("vehiclepic3");

				if (idpic1 != null)
				{
					id1Bean = new FileBean();
					// optString yields an empty string when fid or url is absent, so a present but
					// empty object still produces a bean with empty fields.
					id1Bean.setFid(idpic1.optString("fid"));
					// The url from the reply is stored as this picture's upload address.
					id1Bean.setUploadUrl(idpic1.optString("url"));
				}
				if (idpic2 != null)
				{
					id2Bean = new FileBean();
					id2Bean.setFid(idpic2.optString("fid"));
					id2Bean.setUploadUrl(idpic2.optString("url"));
				}
				if (avatar != null)
				{
					avatarBean = new FileBean();
					avatarBean.setFid(avatar.optString("fid"));
					avatarBean.setUploadUrl(avatar.optString("url"));
				}
				if (drpic1 != null)
				{
					dr1Bean = new FileBean();
					dr1Bean.setFid(drpic1.optString("fid"));
					dr1Bean.setUploadUrl(drpic1.optString("url"));
				}

				if (vepic1 != null)
				{
					cr1Bean = new FileBean();
					cr1Bean.setFid(vepic1.optString("fid"));
					cr1Bean.setUploadUrl(vepic1.optString("url"));
				}

				if (vepic2 != null)
				{
					cr2Bean = new FileBean();
					cr2Bean.setFid(vepic2.optString("fid"));
					cr2Bean.setUploadUrl(vepic2.optString("url"));
				}

				if (vepic3 != null)
				{
					cr3Bean = new FileBean();
					cr3Bean.setFid(vepic3.optString("fid"));
					cr3Bean.setUploadUrl(vepic3.optString("url"));
				}

			}

			// 封装传递至上一页面
			if (mHandler != null)
			{
				// The Bundle keys repeat the request's picture names. For example, it holds only
				// "avatar" and "vehiclepic1" when just those two came back.
				Message msg = new Message();
				msg.what = 113;

				Bundle bundle = new Bundle();
				if (id1Bean != null)
				{
					bundle.putSerializable("identitypic1", id1Bean);
				}

				if (id2Bean != null)
				{
					bundle.putSerializable("identitypic2", id2Bean);
				}

				if (avatarBean != null)
				{
					bundle.putSerializable("avatar", avatarBean);
				}

				if (dr1Bean != null)
				{
					bundle.putSerializable("driverlicpic", dr1Bean);
				}

				if (cr1Bean != null)
				{
					bundle.putSerializable("vehiclepic1", cr1Bean);
				}
				if (cr2Bean != null)
				{
					bundle.putSerializable("vehiclepic2", cr2Bean);
				}
				if (cr3Bean != null)
				{
					bundle.putSerializable("vehiclepic3", cr3Bean);
				}
				// If respdata was missing, the Bundle is empty but message 113 is still sent.
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
		else
		{
			if (mHandler != null)
			{
				Message msg = new Message();
				// On failure the reason goes in obj rather than in a Bundle.
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}

}
