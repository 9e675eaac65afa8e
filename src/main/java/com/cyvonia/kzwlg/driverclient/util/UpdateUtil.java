/*
 * Offers an app update to the user and can download the package and open it for install.
 * checkVersion shows a dialog with the update notes, and its confirm button hands the URL to
 * UpdateService. downFile is a separate path: it downloads on a background thread and drives a
 * progress dialog through handler messages, where 1 shows the dialog, 2 updates progress and 3
 * dismisses it. The download thread writes the shared length and count fields, and the handler
 * thread reads them. When the copy finishes, down() dismisses the dialog and calls update(), which
 * opens the installer and finishes the activity.
 */
package com.cyvonia.kzwlg.driverclient.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.kzwlg.driverclient.update.service.UpdateService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtil {
	private Activity context;
	private String appName;
	private ProgressDialog pBar;
	private File sdPath;
	private String url;
	long length = 0;
	/**
	 * count only ever grows, so it holds the total bytes this instance has written.
	 */
	int count = 0;
	private String upContent;
	boolean mustUpdate, isOld;

	public UpdateUtil(Activity context, String upContent) {
		this.context = context;
		this.upContent = upContent;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					pBar = new ProgressDialog(context);
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pBar.setMessage("正在下载更新");
					pBar.setCancelable(false);
					pBar.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					// The bar reads the shared count against the max that was set from the content
					// length.
					pBar.setProgress(count);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					pBar.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Each comma-separated part of upContent goes on its own line, so "a,b" becomes the header
	 * followed by "\na\nb".
	 */
	public void checkVersion(final String url, final String mess) {
		System.out.println("版本升级---------------" + upContent);
		String strCont = "新版本更新内容：";
		if (upContent != null) {
			String[] upContents = upContent.split(",");
			for (int i = 0; i < upContents.length; i++) {
				strCont += "\n" + upContents[i];
			}
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("版本升级")
				.setMessage(strCont)
				.setPositiveButton("现在升级", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						startDownFileService(url);
					}
				})
				.setNegativeButton(mess, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the exact label "必须升级" makes the negative button finish the
						// activity; any other label just closes the dialog.
						if (mess.equals("必须升级")) {
							context.finish();
						} else {
							dialog.dismiss();
						}
					}
				});
		try {
			if (context != null) {
				dialog.create().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void startDownFileService(String url) {
		Intent updateIntent = new Intent(context, UpdateService.class);
		// UpdateService reads the URL under the extra key "apkurl".
		updateIntent.putExtra("apkurl", url);
		context.startService(updateIntent);
	}

	public void downFile(final String url) {
		if (url != null) {
			Message m = new Message();
			m.what = 1;
			handler.sendMessage(m);
			appName = url.substring(url.lastIndexOf("/"), url.length());
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 看看是否有sd卡
				sdPath = Environment.getExternalStorageDirectory();
			} else {
				// With no mounted external storage, the file goes to the app's internal files
				// directory.
				sdPath = context.getFilesDir();
			}

			new Thread() {
				public void run() {
					HttpClient client = new DefaultHttpClient();
					System.out.println("url---------" + url);
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					try {
						response = client.execute(get);
						HttpEntity entity = response.getEntity();

						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						try {
							length = entity.getContentLength();
							// getContentLength returns -1 when the length is unknown, and that
							// value is passed to setMax as it is.
							final int max = (int) length;
							// setMax is posted so it runs on the handler's thread. pBar can still
							// be null if message 1 has not been handled yet.
							handler.post(new Runnable() {
								public void run() {
									if (pBar != null) {
										pBar.setMax(max);
									}
								}
							});

							if (is != null) {
								File file = new File(sdPath, appName);

								fileOutputStream = new FileOutputStream(file);
								byte[] buf = new byte[1024];
								int ch = -1;
								// Each read copies up to 1024 bytes and sends one progress message
								// per chunk.
								while ((ch = is.read(buf)) != -1) {
									fileOutputStream.write(buf, 0, ch);
									count += ch;
									Message m = new Message();
									m.what = 2;
									handler.sendMessage(m);
								}
							}
							if (fileOutputStream != null) {
								fileOutputStream.flush();
							}
						} finally {
							try {
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
							} finally {
								if (is != null) {
									is.close();
								}
							}
						}

						// down() is reached only after the full copy. On an exception, the dialog
						// is only dismissed.
						down();

					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				};
			}.start();
		}

	}

	public void down() {
		// The runnable runs on the handler's thread, so message 3 is queued and update() starts
		// the installer from that thread.
		handler.post(new Runnable() {
			public void run() {
				Message m = new Message();
				m.what = 3;
				handler.sendMessage(m);
				update();
			}
		});
	}

	/**
	 * Files on mounted external storage open in the installer directly. Otherwise the file sits in
	 * the private files directory, so it is chmod 755 first, and the installer opens only if that
	 * succeeds.
	 */
	public void update() {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(sdPath.getPath() + "/" + appName)),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
				context.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {

			if (changerMode(new File(sdPath.getPath() + "/" + appName))) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(sdPath.getPath() + "/"
									+ appName)),
							"application/vnd.android.package-archive");
					context.startActivity(intent);
					context.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs chmod as a separate process and returns true only when it exits with status 0. I/O
	 * errors and interruption return false.
	 */
	public boolean changerMode(File file) {
		boolean isChanger = false;
		try {
			Process p = Runtime.getRuntime().exec("chmod 755 " + file);
			int status = p.waitFor();
			if (status == 0) {
				isChanger = true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return isChanger;
	}
}
