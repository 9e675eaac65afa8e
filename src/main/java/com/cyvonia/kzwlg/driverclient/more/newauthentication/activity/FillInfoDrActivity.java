/*
 * Collects a driver's licence record (name, licence number, first-issued date, permitted vehicle
 * class, valid-from and expiry dates), starting from a DriverLicInfoBean passed in the intent, and
 * submits it with the licence photos. Submitting validates the form, sends the fields through
 * ApplydrauthTask, and `handler` receives the reply. On case 113 that reply carries a file id and
 * upload URL for each photo. Each photo file is renamed, uploaded through FileUpload, and reported
 * to the server with DoNotifyUpLoadSuccessTask, whose reply reaches `notifyServerHandler`.
 * needUpLoadFiles and failUpLoadFiles are shared by all of these callbacks: when the pending list
 * empties, the activity finishes with RESULT_OK if nothing failed, or offers a re-upload dialog.
 */
package com.cyvonia.kzwlg.driverclient.more.newauthentication.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.cyvonia.kzwlg.driverclient.bean.DriverLicInfoBean;
import com.cyvonia.kzwlg.driverclient.bean.IdInfoBean;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.task.ApplydrauthTask;
import com.cyvonia.kzwlg.driverclient.more.newauthentication.view.ReUploadDialog;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileListener;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.FileUpload;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.bean.FileBean;
import com.cyvonia.kzwlg.driverclient.uploadphoto.transfer.task.DoNotifyUpLoadSuccessTask;
import com.cyvonia.kzwlg.driverclient.util.DateUtil;
import com.cyvonia.kzwlg.driverclient.util.FileUtils;
import com.cyvonia.kzwlg.driverclient.util.Helper;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.WhiteTitleDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FillInfoDrActivity extends Activity {
	private EditText edt_name;
	private EditText edt_num;
	private RelativeLayout namelayout;
	private RelativeLayout numLayout;
	private RelativeLayout firstissueddateLayout;
	private RelativeLayout drivingtypeLayout;
	private RelativeLayout validfromdateLayout;
	private RelativeLayout termLayout;
	private TextView tv_term;
	private Button btn_submit;

	private TextView tv_firstissueddate;
	private TextView tv_drivingtype;
	private TextView tv_validfromdate;

	private ImageView img_titleback;
	private RelativeLayout titleLayout;
	private LayoutProportion layoutProportion;
	
	private ProgressDialog progressDialog;

	/**
	 * Upper bound for the first-issued and valid-from dates and lower bound for the expiry date at
	 * submit; it comes from AuthMainActivity.serverTime, or from the device clock when that is 0.
	 */
	private long serverTime;
	/**
	 * Millis the next date picker opens on, where 0 means today. TimeLyoutClickListener fills it
	 * from the bean and dateHandler resets it to 0 after storing a pick.
	 */
	private long date = 0;

	private DatePickerDialog dateDialog;
	/**
	 * Set by the picker's cancel button so that an onDateSet call that follows it is ignored. It
	 * is cleared again there or when the next picker opens.
	 */
	private boolean cancel = false;
	/**
	 * Holds the picked dates and vehicle class as soon as they are chosen; name and number are
	 * copied into it only on a successful submit.
	 */
	private DriverLicInfoBean drInfoBean;;

	private final int TIME_4_FIRSTISSUED = 1;// 初次领证日期
	private final int TIME_4_START = 2;// 有效起始日期
	private final int TIME_4_EXPIRATION = 3;// 到期日期(失效时间)

	/**
	 * Which of the three TIME_4_* fields the pending date pick belongs to; 0 matches no case in
	 * dateHandler, so a pick made then is shown nowhere and not stored.
	 */
	private int currentTimeType = 0;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Only drives the progress text: it is set to 1 when a batch starts and incremented on each
	 * successful upload.
	 */
	private int uploadCount = 0;
	private SJYZApp app;

	/**
	 * Width-to-height ratio of a licence photo (86:60, about 1.43), passed to FileUtils.decodeFile
	 * for the re-upload previews.
	 */
	protected final float DRLIC_WHRATE = 86f / 60f;//驾驶证照片尺寸

	private final int FORRESULT_DRIVLINGTYP = 1001;
	
	/**
	 * Files of the current batch still waiting for a server notification. A bean leaves it on
	 * upload failure (moved to failUpLoadFiles) or when notifyServerHandler gets its fid; an empty
	 * list ends the batch.
	 */
	private ArrayList<FileBean> needUpLoadFiles;
	private ArrayList<FileBean> failUpLoadFiles;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_fillindrinfo);
		app = (SJYZApp) getApplication();
		layoutProportion = app.getProportion();

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在提交...");

		// A missing extra is replaced by an empty bean below, so the getters used in initView and
		// on submit always have a bean to read.
		drInfoBean = (DriverLicInfoBean) getIntent().getSerializableExtra(
				"driverlicinfo");
	
		serverTime = AuthMainActivity.serverTime;
		if (serverTime == 0) {
			serverTime = System.currentTimeMillis();
		}

		if (this.drInfoBean == null) {
			this.drInfoBean = new DriverLicInfoBean();
		}

		initView();

	}

	// 是否只含有数字
	private boolean isOnlyDigit(String str) {
		String pattern = "^[0-9]+$";
		return str.matches(pattern);
	}

	/**
	 * Keeps ASCII digits in their order and drops everything else, e.g. "1a2-3" gives "123"; input
	 * with no digits gives "".
	 */
	private String filterOnlyDigit(String str) {
		String resultStr = "";
		String reg_Num = "[0-9]";
		char[] tempChar = str.toCharArray();
		for (int i = 0; i < tempChar.length; i++) {
			String tempStr = String.valueOf(tempChar[i]);
			if (tempStr.matches(reg_Num)) {
				resultStr += tempStr;
			}
		}
		return resultStr;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the vehicle-class picker is started for a result; a cancelled pick leaves the
		// previous class in the bean and on screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case FORRESULT_DRIVLINGTYP:
				String drivlingType = data.getStringExtra("drivingtype");
				drInfoBean.setDrivingtype(drivlingType);
				tv_drivingtype.setText(drivlingType);
				break;
			}
		}
	}

	/**
	 * Builds the bean to upload: the server's fid and URL, plus the other fields copied from the
	 * local photo bean. The local file is renamed to auth_<fid>.txt in its own folder, and any
	 * file already at that name is deleted first. For example, .../pics/front.jpg with fid 42
	 * becomes .../pics/auth_42.txt. The returned bean always points at the new path, while the
	 * source bean's path changes only if the rename succeeded.
	 */
	private FileBean setFileBean4Upload(String fid, String uploadUrl,
			FileBean bean) {
		FileBean tempFiBean = new FileBean();

		tempFiBean.setFid(fid);
		tempFiBean.setCorrelationid(bean.getCorrelationid());
		tempFiBean.setFileName(bean.getFileName());
		tempFiBean.setMd5(bean.getMd5());
		tempFiBean.setSize(bean.getSize());
		tempFiBean.setType(bean.getType());
		tempFiBean.setPath(bean.getPath());
		tempFiBean.setUploadUrl(uploadUrl);

		String fileName = "auth_" + tempFiBean.getFid() + ".txt";
		
		File file = new File(tempFiBean.getPath());
		String oldName = file.getName();
		String path = tempFiBean.getPath().replace(oldName, "");

		File newFile = new File(path + fileName);
		if (newFile.isFile() && newFile.exists()) {

			newFile.delete();
		}
		if (file.renameTo(newFile)) {
			bean.setPath(newFile.getPath());
		}

		tempFiBean.setPath(newFile.getPath());

		return tempFiBean;

	}

	/**
	 * One instance per upload. Callbacks find their bean by file path, which is also the id each
	 * upload task is registered and started under.
	 */
	private class FileUpLoadListener implements FileListener {

		@Override
		public void onSuccess(String objectKey, String filepath) {

			// With two files the counter starts at 1, so the first success posts "正在上传2/2..." and
			// the second, going past the list size, posts "正在更新数据...". updateProgress was created
			// on the main thread, so the dialog is touched there.
			uploadCount++;
			Message msg = new Message();
			if (uploadCount > needUpLoadFiles.size()) {
				msg.obj = "正在更新数据...";
			} else {
				msg.obj = "正在上传" + uploadCount + "/" + needUpLoadFiles.size() + "...";
			}
			updateProgress.sendMessage(msg);
			
			for (FileBean fileBean : needUpLoadFiles) {

				if (fileBean.getPath().equals(filepath)) {
					

					// The server is told of the finished upload using the bean's fid and
					// correlation id, and its answer goes to notifyServerHandler, which is where
					// the bean leaves the pending list.
					new DoNotifyUpLoadSuccessTask(FillInfoDrActivity.this,
							notifyServerHandler, null).doGet(
							fileBean.getFid(), fileBean.getCorrelationid());
					break;
				}
			}
		}

		@Override
		public void onProgress(int byteCount, int totalSize) {

		}

		@Override
		public void onFailure(Exception ossException, String fail,String filepath) {
			
			// Moves the failed bean from the pending list to the failed list. The re-upload dialog
			// appears only once nothing is pending; otherwise it waits until notifyServerHandler
			// empties the list.
			for (int i = 0; i < needUpLoadFiles.size(); i++) {
				FileBean fileBean = needUpLoadFiles.get(i);
				if (fileBean.getPath().equals(filepath)) {
					failUpLoadFiles.add(fileBean);
					needUpLoadFiles.remove(i);
					break;
				}
			}
			if (needUpLoadFiles.size() == 0 && failUpLoadFiles.size() > 0) {
				Helper.hideProgress(progressDialog, FillInfoDrActivity.this);
				showReupLoadDialog(failUpLoadFiles);
			}
			
			
			
			
			SJYZLog.d("MyDebug", "文件上传失败:" + fail + "\nossException:"
					+ ossException);

		}

	}

	// 开始上传图片
	private void startUploadPic(ArrayList<FileBean> fileBeans) {
		
		// Starts at 1 so the first message reads "1/n" before any upload has finished.
		uploadCount = 1;

		progressDialog.setMessage("正在上传图片" + uploadCount + "/" + fileBeans.size() + "...");
		
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		// Beans without an upload URL are collected here and moved to the failed list after the
		// loop, so the pending list holds only started uploads.
		ArrayList<FileBean> noUrlFiles = new ArrayList<FileBean>();
		for (int i = 0; i < fileBeans.size(); i++) {
			// Beans without an upload URL are not sent and count as failed.
			if (!TextUtils.isEmpty(fileBeans.get(i).getUploadUrl())) {
				FileUpload fileUpload = new FileUpload(fileBeans.get(i).getUploadUrl(),
						new File(fileBeans.get(i).getPath()), 
						new FileUpLoadListener());
				fileUpload.setThreadId(fileBeans.get(i).getPath());
				SJYZApp.getInstance().getSingleEsRunnableControlInst()
						.addTask(fileUpload);
				SJYZApp.getInstance().getSingleEsRunnableControlInst()
						.start(fileBeans.get(i).getPath());
			} else {
				noUrlFiles.add(fileBeans.get(i));
			}
		}
		// The caller's list itself becomes the pending list. A retry passes the old failed list,
		// which becomes pending, and a fresh failed list is created.
		needUpLoadFiles = fileBeans;
		failUpLoadFiles = new ArrayList<FileBean>();
		for (FileBean noUrlFile : noUrlFiles) {
			needUpLoadFiles.remove(noUrlFile);
			failUpLoadFiles.add(noUrlFile);
		}
		// When every bean lacked a URL, no upload was started and no callback will come, so the
		// re-upload dialog has to be shown here.
		if (needUpLoadFiles.size() == 0 && failUpLoadFiles.size() > 0) {
			Helper.hideProgress(progressDialog, FillInfoDrActivity.this);
			showReupLoadDialog(failUpLoadFiles);
		}

	}
	
	
	//弹出图片上传失败对话框
	private void showReupLoadDialog(final ArrayList<FileBean> fileBeans) {
		// Previews at most three of the failed photos, one per dialog slot, decoded at the licence
		// ratio. Confirm reruns startUploadPic with the same list; cancel only closes the dialog
		// and leaves the form open.
		final ReUploadDialog dialog = new ReUploadDialog(FillInfoDrActivity.this, false);
		
		
		if (fileBeans.size() >= 1) {
			File file = new File(fileBeans.get(0).getPath());
			Bitmap bp = FileUtils.decodeFile(file, DRLIC_WHRATE);
			dialog.getImg_1().setImageBitmap(bp);
			dialog.getLayout1().setVisibility(View.VISIBLE);
		}
		
		if (fileBeans.size() >= 2) {
			File file = new File(fileBeans.get(1).getPath());
			Bitmap bp = FileUtils.decodeFile(file, DRLIC_WHRATE);
			dialog.getImg_2().setImageBitmap(bp);
			dialog.getLayout2().setVisibility(View.VISIBLE);
		}
		
		if (fileBeans.size() >= 3) {
			File file = new File(fileBeans.get(2).getPath());
			Bitmap bp = FileUtils.decodeFile(file, DRLIC_WHRATE);
			dialog.getImg_3().setImageBitmap(bp);
			dialog.getLayout3().setVisibility(View.VISIBLE);
		}
		
		dialog.setCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.setConfirmListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startUploadPic(fileBeans);
				dialog.dismiss();
				
			}
		});
		dialog.showDialog();
	}

	/**
	 * Receives ApplydrauthTask replies. Case 113 reads the server's photo entries under
	 * "driverlicpic1" and "driverlicpic2"; a photo is uploaded only when both that entry and the
	 * matching local photo in the bean exist. If neither photo qualifies, the activity finishes
	 * with RESULT_OK at once. Case 13715 closes the progress dialog and shows the message text.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {

			case 113: 
				ArrayList<FileBean> files = new ArrayList<FileBean>();
				FileBean dr_front = (FileBean) msg.getData().getSerializable("driverlicpic1");
				FileBean dr_back = (FileBean) msg.getData().getSerializable("driverlicpic2");
				if (dr_front != null && drInfoBean.getFrontpic() != null) {
					FileBean fileBean = setFileBean4Upload(dr_front.getFid(), dr_front.getUploadUrl(),drInfoBean.getFrontpic());
					files.add(fileBean);
				}
				if (dr_back != null && drInfoBean.getBackpic() != null) {
					FileBean fileBean = setFileBean4Upload(dr_back.getFid(), dr_back.getUploadUrl(),drInfoBean.getBackpic());
					files.add(fileBean);
				}
				if (files.size() > 0) {
					startUploadPic(files);
				} else {
					setResult(RESULT_OK);
					FillInfoDrActivity.this.finish();
				}
				break;
			case 13715:
				progressDialog.dismiss();
				T.showShort(FillInfoDrActivity.this, (String) msg.obj);
				break;

			}
			return true;
		}
	});
	
	/**
	 * Sets the text sent by the upload listener and shows the dialog again if it had been hidden.
	 */
	private Handler updateProgress = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			progressDialog.setMessage(msg.obj.toString());
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
			return true;
		}
	});
	
	
	private Handler notifyServerHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// msg.obj is the fid the server acknowledged. An empty fid returns early, so that file
			// stays pending and the batch does not end from this message.
			case 102:
				String fid = (String) msg.obj;
				if (TextUtils.isEmpty(fid)) {
					
					return true;
				}
				for (int i = 0; i < needUpLoadFiles.size(); i++) {
					FileBean fileBean = needUpLoadFiles.get(i);
					if (fileBean.getFid().equals(fid)) {
						needUpLoadFiles.remove(i);
						// This is the last acknowledgement: the failed list decides between
						// offering a retry and finishing with RESULT_OK.
						if (needUpLoadFiles.size() == 0) {
							if (failUpLoadFiles.size() > 0) {
								Helper.hideProgress(progressDialog, FillInfoDrActivity.this);
								showReupLoadDialog(failUpLoadFiles);
							} else {
								setResult(RESULT_OK);
								finish();
							}
							
						}
					}
					
				}
				break;
			// The server was not told of an upload. msg.obj holds the reason; the progress dialog
			// closes so that the form can be submitted again.
			case 13715:
				Helper.hideProgress(progressDialog, FillInfoDrActivity.this);
				T.showShort(FillInfoDrActivity.this, (String) msg.obj);
				break;
			}
			return true;
		}
	});
	

	/**
	 * Opens a picker on `date`, or on today when it is 0. A pick is formatted as yyyy-MM-dd with
	 * zero padding and handed to dateHandler. monthOfYear is zero-based, so index 2 becomes "03",
	 * and day 7 becomes "07".
	 */
	public void showDate() {

		cancel = false;
		DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if (!cancel) {
					String message = year + "-";
					if (monthOfYear + 1 <= 9) {
						message += "0" + (monthOfYear + 1) + "-";
					} else {
						message += (monthOfYear + 1) + "-";
					}

					if (dayOfMonth <= 9) {
						message += "0" + dayOfMonth;
					} else {
						message += dayOfMonth;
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

		// Presets the picker from the stored millis using the default time zone, so it opens on
		// the value already shown for that field.
		if (date > 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(date));
			dateDialog = new DatePickerDialog(this, datelistener,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			Calendar cd = Calendar.getInstance();
			dateDialog = new DatePickerDialog(this, datelistener,
					cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
					cd.get(Calendar.DAY_OF_MONTH));
		}

		dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancel = true;
					}
				});

		dateDialog.show();

	}

	/**
	 * Parses the picked text with DateUtil.getLongDate and stores it in the bean field chosen by
	 * currentTimeType, with the same text shown on screen. Both `date` and currentTimeType are
	 * then reset, so a later pick for an empty field opens on today.
	 */
	private Handler dateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			String dateStr = (String) msg.obj;
			date = DateUtil.getLongDate(dateStr);
			switch (currentTimeType) {
			case TIME_4_FIRSTISSUED:
				drInfoBean.setFirstissueddate(date);
				tv_firstissueddate.setText(dateStr.trim());
				break;
			case TIME_4_START:
				drInfoBean.setValidfromdate(date);
				tv_validfromdate.setText(dateStr.trim());
				break;
			case TIME_4_EXPIRATION:
				drInfoBean.setExpirationdate(date);
				tv_term.setText(dateStr.trim());
				break;
			}
			date = 0;
			currentTimeType = 0;
			SJYZLog.d("MyDebug", "时间:" + date);
			return true;
		}
	});

	/**
	 * Binds the views, sizes the title bar from the app's layout proportions, attaches the
	 * listeners, and fills the fields from the bean. Stored dates are shown through sFormat in the
	 * same yyyy-MM-dd form the picker produces.
	 */
	private void initView() {
		titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
		titleLayout.getLayoutParams().height = layoutProportion.titleH;
		img_titleback = (ImageView) findViewById(R.id.img_titleback);
		img_titleback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showFinishDialog();
			}
		});

		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_num = (EditText) findViewById(R.id.edt_drno);
		namelayout = (RelativeLayout) findViewById(R.id.namelayout);
		numLayout = (RelativeLayout) findViewById(R.id.drnolayout);
		firstissueddateLayout = (RelativeLayout) findViewById(R.id.firstissueddateLayout);
		drivingtypeLayout = (RelativeLayout) findViewById(R.id.drivingtypeLayout);

		validfromdateLayout = (RelativeLayout) findViewById(R.id.validfromdateLayout);
		termLayout = (RelativeLayout) findViewById(R.id.termLayout);

		btn_submit = (Button) findViewById(R.id.btn_submit);

		tv_firstissueddate = (TextView) findViewById(R.id.tv_firstissueddate);
		tv_drivingtype = (TextView) findViewById(R.id.tv_drivingtype);
		tv_validfromdate = (TextView) findViewById(R.id.tv_validfromdate);
		tv_term = (TextView) findViewById(R.id.tv_term);

		edt_num.setOnFocusChangeListener(new NumLayoutBgListener());
		edt_name.setOnFocusChangeListener(new NameLayoutBgListener());
		edt_num.addTextChangedListener(new NumWatcherListener());
		firstissueddateLayout.setOnClickListener(new TimeLyoutClickListener());
		validfromdateLayout.setOnClickListener(new TimeLyoutClickListener());
		termLayout.setOnClickListener(new TimeLyoutClickListener());
		drivingtypeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FillInfoDrActivity.this,
						ChooseDrivingTypeActivity.class);
				if (!TextUtils.isEmpty(drInfoBean.getDrivingtype())) {
					intent.putExtra("drivingtype", drInfoBean.getDrivingtype());
				}
				// Passes the current class, if any, so the picker can show it; the answer returns
				// in onActivityResult.
				startActivityForResult(intent, FORRESULT_DRIVLINGTYP);
			}
		});
		
		
		//根据传入对象对数据进行初始化
		if (!TextUtils.isEmpty(drInfoBean.getName())) {
			edt_name.setText(drInfoBean.getName());
		}
		if (!TextUtils.isEmpty(drInfoBean.getNum())) {
			edt_num.setText(drInfoBean.getNum());
		}
		
		if (drInfoBean.getExpirationdate() > 0) {
			tv_term.setText(sFormat.format(new Date(drInfoBean.getExpirationdate())));
		}
		if (drInfoBean.getFirstissueddate() > 0) {
			tv_firstissueddate.setText(sFormat.format(new Date(drInfoBean.getFirstissueddate())));
		}
		if (!TextUtils.isEmpty(drInfoBean.getDrivingtype())) {
			tv_drivingtype.setText(drInfoBean.getDrivingtype());
		}
		if (drInfoBean.getValidfromdate() > 0) {
			tv_validfromdate.setText(sFormat.format(new Date(drInfoBean.getValidfromdate())));
		}
		
		
		btn_submit.setOnClickListener(new SubmitListener());

	}
	
	//重写返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean hasProcess = false;
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {

				showFinishDialog();
				hasProcess = true;
			} else {
				hasProcess = super.onKeyDown(keyCode, event);
			}
			return hasProcess;
		}
		
		/**
		 * Confirming finishes without calling setResult, so the caller gets the default cancelled
		 * result and nothing in the form is saved.
		 */
		private void showFinishDialog() {
			final WhiteTitleDialog dialog = new WhiteTitleDialog(this, true);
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

					FillInfoDrActivity.this.finish();
					dialog.dismiss();
				}
			});
			dialog.showDialog();
		}

	/**
	 * Swaps the number row's background between the active and normal drawables as the field gains
	 * or loses focus.
	 */
	private class NumLayoutBgListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				numLayout.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				numLayout.setBackgroundResource(R.drawable.edt_bg_n);
			}

		}

	}

	/**
	 * Same background swap as the number row, applied to the name row.
	 */
	private class NameLayoutBgListener implements View.OnFocusChangeListener {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				namelayout.setBackgroundResource(R.drawable.edt_bg_a);
			} else {
				namelayout.setBackgroundResource(R.drawable.edt_bg_n);
			}

		}

	}

	/**
	 * Cleans the licence number as it is typed. onTextChanged keeps the raw text, and
	 * afterTextChanged rewrites it: under 18 characters, every non-digit is removed ("12a" gives
	 * "12"). At 18 or more characters, a final lowercase x becomes X, and any other non-digit
	 * final character is cut off by keeping the first 17 characters. setText calls this watcher
	 * again with the rewritten text, and the cursor is moved to the end.
	 */
	private class NumWatcherListener implements TextWatcher {

		private String currentNum;

		@Override
		public void afterTextChanged(Editable s) {
			if (!TextUtils.isEmpty(currentNum)) {
				// At 18 or more characters only the last one is checked; a final digit or X leaves
				// the text unchanged.
				if (currentNum.length() < 18) {
					if (!isOnlyDigit(currentNum)) {
						currentNum = filterOnlyDigit(currentNum);
						edt_num.setText(currentNum);
						try {
							edt_num.setSelection(currentNum.length());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					String strEnd = currentNum.substring(currentNum.length() - 1);
					String strStart = currentNum.substring(0, 17);

					if (!isOnlyDigit(strEnd)) {

						if (strEnd.equals("x")) {
							try {
								currentNum = strStart + "X";
								edt_num.setText(currentNum);
								edt_num.setSelection(currentNum.length());
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (!strEnd.equals("X")) {
							try {
								currentNum = strStart;
								edt_num.setText(currentNum);
								edt_num.setSelection(currentNum.length());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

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
			currentNum = s.toString();

		}

	}

	// 初次领证、失效日期等时间选择
	private class TimeLyoutClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Records which field is being picked and presets `date` to its stored value when
			// there is one, so the picker opens on that value.
			switch (v.getId()) {
			case R.id.firstissueddateLayout:
				currentTimeType = TIME_4_FIRSTISSUED;
				if (drInfoBean.getFirstissueddate() > 0) {
					date = drInfoBean.getFirstissueddate();
				}
				break;
			case R.id.validfromdateLayout:
				currentTimeType = TIME_4_START;
				if (drInfoBean.getValidfromdate() > 0) {
					date = drInfoBean.getValidfromdate();
				}
				break;

			case R.id.termLayout:
				currentTimeType = TIME_4_EXPIRATION;
				if (drInfoBean.getExpirationdate() > 0) {
					date = drInfoBean.getExpirationdate();
				}
				break;
			}

			showDate();
		}

	}

	private class SubmitListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Checks run in a fixed order and stop at the first problem, each with its own toast.
			// The number must be 15 or 18 characters: shorter lengths hit the first length check,
			// and lengths 16, 17 or 19+ fall to the final else. Then the name must be filled, the
			// first-issued date set and not after serverTime, the vehicle class chosen, and the
			// valid-from date set and not after serverTime.
			String name = edt_name.getText().toString();
			String num = edt_num.getText().toString();
			if (TextUtils.isEmpty(num)) {
				T.showShort(FillInfoDrActivity.this, "请填写驾驶证号");
			} else if (num.length() < 15) {
				T.showShort(FillInfoDrActivity.this, "请填写正确的驾驶证号");
			} else if (num.length() == 15 || num.length() == 18) {

				if (TextUtils.isEmpty(name)) {
					T.showShort(FillInfoDrActivity.this, "请填写姓名");

				} else if (drInfoBean.getFirstissueddate() <= 0) {
					T.showShort(FillInfoDrActivity.this, "请选择初次领证日期");
				} else if (drInfoBean.getFirstissueddate() > serverTime) {
					T.showShort(FillInfoDrActivity.this, "请选择正确的初次领证日期");
				} else if (TextUtils.isEmpty(drInfoBean.getDrivingtype())) {
					T.showShort(FillInfoDrActivity.this, "请选择准驾车型");
				} else if (drInfoBean.getValidfromdate() <= 0) {
					T.showShort(FillInfoDrActivity.this, "请选择有效起始日期");
				} else if (drInfoBean.getValidfromdate() > serverTime) {
					T.showShort(FillInfoDrActivity.this, "请选择正确的有效起始日期");
				} else {

					Calendar cd1 = java.util.Calendar.getInstance();
					cd1.setTime(new java.util.Date(drInfoBean
							.getFirstissueddate()));

					Calendar cd2 = java.util.Calendar.getInstance();
					cd2.setTime(new java.util.Date(drInfoBean
							.getValidfromdate()));

					// Compares by calendar year, month and day so time of day is ignored. The
					// first-issued day may equal the valid-from day but not follow it; for
					// example, the same year, month 5 against month 4, is rejected.
					if (cd1.get(java.util.Calendar.YEAR) > cd2
							.get(java.util.Calendar.YEAR)) {
						T.showShort(FillInfoDrActivity.this,
								"请选择正确的初次领证日期、有效起始日期");
					} else if (cd1.get(java.util.Calendar.YEAR) == cd2
							.get(java.util.Calendar.YEAR)
							&& cd1.get(java.util.Calendar.MONTH) > cd2
									.get(java.util.Calendar.MONTH)) {
						T.showShort(FillInfoDrActivity.this,
								"请选择正确的初次领证日期、有效起始日期");

					} else if (cd1.get(java.util.Calendar.YEAR) == cd2
							.get(java.util.Calendar.YEAR)
							&& cd1.get(java.util.Calendar.MONTH) == cd2
									.get(java.util.Calendar.MONTH)
							&& cd1.get(java.util.Calendar.DAY_OF_MONTH) > cd2
									.get(java.util.Calendar.DAY_OF_MONTH)) {
						T.showShort(FillInfoDrActivity.this,
								"请选择正确的初次领证日期、有效起始日期");

					} else if (drInfoBean.getExpirationdate() > 0 && drInfoBean.getExpirationdate() >= serverTime) {
					    progressDialog.show();
						drInfoBean.setName(name);
						drInfoBean.setNum(num);
						progressDialog.show();
						// 驾驶证信息随身份信息提交
						IdInfoBean idBean = new IdInfoBean();
						idBean.setName(name);
						idBean.setDrNum(num);
						idBean.setDrivingtype(drInfoBean.getDrivingtype());
						idBean.setFirstissueddate(drInfoBean.getFirstissueddate());
						idBean.setDrLicStartDate(drInfoBean.getValidfromdate());
						idBean.setDrLicexpirationdate(drInfoBean.getExpirationdate());
						new ApplydrauthTask(FillInfoDrActivity.this, handler,null)
								.exe(idBean, null);

					} else {
						T.showShort(FillInfoDrActivity.this, "请选择有效截止日期");
					}

				}

			} else {
				T.showShort(FillInfoDrActivity.this, "请填写正确的驾驶证号");
			}

		}

	}

}
