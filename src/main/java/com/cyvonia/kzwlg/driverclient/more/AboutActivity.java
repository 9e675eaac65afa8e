/*
 * Shows the app version and offers a set of actions: check for updates, call the hotline, share,
 * open feedback, upload the local log on a long press and, behind a hidden tap sequence, change
 * the server address. onCreate reads the layout proportion from the application, then binds the
 * views, attaches the listeners and builds the update Handler. A version check runs in
 * DoCheckVersionTask, which reports back through updateHandler, and that handler shows either an
 * update dialog or a toast. The hidden server dialog is gated by serverURLSetting, which two click
 * listeners share.
 */
package com.cyvonia.kzwlg.driverclient.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.kzwlg.driverclient.LayoutProportion;
import com.cyvonia.kzwlg.driverclient.R;
import com.cyvonia.kzwlg.driverclient.app.SJYZApp;
import com.cyvonia.kzwlg.driverclient.app.SJYZLog;
import com.cyvonia.kzwlg.driverclient.app.SystemInfo;
import com.cyvonia.kzwlg.driverclient.connect.HttpJson;
import com.cyvonia.kzwlg.driverclient.tasks.DoCheckVersionTask;
import com.cyvonia.kzwlg.driverclient.tasks.UpLogTask;
import com.cyvonia.kzwlg.driverclient.update.service.UpdateService;
import com.cyvonia.kzwlg.driverclient.util.ShareMethod;
import com.cyvonia.kzwlg.driverclient.util.SharedPrefsUtils;
import com.cyvonia.kzwlg.driverclient.util.T;
import com.cyvonia.kzwlg.driverclient.view.MaterialDialog;
import com.cyvonia.kzwlg.driverclient.view.MaterialProgressDialog;
import com.cyvonia.util.UIUtil;

/**
 * 关于
 */
public class AboutActivity extends Activity {

	private RelativeLayout rl_title;
	/**
	 * 返回按钮
	 */
	private ImageView img_titleback;
	/**
	 * 当前版本
	 */
	private String currentVersion = "";
	/**
	 * 布局比例
	 */
	private LayoutProportion layoutProportion;


	/**
	 * 升级布局
	 */
	private RelativeLayout updateLayout;
	/**
	 * 热线布局
	 */
	private RelativeLayout hotLineLayout;
	/**
	 * 修改IP布局
	 */
	private ImageView changeServerIpView;
	/**
	 * 分享布局
	 */
	private RelativeLayout shareLayout;
	/**
	 * 意见反馈布局
	 */
	private RelativeLayout feedbackLayout;
	/**
	 * 关于我们布局
	 */
	private RelativeLayout aboutusLayout;
	/**
	 * 增加新的handler
	 */
	private Handler updateHandler;
	/**
	 * 标题
	 */
	private TextView title_textview;



	/**
	 * 供强制升级显示进度条用的
	 */
	private MaterialProgressDialog forceupdateDialog;
	/**
	 * 非强制升级提示对话框
	 */
	private MaterialDialog updateDialog;
	/**
	 * 服务器地址修改
	 */
	private int serverURLSetting = 0;
	/**
	 * 版本号
	 */
	private TextView tv_version;
	/**
	 * 全局共享数据
	 */
	private SJYZApp app;
	/**
	 * 输入框
	 */
	private EditText setHomeURL;

	/**
	 * Re-created each time the server address dialog opens. Its checked state decides whether
	 * HTTPS is stored and used.
	 */
	private CheckBox checkBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (SJYZApp) this.getApplication();
		// 取得布局比例
		layoutProportion = app.getProportion();
		// doInit must come after the proportion is read, because initWidgets sizes the title bar
		// from layoutProportion.titleH.
		doInit();
	}

	// 初始化相关
	private void doInit() {
		initWidgets();
		initListeners();
		// initUI creates updateHandler after the listeners are attached. This is safe only because
		// no click can be handled before onCreate returns.
		initUI();
	}

	private void initWidgets() {
		setContentView(R.layout.activity_about);
		this.rl_title = (RelativeLayout) this.findViewById(R.id.title);
		this.tv_version = (TextView) this.findViewById(R.id.tv_version);
		this.img_titleback = (ImageView) this.findViewById(R.id.img_titleback);
		this.hotLineLayout = (RelativeLayout) this
				.findViewById(R.id.hotlineLayout);
		this.updateLayout = (RelativeLayout) this
				.findViewById(R.id.updateLayout);
		this.shareLayout = (RelativeLayout) this
				.findViewById(R.id.shareLayout);
		this.feedbackLayout = (RelativeLayout) this
				.findViewById(R.id.feedbackLayout);
		this.aboutusLayout = (RelativeLayout) this
				.findViewById(R.id.aboutusLayout);
		this.changeServerIpView = (ImageView) this
				.findViewById(R.id.changeServerIpView);		
		this.title_textview = (TextView) this
				.findViewById(R.id.title_textview);	
		// Sets the title bar height from the app-wide proportion instead of the layout's own
		// value.
		this.rl_title.getLayoutParams().height = layoutProportion.titleH;
	}

	// 为控件设置事件监听
	private void initListeners() {
		this.changeServerIpView
				.setOnClickListener(new ChangeIPLayoutOnClick());
		this.title_textview
		.setOnClickListener(new ShowSetIpDlgOnClick());
		
		this.img_titleback.setOnClickListener(new BtnTitleBackOnClick());
		this.hotLineLayout.setOnClickListener(new HotlineLayoutOnClick());
		this.updateLayout.setOnClickListener(new UpdateLayoutOnClick());
		this.shareLayout.setOnClickListener(new ShareLayoutOnClick());
		this.feedbackLayout.setOnClickListener(new FeedbackLayoutOnClick());
		// This row handles only long presses.
		this.aboutusLayout.setOnLongClickListener(new AboutUsLayoutOnLongClick());
	}

	// 控件设置相关内容
	private void initUI() {
		// 版本机型等信息
		currentVersion = new SystemInfo(this).getVersionInfo();
		this.tv_version.setText("版本号：" + currentVersion);

		// 处理版本检查结果
		updateHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// what 1 means an update exists, with its details in the message Bundle under
				// forceupdate, uri, instruction and version. Any other what is read as already up
				// to date.
				if (msg.what == 1) {
					Bundle bundle = msg.getData();
					boolean isForceupdate = bundle.getBoolean("forceupdate");
					// Declared final so that the confirm listener below can capture the download
					// URL.
					final String url = bundle.getString("uri");
					String instruction = bundle.getString("instruction");
					String versionName = bundle.getString("version");

					// Prepends a line built from the installed and offered versions, such as "1.2
					// → 1.3", before the server's notes.
					instruction = "版本升级 "
							+ new SystemInfo(AboutActivity.this)
									.getVersionInfo() + " → " + versionName
							+ "\n" + instruction;
					// A forced update shows MaterialProgressDialog with the version, URL and
					// notes, and gives no way to skip. An optional update offers to start
					// UpdateService now or to dismiss.
					if (isForceupdate) {
						// 强制更新
						forceupdateDialog = new MaterialProgressDialog(
								AboutActivity.this, versionName, url,
								instruction);
						forceupdateDialog.setTitle("更新提示");
						forceupdateDialog.showDialog();
					} else {
						// 非强制更新
						updateDialog = new MaterialDialog(AboutActivity.this,
								false);
						updateDialog.setTitle("更新提示");
						updateDialog.setMessage(instruction);
						updateDialog.setConfirmBtnText("现在更新");
						updateDialog
								.setConfirmListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent updateIntent = new Intent(
												AboutActivity.this,
												UpdateService.class);
										// UpdateService receives the download address under the
										// apkurl extra.
										updateIntent.putExtra("apkurl", url);
										startService(updateIntent);
										updateDialog.dismiss();
									}
								});
						updateDialog.setCancelBtnText("以后再说");
						updateDialog
								.setCancelListener(new android.view.View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										updateDialog.dismiss();
									}
								});
						updateDialog.showDialog();
					}
				} else {
					showToast("当前已是最新版" + currentVersion);
				}
				// Returning true marks every message as handled.
				return true;
			}
		});
	}

	/**
	 * Asks before uploading. Only the confirm button creates the progress dialog and starts
	 * UpLogTask, so cancelling sends nothing.
	 */
	private void upLog() {
		final MaterialDialog dialog = new MaterialDialog(this, false);
		dialog.setMessage("是否提交软件异常日志？");
		dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ProgressDialog pDialog = new ProgressDialog(AboutActivity.this);
				pDialog.setMessage("上传中...");
				UpLogTask upLogTask = new UpLogTask(AboutActivity.this, pDialog) {
					// The toast is chosen once the upload has finished, on the main thread, which
					// the upload does not hold up.
					@Override
					protected void onPostExecute(Boolean isSucceed) {
						if (isSucceed) {
							T.showShort(AboutActivity.this, "上传成功");
						} else {
							T.showShort(AboutActivity.this, "上传失败");
						}
					}
				};
				upLogTask.execute();
			}
		});
		dialog.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	/**
	 * 拨打热线
	 */
	private void toHotline() {
		final MaterialDialog dialog = new MaterialDialog(this, true);
		dialog.setMessage("尊敬的用户，正在为您接通司机驿站客服热线4000000000，是否继续?");
		dialog.setTitle("提示");
		dialog.setConfirmBtnText("是");
		dialog.setCancelBtnText("否");
		dialog.setCancelListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setConfirmListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The number dialed is read from the hotlineNumber string resource, separately
				// from the number written in the message text above.
				UIUtil.dial(AboutActivity.this,
						AboutActivity.this.getResources().getString(
								R.string.hotlineNumber));
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	/**
	 * 显示服务器地址
	 */
	private void showServerURLSetting() {
		// Builds a new dialog each time it opens and inflates the field and checkbox again, so
		// setHomeURL and checkBox always point to the latest dialog.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = View
				.inflate(this, R.layout.dialog_changeurl, null);
		setHomeURL = (EditText) view
				.findViewById(R.id.edittext);
		checkBox = (CheckBox) view
				.findViewById(R.id.checkbox);
		final SharedPrefsUtils share = app.getSharedPrefs();
		String isHTTPS = share.getValuesByKey("isRequestBySSL");
		// With nothing stored, HTTPS starts checked. Otherwise Boolean.valueOf gives true only for
		// "true" in any letter case, so any other stored text leaves the box unchecked.
		if(TextUtils.isEmpty(isHTTPS)){
			checkBox.setChecked(true);
		}else{
			boolean isSSL = Boolean.valueOf(isHTTPS);
			checkBox.setChecked(isSSL);
		}
		setHomeURL.setText(share.getServerIP("http://www.driverhub.example"));
		
		dialog.setTitle("服务器地址");
		dialog.setMessage("请勿修改(勾选后自动添加https://，不必修改前部分)");
		dialog.setView(view);
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(setHomeURL.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				app.setDeviceId("");
				String url = setHomeURL.getText().toString();
				// The SSL choice is written both to the static HttpJson flag, which later requests
				// in this process read, and to preferences, which this dialog reads the next time
				// it opens.
				if(checkBox.isChecked()){
					share.saveValues("isRequestBySSL", String.valueOf(true));
					HttpJson.IsRequestBySSLClient = true;
				}else{
					share.saveValues("isRequestBySSL", String.valueOf(false));
					HttpJson.IsRequestBySSLClient = false;
				}
				SJYZLog.d("MyDebug", "url:"+url);
				url = url.replaceAll("https://", "http://");
				SJYZLog.d("MyDebug", "url:"+url);
				
				app.setServerIP(url);//运行时修改服务器地址
				//修改后固化本地
				share.modifyServerIP(setHomeURL
						.getText().toString().trim());
				T.showShort(AboutActivity.this,
						"修改了服务器地址为  " + setHomeURL.getText().toString() + "  请重新进入程序");
				// Message 100 goes to the main activity's handler only when the application holds
				// one.
				if(null != app.getSJYZActivityHandler()){
					app.getSJYZActivityHandler().sendEmptyMessage(100);
				}
				// finish is posted 500 ms later on the main thread instead of being called at
				// once.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AboutActivity.this.finish();
					}
				}, 500);
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	/**
	 * A null string is ignored instead of shown.
	 */
	private void showToast(String s) {
		if (s != null) {
			T.showShort(this, s);
		}
	}

	// 修改服务器IP地址
	private class ChangeIPLayoutOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Counts taps on the hidden image. The count is reset only in ShowSetIpDlgOnClick.
			serverURLSetting++;
		}
	}
	
	// 之前点击修改IP布局正好3次时弹出服务器地址设置，否则重新计数
	private class ShowSetIpDlgOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// For example, three image taps and then a title tap open the dialog, while four image
			// taps and then a title tap reset the count to 0. The count is not cleared after the
			// dialog opens, so another title tap opens it again.
			if (serverURLSetting == 3) {
				showServerURLSetting();
			} else {
				serverURLSetting = 0;
			}
		}
	}
	
	private class ShareLayoutOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ShareMethod shareMethod = new ShareMethod(
					AboutActivity.this);
			shareMethod.shareMethod();
		}
	}
	// 意见反馈
	private class FeedbackLayoutOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AboutActivity.this,
					FeedBackActivity.class);
			startActivity(intent);
		}
	}

	// 拨打电话
	private class HotlineLayoutOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			toHotline();
		}
	}

	// 检查更新
	private class UpdateLayoutOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The installed version string is the task's input. The result comes back through
			// updateHandler, and null is passed as the task list.
			new DoCheckVersionTask(AboutActivity.this, updateHandler, null)
					.execute(currentVersion);
		}
	}

	// 上传本地log日志
	private class AboutUsLayoutOnLongClick implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			upLog();
			// Returning false leaves the long press unconsumed.
			return false;
		}
	}
	// 关闭界面
	private class BtnTitleBackOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			finish();
		}
	}
}
