/*
 * Base FragmentActivity that logs each lifecycle step under the runtime subclass name. It
 * registers itself with InjectApplication on create and unregisters on destroy, and marks itself
 * current on start. After any setContentView overload it runs InjectTool on that subclass.
 */
package cn.com.selmelin.android.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.com.selmelin.android.app.util.InjectTool;

/**
 * View注入的初始类<br>
 * 详细用法参见{@link InjectTool}
 * 
 */
public class InjectV4Activity extends FragmentActivity {

	private static final String TAG = "InjectV4Activity";

	private Class<?> childClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once here so every later log line and each injection pass uses the runtime
		// subclass, not InjectV4Activity, whose own declared fields would carry no annotations.
		childClass = this.getClass();
		Log.d(TAG, childClass.getName() + "-->onCreate");
		// Paired with removeActivity in onDestroy, so exitApp can finish every live activity.
		InjectApplication.addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, childClass.getName() + "-->onStart");
		// Set on each start, so the activity started most recently is current; removeActivity
		// clears it only while it is still this activity.
		InjectApplication.setCurrentActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, childClass.getName() + "-->onRestart");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, childClass.getName() + "-->onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, childClass.getName() + "-->onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, childClass.getName() + "-->onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, childClass.getName() + "-->onDestroy");
		InjectApplication.removeActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		Log.d(TAG, childClass.getName() + " do inject action");
		// Runs after super.setContentView, so the new content is in place. childClass is set in
		// onCreate, so calling setContentView before this class's onCreate has run throws
		// NullPointerException in the log line above. Only childClass is passed, not its
		// superclasses.
		InjectTool.doInjectWork(this, childClass);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		Log.d(TAG, childClass.getName() + " do inject action");
		InjectTool.doInjectWork(this, childClass);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		Log.d(TAG, childClass.getName() + " do inject action");
		InjectTool.doInjectWork(this, childClass);
	}
}
