/*
 * Collects a vehicle licence's fields for a driver authentication request and submits them. A bean
 * arrives through the intent extra "vehiclelicinfo", or is created empty; it prefills the form,
 * and each dialog, sub-screen and watcher writes back into it. The plate number is typed on a
 * custom KeyboardForCarNum. A 400 ms timer posts to mHandler to show that keyboard, and it is
 * hidden when a date, size or submit control is used or the field loses focus. Date pickers post
 * their text to dateHandler, which reads currentTimeType and date as set just before the picker
 * opened. On submit the fields are validated in order, the bean is sent with ApplydrauthTask, and
 * its reply on handler starts the picture upload service and the next screen.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.bean.VehicleLicInfoBean;
import com.cyvonia.kzwlg.driverclient.more.bean.ProvinceData;
import com.cyvonia.kzwlg.driverclient.more.keyboard.KeyboardForCarNum;
import com.cyvonia.kzwlg.driverclient.more.keyboard.KeyboardForCarNum.OnKeyboardStateChangedListener;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.service.UploadCrPicService;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.task.ApplydrauthTask;
import com.cyvonia.kzwlg.driverclient.util.DateUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

//填写行驶证信息
public class FillInfoCrActivity extends Activity {
	/**
	 * Message code that mHandler turns into showCarNumKeyboard(); the timer tasks post it so the
	 * keyboard is shown on the thread that owns mHandler, not on the Timer thread.
	 */
	private static final int SHOW_CARNUM_KEYBOARD = 100;
	private static final String TOAST_CARNUM_ERROR = "请输入正确的车牌号码";
	private static final String TOAST_CARNUM_NOCHOOSE = "请输入车牌号";
	
	/**
	 * Handles two codes: 0 reloads provinceList from the application, and SHOW_CARNUM_KEYBOARD
	 * opens the plate keyboard; every message is reported as handled.
	 */
	private Handler mHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				provinceList = app.getProvinceList();
			} else if (msg.what == SHOW_CARNUM_KEYBOARD) {
				showCarNumKeyboard();
			}
			return true;
		}
	});
	
	private RelativeLayout titleLayout;
	private ImageView img_titleback;

	private EditText edt_owner, edt_model, edt_vin, edt_engineno, edt_load,
			edt_trailerno; // 选填项
	private EditText edt_carNum; // 自定义键盘输入框

	private RelativeLayout issueddateLayout, scrapdateLayout,sizeLayout;// 发证日期、报废日期、外部尺寸
	private LinearLayout optionalLayout; // 选填区域
	private RelativeLayout optionHintLayout; // 装载项提示
	private ImageView img_optArrow; // 装载项箭头
	private Button btn_submit; // 提交

	private LayoutProportion layoutProportion;
	private ProgressDialog progressDialog;
	private TextView tv_issueddate, tv_scrapdate,tv_size;

	private DatePickerDialog dateDialog;
	/**
	 * Set by the picker's cancel button so that onDateSet ignores one callback; showDate clears it
	 * before each show, and onDateSet clears it after skipping.
	 */
	private boolean cancel = false;
	/**
	 * Seed for the next picker: TimeLyoutClickListener copies the stored date here, showDate opens
	 * the calendar on it when it is positive, and dateHandler reuses it for the parsed result
	 * before resetting it to 0.
	 */
	private long date = 0; // 日期毫秒值
	private boolean isOptOpen = false;
	private Context context;
	private Activity activity;
	private List<ProvinceData> provinceList;
	private SJYZApp app;

	private KeyboardForCarNum keyboardView; // 自定义键盘
	private CarNumKeyboardStateChangedListener carNumKeyboardListener;

	protected Timer mTimer;
	protected TimerTask mTimeTask;

	private final int TIME_4_ISSUED = 1; // 1发证日期
	private final int TIME_4_SCRAPDATE = 2;// 2报废日期
	/**
	 * Holds TIME_4_ISSUED or TIME_4_SCRAPDATE while a picker is open and 0 otherwise; with 0,
	 * dateHandler stores nothing.
	 */
	private int currentTimeType = 0; // 当前选择时间控件的类型

	/**
	 * Reference time for the picker limits and the submit checks; onCreate takes the application's
	 * server time when it is positive, else the device clock.
	 */
	private long nowTime = 0;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Form state shared by all listeners; it is what gets submitted and what is passed on to the
	 * upload service and the next screen.
	 */
	private VehicleLicInfoBean crInfoBean;
	
	protected final float DRLIC_WHRATE = 1.4333333f; 

	/**
	 * The bean must be set before initView, which prefills the fields from it, and nowTime must be
	 * set before any picker can open.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_fillincrinfo);

		activity = this;
		context = this;
		app = (SJYZApp) getApplication();
		provinceList = app.getProvinceList();
		layoutProportion = app.getProportion();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在提交...");
		crInfoBean = (VehicleLicInfoBean)getIntent().
				getSerializableExtra("vehiclelicinfo");
		if(crInfoBean==null){
			crInfoBean = new VehicleLicInfoBean();
		}
		
		if (app.getServerTime() > 0) {
			nowTime = app.getServerTime();
		} else {
			nowTime = System.currentTimeMillis();
		}
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Result of FillInCarSizeActivity; a missing extra becomes 0. For example, 4200, 1800
			// and 2000 are stored and shown as "4200×1800×2000".
			case FORRESULT_CARSIZE:
				if (resultCode == Activity.RESULT_OK) {
					crInfoBean.setSizelength(data.getIntExtra("sizelength", 0));
					crInfoBean.setSizewidth(data.getIntExtra("sizewidth", 0));
					crInfoBean.setSizeheight(data.getIntExtra("sizeheight", 0));
					
					tv_size.setText(new StringBuilder("").append(
							crInfoBean.getSizelength()).append("×").
							append(crInfoBean.getSizewidth()).
							append("×").append(crInfoBean.getSizeheight()).toString());
				}
				break;

				// CrAuthInfoActivity is started with this code after a successful submit; when it
				// returns OK, this screen passes OK to its own caller and closes.
				case 1015:
					if(resultCode == Activity.RESULT_OK){
						setResult(RESULT_OK);
						finish();
					}
					break;
			default:
				break;
		}
	}

	/**
	 * Builds and shows a DatePickerDialog for the clicked row id, starting on date when it is
	 * positive and on today otherwise. The chosen day is formatted as yyyy-MM-dd and posted to
	 * dateHandler, which stores it according to currentTimeType, so the caller must set
	 * currentTimeType first.
	 */
	@SuppressLint("NewApi")
	public void showDate(final int id) {
		DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// When the cancel button ran first, this callback is skipped once and the flag is
				// cleared so that the next pick goes through.
				if (!cancel) {
					// 显示
					String message = year + "-";
					// monthOfYear counts from 0, so 1 is added; month index 2 and day 5 give
					// "-03-" and "05", keeping the string zero-padded for DateUtil.getLongDate.
					if (monthOfYear + 1 <= 9) {
						message += "0" + (monthOfYear + 1) + "-";
					} else {
						message += (monthOfYear + 1) + "-";
					}

					if (dayOfMonth <= 9) {
						message += "0" + dayOfMonth;
					} else {
						message += dayOfMonth + "";
					}
					Message msg = new Message();
					msg.obj = message;
					dateHandler.sendMessage(msg);
				} else {
					cancel = false;
				}
				dateDialog.dismiss();

			}
		};
		Calendar calendar;
		if (date > 0) {
			calendar = Calendar.getInstance();
			calendar.setTime(new Date(date));
		} else {
			calendar = Calendar.getInstance();
		}

		switch (id) {
		case R.id.rl_issueddateClick: // 发证日期
			dateDialog = new DatePickerDialog(FillInfoCrActivity.this, datelistener, 
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			// Limits are only applied from SDK 14, where getDatePicker exists; below that any day
			// can be picked, and only the submit checks guard the range.
			if (Helper.getAndroidSDKVersion() >= 14) {
				DatePicker datePicker = dateDialog.getDatePicker();
				datePicker.setMinDate(1); // 发证日期最小时间为1，不能让其为0
				// The issue date may go up to nowTime, so a later day cannot be picked.
				datePicker.setMaxDate(nowTime);
			}
			break;
		case R.id.rl_scrapdateClick: // 报废日期
			dateDialog = new DatePickerDialog(FillInfoCrActivity.this, 
					datelistener, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			if (Helper.getAndroidSDKVersion() >= 14) {
				// Scrap date picks start 86,400,000 ms (24 × 3600 × 1000) after nowTime and have
				// no upper limit.
				DatePicker datePicker = dateDialog.getDatePicker();
				datePicker.setMinDate(nowTime + 24 * 3600 * 1000); // 最小时间为明天
			}
			break;
		}
		DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel = true;
			}
		};
		// The negative button is replaced so that pressing it sets cancel before the dialog
		// closes.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", cl);
		// Cleared here so that a cancel left over from an earlier dialog cannot swallow this pick.
		cancel = false;
		dateDialog.show();
	}

	// 设置日期文本框显示格式
	private Handler dateHandler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Receives the yyyy-MM-dd text from showDate. A negative result from
			// DateUtil.getLongDate is rejected with a toast; otherwise the millisecond value goes
			// into the bean field chosen by currentTimeType, and the text goes into that row.
			String dateStr = (String) msg.obj;
			date = DateUtil.getLongDate(dateStr);

			if (date < 0) {
				T.showShort(FillInfoCrActivity.this, "当前日期不可选");
			} else {
				switch (currentTimeType) {
				case TIME_4_ISSUED:
					crInfoBean.setIssueddate(date);
					tv_issueddate.setText(dateStr.trim());
					break;
				case TIME_4_SCRAPDATE:
					crInfoBean.setScrapdate(date);
					tv_scrapdate.setText(dateStr.trim());
					break;
				}
			}

			// Both are reset so that the next picker starts on today unless TimeLyoutClickListener
			// seeds a stored date again, and a stray message writes nothing.
			date = 0;
			currentTimeType = 0; // 重置时间类型
			return true;
		}
	});

	/**
	 * True from the moment the plate field gains focus until the custom keyboard reports that it
	 * is hidden; while it is true, touches do not schedule another show, because the focus
	 * listener already did.
	 */
	private boolean isEdtCarNumFocusChanged = false;
	// 初始化控件
	private void initView() {
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		// Title height comes from the app's layout proportions rather than from the layout file.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFinishDialog();
			}
		});
		edt_owner = (EditText) findViewById(R.id.edt_owner);
		edt_model = (EditText) findViewById(R.id.edt_model);
		edt_vin = (EditText) findViewById(R.id.edt_vin);
		edt_engineno = (EditText) findViewById(R.id.edt_engineno);
		edt_load = (EditText)findViewById(R.id.edt_load);
		edt_trailerno = (EditText)findViewById(R.id.edt_trailerno);
		edt_carNum = (EditText) findViewById(R.id.edt_carNum);

		issueddateLayout = (RelativeLayout) findViewById(R.id.rl_issueddateClick);
		scrapdateLayout = (RelativeLayout) findViewById(R.id.rl_scrapdateClick);
		optionalLayout = (LinearLayout)findViewById(R.id.ll_optionalArea);
		optionHintLayout = (RelativeLayout)findViewById(R.id.optHintLayout);
		sizeLayout = (RelativeLayout)findViewById(R.id.sizeLayout);
		img_optArrow = (ImageView)findViewById(R.id.optHintArrow);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_issueddate = (TextView) findViewById(R.id.tv_issueddate);
		tv_scrapdate = (TextView) findViewById(R.id.tv_scrapdate);
		tv_size = (TextView) findViewById(R.id.tv_size);

		edt_carNum = (EditText) findViewById(R.id.edt_carNum);

		// VIN and engine number are kept to digits and upper-case letters as they are typed.
		edt_vin.addTextChangedListener(new VinWatcherListener());
		edt_engineno.addTextChangedListener(new EnWatcherListener());
		
		optionHintLayout.setOnClickListener(new OptionalOcl());
		issueddateLayout.setOnClickListener(new TimeLyoutClickListener());
		scrapdateLayout.setOnClickListener(new TimeLyoutClickListener());
		sizeLayout.setOnClickListener(new CarSizeLayoutListener());
		edt_carNum.setOnFocusChangeListener(new NumLayoutBgListener());

		// TYPE_NULL keeps the system keyboard from opening for the plate field, which is fed only
		// by KeyboardForCarNum.
		edt_carNum.setInputType(InputType.TYPE_NULL);
		keyboardView = new KeyboardForCarNum(activity, context, edt_carNum);
		carNumKeyboardListener = new CarNumKeyboardStateChangedListener();
		keyboardView.setKeyboardStateChangedListener(carNumKeyboardListener);
		// Touching the plate field while its keyboard is hidden, and when focus was not just
		// gained, hides the system keyboard for the other text fields. It also cancels any pending
		// show and schedules a new one 400 ms later on a daemon timer.
		edt_carNum.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (keyboardView != null) {
					if (!keyboardView.isKeyboardShowing()) {
						if (!isEdtCarNumFocusChanged) {
							Helper.hideKeyboard(context, edt_owner);
							Helper.hideKeyboard(context, edt_model);
							Helper.hideKeyboard(context, edt_vin);
							Helper.hideKeyboard(context, edt_engineno);

							if (mTimer != null) {
								mTimer.cancel();
							}

							final Timer timer = new Timer(true);
							mTimeTask = new TimerTask() {
								@Override
								public void run() {
									// Posted through mHandler because the timer runs on its own
									// thread; the timer then cancels itself, since it holds only
									// this one task.
									mHandler.sendEmptyMessage(SHOW_CARNUM_KEYBOARD);
									timer.cancel();
								}
							};
							mTimer = timer;
							mTimer.schedule(mTimeTask, 400);
						}
					}
				}
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				return false;
			}
		});

		edt_carNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				final String temp = edt_carNum.getText().toString();
				edt_carNum.setSelection(temp.length());
				if (s.length() > 0) {
					int len = s.length() - 1;
					char c = s.charAt(len);
					// A trailing 'I' or 'O' is removed as soon as it is typed, so neither letter
					// can end the plate; deleting from s runs this watcher again on the shorter
					// text.
					if (c == 'I' || c == 'O') {
						s.delete(len, len + 1);
					}
					
					// With exactly two characters, the second must not be a digit: typing a
					// province character then "5" deletes the "5" and shows the format toast.
					if (s.length()==2) {
						String carNum = s.toString();
						String secondCarNum = carNum.substring(1, 2);
						if (secondCarNum.equals("0")
								|| secondCarNum.equals("1")
								|| secondCarNum.equals("2")
								|| secondCarNum.equals("3")
								|| secondCarNum.equals("4")
								|| secondCarNum.equals("5")
								|| secondCarNum.equals("6")
								|| secondCarNum.equals("7")
								|| secondCarNum.equals("8")
								|| secondCarNum.equals("9")) {
							s.delete(1, 2);
							Toast.makeText(FillInfoCrActivity.this, TOAST_CARNUM_ERROR, Toast.LENGTH_SHORT).show();
						}
					}
					
					
				} else if (s.length() < 1) {// 输入为空时显示省份键盘
					// Emptying the field reopens the province keyboard, creating the keyboard
					// first if it is missing.
					if (keyboardView == null) {
						keyboardView = new KeyboardForCarNum(activity, context,
								edt_carNum);
						keyboardView
								.setKeyboardStateChangedListener(carNumKeyboardListener);
					}
					keyboardView.showProvinceKeyboard();
				}
			}
		});

		// Prefills the form from the bean; numbers and dates are shown only when positive, and the
		// size row only when all three dimensions are positive.
		if (!TextUtils.isEmpty(crInfoBean.getPlateno())) {
			edt_carNum.setText(crInfoBean.getPlateno());
		}
		if (!TextUtils.isEmpty(crInfoBean.getOwner())) {
			edt_owner.setText(crInfoBean.getOwner());
		}
		if (!TextUtils.isEmpty(crInfoBean.getModel())) {
			edt_model.setText(crInfoBean.getModel());
		}

		if (!TextUtils.isEmpty(crInfoBean.getVin())) {
			edt_vin.setText(crInfoBean.getVin());

		}
		if (!TextUtils.isEmpty(crInfoBean.getEngineno())) {
			edt_engineno.setText(crInfoBean.getEngineno());

		}
		if (crInfoBean.getIssueddate() > 0) {
			// Dates are stored as milliseconds and shown through sFormat as yyyy-MM-dd, matching
			// the text the picker writes.
			tv_issueddate.setText(sFormat.format(new Date(crInfoBean
					.getIssueddate())));
		}
		if (crInfoBean.getScrapdate() > 0) {
			tv_scrapdate.setText(sFormat.format(new Date(crInfoBean
					.getScrapdate())));
		}
		if (crInfoBean.getLoad() > 0) {
			edt_load.setText(""+crInfoBean.getLoad());
		}
		if (!TextUtils.isEmpty(crInfoBean.getTrailerno())) {
			edt_trailerno.setText(crInfoBean.getTrailerno());
		}
		if (crInfoBean.getSizeheight()> 0 && crInfoBean.getSizelength() > 0
				&& crInfoBean.getSizewidth() > 0) {
			tv_size.setText(new StringBuilder("").append(
					crInfoBean.getSizelength()).append("×").
					append(crInfoBean.getSizewidth()).
					append("×").append(crInfoBean.getSizeheight()).toString());
		}

		// 清除切换焦点
		edt_owner.clearFocus();
		edt_model.clearFocus();
		edt_vin.clearFocus();
		edt_engineno.clearFocus();
		edt_load.clearFocus();
		edt_trailerno.clearFocus();

		btn_submit.setOnClickListener(new SubmitListener());

	}

	/**
	 * Normalizes the engine number. onTextChanged records the new text, and afterTextChanged
	 * replaces it with Helper.filterOnlyDigitLetter when it has other characters, or with its
	 * upper case when it has lower-case letters. Each setText runs the watcher again, so a second
	 * pass can uppercase what the filter kept; the loop ends once the text passes both checks, and
	 * the cursor is moved to the end.
	 */
	private class EnWatcherListener implements TextWatcher {
		private String currentCarNum;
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
				} else if (Helper.isContainsLowercase(currentCarNum)) {
					currentCarNum = currentCarNum.toUpperCase(Locale.ENGLISH);
					edt_engineno.setText(currentCarNum);
					try {
						edt_engineno.setSelection(currentCarNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			currentCarNum = s.toString();
		}
	};

	/**
	 * Applies the same digit-and-letter filter and upper-casing as EnWatcherListener to the VIN
	 * field; for example, "ab1" is rewritten as "AB1".
	 */
	private class VinWatcherListener implements TextWatcher {
		private String currentCarNum;
		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(currentCarNum)) {
				if (!Helper.isOnlyDigitLetter(currentCarNum)) {
					currentCarNum = Helper.filterOnlyDigitLetter(currentCarNum);
					edt_vin.setText(currentCarNum);
					try {
						edt_vin.setSelection(currentCarNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (Helper.isContainsLowercase(currentCarNum)) {
					currentCarNum = currentCarNum.toUpperCase(Locale.ENGLISH);
					edt_vin.setText(currentCarNum);
					try {
						edt_vin.setSelection(currentCarNum.length());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			currentCarNum = s.toString();
		}
	}

	/**
	 * A first back press, not an auto-repeat, asks for confirmation through showFinishDialog
	 * instead of closing, and is reported as handled; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			showFinishDialog();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	// 按钮点击事件
	private final int FORRESULT_CARSIZE = 1001;
	/**
	 * Records which date row was tapped and seeds date with the stored value, so showDate opens on
	 * that value and dateHandler knows where to write. The plate keyboard is hidden first so that
	 * it does not cover the dialog.
	 */
	private class TimeLyoutClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			hideCarNumKeyboard();
			switch (v.getId()) {
			case R.id.rl_issueddateClick: // 发证日期
				currentTimeType = TIME_4_ISSUED;
				if (crInfoBean.getIssueddate() > 0) {
					date = crInfoBean.getIssueddate();
				}
				break;
			case R.id.rl_scrapdateClick: // 报废日期
				currentTimeType = TIME_4_SCRAPDATE;
				if (crInfoBean.getScrapdate() > 0) {
					date = crInfoBean.getScrapdate();
				}
				break;
			}

			showDate(v.getId());
		}
	}
	
	//车辆外部尺寸选择监听
	private class CarSizeLayoutListener implements OnClickListener{
		/**
		 * Opens FillInCarSizeActivity with the current dimensions, passing only those above 0; the
		 * answer comes back in onActivityResult under FORRESULT_CARSIZE.
		 */
		@Override
		public void onClick(View v) {
			hideCarNumKeyboard();
			Intent intent = new Intent(
					FillInfoCrActivity.this, FillInCarSizeActivity.class);
			if (crInfoBean.getSizelength() > 0) {
				intent.putExtra("sizelength", 
						crInfoBean.getSizelength());
			}
			if (crInfoBean.getSizewidth() > 0) {
				intent.putExtra("sizewidth", 
						crInfoBean.getSizewidth());
			}
			if (crInfoBean.getSizeheight() > 0) {
				intent.putExtra("sizeheight", 
						crInfoBean.getSizeheight());
			}
			startActivityForResult(intent, FORRESULT_CARSIZE);
		
		}
	}
	
	// 展开收起可选项
	private class OptionalOcl implements OnClickListener {
		/**
		 * Toggles the optional area; isOptOpen tracks its state and picks the arrow drawable.
		 */
		@Override
		public void onClick(View v) {
			if (!isOptOpen) {
				img_optArrow.setImageDrawable(getResources().getDrawable(R.drawable.up_arrow));
				isOptOpen = true;
				optionalLayout.setVisibility(View.VISIBLE);
			} else {
				img_optArrow.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
				isOptOpen = false;
				optionalLayout.setVisibility(View.GONE);
			}
		}
	}

	// 提交信息
	private class SubmitListener implements OnClickListener {
		/**
		 * Validates in a fixed order and stops at the first failure with a toast. Plate, model and
		 * owner are required. The VIN, engine number, both dates, load and size are
		 * all-or-nothing: once any of them is set, all must be valid. Only after every check
		 * passes is the bean filled and sent with ApplydrauthTask, whose reply arrives on handler.
		 */
		@Override
		public void onClick(View v) {
			hideCarNumKeyboard();
			String owner = edt_owner.getText().toString();
			String model = edt_model.getText().toString();
			String vin = edt_vin.getText().toString();
			String engineno = edt_engineno.getText().toString();
			String loadStr = edt_load.getText().toString();
			String trailerno= edt_trailerno.getText().toString();
			int load = 0;
			// A load that is empty or not an integer leaves load at 0 and clears the field; for
			// example, "12t" becomes 0, which fails the load check below if any optional field is
			// set.
			try{
				load = Integer.parseInt(loadStr);
			}catch(NumberFormatException e){
				edt_load.setText("");
			}
			
			String plateNo = edt_carNum.getText().toString().trim();
			
			// 车牌号码判断
			if (TextUtils.isEmpty(plateNo)) {
				T.showShort(FillInfoCrActivity.this, TOAST_CARNUM_NOCHOOSE);
				return;
			}
			
			// 车牌号码格式判断
			if (!Helper.isCarNum(plateNo.substring(1))) {
				// Reached when Helper.isCarNum rejects the plate without its first character; that
				// first character is checked separately as a province below.
				T.showShort(FillInfoCrActivity.this, TOAST_CARNUM_ERROR);
				return;
			}
			
			// Seven characters is the shortest plate accepted: the province character plus at
			// least six more.
			if (plateNo.length() < 7) {
				T.showShort(FillInfoCrActivity.this, "请填写正确的车牌号");
				return;
			}
				
			String firstCarNum = plateNo.substring(0,1);
			// The first character must be one of the province keyboard's values. The plate is
			// written to the bean only when provinceList also has it as an abbreviation; otherwise
			// the bean keeps its earlier plate, and submission continues.
			if (KeyboardForCarNum.provinceName.containsValue(firstCarNum)) {
				for(int i = 0 ;i < provinceList.size(); i++){
					if(firstCarNum.equals(provinceList.get(i).getProvinceAbbreviation())){
						crInfoBean.setPlateno(plateNo);
						break;
					}
				}
			}else{
				T.showShort(FillInfoCrActivity.this, "请填写正确的车牌号");
				return;
			}

			// 其他判断
			if (TextUtils.isEmpty(model)) { // 品牌类型判断
				T.showShort(FillInfoCrActivity.this, "请填写品牌类型");
				return;
			}
			
			if (TextUtils.isEmpty(owner)) { // 所有人判断
				T.showShort(FillInfoCrActivity.this, "请填写所有人");
				return;
			}

			// Any optional value entered turns on the full set of checks below; with none entered,
			// the bean's VIN, engine number and load are left as they were.
			if(!TextUtils.isEmpty(vin) || !TextUtils.isEmpty(engineno) ||
					crInfoBean.getIssueddate() > 0 || crInfoBean.getScrapdate() > 0||
					load > 0 || crInfoBean.getSizelength() > 0 || crInfoBean.getSizewidth() > 0
					|| crInfoBean.getSizeheight() > 0){
				// 车辆识别码
				if(TextUtils.isEmpty(vin)){
					T.showShort(FillInfoCrActivity.this, "请填写车辆识别码");
					return;
				}
				// A VIN shorter than 17 characters fails; longer ones pass this check.
				if (vin.length() < 17) {
					T.showShort(FillInfoCrActivity.this, "请填写正确的车辆识别码");
					return;
				}
				// 发动机号码
				if(TextUtils.isEmpty(engineno)){
					T.showShort(FillInfoCrActivity.this, "请填写发动机号码");
					return;
				}
				// 发证日期
				if (crInfoBean.getIssueddate() <= 0) {
					T.showShort(FillInfoCrActivity.this, "请选择发证日期");
					return;
				}
				// Dates are checked again against nowTime because the picker limits apply only
				// from SDK 14; the issue date may not be after nowTime, and the scrap date may not
				// be before it.
				if (crInfoBean.getIssueddate() > nowTime) {
					T.showShort(FillInfoCrActivity.this, "请选择正确的发证日期");
					return;
				}

				// 报废时间
				if (crInfoBean.getScrapdate() <= 0) {
					T.showShort(FillInfoCrActivity.this, "请选择报废日期");
					return;
				}
	
				if (crInfoBean.getScrapdate() < nowTime ) {
					T.showShort(FillInfoCrActivity.this, "请选择正确的报废日期");
					return;
				}
				//判断装载项
				if(load <= 0){
					T.showShort(FillInfoCrActivity.this, "请填写载重");
					return;
				}
				//判断外部尺寸
				if(crInfoBean.getSizelength() <= 0 || crInfoBean.getSizewidth() <= 0
						|| crInfoBean.getSizeheight() <= 0){
					T.showShort(FillInfoCrActivity.this, "请填写外部尺寸");
					return;
				}
				
				// These three are copied into the bean only inside this branch; the dates and
				// sizes were already stored by the picker and the size screen.
				crInfoBean.setVin(vin);
				crInfoBean.setEngineno(engineno);
				crInfoBean.setLoad(load);
			}
			
			// The progress dialog is not cancelable and stays up until handler receives one of its
			// codes.
			progressDialog.show();
			//设置必填项
			crInfoBean.setOwner(owner);
			crInfoBean.setModel(model);
			//设置选填项
			if(!TextUtils.isEmpty(trailerno)){
				crInfoBean.setTrailerno(trailerno);
			} else {
				// An empty trailer number is stored as "", so a value from the incoming bean does
				// not survive.
				crInfoBean.setTrailerno("");
			}
			progressDialog.show();
			new ApplydrauthTask(FillInfoCrActivity.this,handler, null).exe(null,crInfoBean);
		}
	}

	/**
	 * Asks whether to discard the edits; confirming finishes the activity without saving anything,
	 * and declining just closes the dialog.
	 */
	@SuppressWarnings("deprecation")
	private void showFinishDialog() {
		final MaterialDialog dialog = new MaterialDialog(this, true);
		dialog.setMessage("是否放弃正在编辑的内容？");
		dialog.setTitle("提示");
		dialog.setConfirmBtnText("是");
		dialog.setCancelBtnText("否");
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FillInfoCrActivity.this.finish();
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}
	
	/**
	 * Receives ApplydrauthTask replies; each of the three codes handled here dismisses the
	 * progress dialog.
	 */
	private Handler handler = new Handler(new Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			// Shows the message text carried in msg.obj.
			case 13715:
				progressDialog.dismiss();
				T.showShort(FillInfoCrActivity.this, (String)msg.obj);
				break;
			// Starts UploadCrPicService with the bean and type "firstupload", then opens
			// CrAuthInfoActivity with the same bean under request code 1015, whose OK result
			// closes this screen in onActivityResult.
			case 113:
				progressDialog.dismiss();
				// 开启行驶证上传服务
				Intent sIntent = new Intent(FillInfoCrActivity.this,
						UploadCrPicService.class);
				sIntent.putExtra("vehiclelicinfo", crInfoBean);
				sIntent.putExtra("type", "firstupload");
				startService(sIntent);

				Intent mIntent = new Intent(FillInfoCrActivity.this,
						CrAuthInfoActivity.class);
				mIntent.putExtra("vehiclelicinfo", crInfoBean);
				startActivityForResult(mIntent, 1015);

				break;
			// Only dismisses the progress dialog.
			case 111:
				progressDialog.dismiss();

				break;
			}

			return true;
		}
	});
	
	/**
	 * Creates the keyboard when it is missing, wiring the shared state listener, then shows it;
	 * only mHandler calls this.
	 */
	private void showCarNumKeyboard() {
		if (keyboardView == null) {
			keyboardView = new KeyboardForCarNum(activity, context, edt_carNum);
			keyboardView.setKeyboardStateChangedListener(carNumKeyboardListener);
		}

		keyboardView.showKeyboard();
	}

	/**
	 * Cancels a pending timed show first, so a keyboard scheduled by a recent touch cannot pop up
	 * after a date, size or submit click; it then hides the keyboard, creating it if needed.
	 */
	private void hideCarNumKeyboard() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (keyboardView == null) {
			keyboardView = new KeyboardForCarNum(activity, context, edt_carNum);
			keyboardView
					.setKeyboardStateChangedListener(carNumKeyboardListener);
		}
		keyboardView.hideKeyboard();
	}

	// 自定义车牌号码键盘监听
	private class CarNumKeyboardStateChangedListener implements
			OnKeyboardStateChangedListener {
		@Override
		public void onKeyboardShow() {
		}

		@Override
		public void onKeyboardHide() {
			// Clears the focus flag so that the next touch on the plate field schedules the
			// keyboard again.
			isEdtCarNumFocusChanged = false;
		}
	}

	// 车牌号码输入框焦点监听
	private class NumLayoutBgListener implements OnFocusChangeListener {
		/**
		 * Gaining focus sets isEdtCarNumFocusChanged and, if the keyboard is hidden, hides the
		 * system keyboard and schedules the custom one 400 ms later, as the touch listener does;
		 * losing focus hides it.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				isEdtCarNumFocusChanged = true;
				if (keyboardView != null) {

					if (!keyboardView.isKeyboardShowing()) {
						Helper.hideKeyboard(context, edt_owner);
						Helper.hideKeyboard(context, edt_model);
						Helper.hideKeyboard(context, edt_vin);
						Helper.hideKeyboard(context, edt_engineno);

						if (mTimer != null) {
							mTimer.cancel();
						}

						final Timer timer = new Timer(true);
						mTimeTask = new TimerTask() {
							@Override
							public void run() {
								mHandler.sendEmptyMessage(SHOW_CARNUM_KEYBOARD);
								timer.cancel();
							}
						};
						mTimer = timer;
						mTimer.schedule(mTimeTask, 400);
					}

				}
			} else {
				hideCarNumKeyboard();
			}
		}
	}

}
