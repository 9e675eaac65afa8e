/*
 * Collects a driver's name, ID number, licence number, vehicle class and three licence dates into
 * an IdInfoBean, checks them, and submits them through ApplydrauthTask. onCreate takes the bean
 * from the "identityinfo" extra, and initView fills the fields from it. A date row records which
 * date is being picked in currentTimeType and the picker's start date in date, then opens
 * showDate; the picked string reaches dateHandler, which stores it in the matching bean field and
 * resets both values. The vehicle class comes back through onActivityResult. On success the task's
 * handler starts the photo upload service and IdAuthInfoActivity, whose OK result closes this
 * screen with OK as well.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.more.auth.activity.IdAuthInfoActivity;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.service.UploadIdPicService;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.task.ApplydrauthTask;
import com.cyvonia.kzwlg.driverclient.util.DateUtil;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.IdentityCardUtil;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FillInfoIdActivity extends Activity {

	private SJYZApp app;
	private LayoutProportion layoutProportion;
	private ProgressDialog progressDialog;

	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	
	private EditText edt_name,edt_idnum,edt_drLicNo;
	private TextView tv_drType,tv_firstissueddate,tv_validfromdate,tv_term;
	private RelativeLayout drTypeLayout,firstissueddateLayout,validDateLayout,termLayout;
	private Button btn_submit;
	/**
	 * Dates and vehicle class are written here as soon as they are chosen; name and the two
	 * numbers are copied in only when the submit checks pass.
	 */
	private IdInfoBean idInfoBean;

	private DatePickerDialog dateDialog;
	/**
	 * Set by the picker's "取消" button so that the next onDateSet call is ignored instead of saving
	 * a date; onDateSet or the next showDate clears it again.
	 */
	private Boolean cancel = false;
	private final int TIME_4_FIRSTISSUED = 1;//请选择初次领证日期
	private final int TIME_4_DRLICSTART = 2;//请选择有效起始日期
	private final int TIME_4_DRLICEXPIRATION = 3;//请选择有效截止日期
	/**
	 * 0 means no date row is active; timeLayoutOcl sets it before the picker opens, and
	 * dateHandler reads it and then resets it to 0.
	 */
	private int currentTimeType = 0;//打开选择日期框，当前应该选择的日期类型
	/**
	 * date is the picker's initial value in milliseconds and is cleared by dateHandler after each
	 * pick. nowTime is fixed once in onCreate and is the upper or lower bound for every date check
	 * and picker limit.
	 */
	private long date = 0,nowTime = 0;
	/**
	 * Same yyyy-MM-dd layout that onDateSet builds, so prefilled labels and picked labels look
	 * alike.
	 */
	private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static final int FORRESULT_DRIVING_TYPE = 101;//返回选择驾驶证类型的requestcode

	/**
	 * Width over height, 43/30 ≈ 1.433.
	 */
	protected final float DRLIC_WHRATE = 43/30f;//驾驶证宽高比

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_fillinidinfo);
		app = (SJYZApp)getApplication();
		layoutProportion = app.getProportion();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在提交...");
		
		// Reusing a passed bean lets the screen reopen with earlier entries; a new empty bean
		// leaves every field blank and every date at 0.
		idInfoBean = (IdInfoBean)getIntent().getSerializableExtra("identityinfo");
		if(idInfoBean == null){
			idInfoBean = new IdInfoBean();
		}
		// Server time is preferred over the device clock when the app has one, so the date limits
		// do not depend on the phone's setting.
		if(app.getServerTime() > 0){
			nowTime = app.getServerTime();
		}else{
			nowTime = System.currentTimeMillis();
		}

		initView();
	}



	/**
	 * 判断字符串只能为数字
	 * */
	private boolean isOnlyDigit(String str){
		// The + needs at least one character, so an empty string gives false; "123" gives true and
		// "12X" gives false.
		String pattern = "^[0-9]+$";
		return str.matches(pattern);
	}

	/**
	 * 清除数字以外所有字符
	 * */
	public static String filterOnlyDigit(String str) {
		// Keeps digits in their order and drops everything else, e.g. "12a3X" becomes "123"; an
		// input with no digits gives an empty string.
		String resultStr = "";
		String reg_Num = "[0-9]";

		char[] num_c = str.toCharArray();
		for (int i = 0; i < num_c.length; i++) {
			String tempStr = String.valueOf(num_c[i]);
			if (tempStr.matches(reg_Num)) {
				resultStr += tempStr;
			}
		}
		return resultStr;
	}

	private void initView(){
		titleLayout = (RelativeLayout)findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		
		img_titleback = (ImageView)findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFinishDialog();
			}
		});

		edt_name = (EditText)findViewById(R.id.edt_name);
		edt_idnum = (EditText)findViewById(R.id.edt_idno);
		// The same watcher is used for the ID and licence number fields, since both must follow
		// the 18-character ID format.
		edt_idnum.addTextChangedListener(new NumWatcherListener(edt_idnum));
		edt_drLicNo = (EditText)findViewById(R.id.edt_drLicNo);
		edt_drLicNo.addTextChangedListener(new NumWatcherListener(edt_drLicNo));

		tv_drType = (TextView)findViewById(R.id.tv_drType);
		tv_firstissueddate = (TextView)findViewById(R.id.tv_firstissueddate);
		tv_validfromdate = (TextView)findViewById(R.id.tv_validfromdate);
		tv_term = (TextView)findViewById(R.id.tv_term);
		drTypeLayout = (RelativeLayout)findViewById(R.id.rl_drTypeClick);
		drTypeLayout.setOnClickListener(new drTypeOcl());
		firstissueddateLayout = (RelativeLayout)findViewById(R.id.rl_firstDateClick);
		firstissueddateLayout.setOnClickListener(new timeLayoutOcl());
		validDateLayout = (RelativeLayout)findViewById(R.id.validfromdateClick);
		validDateLayout.setOnClickListener(new timeLayoutOcl());
		termLayout  = (RelativeLayout)findViewById(R.id.termClick);
		termLayout.setOnClickListener(new timeLayoutOcl());

		btn_submit = (Button)findViewById(R.id.btn_submit);
		
		if(!TextUtils.isEmpty(idInfoBean.getName())){
			edt_name.setText(idInfoBean.getName());
		}
		if(!TextUtils.isEmpty(idInfoBean.getNum())){
			// Stored numbers pass through Helper.filterOnlyDigitLetter before display, so any
			// other characters in the saved value are not shown.
			String num = Helper.filterOnlyDigitLetter(idInfoBean.getNum());
			edt_idnum.setText(num);
		}
		if(!TextUtils.isEmpty(idInfoBean.getDrNum())){
			String num = Helper.filterOnlyDigitLetter(idInfoBean.getDrNum());
			edt_drLicNo.setText(num);
		}
		// A date of 0 or less means unset, and its label keeps its layout text.
		if(idInfoBean.getDrLicexpirationdate() > 0){
			tv_term.setText(sFormat.format(idInfoBean.getDrLicexpirationdate()));
		}
		if(!TextUtils.isEmpty(idInfoBean.getDrivingtype())){
			tv_drType.setText(idInfoBean.getDrivingtype());
		}
		if(idInfoBean.getFirstissueddate() > 0){
			tv_firstissueddate.setText(sFormat.format(idInfoBean.getFirstissueddate()));
		}
		if(idInfoBean.getDrLicStartDate() > 0){
			tv_validfromdate.setText(sFormat.format(idInfoBean.getDrLicStartDate()));
		}
		btn_submit.setOnClickListener(new SubmitListener());
	}


	/**
	 * 身份证号输入实时更新
	 * */
	private class NumWatcherListener implements TextWatcher{
		/**
		 * Holds the text captured in onTextChanged so that afterTextChanged can correct it.
		 */
		private String currentNum;
		private final EditText target;

		NumWatcherListener(EditText target){
			this.target = target;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {


		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			currentNum = s.toString();


		}

		@Override
		public void afterTextChanged(Editable s) {
			// Below 18 characters, any non-digit causes every non-digit to be removed, e.g. "12a4"
			// becomes "124". From 18 characters on, only the last character is checked: "x"
			// becomes "X" after the first 17 characters, and another non-digit other than "X"
			// leaves just the first 17. Each setText fires this watcher again, but the corrected
			// text passes these checks unchanged, so the cycle stops after one round.
			if(!TextUtils.isEmpty(currentNum)){
				if(currentNum.length() < 18 ){//请输入18位数字身份证号
					if(!isOnlyDigit(currentNum)){
						currentNum = filterOnlyDigit(currentNum);
						target.setText(currentNum);
						try {
							// Moves the cursor to the end after the text is replaced, so typing
							// continues after the last character.
							target.setSelection(currentNum.length());
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}else{
					String strEnd = currentNum.substring(currentNum.length()-1);
					// Only the first 17 characters are kept, so a 19-character entry ending in "a"
					// loses both of its last two characters.
					String strStart = currentNum.substring(0, 17);
					if(!isOnlyDigit(strEnd)){//最后一位不是纯数字

						if(strEnd.equals("x")){//最后一位为可接受字符x，转化为X并显示
							try {
								currentNum = strStart + "X";
								target.setText(currentNum);
								target.setSelection(currentNum.length());
							} catch (Exception e) {

								e.printStackTrace();
							}
						}else if(!strEnd.equals("X")){//最后一位为不可接受字符
							try {
								currentNum = strStart;
								target.setText(currentNum);
								target.setSelection(currentNum.length());
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					}
				}
			}	
		}

	}

	/**
	 * 页面最后提交按钮 点击事件
	 * */
	private class SubmitListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String name = edt_name.getText().toString();
			String idNum = edt_idnum.getText().toString();
			String drLicNum = edt_drLicNo.getText().toString();

			Helper.hideKeyboard(FillInfoIdActivity.this, edt_name);
			Helper.hideKeyboard(FillInfoIdActivity.this, edt_idnum);

			IdentityCardUtil idUtil = new IdentityCardUtil();

			// Checks run in order and only the first failing one shows a toast, so nothing is
			// submitted until every check passes.
			if(TextUtils.isEmpty(name)){
				T.showShort(FillInfoIdActivity.this, "请填写姓名");
			}else if(TextUtils.isEmpty(idNum)){
				T.showShort(FillInfoIdActivity.this, "请填写身份证号");
			}else if(!idUtil.verify(idNum)){
				T.showShort(FillInfoIdActivity.this, "请填写正确的身份证号");
			}else if(TextUtils.isEmpty(drLicNum)){
				T.showShort(FillInfoIdActivity.this, "请填写驾驶证号");
			}else if(drLicNum.length()<15){
				T.showShort(FillInfoIdActivity.this, "请填写正确的驾驶证号");
			}else if(drLicNum.length() > 15 && !drLicNum.equals(idNum)){
				T.showShort(FillInfoIdActivity.this, "身份证号和驾驶证号要一致");
			}else if(drLicNum.length() == 15 && !idUtil.uptoeighteen(drLicNum).equals(idNum)){
				T.showShort(FillInfoIdActivity.this, "身份证号和驾驶证号要一致");
			}else if(drLicNum.length() != 15 && drLicNum.length() != 18){
				T.showShort(FillInfoIdActivity.this, "请填写正确的驾驶证号");
			}else if(TextUtils.isEmpty(idInfoBean.getDrivingtype())){
				T.showShort(FillInfoIdActivity.this, "请选择准驾车型");
			}else if(idInfoBean.getFirstissueddate() <= 0){
				T.showShort(FillInfoIdActivity.this, "请选择初次领证日期");
			}else if(idInfoBean.getFirstissueddate() > nowTime){
				T.showShort(FillInfoIdActivity.this, "请选择正确的初次领证日期");
			}else if(idInfoBean.getDrLicStartDate() <= 0){
				T.showShort(FillInfoIdActivity.this, "请选择有效起始日期");
			}else if(idInfoBean.getDrLicStartDate() > nowTime){
				T.showShort(FillInfoIdActivity.this, "请选择正确的有效起始日期");
			}else if(idInfoBean.getDrLicexpirationdate() <= 0){
				T.showShort(FillInfoIdActivity.this, "请选择有效截止日期");
			}else if(idInfoBean.getDrLicexpirationdate() <= nowTime){
				T.showShort(FillInfoIdActivity.this, "请选择正确的有效截止日期");
			}else{
				// Compares calendar year, then month, then day, so the first-issue date may fall
				// on the same day as the start date but not later, e.g. the 10th against the 9th
				// of the same month is rejected by the day check.
				Calendar cd1 = Calendar.getInstance();
				cd1.setTime(new Date(idInfoBean.getFirstissueddate()));
				Calendar cd2 = Calendar.getInstance();
				cd2.setTime(new Date(idInfoBean.getDrLicStartDate()));
				if (cd1.get(Calendar.YEAR)>cd2.get(Calendar.YEAR))
				{
					T.showShort(FillInfoIdActivity.this, "请选择正确的初次领证日期、有效起始日期");        
				}
				else if( (cd1.get(Calendar.YEAR)==cd2.get(Calendar.YEAR) )
						&&(cd1.get(Calendar.MONTH)>cd2.get(Calendar.MONTH)))
				{
					T.showShort(FillInfoIdActivity.this, "请选择正确的初次领证日期、有效起始日期");         
				}
				else if( (cd1.get(Calendar.YEAR)==cd2.get(Calendar.YEAR) )
						&&(cd1.get(Calendar.MONTH)==cd2.get(Calendar.MONTH))
						&&(cd1.get(Calendar.DAY_OF_MONTH)>cd2.get(Calendar.DAY_OF_MONTH)))
				{
					T.showShort(FillInfoIdActivity.this, "请选择正确的初次领证日期、有效起始日期");         
				}
				else {
					idInfoBean.setName(name);
					idInfoBean.setNum(idNum);
					idInfoBean.setDrNum(drLicNum);
					// The progress dialog cannot be cancelled and is dismissed only by the
					// handler's result messages.
					progressDialog.show();
					Log.d("req_idInfoBean",idInfoBean.toString());
					// The task reports back through handler, which decides whether the flow moves
					// on.
					new ApplydrauthTask(FillInfoIdActivity.this, handler, null).exe(idInfoBean, null);
				}			
			}
		}		
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			// Message 13715 carries the text to show in obj.
			case 13715:
				progressDialog.dismiss();
				T.showShort(FillInfoIdActivity.this, (String)msg.obj);
				break;

			// Message 113 starts the photo upload service with the bean marked "firstupload", then
			// opens IdAuthInfoActivity with request code 1015.
			case 113:
				progressDialog.dismiss();
				Intent sIntent = new Intent(FillInfoIdActivity.this, UploadIdPicService.class);//第一次上传身份证照片
				sIntent.putExtra("identityinfo", idInfoBean);
				sIntent.putExtra("type", "firstupload");
				startService(sIntent);
				Intent mIntent = new Intent(FillInfoIdActivity.this, IdAuthInfoActivity.class);
				mIntent.putExtra("identityinfo", idInfoBean);
				startActivityForResult(mIntent, 1015);
				break;
			}
			// Returning true marks every message as handled here, including codes not listed.
			return true;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so backing out of the vehicle class chooser
		// keeps the previous value.
		if(resultCode == RESULT_OK){
			String drivingtype;
			switch (requestCode) {
			case FORRESULT_DRIVING_TYPE:
				// Label and bean are updated together, so submit sees the same class that is
				// shown.
				drivingtype = data.getStringExtra("drivingtype");
				tv_drType.setText(drivingtype);
				idInfoBean.setDrivingtype(drivingtype);
				break;
			case 1015:
				// Passes the success of IdAuthInfoActivity to this screen's caller and closes this
				// screen.
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 准驾车型 点击事件
	 * */
	public class drTypeOcl implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FillInfoIdActivity.this,ChooseDrivingTypeActivity.class);
			// The current class is passed so that the chooser can start from it.
			if(!TextUtils.isEmpty(idInfoBean.getDrivingtype())){
				intent.putExtra("drivingtype", idInfoBean.getDrivingtype());
			}
			startActivityForResult(intent, FORRESULT_DRIVING_TYPE);
		}
	}


	/**
	 * 打开选择日期框
	 * */
	@SuppressLint("NewApi")
	public void showDate(final int id){
		DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if(!cancel){
					String message = year + "-" ;
					// monthOfYear is zero-based, so 1 is added; month and day are padded to two
					// digits, e.g. month 2 and day 5 give "-03-05".
					if((monthOfYear+1)<=9){
						message += "0" + (monthOfYear+1) + "-";
					}else{
						message += (monthOfYear+1) + "-";
					}

					if(dayOfMonth <= 9){
						message += "0" + dayOfMonth;
					}else{
						message +=  dayOfMonth;
					}
					// The string is handed to dateHandler rather than stored here, so conversion
					// and storing happen in one place.
					Message msg = new Message();
					msg.obj = message;
					dateHandler.sendMessage(msg);					
				}else{
					cancel = false;
				}

				// The dialog is dismissed both after a pick and after a cancelled one.
				dateDialog.dismiss();
			}}; 

			Calendar calendar1;
			// The picker starts at the seeded date, or today on the device clock when none is
			// seeded.
			if(date>0){
				calendar1 = Calendar.getInstance();
				calendar1.setTime(new Date(date));
			}else{
				calendar1 = Calendar.getInstance();
			}

			switch (id) {

			case R.id.rl_firstDateClick:// 初次领证日期
				dateDialog = new DatePickerDialog(FillInfoIdActivity.this,
						datelistener, calendar1.get(Calendar.YEAR),
						calendar1.get(Calendar.MONTH), calendar1
						.get(Calendar.DAY_OF_MONTH));
				if (Helper.getAndroidSDKVersion() >= 14) {
					DatePicker datePicker = dateDialog.getDatePicker();
					// On SDK 14 and up, the first-issue date may run from 1 ms after the epoch to
					// nowTime; older versions get no limits and rely on the submit checks.
					datePicker.setMinDate(1);
					datePicker.setMaxDate(nowTime);
				}
				break;

			case R.id.validfromdateClick://有效起始日期
				dateDialog = new DatePickerDialog(FillInfoIdActivity.this,
						datelistener, calendar1.get(Calendar.YEAR),
						calendar1.get(Calendar.MONTH), calendar1
						.get(Calendar.DAY_OF_MONTH));
				if (Helper.getAndroidSDKVersion() >= 14) {
					DatePicker datePicker = dateDialog.getDatePicker();

					datePicker.setMinDate(1);
					datePicker.setMaxDate(nowTime);
				}
				break;
			case R.id.termClick:    //有效期
				dateDialog = new DatePickerDialog(FillInfoIdActivity.this,
						datelistener, calendar1.get(Calendar.YEAR),
						calendar1.get(Calendar.MONTH), calendar1
						.get(Calendar.DAY_OF_MONTH));
				if (Helper.getAndroidSDKVersion() >= 14) {
					DatePicker datePicker = dateDialog.getDatePicker();
					// The expiry date must be at least one day after nowTime (86,400,000 ms);
					// there is no upper limit.
					datePicker.setMinDate( nowTime+1000*60*60*24);         
				}
				break;
			}
			dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancel = true;
				}
			});
			// Cleared before each show, so a cancel from an earlier picker does not swallow this
			// pick.
			cancel = false;
			dateDialog.show();
	}

	private Handler dateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String dateStr = (String) msg.obj;
			// DateUtil.getLongDate turns the string into milliseconds; a result of 0 or less is
			// refused with a toast, and nothing is stored.
			date = DateUtil.getLongDate(dateStr);
			if(date <=0){
				T.showShort(FillInfoIdActivity.this, "当前日期不可选");
			}else{
				switch (currentTimeType) {
				case TIME_4_FIRSTISSUED:// 初次领证日期
					idInfoBean.setFirstissueddate(date);
					tv_firstissueddate.setText(dateStr.trim());
					break;
				case TIME_4_DRLICSTART:// 有效起始日期
					idInfoBean.setDrLicStartDate(date);
					tv_validfromdate.setText(dateStr.trim());
					break;
				case TIME_4_DRLICEXPIRATION:// 有效截止日期
					idInfoBean.setDrLicexpirationdate(date);
					tv_term.setText(dateStr.trim());
					break;
				}
			}			
			// Both values are cleared even when the date is refused, so the next opening starts
			// again from the bean's stored value.
			date = 0;
			currentTimeType = 0;
			SJYZLog.d("MyDebug", "时间:" + date);
			return true;
		}
	});

	/**
	 * 选择日期点击事件
	 * */
	public class timeLayoutOcl implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_firstDateClick:// 初次领证日期
				// currentTimeType must be set before showDate, because dateHandler later uses it
				// to pick the bean field. date is seeded only when that field already holds a
				// date.
				currentTimeType = TIME_4_FIRSTISSUED;
				if(idInfoBean.getFirstissueddate() > 0){
					date = idInfoBean.getFirstissueddate();
				}
				break;
			case R.id.validfromdateClick://有效起始日期
				currentTimeType = TIME_4_DRLICSTART;
				if(idInfoBean.getDrLicStartDate() > 0){
					date = idInfoBean.getDrLicStartDate();
				}
				break;
			case R.id.termClick:    //有效期
				currentTimeType = TIME_4_DRLICEXPIRATION;
				if(idInfoBean.getDrLicexpirationdate() > 0){
					date = idInfoBean.getDrLicexpirationdate();
				}
				break;
			}
			// The view id also selects the picker limits inside showDate.
			showDate(v.getId());
		}		
	}


	/**
	 * 点击返回键
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key press, not repeated ones, opens the confirmation; returning true
		// stops the default finish.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getRepeatCount() == 0)) {
			showFinishDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * "是" closes the screen without setting a result, and "否" only closes the dialog, so all
	 * entries stay in place.
	 */
	private void showFinishDialog(){
		final MaterialDialog dialog= new MaterialDialog(FillInfoIdActivity.this, true);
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
				FillInfoIdActivity.this.finish();
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

}
