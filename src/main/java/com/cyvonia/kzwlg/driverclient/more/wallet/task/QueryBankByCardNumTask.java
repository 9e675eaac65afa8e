/*
 * Looks up the issuing bank for a card number with an HTTP GET to the card-BIN service and reports
 * to the handler: 0 with the bank code, or 1. setCardNo must be called before run.
 */
package com.cyvonia.kzwlg.driverclient.more.wallet.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cyvonia.kzwlg.driverclient.app.SJYZLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 根据银行卡号查询所属银行（卡bin查询服务），在子线程中运行：
 * 查到时发消息0，obj为银行编码（如ICBC）；查不到或出错时发消息1
 */
public class QueryBankByCardNumTask implements Runnable {

	/** 卡bin查询服务地址 */
	public static String CARD_BIN_URL = "https://ccdcapi.alipay.com";

	private Handler mHandler;
	private String cardNo;

	public QueryBankByCardNumTask(Context context, Handler handler) {
		mHandler = handler;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	@Override
	public void run() {
		String bankCode = null;
		HttpURLConnection conn = null;
		try {
			// The card number is URL-encoded. A null card number throws here; the exception is
			// caught and the run ends in message 1.
			URL url = new URL(CARD_BIN_URL + "/validateAndCacheCardInfo.json?_input_charset=utf-8&cardNo="
					+ URLEncoder.encode(cardNo, "utf-8") + "&cardBinCheck=true");
			conn = (HttpURLConnection) url.openConnection();
			// Connect and read each time out after 10 seconds. A timeout is caught like any other
			// error and gives message 1.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// The whole body is collected in 1024-byte chunks before it is decoded as UTF-8, so a
			// multi-byte character split across two chunks still decodes correctly.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			String line = new String(out.toByteArray(), "UTF-8");
			SJYZLog.v("QueryBankByCardNum", line);
			JSONObject result = new JSONObject(line);
			// 卡号校验通过才取银行编码
			if (result.optBoolean("validated")) {
				// optString returns an empty string when bank is missing, and TextUtils.isEmpty
				// then treats that as not found.
				bankCode = result.optString("bank");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Without a handler the lookup still runs but its result is discarded.
		if (mHandler != null) {
			Message msg = new Message();
			if (!TextUtils.isEmpty(bankCode)) {
				msg.what = 0;
				msg.obj = bankCode;
			} else {
				msg.what = 1;
			}
			mHandler.sendMessage(msg);
		}
	}
}
