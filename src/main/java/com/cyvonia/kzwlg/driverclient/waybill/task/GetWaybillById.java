/*
 * Fetches one waybill by its record id and turns the JSON reply into a WaybillInfo for the
 * caller's Handler. doRequest builds the body {identity, reqdata:{recid}} and passes an HttpPost
 * to the inherited execute. The reply arrives in onPostExecute. When a handler is set, it sends
 * message 111 first, then either 116 with the parsed waybill and the server time, or 13715 with
 * the error reason. initWaybillObj maps the reply field by field, and it attaches the nested
 * enterprise, evaluation, contact, file and insurance data only when the reply contains them.
 */
package com.cyvonia.kzwlg.driverclient.waybill.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.ContactsInfo;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.EvaluateInfo;
import com.cyvonia.kzwlg.driverclient.bean.Staff;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.insurance.bean.InsuranceInfo;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWaybillById extends BaseAsyncTask {

	private RequestURL requestURL;
	private SJYZApp app;
	/**
	 * Hides the inherited mHandler. onPostExecute reads this copy, which is the handler passed to
	 * the constructor.
	 */
	private Handler mHandler;

	public GetWaybillById(Context context, Handler handler ,HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(context,handler,list);
		app = (SJYZApp) context.getApplicationContext();
		requestURL = new RequestURL(context);
		mHandler = handler;

	}

	/**
	 * The id becomes reqdata.recid. If a JSONException is thrown while the body is built, the keys
	 * put before it are kept and the request is still sent.
	 */
	public void doRequest(String id) {


		//请求对象
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			JSONObject reqdata = new JSONObject();
			reqdata.put("recid", id);
			submit.put("reqdata", reqdata);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		SJYZLog.d("GetById", submit.toString());

		StringEntity entity = null;
		try {
			// The explicit UTF-8 charset keeps non-ASCII text in the JSON intact, and StringEntity
			// also writes it into the entity's content type.
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(
				requestURL.req("/servlets/dr/waybill/getbyid"));
		post.setEntity(entity);
		// The reply is parsed into a JSONObject and delivered to onPostExecute below.
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		// Message 111 is sent before the outcome message, whatever the outcome, so the receiver
		// always gets two messages per reply.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(111);
		}
		if (Helper.check(result)) {
			JSONObject waybillObj = result.optJSONObject("respdata");
            // Falls back to the device clock when the reply has no numeric time, so the bundle
            // always carries a timestamp.
            long serverTime = result.optLong("time",System.currentTimeMillis());
			// Returns null when respdata is missing. Message 116 is then still sent, with obj
			// null.
			WaybillInfo waybill = initWaybillObj(waybillObj);
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 116;
				Bundle data = new Bundle();
                // The key here is "servertime", while the list task uses "time" for the same
                // value.
                data.putLong("servertime",serverTime);
				msg.obj = waybill;
                msg.setData(data);
				mHandler.sendMessage(msg);
			}

		} else {
			if (mHandler != null) {
				Message msg = new Message();
				msg.what = 13715;
				// On the failure branch, obj is whatever Helper.getErrReason extracts from the
				// reply, not a WaybillInfo.
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns null for a null input, otherwise a new WaybillInfo. Missing scalar keys get org.json
	 * defaults: empty string, 0, false, and NaN for optDouble without a fallback. So a reply
	 * without price gives price NaN, while a missing unit falls back to 1.
	 */
	private WaybillInfo initWaybillObj(JSONObject waybillObj) {
		WaybillInfo waybill = null;
		if (waybillObj != null) {
			waybill = new WaybillInfo();
			JSONObject enterpriseObj = waybillObj.optJSONObject("enterprise");
			JSONObject driverEvaluateObj = waybillObj
					.optJSONObject("drevaluate");
			JSONObject enterpriseEvaluateObj = waybillObj
					.optJSONObject("enevaluate");
			JSONObject consignorObj = waybillObj
					.optJSONObject("consignor");
			JSONObject consigneeObj = waybillObj
					.optJSONObject("consignee");

			JSONArray arrivalfilesArray = waybillObj.optJSONArray("arrivalfiles");

			// These objects are created up front even when the matching JSON is absent. Each is
			// attached only inside its null check, so an absent object leaves that setter on the
			// waybill uncalled.
			EnterpriseInfo enterprise = new EnterpriseInfo();
			EvaluateInfo driverEvaluate = new EvaluateInfo();
			EvaluateInfo enterpriseEvaluate = new EvaluateInfo();

			ArrayList<FileBean> arrivalfileBeans = new ArrayList<FileBean>();


			waybill.setStartCity(waybillObj.optString("startcity"));
			waybill.setStartCityCode(waybillObj.optString("startcitycode"));
			waybill.setEndCity(waybillObj.optString("endcity"));
			waybill.setEndCityCode(waybillObj.optString("endcitycode"));
			waybill.setGoodsDes(waybillObj.optString("goodsdes"));
			waybill.setUnit(waybillObj.optInt("unit", 1));
			waybill.setPrice(waybillObj.optDouble("price"));
			waybill.setPriceType(waybillObj.optInt("pricetype"));
			waybill.setLoadingTime(waybillObj.optLong("loadingtime"));
			waybill.setCarType(waybillObj.optString("cartype"));
			waybill.setCarLength(waybillObj.optDouble("carlength"));
			waybill.setMemo(waybillObj.optString("memo"));
			waybill.setWeight(waybillObj.optDouble("weight"));
			waybill.setVolume(waybillObj.optDouble("volume"));
			waybill.setDistance(waybillObj.optInt("distance"));
			waybill.setFreight(waybillObj.optDouble("freight"));

			if (enterpriseObj != null) {
				enterprise.setRecid(enterpriseObj.optString("recid"));
				enterprise.setName(enterpriseObj.optString("name"));
				enterprise.setTelephone(enterpriseObj
						.optString("telephone"));
				enterprise.setLocation(enterpriseObj.optString("location"));
				enterprise.setLng(enterpriseObj.optDouble("lng"));
				enterprise.setLat(enterpriseObj.optDouble("lat"));
				enterprise.setGarden(enterpriseObj.optString("garden"));
				enterprise.setAddress(enterpriseObj.optString("address"));
				enterprise.setPhotoVersion(enterpriseObj.optLong("photover"));
				enterprise.setContactway(enterpriseObj.optString("contactway"));
				//ture表示已认证,false表示未认证
				enterprise.setCertificated(enterpriseObj.optBoolean("iscertificated",false));
				enterprise.setCredit(enterpriseObj.optDouble("credit"));
				enterprise.setAttitude(enterpriseObj.optDouble("attitude"));
				enterprise.setHasCollected(enterpriseObj.optBoolean("hascollected"));
				enterprise.setHasClaim(enterpriseObj.optBoolean("hasclaim"));
				enterprise.setCooperated(enterpriseObj.optBoolean("cooperated"));
				enterprise.setAvatarFid(enterpriseObj.optString("avatarfid"));

				// Staff is nested inside the enterprise object. It is attached only when present,
				// so a waybill whose reply has no enterprise never gets staff.
				JSONObject staffObj = enterpriseObj.optJSONObject("staff");
				if (staffObj != null) {
					Staff staff = new Staff();
					staff.setRecid(staffObj.optString("recid"));
					staff.setName(staffObj.optString("name"));
					staff.setTelephone(staffObj.optString("telephone"));
					enterprise.setStaff(staff);
				}
				waybill.setEnterpriseInfo(enterprise);
			}



			if (driverEvaluateObj != null) {
				driverEvaluate.setAttitude(driverEvaluateObj
						.optDouble("attitude"));
				driverEvaluate.setCredit(driverEvaluateObj.optDouble("credit"));
				driverEvaluate.setRemark(driverEvaluateObj.optString("remark"));
				waybill.setDriverEvaluate(driverEvaluate);

			}
			if (enterpriseEvaluateObj != null) {
				enterpriseEvaluate.setAttitude(enterpriseEvaluateObj
						.optDouble("attitude"));
				enterpriseEvaluate.setCredit(enterpriseEvaluateObj
						.optDouble("credit"));
				enterpriseEvaluate.setRemark(enterpriseEvaluateObj
						.optString("remark"));
				waybill.setEnterpriseEvaluate(enterpriseEvaluate);
			}

			// Consignor and consignee use the same mapping. The JSON key telephone is stored as
			// phoneNum, and lat and lng become NaN when missing.
			if (consignorObj != null) {
				ContactsInfo consignor = new ContactsInfo();

				consignor.setName(consignorObj
						.optString("name"));
				consignor.setPhoneNum(consignorObj
						.optString("telephone"));
				consignor.setAddress(consignorObj
						.optString("address"));
				consignor.setOrganization(consignorObj
						.optString("organization"));
				consignor.setOrganizationId(consignorObj
						.optString("organizationid"));
				consignor.setLat(consignorObj
						.optDouble("lat"));
				consignor.setLng(consignorObj
						.optDouble("lng"));

				waybill.setConsignor(consignor);
			}

			if (consigneeObj != null) {
				ContactsInfo consignee = new ContactsInfo();
				consignee.setName(consigneeObj
						.optString("name"));
				consignee.setPhoneNum(consigneeObj
						.optString("telephone"));
				consignee.setAddress(consigneeObj
						.optString("address"));
				consignee.setOrganization(consigneeObj
						.optString("organization"));
				consignee.setOrganizationId(consigneeObj
						.optString("organizationid"));
				consignee.setLat(consigneeObj
						.optDouble("lat"));
				consignee.setLng(consigneeObj
						.optDouble("lng"));

				waybill.setConsignee(consignee);
			}

			// A present array sets the list even when it is empty, while an absent array leaves
			// setArrivalfiles uncalled. An element that is not an object makes getJSONObject throw
			// and is skipped. For example, [obj, 5, obj] yields two FileBeans.
			if (arrivalfilesArray != null) {
				for (int j=0;j<arrivalfilesArray.length();j++) {
					try {
						JSONObject jsObject = arrivalfilesArray.getJSONObject(j);
						FileBean fileBean = new FileBean();
						fileBean.setFid(jsObject.optString("fid"));
						fileBean.setFileName(jsObject.optString("name"));
						fileBean.setMd5(jsObject.optString("md5"));
						fileBean.setSize(jsObject.optLong("size"));
						fileBean.setType(jsObject.optInt("type"));
						fileBean.setDownloadUrl(jsObject.optString("url"));
						arrivalfileBeans.add(fileBean);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				waybill.setArrivalfiles(arrivalfileBeans);
			}

			// Lifecycle timestamps are read with optLong, so each missing one becomes 0 rather
			// than failing the parse.
			waybill.setRecid(waybillObj.optString("recid"));
			waybill.setState(waybillObj.optInt("state"));
			waybill.setTradedtime(waybillObj.optLong("tradedtime"));
			waybill.setPayedtime(waybillObj.optLong("payedtime"));
			waybill.setTransporttime(waybillObj.optLong("transporttime"));
			waybill.setArrivetime(waybillObj.optLong("arrivetime"));
			waybill.setConfirmtime(waybillObj.optLong("confirmtime"));
			waybill.setFinishTime(waybillObj.optLong("finishtime"));
			waybill.setCancelTime(waybillObj.optLong("canceltime"));
			waybill.setSettleTime(waybillObj.optLong("settletime"));
			waybill.setBillconfirmtime(waybillObj.optLong("billconfirmtime"));
			waybill.setCanEvaluate(waybillObj.optBoolean("canevaluate"));
			waybill.setPayOffline(waybillObj.optBoolean("payoffline"));
			waybill.setPayOffline4Downpayment(waybillObj.optBoolean("downpayoffline"));
			waybill.setDownpayment(waybillObj.optDouble("downpayment"));
			waybill.setDppaymentway(waybillObj.optInt("dppaymentway"));
			waybill.setDpmemo(waybillObj.optString("dpmemo"));
			waybill.setOilcardnum(waybillObj.optInt("oilcardnum"));
			waybill.setFinalpayment(waybillObj.optDouble("finalpayment"));
			waybill.setAdjustFreight(waybillObj.optDouble("adjustfreight"));
			waybill.setAdjustReason(waybillObj.optString("adjustreason"));
			waybill.setArrivedweight(waybillObj.optDouble("arrivedweight"));
			waybill.setArrivedvolume(waybillObj.optDouble("arrivedvolume"));
			waybill.setCanInsure(waybillObj.optBoolean("caninsure"));
			waybill.setMustBeInsure(waybillObj.optBoolean("mustbeinsure"));
			// Insurance is attached only when present. Its coverages fall back to 0 rather than
			// NaN, while a missing policy number is an empty string.
			JSONObject insuranceObj = waybillObj.optJSONObject("insurance");
			if(insuranceObj != null){
			        InsuranceInfo insurance = new InsuranceInfo();
			        insurance.setRecid(insuranceObj.optString("recid"));
			        insurance.setGoodsPolicyNo(insuranceObj.optString("goodspolicyno"));
	                insurance.setGoodsCoverage(insuranceObj.optDouble("goodscoverage",0));
	                insurance.setAccidentCoverage(insuranceObj.optDouble("accidentcoverage",0));
	                insurance.setAccidentNum(insuranceObj.optInt("accidentnum"));
	                insurance.setStartTime(insuranceObj.optLong("starttime"));
	                insurance.setExpirationTime(insuranceObj.optLong("expirationtime"));
			        waybill.setInsurance(insurance);
			    }
            //我的保证金和保证金状态
             waybill.setDeposit(waybillObj.optDouble("deposit",0));
             // Deposit above falls back to 0, and a missing isdepositpaid reads as false.
             waybill.setDepositPaid(waybillObj.optBoolean("isdepositpaid"));


		}
		return waybill;
	}
}
