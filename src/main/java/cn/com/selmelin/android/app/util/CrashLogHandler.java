/*
 * Process-wide uncaught-exception handler; the first getInstance call installs it as the default
 * and keeps the previous handler. On a crash it calls the optional listener, then writes a text
 * log into files/crashlog with the time, device build fields, listener extras and stack trace. It
 * then calls the listener again with that file and passes the exception on to the previous
 * handler.
 */
package cn.com.selmelin.android.app.util;

import android.os.Build;
import android.util.Log;

import cn.com.selmelin.android.app.InjectApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;

/**
 * 崩溃日志处理：未捕获的异常写入日志文件后交给原来的默认处理器
 */
public class CrashLogHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashLogHandler";

	private static CrashLogHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashLogListener logListener;

	private CrashLogHandler() {
		// Installed once, on creation; the handler it replaces still gets every exception after
		// the log is written.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Synchronized so that concurrent first calls create and install just one handler.
	 */
	public synchronized static CrashLogHandler getInstance() {
		if (instance == null) {
			instance = new CrashLogHandler();
		}
		return instance;
	}

	/**
	 * 日志文件夹，只存放崩溃日志，下次启动时上传
	 */
	public File getLogFolder() {
		// Relies on the application instance set in InjectApplication.onCreate, which is null
		// before then; the result of mkdirs is ignored, since an existing folder is fine.
		File folder = new File(InjectApplication.getApplication().getFilesDir(), "crashlog");
		folder.mkdirs();
		return folder;
	}

	public void setLogListener(CrashLogListener logListener) {
		this.logListener = logListener;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Order: before-callback, log write, after-callback, then the previous handler; logFile is
		// null in the after-callback when writing failed.
		if (logListener != null) {
			logListener.beforeHandlerException(this, thread, ex);
		}
		File logFile = writeLog(ex);
		if (logListener != null) {
			logListener.afterHandlerException(this, logFile);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 写入时间、设备信息、附加信息及异常堆栈，失败时返回null
	 */
	private File writeLog(Throwable ex) {
		Date date = new Date();
		// Without a listener, the name is the epoch milliseconds as digits; FileWriter overwrites
		// any existing file with the same name.
		String name = logListener != null ? logListener.getLogFileName(ex, date) : String.valueOf(date.getTime());
		File logFile = new File(getLogFolder(), name);
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(logFile));
			writer.println("time=" + date);
			writer.println("MODEL=" + Build.MODEL);
			writer.println("MANUFACTURER=" + Build.MANUFACTURER);
			writer.println("VERSION.RELEASE=" + Build.VERSION.RELEASE);
			writer.println("SDK_INT=" + Build.VERSION.SDK_INT);
			if (logListener != null) {
				for (Map.Entry<String, String> entry : logListener.getExtendInfo().entrySet()) {
					writer.println(entry.getKey() + "=" + entry.getValue());
				}
			}
			// The stack trace goes last, after all key=value header lines.
			ex.printStackTrace(writer);
			writer.close();
			return logFile;
		} catch (IOException e) {
			Log.e(TAG, "崩溃日志写入失败", e);
			return null;
		}
	}

	/**
	 * 崩溃日志监听：日志文件名、附加信息及处理前后的回调
	 */
	public interface CrashLogListener {

		Map<String, String> getExtendInfo();

		String getLogFileName(Throwable ex, Date date);

		void beforeHandlerException(CrashLogHandler logHandler, Thread thread, Throwable ex);

		void afterHandlerException(CrashLogHandler logHandler, File logFile);
	}
}
