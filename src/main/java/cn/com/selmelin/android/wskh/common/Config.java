/*
 * Holds app-wide switches read as static fields: the final values are fixed in code, while the
 * five non-final flags from debug onward start false and can be changed at run time by any class.
 */
package cn.com.selmelin.android.wskh.common;

public class Config {
	/**是否允许返回*/
	public static final boolean allowBack = true;
	/**申请证书*/
	public static final boolean enableZssq = true;

	public static final boolean enableQmlsh = true;

	public static final boolean enableSMS = false;

	public static final String KHFS = "5";

	public static final boolean IS_CHECK_SFZ_TIP = false;

	public static final boolean IS_CHECK_SPJZ_NETWORK = true;
	public static final boolean IS_SAVE_URL_PARAMETER = false;

	public static boolean debug=false;
	public static boolean allowZqzhBack = false;
	public static boolean allowSpjzBack = false;

	public static boolean enbaleTwzs = false;

	public static boolean setSpjzBtg = false;

}
