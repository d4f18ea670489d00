/*
 * Progress dialog that replaces the standard look with a custom layout: a text line, a looping
 * frame animation and a custom window animation. Text passed to setMessage before or after
 * creation ends up in progress_text.
 */
package cn.com.selmelin.android.wskh.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.selmelin.android.zhwskh.R;

public class ProgressDailogv1 extends ProgressDialog {
	TextView tvMsg;
	ImageView progressView;
	CharSequence message;
	
	public ProgressDailogv1(Context context, int theme) {
		super(context, theme);
	}
	
	public ProgressDailogv1(Context context) {
		super(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.progressv1_layout);
		
		getWindow().setWindowAnimations(R.style.CustomDialog);
		
		tvMsg =(TextView)findViewById(R.id.progress_text);
		if(message!=null){
			tvMsg.setText(message);
		}
		
		progressView=(ImageView)findViewById(R.id.progress_image);
		
		// The cast requires progress_image in the layout to hold an AnimationDrawable. Calling
		// start loops the frames as soon as the dialog is created.
		AnimationDrawable ad = (AnimationDrawable)progressView.getDrawable();
		ad.start();
	}
	
	/**
	 * Messages set before onCreate, when tvMsg is still null, are kept and shown in onCreate.
	 */
	@Override
	public void setMessage(CharSequence message) {
		this.message = message;
		if(tvMsg!=null){
			tvMsg.setText(message);
		}
	}
}
