/*
 * Runs the screen where a driver confirms shipment of one waybill: attaching up to three photos,
 * optionally choosing an arrival date, and submitting both. Each photo starts at a
 * PicLayoutClickListener, which sets currentPicNum, goes through the camera to onActivityResult
 * and CompressTask, and arrives in compressHandler, which stores the compressed path in the
 * matching path_picN field. The date goes from the DatePickerDialog listener through dateHandler
 * into the date field. On submit, BtnShipmentClickListener checks the agreement box and the date
 * against serverTime, builds FileBeans from the stored paths and runs DoTransportTask. The task
 * reports to transportHandler, which on success renames the files, starts FileUpLoadService and
 * finishes with the waybill id as the result.
 */
package com.cyvonia.kzwlg.driverclient.waybill.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.WaybillInfo;
import com.cyvonia.kzwlg.driverclient.homepage.HomeActivity;
import com.cyvonia.kzwlg.driverclient.more.LawWebViewActivity;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.service.FileUpLoadService;
import com.cyvonia.kzwlg.driverclient.util.DateUtil;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.MD5;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.waybill.task.DoTransportTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/***
 * 司机确认发运界面 
 * */
public class ShipmentActivity extends Activity {
	
	private SJYZApp mApp;
	/**
	 * Supplies the titleH and itemH heights that initView writes into the title bar and the
	 * overlay rows.
	 */
	private LayoutProportion layoutProportion;
	private CheckBox checkBox;	//用于判断司机是否同意协议

	private Button btn_shipment;			//确认发运按钮
	/**
	 * picLayout2 and picLayout3 are shown only once the slot before them holds a photo; see
	 * updataImageView and compressHandler.
	 */
	private ImageView img_pic1,img_pic2,img_pic3;	//显示照片控件
	private RelativeLayout picLayout1,picLayout2,picLayout3;

	/**
	 * An empty slot may hold null (initial state) or "" (after deletePic), so every check uses
	 * TextUtils.isEmpty rather than a null test.
	 */
	private String path_pic1 = null;		//存放拍摄照片的路径
	private String path_pic2 = null;
	private String path_pic3 = null;
	private ProgressBar pb_photo1,pb_photo2,pb_photo3;	//点击拍照控件后显示，呈现进度条动画
	private RelativeLayout shipLayout;	//照片操作浮层的父布局
	/**
	 * Tapping this row opens the date picker through TimeLyoutClickListener.
	 */
	private RelativeLayout timeLayout;
	private TextView tv_time;	//显示发运日期
	/**
	 * Receives the "yyyy-MM-dd" string built in onDateSet, shows it in tv_time and parses it into
	 * date.
	 */
	private Handler dateHandler;

	/**
	 * Slot numbers; they are also carried to CompressTask and come back as msg.arg1 in
	 * compressHandler.
	 */
	private final int PICNUM_PIC1 = 1,PICNUM_PIC2 = 2,PICNUM_PIC3 = 3;
	/**
	 * Slot the next photo belongs to; set by PicLayoutClickListener and saved across recreation.
	 * The value 0 means no slot was picked, and doTakePhoto then returns without launching the
	 * camera.
	 */
	private int currentPicNum = 0;

	/**
	 * Reference time for the date checks; taken from the "servertime" extra, falling back to the
	 * device clock.
	 */
	private long serverTime;

	//拍照
	private final static float PIC_WHRATE = 1.0f;
	/**
	 * Request codes matched in onActivityResult.
	 */
	public final static int CAMERA_WITH_DATA = 100;
	public final static int PHOTO_PICKED_WITH_DATA = 101;
	/**
	 * Built in doTakePhoto as "transport_" plus the current millis plus ".txt".
	 */
	private String mFileName;
	/**
	 * Inflated in initView and added to shipLayout; it is shown by setting it VISIBLE when a slot
	 * that already holds a photo is tapped.
	 */
	private RelativeLayout picOperationLayout = null;			//获取图片取消、修改、放大浮层布局
	private RelativeLayout picoperationBackLayout = null;
	private RelativeLayout picChangeLayout = null;
	private RelativeLayout openBigPicLayout = null;
	private RelativeLayout operationCancelLayout = null;
	/**
	 * Set in initView from the FileUtils cache directory; stays null when that lookup returns
	 * empty.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Written to the saved state, so the camera result can still be located if the activity is
	 * recreated while the camera is open.
	 */
	private File mCurrentPhotoFile;				//照片临时文件路径

	/**
	 * Read from the "waybill" extra; when it is null, the submit listener is never attached.
	 */
	private WaybillInfo waybillInfo;			//运单信息
	private DatePickerDialog dateDialog;
	/**
	 * Set by the 取消 button and read by onDateSet; see showDate.
	 */
	private boolean cancel = false;

	/**
	 * Arrival time in millis. The value 0 means no date was chosen and 0 is sent to the task; a
	 * positive value comes from DateUtil.getLongDate, and a negative value is rejected as a bad
	 * selection.
	 */
	private long date = 0;
 
	/**
	 * Handles DoTransportTask replies: 120 means success, 111 hides the progress dialog and 13715
	 * carries a message to toast.
	 */
	private Handler transportHandler;
	//进度条
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_waybill_shipment);
		
		mApp = (SJYZApp) getApplication();
		layoutProportion = mApp.getProportion();

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请求中...");
		
		// Runs before the state restore because updataImageView draws into the views that initView
		// looks up.
		initView();
		
		if (savedInstanceState != null) {
			String photoPath = savedInstanceState.getString("current_photo_file");
			if (photoPath != null) {
				mCurrentPhotoFile = new File(photoPath);
			}
			currentPicNum = savedInstanceState.getInt("current_pic_num", 0);
			path_pic1 = savedInstanceState.getString("path_pic1");
			path_pic2 = savedInstanceState.getString("path_pic2");
			path_pic3 = savedInstanceState.getString("path_pic3");
			// Redraws the slots from the restored paths, which also shows or hides picLayout2 and
			// picLayout3.
			updataImageView();
		}
		
		//获取WaybillInfo对象
		waybillInfo = (WaybillInfo) getIntent().getSerializableExtra("waybill");
		serverTime = getIntent().getLongExtra("servertime", System.currentTimeMillis());
		// A missing waybill only produces a toast; the activity stays open, but without a listener
		// the button does nothing.
		if(waybillInfo==null){
			T.showShort(this, "加载失败");
		}	else	{
			initListener();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The slot paths, currentPicNum and the pending camera file are saved; the chosen date is
		// not part of this state.
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("current_photo_file", mCurrentPhotoFile.getPath());
		}
		outState.putInt("current_pic_num", currentPicNum);
		outState.putString("path_pic1", path_pic1);
		outState.putString("path_pic2", path_pic2);
		outState.putString("path_pic3", path_pic3);
	}

	private void initListener() {
		// Called only when waybillInfo is non-null, because both the submit path and getFileBeans
		// read waybillInfo.getRecid().
		btn_shipment.setOnClickListener(new BtnShipmentClickListener());
	}

	private class BtnShipmentClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The agreement checkbox is tested before the date; it starts checked (see initView).
			if(!checkBox.isChecked()){
				T.showShort(ShipmentActivity.this, "请先阅读并同意《货物运输协议》");
			}	else	{
				if(date>0){		//返回正确日期
					Calendar serverCalendar = Calendar.getInstance();
					serverCalendar.setTime(new Date(serverTime));

					Calendar dataCalendar = Calendar.getInstance();
					dataCalendar.setTime(new Date(date));

					// The three branches together reject any date whose calendar day is before the
					// server's, comparing year, then month, then day and ignoring time of day. For
					// example, with serverTime on the 10th, a date on the 8th of the same month
					// fails at the third branch, while a later hour on the 10th passes.
					if(dataCalendar.get(Calendar.YEAR)<serverCalendar.get(Calendar.YEAR)){
						T.showShort(ShipmentActivity.this, "请选择正确的运达时间");
					}	else	if(dataCalendar.get(Calendar.YEAR)==serverCalendar.get(Calendar.YEAR) 
							&& dataCalendar.get(Calendar.MONTH)<serverCalendar.get(Calendar.MONTH)){
						T.showShort(ShipmentActivity.this, "请选择正确的运达时间");
					}	else if(dataCalendar.get(Calendar.YEAR)==serverCalendar.get(Calendar.YEAR) 
							&& dataCalendar.get(Calendar.MONTH)==serverCalendar.get(Calendar.MONTH)
							&& dataCalendar.get(Calendar.DAY_OF_MONTH)<serverCalendar.get(Calendar.DAY_OF_MONTH)){
						T.showShort(ShipmentActivity.this, "请选择正确的运达时间");
					}	else	{
						//判断时间间隔
						long intervalTime = date - serverTime;
						// The 60L makes the product a long: 60*60*1000*24*30 = 2,592,000,000,
						// which is above the int maximum of 2,147,483,647.
						long INTERVAL_30 = 60L*60*1000*24*30;
						// The limit is in exact millis from serverTime, not in calendar days, so a
						// date one millisecond past 30 days is rejected.
						if(intervalTime>INTERVAL_30){
							T.showShort(ShipmentActivity.this, "运达时间不可超过30天");
						}	else {
							// The dialog is hidden when transportHandler receives 111; on success
							// the activity finishes instead.
							progressDialog.show();
							ArrayList<FileBean> files = getFileBeans();
							new DoTransportTask(ShipmentActivity.this, transportHandler, null).exe(waybillInfo.getRecid(), date, files);
						}
					}
				}	else	if(date<0){	//日期选择错误
					T.showShort(ShipmentActivity.this, "请选择正确的运达时间");
				}	else	{	//date=0为默认
					// With no date chosen, 0 is passed as the date while the photos are still
					// sent.
					progressDialog.show();
					ArrayList<FileBean> files = getFileBeans();
					new DoTransportTask(ShipmentActivity.this, transportHandler, null).exe(waybillInfo.getRecid(), 0, files);
				}
			}
		}
		
	}

	//获取需要上传的图片文件（确认发运文件）
	private ArrayList<FileBean> getFileBeans(){
		// Filled slots are collected in slot order, so the file list has no gaps.
		ArrayList<String> list = new ArrayList<String>();
		if(!TextUtils.isEmpty(path_pic1)){
			list.add(path_pic1);
		}	
		if(!TextUtils.isEmpty(path_pic2)){
			list.add(path_pic2);
		}
		if(!TextUtils.isEmpty(path_pic3)){
			list.add(path_pic3);
		}
		
		// With no photos this stays empty, and the task is still run with an empty list.
		ArrayList<FileBean> files = new ArrayList<FileBean>();
		if(list.size()>0){
			for(int i=0;i<list.size();i++){
				File file = new File(list.get(i));
				FileBean filebean = new FileBean();
				filebean.setCorrelationid(waybillInfo.getRecid());
				// Each bean is tied to the waybill's recid and given type 20.
				filebean.setType(20);
				filebean.setPath(file.getPath());
				// The MD5 is computed here on the click thread, so each file is read in full
				// before the task starts.
				filebean.setMd5(MD5.fileToMD5(file.getPath()));
				filebean.setSize(file.length());
				filebean.setFileName(file.getName());
				
				files.add(filebean);
			}
		}
		return files;
	}
	
	/**
	 * 日期选择器
	 */
	public void showDate() {  
		// Cleared each time so a 取消 from an earlier opening does not swallow this selection.
		cancel = false;
		DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The 取消 button sets cancel, and showDate clears it each time the dialog opens. If
				// onDateSet still fires after 取消, the chosen date is dropped and the flag is reset.
				if(!cancel){
					// monthOfYear is zero-based, hence the +1; single digits are zero-padded, so
					// monthOfYear 2 and dayOfMonth 5 give "-03-05".
					String message = year + "-";
					if(monthOfYear+1<=9)
						message += "0"+ (monthOfYear + 1) + "-";
					else
						message += (monthOfYear + 1) + "-";
					if(dayOfMonth<=9)
						message += "0"+dayOfMonth;
					else 
						message += dayOfMonth;
	
					Message msg = new Message();
					msg.obj = message;
					// The string is handed to dateHandler, which both displays it and sets date.
					dateHandler.sendMessage(msg);
				}	else	{
					cancel = false;
				}
				// The dialog is dismissed from inside the listener after either branch.
				dateDialog.dismiss();
			}
		};
		
		// A previously chosen date reopens the picker on that day; otherwise it opens on today by
		// the device clock, not serverTime.
		if(date>0){
			Calendar calendar = Calendar.getInstance(); 
			calendar.setTime(new Date(date));
			dateDialog =  new DatePickerDialog(this, datelistener,  
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)); 
		}else{
			Calendar cd = Calendar.getInstance();
			dateDialog = new DatePickerDialog(this, datelistener,  
					cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),  
					cd.get(Calendar.DAY_OF_MONTH));  
		}
		
		// This replaces the dialog's negative button; the button only raises the flag that
		// onDateSet checks.
		dateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel = true;
			}
		});
		  
		dateDialog.show();  
	}  
	
	
	/**
	 * Draws the slots from the current paths. Slot n+1 is drawn and made visible only when slot n
	 * is filled, and an empty slot shows the camera icon. For example, with pic1 set and pic2
	 * empty: slot 1 shows its photo, slot 2 shows the icon, layout 2 is visible and layout 3 is
	 * gone.
	 */
	private void updataImageView(){
		if(!TextUtils.isEmpty(path_pic1)){
			File file1 = new File(path_pic1);
			Bitmap pic1_bp = FileUtils.decodeFile(file1,PIC_WHRATE);
			if(pic1_bp!=null){
				img_pic1.setImageBitmap(pic1_bp);
			}	else	{		//防止图片损坏打不开
				img_pic1.setScaleType(ImageView.ScaleType.CENTER);
				img_pic1.setImageResource(R.drawable.auth_camera_icon);
			}
			if(!TextUtils.isEmpty(path_pic2)){
				File file2 = new File(path_pic2);
				Bitmap pic2_bp = FileUtils.decodeFile(file2,PIC_WHRATE);
				if(pic2_bp!=null){
					img_pic2.setImageBitmap(pic2_bp);
				}	else	{
					img_pic2.setScaleType(ImageView.ScaleType.CENTER);
					img_pic2.setImageResource(R.drawable.auth_camera_icon);
				}
				if(!TextUtils.isEmpty(path_pic3)){
					File file3 = new File(path_pic3);
					Bitmap pic3_bp = FileUtils.decodeFile(file3,PIC_WHRATE);
					if(pic3_bp!=null){
						img_pic3.setImageBitmap(pic3_bp);
					}	else	{
						img_pic3.setScaleType(ImageView.ScaleType.CENTER);
						img_pic3.setImageResource(R.drawable.auth_camera_icon);
					}
				}	else	{
					img_pic3.setScaleType(ImageView.ScaleType.CENTER);
					img_pic3.setImageResource(R.drawable.auth_camera_icon);
				}
				picLayout3.setVisibility(View.VISIBLE);
			}	else	{
				img_pic2.setScaleType(ImageView.ScaleType.CENTER);
				img_pic2.setImageResource(R.drawable.auth_camera_icon);
				picLayout3.setVisibility(View.GONE);
			}
			picLayout2.setVisibility(View.VISIBLE);
		}	else	{
			img_pic1.setScaleType(ImageView.ScaleType.CENTER);
			img_pic1.setImageResource(R.drawable.auth_camera_icon);
			picLayout2.setVisibility(View.GONE);
			picLayout3.setVisibility(View.GONE);
		}
	}

	//根据Uri设置图片路径
	public String getPath(Uri uri) {
		// Returns null when the uri has no authority, "" when there is no cursor or no row, and
		// otherwise the DATA column of the first row; the caller treats both null and "" as not
		// found.
		String path = null;
		if(!TextUtils.isEmpty(uri.getAuthority())){
			path = "";
			String[] projection = {MediaStore.Images.Media.DATA};

			Cursor cursor = getContentResolver().query(uri, projection,
					null, null, null);

			if (cursor != null) {
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					if (cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
				} finally {
					// Closed in finally so the cursor is released even if the column lookup
					// throws.
					cursor.close();
				}
			}
		}
		return path;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and no progress bar is shown.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAMERA_WITH_DATA: {
				// The camera writes to the EXTRA_OUTPUT file, so the path comes from
				// mCurrentPhotoFile rather than from data.
				if (mCurrentPhotoFile != null) {

					setProgressBarVisibility(currentPicNum, View.VISIBLE);
					String path = mCurrentPhotoFile.getPath();
					// The second argument is true for the camera and false for a picked file;
					// currentPicNum travels with the task so the result lands in the right slot.
					new CompressTask(compressHandler, true,currentPicNum).execute(path);
				}
			}
			break;

			case PHOTO_PICKED_WITH_DATA: {

				final Uri uri = data.getData();

				String currentFilePath = getPath(uri);

				if (!TextUtils.isEmpty(currentFilePath)) {
					setProgressBarVisibility(currentPicNum, View.VISIBLE);
					new CompressTask(compressHandler, false, currentPicNum).execute(currentFilePath);
				} else {
					T.showShort(this, "未在存储卡中找到这个文件");
				}
			}
			break;
			}
		}
	}
	
	private void setProgressBarVisibility(int type,int v){
		// Types outside 1 to 3 are ignored.
		switch(type){
		case 1:
			pb_photo1.setVisibility(v);
			break;
		case 2:
			pb_photo2.setVisibility(v);
			break;
		case 3:
			pb_photo3.setVisibility(v);
			break;
		}
	}

	private Handler compressHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// what 0 is a success with the slot in arg1 and the compressed path in obj; what 1 is
			// a failure.
			switch(msg.what){
			case 0:
				int type = msg.arg1;
				String file_path = (String) msg.obj;
				File file = new File(file_path);
				switch(type){
				case PICNUM_PIC1:
					img_pic1.setScaleType(ImageView.ScaleType.CENTER_CROP);
					Bitmap pic1_bp = FileUtils.decodeFile(file,PIC_WHRATE);
					if(pic1_bp!=null){
						img_pic1.setImageBitmap(pic1_bp);
						// The next slot is revealed only if the preview decodes, but the path is
						// stored either way.
						picLayout2.setVisibility(View.VISIBLE);
					}
					path_pic1 = file_path;
					setProgressBarVisibility(PICNUM_PIC1, View.GONE);
					break;
				case PICNUM_PIC2:
					img_pic2.setScaleType(ImageView.ScaleType.CENTER_CROP);
					Bitmap pic2_bp = FileUtils.decodeFile(file,PIC_WHRATE);
					if(pic2_bp!=null){
						img_pic2.setImageBitmap(pic2_bp);
						picLayout3.setVisibility(View.VISIBLE);
					}
					path_pic2 = file_path;
					setProgressBarVisibility(PICNUM_PIC2, View.GONE);
					break;
				case PICNUM_PIC3:
					img_pic3.setScaleType(ImageView.ScaleType.CENTER_CROP);
					Bitmap pic3_bp = FileUtils.decodeFile(file,PIC_WHRATE);
					if(pic3_bp!=null){
						img_pic3.setImageBitmap(pic3_bp);
					}
					path_pic3 = file_path;
					setProgressBarVisibility(PICNUM_PIC3, View.GONE);
					break;
				}
				break;
			case 1:
				// Failure messages carry no slot, so all three bars are hidden.
				pb_photo1.setVisibility(View.GONE);
				pb_photo2.setVisibility(View.GONE);
				pb_photo3.setVisibility(View.GONE);
				T.showShort(ShipmentActivity.this, "图片获取失败");
				break;
			}
			return true;
		}
	});
	
	private void takePhoto() {
		// Photos are taken only when external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto(currentPicNum);
		} else {
			T.showShort(this, "没有可用的存储卡");
		}
	}
	
	private void doTakePhoto(int type) {
		try {
			switch(type){
			case 1:
				// All three slots share this name pattern; the millis keep names distinct between
				// shots.
				mFileName = "transport_"+String.valueOf(System.currentTimeMillis())
				+ ".txt";
				break;
			case 2:
				mFileName = "transport_"+String.valueOf(System.currentTimeMillis())
				+ ".txt";
				break;
			case 3:
				mFileName = "transport_"+String.valueOf(System.currentTimeMillis())
				+ ".txt";
				break;
			// Any other value, including the unset 0, leaves without launching the camera.
			default:
				return;
			}
			
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			// A file uri for the output, so the camera writes straight into PHOTO_DIR.
			Uri uri = Uri.fromFile(mCurrentPhotoFile);

			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (Exception e) {

			// Any exception while building or starting the camera intent ends here, with a toast
			// saying no camera app was found.
			T.showShort(this, "未找到系统相机程序");
		}
	}

	private void initView() {
		//title
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title);
		// Row heights come from layoutProportion so they scale with the screen.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;

		ImageView img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
		tv_time = (TextView) findViewById(R.id.tv_time);
		timeLayout.setOnClickListener(new TimeLyoutClickListener());
		dateHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				String dateStr = (String) msg.obj;
				tv_time.setText(dateStr.trim());
				// date is set from the parsed string, so the submit checks see the value the user
				// last picked.
				date = DateUtil.getLongDate(dateStr);
				SJYZLog.d("MyDebug","时间:"+date);
				return true;
			}
		});


		//确认发运
		btn_shipment = (Button) findViewById(R.id.btn_shipment);
		
		//照片控件
		picLayout1 = (RelativeLayout) findViewById(R.id.picLayout1);
		picLayout2 = (RelativeLayout) findViewById(R.id.picLayout2);
		picLayout3 = (RelativeLayout) findViewById(R.id.picLayout3);
		img_pic1 = (ImageView) findViewById(R.id.img_photo1);
		img_pic2 = (ImageView) findViewById(R.id.img_photo2);
		img_pic3 = (ImageView) findViewById(R.id.img_photo3);
		pb_photo1 = (ProgressBar) findViewById(R.id.pb_photo1);
		pb_photo2 = (ProgressBar) findViewById(R.id.pb_photo2);
		pb_photo3 = (ProgressBar) findViewById(R.id.pb_photo3);
		shipLayout = (RelativeLayout) findViewById(R.id.shipLayout);

		//照片取消、修改、放大浮层
		picOperationLayout = (RelativeLayout) View.inflate(this, R.layout.pic_operation_way, null);
		picoperationBackLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_operation_back_layout);
		picChangeLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_change_pic_layout);
		openBigPicLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_open_bigpic_layout);
		operationCancelLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_change_cancel_layout);

		picChangeLayout.getLayoutParams().height = layoutProportion.itemH;
		openBigPicLayout.getLayoutParams().height = layoutProportion.itemH;
		operationCancelLayout.getLayoutParams().height = layoutProportion.itemH;				

		picoperationBackLayout.setOnClickListener(new HideOperationLayoutListener());
		operationCancelLayout.setOnClickListener(new HideOperationLayoutListener());

		picChangeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				picOperationLayout.setVisibility(View.GONE);
				// Retakes the photo for currentPicNum; compressHandler then overwrites that slot's
				// path.
				takePhoto();
			}
		});

		openBigPicLayout.setOnClickListener(new OpenBigPicLayoutListener());

		String photo_dir = FileUtils.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
		if(TextUtils.isEmpty(photo_dir)){
			T.showShort(this, "存储卡不存在");
		}	else	{
			PHOTO_DIR = new File(photo_dir);
		}
		// The overlay is added once here and afterwards only toggled between VISIBLE and GONE.
		shipLayout.addView(picOperationLayout);

		picLayout1.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC1));
		picLayout2.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC2));
		picLayout3.setOnClickListener(new PicLayoutClickListener(PICNUM_PIC3));

		checkBox = (CheckBox) findViewById(R.id.checkbox);
		TextView tv_read = (TextView) findViewById(R.id.tv_read);
		// The agreement box starts checked, so submit passes that test unless the user unticks it.
		checkBox.setChecked(true);
		tv_read.setText(Helper.getSpannedFromHtml("阅读并同意  <font color=blue>《货物运输协议》</font>"));
		tv_read.setOnClickListener(new ToLawListener());

		// Created here, before initListener runs, so it exists by the time the submit listener
		// first uses it.
		transportHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what){
				case 120:	//发运成功
					// Sets the static HomeActivity.needGetInfo flag on success.
					HomeActivity.needGetInfo = true;
					@SuppressWarnings("unchecked")
					ArrayList<FileBean> fileBeans = (ArrayList<FileBean>) msg.obj;
					if(fileBeans!=null && fileBeans.size()>0){
						// The upload runs only when the success message carries files.
						startUploadService(fileBeans);
					}
					Intent data = new Intent();
					// The caller receives the waybill's recid under "waybill_id" with RESULT_OK.
					data.putExtra("waybill_id", waybillInfo.getRecid());
					setResult(RESULT_OK, data);
					
					finish();
					break;
				case 111:
					Helper.hideProgress(progressDialog, ShipmentActivity.this);
					break;
				case 13715:	//提示信息
					if(msg.obj!=null){
						T.showShort(ShipmentActivity.this, msg.obj.toString());
					}
					break;
				}
				return true;
			}
		});
	}
	
	// 启动文件上传服务
	private void startUploadService(ArrayList<FileBean> fileBeans) {
		//给文件重命名
		for(int i=0;i<fileBeans.size();i++){
			// Each file is renamed to "transport_" plus the fid of its bean from the success
			// message.
			String fileName = "transport_"+fileBeans.get(i).getFid()+".txt";
			File file = new File(fileBeans.get(i).getPath());
			String oldName = file.getName();
			// Removing the file name from the full path leaves the directory with its trailing
			// separator, which is then joined to the new name.
			String path = fileBeans.get(i).getPath().replace(oldName, "");
			File newFile = new File(path+fileName);
			file.renameTo(newFile);
			// The bean's path is updated to the new name before the beans are passed to the
			// service.
			fileBeans.get(i).setPath(newFile.getPath());
		}
		
		Intent service = new Intent(ShipmentActivity.this, FileUpLoadService.class);
		// The beans go to FileUpLoadService with needsave true and needgeturl false.
		service.putExtra("intent_filebean", fileBeans);
		service.putExtra("intent_needsave", true);
		service.putExtra("intent_needgeturl", false);
		startService(service);
	}

	private class TimeLyoutClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			showDate();
		}

	}

	//隐藏照片操作浮层
	private class HideOperationLayoutListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			picOperationLayout.setVisibility(View.GONE);
		}

	}

	//查看大图
	private class OpenBigPicLayoutListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			picOperationLayout.setVisibility(View.GONE);
			// Filled slots are collected in order, the same order getFileBeans uses.
			ArrayList<String> picPaths = new ArrayList<String>();
			if(!TextUtils.isEmpty(path_pic1)){
				picPaths.add(path_pic1);
			}
			if(!TextUtils.isEmpty(path_pic2)){
				picPaths.add(path_pic2);
			}
			if(!TextUtils.isEmpty(path_pic3)){
				picPaths.add(path_pic3);
			}
			if(picPaths.size()>0){
				Intent intent = new Intent(ShipmentActivity.this,ImageViewPagerActivity.class);
				// The listener is set statically before the viewer starts, so deletions made there
				// come back to this activity.
				ImageViewPagerActivity.setDeletePicListener(new DeletePicListener());
				// Slot numbers start at 1 and viewer positions at 0, so slot 2 opens at index 1; 0
				// is clamped to the first image.
				int position = currentPicNum-1;
				if(position<0){
					position = 0;
				}
				intent.putExtra("photo_position", position);
				intent.putExtra("isCanDelete", true);
				intent.putStringArrayListExtra("imgList", picPaths);
				intent.putExtra("title", "");
				startActivity(intent);
			}
		}
	}

	private class DeletePicListener implements ImageViewPagerActivity.DeletePicListener{

		@Override
		public void deletePic(String picpath) {
			// Deleting shifts the later paths down so the filled slots stay at the front; for
			// example, with A, B, C, deleting A leaves B, C, "". A path that matches no slot
			// changes nothing but still triggers a redraw.
			if(!TextUtils.isEmpty(path_pic1) && path_pic1.equals(picpath)){
				if(!TextUtils.isEmpty(path_pic2)){
					path_pic1 = path_pic2;
					if(!TextUtils.isEmpty(path_pic3)){
						path_pic2 = path_pic3;
						path_pic3 = "";
					}	else	{
						path_pic2 = "";
					}
				}	else	{
					path_pic1 = "";
				}
			}	else if(!TextUtils.isEmpty(path_pic2) && path_pic2.equals(picpath)){
				if(!TextUtils.isEmpty(path_pic3)){
					path_pic2 = path_pic3;
					path_pic3 = "";
				}	else	{
					path_pic2 = "";
				}
			}	else if(!TextUtils.isEmpty(path_pic3) && path_pic3.equals(picpath)){
				path_pic3 = "";
			}
			// The redraw also hides layouts that are now past the last filled slot.
			updataImageView();
		}

	}

	//拍照按钮点击事件
	private class PicLayoutClickListener implements OnClickListener{

		private int type = 0;

		private PicLayoutClickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// An empty slot goes straight to the camera, while a filled slot opens the overlay to
			// change, view or cancel.
			switch(type){
			case PICNUM_PIC1:
				currentPicNum = 1;
				if(TextUtils.isEmpty(path_pic1)){
					takePhoto();
				}	else	{
					picOperationLayout.setVisibility(View.VISIBLE);
				}
				break;
			case PICNUM_PIC2:
				currentPicNum = 2;
				if(TextUtils.isEmpty(path_pic2)){
					takePhoto();
				}	else	{
					picOperationLayout.setVisibility(View.VISIBLE);
				}
				break;
			case PICNUM_PIC3:
				currentPicNum = 3;
				if(TextUtils.isEmpty(path_pic3)){
					takePhoto();
				}	else	{
					picOperationLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	}
	
	private class ToLawListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShipmentActivity.this, LawWebViewActivity.class);
			// Opens LawWebViewActivity with intent_mode 4 from the agreement link.
			intent.putExtra("intent_mode", 4);
			startActivity(intent);
		}
		
	}

}
