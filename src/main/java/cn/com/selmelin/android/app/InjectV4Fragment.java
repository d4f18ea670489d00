package cn.com.selmelin.android.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import cn.com.selmelin.android.app.util.InjectTool;

/**
 * support-v4 Fragment的View注入初始类<br>
 * 详细用法参见{@link InjectTool}
 * 
 */
public class InjectV4Fragment extends Fragment {

	private static final String TAG = "InjectV4Fragment";

	/**
	 * The Bundle given to onActivityCreated, kept for onViewStateRestored.
	 */
	private Bundle restoredState;

	/**
	 * Set by each onActivityCreated and cleared on delivery, so onViewStateRestored runs at most
	 * once per onActivityCreated.
	 */
	private boolean restorePending;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, getClass().getName() + " do inject action");
		// InjectTool reads the fields of one class only, so each class up to this one is injected,
		// superclass fields included.
		for (Class<?> c = getClass(); c != InjectV4Fragment.class; c = c.getSuperclass()) {
			InjectTool.doInjectWork(this, c);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		restoredState = savedInstanceState;
		restorePending = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// support-v4 r7 has no onViewStateRestored; it is called here, once, after the whole
		// onActivityCreated chain and the view hierarchy restore, as later libraries do.
		if (restorePending && getView() != null) {
			Bundle savedInstanceState = restoredState;
			restorePending = false;
			restoredState = null;
			onViewStateRestored(savedInstanceState);
		}
	}

	/**
	 * 视图状态恢复后调用，首次创建时savedInstanceState为null
	 */
	public void onViewStateRestored(Bundle savedInstanceState) {
	}
}
