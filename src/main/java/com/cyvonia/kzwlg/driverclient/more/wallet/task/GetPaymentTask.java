/*
 * Builds the list of payment options shown to the driver and hands it to a Handler. post(type)
 * stores type in payType and sends the identity plus reqdata.type to the payment way endpoint.
 * onPostExecute assembles PaymentItem objects in a fixed order: wallet balance (only when payType
 * is not 0), Alipay, WeChat Pay, then one item per bank card. The list is sent as the obj of
 * message 1. buildBankCardItem turns each JSON card into a bean, and buildBankPayment turns that
 * bean into a labelled item with a logo. Error paths send message 2, then 13715.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankCardItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.BankItem;
import com.cyvonia.kzwlg.driverclient.more.wallet.bean.PaymentItem;
import com.cyvonia.kzwlg.driverclient.util.DecimalFormatUtil;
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
import org.json.JSONObject;

/**
 * 
 * @Description: 获取钱包余额,支付宝和银行卡支付列表
 */
public class GetPaymentTask extends BaseAsyncTask {

	private SJYZApp app;

	private RequestURL reqUrl;

	/**
	 * Starts empty, but buildBankPayment replaces it with the application's bank logo map on every
	 * card.
	 */
	private HashMap<String, Integer> logoMap = new HashMap<String, Integer>();
	
	/**
	 * Written by post and read by onPostExecute to decide whether the wallet balance item is
	 * listed. 0 leaves it out.
	 */
	private int payType = 0;

	public GetPaymentTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> httpTasks) {
		super(context, handler, httpTasks);
		app = (SJYZApp) context.getApplicationContext();
		reqUrl = new RequestURL(context);
	}

	public void post(int type) {
		JSONObject submit = new JSONObject();
		try {
			submit.put("identity", app.getDeviceId_2());
			
			JSONObject reqdata = new JSONObject();
			reqdata.put("type", type);
			// Recorded before the request starts, so the reply handled by onPostExecute sees the
			// type of the latest post.
			payType = type;
			
			submit.put("reqdata", reqdata);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SJYZLog.v("GetPayment", submit.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(reqUrl.req("/servlets/dr/wallet/paymentway"));
		post.setEntity(entity);
		execute(new HttpJson(post));
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (Helper.check(result)) {
			JSONObject respData = result.optJSONObject("respdata");
			if (respData != null) {
				// -1 marks a balance the server did not send. The checks below treat that value
				// specially.
				double cash = respData.optDouble("cash", -1);
				boolean useAlipay = respData.optBoolean("usealipay", false);
				boolean useWechat = respData.optBoolean("usewechat", false);
				JSONArray bankArray = respData.optJSONArray("list");
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 1;
					ArrayList<PaymentItem> list = new ArrayList<PaymentItem>();
					// The label embeds the formatted balance. The string passed as the third
					// argument identifies the option, just as the card number does for bank items.
					PaymentItem cashItem = new PaymentItem(R.drawable.ye_icon, "钱包余额" + DecimalFormatUtil.price_Format.format(cash) + "元", "9702");
					if(payType != 0){
						// A zero or -1 balance disables the item, but only -1 swaps the label for
						// the unavailable text. With cash 0 the item is disabled and still shows
						// the formatted zero; with cash -1 it is disabled and marked unavailable.
						if (Helper.isZero(cash) || cash == -1) {
							cashItem.isEnable = false;
							if(cash == -1){
								cashItem.paymentname = "钱包余额(不可用)";
							}
						}
						cashItem.cash = cash;
						list.add(cashItem);
					}
					
					if(useAlipay){
						PaymentItem alipayItem = new PaymentItem(R.drawable.zhifubao, "支付宝", "9700");
						list.add(alipayItem);
					}
					if(useWechat){
						PaymentItem wechatItem = new PaymentItem(R.drawable.weixin, "微信支付", "9701");
						list.add(wechatItem);
					}
					
					// Each entry goes through both builders, and a null from either is skipped. A
					// non-object entry yields null from optJSONObject. A card without a bank name
					// yields no payment item.
					if (bankArray != null && bankArray.length() > 0) {
						PaymentItem bankItem;
						for (int i = 0; i < bankArray.length(); i++) {
							bankItem = buildBankPayment(buildBankCardItem(bankArray.optJSONObject(i)));
							if (bankItem != null) {
								list.add(bankItem);
							}
						}
					}
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			}else{
				if (mHandler != null) {
					mHandler.sendEmptyMessage(2);
					Message msg = new Message();
					msg.what = 13715;
					msg.obj = "服务器返回数据错误";
					mHandler.sendMessage(msg);
				}
			}
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(2);
				Message msg = new Message();
				msg.what = 13715;
				msg.obj = Helper.getErrReason(result);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Returns null unless the card has a bank with a non-empty name. The label is the bank name
	 * followed by "(尾号" and the last four characters of the card number, so a card ending 5678
	 * gets "(尾号5678)". The full card number is passed as the third argument.
	 */
	private PaymentItem buildBankPayment(BankCardItem item) {
		PaymentItem item1 = null;

		if (item != null) {
			BankItem bank = item.getBank();
			if (bank != null) {
				StringBuffer sb = new StringBuffer();
				int logoresid = R.drawable.bank_logo_default;
				if (!TextUtils.isEmpty(bank.getName())) {
					sb.append(bank.getName());
					
					String cardNo = item.getCardNo();
					if(!TextUtils.isEmpty(cardNo)){
						int length = cardNo.length();
						sb.append("(尾号").append(item.getCardNo().substring(length - 4, length)).append(")");
					}
					
					String bankRecid = bank.getRecid();
					// The default logo is kept when the map is null, when the bank's recid is
					// null, or when the recid is not a key in the map.
					logoMap = app.getBankLogoMap();
					if (logoMap != null && bankRecid != null) {
						Integer value = null;
						if (logoMap.containsKey(bankRecid)) {
							value = logoMap.get(bankRecid);
							logoresid = value;
						}
					}
					item1 = new PaymentItem(logoresid, sb.toString(), item.getCardNo());
				}
			}
		}
		return item1;
	}

	/**
	 * Turns one JSON card into a BankCardItem, with missing strings read as "". The bank's code is
	 * stored as its recid, which buildBankPayment uses as the logo key. A card without a bank
	 * object gets no bank set.
	 */
	private BankCardItem buildBankCardItem(JSONObject item) {
		BankCardItem item1 = null;
		if (item != null) {
			item1 = new BankCardItem();
			String cardNo = item.optString("cardno", "");
			String name = item.optString("name", "");
			item1.setCardNo(cardNo);
			item1.setName(name);
			JSONObject bankObject = item.optJSONObject("bank");
			if (bankObject != null) {
				BankItem bank = new BankItem();
				bank.setName(bankObject.optString("name", ""));
				bank.setRecid(bankObject.optString("code", ""));
				item1.setBank(bank);
			}
		}
		return item1;
	}

}
