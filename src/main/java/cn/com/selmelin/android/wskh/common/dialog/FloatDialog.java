/*
 * Dialog whose whole content is a layout chosen by the caller. setLayoutId must run before the
 * first show, because onCreate reads layoutId only then and ignores later changes.
 */
package cn.com.selmelin.android.wskh.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

public class FloatDialog extends AlertDialog{
	
	int layoutId;
	
	public FloatDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public FloatDialog(Context context, int theme) {
		super(context, theme);
	}

	public FloatDialog(Context context) {
		super(context);
	}
	
	public void setLayoutId(int layoutId){
		this.layoutId=layoutId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(layoutId);
	}
}
