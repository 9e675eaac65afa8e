/*
 * Runs one caller-built HTTP POST and turns the reply into a JSONObject. con checks connectivity,
 * builds a fresh client with the given timeouts, executes the request and maps every exception or
 * non-200 status to an error JSON holding a RetCode value and a message, so callers read retcode
 * on both paths. The client's connection manager is shut down at the end of each call. The static
 * IsRequestBySSLClient flag decides how each client is built and applies to every instance.
 */
package com.cyvonia.kzwlg.driverclient.connect;

import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.common.RetCode;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送一个POST请求并把服务器返回的JSON解析出来。
 * con()不会返回null：请求失败时返回带客户端错误码retcode(见RetCode)和description的JSONObject。
 */
public class HttpJson {

	private static final String TAG = "HttpJson";

	/**
	 * 是否使用https客户端请求(由SJYZApp和设置页写入)
	 */
	public static boolean IsRequestBySSLClient = true;

	private HttpPost mRequest;

	public HttpJson(HttpPost request) {
		this.mRequest = request;
	}

	/**
	 * 执行请求
	 * 
	 * @param timeout
	 *            连接和读取超时(毫秒)
	 * @return 服务器返回的JSON，失败时为带错误码的JSON
	 */
	public JSONObject con(int timeout) {
		if (!isNetworkAvailable()) {
			return createErrJson(RetCode.NO_NETWORK, "网络不可用，请检查网络设置");
		}
		HttpParams params = new BasicHttpParams();
		// The same number of milliseconds bounds both establishing the connection and the wait
		// between received data. For example, 15000 gives up on either after 15 seconds.
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		DefaultHttpClient client = createClient(params);
		try {
			SJYZLog.v(TAG, "请求:" + mRequest.getURI());
			HttpResponse response = client.execute(mRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// A response with no entity produces an empty body. On a 200 status, new
			// JSONObject("") then throws, so that case returns the ParseErr error.
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			if (statusCode != HttpStatus.SC_OK) {
				SJYZLog.e(TAG, "服务器响应" + statusCode + ":" + mRequest.getURI());
				// The body of a non-200 reply is discarded. For example, a 500 returns IOEXCEPTION
				// with "(500)" in the description.
				return createErrJson(RetCode.IOEXCEPTION, "服务器响应异常(" + statusCode + ")");
			}
			return new JSONObject(body);
		} catch (ConnectTimeoutException e) {
			return createErrJson(RetCode.CONNECTION_TIMEOUT, "连接服务器超时，请稍后重试");
		} catch (SocketTimeoutException e) {
			return createErrJson(RetCode.CONNECTION_TIMEOUT, "服务器响应超时，请稍后重试");
		} catch (ClientProtocolException e) {
			return createErrJson(RetCode.ClientProtocolException, "请求协议错误");
		} catch (ParseException e) {
			return createErrJson(RetCode.PARSE_EXCEPTION, "读取服务器数据失败");
		} catch (JSONException e) {
			return createErrJson(RetCode.ParseErr, "服务器返回数据格式错误");
		} catch (IOException e) {
			SJYZLog.e(TAG, e.toString());
			return createErrJson(RetCode.IOEXCEPTION, "网络连接异常，请稍后重试");
		} catch (Exception e) {
			// 如请求地址不正确
			SJYZLog.e(TAG, e.toString());
			return createErrJson(RetCode.IOEXCEPTION, "网络请求失败");
		} finally {
			// Runs on every path, including the returns from the catch blocks, so each call
			// releases its client's connections.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * https开关打开时用带SSL的连接方式，否则用默认客户端
	 */
	private DefaultHttpClient createClient(HttpParams params) {
		// With the flag on, http on port 80 and https on port 443 are registered explicitly on a
		// single-connection BasicClientConnectionManager. With it off, DefaultHttpClient's own
		// defaults are used.
		if (IsRequestBySSLClient) {
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
			registry.register(new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));
			return new DefaultHttpClient(new BasicClientConnectionManager(registry), params);
		}
		return new DefaultHttpClient(params);
	}

	private boolean isNetworkAvailable() {
		SJYZApp app = SJYZApp.getInstance();
		// If the application object or its cd field is null, the check is skipped and the request
		// is attempted anyway.
		if (app == null || app.cd == null) {
			return true;
		}
		return app.cd.isConnectingToInternet();
	}

	/**
	 * The code is also appended to the description; for example, retcode 5 with "网络请求失败" gives
	 * "网络请求失败(错误代码5)".
	 */
	private JSONObject createErrJson(int retcode, String description) {
		JSONObject json = new JSONObject();
		try {
			json.put("retcode", retcode);
			json.put("description", description + "(错误代码" + retcode + ")");
		} catch (JSONException e) {
		}
		return json;
	}
}
