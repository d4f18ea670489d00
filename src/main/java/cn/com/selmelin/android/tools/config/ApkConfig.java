package cn.com.selmelin.android.tools.config;

/**
 * Global flag read elsewhere; ConfigPrefenceActivity sets it from the stored error_tip preference.
 */
public class ApkConfig {
	/**
	 * 是否详细异常提示 false:简单方式 true:详细方式
	 */
	public static boolean error_tip = true;
}
