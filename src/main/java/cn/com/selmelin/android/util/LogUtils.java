/*
 * Thin wrappers over android.util.Log that use one fixed TAG, so filtering logcat by that tag
 * shows all output from these helpers.
 */
package cn.com.selmelin.android.util;

import android.util.Log;

/**
 * 日志工具，所有日志使用同一个TAG
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String msg, Throwable tr) {
		Log.d(TAG, msg, tr);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void w(String msg, Throwable tr) {
		Log.w(TAG, msg, tr);
	}
}
