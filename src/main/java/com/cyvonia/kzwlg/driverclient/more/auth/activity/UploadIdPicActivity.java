/*
 * Collects five identity photos (ID card front and back, driving licence front and back, and a
 * portrait), fills identity fields from OCR results, and submits them in one application. Tapping
 * a photo frame sets requestCode and shows the chooser supplied by BaseUpLoadPicActivity.
 * onActivityResult routes the camera, OCR camera or gallery result into a CompressTask, whose
 * reply reaches compressHandler; that handler shows the preview and records the path and change
 * flag for that photo. On submit, judgeNext checks that all five paths and a recid are present,
 * setPicFileBeans fills idInfoBean, and DoApplyIdTask sends it, replying to handler. The path
 * fields, change flags and idInfoBean are the state shared by these steps, and they are saved and
 * restored when the Activity is recreated.
 */
package com.cyvonia.kzwlg.driverclient.more.auth.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.homepage.HomeActivity;
import com.cyvonia.kzwlg.driverclient.homepage.SJYZActivity;
import com.cyvonia.kzwlg.driverclient.more.auth.service.UploadIdPicService;
import com.cyvonia.kzwlg.driverclient.more.auth.task.DoApplyIdTask;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 身份信息上传类
 */
public class UploadIdPicActivity extends BaseUpLoadPicActivity {
    
	public static Handler newhandlerHandler = null;
	private RelativeLayout takepicLayout = null;
	private RelativeLayout titleLayout = null;
	private ImageView img_titleback = null;
	/**身份证正面照片的布局**/
	private RelativeLayout idFrontPicLayout = null;
	/**身份证反面照片的布局**/
	private RelativeLayout idBackPicLayout = null;
	/**驾驶证正面照片布局**/
    private RelativeLayout drPicLayout = null;
    /**驾驶证背面照片布局**/
    private RelativeLayout drBackPicLayout = null;
    /**头像照片布局**/
    private RelativeLayout avatarPicLayout = null;
	/**照片上方中间留白的布局**/
	private RelativeLayout topMidBlankLayout = null;
	/**照片下方中间留白的布局**/
	private RelativeLayout btmMidBlankLayout = null;
	
	/**身份证正面照片**/
	private ImageView img_idFront = null;
	/**身份证反面照片**/
	private ImageView img_idBack = null;
	/**驾驶证正面照片**/
	private ImageView img_drPic = null;
	/**驾驶证背面照片**/
	private ImageView img_drBack = null;
	/**头像照片**/
	private ImageView img_avatar = null;

	/**身份证正面进度条**/
	private ProgressBar pb_idcardFront = null;
	/**身份证反面进度条**/
	private ProgressBar pb_idcardBack = null;
	/**驾驶证进度条**/
	private ProgressBar pb_drcard = null;
	/**驾驶证背面进度条**/
	private ProgressBar pb_drBackcard = null;
	/**头像进度条**/
    private ProgressBar pb_avatar = null;

	/**身份证正面照片路径**/
	private String idFrontPicPath = null;
	/**身份证反面照片路径**/
	private String idBackPicPath = null;
	/**驾驶证照片路径**/
	private String drPicPath = null;
	/**驾驶证背面照片路径**/
	private String drBackPicPath = null;
	/**头像照片路径**/
	private String avatarPicPath = null;
	
	/**头像照片bitmap**/
    private Bitmap avatarBitmap = null;
	/**驾驶证照片bitmap**/
	private Bitmap drPicBitmap = null;
	/**驾驶证背面照片bitmap**/
    private Bitmap drPicBackBitmap = null;
	/**身份证正面照片bitmap**/
	private Bitmap idFrontBitmap = null;
	/**身份证反面照片bitmap**/
	private Bitmap idBackBitmap = null;

	/**归档后的身份信息**/
	private IdInfoBean idInfoBean = null;

	/**标志位，头像照片是否经过更改**/
	private boolean isAvaPicChange = false;
	/**标志位，驾驶证正面照片是否经过更改**/
	private boolean isDrPicChange = false;
	/**标志位，驾驶证背面照片是否经过更改**/
	private boolean isDrBackPicChange = false;
	/**标志位，身份证正面照片是否经过更改**/
	private boolean isFrontChange = false;
	/**标志位，身份证反面照片是否经过更改**/
	private boolean isBackChange = false;
	/**标志位，是否展示“暂不认证”按钮**/
	private boolean showNotAuth = false;
	/**“暂不认证”按钮**/
	private Button btn_notAuth = null;
	/**“提交”按钮**/
    private Button btn_submit = null;
	/**跳过认证的Intent标志**/
	public static final String INTENT_SHOWNOTAUTH = "intent_shownoauth";

	/**网络任务的handler**/
	private Handler handler = new Handler(new Handler.Callback() {
		// Built with no Looper argument during field initialisation, so it uses the looper of the
		// thread that creates the Activity, normally the main thread, and can touch views
		// directly.
		@Override
		public boolean handleMessage(Message msg) {
			// Hidden before the switch so that the dialog shown by SubmitListener closes for every
			// reply code, including unknown ones.
			Helper.hideProgress(progressDialog, UploadIdPicActivity.this);
			switch (msg.what) {
			// 上传成功
			case 113:
			    // The bean carried by the message replaces the local one, so the service below
			    // receives what the task returned rather than what was sent.
			    idInfoBean = (IdInfoBean) msg.obj;
                Intent sIntent = new Intent(UploadIdPicActivity.this, UploadIdPicService.class);
                sIntent.putExtra("identityinfo", idInfoBean);
                // The service is started before finish(), so it keeps running after this screen
                // closes.
                sIntent.putExtra("type", "firstupload");
                startService(sIntent);
				// The cached identity state is updated only when driver info is loaded; a null
				// driver info is skipped rather than created.
				if (app.getDriverInfo() != null) {
					app.getDriverInfo().setIdentityState(1);
				}
                // A static flag; it is set here and read by HomeActivity rather than passed back
                // through the result.
                HomeActivity.needUpdataBanner=true;
				// RESULT_OK lets the caller's onActivityResult tell a successful submission apart
				// from a back press, which finishes without setting a result.
				setResult(RESULT_OK);
				finish();
				break;
			case 13715:
				// msg.obj must be a String for this code, because the cast is unchecked.
				T.showShort(UploadIdPicActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**照片压缩的Handler**/
    private Handler compressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 means compression succeeded, with arg1 holding the original requestCode and
            // obj the compressed file path; what 1 means it failed.
            switch (msg.what) {
                // 压缩成功的操作
                case 0:
                    //msg.arg1为压缩照片完成之后的requestCode
                    int type = msg.arg1;
                    String file_path = (String) msg.obj;
                    File file = new File(file_path);
                    // Every branch follows the same steps: decode a preview, hide that photo's
                    // progress bar, store the path, and set its change flag. The path and flag are
                    // stored even when decodeFile returns null, so a photo without a preview can
                    // still be submitted.
                    switch (type) {
                        case 1001:
                            //身份证正面
                            idFrontBitmap = FileUtils.decodeFile(file, 1.4333333F);
                            // Type 4 is the ID-front bar in setProgressBarVisibility, not the
                            // request code.
                            setProgressBarVisibility(4, View.GONE);
                            img_idFront.setScaleType(ScaleType.CENTER_CROP);
                            if (idFrontBitmap != null) {
                                img_idFront.setImageBitmap(idFrontBitmap);
                                img_idFront.setVisibility(View.VISIBLE);
                            }
                            idFrontPicPath = file_path;
                            isFrontChange = true;
                            break;

                        case 1002:
                            //身份证反面
                            idBackBitmap = FileUtils.decodeFile(file, 1.4333333F);
                            setProgressBarVisibility(5, View.GONE);
                            img_idBack.setScaleType(ScaleType.CENTER_CROP);
                            if (idBackBitmap != null) {
                                img_idBack.setImageBitmap(idBackBitmap);
                                img_idBack.setVisibility(View.VISIBLE);
                            }
                            idBackPicPath = file_path;
                            isBackChange = true;
                            break;
                        case 1003:
                            //头像
                            avatarBitmap = FileUtils.decodeFile(file, 1);
                            setProgressBarVisibility(1, View.GONE);
                            img_avatar.setScaleType(ScaleType.CENTER_CROP);
                            if (avatarBitmap != null) {
                                img_avatar.setImageBitmap(avatarBitmap);
                                img_avatar.setVisibility(View.VISIBLE);
                            }
                            avatarPicPath = file_path;
                            isAvaPicChange = true;
                            break;
                        case 1004:
                            //驾驶证正面
                            drPicBitmap = FileUtils.decodeFile(file, 1.4333333F);
                            setProgressBarVisibility(2, View.GONE);
                            img_drPic.setScaleType(ScaleType.CENTER_CROP);
                            if (drPicBitmap != null) {
                                img_drPic.setImageBitmap(drPicBitmap);
                                img_drPic.setVisibility(View.VISIBLE);
                            }
                            drPicPath = file_path;
                            isDrPicChange = true;
                            break;
                        case 1005:
                            //驾驶证背面
                            drPicBackBitmap = FileUtils.decodeFile(file, 1.4333333F);
                            // Type 8 is the driving-licence-back bar.
                            setProgressBarVisibility(8, View.GONE);
                            img_drBack.setScaleType(ScaleType.CENTER_CROP);
                            if (drPicBackBitmap != null) {
                                img_drBack.setImageBitmap(drPicBackBitmap);
                                img_drBack.setVisibility(View.VISIBLE);
                            }
                            drBackPicPath = file_path;
                            isDrBackPicChange = true;
                            break;
                        default:
                            break;
                    }
                    break;

                // 压缩失败的操作
                case 1:
                    // A failure message does not say which photo it belongs to, so all five bars
                    // are hidden.
                    setProgressBarVisibility(5, View.GONE);
                    setProgressBarVisibility(4, View.GONE);
                    setProgressBarVisibility(2, View.GONE);
                    setProgressBarVisibility(8, View.GONE);
                    setProgressBarVisibility(1, View.GONE);
                    T.showShort(UploadIdPicActivity.this, "图片存储失败，请检查存储空间是否正常");
                    break;
            }
            return true;
        }
    });

    /**用于转换生日等日期的时间格式,线程不安全**/
    private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, which looks up every view by id.
		setContentView(R.layout.activity_auth_takeidpic);
		//取出是否展示“暂不认证”按钮的标志位
		showNotAuth = getIntent().getBooleanExtra(INTENT_SHOWNOTAUTH, false);
		// showNotAuth is read before this call because initView uses it to decide whether the skip
		// button appears.
		initView();
		//用于接收归档后的身份信息
		idInfoBean = (IdInfoBean) getIntent().getSerializableExtra("identityinfo");
		//如果第一次进入该Activity时，则没有身份证信息
		if (idInfoBean == null) {
		    idInfoBean = new IdInfoBean();
		}
		// Driver info is fetched again only when it or its recid is missing. judgeNext still falls
		// back to the stored "id" preference if the fetch has not finished.
		if (app.getDriverInfo() == null || TextUtils.isEmpty(app.getDriverInfo().getRecid())) {
			new GetMyInfoDetailsTask(this, null, null).exe();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results skip everything below, including hiding the chooser.
		if (resultCode == RESULT_OK) {
			//各种不同的requestCode来压缩对应的不同类型的照片（头像、身份证正反面照片等）
			setChoosePicVisibility(View.GONE);
			// requestCode is the value set by the frame listener that opened the chooser: 1001 ID
			// front, 1002 ID back, 1003 portrait, 1004 licence front, 1005 licence back.
			switch (requestCode) {
			case 1001:
			    // Unlike the portrait case, data is read without a null check here, so the ID and
			    // licence cases expect a non-null result Intent.
			    boolean isFromOcrCamera = data.getBooleanExtra("fromocr", false);
			    if (isFromOcrCamera) {
			        if (mCurrentPhotoFile != null) {
			            //将OCR拍下的照片移动到当前照片文件路径，供压缩使用
		                String path = data.getStringExtra("path");
		                // The OCR photo is moved onto mCurrentPhotoFile so that the compression
		                // step below always reads from the same path as a plain camera capture.
		                FileUtils.moveFile(path, mCurrentPhotoFile.getPath());
			            //获取OCR识别结果
		                boolean isOcrSuccess = data.getBooleanExtra("isOcrSuccess", false);
			            //如果检测拍摄裁剪的图片文字识别成功！
			            if (isOcrSuccess) {
			                String[] result = data.getStringArrayExtra("recogResult");
			                // Type 2 tells setOcrData to read the ID-front field layout.
			                setOcrData(result, 2);
			            }
                        // The flag is true on every camera path and false on every gallery path.
                        new CompressTask(compressHandler, true, requestCode).execute(mCurrentPhotoFile.getPath());
			            setProgressBarVisibility(4, View.VISIBLE);
                    } else {
    					T.showShort(this, "图片获取失败，请重试拍照");
                    }
                } else {
			        //相册路径中的照片上传
                    Uri uri = data.getData();
                    // getPathFromUri comes from the base class, and an empty result means the
                    // picked item could not be resolved to a file.
                    String picPath = getPathFromUri(uri);
                    if (!TextUtils.isEmpty(picPath)) {
                        setProgressBarVisibility(4, View.VISIBLE);
                        new CompressTask(compressHandler, false, requestCode).execute(picPath);
                    } else {
                        T.showShort(this, "未在存储卡中找到这个文件");
                    }
                }
				break;
			case 1002:
                isFromOcrCamera = data.getBooleanExtra("fromocr", false);
                if (isFromOcrCamera) {
                    if (mCurrentPhotoFile != null) {
                        //将OCR拍下的照片移动到当前照片文件路径，供压缩使用
                        String path = data.getStringExtra("path");
                        FileUtils.moveFile(path, mCurrentPhotoFile.getPath());
                        //获取OCR识别结果
                        boolean isOcrSuccess = data.getBooleanExtra("isOcrSuccess", false);
                        //如果检测拍摄裁剪的图片文字识别成功！
                        if (isOcrSuccess) {
                            String[] result = data.getStringArrayExtra("recogResult");
                            // Type 3 reads the issuing authority and validity dates of the ID
                            // back.
                            setOcrData(result, 3);
                        }
                        new CompressTask(compressHandler, true, requestCode).execute(mCurrentPhotoFile.getPath());
                        setProgressBarVisibility(5, View.VISIBLE);
                    } else {
                        T.showShort(this, "图片获取失败，请重试拍照");
                    }
                } else {
                    //相册路径中的照片上传
                    Uri uri = data.getData();
                    String picPath = getPathFromUri(uri);
                    if (!TextUtils.isEmpty(picPath)) {
                        setProgressBarVisibility(5, View.VISIBLE);
                        new CompressTask(compressHandler, false, requestCode).execute(picPath);
                    } else {
                        T.showShort(this, "未在存储卡中找到这个文件");
                    }
                }
				break;
			case 1003:
				// The portrait has no OCR path. A null Intent is taken as a camera capture into
				// mCurrentPhotoFile, and a non-null one as a gallery pick through its Uri.
				if (data == null) {
					if (mCurrentPhotoFile != null) {
						setProgressBarVisibility(1, View.VISIBLE);
						String path = mCurrentPhotoFile.getPath();
						new CompressTask(compressHandler, true, requestCode).execute(path);
					} else {
						T.showShort(UploadIdPicActivity.this, "图片获取失败，请重试拍照");
					}
				} else {
					Uri uri = data.getData();
					String picPath = getPathFromUri(uri);
					if (!TextUtils.isEmpty(picPath)) {
						setProgressBarVisibility(1, View.VISIBLE);
						new CompressTask(compressHandler, false, requestCode).execute(picPath);
					} else {
						T.showShort(UploadIdPicActivity.this, "图片获取失败，请重试拍照");
					}
				}
				break;
            case 1004:
                //启动驾驶证识别，调用Ocr拍照，调用成功的回调
                isFromOcrCamera = data.getBooleanExtra("fromocr", false);
                if (isFromOcrCamera) {
                    if (mCurrentPhotoFile != null) {
                        //将OCR拍下的照片移动到当前照片文件路径，供压缩使用
                        String path = data.getStringExtra("path");
                        FileUtils.moveFile(path, mCurrentPhotoFile.getPath());
                        //获取OCR识别结果
                        boolean isOcrSuccess = data.getBooleanExtra("isOcrSuccess", false);
                        //如果检测拍摄裁剪的图片文字识别成功！
                        if (isOcrSuccess) {
                            String[] result = data.getStringArrayExtra("recogResult");
                            // Type 5 reads the driving licence front fields, including the term
                            // used to work out the expiry date.
                            setOcrData(result,5);
                        }
                        new CompressTask(compressHandler, true, requestCode).execute(mCurrentPhotoFile.getPath());
                        setProgressBarVisibility(2, View.VISIBLE);
                    } else {
                        T.showShort(this, "图片获取失败，请重试拍照");
                    }
                } else {
                    //相册路径中的照片上传
                    Uri uri = data.getData();
                    String picPath = getPathFromUri(uri);
                    if (!TextUtils.isEmpty(picPath)) {
                        setProgressBarVisibility(2, View.VISIBLE);
                        new CompressTask(compressHandler, false, requestCode).execute(picPath);
                    } else {
                        T.showShort(this, "未在存储卡中找到这个文件");
                    }
                }
                break;
            case 1005:
                isFromOcrCamera = data.getBooleanExtra("fromocr", false);
                if (isFromOcrCamera) {
                    if (mCurrentPhotoFile != null) {
                        //将OCR拍下的照片移动到当前照片文件路径，供压缩使用
                        String path = data.getStringExtra("path");
                        // The licence back photo is moved and compressed like the others, but no
                        // OCR fields are read from it.
                        FileUtils.moveFile(path, mCurrentPhotoFile.getPath());
                        new CompressTask(compressHandler, true, requestCode).execute(mCurrentPhotoFile.getPath());
                        setProgressBarVisibility(8, View.VISIBLE);
                    } else {
                        T.showShort(this, "图片获取失败，请重试拍照");
                    }
                } else {
                    //相册路径中的照片上传
                    Uri uri = data.getData();
                    String picPath = getPathFromUri(uri);
                    if (!TextUtils.isEmpty(picPath)) {
                        setProgressBarVisibility(8, View.VISIBLE);
                        new CompressTask(compressHandler, false, requestCode).execute(picPath);
                    } else {
                        T.showShort(this, "未在存储卡中找到这个文件");
                    }
                }
                break;
			// Request code 1015 passes RESULT_OK up and closes this screen.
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
	 * 判断是否能够进入下一步（上传时调用）
	 * @return 当返回True时将会上传身份信息
	 */
	public boolean judgeNext() {
		// The checks run in a fixed order and only the first missing item is reported. For
		// example, with the ID front set but the back empty, the toast names the back and false is
		// returned. On success it also fills idInfoBean through setPicFileBeans before returning,
		// so the caller must send the bean only after a true result.
		boolean boo = false;
		if (TextUtils.isEmpty(idFrontPicPath)) {
			T.showShort(this, "未设置身份证正面照片");
		} else if (TextUtils.isEmpty(idBackPicPath)) {
			T.showShort(this, "未设置身份证反面照片");
		} else if (TextUtils.isEmpty(drPicPath)) {
            T.showShort(this, "未设置驾驶证照片");
        }else if (TextUtils.isEmpty(drBackPicPath)) {
            T.showShort(this, "未设置驾驶证副页照片");
        } else if (TextUtils.isEmpty(avatarPicPath)) {
		    T.showShort(this, "未设置头像照片");
		} else {
			//获取recid
			String recid = "";
			// The recid comes first from cached driver info, then from the shared preference "id".
			// If both are empty, submission stops with a re-login message.
			if (app.getDriverInfo() != null && !TextUtils.isEmpty(app.getDriverInfo().getRecid())) {
			    recid = app.getDriverInfo().getRecid();
			} else {
				SharedPrefsUtils sUtils = new SharedPrefsUtils(this);
				recid = sUtils.getValuesByKey("id");
			}
			if (TextUtils.isEmpty(recid)) {
				T.showShort(UploadIdPicActivity.this, "个人信息获取失败,请重新登录软件后进行尝试");
			} else {
				boo = true;
				setPicFileBeans(recid);
			}
		}
		return boo;
	}

    /**
     * 获得封装成为bean的身份信息
     * @param recid
     */
    private void setPicFileBeans(final String recid) {
        // For each photo whose path is set and whose change flag is true, a new FileBean is built
        // with the recid, a type code, the MD5, size and name of the file, and then placed on
        // idInfoBean. Otherwise the existing FileBean gets an empty file name, which the bean
        // treats as "unchanged". That branch therefore requires the bean to already hold a
        // FileBean for that photo.
        FileBean filebean;
        File file;
        if (!TextUtils.isEmpty(avatarPicPath) && isAvaPicChange) {
            file = new File(avatarPicPath);
            filebean = new FileBean();
            filebean.setCorrelationid(recid);
            // The type codes 1, 4, 5, 2 and 8 used for portrait, ID front, ID back, licence front
            // and licence back are the same numbers setProgressBarVisibility uses for those
            // photos.
            filebean.setType(1);
            filebean.setPath(file.getPath());
            // The MD5 and size are read from the compressed file at submission time, so the file
            // must still exist at that path.
            filebean.setMd5(MD5.fileToMD5(file.getPath()));
            filebean.setSize(file.length());
            filebean.setFileName(file.getName());
            idInfoBean.setAvatarpic(filebean);
        } else {
            //文件名置空表示该照片未更改
            idInfoBean.getAvatarpic().setFileName("");
        }
        if (!TextUtils.isEmpty(idFrontPicPath) && isFrontChange) {
            file = new File(idFrontPicPath);
            filebean = new FileBean();
            filebean.setCorrelationid(recid);
            filebean.setType(4);
            filebean.setPath(file.getPath());
            filebean.setMd5(MD5.fileToMD5(file.getPath()));
            filebean.setSize(file.length());
            filebean.setFileName(file.getName());
            idInfoBean.setFrontpic(filebean);
        } else {
            //文件名置空表示该照片未更改
            idInfoBean.getFrontpic().setFileName("");
        }
        if (!TextUtils.isEmpty(idBackPicPath) && isBackChange) {
            file = new File(idBackPicPath);
            filebean = new FileBean();
            filebean.setCorrelationid(recid);
            filebean.setType(5);
            filebean.setPath(file.getPath());
            filebean.setMd5(MD5.fileToMD5(file.getPath()));
            filebean.setSize(file.length());
            filebean.setFileName(file.getName());
            idInfoBean.setBackpic(filebean);
        } else {
            //文件名置空表示该照片未更改
            idInfoBean.getBackpic().setFileName("");
        }
        if (!TextUtils.isEmpty(drPicPath) && isDrPicChange) {
            file = new File(drPicPath);
            filebean = new FileBean();
            filebean.setCorrelationid(recid);
            filebean.setType(2);
            filebean.setPath(file.getPath());
            filebean.setMd5(MD5.fileToMD5(file.getPath()));
            filebean.setSize(file.length());
            filebean.setFileName(file.getName());
            idInfoBean.setDrLicFrontpic(filebean);
        } else {
            //文件名置空表示该照片未更改
            idInfoBean.getDrLicFrontpic().setFileName("");
        }
        if (!TextUtils.isEmpty(drBackPicPath) && isDrBackPicChange) {
            file = new File(drBackPicPath);
            filebean = new FileBean();
            filebean.setCorrelationid(recid);
            filebean.setType(8);
            filebean.setPath(file.getPath());
            filebean.setMd5(MD5.fileToMD5(file.getPath()));
            filebean.setSize(file.length());
            filebean.setFileName(file.getName());
            idInfoBean.setDrLicBackpic(filebean);
        } else {
            //文件名置空表示该照片未更改
            idInfoBean.getDrLicBackpic().setFileName("");
        }
    }

	/**
	 * 统一控制进度条的展示及隐藏
	 * @param type 照片的类型
	 * @param v 当前状态
	 */
	private void setProgressBarVisibility(int type, int v) {
	    // Maps 1 to the portrait, 2 to licence front, 4 to ID front, 5 to ID back and 8 to licence
	    // back; any other number is ignored.
	    switch (type) {
        case 1:
            pb_avatar.setVisibility(v);
            break;
        case 2:
            pb_drcard.setVisibility(v);
            break;
        case 4:
            pb_idcardFront.setVisibility(v);
            break;
        case 5:
            pb_idcardBack.setVisibility(v);
            break;
        case 8:
            pb_drBackcard.setVisibility(v);
            break;
        default:
            break;
        }
	}

	/**
	 * 子类需要重写，BaseUpLoadPicActivity类所用的方法
	 */
	@Override
	protected String getPicPathByCode(int code) {
		// Returns null for an unknown code or for a photo not chosen yet.
		String picPath = null;
		switch (code) {
		case 1001:
			picPath = idFrontPicPath;
			break;
		case 1002:
			picPath = idBackPicPath;
			break;
		case 1003:
			picPath = avatarPicPath;
			break;
        case 1004:
            picPath = drPicPath;
            break;
        case 1005:
            picPath = drBackPicPath;
            break;
		}
		return picPath;
	}

	/**
	 * 子类需要重写，BaseUpLoadPicActivity类所用的方法
	 */
	@Override
	protected String getPicTitleByCode(int code) {
		// Only the ID front, the ID back and the portrait have titles; 1004, 1005 and any other
		// code return null.
		String title = null;
		switch (code) {
		case 1001:
			title = "身份证正面";
			break;
		case 1002:
			title = "身份证反面";
			break;
		case 1003:
			title = "头像";
			break;
		}
		return title;
	}

	/**
	 * 将OCR返回结果填充到IdInfoBean中
	 * @param result 数组类型的返回结果
	 * @param type 传入数据的类型 2：身份证正面  3：身份证反面  5：驾驶证正面
	 */
	private void setOcrData(String[] result, final int type) {
	    // Fields are read from fixed indices. Type 2 needs at least 7 elements and type 3 at least
	    // 5. A field overwrites the bean only when it is non-empty, so an earlier value survives a
	    // blank OCR field.
	    if (result == null) return;
	    switch (type) {
        case 2:
            //身份证正面
            String name = result[1];
            String sex = result[2];
            String birthdayString = result[4];
            String address = result[5];
            String idnum = result[6];
            SJYZLog.d("MyDebug", "身份证正面识别结果：" + name + "  " + sex + "  " + birthdayString + "  " + address + "  " + idnum);
            if (!TextUtils.isEmpty(name)) {
                idInfoBean.setName(name);
            }
            if (!TextUtils.isEmpty(sex)) {
                idInfoBean.setSex(sex);
            }
            if (!TextUtils.isEmpty(birthdayString)) {
                try {
                    // A parse failure is only logged, which leaves the bean's birthday as it was.
                    Date date = sFormat.parse(birthdayString);
                    idInfoBean.setBirthday(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(address)) {
                idInfoBean.setAddress(address);
            }
            if (!TextUtils.isEmpty(idnum)) {
                idInfoBean.setNum(idnum);
            }
            break;
        case 3:
            //身份证反面国徽面
            String authority = result[1];
            // Index 2 is skipped; the start and end of validity are read from 3 and 4.
            String startdateString = result[3];
            String expirationdate = result[4];
            SJYZLog.d("MyDebug", "身份证反面识别结果：" + authority + "  " + startdateString + "  " + expirationdate);
            if (!TextUtils.isEmpty(authority)) {
                idInfoBean.setAuthority(authority);
            }
            if (!TextUtils.isEmpty(startdateString)) {
                try {
                    Date date = sFormat.parse(startdateString);
                    idInfoBean.setStartdate(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(expirationdate)) {
                // The text "长期" has no date form, so it is stored as -1L in place of a timestamp.
                if ("长期".equals(expirationdate)) {
                    idInfoBean.setExpirationdate(-1L);
                } else {
                    try {
                        Date date = sFormat.parse(expirationdate);
                        idInfoBean.setExpirationdate(date.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case 5:
            // Defaults are empty strings so that the checks below skip whatever the array did not
            // reach.
            String num = "";
            name = "";
            String firstTimeStr = "";
            String carTypeStr = "";
            String vailTime = "";
            String termStr = "";
            // A short array stops reading at the first missing index, and the fields read before
            // it are kept. For example, with 7 elements num, name and firstTimeStr are set, index
            // 7 throws, and the rest stay empty.
            try {
                //驾驶证正面
                num = result[1];
                name = result[2];
                firstTimeStr = result[6];
                carTypeStr = result[7];
                vailTime = result[8];
                termStr = result[9];
                SJYZLog.d("MyDebug", "驾驶证识别结果：" + num + "  " + name + "  " + firstTimeStr + "  " + carTypeStr + "  " + vailTime + "  " + termStr + "  " + termStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(name)) {
                // This writes the same name field as the ID front case, so whichever photo is
                // processed last sets the name.
                idInfoBean.setName(name);
            }
            if (!TextUtils.isEmpty(num)) {
                idInfoBean.setDrNum(num);
            }
            if (!TextUtils.isEmpty(firstTimeStr)) {
                try {
                    Date date = sFormat.parse(firstTimeStr);
                    idInfoBean.setFirstissueddate(date.getTime());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(vailTime)) {
                try {
                    Date date = sFormat.parse(vailTime);
                    // The start date is stored before the term is parsed, so a bad term still
                    // leaves a valid start date in the bean.
                    idInfoBean.setDrLicStartDate(date.getTime());
                    if (!TextUtils.isEmpty(termStr)) {
                        if (termStr.contains("年")) {
                            termStr = termStr.replace("年", "");
                        }
                        // The trailing "年" is removed before parsing, so "6年" gives 6. A
                        // non-numeric term throws NumberFormatException, which is caught below,
                        // and no expiry is set.
                        int term = Integer.parseInt(termStr.trim());
                        if (term > 0) {
                            //将结束日期换算为有效期止
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            // Only the year moves while the month and day are kept. For example, a
                            // start in year Y with a term of 6 gives an expiry on the same day in
                            // year Y+6. A term of zero or less sets no expiry.
                            int year = calendar.get(Calendar.YEAR) + term;
                            calendar.set(Calendar.YEAR, year);
                            SJYZLog.d("MyDebug", "换算的有效截止日期：" + calendar.get(Calendar.YEAR) + "-" + (1 + calendar.get(Calendar.MONTH)) + "-" + calendar.get(Calendar.DATE));
                            idInfoBean.setDrLicexpirationdate(calendar.getTimeInMillis());
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

	/**
	 * Finds the views, wires the frame and submit listeners, and sizes the layouts from
	 * layoutProportion. It must run before any handler or restore code that touches the image
	 * views or progress bars.
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
		idFrontPicLayout = (RelativeLayout) findViewById(R.id.idPicFrontLayout);
		idBackPicLayout = (RelativeLayout) findViewById(R.id.idPicBackLayout);
		drPicLayout = (RelativeLayout) findViewById(R.id.drPicFrontLayout);
		drBackPicLayout = (RelativeLayout) findViewById(R.id.drBackPicLayout);
		avatarPicLayout = (RelativeLayout) findViewById(R.id.avatarPicLayout);
		topMidBlankLayout = (RelativeLayout) findViewById(R.id.rl_mid_blank1);
		btmMidBlankLayout = (RelativeLayout) findViewById(R.id.rl_mid_blank2);
		img_idFront = (ImageView) findViewById(R.id.img_idfront);
		img_idBack = (ImageView) findViewById(R.id.img_idback);
		img_drPic = (ImageView) findViewById(R.id.img_drfront);
		img_drBack = (ImageView) findViewById(R.id.img_drBack);
		img_avatar = (ImageView) findViewById(R.id.img_avatar);
		btn_notAuth = (Button) findViewById(R.id.btn_notAuth);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		pb_idcardFront = (ProgressBar) findViewById(R.id.pb_idcardFront);
		pb_idcardBack = (ProgressBar) findViewById(R.id.pb_idcardBack);
		pb_drcard = (ProgressBar) findViewById(R.id.pb_drcardFront);
		pb_drBackcard = (ProgressBar) findViewById(R.id.pb_drBack);
		pb_avatar = (ProgressBar) findViewById(R.id.pb_avatar);
		idFrontPicLayout.setOnClickListener(new IdFrontLayoutListener());
		idBackPicLayout.setOnClickListener(new IdBackLayoutListener());
		drPicLayout.setOnClickListener(new DrLayoutListener());
		drBackPicLayout.setOnClickListener(new DrBackLayoutListener());
		avatarPicLayout.setOnClickListener(new AvatarLayoutListener());
		btn_submit.setOnClickListener(new SubmitListener());
		// All five photo frames share newAuthPhotoviewH and newAuthPhotoviewW, and the two blank
		// spacers share midSpaceWidth, so the frames stay the same size.
		idFrontPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		idFrontPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
        topMidBlankLayout.getLayoutParams().width = layoutProportion.midSpaceWidth;
		idBackPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
		idBackPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
        drPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
        drPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
        drBackPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
        drBackPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;
        btmMidBlankLayout.getLayoutParams().width = layoutProportion.midSpaceWidth;
        avatarPicLayout.getLayoutParams().height = layoutProportion.newAuthPhotoviewH;
        avatarPicLayout.getLayoutParams().width = layoutProportion.newAuthPhotoviewW;

		// The skip button gets a listener and is shown only when the starting Intent asked for it;
		// otherwise it keeps its layout visibility.
		if (showNotAuth) {
			btn_notAuth.setOnClickListener(new NotAuthBtnListener());
			btn_notAuth.setVisibility(View.VISIBLE);
		}

		takepicLayout = (RelativeLayout) findViewById(R.id.takepicLayout);
		// The base class adds the photo chooser to takepicLayout; doFinish checks picChooseLayout
		// to close that chooser on back.
		addPicChooseView(takepicLayout);
	}

	/**
	 * 头像照片点击监听
	 *
	 */
	private class AvatarLayoutListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// requestCode has to be set before the chooser opens, because the chosen result is
			// later routed by this value to case 1003.
			requestCode = 1003;
			setChoosePicVisibility(View.VISIBLE);
			tv_sampleTitle.setText("免冠个人照示例");
            img_sample.setImageResource(R.drawable.auth_avatar_sample);
		}
	}
	/**
     * 驾驶证背面照片点击监听
     *
     */
    private class DrBackLayoutListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            requestCode = 1005;
            setChoosePicVisibility(View.VISIBLE);
            tv_sampleTitle.setText("驾驶证副页照示例");
            img_sample.setImageResource(R.drawable.auth_jszb_sample);
        }
    }

	/**
     * 驾驶证正面照片点击监听
     *
     */
    private class DrLayoutListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // 1004 routes the result to the licence-front branch, which runs OCR type 5.
            requestCode = 1004;
            setChoosePicVisibility(View.VISIBLE);
            tv_sampleTitle.setText("驾驶证正面照示例");
            img_sample.setImageResource(R.drawable.auth_jszz_sample);
        }
    }
	/**
	 * 身份证背面照片点击监听
	 *
	 */
	private class IdBackLayoutListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			requestCode = 1002;
			setChoosePicVisibility(View.VISIBLE);
			tv_sampleTitle.setText("身份证背面照示例");
            img_sample.setImageResource(R.drawable.auth_sffm_sample);
		}
	}

	/**
	 * 身份证正面照片点击监听
	 *
	 */
	private class IdFrontLayoutListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			requestCode = 1001;
			setChoosePicVisibility(View.VISIBLE);
			tv_sampleTitle.setText("身份证正面照示例");
			img_sample.setImageResource(R.drawable.auth_sfzm_sample);
		}
	}

	/**
	 * “暂不认证”按钮的监听类
	 *
	 */
	private class NotAuthBtnListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The skip button moves on to SJYZActivity and closes this screen without setting a
			// result.
			Intent mIntent = new Intent(UploadIdPicActivity.this, SJYZActivity.class);
			startActivity(mIntent);
			finish();
		}
	}

	/**
	 * “提交”按钮的监听类
	 *
	 */
	public class SubmitListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The dialog is created once and then reused. It is not cancelable, so it stays up
			// until handler hides it when the task replies.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(UploadIdPicActivity.this);
				progressDialog.setCancelable(false);
			}
			// 判断是否能进入下一步
			if (judgeNext()) {
			    progressDialog.setMessage("正在请求...");
				progressDialog.show();
				// 组装身份信息,开启线程发送新上传身份信息请求
				new DoApplyIdTask(UploadIdPicActivity.this, handler, null).exe(idInfoBean);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown;
		// Only the first down event of the back key is handled here; auto-repeats while the key is
		// held, and all other keys, go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			doFinish();
			keyDown = true;
		} else {
			keyDown = super.onKeyDown(keyCode, event);
		}
		return keyDown;
	}

	/**
	 * 结束该Activity之前调用，用于判别当前状态
	 */
	private void doFinish() {
		//如果有拍照弹框，则隐藏拍照选择布局
		if (picChooseLayout.getVisibility() == View.VISIBLE) {
			// When the chooser is open, back closes it and leaves the screen open.
			picChooseLayout.setVisibility(View.GONE);
		} else {
			// 当认证照片有更改时
			if (isFrontChange || isBackChange || isAvaPicChange || isDrPicChange || isDrBackPicChange) {
				final MaterialDialog dialog = new MaterialDialog(this, true);
				dialog.setMessage("是否放弃正在编辑的内容？");
				dialog.setTitle("提示");
				dialog.setConfirmBtnText("是");
				dialog.setCancelBtnText("否");
				dialog.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setConfirmListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						dialog.dismiss();
					}
				});
				dialog.showDialog();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the five paths and the bean are saved. Bitmaps and change flags are rebuilt from
		// the paths on restore.
		super.onSaveInstanceState(outState);
		// 保存各照片路径
		outState.putString("idFrontPicPath", idFrontPicPath);
		outState.putString("idBackPicPath", idBackPicPath);
		outState.putString("drPicPath", drPicPath);
        outState.putString("drBackPicPath", drBackPicPath);
		outState.putString("avatarPicPath", avatarPicPath);
		// 保存已填充的身份信息
		outState.putSerializable("idInfoBean", idInfoBean);
		SJYZLog.d("InstanceState", "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onRestoreInstanceState runs after onCreate, so a saved bean replaces the one taken from
		// the Intent. A missing saved bean keeps the current one.
		IdInfoBean savedBean = (IdInfoBean) savedInstanceState.getSerializable("idInfoBean");
		if (savedBean != null) {
			idInfoBean = savedBean;
		}
		// The saved path is used only when the field is empty, so a path already present in this
		// instance wins.
		if (TextUtils.isEmpty(idFrontPicPath)) {
			idFrontPicPath = savedInstanceState.getString("idFrontPicPath");
		}
		if (!TextUtils.isEmpty(idFrontPicPath)) {
			idFrontBitmap = FileUtils.decodeFile(new File(idFrontPicPath), 1.4333333F);
			setProgressBarVisibility(4, View.GONE);
			img_idFront.setScaleType(ScaleType.CENTER_CROP);
			if (idFrontBitmap != null) {
				img_idFront.setImageBitmap(idFrontBitmap);
				img_idFront.setVisibility(View.VISIBLE);
			}
			// Every restored path also sets its change flag, so after recreation that photo is
			// sent as a new FileBean and back asks for confirmation.
			isFrontChange = true;
		}

		if (TextUtils.isEmpty(idBackPicPath)) {
			idBackPicPath = savedInstanceState.getString("idBackPicPath");
		}
		if (!TextUtils.isEmpty(idBackPicPath)) {
			idBackBitmap = FileUtils.decodeFile(new File(idBackPicPath), 1.4333333F);
			setProgressBarVisibility(5, View.GONE);
			img_idBack.setScaleType(ScaleType.CENTER_CROP);
			if (idBackBitmap != null) {
				img_idBack.setImageBitmap(idBackBitmap);
				img_idBack.setVisibility(View.VISIBLE);
			}
			isBackChange = true;
		}
		if (TextUtils.isEmpty(drPicPath)) {
			drPicPath = savedInstanceState.getString("drPicPath");
		}
		if (!TextUtils.isEmpty(drPicPath)) {
			drPicBitmap = FileUtils.decodeFile(new File(drPicPath), 1.4333333F);
			setProgressBarVisibility(2, View.GONE);
			img_drPic.setScaleType(ScaleType.CENTER_CROP);
			if (drPicBitmap != null) {
				img_drPic.setImageBitmap(drPicBitmap);
				img_drPic.setVisibility(View.VISIBLE);
			}
			isDrPicChange = true;
		}
        if (TextUtils.isEmpty(drBackPicPath)) {
            drBackPicPath = savedInstanceState.getString("drBackPicPath");
        }
        if (!TextUtils.isEmpty(drBackPicPath)) {
            drPicBackBitmap = FileUtils.decodeFile(new File(drBackPicPath), 1.4333333F);
            setProgressBarVisibility(8, View.GONE);
            img_drBack.setScaleType(ScaleType.CENTER_CROP);
            if (drPicBackBitmap != null) {
                img_drBack.setImageBitmap(drPicBackBitmap);
                img_drBack.setVisibility(View.VISIBLE);
            }
            isDrBackPicChange = true;
        }
		if (TextUtils.isEmpty(avatarPicPath)) {
			avatarPicPath = savedInstanceState.getString("avatarPicPath");
		}
		if (!TextUtils.isEmpty(avatarPicPath)) {
		    // The portrait is decoded with 1, the same as in compressHandler, so the restored
		    // preview matches the one shown after compression.
		    avatarBitmap = FileUtils.decodeFile(new File(avatarPicPath), 1);
			setProgressBarVisibility(1, View.GONE);
			img_avatar.setScaleType(ScaleType.CENTER_CROP);
			if (avatarBitmap != null) {
				img_avatar.setImageBitmap(avatarBitmap);
				img_avatar.setVisibility(View.VISIBLE);
			}
			isAvaPicChange = true;
		}
		SJYZLog.d("InstanceState", "onRestoreInstanceState");
	}
}
