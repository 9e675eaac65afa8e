/*
 * Collects a vehicle's registration details (VIN, engine number, load, issue and scrap dates,
 * exterior size) into one VehicleLicInfoBean and submits it with ApplydrauthTask. Fields are first
 * prefilled from the intent extras, and each later edit writes back into the same bean. A date row
 * sets currentTimeType and date, then opens a DatePickerDialog; its yyyy-MM-dd string goes through
 * dateHandler, which stores it in the chosen field. Size is edited in FillInCarSizeActivity and
 * comes back through onActivityResult. The task reports back through handler, where code 113
 * returns RESULT_OK and closes the screen.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.VehicleLicInfoBean;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.task.ApplydrauthTask;
import com.cyvonia.kzwlg.driverclient.util.DateUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddCrDetailActivity extends Activity {
	private LayoutProportion layoutProportion;
	private SJYZApp app;
	private RelativeLayout titleLayout, issueddateLayout, scrapdateLayout,
			sizeLayout;
	private Button btn_submit;
	private EditText edt_vin, edt_engineno, edt_load;
	private TextView tv_issueddate, tv_scrapdate, tv_size;
	/**
	 * Reference "now" in epoch millis: server time when the app has a positive one, otherwise the
	 * device clock. It caps the issue date, sets the scrap date's lower bound and is used again
	 * when the form is submitted.
	 */
	private long nowTime;
	private ProgressDialog progressDialog;
	/**
	 * These match case labels 1 and 2 in dateHandler, which read currentTimeType.
	 */
	private final int TIME_4_ISSUED = 1, TIME_4_SCRAPDATE = 2;
	private int currentTimeType = 0;// 1发证日期，2报废日期
	private VehicleLicInfoBean crInfoBean = new VehicleLicInfoBean();// 车辆信息
	private DatePickerDialog dateDialog;
	/**
	 * Set only by the dialog's Cancel button and cleared by the next onDateSet or when a dialog
	 * is shown.
	 */
	private boolean cancel = false;
	/**
	 * Epoch millis used to preset the next picker. The row click listener fills it from the stored
	 * date. It is reset to 0 after a pick or a cancel, so a later dialog opens on today unless the
	 * bean already holds a date.
	 */
	private long date = 0;
	/**
	 * Gives prefilled millis the same yyyy-MM-dd shape that the picker produces, so both sources
	 * look the same in the text views.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Request code that onActivityResult matches to read back the length, width and height.
	 */
	private final int FORRESULT_CARSIZE = 1001;
	/**
	 * Results from the submit task: 13715 dismisses the progress dialog and shows msg.obj as a
	 * toast, 111 only dismisses it, and 113 returns RESULT_OK to the caller and finishes.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 13715:
				progressDialog.dismiss();

				T.showShort(AddCrDetailActivity.this,
						(String) msg.obj);
				break;
			case 111:
				progressDialog.dismiss();

				break;
			case 113:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
			return true;
		}
	});
	/**
	 * Parses the picked string with DateUtil.getLongDate and stores it by currentTimeType. For
	 * example, type 2 with "2030-05-09" sets scrapdate and tv_scrapdate. Both date and
	 * currentTimeType are then cleared so the next dialog starts fresh.
	 */
	private Handler dateHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			String dateStr = (String) msg.obj;
			date = DateUtil.getLongDate(dateStr);
			switch (currentTimeType) {
			case 1:// 发证日期
				crInfoBean.setIssueddate(date);
				tv_issueddate.setText(dateStr.trim());
				break;
			case 2:// 报废日期
				crInfoBean.setScrapdate(date);
				tv_scrapdate.setText(dateStr.trim());
				break;

			default:
				break;
			}
			date = 0;
			currentTimeType = 0;
			return true;
		}
	});

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SJYZApp) this.getApplication();
		setContentView(R.layout.activity_add_crdetail);

		if (app.getServerTime() > 0)
			nowTime = app.getServerTime();
		else
			nowTime = System.currentTimeMillis();

		Bundle bundle = getIntent().getExtras();
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData(bundle);
	}

	private void initView() {
		layoutProportion = app.getProportion();
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		titleLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		issueddateLayout = (RelativeLayout) findViewById(R.id.rl_issueddateClick);
		scrapdateLayout = (RelativeLayout) findViewById(R.id.rl_scrapdateClick);
		sizeLayout = (RelativeLayout) findViewById(R.id.rl_sizeClick);
		edt_vin = (EditText) findViewById(R.id.edt_vin);
		edt_engineno = (EditText) findViewById(R.id.edt_engineno);
		edt_load = (EditText) findViewById(R.id.edt_load);
		tv_issueddate = (TextView) findViewById(R.id.tv_issueddate);
		tv_scrapdate = (TextView) findViewById(R.id.tv_scrapdate);
		tv_size = (TextView) findViewById(R.id.tv_size);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_submit.setOnClickListener(new SubmitOcl());
		issueddateLayout
				.setOnClickListener(new TimeLyoutClickListener());
		scrapdateLayout
				.setOnClickListener(new TimeLyoutClickListener());
		sizeLayout.setOnClickListener(new CarSizeLayoutListener());
		edt_vin.addTextChangedListener(new VinWatcherListener());
		edt_engineno.addTextChangedListener(new EnWatcherListener());
	}

	// 为控件填入数据
	private void initData(Bundle bundle) {
		// Each extra is applied only when it is non-empty or positive. A missing key leaves the
		// field blank and the bean at its default. Size is applied only when all three dimensions
		// are positive, and it is shown as length×width×height.
		if (!TextUtils.isEmpty(bundle.getString("engineno"))) {
			edt_engineno.setText(bundle.getString("engineno"));
			crInfoBean.setEngineno(bundle.getString("engineno"));
		}
		if (!TextUtils.isEmpty(bundle.getString("vin"))) {
			edt_vin.setText(bundle.getString("vin"));
			crInfoBean.setVin(bundle.getString("vin"));
		}
		if (bundle.getInt("load") > 0) {
			edt_load.setText(bundle.getInt("load") + "");
			crInfoBean.setLoad(bundle.getInt("load"));
		}
		if (bundle.getLong("issueddate") > 0) {
			tv_issueddate.setText(sFormat.format(new Date(bundle.getLong("issueddate"))));
			crInfoBean.setIssueddate(bundle.getLong("issueddate"));
		}
		if (bundle.getLong("scrapdate") > 0) {
			tv_scrapdate.setText(sFormat.format(new Date(bundle.getLong("scrapdate"))));
			crInfoBean.setScrapdate(bundle.getLong("scrapdate"));
		}
		if (bundle.getInt("sizelength") > 0 && bundle.getInt("sizeheight") > 0
				&& bundle.getInt("sizewidth") > 0) {
			tv_size.setText(bundle.getInt("sizelength") + "×"
					+ bundle.getInt("sizewidth") + "×"
					+ bundle.getInt("sizeheight"));
			crInfoBean.setSizeheight(bundle.getInt("sizeheight"));
			crInfoBean.setSizelength(bundle.getInt("sizelength"));
			crInfoBean.setSizewidth(bundle.getInt("sizewidth"));
		}
	}

	// 结果回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so a cancelled size screen leaves the current values
		// unchanged.
		if (resultCode != -1)
			return;
		switch (requestCode) {
		case FORRESULT_CARSIZE:// 外部尺寸
			// A missing extra becomes 0, which the submit check treats as a size that has not been
			// filled in.
			crInfoBean.setSizelength(data.getIntExtra("sizelength", 0));
			crInfoBean.setSizewidth(data.getIntExtra("sizewidth", 0));
			crInfoBean.setSizeheight(data.getIntExtra("sizeheight", 0));
			tv_size.setText(crInfoBean.getSizelength() + "×"
					+ crInfoBean.getSizewidth() + "×"
					+ crInfoBean.getSizeheight());
			break;

		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	public void showDate(int id) {
		DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The Cancel button only raises this flag, so an onDateSet call that follows it is
				// skipped and the flag is cleared, leaving the stored date untouched.
				if (!cancel) {
					// monthOfYear is zero-based, so 1 is added. Months and days below 10 are
					// zero-padded, so year 2024, month 0, day 5 gives "2024-01-05".
					String message = year + "-";
					if (monthOfYear + 1 <= 9)
						message += "0" + (monthOfYear + 1) + "-";
					else
						message += (monthOfYear + 1) + "-";
					if (dayOfMonth <= 9)
						message += "0" + dayOfMonth;
					else
						message += dayOfMonth;
					// The string is not stored here; dateHandler parses it and chooses the target
					// field from currentTimeType.
					Message msg = new Message();
					msg.obj = message;
					dateHandler.sendMessage(msg);
				} else {
					cancel = false;
				}

				dateDialog.dismiss();
			}
		};

		Calendar calendar = null;
		if (date > 0) {
			calendar = Calendar.getInstance();
			calendar.setTime(new Date(date));
		} else {
			calendar = Calendar.getInstance();
		}
		switch (id) {
		case R.id.rl_issueddateClick:
			dateDialog = new DatePickerDialog(this, datelistener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			if (Helper.getAndroidSDKVersion() >= 14) {
				DatePicker datePicker = dateDialog.getDatePicker();
				datePicker.setMinDate(1);
				datePicker.setMaxDate(nowTime);
			}
			break;

		case R.id.rl_scrapdateClick:
			dateDialog = new DatePickerDialog(this, datelistener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			if (Helper.getAndroidSDKVersion() >= 14) {
				DatePicker datePicker = dateDialog.getDatePicker();
				// 86400 * 1000 is 86,400,000 ms, or one day, so the earliest selectable scrap date
				// is tomorrow relative to nowTime.
				datePicker.setMinDate(nowTime + 86400 * 1000);
			}
			break;

		default:
			break;
		}
		// Clears any flag left from an earlier dialog, so a cancel there cannot suppress a pick in
		// this one.
		cancel = false;
		// Cancel also clears date and currentTimeType, so no field is targeted and the next dialog
		// opens on a fresh preset.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancel = true;
						date = 0;
						currentTimeType = 0;
					}
				});
		dateDialog.show();
	}

	private class TimeLyoutClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_issueddateClick:
				// Sets the target type and preset date before showDate, because showDate and
				// dateHandler both read these fields.
				currentTimeType = TIME_4_ISSUED;
				if (crInfoBean.getIssueddate() > 0)
					date = crInfoBean.getIssueddate();
				break;
			case R.id.rl_scrapdateClick:
				currentTimeType = TIME_4_SCRAPDATE;
				if (crInfoBean.getScrapdate() > 0)
					date = crInfoBean.getScrapdate();
				break;
			}
			showDate(v.getId());
		}
	};

	private class CarSizeLayoutListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only positive sizes are passed on, so the size screen gets an extra just for the
			// values that are already filled.
			Intent intent = new Intent(AddCrDetailActivity.this,
					FillInCarSizeActivity.class);
			if (crInfoBean.getSizelength() > 0)
				intent.putExtra("sizelength", crInfoBean.getSizelength());
			if (crInfoBean.getSizewidth() > 0)
				intent.putExtra("sizewidth", crInfoBean.getSizewidth());
			if (crInfoBean.getSizeheight() > 0)
				intent.putExtra("sizeheight", crInfoBean.getSizeheight());
			startActivityForResult(intent, FORRESULT_CARSIZE);
		}
	}

	private class SubmitOcl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The checks run in order, and the first one that fails shows a toast and stops.
			// Non-numeric load clears the field and becomes 0, which then fails the load check. A
			// VIN shorter than 17 characters is rejected. The issue date must not be after
			// nowTime, and the scrap date must not be before it.
			String vin = edt_vin.getText().toString();
			String engineno = edt_engineno.getText().toString();
			int load;
			String loadStr = edt_load.getText().toString();
			try {
				load = Integer.parseInt(loadStr);
			} catch (NumberFormatException e) {
				edt_load.setText("");
				load = 0;
			}
			if (TextUtils.isEmpty(vin)) {
				T.showShort(AddCrDetailActivity.this, "请填写车辆识别码");
				return;
			} else if (vin.length() < 17) {
				T.showShort(AddCrDetailActivity.this, "请填写正确的车辆识别码");
				return;
			} else if (TextUtils.isEmpty(engineno)) {
				T.showShort(AddCrDetailActivity.this, "请填写发动机号码");
				return;
			} else if (crInfoBean.getIssueddate() <= 0) {
				T.showShort(AddCrDetailActivity.this, "请选择发证日期");
				return;
			} else if (crInfoBean.getIssueddate() > nowTime) {
				T.showShort(AddCrDetailActivity.this, "请选择正确的发证日期");
				return;
			} else if (crInfoBean.getScrapdate() <= 0) {
				T.showShort(AddCrDetailActivity.this, "请选择报废日期");
				return;
			} else if (crInfoBean.getScrapdate() < nowTime) {
				T.showShort(AddCrDetailActivity.this, "请选择正确的报废日期");
				return;
			} else if (load <= 0) {
				T.showShort(AddCrDetailActivity.this, "请填写载重");
				return;
			} else if (crInfoBean.getSizelength() <= 0
					|| crInfoBean.getSizewidth() <= 0
					|| crInfoBean.getSizeheight() <= 0) {
				T.showShort(AddCrDetailActivity.this, "请填写外部尺寸");
				return;
			}
			// Only VIN, engine number and load are copied here; dates and size were already
			// written into the bean when they were picked.
			crInfoBean.setVin(vin);
			crInfoBean.setEngineno(engineno);
			crInfoBean.setLoad(load);
			// The dialog is not cancelable, and the handler dismisses it on code 13715 or 111.
			progressDialog = new ProgressDialog(AddCrDetailActivity.this);
			progressDialog.setMessage("请求中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			new ApplydrauthTask(AddCrDetailActivity.this, handler, null).exe(
					null, crInfoBean);
		}
	}

	/**
	 * Normalises VIN input: onTextChanged captures the text, and afterTextChanged drops characters
	 * that are not digits or letters, or else uppercases them. Each setText passes through this
	 * watcher again. Rewriting stops once Helper.isOnlyDigitLetter holds and
	 * Helper.isContainsLowercase does not.
	 */
	private class VinWatcherListener implements TextWatcher {

		private String currentCarNum;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			currentCarNum = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(currentCarNum)) {
				if (!Helper.isOnlyDigitLetter(currentCarNum)) {
					currentCarNum = Helper.filterOnlyDigitLetter(currentCarNum);
					edt_vin.setText(currentCarNum);
					try {
						// Puts the cursor at the end of the rewritten text, so the user keeps
						// typing after the last character.
						edt_vin.setSelection(currentCarNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (Helper.isContainsLowercase(currentCarNum)) {
						currentCarNum = currentCarNum.toUpperCase();
						edt_vin.setText(currentCarNum);
						try {
							edt_vin.setSelection(currentCarNum.length());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Applies the same filtering and uppercasing rules as VinWatcherListener, but to the engine
	 * number field.
	 */
	private class EnWatcherListener implements TextWatcher {

		private String currentCarNum;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			currentCarNum = s.toString();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(currentCarNum)) {
				if (!Helper.isOnlyDigitLetter(currentCarNum)) {
					currentCarNum = Helper.filterOnlyDigitLetter(currentCarNum);
					edt_engineno.setText(currentCarNum);
					try {
						edt_engineno.setSelection(currentCarNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (Helper.isContainsLowercase(currentCarNum)) {
						currentCarNum = currentCarNum.toUpperCase();
						edt_engineno.setText(currentCarNum);
						try {
							edt_engineno.setSelection(currentCarNum.length());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
