/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it builds a
 * text report of the time, app version, device brand, model, SDK level and stack trace, logs it
 * and writes it to a uniquely named .log file. It then forwards the exception to the default
 * handler that was in place before init. Call getInstance and then init with a Context before any
 * crash, because the crash path reads mContext for the package lookup and for the fallback
 * directory.
 */
package com.cyvonia.kzwlg.driverclient.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.cyvonia.kzwlg.driverclient.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常抓取：未捕获的异常写入错误日志目录下的.log文件(由UpLogTask上传)，再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	/**
	 * Created lazily by getInstance; the private constructor keeps this the single instance.
	 */
	private static CrashHandler instance;

	private Context mContext;
	/**
	 * The handler that was installed before init; uncaughtException hands each crash on to it
	 * after writing the report.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	/**
	 * Synchronized so that two threads calling this at the same time cannot each create an
	 * instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Kept for the crash path, because both the package lookup and the internal files
		// directory come from it.
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 重复初始化时不把自己当作默认处理
		if (current != this) {
			mDefaultHandler = current;
		}
		// Installed only after the previous handler has been captured, so the previous one is not
		// lost.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while building or writing the report is caught here, so the crash still
		// reaches the earlier handler.
		try {
			saveCrashInfo2File(ex);
		} catch (Throwable e) {
			SJYZLog.e(TAG, "保存错误日志失败:" + e);
		}
		// If no earlier handler was captured, nothing runs after the report is written.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 错误日志目录：存储卡可用时在存储卡根目录下，否则在应用files目录下
	 */
	private File getErrorLogDir() {
		String path;
		// External storage is used only when its state equals MEDIA_MOUNTED; a read-only mount
		// falls back to the internal files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + Constants.ERROR_FILE_NAME;
		} else {
			path = mContext.getFilesDir().getAbsolutePath() + File.separator
					+ Constants.ERROR_FILE_NAME;
		}
		return new File(path);
	}

	private void saveCrashInfo2File(Throwable ex) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Locale.CHINA fixes the digit formatting whatever the device locale is; the time is taken
		// in the device's default time zone.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		sb.append("time=").append(time).append("\n");
		try {
			// If the package lookup throws NameNotFoundException, the two version lines are left
			// out and the report goes on.
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			sb.append("versionName=").append(info.versionName).append("\n");
			sb.append("versionCode=").append(info.versionCode).append("\n");
		} catch (PackageManager.NameNotFoundException e) {
		}
		sb.append("brand=").append(Build.BRAND).append("\n");
		sb.append("model=").append(Build.MODEL).append("\n");
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append("\n");
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// Writes the full stack trace, causes included, into the in-memory writer.
		ex.printStackTrace(printWriter);
		printWriter.close();
		sb.append(writer.toString());
		SJYZLog.e(TAG, sb.toString());

		File dir = getErrorLogDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The suffix is the millisecond remainder without padding: a clock reading ending in 047
		// adds -47, so two crashes within the same second usually get different names.
		String fileName = "crash-" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
				+ "-" + System.currentTimeMillis() % 1000 + ".log";
		FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		try {
			// Encoded as UTF-8 so non-ASCII text in the stack trace or device fields is kept; the
			// stream is closed in finally even if the write fails.
			fos.write(sb.toString().getBytes("UTF-8"));
		} finally {
			fos.close();
		}
	}
}
