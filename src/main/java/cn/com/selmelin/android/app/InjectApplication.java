package cn.com.selmelin.android.app;

import android.app.Activity;
import android.app.Application;

import cn.com.selmelin.android.app.util.CrashLogHandler;
import cn.com.selmelin.android.app.util.SessionTimeoutHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 应用基类：保存应用实例、登记存活的Activity并安装崩溃日志处理
 */
public class InjectApplication extends Application {

	private static InjectApplication application;

	private static Activity currentActivity;

	/**
	 * Every registered activity stays referenced until removeActivity is called for it.
	 */
	private static List<Activity> activities = Collections.synchronizedList(new ArrayList<Activity>());

	protected CrashLogHandler crashLogHandler;

	private SessionTimeoutHandler sessionTimeoutHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any subclass code runs after super.onCreate(), which reads it at once.
		application = this;
		// Creating the handler installs it as the default uncaught-exception handler; its log
		// folder later reads getApplication(), so application is set first.
		crashLogHandler = CrashLogHandler.getInstance();
	}

	public static InjectApplication getApplication() {
		return application;
	}

	public SessionTimeoutHandler getSessionTimeoutHandler() {
		return sessionTimeoutHandler;
	}

	public void setSessionTimeoutHandler(SessionTimeoutHandler sessionTimeoutHandler) {
		this.sessionTimeoutHandler = sessionTimeoutHandler;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Only removeActivity clears this, and only for that same activity.
	 */
	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
		// A destroyed activity is no longer the current one.
		if (currentActivity == activity) {
			currentActivity = null;
		}
	}

	/**
	 * 关闭所有Activity
	 */
	public static void exitApp() {
		// A copy, since each finish removes its activity from the list in onDestroy.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
