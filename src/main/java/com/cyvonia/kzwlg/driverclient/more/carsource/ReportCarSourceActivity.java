/*
 * Collects a car-source report: a start city and an end city, chosen in XzqhActivity, a departure
 * time, chosen in SelectionTimeActivity, and a return-trip flag. The form sends it with
 * CarSourceAddTask. Each picker's result comes back through onActivityResult, keyed by its request
 * code, and replaces the matching field. The reply lands in handler, which shows the outcome and,
 * on success, opens CarSourceListActivity. The records link opens that same list directly.
 */
package com.cyvonia.kzwlg.driverclient.more.carsource;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.more.bean.CityData;
import com.cyvonia.kzwlg.driverclient.more.carsource.task.CarSourceAddTask;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.xzqh.XzqhActivity;

/**
 * 上报车源
 */
public class ReportCarSourceActivity extends Activity {

	private ImageView img_titleBack;

	private TextView tv_startCity;
	private TextView tv_endCity;
	private Button btn_submit;
	private TextView tv_departTime;
	private RelativeLayout startLayout;
	private RelativeLayout endLayout;
	private RelativeLayout returnTripLayout;
	private RelativeLayout departTime;
	private TextView tv_records;
	private CheckBox cb_returntrip;

	/**
	 * The cities start empty and have no code, so submitting is refused until both have been
	 * picked.
	 */
	private CityData startCity = new CityData();
	private CityData endCity = new CityData();
	/**
	 * The picker's day choice is passed back into it on the next visit. It is replaced only by
	 * that picker's result.
	 */
	private int day = 0;
	/**
	 * The departure time is sent with the report. It starts as the server time or, if that is
	 * unset, the device clock, which matches the "今天" (today) label.
	 */
	private long deparTime;
	private SJYZApp app;
	private final int FORRESULT_START = 1001;
	private final int FORRESULT_END = 1002;
	private final int FORRESULT_PLAN_TIME = 1003;
	private ProgressDialog progressDialog;
	
	/*
	 * 处理上报车源返回数据
	 */
	private Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Exceptions from dismiss are swallowed so the result is still reported.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// Code 0 means the report was accepted. The record list is then opened on top, and
			// this form stays open underneath with its values unchanged.
			if (msg.what == 0) {// 上报成功
				T.showShort(ReportCarSourceActivity.this, "上报成功");
				Intent intent = new Intent(ReportCarSourceActivity.this, CarSourceListActivity.class);
				startActivity(intent);
			} else {// 请求失败
				String str = (String) msg.obj;
				// A failure with no message falls back to a generic "上报失败" (report failed) text.
				if (TextUtils.isEmpty(str)) {
					str = "上报失败";
				}
				T.showShort(ReportCarSourceActivity.this, str);
			}
			return true;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportcarsource);
		app = (SJYZApp) getApplication();
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {

		/*
		 * 根据分辨率去设置相应的控件大小
		 */
		LayoutProportion layoutProportion = app.getProportion();
		RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.title);
		rl_title.getLayoutParams().height = layoutProportion.titleH;

		img_titleBack = (ImageView) findViewById(R.id.img_titleback);
		tv_startCity = (TextView) findViewById(R.id.tv_start);
		tv_endCity = (TextView) findViewById(R.id.tv_end);
		startLayout = (RelativeLayout) findViewById(R.id.startlayout);
		endLayout = (RelativeLayout) findViewById(R.id.endlayout);
		returnTripLayout = (RelativeLayout) findViewById(R.id.returnLayout);
		cb_returntrip = (CheckBox) findViewById(R.id.checkbox);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		departTime = (RelativeLayout) findViewById(R.id.startTimelayout);
		tv_departTime = (TextView) findViewById(R.id.tv_startTime);
		tv_records = (TextView) findViewById(R.id.tv_record);

		img_titleBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		returnTripLayout.setOnClickListener(new ReturntripOnClick());
		startLayout.setOnClickListener(new StartLayoutOnClick());
		endLayout.setOnClickListener(new EndLayoutOnClick());
		btn_submit.setOnClickListener(new SubmitOnClick());
		departTime.setOnClickListener(new SelectPlanTimeOnClick());
		tv_records.setOnClickListener(new RecordOnClick());
		tv_departTime.setText("今天");
		deparTime = app.getServerTime();
		if (deparTime <= 0L) {
			deparTime = System.currentTimeMillis();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When a picker is cancelled, the earlier choice is kept.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case FORRESULT_START:
			// Both city pickers return their choice as a serialized CityData under "city_data".
			startCity = (CityData) data.getSerializableExtra("city_data");
			tv_startCity.setText(startCity.getName());
			break;
		case FORRESULT_END:
			endCity = (CityData) data.getSerializableExtra("city_data");
			tv_endCity.setText(endCity.getName());
			break;
		case FORRESULT_PLAN_TIME:
			String time = data.getStringExtra("formattime");
			// When the picker sends no "time" extra, the previous departure time is kept; day
			// falls back to 0.
			deparTime = data.getLongExtra("time", deparTime);
			day = data.getIntExtra("day", 0);
			tv_departTime.setText(time);
			break;

		default:
			break;
		}
	}

	private class EndLayoutOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ReportCarSourceActivity.this,
					XzqhActivity.class);
			// Only the destination picker is asked to offer the nationwide option; both pickers
			// allow choosing a whole province.
			intent.putExtra("needNationwide", true);
			intent.putExtra("canSelectProvince", true);
			startActivityForResult(intent, FORRESULT_END);
		}
	}

	private class StartLayoutOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ReportCarSourceActivity.this,
					XzqhActivity.class);
			intent.putExtra("canSelectProvince", true);
			startActivityForResult(intent, FORRESULT_START);
		}
	}

	private class ReturntripOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Tapping anywhere on the row toggles the checkbox.
			cb_returntrip.setChecked(!cb_returntrip.isChecked());
		}
	}

	private class RecordOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ReportCarSourceActivity.this,
					CarSourceListActivity.class);
			startActivity(intent);
		}
	}
	private class SelectPlanTimeOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ReportCarSourceActivity.this,
					SelectionTimeActivity.class);
			intent.putExtra("day", day);
			startActivityForResult(intent, FORRESULT_PLAN_TIME);
		}
	}

	private class SubmitOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			boolean isReturn = cb_returntrip.isChecked();
			// The start city is checked before the destination, so with neither chosen, only the
			// start prompt appears.
			if (startCity != null && !TextUtils.isEmpty(startCity.getCode())) {
				if (endCity != null && !TextUtils.isEmpty(endCity.getCode())) {
					
					// The request is started first, and then the progress dialog is shown. The
					// dialog is created once and reused on later submits.
					new CarSourceAddTask(ReportCarSourceActivity.this, handler, null).
					add(startCity.getCode(), endCity.getCode(), deparTime, isReturn);
					
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(ReportCarSourceActivity.this);
						progressDialog.setMessage("正在提交...");
					}
					try {
						// An error while showing the dialog is ignored so that the submission goes
						// ahead.
						progressDialog.show();
					} catch (Exception e) {
					}
				} else {
					T.showShort(ReportCarSourceActivity.this, "请选择目的地");
				}
			} else {
				T.showShort(ReportCarSourceActivity.this, "请选择出发地");
			}
		}
	}
}
