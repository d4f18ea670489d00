/*
 * Classifies the active connection as a small integer and reads the Wi-Fi adapter's MAC address
 * through the application context.
 */
package cn.com.selmelin.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import cn.com.selmelin.android.app.InjectApplication;

/**
 * 网络工具
 */
public class NetworkUtil {

	/**
	 * 当前网络类型
	 * 
	 * @return 0 无网络，2 2G网络，3 3G及以上移动网络，4 WIFI等其他网络
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is present but not connected, counts as none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			// Every non-mobile type, such as Ethernet and not only Wi-Fi, falls into the last
			// class.
			return 4;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		// Subtypes not listed above, including unknown ones, count as 3G or better.
		default:
			return 3;
		}
	}

	/**
	 * 本机WIFI的MAC地址
	 */
	public static String getLocalMacAddress() {
		WifiManager wm = (WifiManager) InjectApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}
}
