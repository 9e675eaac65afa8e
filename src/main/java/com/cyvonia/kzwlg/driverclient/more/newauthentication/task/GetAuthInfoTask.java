/*
 * Fetches the driver's authentication status from /servlets/dr/auth/getdrauthinfo and converts the
 * reply into IdInfoBean, VehicleLicInfoBean and DriverLicInfoBean for the handler given at
 * construction. exe posts {"identity", "reqdata": {"type"}}. onPostExecute first sends empty
 * message 111, then either 110 with a Bundle of the three beans plus the reply's time, or 13715
 * with Helper.getErrReason(result). The driver-licence bean is not read separately but copied from
 * the identity data. The static getFileBean turns one picture object into a FileBean with a
 * caller-supplied type number, matching the numbers ApplydrauthPicTask sends.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.DriverLicInfoBean;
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
 * @Title:新请求-（获取司机认证信息）
 */
public class GetAuthInfoTask extends BaseAsyncTask
{

	private SJYZApp app;

	private RequestURL requestURL;

	public GetAuthInfoTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList)
	{
		super(context, handler, asyncTaskList);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
	}

	public void exe(int type)
	{
		JSONObject submit = new JSONObject();
		try
		{
			submit.put("identity", app.getDeviceId_2());// 客户端序列号

			JSONObject reqdata = new JSONObject();
			// type is passed through unchanged as reqdata.type.
			reqdata.put("type", type);
			submit.put("reqdata", reqdata);

		}
		catch (JSONException e1)
		{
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

		SJYZLog.d("/servlets/dr/auth/getdrauthinfo", submit.toString());

		HttpPost post = new HttpPost((requestURL.req("/servlets/dr/auth/getdrauthinfo")));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		if (mHandler != null)
		{
			// 111 goes out before the result is examined, so the handler receives it on both
			// success and failure, ahead of 110 or 13715.
			mHandler.sendEmptyMessage(111);
		}
		if (Helper.check(result))
		{
			JSONObject respdata = result.optJSONObject("respdata");// 应答结果数据
			// A missing respdata is replaced by an empty object, so the lookups below return null
			// instead of throwing.
			if (respdata == null)
			{
				respdata = new JSONObject();
			}
			// time is read from the top level of the reply, not from respdata, and is 0 when
			// absent.
			long time = result.optLong("time");
			// 司机信息 针对于身份证信息
			JSONObject identityinfo = respdata.optJSONObject("identityinfo");
			// 行驶证信息，针对行驶证信息
			JSONObject vehiclelicinfo = respdata.optJSONObject("vehiclelicinfo");

			IdInfoBean idinfoBean = new IdInfoBean();
			VehicleLicInfoBean vehiclelicinfoBean = new VehicleLicInfoBean();
			if (identityinfo == null)
			{
				// A missing identityinfo gives state 0, the same value optInt yields when
				// identityinfo exists without a state field.
				idinfoBean.setIdentitystate(0);
			}
			else
			{
				// state：审核结果
				int state = identityinfo.optInt("state");
				// Because the opt getters are used throughout, a missing string becomes empty and
				// a missing date, read as a long, becomes 0.
				String name = identityinfo.optString("name");
				String idnum = identityinfo.optString("idnum");
				String driverlicnum = identityinfo.optString("driverlicnum");
				// 初次领证日期
				long firstissueddate = identityinfo.optLong("firstissueddate");
				String drivingtype = identityinfo.optString("drivingtype");
				// 开始日期
				long validfromdate = identityinfo.optLong("validfromdate");
				// 结束时间
				long expirationdate = identityinfo.optLong("expirationdate");
				String instruction = identityinfo.optString("instruction");
				// getFileBean never returns null, so these picture fields are always set, possibly
				// to empty beans.
				FileBean front = getFileBean(identityinfo.optJSONObject("identitypic1"), 4);
				FileBean back = getFileBean(identityinfo.optJSONObject("identitypic2"), 5);
				FileBean driverlicpic = getFileBean(identityinfo.optJSONObject("driverlicpic"), 2);
				FileBean avatar = getFileBean(identityinfo.optJSONObject("avatar"), 1);

				// optBoolean gives false when reauth is missing.
				boolean canreauth = identityinfo.optBoolean("reauth");// 当前是否可以点击重新认证标志

				idinfoBean.setIdentitystate(state);
				idinfoBean.setName(name);
				idinfoBean.setNum(idnum);
				idinfoBean.setDrNum(driverlicnum);
				idinfoBean.setDrivingtype(drivingtype);
				idinfoBean.setFirstissueddate(firstissueddate);
				idinfoBean.setDrLicStartDate(validfromdate);
				idinfoBean.setDrLicexpirationdate(expirationdate);
				idinfoBean.setInstruction(instruction);
				idinfoBean.setFrontpic(front);
				idinfoBean.setBackpic(back);
				idinfoBean.setDrLicFrontpic(driverlicpic);
				idinfoBean.setAvatarpic(avatar);
				idinfoBean.setCanReauth(canreauth);

			}

			if (vehiclelicinfo == null)
			{
				vehiclelicinfoBean.setVehiclelicstate(0);
			}
			else
			{
				// 状态
				int state = vehiclelicinfo.optInt("state");
				String owner = vehiclelicinfo.optString("owner");
				String model = vehiclelicinfo.optString("model");
				String plateno = vehiclelicinfo.optString("plateno");
				String vehicletype = vehiclelicinfo.optString("vehicletype");
				String vin = vehiclelicinfo.optString("vin");
				String engineno = vehiclelicinfo.optString("engineno");
				long issueddate = vehiclelicinfo.optLong("issueddate");
				long scrapdate = vehiclelicinfo.optLong("scrapdate");

				// Sizes and load are read as ints and become 0 when missing.
				int sizelength = vehiclelicinfo.optInt("sizelength");
				int sizeheight = vehiclelicinfo.optInt("sizeheight");
				int sizewidth = vehiclelicinfo.optInt("sizewidth");
				int load = vehiclelicinfo.optInt("load");
				String trailerno = vehiclelicinfo.optString("trailerno");
				String instruction = vehiclelicinfo.optString("instruction");

				// Vehicle pictures use types 10, 11 and 9, the same pairing ApplydrauthPicTask
				// sends.
				FileBean front = getFileBean(vehiclelicinfo.optJSONObject("vehiclepic1"), 10);
				FileBean back = getFileBean(vehiclelicinfo.optJSONObject("vehiclepic2"), 11);
				FileBean caravatar = getFileBean(vehiclelicinfo.optJSONObject("vehiclepic3"), 9);

				boolean canreauth = vehiclelicinfo.optBoolean("reauth");// 当前是否可以点击重新认证标志

				vehiclelicinfoBean.setVehiclelicstate(state);
				vehiclelicinfoBean.setOwner(owner);
				vehiclelicinfoBean.setModel(model);
				vehiclelicinfoBean.setPlateno(plateno);
				vehiclelicinfoBean.setVehicletype(vehicletype);
				vehiclelicinfoBean.setVin(vin);
				vehiclelicinfoBean.setEngineno(engineno);
				vehiclelicinfoBean.setIssueddate(issueddate);
				vehiclelicinfoBean.setSizeheight(sizeheight);
				vehiclelicinfoBean.setSizelength(sizelength);
				vehiclelicinfoBean.setSizewidth(sizewidth);
				vehiclelicinfoBean.setScrapdate(scrapdate);
				vehiclelicinfoBean.setTrailerno(trailerno);
				vehiclelicinfoBean.setLoad(load);
				vehiclelicinfoBean.setInstruction(instruction);
				vehiclelicinfoBean.setFrontpic(front);
				vehiclelicinfoBean.setBackpic(back);
				vehiclelicinfoBean.setAvatarpic(caravatar);
				vehiclelicinfoBean.setCanReauth(canreauth);

			}

			if (mHandler != null)
			{
				Message msg = new Message();

				Bundle bundle = new Bundle();
				// Both beans are always put in the Bundle, even when their section was absent and
				// only state 0 was set.
				bundle.putSerializable("identityinfo", idinfoBean);
				bundle.putSerializable("vehiclelicinfo", vehiclelicinfoBean);
				// 驾驶证信息随身份信息返回
				DriverLicInfoBean drlicinfoBean = new DriverLicInfoBean();
				// Because the driver-licence fields come from idinfoBean, its state equals the
				// identity state and its front picture is the driverlicpic bean.
				drlicinfoBean.setDriverlicstate(idinfoBean.getIdentitystate());
				drlicinfoBean.setName(idinfoBean.getName());
				drlicinfoBean.setNum(idinfoBean.getDrNum());
				drlicinfoBean.setDrivingtype(idinfoBean.getDrivingtype());
				drlicinfoBean.setFirstissueddate(idinfoBean.getFirstissueddate());
				drlicinfoBean.setValidfromdate(idinfoBean.getDrLicStartDate());
				drlicinfoBean.setExpirationdate(idinfoBean.getDrLicexpirationdate());
				drlicinfoBean.setInstruction(idinfoBean.getInstruction());
				drlicinfoBean.setFrontpic(idinfoBean.getDrLicFrontpic());
				drlicinfoBean.setCanReauth(idinfoBean.isCanReauth());
				bundle.putSerializable("driverlicinfo", drlicinfoBean);
				bundle.putLong("time", time);
				msg.setData(bundle);
				msg.what = 110;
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

	/**
	 * 解析图片bean
	 */
	public static FileBean getFileBean(JSONObject jsObject, int type)
	{
		// With a null jsObject the returned bean is left as newly constructed, without its type
		// set. Otherwise fid, name, md5, size and url are copied, with missing strings becoming
		// empty and a missing size becoming 0. The url is stored as the download address, whereas
		// ApplydrauthPicTask stores its reply url as the upload address.
		FileBean fileBean = new FileBean();
		if (jsObject != null)
		{
			fileBean.setFid(jsObject.optString("fid"));
			fileBean.setFileName(jsObject.optString("name"));
			fileBean.setMd5(jsObject.optString("md5"));
			fileBean.setSize(jsObject.optLong("size"));
			fileBean.setType(type);
			fileBean.setDownloadUrl(jsObject.optString("url"));
		}
		return fileBean;
	}

}
