/*
 * Runs the driver identity verification screen, where the driver gives a name, a driving licence
 * photo and an optional avatar, then submits them. At start it either shows the verified state
 * straight from the intent extras, or asks the server for the current status through
 * GetIdentityInfoTask; the reply reaches identityHandler and then initUIbyStatus. Photos come from
 * the camera or the gallery through onActivityResult, are shrunk by CompressTask and come back to
 * compressHandler, while cached or downloaded pictures come in through getPic and imgHandler.
 * Submitting sends the pictures as Base64 inside a JSON POST, and on success the local files are
 * renamed to the versions the server returns and those versions are saved to the properties file.
 * Two overlay panels, one for choosing a picture source and one for acting on an existing picture,
 * share one click handler, and isGetPic_4_drivingLicence tells each step which picture it is
 * working on.
 */
package com.cyvonia.kzwlg.driverclient.more.authentication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.more.BigPhotoShowActivity;
import com.cyvonia.kzwlg.driverclient.more.authentication.task.GetIdentityInfoTask;
import com.cyvonia.kzwlg.driverclient.more.authentication.task.GetPicTask;
import com.cyvonia.kzwlg.driverclient.uploadphoto.task.CompressTask;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.PropertiesConfig;
import com.cyvonia.kzwlg.driverclient.util.RequestURL;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.util.asynctask.AsyncTask;
import com.cyvonia.kzwlg.driverclient.util.asynctask.BaseAsyncTask;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 简述：身份认证
 */
public class AuthenticationActivity extends Activity implements OnClickListener
{

	private RelativeLayout drivingLicencePiclayout = null;// 行驶证选择照片的layout
	private RelativeLayout nameLayout = null;// 姓名
	private TextView tv_tips = null;// 提示信息
	private RelativeLayout authenticationLayout = null;// 身份认证layout
	private ImageView img_drivingLicence = null;// 行驶证照片
	private RelativeLayout avatarlayout = null;
	private ImageView img_avatar = null;//头像
	private ImageView img_titleback = null;
	private Button btn_submit = null;//提交
	private EditText edt_name = null;//姓名
	private TextView tv_realName = null;//姓名

	private SJYZApp app = null;
	private LayoutProportion proportion = null;//布局比例

	private ProgressBar pb_wait_drivingLicencePic = null;//行驶证图片下载控件
	private ProgressBar pb_wait_avatar = null;//头像下载控件

	// 拍照选择layout
	private RelativeLayout picOperationLayout = null;//操作
	private RelativeLayout picoperationBackLayout = null;
	private RelativeLayout picChangeLayout = null;
	private RelativeLayout openBigPicLayout = null;
	private RelativeLayout operationCancelLayout = null;
	
	private RelativeLayout picChooseLayout = null;//取图
	private RelativeLayout picChooseBackLayout = null;
	private RelativeLayout photoLayout = null;
	private RelativeLayout albumLayout = null;
	private RelativeLayout cancelLayout = null;

	/**
	 * Set on each tap of a picture area and read later by the overlay actions, onActivityResult
	 * and the compress type, so a second tap before a result arrives changes which picture that
	 * result goes to.
	 */
	private boolean isGetPic_4_drivingLicence = true;//该获取图片是否是行驶证
	private String mFileName = null;//文件名
	/**
	 * Stays null when no cache directory is available, and getPic then does nothing; when set it
	 * ends with "/", so file names are appended to it directly.
	 */
	private String PHOTO_PATH = null;// 获取拍照的保存路径
	private File PHOTO_DIR = null;// 照片目录
	/**
	 * The file the camera app is told to write into; onActivityResult reads its path after a
	 * camera result.
	 */
	private File mCurrentPhotoFile = null;// 照相机拍照得到的图片

	/**
	 * These type codes are used as the GetPicTask type, as imgHandler's msg.what and by
	 * setProgressBarVisibility; CompressTask uses its own numbering, where 1 is the licence and 2
	 * the avatar, the reverse of these.
	 */
	private final int PIC_AVATAR = 1;//头像
	private final int PIC_DRIVINGLIC = 2;//行驶证
	private static final String PREFIX_DRIVINGLICENCE = "drivinglicence_";//行驶证
	public static final String PREFIX_AVATAR = "avatar_";//头像
	/**
	 * A non-empty path means the picture is present: it decides which overlay a tap opens, the
	 * licence path is required for submitting, and the avatar path is sent only when set.
	 */
	private String drivingLic_PicPath = null;// 行驶证图片路径
	private String avatar_PicPath = null;// 头像图片路径
	private String name;// 姓名
	private final String TOAST_NAME_EMPTY = "请输入姓名且不能少于两位字符";
	private final String TOAST_DRIVINGLIC_EMPTY = "请选择驾驶证照片";
	private final String STR_TIP_UNAUTH = "请提供真实的信息和清晰的照片,以便通过认证";
	private final String STR_TIP_INAUTH = "您的认证申请正在审核中,请耐心等待审核结果";
	public static final String STR_TIP_ISAUTH = "您已通过认证,如需修改认证信息,请联系客服:400-123-4567";
	private final String STR_TIP_NOPASS = "您的身份认证申请未通过,未通过原因:";
	private final String STR_TIP_UNPASS = "身份认证未通过";
	public static final String DIALOG_UNCERTEDTIP = "还未进行身份认证,为了维护您的利益,请进行身份认证";
	/**
	 * Starts from the intent extra and is also set when the server reports the verified status;
	 * while true, the picture can be viewed but not replaced, and back navigation never asks to
	 * discard edits.
	 */
	private boolean isAuthenticated = false;//是否已 通过认证
	private boolean hasAvatar = false;//是否已 头像
	private String phoneNum;// 电话号
	private PropertiesConfig proconfig = null;// 当前手机配置

	/**
	 * Only after a successful status request does finishForResult return the saved certificate
	 * state to the caller.
	 */
	private boolean hasRequestSuccess = false;//是否已 请求数据
	/**
	 * Set by compressHandler when a new picture has been compressed; whenBack then asks before
	 * discarding.
	 */
	private boolean hasPicChange = false;//图片是否已 选择

	public final static String INTENT_NAME = "intent_name";//名字
	public final static String INTENT_ISAUTHENTICATION = "intent_isAuth";//是否已 身份认证
	public final static String INTENT_HASAVATAR = "intent_hasAvatar";//是否已 头像
	public final static String INTENT_PHONENUM = "intent_phonenum";//手机号

	// 认证状态
	public static final int STATUS_NOPASS = -1;// 没通过
	public static final int STATUS_UNAUTHERIZED = 0;// 未认证
	public static final int STATUS_AWAITINGREVIEW = 1;// 待审核
	public static final int STATUS_AUTHENTICATED = 2;// 已认证
	
	//图片处理参数
	private ProgressDialog progressDialog;
	/**
	 * Passed to FileUtils.decodeFile as width divided by height, so 1.4333333 means a width about
	 * 43/30 of the height, for example 430 by 300.
	 */
	private final float DRLIC_WHRATE = 1.4333333f;//行驶证宽高比(宽度：高度)
	private final float AVA_WHRATE = 1.0f;//头像宽高比(宽度：高度)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		app = (SJYZApp)getApplication();
		proportion = app.getProportion();
		// The name may be absent, and then stays null; whenBack's change check then ignores any
		// typed name.
		name = getIntent().getStringExtra(INTENT_NAME);
		isAuthenticated = getIntent().getBooleanExtra(INTENT_ISAUTHENTICATION, false);
		hasAvatar = getIntent().getBooleanExtra(INTENT_HASAVATAR, false);
		phoneNum = getIntent().getStringExtra(INTENT_PHONENUM);
		// This properties file keeps the picture versions and the last certificate state between
		// visits.
		proconfig = new PropertiesConfig(this, "JQSJYZ_DR_authencation.properties");
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss it while a request is running; each handler
		// dismisses it itself.
		progressDialog.setCancelable(false);
		// 初始化保存路径
		String photo_dir = FileUtils
				.getCacheImagePathDir(FileUtils.cachePathAuthImageDir);
		// Without a cache directory only a toast is shown, and PHOTO_DIR and PHOTO_PATH stay null.
		if (TextUtils.isEmpty(photo_dir)) {
			T.showShort(this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
			PHOTO_PATH = PHOTO_DIR.getPath() + "/";
		}
		// Runs last because initUI reads isAuthenticated, proportion and the progress dialog set
		// above.
		initUI();
	}

	private void initUI() {
		authenticationLayout = (RelativeLayout) findViewById(R.id.authenticationLayout);
		nameLayout = (RelativeLayout) findViewById(R.id.namelayout);
		drivingLicencePiclayout = (RelativeLayout) findViewById(R.id.drivingLicencePiclayout);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		avatarlayout = (RelativeLayout) findViewById(R.id.avatarlayout);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		img_drivingLicence = (ImageView) findViewById(R.id.img_drivingLicence);
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		edt_name = (EditText) findViewById(R.id.edt_name);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		tv_realName = (TextView) findViewById(R.id.tv_realName);
		pb_wait_drivingLicencePic = (ProgressBar) findViewById(R.id.pb_drivingLicence);
		pb_wait_avatar = (ProgressBar) findViewById(R.id.pb_avatar);

		// Both overlay panels are inflated once and added to the root layout, and afterwards they
		// are only shown or hidden.
		picChooseLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pic_choose_way, null);//选取图片
		picChooseBackLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_back_layout);
		photoLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_photograph_layout);
		albumLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_photoAlbum_layout);
		cancelLayout = (RelativeLayout) picChooseLayout.findViewById(R.id.pic_choose_cancel_layout);
		authenticationLayout.addView(picChooseLayout);
		
		picOperationLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pic_operation_way, null);//选取图片
		picoperationBackLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_operation_back_layout);
		picChangeLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_change_pic_layout);
		openBigPicLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_open_bigpic_layout);
		operationCancelLayout = (RelativeLayout) picOperationLayout.findViewById(R.id.pic_change_cancel_layout);
		authenticationLayout.addView(picOperationLayout);
		
		// Each panel row takes its height from the shared layout proportion, so rows match the
		// rest of the app.
		photoLayout.getLayoutParams().height = proportion.itemH;
		albumLayout.getLayoutParams().height = proportion.itemH;
		cancelLayout.getLayoutParams().height = proportion.itemH;
		picChangeLayout.getLayoutParams().height = proportion.itemH;
		openBigPicLayout.getLayoutParams().height = proportion.itemH;
		operationCancelLayout.getLayoutParams().height = proportion.itemH;
		
		edt_name.setText(name);//姓名填充
		// A driver already verified skips the network request; otherwise the dialog is shown and
		// identityHandler later picks the UI state.
		if (isAuthenticated) {
			initUIbyStatus(STATUS_AUTHENTICATED, null);//已 通过认证
		} else {
			progressDialog.setMessage("请求中..");
			progressDialog.show();
			new GetIdentityInfoTask(AuthenticationActivity.this, identityHandler, null).exe();//获取用户身份等信息
		}
		// The picture areas get no listener here; initUIbyStatus, getPic or
		// setProgressBarVisibility attach it once the status or the picture is known, so taps do
		// nothing before that.
		photoLayout.setOnClickListener(this);
		albumLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		picChooseBackLayout.setOnClickListener(this);
		picoperationBackLayout.setOnClickListener(this);
		picChangeLayout.setOnClickListener(this);
		openBigPicLayout.setOnClickListener(this);
		operationCancelLayout.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		img_titleback.setOnClickListener(this);
		edt_name.setOnFocusChangeListener(new NameLayoutBgListener());//姓名背景监听
	}

	/**
	 * 获取图片
	 */
	private void getPic() {
		// Without a cache path neither picture is loaded, and neither area listener is attached
		// here.
		if (PHOTO_PATH != null) {
			String drivinglicver = proconfig.getProperty("drivinglicver", "");
			// The cached name is prefix, phone number, "_", version and ".sjyz"; with version 3 it
			// is drivinglicence_ followed by the phone number and "_3.sjyz", the same name
			// DoUploadPicTask renames the file to.
			String pic_path = PHOTO_PATH + PREFIX_DRIVINGLICENCE + phoneNum + "_" + drivinglicver + ".sjyz";//获取行驶证路径
			File drivingLic_pic_file = new File(pic_path);
			// A null bitmap means no usable cached file, so the picture is downloaded under the
			// same base name instead.
			Bitmap drivingLic_bp = FileUtils.decodeFile(drivingLic_pic_file, DRLIC_WHRATE);//通过配置定义的名字获取
			if(drivingLic_bp != null){
				drivingLic_PicPath = pic_path;
				img_drivingLicence.setScaleType(ScaleType.CENTER);
				img_drivingLicence.setImageBitmap(drivingLic_bp);
				// The area becomes tappable only once a picture is shown; after a download,
				// setProgressBarVisibility attaches it instead.
				setChooseDriLicPicListener();
			}else{
				pb_wait_drivingLicencePic.setVisibility(View.VISIBLE);
				new GetPicTask(AuthenticationActivity.this, imgHandler, null)
				.exe(PHOTO_PATH,PREFIX_DRIVINGLICENCE + phoneNum + "_" + drivinglicver, PIC_DRIVINGLIC);
			}
			// With no avatar on record, nothing is loaded and the area is made tappable at once so
			// one can be added.
			if(hasAvatar){
				String avatarver = proconfig.getProperty("photover", "");
				String avatarpic_path = PHOTO_PATH + PREFIX_AVATAR + phoneNum + "_" + avatarver + ".sjyz";//获取头像路径
				File avatar_pic_file = new File(avatarpic_path);
				Bitmap avatar_bp = FileUtils.decodeFile(avatar_pic_file, AVA_WHRATE);//通过配置定义的名字获取
				if(avatar_bp != null){
					avatar_PicPath = avatarpic_path;
					img_avatar.setScaleType(ScaleType.CENTER);
					img_avatar.setImageBitmap(avatar_bp);
					setChooseAvaPicListener();
				}else{
					pb_wait_avatar.setVisibility(View.VISIBLE);
					new GetPicTask(AuthenticationActivity.this, imgHandler, null)
					.exe(PHOTO_PATH, PREFIX_AVATAR + phoneNum + "_" + avatarver , PIC_AVATAR);
				}
			}else{
				setChooseAvaPicListener();
			}
		}
	}
	
	/**
	 * A status outside the four known values changes nothing but makes the tip text visible.
	 */
	private void initUIbyStatus(int status, String instruction) {// 根据状态变UI
		switch (status) {
		case STATUS_UNAUTHERIZED:// 未认证

			// An unverified driver gets both areas tappable straight away and no downloads, since
			// there is nothing to fetch yet.
			tv_tips.setText(STR_TIP_UNAUTH);
			setChooseAvaPicListener();
			setChooseDriLicPicListener();
			break;
		case STATUS_AWAITINGREVIEW:// 待审核
			// Pending and rejected states show the submitted pictures so they can be reviewed or
			// replaced.
			getPic();
			tv_tips.setText(STR_TIP_INAUTH);
			break;
		case STATUS_NOPASS:// 没通过
			getPic();
			// A rejection without a reason gets the short text; otherwise the reason is shown on a
			// new line after the prefix.
			if(TextUtils.isEmpty(instruction)){
				tv_tips.setText(STR_TIP_UNPASS);
			}else{
				tv_tips.setText(STR_TIP_NOPASS + "\n" + instruction);
			}
			break;
		case STATUS_AUTHENTICATED:// 已认证
			isAuthenticated = true;// 已认证
			tv_tips.setText(STR_TIP_ISAUTH);
			// A verified driver cannot submit again, and the name is shown as read-only text
			// instead of the edit box.
			btn_submit.setVisibility(View.GONE);
			edt_name.setVisibility(View.GONE);
			tv_realName.setText(name);
			tv_realName.setVisibility(View.VISIBLE);
			getPic();
			break;
		}
		tv_tips.setVisibility(View.VISIBLE);
	}

	/**
	 * 行驶证图片点击
	 */
	private void setChooseDriLicPicListener() {
		drivingLicencePiclayout.setOnClickListener(this);
	}

	/**
     * 头像图片点击
     */
	private void setChooseAvaPicListener() {

		avatarlayout.setOnClickListener(this);
	}
	
	/**
     * 设置进度条可见不可见
     */
	private void setProgressBarVisibility(int type, int v) {
		// Hiding a bar also attaches the area's click listener, so both a finished and a failed
		// download leave the area tappable.
		switch (type) {
		case PIC_AVATAR:
			pb_wait_avatar.setVisibility(v);
			if(v == View.GONE){
				setChooseAvaPicListener();
			}
			break;
		case PIC_DRIVINGLIC:
			pb_wait_drivingLicencePic.setVisibility(v);
			if(v == View.GONE){
				setChooseDriLicPicListener();
			}
			break;
		}
	}

	/**
     * 获取返回值
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored here; only RESULT_OK starts compression.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case CAMERA_WITH_DATA:
				// A camera result with no target file has nowhere to read from, so nothing
				// happens.
				if (mCurrentPhotoFile == null) {
					break;
				}
				if (isGetPic_4_drivingLicence) {
					pb_wait_drivingLicencePic.setVisibility(View.VISIBLE);
				} else {
					pb_wait_avatar.setVisibility(View.VISIBLE);
				}
				if (mCurrentPhotoFile != null) {
					// The camera wrote into this file because doTakePhoto passed it as
					// EXTRA_OUTPUT; the true flag tells CompressTask the source is a camera photo.
					String path = mCurrentPhotoFile.getPath();// 得到照相图片的绝对路径
					// 压缩类型：1为行驶证，2为头像
					if (isGetPic_4_drivingLicence) {
						//压缩照相图片
						new CompressTask(compressHandler, true, 1).execute(path);
					} else {
						new CompressTask(compressHandler, true, 2).execute(path);
					}
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				if (isGetPic_4_drivingLicence) {
					pb_wait_drivingLicencePic.setVisibility(View.VISIBLE);
				} else {
					pb_wait_avatar.setVisibility(View.VISIBLE);
				}
				// The gallery returns a content Uri, and getPath turns it into a file path through
				// MediaStore.
				Uri uri = data.getData();//返回内容的Uri
				String currentFilePath = getPath(uri);//得到图片文件的路径
				if (!TextUtils.isEmpty(currentFilePath)) {
					if (isGetPic_4_drivingLicence) {
						new CompressTask(compressHandler, false, 1).execute(currentFilePath);//压缩图片
					} else {
						new CompressTask(compressHandler, false, 2).execute(currentFilePath);//压缩图片
					}
				} else {
					T.showShort(AuthenticationActivity.this, "未在存储卡中找到这个文件");
				}
				break;
			}
		}
		
		// The superclass is called for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
     * 点击
     */
	@Override
	public void onClick(View v) {
		// Every click hides the keyboard first, whatever the view is.
		Helper.hideKeyboard(AuthenticationActivity.this, edt_name);//隐藏输入法
		switch (v.getId()) {
		case R.id.img_titleback:
			whenBack();//返回
			break;
		case R.id.btn_submit://提交
			name = edt_name.getText().toString();//姓名
			// The name must have at least two characters, so a one-character name is rejected; the
			// avatar is optional and not checked.
			if (TextUtils.isEmpty(name) || name.length() < 2) {
				T.showShort(this, TOAST_NAME_EMPTY);
			} else if (TextUtils.isEmpty(drivingLic_PicPath)) {
				T.showShort(this, TOAST_DRIVINGLIC_EMPTY);
			} else {
				doUploadPic();
			}
			break;
		case R.id.drivingLicencePiclayout:
		case R.id.avatarlayout:
			// Both picture areas share this branch and only record which picture is meant.
			if(v.getId() == R.id.drivingLicencePiclayout){
				isGetPic_4_drivingLicence = true;
			}else{
				isGetPic_4_drivingLicence = false;
			}
			edt_name.clearFocus();//取消姓名聚焦
			// Without a picture the source chooser opens; with one, the panel offering replace or
			// enlarge opens.
			if(TextUtils.isEmpty(isGetPic_4_drivingLicence ? drivingLic_PicPath : avatar_PicPath)){//如果相应的图片 没选择
				picChooseLayout.setVisibility(View.VISIBLE);
			}else{
				picOperationLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.pic_choose_back_layout:
			picChooseLayout.setVisibility(View.GONE);
			break;
		case R.id.pic_choose_photograph_layout:
			picChooseLayout.setVisibility(View.GONE);
			doPickPhotoAction(isGetPic_4_drivingLicence);
			break;
		case R.id.pic_choose_photoAlbum_layout:
			// The gallery is started before the panel is hidden; a missing gallery app only shows
			// a toast.
			doPickPhoto();
			picChooseLayout.setVisibility(View.GONE);
			break;
		case R.id.pic_choose_cancel_layout:
			picChooseLayout.setVisibility(View.GONE);
			break;
		case R.id.pic_operation_back_layout:
			picOperationLayout.setVisibility(View.GONE);
			break;
		case R.id.pic_change_pic_layout:
			picOperationLayout.setVisibility(View.GONE);
			// A verified driver may view pictures but not replace them, so the verified tip is
			// shown instead.
			if(isAuthenticated){
				T.showShort(this, STR_TIP_ISAUTH);
			}else{
				picChooseLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.pic_open_bigpic_layout:
			picOperationLayout.setVisibility(View.GONE);
			// The enlarged view gets the file path of whichever picture was last tapped, and
			// nothing opens if that path is empty.
			if (isGetPic_4_drivingLicence) {
				if (!TextUtils.isEmpty(drivingLic_PicPath)) {
					Intent intent = new Intent(AuthenticationActivity.this,BigPhotoShowActivity.class);//查看大图
					intent.putExtra("intent_filepath", drivingLic_PicPath);
					startActivity(intent);
				}
			} else {
				if (!TextUtils.isEmpty(avatar_PicPath)) {
					Intent intent = new Intent(AuthenticationActivity.this,BigPhotoShowActivity.class);//查看大图
					intent.putExtra("intent_filepath", avatar_PicPath);
					startActivity(intent);
				}
			}
			break;
		case R.id.pic_change_cancel_layout:
			picOperationLayout.setVisibility(View.GONE);
			break;
		}
	}

	/**
     * 选择照片处理 	
     */
	private void doPickPhotoAction(boolean isGetPic_4_drivingLicence) {
		// The camera is used only while external storage is mounted, since the photo is written to
		// a file there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			doTakePhoto(isGetPic_4_drivingLicence);
		} else {
			T.showShort(AuthenticationActivity.this, "没有可用的存储卡");
		}
	}


	protected void doTakePhoto(boolean isGetPic_4_drivingLicence) {// 拍照
		try {
			if(isGetPic_4_drivingLicence){
				// The name is the prefix plus the current millisecond count plus ".sjyz", so each
				// shot gets a new file instead of overwriting the cached version.
				mFileName = String.valueOf(PREFIX_DRIVINGLICENCE 
						+ System.currentTimeMillis())	 + ".sjyz";// 照片命名=前缀+现在时间+文件后缀
			}else{
				mFileName = String.valueOf(PREFIX_AVATAR
						+ System.currentTimeMillis())	 + ".sjyz";
			}
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			// A file Uri in EXTRA_OUTPUT makes the camera app write the full image into that file
			// rather than return a thumbnail.
			Uri uri = Uri.fromFile(mCurrentPhotoFile);
			Intent intent = new Intent();

			intent.setAction("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			T.showShort(this, "未找到系统相机程序");
		}

	}

	/**
     * 选取照片
     */
	private void doPickPhoto() {
		try {// 开启相册选取图片
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			T.showShort(this, "没有找到相册程序");
		}
	}

	/**
     * 获取照片路径
     */
	public String getPath(Uri uri) {
		String path = null;
		// A Uri without an authority is not queried, and null is returned.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, projection, null,
					null, null);
			if (cursor != null) {
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// Only the first row's DATA column is used; with no rows the path stays null,
					// and the cursor is closed in every case.
					if (cursor.moveToFirst()) {
						path = cursor.getString(column_index);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return path;
	}

    /**
     * 点击back键
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is always consumed here so whenBack can close a panel or ask before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whenBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

    /**
     * 返回处理函数
     */
	private void whenBack() {
		// Each back press closes one open panel before leaving is considered.
		if(picChooseLayout.getVisibility() == View.VISIBLE){
			picChooseLayout.setVisibility(View.GONE);
		}else if(picOperationLayout.getVisibility() == View.VISIBLE){
			picOperationLayout.setVisibility(View.GONE);
		}else{
			if (!isAuthenticated) {//如果未认证
				String tempName = edt_name.getText().toString();
				// A name edit counts only when both the typed and the original name are non-empty
				// and differ; for example, with a null original name any typed name leaves without
				// asking, unless a picture was changed.
				if ((!TextUtils.isEmpty(tempName) && !TextUtils.isEmpty(name) && !tempName.equals(name)) || hasPicChange) {//如果内容发生了改变
					showAbandonDialog();
				} else {
					finishForResult();
				}
			} else {
				finishForResult();
			}
		}
	}

	/**
     * 结束activity
     */
	private void finishForResult() {
		// The state comes from the properties saved by identityHandler and defaults to 0,
		// unverified; without a successful request no result is set.
		if (hasRequestSuccess) {
			Intent intent = new Intent();
			intent.putExtra("certificatestate", 
					Integer.parseInt(proconfig.getProperty("certificatestate", "0")));
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	/**
     * 上传图片等信息
     */
	private void doUploadPic() {
		progressDialog.setMessage("正在提交..");
		progressDialog.show();
		// No handler is given, so the reply is handled in DoUploadPicTask's onPostExecute.
		DoUploadPicTask task = new DoUploadPicTask(AuthenticationActivity.this, null, null);
		//组装数据
		JSONObject submit = new JSONObject();
		try {
			// The JSON body holds the device id plus an identification object with the name and
			// the encoded pictures.
			submit.put("device", app.getDeviceId_2());
			JSONObject identification = new JSONObject();
			identification.put("name", name);
			// The whole file is read into memory and Base64-encoded. This grows it by about 4/3,
			// so a 300 KB picture becomes a string of roughly 400 KB. DEFAULT also inserts line
			// breaks. The avatar, when one is chosen, is sent the same way, since the reply's
			// version is then given to it.
			byte[] drivingLicbytes_64 = Base64.encode(FileUtils.getByteFromFile(drivingLic_PicPath), Base64.DEFAULT);
			String drivingLicbytesStr = new String(drivingLicbytes_64);
			identification.put("drivinglicpic", drivingLicbytesStr);
			if (!TextUtils.isEmpty(avatar_PicPath)) {
				identification.put("avatarpic", new String(Base64.encode(FileUtils.getByteFromFile(avatar_PicPath), Base64.DEFAULT)));
			}
			submit.put("identification",identification);
		} catch (Exception e) {
			e.printStackTrace();
			progressDialog.dismiss();
			T.showShort(AuthenticationActivity.this, e.getMessage());
			return;
		}
		SJYZLog.v("IdentityApply",submit.toString());
		StringEntity entity = null;
		try {
			// Encoding the body as UTF-8 keeps Chinese names intact.
			entity = new StringEntity(submit.toString(), "UTF-8");//中文编码
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The app's RequestURL builds the full address from this path.
		HttpPost post = new HttpPost(app.getRequestURL().req("/servlets/dr/identity/apply"));
		post.setEntity(entity);
		task.execute(new HttpJson(post));
	}

	//上传图片等信息网络请求
     private class DoUploadPicTask extends BaseAsyncTask {

		public DoUploadPicTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> mappool) {
			super(context, handler, mappool);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The base class runs first, before the dialog and the reply are handled here.
			super.onPostExecute(result);
			try {
				// Dismissing is wrapped so an exception there cannot stop the reply from being
				// handled.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
			// Only when Helper.check accepts the reply are the files renamed and the state
			// advanced; otherwise the error reason is shown and the screen stays open.
			if(Helper.check(result)){
				// optString yields an empty string for a missing key, and that empty version then
				// becomes part of the new file name.
				String drivinglicver = result.optString("drivinglicver");//获取新版本
				String avatarver = result.optString("photover");//获取新版本
				//旧的行驶证图片改名字为最新
				File file = new File(drivingLic_PicPath);
				String drivinglic_path = PHOTO_PATH + PREFIX_DRIVINGLICENCE + phoneNum +	"_" + drivinglicver + ".sjyz";//最新版本号
				// Renaming to the version name lets getPic find the file in the cache next time
				// without downloading it.
				file.renameTo(new File(drivinglic_path));
				drivingLic_PicPath = drivinglic_path;
				//旧的头像图片改名字为最新
				if(!TextUtils.isEmpty(avatar_PicPath)){
					File file_avatar = new File(avatar_PicPath);
					String avatar_path = PHOTO_PATH + PREFIX_AVATAR + phoneNum +	"_" + avatarver + ".sjyz";//最新版本号
					file_avatar.renameTo(new File(avatar_path));
					avatar_PicPath = avatar_path;
				}
				// The versions are saved so getPic builds the same names the files were just
				// renamed to.
				proconfig.saveProperty("drivinglicver", drivinglicver);// 行驶证版本号已本地保存
				proconfig.saveProperty("photover", avatarver);// 头像版本号已本地保存
				// The pending state is set in the UI and in the shared driver info before the
				// screen closes, and the caller also receives status 1 in the result.
				initUIbyStatus(STATUS_AWAITINGREVIEW, null);// 待审核状态
				if(app.getDriverInfo() != null){
					app.getDriverInfo().setCertificatestate(STATUS_AWAITINGREVIEW);// 认证状态为待审核
				}
				
				Intent intent = new Intent();
				intent.putExtra("certificatestate", STATUS_AWAITINGREVIEW);// 提交认证后状态跳转
				setResult(RESULT_OK, intent);
				// The reply's message text is shown even on success, as a long toast.
				T.showLong(AuthenticationActivity.this, Helper.getErrReason(result));
				finish();
			}else{
				T.showShort(AuthenticationActivity.this, Helper.getErrReason(result));
			}
			
		}
    	 
     }
     
 	//获取用户身份等信息结果
 	private Handler identityHandler = new Handler(new Handler.Callback() {
 		
 		@Override
 		public boolean handleMessage(Message msg) {
 			try {
 				progressDialog.dismiss();
 			} catch (Exception e) {
 			}
 			// what 0 carries the status in the bundle and what 2 an error text in obj; other codes
 			// only dismiss the dialog.
 			switch(msg.what){
 			case 0:
 				Bundle bundle = msg.getData();
 				int status = bundle.getInt("certificatestate");
 				long photover = bundle.getLong("photover");
 				long drivinglicver = bundle.getLong("drivinglicver");
 				String tempName = bundle.getString("name");
 				if(!TextUtils.isEmpty(tempName)){
 					name = tempName;
 					edt_name.setText(tempName);
 				}
 				// A photo version of 0 means no avatar is on record.
 				hasAvatar = photover != 0;
 				String instruction = bundle.getString("instruction");
 				// The versions are saved before initUIbyStatus because getPic reads them to build
 				// the cached file names.
 				proconfig.saveProperty("photover", String.valueOf(photover));// 头像版本已本地保存
 				proconfig.saveProperty("drivinglicver", String.valueOf(drivinglicver));// 行驶证版本已本地保存
 				proconfig.saveProperty("certificatestate", String.valueOf(status));// 认证状态已本地保存
 				if(app.getDriverInfo() != null){
 					app.getDriverInfo().setCertificatestate(status);// 保存认证状态
 				}
 				initUIbyStatus(status, instruction);
 				// Set only after a full success, so finishForResult returns the saved state only
 				// from then on.
 				hasRequestSuccess = true;
 				break;
 			case 2:
 				String msgStr = (String)msg.obj;
 				T.showShort(AuthenticationActivity.this, msgStr);
 				break;
 			}
 			return true;
 		}
 	});
     
 	//图片下载结果
 	private Handler imgHandler = new Handler(new Handler.Callback() {
 		
 		@Override
 		public boolean handleMessage(Message msg) {
 			// For success codes obj is the downloaded file path; for 1201 it is the failure text.
 			String path = (String)msg.obj;
 			switch(msg.what){
 			case PIC_AVATAR:
 				Bitmap bitmap = FileUtils.decodeFile(new File(path), AVA_WHRATE);
 				// The path is kept even if decoding fails, so the area still opens the panel for
 				// the existing picture.
 				avatar_PicPath = path;
 				setProgressBarVisibility(PIC_AVATAR, View.GONE);
 				img_avatar.setScaleType(ScaleType.CENTER);
 				if(bitmap != null){
 					img_avatar.setImageBitmap(bitmap);
 				}
 				setChooseAvaPicListener();
 				break;
 			case PIC_DRIVINGLIC:
 				File file = new File(path);
 				drivingLic_PicPath = path;
 				Bitmap bitmap_dr = FileUtils.decodeFile(file, DRLIC_WHRATE);
 				setProgressBarVisibility(PIC_DRIVINGLIC, View.GONE);
 				img_drivingLicence.setScaleType(ScaleType.CENTER);
 				if(bitmap_dr != null){
 					img_drivingLicence.setImageBitmap(bitmap_dr);
 				}
 				setChooseDriLicPicListener();
 				break;
 			// On failure arg1 tells which picture it was, so the right bar is hidden and its area
 			// made tappable again.
 			case 1201:// 下载失败
 				int type = msg.arg1;
 				String description = (String)msg.obj;
 				setProgressBarVisibility(type, View.GONE);
 				T.showShort(AuthenticationActivity.this, description);
 				break;
 			// A picture missing on the server only hides the bar, with no message.
 			case 1202:// 文件不存在
 				type = msg.arg1;
 				setProgressBarVisibility(type, View.GONE);
 				break;
 			}
 			return true;
 		}
 	});
 	
  	
  	//图片压缩结果
  	private Handler compressHandler = new Handler(new Handler.Callback() {
  		
  		@Override
  		public boolean handleMessage(Message msg) {
  			Bitmap bitmap;
  			switch(msg.what){
  			// On success arg1 is the compress type, 1 for licence and 2 for avatar, and obj is the
  			// compressed file path, which replaces the previous picture path.
  			case 0:
  				hasPicChange = true;//图片已 改变
  				int type = msg.arg1;//类型
  				String file_path = (String)msg.obj;
  				File file = new File(file_path);
  				if(type == 1){//行驶证
  					bitmap = FileUtils.decodeFile(file, DRLIC_WHRATE);
  					pb_wait_drivingLicencePic.setVisibility(View.GONE);
  					img_drivingLicence.setScaleType(ScaleType.CENTER);
  					if(bitmap != null){
  						img_drivingLicence.setImageBitmap(bitmap);
  					}
  					drivingLic_PicPath = file_path;
  				}else if(type == 2){//头像
  					bitmap = FileUtils.decodeFile(file, AVA_WHRATE);
  					pb_wait_avatar.setVisibility(View.GONE);
  					img_avatar.setScaleType(ScaleType.CENTER);
  					if(bitmap != null){
  						img_avatar.setImageBitmap(bitmap);
  					}
  					avatar_PicPath = file_path;
  				}
  				SJYZLog.d("MyDebug","handler 返回的值：" + file_path);
  				break;
  			// The failure message carries no type, so both bars are hidden.
  			case 1:
  				pb_wait_avatar.setVisibility(View.GONE);
  				pb_wait_drivingLicencePic.setVisibility(View.GONE);
  				if(AuthenticationActivity.this != null){
  					T.showShort(AuthenticationActivity.this, "图片存储失败，请检查存储空间是否正常");
  				}
  				break;
  			}
  			return true;
  		}
  	});
     
	/**
	 * Switches the name row's background between the focused and the normal drawable.
	 */
	private class NameLayoutBgListener implements OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				nameLayout.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				nameLayout.setBackgroundResource(R.drawable.edt_bg_n);
			}
		}
	}

	private WhiteTitleDialog abandonDialog;//取消编辑弹窗
	/**
	 * The dialog is built once and reused; confirming leaves through finishForResult, and
	 * cancelling only closes it.
	 */
	public void showAbandonDialog() {
		if(abandonDialog == null){
			abandonDialog = new WhiteTitleDialog(this, false);
			abandonDialog.setMessage("是否放弃正在编辑的内容？");
			abandonDialog.setConfirmListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					abandonDialog.dismiss();
					finishForResult();
				}
			});
			abandonDialog.setCancelListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					abandonDialog.dismiss();
				}
			});
		}
		abandonDialog.showDialog();
	}
	
	/**
	 * Request codes matched in onActivityResult to tell camera results from gallery results.
	 */
	public final static int CAMERA_WITH_DATA = 100;// 从相机拍摄
	public final static int PHOTO_PICKED_WITH_DATA = 101;// 从图库选择
	
}
