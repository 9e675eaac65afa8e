/*
 * Shows the outcome of a traffic-violation query that arrives as a JSON string in the intent extra
 * "data", along with the frame and engine numbers in "frameno" and "engineno". onCreate parses the
 * JSON into an IllegalQueryResult and its history list. initView then uses the status code to
 * choose between two displays: the car-info header with the list, or a no-data panel with an icon
 * and a message. For statuses 2001, 2000 and 5002 the entered numbers are stored on the app's
 * driver info and sent with AddIllegalValueTask. That task reports back through mHandler, whose
 * message 13715 shows a toast.
 */
package com.cyvonia.kzwlg.driverclient.more.illegalquery;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.bean.IllegalQueryHistory;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.bean.IllegalQueryResult;
import com.cyvonia.kzwlg.driverclient.more.illegalquery.task.AddIllegalValueTask;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryResultActivity extends Activity {
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	private TextView tv_carno;
	private TextView tv_total;
	private TextView tv_total_score;
	private TextView tv_total_money;
	private ListView listView;
	private RelativeLayout rl_nodata;
	private RelativeLayout rl_carinfo;
	private ImageView img_result_icon;

	private LayoutProportion layoutProportion;
	private SJYZApp app;

	// result信息
	private IllegalQueryResult queryResult;// 总结果
	private ArrayList<IllegalQueryHistory> historyList; // 历史集合
	private QueryResultAdapter mAdapter;

	/**
	 * Filled from intent extras and only read by uploadQueryValue; either can be null if the
	 * caller did not put the extra.
	 */
	private String frameNo;
	private String engineNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegalquery_result);

		app = ((SJYZApp) this.getApplication());
		layoutProportion = app.getProportion();

		// Parsing has to finish before initView, because initView reads queryResult and
		// historyList to pick what to show.
		String result = getIntent().getStringExtra("data");
		frameNo = getIntent().getStringExtra("frameno");
		engineNo = getIntent().getStringExtra("engineno");
		// When "data" is missing or empty, queryResult stays null and initView shows the
		// data-error message.
		if (!TextUtils.isEmpty(result)) {
			queryResult = parseResultData(result);
			if (queryResult != null) {
				historyList = queryResult.getHistorys();
			}
		}
		initView();
	}

	/**
	 * Returns null only if the string is not a JSON object. Once the top-level object parses, a
	 * non-null result comes back even if a later step throws. Missing numeric fields read as 0 and
	 * missing strings as "" through the opt* calls. For example, {"status":2000} gives status
	 * 2000, totals 0 and no history list set.
	 */
	private IllegalQueryResult parseResultData(String result) {
		IllegalQueryResult queryResult = null;
		try {
			JSONObject resultObj = new JSONObject(result);
			// Created only after the constructor succeeds, so an exception inside the loop still
			// returns this object with its totals filled in but setHistorys never called.
			queryResult = new IllegalQueryResult();

			queryResult.setStatus(resultObj.optInt("status"));
			queryResult.setTotal_score(resultObj.optInt("total_score"));
			queryResult.setTotal_money(resultObj.optInt("total_money"));
			queryResult.setCount(resultObj.optInt("count"));

			// optJSONArray gives null when "historys" is absent or not an array, and setHistorys
			// is then skipped.
			JSONArray historysObj = resultObj.optJSONArray("historys");
			if (historysObj != null) {
				ArrayList<IllegalQueryHistory> historys = new ArrayList<IllegalQueryHistory>();
				for (int i = 0; i < historysObj.length(); i++) {
					IllegalQueryHistory history = new IllegalQueryHistory();
					// Throws JSONException if an element is not an object, which abandons the
					// whole list.
					JSONObject historyObj = (JSONObject) historysObj.getJSONObject(i);

					history.setId(historyObj.optString("id"));
					history.setCarId(historyObj.optString("car_id"));
					history.setStatus(historyObj.optString("status"));
					// The JSON key "fen" feeds the score; a missing value becomes 0.
					history.setScore(historyObj.optInt("fen"));
					history.setOfficer(historyObj.optString("officer"));
					history.setOccurDate(historyObj.optString("occur_date"));
					history.setOccurArea(historyObj.optString("occur_area"));
					history.setCityId(historyObj.optString("city_id"));
					history.setProvinceId(historyObj.optString("province_id"));
					history.setCode(historyObj.optString("code"));
					history.setInfo(historyObj.optString("info"));
					history.setMoney(historyObj.optInt("money"));
					history.setArchive(historyObj.optString("archive"));
					history.setCityName(historyObj.optString("city_name"));

					historys.add(history);
				}
				queryResult.setHistorys(historys);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return queryResult;
	}

	private void initView() {
		img_titleback = (ImageView) this.findViewById(R.id.img_titleback);
		titleLayout = (RelativeLayout) this.findViewById(R.id.title);
		// The title bar height comes from the app-wide LayoutProportion rather than from the
		// layout XML.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		tv_carno = (TextView) this.findViewById(R.id.tv_carno);
		tv_total = (TextView) this.findViewById(R.id.tv_total);
		tv_total_score = (TextView) this.findViewById(R.id.tv_total_score);
		tv_total_money = (TextView) this.findViewById(R.id.tv_total_money);
		rl_nodata = (RelativeLayout) this.findViewById(R.id.rl_nodata);
		rl_carinfo = (RelativeLayout) this.findViewById(R.id.rl_carinfo);
		img_result_icon = (ImageView) this.findViewById(R.id.img_result_icon);

		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QueryResultActivity.this.finish();
			}
		});

		listView = (ListView) this.findViewById(R.id.listview);
		listView.setDividerHeight(0); // 去掉listview 线条
		// The adapter is attached only when a history list exists. Otherwise the ListView has no
		// adapter, even if a branch below makes it visible.
		if (historyList != null) {
			if (mAdapter == null) {
				mAdapter = new QueryResultAdapter(this, historyList, mHandler);
			}
			listView.setAdapter(mAdapter);
		}

		// A null result means parsing failed or no data arrived; image type 2 selects the second
		// drawable.
		if (queryResult == null) {
			setNoDataViewVisible(true);
			setNoDataViewContent(2, "数据异常，请重新查询");
		} else if (queryResult.getStatus() == 2001) {// 查询结果包含历史记录
			// The plate shown comes from the app's driver info, not from the query response.
			tv_carno.setText(app.getDriverInfo().getPlateNo());
			tv_total_score.setText("总扣分:" + queryResult.getTotal_score() + "分");
			tv_total_money.setText("总罚款:" + queryResult.getTotal_money() + "元");

			if (queryResult.getHistorys() != null && queryResult.getHistorys().size() > 0) {
				// A first record with score 1 and money 1 is handled as a busy reply, so the panel
				// with the busy message replaces the list.
				if ((((IllegalQueryHistory) queryResult.getHistorys().get(0)).getScore() == 1) 
						&& (((IllegalQueryHistory) queryResult.getHistorys().get(0)).getMoney() == 1)) {
					setNoDataViewVisible(true);
					setNoDataViewContent(2, "系统繁忙，请稍后再试");
				} else {
					setNoDataViewVisible(false);
				}
			} else {
				setNoDataViewVisible(false);
			}

			// 把输入过的车械号上传
			uploadQueryValue(frameNo, engineNo);
		} else if (queryResult.getStatus() == 2000) {// 查询结果无记录
			setNoDataViewVisible(true);
			setNoDataViewContent(1, "恭喜，当前城市交管局暂无您的违章记录");
			// 把输入过的车械号上传
			uploadQueryValue(frameNo, engineNo);
		} else if (queryResult.getStatus() == 5000) {// 请求超时
			setNoDataViewVisible(true);
			setNoDataViewContent(2, "请求超时，请稍后重试");
		} else if (queryResult.getStatus() == 5001) {
			setNoDataViewVisible(true);
			setNoDataViewContent(2, "交管局系统连线忙碌中，请稍后再试");
		} else if (queryResult.getStatus() == 5002) {// 没有历史记录
			setNoDataViewVisible(true);
			setNoDataViewContent(1, "恭喜，当前城市交管局暂无您的违章记录");
			// 把输入过的车械号上传
			uploadQueryValue(frameNo, engineNo);
		} else if (queryResult.getStatus() == 5003) {
			setNoDataViewVisible(true);
			setNoDataViewContent(2, "数据异常，请重新查询");
		} else if (queryResult.getStatus() == 5004) {
			setNoDataViewVisible(true);
			setNoDataViewContent(2, "系统错误，请稍后重试");
		} else if (queryResult.getStatus() == 5005) {// 查询达到上限
			setNoDataViewVisible(true);
			setNoDataViewContent(2, "车辆查询数量超过限制");
		} else if (queryResult.getStatus() == 5006) {
			setNoDataViewVisible(true);
			setNoDataViewContent(2, "你访问的速度过快, 请后再试");
		} else if (queryResult.getStatus() == 5008) {
			setNoDataViewVisible(true);
			setNoDataViewContent(2, "输入的车辆信息有误，请查证后重新输入");
		} else {
			setNoDataViewVisible(true);
			setNoDataViewContent(1, "恭喜, 没有查到违章记录！");
		}

	}

	/**
	 * Keeps the no-data panel and the list plus car-info header mutually exclusive; exactly one
	 * side is visible after each call.
	 */
	private void setNoDataViewVisible(boolean visible) {
		if (visible) {
			rl_nodata.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			rl_carinfo.setVisibility(View.GONE);
		} else {
			rl_nodata.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			rl_carinfo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * imgType 1 selects one drawable and every other value selects the other. The text always goes
	 * to tv_total.
	 */
	private void setNoDataViewContent(int imgType, String content) {
		if (imgType == 1) {
			img_result_icon.setImageResource(R.drawable.kaixin);
		} else {
			img_result_icon.setImageResource(R.drawable.nanguo);
		}
		tv_total.setText(content);
	}

	/**
	 * Built in the field initializer while the activity is constructed on the main thread, so its
	 * callback runs on that thread's looper. Returning false lets the Handler's own handleMessage
	 * run afterwards.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case 13715: // 显示错误提示
				Object obj2 = msg.obj;
				if (obj2 != null) {
					displayToast(obj2.toString());
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void displayToast(String msg) {
		if (this != null && !TextUtils.isEmpty(msg)) {
			T.showShort(this, msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The first parameter receives frameNo from initView. The driver info is updated before the
	 * request starts, so it keeps these values whatever the request outcome.
	 */
	private void uploadQueryValue(String vin, String engineNo) {
		app.getDriverInfo().setVin(vin);
		app.getDriverInfo().setEngineNo(engineNo);
		new AddIllegalValueTask(this, mHandler, null).doRequest(vin, engineNo);
	}

}
