/*
 * Lets a driver look up traffic violations for their vehicle through a remote HTTP service. On
 * create it takes the province and city list from the application cache or fetches it with a
 * background POST, parsed into IllegalQueryProvince and IllegalQueryCity objects, and loads driver
 * info if the app does not hold it yet. The click listeners are attached only once driver info is
 * present. The user picks a city in SelectXzqhActivity and types the VIN and engine number, which
 * are cleaned as typed. Submit checks both lengths against the chosen city's rules, cuts each to
 * the suffix length that city needs, signs the request with MD5 and posts it on a worker thread.
 * Worker threads report back only through mHandler, which hides the progress dialog and then opens
 * QueryResultActivity or shows a toast.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.bean.IllegalQueryCity;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.bean.IllegalQueryProvince;
import com.cyvonia.kzwlg.driverclient.tasks.GetMyInfoDetailsTask;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IllegalQueryActivity extends Activity {
	public static String CHESHOUYE_URL = "http://www.cheshouye.com";
	public static String APP_ID = "YOUR_APP_ID";
	public static String APP_KEY = "YOUR_APP_KEY";
	/**
	 * Request code for the city picker, matched again in onActivityResult.
	 */
	public static final int RESULT_SELECT_CITY = 1;

	/** 获取违章查询结果 **/
	public static final int QUERY_ILLEGAL_RESULT = 101;
	private SJYZApp app;
	private LayoutProportion layoutProportion;
	private RelativeLayout titleLayout, queryCityLayout, carNumLayout,
			rl_helper, rl_VIN, rl_enginenum;
	private ImageView img_titleback;
	private TextView tv_title, tv_carNum, tv_queryCity, tv_engineNum,
			tv_hint, tv_VIN;
	private EditText edt_engineNum, edt_VIN;
	private LinearLayout linear_faq;
	private Button btn_submit;
	private IllegalQueryCity queryCity;
	/**
	 * Province list shared between the UI thread and the config fetch thread; null until a fetch
	 * or the app cache supplies it.
	 */
	private ArrayList<IllegalQueryProvince> xzqhList;
	private ProgressDialog progressDialog;
	/**
	 * True while the config fetch thread runs, so a city click during a fetch only shows a toast
	 * instead of starting a second request.
	 */
	private boolean xzqhRequesting = false;
	/**
	 * Built as a field while the activity is created, so it is bound to the main looper and its
	 * callbacks may touch views and dialogs. Worker threads post either QUERY_ILLEGAL_RESULT with
	 * the response body or code 13715 with a toast text.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case QUERY_ILLEGAL_RESULT:
				Helper.hideProgress(progressDialog, IllegalQueryActivity.this);
				String queryResult = (String) msg.obj;
				if (!TextUtils.isEmpty(queryResult))
					intentToQueryResult(queryResult);
				break;
			// Shared code for every message that only needs the dialog closed and a toast shown:
			// config fetch done or failed, and query failed.
			case 13715:
				Helper.hideProgress(progressDialog, IllegalQueryActivity.this);
				if (msg.obj != null)
					displayToast(msg.obj.toString());
				break;
			default:
				break;
			}
			// Returning false means the Handler's own handleMessage also runs, which does nothing
			// here.
			return false;
		}
	});
	/**
	 * Callback for GetMyInfoDetailsTask. It checks the app again instead of reading the message,
	 * so success means app.getDriverInfo() is now non-null.
	 */
	private android.os.Handler driverInfoHandler = new android.os.Handler(
			new android.os.Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					Helper.hideProgress(progressDialog,
							IllegalQueryActivity.this);
					if (app.getDriverInfo() != null) {
						initByData();
					} else {
						T.showShort(IllegalQueryActivity.this, "个人信息请求失败");
					}
					return true;
				}
			});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; Android rejects window features once content has been
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegal_query);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();
		// A cached list counts only if it is non-empty; an empty or null list triggers a fresh
		// fetch.
		if (null != app.getIllegalXzqhList()
				&& app.getIllegalXzqhList().size() != 0) {
			xzqhList = app.getIllegalXzqhList();
		} else {
			requestIllegalXzqh();
		}
		// Views must be bound before initByData, which writes into them.
		initView();
		if (app.getDriverInfo() != null) {
			initByData();
		} else {
			progressDialog = Helper.showProgress(this, progressDialog,
					"正在查询，请稍候", false);
			new GetMyInfoDetailsTask(IllegalQueryActivity.this,
					driverInfoHandler, null).exe();
		}
	}

	/**
	 * Fills the plate number and prefilled fields from driver info and attaches the city, submit,
	 * FAQ and helper listeners. Until this runs, those views ignore clicks.
	 */
	private void initByData() {
		tv_carNum.setText(app.getDriverInfo().getPlateNo());
		// The hint is hidden and both fields are prefilled only when VIN and engine number are
		// both stored. If either one is missing, the hint shows and neither field is filled.
		if (!TextUtils.isEmpty(app.getDriverInfo().getVin())
				&& !TextUtils.isEmpty(app.getDriverInfo().getEngineNo())) {
			tv_hint.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(app.getDriverInfo().getEngineNo())) {
				edt_engineNum.setText(app.getDriverInfo().getEngineNo());
			}
			if (!TextUtils.isEmpty(app.getDriverInfo().getVin())) {
				edt_VIN.setText(app.getDriverInfo().getVin());
			}
		} else {
			tv_hint.setVisibility(View.VISIBLE);
		}
		queryCityLayout.setOnClickListener(new QueryCitySelectOnClick());
		btn_submit.setOnClickListener(new BtnSubmitOnClick());
		linear_faq.setOnClickListener(new FaqOnClick());
		rl_helper.setOnClickListener(new RlHelperOnClick());

	}

	private void initView() {
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// Title bar height comes from the app's screen proportion, not from the layout file.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("违章查询");
		img_titleback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		carNumLayout = (RelativeLayout) findViewById(R.id.carNumLayout);
		tv_carNum = (TextView) findViewById(R.id.tv_carNum);
		tv_queryCity = (TextView) findViewById(R.id.tv_queryCity);
		tv_VIN = (TextView) findViewById(R.id.tv_VIN);
		edt_VIN = (EditText) findViewById(R.id.edt_VIN);
		tv_engineNum = (TextView) findViewById(R.id.tv_engineNum);
		edt_engineNum = (EditText) findViewById(R.id.edt_engineNum);
		tv_hint = (TextView) findViewById(R.id.tv_hint);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		queryCityLayout = (RelativeLayout) findViewById(R.id.queryCityLayout);
		linear_faq = (LinearLayout) findViewById(R.id.linear_faq);
		rl_helper = (RelativeLayout) findViewById(R.id.rl_helper);

		rl_VIN = (RelativeLayout) findViewById(R.id.rl_VIN);
		rl_enginenum = (RelativeLayout) findViewById(R.id.rl_engineNum);

		edt_VIN.setOnFocusChangeListener(new VinLayoutBgListener());
		edt_VIN.addTextChangedListener(new VinWatcherListener());
		edt_engineNum.setOnFocusChangeListener(new EngineNumLayoutBgListener());
		edt_engineNum.addTextChangedListener(new EngineNumWatcherListener());

		// Focus goes to the plate row so that neither edit field starts focused, if that row can
		// take focus.
		carNumLayout.requestFocus();

	}

	/**
	 * 获取VIN
	 * 
	 * @return
	 */
	private String getVin() {
		// Uses the text of the tv_VIN label when it is not blank and falls back to the edit field
		// otherwise. The value is trimmed either way.
		String vin = tv_VIN.getText().toString().trim();
		if (TextUtils.isEmpty(vin)) {
			vin = edt_VIN.getText().toString().trim();
		}
		return vin;
	}

	/**
	 * 获取发动机号
	 * 
	 * @return
	 */
	private String getEngineNum() {
		// Same order as getVin: the tv_engineNum label first, then the edit field.
		String engineNum = tv_engineNum.getText().toString().trim();
		if (TextUtils.isEmpty(engineNum)) {
			engineNum = edt_engineNum.getText().toString().trim();
		}
		return engineNum;
	}

	/**
	 * A limit of 0 or -1 sends the whole value. Any other limit keeps the last limit characters.
	 * Example: "ABC123456" with limit 6 becomes substring(3, 9) = "123456".
	 */
	private String getInputQueryValue(String src, int limit) {
		if (limit == -1 || limit == 0) {
			return src;
		} else {
			// Submit has already checked that src.length() >= limit, so the start index is not
			// negative for a positive limit.
			return src.substring(src.length() - limit, src.length());
		}
	}

	/**
	 * Builds car_info, signs it, and POSTs it. Returns the first line of the response, or null if
	 * any step throws.
	 */
	public static String getWeizhangInfoPost(String carNum, String vin,
			String engineNum, String cityId, String carType) {
		String line = null;
		long timestamp = System.currentTimeMillis();
		// car_info is a brace-wrapped, query-style string. The same text is used for signing and,
		// URL-encoded, in the body.
		String car_info = "{" + "hphm=" + carNum + "&classno=" + vin
				+ "&engineno=" + engineNum + "&city_id=" + cityId
				+ "&car_type=" + carType + "}";
		// The signature covers the app id, the raw unencoded car_info, the millisecond timestamp
		// and the app key, in that order. The server must rebuild the same string, so changing
		// this order or the encoding breaks the signature.
		String signStr = APP_ID + car_info + (timestamp + "") + APP_KEY;
		String sign = md5(signStr);
		try {
			URL postUrl = new URL(CHESHOUYE_URL + "/api/weizhang/query_task?");
			// The timestamp sent here must be the same value that went into signStr.
			String content = "car_info=" + URLEncoder.encode(car_info, "utf-8")
					+ "&sign=" + sign + "&timestamp=" + timestamp + "&app_id="
					+ APP_ID;
			System.out.println("请求URL=" + postUrl + content);
			line = post(postUrl, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return line;
	}

	/**
	 * Blocking network call, run only from the thread in requestIllegalXzqh. Returns null when the
	 * request or the parse yields nothing.
	 */
	private ArrayList<IllegalQueryProvince> getConfig() {
		String line = null; // 返回的json
		ArrayList<IllegalQueryProvince> provinceList = null;
		try {
			URL postUrl = new URL(CHESHOUYE_URL + "/api/weizhang/get_all_config?");
			String content = "";
			line = post(postUrl, content);// 发送请求，获取服务器返回的json字符串
			provinceList = parseCitys(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinceList;
	}

	/**
	 * Returns null for an empty or null response. On a JSONException it returns the list as filled
	 * so far, because the list is created before parsing begins.
	 */
	private ArrayList<IllegalQueryProvince> parseCitys(String line) {
		ArrayList<IllegalQueryProvince> provinceList = null;
		if (!TextUtils.isEmpty(line)) {
			IllegalQueryProvince province;
			try {
				provinceList = new ArrayList<IllegalQueryProvince>();
				JSONObject configs = new JSONObject(line);
				JSONArray provinceObjs = configs.getJSONArray("configs");
				int provincesSize = provinceObjs.length();
				for (int i = 0; i < provincesSize; i++) {
					JSONObject provinceObj = provinceObjs.getJSONObject(i);
					province = new IllegalQueryProvince();
					province.setProvinceId(provinceObj.optString("province_id"));
					province.setProvinceName(provinceObj
							.optString("province_name"));
					province.setProvinceShortName(provinceObj
							.optString("province_short_name"));
					// optJSONArray yields null when "citys" is absent, and such a province keeps
					// no city list.
					JSONArray cityObjs = provinceObj.optJSONArray("citys");
					if (cityObjs != null) {
						int citysSize = cityObjs.length();
						IllegalQueryCity cityInfo;
						ArrayList<IllegalQueryCity> citys = new ArrayList<IllegalQueryCity>();
						for (int j = 0; j < citysSize; j++) {
							JSONObject cityObj = cityObjs.getJSONObject(j);
							cityInfo = new IllegalQueryCity();
							cityInfo.setCityId(cityObj.optString("city_id"));
							cityInfo.setCityName(cityObj.optString("city_name"));
							cityInfo.setCarHead(cityObj.optString("car_head"));
							// optInt gives 0 for a missing field. A city rule of 0 then passes any
							// non-empty input and sends it whole through getInputQueryValue.
							cityInfo.setClassNo(cityObj.optInt("classno"));
							cityInfo.setEngineNo(cityObj.optInt("engineno"));
							cityInfo.setRegistNo(cityObj.optInt("registno"));
							citys.add(cityInfo);
						}
						province.setCitys(citys);
					}
					provinceList.add(province);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return provinceList;
	}

	/**
	 * Synchronous form POST that returns only the first response line. Any exception is printed
	 * and turns the result into null, and the finally block always closes the reader and
	 * disconnects.
	 */
	private static String post(URL postUrl, String content) {
		HttpURLConnection connection = null;
		String line = null;
		BufferedReader reader = null;
		try {
			connection = (HttpURLConnection) postUrl.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.connect();

			// 写参数
			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());
			// writeBytes writes the low byte of each char, so content must be ASCII; URLEncoder
			// keeps car_info that way.
			out.writeBytes(content);
			out.flush();
			out.close();

			// 读取返回内容,即json字符串
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "utf-8"));
			// Only one line is read, so a response body that spans several lines would be cut at
			// the first line break.
			line = reader.readLine();// 返回的字符串
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return line;
	}
	
	/**
     * MD5 签名
     * 
     * @param msg
     * @return 散列后信息
     */
    private static String md5(String msg) {
    	String result = null;
        try {
        	// Returns null if the digest or the UTF-8 encoding fails, so the sign parameter would
        	// then be the text "null".
        	MessageDigest instance = MessageDigest.getInstance("MD5");
			instance.update(msg.getBytes("UTF-8"));
			byte[] md = instance.digest();
            result = byteArrayToHex(md);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 字节数组转换成16进制表示的字符串
     * 
     * @param byteArray 字节数组
     * @return 转换后的字符串
     */
    private static String byteArrayToHex(byte[] byteArray) {

        StringBuilder stringBuilder = new StringBuilder();
        // 遍历字节数组，每个字节格式化为两位小写16进制字符放到缓冲区中
        for (byte b : byteArray) {
            // The mask turns a signed byte into 0 to 255 before formatting, so -1 becomes "ff". A
            // 16-byte MD5 digest becomes 32 lowercase hex characters.
            stringBuilder.append(String.format("%02x", b & 0xff));
        }
        // 将缓冲区转换为字符串后返回
        return stringBuilder.toString();
    }

	/**
	 * 跳转至查询结果页
	 * 
	 * @param result
	 */
	private void intentToQueryResult(String result) {
		// Passes the raw response together with the full VIN and engine number, not the trimmed
		// values that were sent, plus the plate number from driver info.
		Intent intent = new Intent();
		intent.setClass(this, QueryResultActivity.class);
		intent.putExtra("data", result);
		intent.putExtra("frameno", getVin());
		intent.putExtra("engineno", getEngineNum());
		intent.putExtra("plateno", app.getDriverInfo().getPlateNo());
		startActivity(intent);
	}

	/**
	 * 显示Toast
	 */
	private void displayToast(String msg) {
		// Empty or null messages are skipped silently.
		if (this != null && !TextUtils.isEmpty(msg))
			T.showShort(IllegalQueryActivity.this, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks leave queryCity unchanged. The picker must return the chosen
		// IllegalQueryCity as a serializable extra under "data".
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case RESULT_SELECT_CITY:
				queryCity = (IllegalQueryCity) data.getSerializableExtra("data");
				tv_queryCity.setText(queryCity.getCityName());
				break;

			default:
				break;
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the help overlay if it is showing, and finishes the activity only
			// on the next press.
			if (rl_helper.getVisibility() == View.VISIBLE) {
				rl_helper.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 请求行政区划数据
	 */
	private void requestIllegalXzqh() {
		// Shows a cancelable progress dialog and fetches the config on a new thread. The result
		// comes back through mHandler with code 13715.
		progressDialog = Helper.showProgress(this, progressDialog,
				"正在获取行政区划数据，请稍候...", true);
		new Thread() {
			@Override
			public void run() {
				xzqhRequesting = true;
				xzqhList = getConfig();
				// Stores the result in the app even when it is null, so a failed fetch also leaves
				// the cache empty.
				app.setIllegalXzqhList(xzqhList);
				if (xzqhList != null) {
					xzqhRequesting = false;
					Message msg = new Message();
					msg.what = 13715;
					msg.obj = "行政区划数据加载完成";
					mHandler.sendMessage(msg);
				} else {
					xzqhRequesting = false;
					Message msg = new Message();
					msg.what = 13715;
					msg.obj = "行政区划数据加载失败";
					mHandler.sendMessage(msg);
				}
				super.run();
			}
		}.start();
	}

	private class QueryCitySelectOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// With no list yet, a click either waits for the fetch already running or starts a new
			// fetch. Both cases show the same toast.
			if (xzqhList != null) {
				Intent intent = new Intent();
				intent.setClass(IllegalQueryActivity.this,
						SelectXzqhActivity.class);
				intent.putExtra("data", xzqhList);
				startActivityForResult(intent, RESULT_SELECT_CITY);
			} else {
				if (xzqhRequesting) {
					displayToast("正在获取行政区划数据，请稍候...");
				} else {
					displayToast("正在获取行政区划数据，请稍候...");
					requestIllegalXzqh();
				}
			}
		}
	}

	private class BtnSubmitOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks run in order: driver info, then city, VIN, and engine number. Each failure
			// shows a toast and stops the submit.
			if (app.getDriverInfo() == null) {
				T.showShort(IllegalQueryActivity.this, "个人信息初始化失败，请重启后重试");
				return;
			}
			if (queryCity == null) {
				displayToast("请先选择城市后再进行查询");
				return;
			}
			// With a city classno of 6, "12345" is rejected because 5 < 6, while "123456" passes.
			// A value of -1 or 0 only needs non-empty input.
			if (TextUtils.isEmpty(getVin())
					|| (getVin().length() < queryCity.getClassNo())
					|| (queryCity.getClassNo() == -1 && getVin().length() <= 0)) {
				displayToast("车架号输入不正确，请检查后重试");
				return;
			}
			// Same rule as the VIN check, using the city's engineno length.
			if (TextUtils.isEmpty(getEngineNum())
					|| (getEngineNum().length() < queryCity.getEngineNo())
					|| (queryCity.getEngineNo() == -1 && getEngineNum()
							.length() <= 0)) {
				displayToast("发动机号输入不正确，请检查后重试");
				return;
			}
			// The dialog is not cancelable; mHandler closes it when the thread posts success or
			// failure.
			progressDialog = Helper.showProgress(IllegalQueryActivity.this,
					progressDialog, "正在查询，请稍候", false);
			new Thread() {
				@Override
				public void run() {
					// Values are cut to the city's required suffix on the worker thread, just
					// before the request.
					String inputVin = getInputQueryValue(getVin(),
							queryCity.getClassNo());
					String inputEngineNo = getInputQueryValue(getEngineNum(),
							queryCity.getEngineNo());
					// Plate number, trimmed values, the city id and the fixed car_type "02" go
					// into the signed request.
					String result = getWeizhangInfoPost(app.getDriverInfo()
							.getPlateNo(), inputVin, inputEngineNo,
							queryCity.getCityId(), "02");
					// A null or empty response is reported as a network failure toast.
					if (!TextUtils.isEmpty(result)) {
						SJYZLog.v("result", result);
						Message msg = new Message();
						msg.what = QUERY_ILLEGAL_RESULT;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 13715;
						msg.obj = "因网络不畅查询失败，请重试";
						mHandler.sendMessage(msg);
					}
					super.run();
				}
			}.start();
		}
	}

	private class FaqOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Helper.hideKeyboard(IllegalQueryActivity.this, edt_VIN);
			Helper.hideKeyboard(IllegalQueryActivity.this, edt_engineNum);
			rl_helper.setVisibility(View.VISIBLE);
		}
	}

	private class RlHelperOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			rl_helper.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the engine number row background between its focused and unfocused drawables.
	 */
	private class EngineNumLayoutBgListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				rl_enginenum.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				rl_enginenum.setBackgroundResource(R.drawable.edt_bg_n);
			}
		}

	}

	private class VinLayoutBgListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				rl_VIN.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				rl_VIN.setBackgroundResource(R.drawable.edt_bg_n);
			}

		}

	}

	/**
	 * Cleans the engine number as it is typed: text that Helper says is not only digits and
	 * letters is filtered, and lowercase letters are then raised to uppercase.
	 */
	private class EngineNumWatcherListener implements TextWatcher {

		private String currentEngineNum;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Caches the new text so afterTextChanged can test it.
			currentEngineNum = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// setText below fires this watcher again. The second pass sees cleaned text and either
			// uppercases it or leaves it alone, which ends the loop. A filtered value that still
			// has lowercase letters is uppercased on that second pass.
			if (!TextUtils.isEmpty(currentEngineNum)) {
				if (!Helper.isOnlyDigitLetter(currentEngineNum)) {
					currentEngineNum = Helper.filterOnlyDigitLetter(currentEngineNum);
					// Replacing the text resets the cursor, so setSelection moves it back to the
					// end.
					edt_engineNum.setText(currentEngineNum);
					try {
						edt_engineNum.setSelection(currentEngineNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (Helper.isContainsLowercase(currentEngineNum)) {
					currentEngineNum = currentEngineNum.toUpperCase();
					edt_engineNum.setText(currentEngineNum);
					try {
						edt_engineNum.setSelection(currentEngineNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Same cleaning as EngineNumWatcherListener, applied to the VIN field.
	 */
	private class VinWatcherListener implements TextWatcher {

		private String currentVin;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			currentVin = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(currentVin)) {
				if (!Helper.isOnlyDigitLetter(currentVin)) {
					currentVin = Helper.filterOnlyDigitLetter(currentVin);
					// Re-enters this watcher. The cleaned text stops the loop on the next pass, as
					// in the engine number watcher.
					edt_VIN.setText(currentVin);
					try {
						edt_VIN.setSelection(currentVin.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (Helper.isContainsLowercase(currentVin)) {
					currentVin = currentVin.toUpperCase();
					edt_VIN.setText(currentVin);
					try {
						edt_VIN.setSelection(currentVin.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
}
