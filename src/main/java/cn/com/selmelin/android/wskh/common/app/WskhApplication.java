/*
 * Sets up process-wide state when the app starts. It wipes the default shared preferences, then
 * calls ConfigPrefenceActivity.initConfig. It attaches device and version headers to
 * EasyHttpEngine and starts a background upload of the crash log folder. Finally it plugs file
 * naming and extra info into the inherited crash log handler. At crash time getExtendInfo reads
 * the appInfo filled in during the header step.
 */
package cn.com.selmelin.android.wskh.common.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.CrashLogHandler;
import cn.com.selmelin.android.tools.config.ConfigPrefenceActivity;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.util.LogUploalUtil;
import cn.com.selmelin.android.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WskhApplication extends InjectApplication {
	/**app相关信息*/
    private String appInfo="";
	@Override
    public void onCreate() {
    	super.onCreate();
    	
    	// Cleared on every launch before initConfig runs, so nothing stored in the default
    	// preferences by an earlier run carries over.
    	SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(InjectApplication.getApplication());
    	sp.edit().clear().commit();
    	
    	ConfigPrefenceActivity.initConfig();
    	
    	//设置一些公共参数
    	try {
			String phoneInfo = "Product: "+ Build.PRODUCT;
			phoneInfo += ", CPU_ABI: " + Build.CPU_ABI;
			phoneInfo += ", TAGS: " + Build.TAGS;
			phoneInfo += ", VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE;
			phoneInfo += ", MODEL: " + Build.MODEL;
			phoneInfo += ", SDK: " + Build.VERSION.SDK;
			phoneInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
			phoneInfo += ", DEVICE: " + Build.DEVICE;
			phoneInfo += ", DISPLAY: " + Build.DISPLAY;
			phoneInfo += ", BRAND: " + Build.BRAND;
			phoneInfo += ", BOARD: " + Build.BOARD;
			phoneInfo += ", FINGERPRINT: "+ Build.FINGERPRINT;
			phoneInfo += ", ID: " + Build.ID;
			phoneInfo += ", MANUFACTURER: " + Build.MANUFACTURER;
			phoneInfo += ", USER: " + Build.USER;
			
			// The phoneInfo header is added before either package lookup, so if the lookup throws
			// NameNotFoundException it stays set while appVersion is skipped and appInfo stays
			// empty.
			EasyHttpEngine.addHeader("phoneInfo", phoneInfo);
			EasyHttpEngine.addHeader("appVersion", this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
			appInfo = "示例开户_"+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	
    	//上传日志
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on its own thread so onCreate does not wait for the upload.
				LogUploalUtil.uploadLogFile("/wskh/mobile/log/upload",CrashLogHandler.getInstance().getLogFolder(),WskhApplication.this);				
			}
		}).start();
    	
    	//设置崩溃日志的文件名及附加信息
    	crashLogHandler.setLogListener(new CrashLogHandler.CrashLogListener() {
    		// HH is the 24-hour clock, so 01:00 and 13:00 give different names; one instance is
    		// shared and SimpleDateFormat is not thread-safe.
    		private SimpleDateFormat fmt = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
    		
    		@Override
    		public Map<String, String> getExtendInfo() {
    			Map<String,String> map = new HashMap<String, String>();
    			map.put("appInfo", appInfo);
    			return map;
    		}
    		
    		@Override
    		public String getLogFileName(Throwable ex, Date date) {
    			String s;
    			try {
    				// The name is the device id, an underscore and the formatted time; if the
    				// telephony lookup throws, for example without permission, only the time is
    				// used.
    				TelephonyManager tm = (TelephonyManager) WskhApplication.this.getSystemService(Context.TELEPHONY_SERVICE);
    				s = tm.getDeviceId()+"_"+fmt.format(date);
    			} catch (Exception e) {
    				LogUtils.d("无权限读取设备TelephonyManager信息",e);
    				s = fmt.format(date);
    			}
    			return s;
    		}
    		
    		// Both hooks are left empty, so nothing extra happens around exception handling.
    		@Override
    		public void beforeHandlerException(CrashLogHandler logHandler,
    				Thread thread, Throwable ex) {
    		}
    		
    		@Override
    		public void afterHandlerException(CrashLogHandler logHandler, File logFile) {
    		}
    	});
    }
}
