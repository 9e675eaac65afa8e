/*
 * Collects a vehicle's plate number, type, load and length plus three photos (vehicle front,
 * licence front, licence back), validates them and submits them. Each photo goes from a camera or
 * gallery result in onActivityResult through CompressTask to compressHandler, which stores its
 * path, preview bitmap and changed flag under request code 1006, 1007 or 1008. The add button runs
 * judgeNext, which validates the form and fills crInfoBean, including FileBeans from setFileBeans,
 * then AddVehicleTask replies through handler. On reply 113 the returned VehicleInfo is handed to
 * UploadCrPicService and the screen finishes with RESULT_OK. The plate field uses
 * KeyboardForCarNum, opened after a 400 ms Timer through mHandler, and photo paths and car type
 * are carried across recreation by onSaveInstanceState and onRestoreInstanceState.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.VehicleInfo;
import com.cyvonia.kzwlg.driverclient.homepage.HomeActivity;
import com.cyvonia.kzwlg.driverclient.more.ChooseCarTypeListActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.service.UploadCrPicService;
import com.cyvonia.kzwlg.driverclient.more.auth.task.AddVehicleTask;
import com.cyvonia.kzwlg.driverclient.more.bean.ProvinceData;
import com.cyvonia.kzwlg.driverclient.more.keyboard.KeyboardForCarNum;
import com.cyvonia.kzwlg.driverclient.tasks.GetMyInfoDetailsTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.MD5;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 行驶证照片上传界面
 */
public class UploadCrPicActivity extends BaseUpLoadPicActivity {
	/**
	 * Its result carries "code" and "cartype" extras, read in onActivityResult.
	 */
	private static final int FORRESULT_CAR_TYPE = 2004;	// 选择车辆类型的requestCode
	/**
	 * The delayed timer task posts this to mHandler so the plate keyboard is opened on the main
	 * thread.
	 */
	private static final int SHOW_CARNUM_KEYBOARD = 100;
	private static final String TOAST_CARNUM_ERROR = "请输入正确的车牌号码";
	private static final String TOAST_CARNUM_NOCHOOSE = "请输入车牌号";
	
	private RelativeLayout titleLayout;
	private ImageView img_titleback;
	private RelativeLayout crFrontPicLayout = null;
	private RelativeLayout crBackPicLayout = null;
	private RelativeLayout cratarPicLayout = null;
	private ImageView img_crFront;
	private ImageView img_crBack;
	private ImageView img_avatar;
	private Button btn_add;
	private ProgressBar pb_crcardFront = null;
	private ProgressBar pb_crcardBack = null;
	private ProgressBar pb_avatar = null;
	private EditText edt_carNum;	// 车牌号
	private EditText edt_carLoad;	// 载重
	private EditText edt_carLength;		// 车长
	private TextView tv_carType;	// 车辆类型
	private RelativeLayout takepicLayout;
	// 键盘
	private KeyboardForCarNum keyboardView;
	private CarNumKeyboardStateChangedListener carNumKeyboardListener;
	
	private String crFrontPicPath = null;
	private String crBackPicPath = null;
	private String avatarPicPath = null;
	/**
	 * These bitmaps are static, so one set is held by the class and shared by every instance of
	 * this activity; each compress result or restore reassigns its slot.
	 */
	private static Bitmap avatarBitmap = null;
	private static Bitmap crFrontBitmap = null;
	private static Bitmap crBackBitmap = null;
	/**
	 * Set true once a compressed photo arrives for that slot or its path is restored; setFileBeans
	 * builds a new FileBean only for slots whose flag is true, and doFinish asks before discarding
	 * when any flag is true.
	 */
	private boolean isAvaPicChange = false;
	private boolean isFrontChange = false;
	private boolean isBackChange = false;
	
	/**
	 * True from the moment the plate field gains focus until the plate keyboard reports hidden;
	 * while true the touch listener does not schedule the keyboard, since the focus listener
	 * already did.
	 */
	private boolean isEdtCarNumFocusChanged = false;	// 车牌号文本框焦点是否已经改变
	/**
	 * Only the code is validated and sent; carTypeName is for display and state restore.
	 */
	private String carTypeCode = null;		// 车辆类型编码
	private String carTypeName = null;
	private List<ProvinceData> provinceList;

	// 计时器
	protected Timer mTimer;
	/**
	 * mTimer holds the latest one-shot daemon timer; every path that schedules a new one cancels
	 * the old one first, so at most one delayed keyboard open is pending.
	 */
	protected TimerTask mTimeTask;
	// 要展示的对象
	private VehicleInfo crInfoBean;
	
	// 添加车辆请求结果的handler
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The dialog shown by AddBtnListener is hidden before branching, so any reply from
			// AddVehicleTask dismisses it.
			Helper.hideProgress(progressDialog, UploadCrPicActivity.this);
			switch (msg.what) {
			case 113:
				// The object from the task replaces crInfoBean and is passed to the upload service
				// with type "firstupload".
				crInfoBean = (VehicleInfo) msg.obj;
				// 启动服务上传图片
				Intent sIntent = new Intent(UploadCrPicActivity.this, UploadCrPicService.class);
				sIntent.putExtra("vehiclelicinfo", crInfoBean);
				sIntent.putExtra("type", "firstupload");
				startService(sIntent);
				// The licence state on the cached driver info is set to 1 only when that info is
				// loaded; a null driver info is skipped.
				if (app.getDriverInfo() != null) {
					app.getDriverInfo().setVehiclelicState(1);
				}
				// Flags HomeActivity to refresh its banner; RESULT_OK tells the caller the vehicle
				// was added.
				HomeActivity.needUpdataBanner = true;
				setResult(RESULT_OK);
				finish();
				break;
			// msg.obj is cast to a String message and shown; the activity stays open so the user
			// can correct and resubmit.
			case 13715:
				T.showShort(UploadCrPicActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_takecrpic);
		
		// 获取所有省份
		provinceList = app.getProvinceList();
		
		initView();
		// A VehicleInfo passed in by the caller is the bean that judgeNext fills; without one a
		// new empty bean is used.
		crInfoBean = (VehicleInfo) getIntent().getSerializableExtra("vehiclelicinfo");
		if (crInfoBean == null) {
			crInfoBean = new VehicleInfo();
		}
		
		// 判断是否已取得DriverExpandinfo.recid,如果没有,则需要获取.
		if (app.getDriverInfo() == null || TextUtils.isEmpty(app.getDriverInfo().getRecid())) {
			// 获取DriverExpandinfo对象
			new GetMyInfoDetailsTask(this, null, null).exe();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, leaving the chooser and all state untouched.
		if(resultCode == RESULT_OK){
			setChoosePicVisibility(View.GONE);
			switch (requestCode) {
			// Vehicle front photo. Null data means the camera wrote into mCurrentPhotoFile,
			// otherwise data holds a gallery Uri; the boolean given to CompressTask is true for
			// the camera file and false for a gallery path.
			case 1006:
				if(data==null){
					// 无返回数据时使用拍照文件
					if(mCurrentPhotoFile!=null){
						// Index 9 is the vehicle photo spinner; compressHandler hides it when the
						// compressed file comes back.
						setProgressBarVisibility(9, View.VISIBLE);
						String path = mCurrentPhotoFile.getPath();
						new CompressTask(compressHandler, true,requestCode).execute(path);
					}else{
						T.showShort(UploadCrPicActivity.this, "图片获取失败，请重试拍照");
					}
					return;
				}
				// 如果是直接从相册获取
				Uri uri = data.getData();
				String picPath = getPathFromUri(uri);
				if(!TextUtils.isEmpty(picPath)){
					setProgressBarVisibility(9, View.VISIBLE);
					new CompressTask(compressHandler, false,requestCode).execute(picPath);
				}else{
					T.showShort(UploadCrPicActivity.this, "图片获取失败，请重试拍照");
				}
				break;

			case 1007:
				// Licence front. A result from the OCR camera is marked with "fromocr" and gives
				// the image path in "path"; otherwise it is handled as a gallery Uri like 1006.
				boolean isFromOcrCamera = data.getBooleanExtra("fromocr", false);
				if(isFromOcrCamera){
					if(mCurrentPhotoFile!=null){
						// 移动图片到上面获得mCurrentPhotoFile对象中
						String path = data.getStringExtra("path");
						// The OCR image is moved onto mCurrentPhotoFile's path so compression
						// reads the same file as the plain camera flow.
						FileUtils.moveFile(path, mCurrentPhotoFile.getPath());
						
						// OCR返回的数据
						boolean isOcrSuccess = data.getBooleanExtra("isOcrSuccess", false);	// 是否成功
						// Only a successful recognition feeds setOcrData; the photo is compressed
						// either way.
						if(isOcrSuccess){
							String[] result = data.getStringArrayExtra("recogResult");	// 识别结果
							setOcrData(result);
						}
						new CompressTask(compressHandler, true,requestCode).execute(mCurrentPhotoFile.getPath());
						setProgressBarVisibility(10, View.VISIBLE);
					}else{
						T.showShort(UploadCrPicActivity.this, "图片获取失败，请重试拍照");
					}
					return;
				}
				// 如果是直接从相册获取
				Uri uri2 = data.getData();
				String picPath2 = getPathFromUri(uri2);
				if(!TextUtils.isEmpty(picPath2)){
					setProgressBarVisibility(10, View.VISIBLE);
					new CompressTask(compressHandler, false,requestCode).execute(picPath2);
				}else{
					T.showShort(UploadCrPicActivity.this, "未在存储卡中找到这个文件");
				}
				break;

			// Licence back page takes the same two paths as 1007 but never reads OCR results.
			case 1008:
				boolean isFromOcrCamera1 = data.getBooleanExtra("fromocr", false);
				if(isFromOcrCamera1){
					if(mCurrentPhotoFile!=null){
						// 移动图片到上面获得mCurrentPhotoFile对象中
						String path = data.getStringExtra("path");
						FileUtils.moveFile(path, mCurrentPhotoFile.getPath());
						
						new CompressTask(compressHandler, true,requestCode).execute(mCurrentPhotoFile.getPath());
						setProgressBarVisibility(11, View.VISIBLE);
					}else{
						T.showShort(UploadCrPicActivity.this, "图片获取失败，请重试拍照");
					}
					return;
				}
				// 如果是直接从相册获取
				Uri uri3 = data.getData();
				String picPath3 = getPathFromUri(uri3);
				if(!TextUtils.isEmpty(picPath3)){
					setProgressBarVisibility(11, View.VISIBLE);
					new CompressTask(compressHandler, false,requestCode).execute(picPath3);
				}else{
					T.showShort(UploadCrPicActivity.this, "未在存储卡中找到这个文件");
				}
				break;

			case FORRESULT_CAR_TYPE:	// 选择车辆类型
				carTypeCode = data.getStringExtra("code");
				carTypeName = data.getStringExtra("cartype");
				tv_carType.setText(carTypeName);
				break;
			// Request 1015 closes this screen with RESULT_OK as well.
			case 1015:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * 校验界面字段
	 * @return
	 */
	private boolean judgeNext(){
		// 隐藏车牌号键盘
		hideCarNumKeyboard();
		
		// Load and length are parsed first; text that doesn't parse is cleared and treated as 0,
		// which fails the checks below. Example: load "abc" becomes an empty field and 0, and once
		// the plate passes "请填写载重" is shown.
		String loadStr = edt_carLoad.getText().toString();
		String lengthStr = edt_carLength.getText().toString();
		double load;
		try {
			load = Double.parseDouble(loadStr);
		} catch (NumberFormatException e) {
			edt_carLoad.setText("");
			load = 0;
		}
		double length;
		try {
			length = Double.parseDouble(lengthStr);
		} catch (NumberFormatException e) {
			edt_carLength.setText("");
			length = 0;
		}
		
		// Plate checks run in order: not empty, the part after the first character passes
		// Helper.isCarNum, at least 7 characters, first character is a value of
		// KeyboardForCarNum.provinceName. A 6-character plate that passes Helper.isCarNum is still
		// rejected by the length check.
		String plateNo = edt_carNum.getText().toString().trim();
		if(TextUtils.isEmpty(plateNo)){
			T.showShort(UploadCrPicActivity.this, TOAST_CARNUM_NOCHOOSE);
			return false;
		}else if(!Helper.isCarNum(plateNo.substring(1))){	// 判断是否是车牌号
			T.showShort(UploadCrPicActivity.this, TOAST_CARNUM_ERROR);
			return false;
		}else if(plateNo.length()<7){		// 判断车牌号长度
			T.showShort(UploadCrPicActivity.this, TOAST_CARNUM_ERROR);
			return false;
		}else{
			// 判断省会简称
			String firstCarNum = plateNo.substring(0, 1);
			// The plate is stored only when the first character also matches an abbreviation in
			// provinceList; if it is a known province value but not in the list, validation
			// continues and crInfoBean keeps its earlier plate, such as one from OCR.
			if(KeyboardForCarNum.provinceName.containsValue(firstCarNum)){
				for(int i=0;i<provinceList.size();i++){
					if(firstCarNum.equals(provinceList.get(i).getProvinceAbbreviation())){
						crInfoBean.setPlateNo(plateNo);
						break;
					}
				}
			}else{
				T.showShort(UploadCrPicActivity.this, TOAST_CARNUM_ERROR);
				return false;
			}
		}
		// Each remaining check stops at its first failure with one message, so the user sees one
		// problem at a time.
		if(TextUtils.isEmpty(carTypeCode)){
			T.showShort(UploadCrPicActivity.this, "请选择车辆类型");
			return false;
		}
		if(load <= 0){
			T.showShort(UploadCrPicActivity.this, "请填写载重");
			return false;
		}
		if(length <= 0){
			T.showShort(UploadCrPicActivity.this, "请填写车长");
			return false;
		}
		// All three photos are required; a path is set only after a compress success or a restore.
		if(TextUtils.isEmpty(crFrontPicPath)){
			T.showShort(UploadCrPicActivity.this, "未设置行驶证正面照片");
			return false;
		}
		if(TextUtils.isEmpty(crBackPicPath)){
			T.showShort(UploadCrPicActivity.this, "未设置行驶证副页照片");
			return false;
		}
		if(TextUtils.isEmpty(avatarPicPath)){
			T.showShort(UploadCrPicActivity.this, "未设置车头照片");
			return false;
		}
		
		String recid;
		// recid comes from the cached driver info, falling back to the "id" preference when that
		// info is null or has no recid.
		if(app.getDriverInfo() == null || TextUtils.isEmpty(app.getDriverInfo().getRecid())){
			SharedPrefsUtils spu = new SharedPrefsUtils(UploadCrPicActivity.this);
			recid =spu.getValuesByKey("id");
		}else {
			recid = app.getDriverInfo().getRecid();
		}
		
		if(TextUtils.isEmpty(recid)){
			T.showShort(UploadCrPicActivity.this, "个人信息获取失败,请重新登录软件后进行尝试");
			return false;
		}
		
		// crInfoBean is written only after every check has passed, so a failed validation leaves
		// these fields as they were.
		crInfoBean.setCarTypeCode(carTypeCode);
		crInfoBean.setLoad(load);
		crInfoBean.setCarlength(length);
		// recid becomes the correlation id of each new FileBean.
		setFileBeans(recid);

		return true;
	}
	
	/**
	 * 图片相关数据配置
	 * @param recid
	 */
	private void setFileBeans(String recid){
		// A changed photo gets a new FileBean with type 9, 10 or 11 (the same numbers as the
		// spinner indices), path, MD5, byte size and name; an unchanged photo keeps the bean's
		// existing picture object with its file name set to empty.
		if(!TextUtils.isEmpty(avatarPicPath) && isAvaPicChange){
			File file = new File(avatarPicPath);
			FileBean filebean = new FileBean();
			filebean.setCorrelationid(recid);
			filebean.setType(9);
			filebean.setPath(file.getPath());
			// MD5 and length are read from disk at submit time, so they describe the compressed
			// file as it is then.
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			crInfoBean.setAvatarpic(filebean);
		}else{
			crInfoBean.getAvatarpic().setFileName("");
		}
		
		if(!TextUtils.isEmpty(crFrontPicPath) && isFrontChange){
			File file = new File(crFrontPicPath);
			FileBean filebean = new FileBean();
			filebean.setCorrelationid(recid);
			filebean.setType(10);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			crInfoBean.setFrontpic(filebean);
		}else{
			crInfoBean.getFrontpic().setFileName("");
		}
		
		if(!TextUtils.isEmpty(crBackPicPath) && isBackChange){
			File file = new File(crBackPicPath);
			FileBean filebean = new FileBean();
			filebean.setCorrelationid(recid);
			filebean.setType(11);
			filebean.setPath(file.getPath());
			filebean.setMd5(MD5.fileToMD5(file.getPath()));
			filebean.setSize(file.length());
			filebean.setFileName(file.getName());
			crInfoBean.setBackpic(filebean);
		}else{
			crInfoBean.getBackpic().setFileName("");
		}
	}
	
	/**
	 * Type 9 is the vehicle photo, 10 the licence front and 11 the licence back; any other value
	 * changes nothing.
	 */
	private void setProgressBarVisibility(int type, int v){
		switch (type) {
		case 9:
			pb_avatar.setVisibility(v);
			break;
		case 10:
			pb_crcardFront.setVisibility(v);
			break;
		
		case 11:
			pb_crcardBack.setVisibility(v);
			break;

		default:
			break;
		}
	}

	// 压缩放置到制定位置时的handler
	private Handler compressHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Success: msg.arg1 is the request code given to CompressTask and msg.obj the
			// compressed file's path.
			case 0:
				int type = msg.arg1;
				String file_path = (String) msg.obj;
				File file = new File(file_path);
				switch (type) {
				// 车头照片
				case 1006:
					// decodeFile may return null; the path and changed flag are stored regardless,
					// so validation can pass with no preview shown.
					avatarBitmap = FileUtils.decodeFile(file, 1.0F);
					setProgressBarVisibility(9, View.GONE);
					
					// 设置图片在ImageView中的显示方式，CENTER_CROP为居中裁剪，不会变形图片
					img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if(avatarBitmap != null){
						img_avatar.setImageBitmap(avatarBitmap);
						img_avatar.setVisibility(View.VISIBLE);
					}
					avatarPicPath = file_path;
					isAvaPicChange = true;
					break;

				// 行驶证正面
				case 1007:
					// Licence pages are decoded with 1.4333333F where the vehicle photo uses 1.0F;
					// the value is passed straight to FileUtils.decodeFile.
					crFrontBitmap = FileUtils.decodeFile(file, 1.4333333F);
					setProgressBarVisibility(10, View.GONE);
					img_crFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if(crFrontBitmap != null){
						img_crFront.setImageBitmap(crFrontBitmap);
						img_crFront.setVisibility(View.VISIBLE);
					}
					crFrontPicPath = file_path;
					isFrontChange = true;
					break;

				// 行驶证副页
				case 1008:
					crBackBitmap = FileUtils.decodeFile(file, 1.4333333F);
					setProgressBarVisibility(11, View.GONE);
					img_crBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if(crBackBitmap != null){
						img_crBack.setImageBitmap(crBackBitmap);
						img_crBack.setVisibility(View.VISIBLE);
					}
					crBackPicPath = file_path;
					isBackChange = true;
					break;
				}
				break;

			// Failure carries no request code, so all three spinners are hidden.
			case 1:
				setProgressBarVisibility(10, View.GONE);
				setProgressBarVisibility(11, View.GONE);
				setProgressBarVisibility(9, View.GONE);
				T.showShort(UploadCrPicActivity.this, "图片存储失败，请检查存储空间是否正常");
				break;
			}
			return true;
		}
	});
	
	@Override
	protected String getPicPathByCode(int code) {
		// Codes 1006, 1007 and 1008 map to the vehicle, licence front and licence back paths; any
		// other code gives null, as does a slot not yet filled.
		String picPath = null;
		switch (code) {
		case 1006:
			picPath = avatarPicPath;
			break;
		case 1007:
			picPath = crFrontPicPath;
			break;
		case 1008:
			picPath = crBackPicPath;
			break;
		default:
			break;
		}
		return picPath;
	}

	@Override
	protected String getPicTitleByCode(int code) {
		// Same code mapping as getPicPathByCode, returning display titles; unknown codes give
		// null.
		String title = null;
		switch (code) {
		case 1006:
			title = "车头照片";
			break;
		case 1007:
			title = "行驶证";
			break;
		case 1008:
			title = "行驶证副页";
			break;
		default:
			break;
		}
		return title;
	}
	
	/**
	 * 设置行驶证OCR识别结果
	 * @param result
	 */
	private void setOcrData(String[] result) {
		// Reads fixed indices; only result[1] is used, the rest are logged. A short array throws
		// inside the try and num keeps what was read before: with 8 elements, num is set from
		// result[1], result[9] then throws, and the plate is still applied.
		if(result !=null){
			String num = "";
    		try {
    			num = result[1];
    			String vehicletype = result[2];
    			String owner = result[3];
    			String model = result[5];
    			String vin = result[6];
    			String enNo = result[7]; 
    			String issudate = result[9];
    			SJYZLog.d("MyDebug", "行驶证识别结果：" + num + "  " + vehicletype + "  "
    					+ owner + "  " + model + "  " +  vin + "  " + enNo + "  " + issudate);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		// Upper-cased with Locale.ENGLISH so the mapping does not depend on the device
    		// language; only crInfoBean changes, not edt_carNum, and judgeNext replaces this plate
    		// if the field's plate passes.
    		if (!TextUtils.isEmpty(num)) {
    			try {
    				SJYZLog.d("MyDebug", "车牌号大写：" + num.toUpperCase(Locale.ENGLISH));
    				crInfoBean.setPlateNo(num.toUpperCase(Locale.ENGLISH));
    			} catch (Exception e) {
    			}
    		}
		}
	}

	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		// Sizes come from layoutProportion, shared with the base activity.
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
		crFrontPicLayout = (RelativeLayout) findViewById(R.id.crPicFrontLayout);
		crBackPicLayout = (RelativeLayout) findViewById(R.id.crPicBackLayout);
		cratarPicLayout = (RelativeLayout) findViewById(R.id.carPhotoPicLayout);
		
		img_crFront = (ImageView) findViewById(R.id.img_crfront);
		img_crBack = (ImageView) findViewById(R.id.img_crback);
		img_avatar = (ImageView) findViewById(R.id.img_carPhoto);
		btn_add = (Button) findViewById(R.id.btn_add);
		
		pb_crcardFront = (ProgressBar) findViewById(R.id.pb_crcardFront);
		pb_crcardBack = (ProgressBar) findViewById(R.id.pb_crcardBack);
		pb_avatar = (ProgressBar) findViewById(R.id.pb_carPhoto);
		
		edt_carNum = (EditText) findViewById(R.id.edt_carNum);
		edt_carLoad = (EditText) findViewById(R.id.edt_carLoad);
		edt_carLength = (EditText) findViewById(R.id.edt_carLength);
		tv_carType = (TextView) findViewById(R.id.tv_carType);
		
		// 车牌号键盘监听
		keyboardView = new KeyboardForCarNum(UploadCrPicActivity.this, UploadCrPicActivity.this, edt_carNum);
		carNumKeyboardListener = new CarNumKeyboardStateChangedListener();
		keyboardView.setKeyboardStateChangedListener(carNumKeyboardListener);
		
		crFrontPicLayout.setOnClickListener(new CrFrontLayoutListener());
		crBackPicLayout.setOnClickListener(new CrBackLayoutListener());
		cratarPicLayout.setOnClickListener(new AvatarLayoutListener());
		
		tv_carType.setOnClickListener(new CarTypeClickListener());
		
		edt_carNum.setOnFocusChangeListener(new NumLayoutBgListener());
		// TYPE_NULL keeps the system soft keyboard from opening for the plate field, so input
		// comes only from keyboardView.
		edt_carNum.setInputType(InputType.TYPE_NULL);
		
		// 设置图片布局大小
		crFrontPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		crFrontPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		
		crBackPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		crBackPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		
		cratarPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		cratarPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
		
		btn_add.setOnClickListener(new AddBtnListener());
		
		takepicLayout = (RelativeLayout) findViewById(R.id.takepicLayout);
		// 关联相机布局
		addPicChooseView(takepicLayout);
		
		// Schedules the plate keyboard only when it is hidden and focus has not already scheduled
		// it; returning false lets normal touch handling such as focusing continue.
		edt_carNum.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(keyboardView != null){
					if(!keyboardView.isKeyboardShowing()){
						if(!isEdtCarNumFocusChanged){
							// 如果现在未聚焦
							// 强制隐藏键盘
							Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLoad);
							Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLength);
							if(mTimer != null){
								mTimer.cancel();
							}
							// TimerTask runs on the timer's own thread, so it posts to mHandler
							// rather than touching views, then cancels its timer after the single
							// 400 ms run.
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
				}
				v.performClick();
				return false;
			}
		});
		
		// 增加车牌号文本框监听器
		edt_carNum.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                            int arg3) {
            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                            int arg2, int arg3) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
            	// The cursor is moved to the end after every change.
            	String text = edt_carNum.getText().toString();
            	edt_carNum.setSelection(text.length());// 光标移到末尾
            	if (editable.length() > 0) {
            		// 判断最后一位是否为I或O
            		int pos = editable.length() - 1;
            		char c = editable.charAt(pos);
            		// A trailing 'I' or 'O' is deleted; editing the Editable here runs
            		// afterTextChanged again on the shorter text.
            		if (c == 'I' || c == 'O') {
                        editable.delete(pos, pos+ 1);
                    }
            		// 第二位(第一位为中文)不能输入数字
            		if (editable.length() == 2) {
						 String carNum = editable.toString();
                		 String secondCarNum = carNum.substring(1, 2);	// 取出第二位
                		 if (secondCarNum.equals("0") 
                				 ||	secondCarNum.equals("1") 
                				 || secondCarNum.equals("2") 
                				 || secondCarNum.equals("3") 
                				 || secondCarNum.equals("4") 
                				 || secondCarNum.equals("5") 
                				 || secondCarNum.equals("6") 
                				 || secondCarNum.equals("7") 
                				 || secondCarNum.equals("8") 
                				 || secondCarNum.equals("9") 
                				 ) {
							editable.delete(1, 2);	// 删除第二位
							Toast.makeText(UploadCrPicActivity.this, "请输入正确的车牌号码", Toast.LENGTH_SHORT).show();
						}
                	}
                }else if(editable.length() < 1){
                	if(keyboardView == null){
                    	keyboardView = new KeyboardForCarNum(UploadCrPicActivity.this, UploadCrPicActivity.this, edt_carNum);
                    	keyboardView.setKeyboardStateChangedListener(carNumKeyboardListener);
                    }
            		keyboardView.showProvinceKeyboard();
            	}
            }
		});
	}
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// what 0 is accepted and ignored; only SHOW_CARNUM_KEYBOARD does anything.
			switch(msg.what){
			case 0:
				break;
			case SHOW_CARNUM_KEYBOARD:
				showCarNumKeyboard();
				break;
			}
			return true;
		}
	});
	
	private void hideCarNumKeyboard(){
		// Cancelling the timer drops a pending delayed show, so the keyboard does not reappear
		// right after being hidden.
		if(mTimer != null){
			mTimer.cancel();
		}
		if(keyboardView != null){
			keyboardView.hideKeyboard();
		}
	}
	
	private void showCarNumKeyboard(){
		if(keyboardView == null){
			keyboardView = new KeyboardForCarNum(UploadCrPicActivity.this, UploadCrPicActivity.this, edt_carNum);
			keyboardView.setKeyboardStateChangedListener(carNumKeyboardListener);
		}
		keyboardView.showKeyboard();
	}
	
	private class AddBtnListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The dialog is created once and reused; it is shown only after judgeNext passes and
			// is hidden by handler on the reply.
			if(progressDialog==null){
				progressDialog = new ProgressDialog(UploadCrPicActivity.this);
				progressDialog.setCancelable(false);
			}
			if(judgeNext()){		
				progressDialog.setMessage("正在请求...");
				progressDialog.show();
				new AddVehicleTask(UploadCrPicActivity.this, handler,null).exe(crInfoBean);
			}
		}
	}
	
	private class CrFrontLayoutListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// 强制隐藏键盘
			Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLength);
			Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLoad);
			hideCarNumKeyboard();
			// 1007 is the code that onActivityResult and compressHandler treat as the licence
			// front.
			requestCode = 1007;
			setChoosePicVisibility(View.VISIBLE);
			tv_sampleTitle.setText("行驶证正面照示例");
			img_sample.setImageResource(R.drawable.auth_xszz_sample);
		}
	}

	private class CrBackLayoutListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// 强制隐藏键盘
			Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLength);
			Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLoad);
			hideCarNumKeyboard();
			// 1008 is the code treated as the licence back page.
			requestCode = 1008;
			setChoosePicVisibility(View.VISIBLE);
			tv_sampleTitle.setText("行驶证副页照示例");
			img_sample.setImageResource(R.drawable.auth_xszf_sample);
		}
	}
	
	private class AvatarLayoutListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// 强制隐藏键盘
			Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLength);
			Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLoad);
			hideCarNumKeyboard();
			// 1006 is the code treated as the vehicle front photo.
			requestCode = 1006;
			setChoosePicVisibility(View.VISIBLE);
			tv_sampleTitle.setText("车头照示例");
			img_sample.setImageResource(R.drawable.auth_car_example);
		}
	}
	
	private class CarTypeClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// 强制隐藏键盘
			Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLength);
			Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLoad);
			hideCarNumKeyboard();
			
			Intent intent = new Intent(UploadCrPicActivity.this,ChooseCarTypeListActivity.class);
			// The chosen type comes back under FORRESULT_CAR_TYPE.
			startActivityForResult(intent, FORRESULT_CAR_TYPE);
		}
	}
	
	/** 车牌号文本框焦点改变监听器 **/
	private class NumLayoutBgListener implements View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Gaining focus sets the flag and schedules the same 400 ms delayed show as the touch
			// listener, replacing any pending timer; losing focus hides the keyboard and cancels
			// the timer.
			if(hasFocus){
				isEdtCarNumFocusChanged = true;
				if (keyboardView != null) {
					if(!keyboardView.isKeyboardShowing()){	// 只有在键盘没有显示的时候才拉起键盘
						// 强制隐藏键盘
						Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLoad);
						Helper.hideKeyboard(UploadCrPicActivity.this, edt_carLength);
						if(mTimer != null){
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
			}else{
				hideCarNumKeyboard();
			}
		}
	}
	
	/** 车牌号键盘监听器 **/
	private class CarNumKeyboardStateChangedListener implements KeyboardForCarNum.OnKeyboardStateChangedListener{
		@Override
		public void onKeyboardShow() {
		}

		@Override
		public void onKeyboardHide() {
			// Resetting the flag lets the next touch schedule the keyboard again.
			isEdtCarNumFocusChanged = false;
		}
	}
	
	/** 返回键监听 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Only the first ACTION_DOWN of the back key is consumed and routed to doFinish; repeats
		// and other keys go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			doFinish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	/**
	 * 结束此功能页
	 */
	private void doFinish(){
		// 最高优先级
		if(picChooseLayout.getVisibility() == View.VISIBLE){
			picChooseLayout.setVisibility(View.GONE);
		}else if(keyboardView != null && keyboardView.isKeyboardShowing()){
			hideCarNumKeyboard();
		}else if(isFrontChange || isBackChange || isAvaPicChange){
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
					finish();
					dialog.dismiss();
				}
			});
			dialog.showDialog();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {     
		super.onSaveInstanceState(outState);
		// Only photo paths and car type are saved; the text fields and changed flags are not, and
		// the flags are rebuilt from the restored paths.
		outState.putString("crFrontPicPath", crFrontPicPath);
		outState.putString("crBackPicPath", crBackPicPath);
		outState.putString("avatarPicPath", avatarPicPath);
		outState.putString("carTypeCode", carTypeCode);
		outState.putString("carTypeName", carTypeName);
		SJYZLog.d("InstanceState", "onSaveInstanceState");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// A path already in memory wins over the saved one; a restored path re-decodes its preview
		// and marks the slot changed, so submit builds a new FileBean for it.
		if(TextUtils.isEmpty(crFrontPicPath)){
			crFrontPicPath = savedInstanceState.getString("crFrontPicPath");
		}
		if(!TextUtils.isEmpty(crFrontPicPath)){
			crFrontBitmap = FileUtils.decodeFile(new File(crFrontPicPath), 1.4333333F);
			setProgressBarVisibility(10, View.GONE);
			img_crFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(crFrontBitmap != null){
				img_crFront.setImageBitmap(crFrontBitmap);
				img_crFront.setVisibility(View.VISIBLE);
			}
			isFrontChange = true;
		}
		
		if(TextUtils.isEmpty(crBackPicPath)){
			crBackPicPath = savedInstanceState.getString("crBackPicPath");
		}
		if(!TextUtils.isEmpty(crBackPicPath)){
			crBackBitmap = FileUtils.decodeFile(new File(crBackPicPath), 1.4333333F);
			setProgressBarVisibility(11, View.GONE);
			img_crBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(crBackBitmap != null){
				img_crBack.setImageBitmap(crBackBitmap);
				img_crBack.setVisibility(View.VISIBLE);
			}
			isBackChange = true;
		}
		
		if(TextUtils.isEmpty(avatarPicPath)){
			avatarPicPath = savedInstanceState.getString("avatarPicPath");
		}
		if(!TextUtils.isEmpty(avatarPicPath)){
			avatarBitmap = FileUtils.decodeFile(new File(avatarPicPath), 1.0F);
			setProgressBarVisibility(9, View.GONE);
			img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(avatarBitmap != null){
				img_avatar.setImageBitmap(avatarBitmap);
				img_avatar.setVisibility(View.VISIBLE);
			}
			isAvaPicChange = true;
		}
		
		// Code and name are restored together, keyed on the name being empty.
		if(TextUtils.isEmpty(carTypeName)){
			carTypeCode = savedInstanceState.getString("carTypeCode");
			carTypeName = savedInstanceState.getString("carTypeName");
		}
		if(!TextUtils.isEmpty(carTypeName)){
			tv_carType.setText(carTypeName);
		}

		SJYZLog.d("InstanceState", "onRestoreInstanceState");
	}
}
