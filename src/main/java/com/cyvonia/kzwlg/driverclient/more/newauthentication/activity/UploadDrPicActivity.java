/*
 * Lets a driver supply the front and second-page photos of a driving licence, then passes a
 * DriverLicInfoBean to FillInfoDrActivity. Photos already named in the incoming bean are read from
 * a local cache file or downloaded through the app's download controller. New photos come from the
 * camera flow in BaseUpLoadPicActivity and are compressed by CompressTask; a front photo taken
 * with the OCR camera can also prefill fields of the bean. Background results reach the UI through
 * three Handlers. Camera request codes are 1004 and 1005, while file and UI types are 2 (front)
 * and 8 (second page).
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.DriverLicInfoBean;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.task.GetMyInfoTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.DownFileRunnable;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.DensityUtil;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.MD5;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UploadDrPicActivity extends BaseUpLoadPicActivity{

	private RelativeLayout titleLayout = null;
	private ImageView img_titleback = null;
	private RelativeLayout drFrontPicLayout = null;
	private RelativeLayout drBackPicLayout = null;
	private ProgressBar pb_drFront = null;
	private ProgressBar pb_drBack = null;
	private Button btn_next = null;
	private LinearLayout linear_faq = null;
	private RelativeLayout idHelperLayout = null;
	private ImageView img_drFront = null;
	private ImageView img_drBack = null;
	
	/**
	 * These paths are set by compression, by the cache lookup in getPic or by a finished download.
	 * NextBtnListener requires both to be non-empty, and setPicFileBeans turns them into
	 * FileBeans.
	 */
	private String drFrontPicPath = null;//驾驶证正面照片
	private String drBackPicPath = null;//驾驶证副页照片
	
	private DriverLicInfoBean drInfoBean = null;
	private Bitmap drFrontBitmap = null;
	private Bitmap drBackBitmap = null;
	
	/**
	 * Set only when compressHandler adopts a newly compressed camera photo, never for cached or
	 * downloaded ones; doFinish reads these flags to decide whether to ask before closing.
	 */
	private boolean isFrontChange = false;
	private boolean isBackChange = false;
	
	/**
	 * what 0 carries the request code in arg1 and the compressed file path in obj; what 1 reports
	 * a storage failure. The Handler is created without a Looper, so it uses the Looper of the
	 * thread that builds the activity.
	 */
	private Handler compressHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
				case 0:
					int type = msg.arg1;
					String file_path = (String) msg.obj;
					File file = new File(file_path);
					switch (type) {
						case 1004:
							// The path and change flag are adopted even when decoding returns
							// null; the image view then keeps its previous content.
							drFrontBitmap = FileUtils.decodeFile(file,1.4333333f);
							setProgressBarVisibility(2, View.GONE);
							img_drFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
							if(drFrontBitmap!=null){
								img_drFront.setImageBitmap(drFrontBitmap);
								img_drFront.setVisibility(View.VISIBLE);
							}
							drFrontPicPath = file_path;
							isFrontChange = true;
							break;
						case 1005:
							drBackBitmap = FileUtils.decodeFile(file,1.4333333f);
							setProgressBarVisibility(8, View.GONE);
							img_drBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
							if(drBackBitmap!=null){
								img_drBack.setImageBitmap(drBackBitmap);
								img_drBack.setVisibility(View.VISIBLE);
							}
							drBackPicPath = file_path;
							isBackChange = true;
							break;
					}
					break;
				case 1:
						// A failure message does not say which side failed, so both progress bars
						// are hidden.
						setProgressBarVisibility(2, View.GONE);
						setProgressBarVisibility(8, View.GONE);
						T.showShort(UploadDrPicActivity.this, "图片存储失败，请检查存储空间是否正常");
					break;
			}
			return true;
		}
	});
	
	/**
	 * Receives download failures from DownFileListener.onFailure with what set to 2 or 8,
	 * re-enabling that tile and hiding its progress bar.
	 */
	private Handler hideProgressViewHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			setPicLayoutClickable(msg.what, true);
			setProgressBarVisibility(msg.what, View.GONE);
			return true;
		}
	});
	
	/**
	 * Download success: decodes the file and adopts it as the current photo. Either way the
	 * layout is made clickable again so the user can retake it.
	 */
	private Handler showPicHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			String picPath = (String) msg.obj;
			// Decodes with factor 1f, unlike the 1.4333333f passed for cached and compressed
			// files. On a null bitmap the tile is re-enabled, but the stored path and bitmap are
			// left unchanged.
			Bitmap picBitmap = FileUtils.decodeFile(new File(picPath), 1f);
			if(picBitmap != null){
				setProgressBarVisibility(msg.what, View.GONE);
				setPicLayoutClickable(msg.what, true);
				switch (msg.what) {
					case 2:
						drFrontPicPath = picPath;
						drFrontBitmap = picBitmap;
						img_drFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
						img_drFront.setImageBitmap(picBitmap);
						img_drFront.setVisibility(View.VISIBLE);
						break;
					case 8:
						drBackPicPath = picPath;
						drBackBitmap = picBitmap;
						img_drBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
						img_drBack.setImageBitmap(picBitmap);
						img_drBack.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}else{
				setPicLayoutClickable(msg.what, true);
				setProgressBarVisibility(msg.what, View.GONE);
			}
			
			return true;
		}
	});
	
	/**
	 * Parses OCR dates in the form year-month-day; text in any other form throws ParseException,
	 * which setOcrData catches.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_takedrpic);
		// A null extra means no licence record was passed in, so a fresh bean with state 0 is
		// created; otherwise its photos are loaded.
		drInfoBean = (DriverLicInfoBean) this.getIntent().getSerializableExtra("driverlicinfo");
		// Must run before getPic, because getPic writes to the image views, progress bars and
		// layouts that initView looks up.
		initView();
		if(drInfoBean == null){
			drInfoBean = new DriverLicInfoBean();
			drInfoBean.setDriverlicstate(0);
		}else{
			getPic();
		}
		// Starts GetMyInfoTask when the app holds no driver info or no recid, because
		// NextBtnListener needs a recid.
		if(null == app.getDriverInfo() || TextUtils.isEmpty(app.getDriverInfo().getRecid())){
			new GetMyInfoTask(this, null, null).exe();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK == resultCode){
			switch(requestCode){
				case 1004://驾驶证正面
					// data can be null for a plain camera result; the null check keeps the extra
					// lookups from running then.
					boolean isFromOcrCamera = data != null && data.getBooleanExtra("fromocr", false);//是否来自OCR照片识别功能拍照
					if(mCurrentPhotoFile != null){
						if(isFromOcrCamera){
							String path = data.getStringExtra("path");
							// Passes the OCR camera's own path and the current photo file's path
							// to FileUtils.removeFile before the current file is compressed.
							FileUtils.removeFile(path, mCurrentPhotoFile.getPath());
							boolean isOcrSuccess = data.getBooleanExtra("isOcrSuccess", false);
							if(isOcrSuccess){
								// Only the front page is read for OCR fields; the second-page
								// branch never reads recogResult.
								String[] result = data.getStringArrayExtra("recogResult");
								setOcrData(result);
							}
						}
						// Passes requestCode through so compressHandler can switch on 1004 and
						// 1005 when it receives the result.
						new CompressTask(compressHandler,true,requestCode).execute(mCurrentPhotoFile.getPath());
						setProgressBarVisibility(2, View.VISIBLE);
					}else{
						T.showShort(UploadDrPicActivity.this, "图片获取失败，请重试拍照");
					}
					break;
				case 1005://驾驶证反面
					boolean isFromOcrCamera1 = data != null && data.getBooleanExtra("fromocr", false);
					if(mCurrentPhotoFile != null){
						if(isFromOcrCamera1){
							String path = data.getStringExtra("path");
							FileUtils.removeFile(path, mCurrentPhotoFile.getPath());
						}
						setProgressBarVisibility(8, View.VISIBLE);
						String path = mCurrentPhotoFile.getPath();
						new CompressTask(compressHandler,true,requestCode).execute(path);
					}else{
						T.showShort(UploadDrPicActivity.this, "图片获取失败，请重试拍照");
					}
					break;	
				// FillInfoDrActivity returned OK, so this screen reports OK to its caller and
				// closes.
				case 1015:
					this.setResult(RESULT_OK);
					this.finish();
					break;
			}
		}
	}

	/**
	 * Builds a FileBean for each non-empty path, with type 2 for the front and 8 for the second
	 * page, recid as the correlation id, and the file's MD5, size and name. An empty path leaves
	 * the bean's existing picture unchanged.
	 */
	private void setPicFileBeans(String recid){
		FileBean filebean;
		File file;
		if(!TextUtils.isEmpty(drFrontPicPath)){
			file = new File(drFrontPicPath);
			filebean = new FileBean();
			filebean.setCorrelationid(recid);
			filebean.setType(2);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			drInfoBean.setFrontpic(filebean);
		}
		if(!TextUtils.isEmpty(drBackPicPath)){
			file = new File(drBackPicPath);
			filebean = new FileBean();
			filebean.setCorrelationid(recid);
			filebean.setType(8);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			drInfoBean.setBackpic(filebean);
		}
	}
	
	//type: 2 为驾驶证正面, 8 为驾驶证副页
	private void setProgressBarVisibility(int type, int v){
		// Only types 2 and 8 have a bar; any other value, such as a request code 1004, is silently
		// ignored.
		switch(type){
			case 2:
				pb_drFront.setVisibility(v);
				break;
			case 8:
				pb_drBack.setVisibility(v);
				break;
		}
	}
	
	/**
	 * Tiles are made unclickable while a download runs, so the camera can't be started over it;
	 * the download handlers make them clickable again.
	 */
	private void setPicLayoutClickable(int type, boolean isCanClik){
		switch (type) {
			case 2:
				drFrontPicLayout.setClickable(isCanClik);
				break;
			case 8:
				drBackPicLayout.setClickable(isCanClik);
				break;
		}
	}
	
	/**
	 * For each side with a fid, uses the cached file if it decodes. Otherwise it shows the
	 * progress bar and downloads from the bean's URL into that same cache path.
	 */
	private void getPic(){
		// Without the base photo directory no cache path can be built, so nothing is loaded and
		// both tiles stay empty.
		if(PHOTO_PATH == null){
			return;
		}
		FileBean frontFileBean = drInfoBean.getFrontpic();
		if(frontFileBean != null && !TextUtils.isEmpty(frontFileBean.getFid())){
			String idFront_fid = frontFileBean.getFid();
			// For fid "abc" the path is PHOTO_PATH + "auth__abc.txt"; the two appends produce the
			// double underscore.
			String id_Front_path = PHOTO_PATH+new StringBuilder().append("auth_").append("_").append(idFront_fid).append(".txt").toString();
			Bitmap id_front_bp = FileUtils.decodeFile(new File(id_Front_path), 1.4333333f);
			if(id_front_bp != null){
				drFrontPicPath = id_Front_path;
				drFrontBitmap = id_front_bp;
				img_drFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img_drFront.setImageBitmap(id_front_bp);
				img_drFront.setVisibility(View.VISIBLE);
			}else{
				setProgressBarVisibility(2, View.VISIBLE);
				drFrontPicLayout.setClickable(false);
				String url = frontFileBean.getDownloadUrl();
				if(!TextUtils.isEmpty(url)){
					DownFileRunnable downFileRunnable = new DownFileRunnable(url, new DownFileListener(2), id_Front_path);
					// The local path serves as the task id, and the same key is passed to start.
					downFileRunnable.setThreadID(id_Front_path);
					SJYZApp.getInstance().getDownFileRunnableControlInst().addTask(downFileRunnable);
					SJYZApp.getInstance().getDownFileRunnableControlInst().start(id_Front_path);
				}else{
					setProgressBarVisibility(2, View.GONE);
					drFrontPicLayout.setClickable(true);
				}
			}
		}
		FileBean backFileBean = drInfoBean.getBackpic();
		if(backFileBean != null && !TextUtils.isEmpty(backFileBean.getFid())){
			String idBack_fid = backFileBean.getFid();
			String id_back_path = PHOTO_PATH+new StringBuilder().append("auth_").append("_").append(idBack_fid).append(".txt").toString();
			Bitmap id_fBack_bp = FileUtils.decodeFile(new File(id_back_path), 1.4333333f);
			if(id_fBack_bp != null){
				drBackPicPath = id_back_path;
				drBackBitmap = id_fBack_bp;
				img_drBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
				img_drBack.setImageBitmap(id_fBack_bp);
				img_drBack.setVisibility(View.VISIBLE);
			}else{
				setProgressBarVisibility(8, View.VISIBLE);
				drBackPicLayout.setClickable(false);
				String url = backFileBean.getDownloadUrl();
				if(!TextUtils.isEmpty(url)){
					DownFileRunnable downFileRunnable = new DownFileRunnable(url, new DownFileListener(8), id_back_path);
					downFileRunnable.setThreadID(id_back_path);
					SJYZApp.getInstance().getDownFileRunnableControlInst().addTask(downFileRunnable);
					SJYZApp.getInstance().getDownFileRunnableControlInst().start(id_back_path);
				}else{
					setProgressBarVisibility(8, View.GONE);
					drBackPicLayout.setClickable(true);
				}
			}
		}
	}
	
	/**
	 * type (2 or 8) is copied into each message's what field, so the handlers know which tile to
	 * update.
	 */
	private class DownFileListener implements FileListener{
		private int type;
		public DownFileListener(int type){
			this.type = type;
		}
		
		@Override
		public void onSuccess(String objectKey, String filepath) {
			// Results are posted as messages so that decoding and view changes happen on the
			// handler's thread instead of the caller's.
			Message msg = new Message();
			msg.what = type;
			msg.obj = filepath;
			showPicHandler.sendMessage(msg);
		}

		@Override
		public void onProgress(int byteCount, int totalSize) {
			
		}

		@Override
		public void onFailure(Exception ossException, String fail, String filepath) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = filepath;
			hideProgressViewHandler.sendMessage(msg);
		}
		
	}

	@Override
	protected String getPicPathByCode(int code) {
		String picPath = null;
		switch (code) {
			case 1004://驾驶证正面
				picPath = drFrontPicPath;
				break;
			case 1005://驾驶证反面
				picPath = drBackPicPath;
				break;
		}
		return picPath;
	}

	@Override
	protected String getPicTitleByCode(int code) {
		String title = null;
		switch (code) {
			case 1004://驾驶证正面
				title = "驾驶证正面";
				break;
			case 1005://驾驶证反面
				title = "驾驶证副页";
				break;
		}
		return title;
	}
	
	/**
	 * Copies OCR fields into drInfoBean. Empty fields are skipped, so values already in the bean
	 * stay unless the OCR supplies a replacement.
	 */
	private void setOcrData(String[] result){
		if(result != null){
			String num = "";
			String name = "";
			String firstTimeStr= "";
			String carType = "";
			String vailTime = "";
			String termStr = "";
			// Fixed slots: 1 number, 2 name, 6 first issue date, 7 licence class, 8 valid-from
			// date, 9 validity term. If the array is shorter, the exception stops the reads;
			// fields read before it keep their values and the rest stay empty.
			try{
				num = result[1];
				name = result[2];
				firstTimeStr = result[6];
				carType = result[7];
				vailTime = result[8];
				termStr = result[9];
				SJYZLog.d("MyDebug", "驾驶证识别结果："+num+"  "+name+"  "+firstTimeStr+"  "+carType+"  "+vailTime+"  "+termStr+"  "+termStr);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(!TextUtils.isEmpty(name)){
				drInfoBean.setName(name);
			}
			if(!TextUtils.isEmpty(num)){
				drInfoBean.setNum(num);
			}
			if(!TextUtils.isEmpty(firstTimeStr)){
				try {
					Date date;
					date = sFormat.parse(firstTimeStr);
					drInfoBean.setFirstissueddate(date.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Classes are checked in the fixed order A1, A2, A3, B1, B2 and joined with spaces, so
			// "B2A2" yields "A2 B2". Text with none of them leaves the bean unchanged.
			if(!TextUtils.isEmpty(carType)){
				String type = "";
				if(carType.contains("A1")){
					type = "A1";
				}
				if(carType.contains("A2")){
					if(TextUtils.isEmpty(type)){
						type = "A2";
					}else{
						type += " "+"A2";
					}
				}
				if(carType.contains("A3")){
					if(TextUtils.isEmpty(type)){
						type = "A3";
					}else{
						type += " "+"A3";
					}
				}
				if(carType.contains("B1")){
					if(TextUtils.isEmpty(type)){
						type = "B1";
					}else{
						type += " "+"B1";
					}
				}
				if(carType.contains("B2")){
					if(TextUtils.isEmpty(type)){
						type = "B2";
					}else{
						type += " "+"B2";
					}
				}
				if(!TextUtils.isEmpty(type)){
					drInfoBean.setDrivingtype(type);
				}
			}
			// The valid-from date is stored before the term is parsed, so a bad term still keeps
			// that date.
			if(!TextUtils.isEmpty(vailTime)){
				Date date;
				try {
					date = sFormat.parse(vailTime);
					drInfoBean.setValidfromdate(date.getTime());
					if(!TextUtils.isEmpty(termStr)){
						if(termStr.contains("年")){
							termStr = termStr.replace("年", "");
						}
						// A term of "6年" becomes "6" and then 6; text that isn't a number throws
						// NumberFormatException, which is caught and leaves no expiration date.
						int term = Integer.parseInt(termStr.trim());
						if(term>0){
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(date);
							// The year arithmetic amounts to adding term years: a valid-from year
							// Y with term 6 gives year Y+6 on the same month and day.
							calendar.set(Calendar.YEAR, (calendar.get(Calendar.YEAR)-1900)+term+1900);
							SJYZLog.d("MyDebug", "换算的有效截止日期："+calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
							drInfoBean.setExpirationdate(calendar.getTimeInMillis());
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * Finds the views, attaches the listeners and sizes the title bar and photo tiles from
	 * layoutProportion.
	 */
	private void initView(){
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
		drFrontPicLayout = (RelativeLayout) findViewById(R.id.drFrontLayout);
		drBackPicLayout = (RelativeLayout) findViewById(R.id.drBackLayout);
		img_drFront = (ImageView) findViewById(R.id.img_drfront);
		img_drBack = (ImageView) findViewById(R.id.img_drback);
		btn_next = (Button) findViewById(R.id.btn_next);
		pb_drFront = (ProgressBar) findViewById(R.id.pb_drcardFront);
		pb_drBack = (ProgressBar) findViewById(R.id.pb_drcardBack);
		linear_faq = (LinearLayout) findViewById(R.id.linear_faq);
		idHelperLayout = (RelativeLayout) findViewById(R.id.drHelperLayout);
		idHelperLayout.setOnClickListener(new HideHelperLayout());
		linear_faq.setOnClickListener(new FAQLayoutListener());
		drFrontPicLayout.setOnClickListener(new DrFrontLayoutListener());
		drBackPicLayout.setOnClickListener(new DrBackLayoutListener());
		drFrontPicLayout.getLayoutParams().height = layoutProportion.authPhotoviewH;
		drFrontPicLayout.getLayoutParams().width = layoutProportion.authPhotoviewW;
		drBackPicLayout.getLayoutParams().height = layoutProportion.authPhotoviewH;
		drBackPicLayout.getLayoutParams().width = layoutProportion.authPhotoviewW;
		TextView tv_id_upload = (TextView) findViewById(R.id.tv_dr_upload);
		TextView tv_id_front = (TextView) findViewById(R.id.tv_dr_front);
		TextView tv_id_upload_b = (TextView) findViewById(R.id.tv_dr_upload_b);
		TextView tv_id_back = (TextView) findViewById(R.id.tv_dr_back);
		TextView[] tvs = new TextView[]{tv_id_upload, tv_id_front, tv_id_upload_b, tv_id_back};
		// layoutProportion gives the text height in pixels; it is converted with
		// DensityUtil.px2dip before being passed to setTextSize.
		this.setTextSize(tvs, DensityUtil.px2dip(this, layoutProportion.authTextH));
		btn_next.setOnClickListener(new NextBtnListener());
	}
	private void setTextSize(TextView[] txs,float size){
		for(int i=0;i<txs.length;i++){
			txs[i].setTextSize(size);
		}
	}
	private class FAQLayoutListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Toggles the helper overlay; tapping the overlay itself hides it through
			// HideHelperLayout.
			if(idHelperLayout.isShown()){
				idHelperLayout.setVisibility(View.GONE);
			}else{
				idHelperLayout.setVisibility(View.VISIBLE);
			}
		}
		
	}
	private class HideHelperLayout implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			v.setVisibility(View.GONE);
		};
	}
	private class DrFrontLayoutListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// requestCode is set before doTakePhoto so that onActivityResult and getPicPathByCode
			// see 1004 for the front.
			requestCode = 1004;
			doTakePhoto();
		}
	}
	private class DrBackLayoutListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			requestCode = 1005;
			doTakePhoto();
		}
	}
	private class NextBtnListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The front is checked first, so with both photos missing only the front message
			// appears.
			if(TextUtils.isEmpty(drFrontPicPath)){
				T.showShort(UploadDrPicActivity.this, "未设置驾驶证照片");
			}else if(TextUtils.isEmpty(drBackPicPath)){
				T.showShort(UploadDrPicActivity.this, "未设置驾驶证副页照片");
			}else{
				String recid;
				// Prefers the recid from the app's driver info and falls back to the value stored
				// under "id" in shared preferences.
				if(app.getDriverInfo() == null || TextUtils.isEmpty(app.getDriverInfo().getRecid())){
					 recid= new SharedPrefsUtils(UploadDrPicActivity.this).getValuesByKey("id");
				}else{
					recid= app.getDriverInfo().getRecid();
				}
				if(TextUtils.isEmpty(recid)){
					T.showShort(UploadDrPicActivity.this, "个人信息获取失败,请重新登录软件后进行尝试");
				}else{
					// FileBeans are attached only here, right before FillInfoDrActivity is started
					// with request code 1015.
					setPicFileBeans(recid);
					Intent data = new Intent(UploadDrPicActivity.this,FillInfoDrActivity.class);
					data.putExtra("driverlicinfo", drInfoBean);
					startActivityForResult(data, 1015);
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is routed to doFinish, and it is reported as
		// handled; repeats and other keys go to the default handling.
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			this.doFinish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void doFinish(){
		// Asks for confirmation only when a new camera photo was compressed in this session;
		// cached or downloaded photos close the screen without asking.
		if(isFrontChange||isBackChange){
			final WhiteTitleDialog dialog = new WhiteTitleDialog(this, true);
			dialog.setMessage("是否放弃正在编辑的内容？");
			dialog.setTitle("提示");
			dialog.setConfirmBtnText("是");
			dialog.setCancelBtnText("否");
			dialog.setCancelListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}	
			});
			dialog.setConfirmListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					UploadDrPicActivity.this.finish();
					dialog.dismiss();
				}
			});
			dialog.showDialog();
		}else{
			this.finish();
		}
	}
}
