/*
 * Sends a driver's price quote for a supply listing to the server as a JSON POST and reports the
 * outcome through Handler messages. quote stores the price and amount in fields, builds a body of
 * the device identity plus request data, and starts the background request with execute.
 * onPostExecute later reads those same fields back. A success goes out as what 101 through the
 * handler field. Error code 1 parses the returned respdata into a fresh SupplyInfo and sends 102,
 * error code 2 sends 103, and any other failure sends 13715 with the error reason as obj.
 */
package com.cyvonia.kzwlg.driverclient.findsupply.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.EnterpriseInfo;
import com.cyvonia.kzwlg.driverclient.bean.LocationInfo;
import com.cyvonia.kzwlg.driverclient.bean.SupplyInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class QuoteTask extends BaseAsyncTask
{
	/**
	 * Application object cast from the context; it supplies the device identity, the current
	 * location and the request URL.
	 */
	private SJYZApp mApp;
	/**
	 * quantity and price keep the values of the latest quote call, so onPostExecute can echo them
	 * in the success message.
	 */
	private double quantity;
	private double price;
	/**
	 * Handler given to the constructor; in this class it carries only the success message, while
	 * the error messages go through the inherited mHandler.
	 */
	private Handler handler;
	
	public QuoteTask(Context context, Handler mHandler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mUids)
	{
		super(context, mHandler, mUids);
		handler = mHandler;
		// The cast requires the application class to be SJYZApp; any other application makes it
		// throw ClassCastException.
		mApp = (SJYZApp) context.getApplicationContext();
	}
	
	public void quote(SupplyInfo info, double price, double amount, int selectedPriceType)
	{
		this.price = price;
		this.quantity = amount;

		JSONObject submit = new JSONObject();
		// If building the JSON or the entity throws, the exception is only printed, entity may
		// stay null, and the POST below is still sent.
		StringEntity entity = null;
		
		try
		{
			submit.put("identity", mApp.getDeviceId_2());
			JSONObject reqData = new JSONObject();
			reqData.put("goods", info.getRecId());
			reqData.put("price", price);
			// quotetype is sent only for goods type 2; for any other type the selectedPriceType
			// argument is ignored.
			if (info.getGoodstype() == 2)
			{
				reqData.put("quotetype", selectedPriceType);
			}
			// quantity is left out when amount is zero or negative, so a call with amount 0 sends
			// no quantity key.
			if (amount > 0)
			{
				reqData.put("quantity", amount);
			}
			// Sends the listing's record version as held by the client; parseSupply fills the same
			// value from the response's version key.
			reqData.put("version", info.getRecver());
			
			// The position block is added only when a current location is known; positiontype is
			// always 0 here.
			if (mApp.getMyLocPosition() != null)
			{
				JSONObject position = new JSONObject();
				position.put("province", mApp.getMyLocPosition().getProvince());
				position.put("city", mApp.getMyLocPosition().getCity());
				position.put("county", mApp.getMyLocPosition().getDistric());
				position.put("lat", mApp.getMyLocPosition().getLat());
				position.put("lng", mApp.getMyLocPosition().getLng());
				position.put("address", mApp.getMyLocPosition().getFullAddr());
				position.put("positiontype", 0);
				reqData.put("position", position);
			}

			submit.put("reqdata", reqData);
			entity = new StringEntity(submit.toString(), "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		SJYZLog.d("QuoteTask", submit.toString());
		HttpPost post = new HttpPost(mApp.getRequestURL().req("/servlets/dr/goods/quote"));
		post.setEntity(entity);
		// execute runs the HTTP call in the background, and its JSON result arrives in
		// onPostExecute.
		execute(new HttpJson[] { new HttpJson(post) });
	}
	
	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);
		// Helper.check decides success; only then are the stored price and quantity returned, in a
		// Bundle.
		if (Helper.check(result))
		{
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putDouble("price", price);
			bundle.putDouble("quantity", quantity);
			msg.setData(bundle);
			msg.what = 101;
			handler.sendMessage(msg);
		}
		else
		{
			// Error code 1 carries a respdata object, which is turned into a SupplyInfo and sent
			// as obj, with the reason under description.
			if (Helper.getErrCode(result) == 1)
			{
				try
				{
					JSONObject reqData = result.getJSONObject("respdata");
				 SupplyInfo supply = parseSupply(reqData); 
			    
					Message msg = new Message();
					msg.what = 102;
					Bundle bundle = new Bundle();
					bundle.putString("description", Helper.getErrReason(result));
					msg.setData(bundle);
					msg.obj = supply;
					mHandler.sendMessage(msg);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 13715;
					msg.obj = Helper.getErrReason(result);
					mHandler.sendMessage(msg);
				}
			}
			else if (Helper.getErrCode(result) == 2)
			{
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 103;
				bundle.putString("description", Helper.getErrReason(result));
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
			else
			{
				// Any other failure puts the reason String directly in obj rather than in a
				// Bundle.
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Maps respdata onto a new SupplyInfo through opt* getters, so missing keys never throw:
	 * optDouble without a default gives NaN, optInt and optLong give 0, and optBoolean gives
	 * false.
	 */
	private SupplyInfo parseSupply(JSONObject reqData)
	{
		SupplyInfo supply = new SupplyInfo();
		supply.setRecId(reqData.optString("recid"));
		JSONObject startPlace = reqData.optJSONObject("startplace");
		// The start and end places are set only when their objects are present; otherwise they
		// keep whatever SupplyInfo starts with.
		if (startPlace != null)
		{
			LocationInfo loc = new LocationInfo();
			loc.setCity(startPlace.optString("city"));
			loc.setLng(startPlace.optDouble("lng"));
			loc.setLat(startPlace.optDouble("lat"));
			loc.setFullAddr(startPlace.optString("address"));
			supply.setStartPlace(loc);
		}
		JSONObject endPlace = reqData.optJSONObject("endplace");
		if (endPlace != null)
		{
			LocationInfo loc = new LocationInfo();
			loc.setCity(endPlace.optString("city"));
			loc.setLng(endPlace.optDouble("lng"));
			loc.setLat(endPlace.optDouble("lat"));
			loc.setFullAddr(endPlace.optString("address"));
			supply.setEndPlace(loc);
		}
		supply.setGoodsDes(reqData.optString("goodsdes"));
		supply.setWeight1(reqData.optDouble("weight1", 0));
		supply.setWeight2(reqData.optDouble("weight2", 0));
		supply.setVolume1(reqData.optDouble("volume1", 0));
		supply.setVolume2(reqData.optDouble("volume2", 0));

		// unit defaults to 1 when absent, unlike the numeric fields above, which default to 0.
		supply.setUnit(reqData.optInt("unit", 1));
		supply.setPrice(reqData.optDouble("price"));
		supply.setPriceType(reqData.optInt("pricetype"));
		supply.setLoadingTime(reqData.optLong("loadingtime"));
		supply.setCarTypeCode(reqData.optString("cartypecode"));
		supply.setCarType(reqData.optString("cartype"));
		supply.setCarLength(reqData.optDouble("carlength", 0));
		supply.setMemo(reqData.optString("memo"));
		supply.setOnlyVehicle(reqData.optBoolean("onlyvehicle"));
		supply.setPayOffline(reqData.optBoolean("payoffline"));
		supply.setState(reqData.optInt("state"));
		// Enterprise details are nested and filled only when the enterprise object exists.
		JSONObject enterprise = reqData.optJSONObject("enterprise");
		if (enterprise != null)
		{
			EnterpriseInfo info = new EnterpriseInfo();
			info.setRecid(enterprise.optString("recid"));
			info.setTelephone(enterprise.optString("telephone"));
			info.setName(enterprise.optString("name"));
			info.setContactway(enterprise.optString("contactway")); // 联系人
			info.setLocation(enterprise.optString("location"));
			info.setGarden(enterprise.optString("garden"));
			info.setAddress(enterprise.optString("address")); // 地址
			info.setPhotoVersion(enterprise.optLong("photover"));
			info.setCredit(enterprise.optDouble("credit"));
			info.setAttitude(enterprise.optDouble("attitude"));
			info.setHascorporation(enterprise.optBoolean("hascorporation", false));
			info.setHasbizlic(enterprise.optBoolean("hasbizlic", false));
			info.setHasorgcode(enterprise.optBoolean("hasorgcode", false));
			supply.setEnterprise(info);
		}
		supply.setDistance(reqData.optInt("distance"));
		// The version key feeds recver, which quote sends back as version, so a new quote built
		// from this object carries the server's latest version.
		supply.setRecver(reqData.optLong("version"));

		supply.setPublishTime(reqData.optLong("publishtime"));
		supply.setMyQuote(reqData.optDouble("myquote", 0));
		supply.setQuantity(reqData.optDouble("quantity"));
		supply.setQuoteType(reqData.optInt("quotetype"));
		supply.setGoodstype(reqData.optInt("goodstype"));
		supply.setFixedPrice(reqData.optBoolean("isfixedprice"));
		return supply;
	}
}
