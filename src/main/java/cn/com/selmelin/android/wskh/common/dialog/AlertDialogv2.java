/*
 * Shows a message dialog with up to two buttons. Builder fills a shared P holder, and the dialog
 * reads that holder in onCreate. Builder.create hands that same P to the private constructor, so
 * texts and listeners are applied only when the dialog is first shown. Builder calls made after
 * create but before that first show therefore still take effect. A button whose listener was never
 * set is hidden.
 */
package cn.com.selmelin.android.wskh.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.selmelin.android.zhwskh.R;

public class AlertDialogv2 extends AlertDialog{
	TextView tvMsg;
	P p;
	/**
	 * Private, so instances come only from Builder.create; p is kept by reference, so later
	 * changes to the Builder's holder reach this dialog.
	 */
	private AlertDialogv2(P p) {
		super(p.context);
		this.p=p;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.alertv2_layout);
		tvMsg=(TextView)findViewById(R.id.tip_text);
		
		Button btnQr=(Button)findViewById(R.id.btn_qr);
		Button btnQx=(Button)findViewById(R.id.btn_qx);
		
		// The listener, not the text, decides whether the confirm button appears: text set with a
		// null listener is never shown.
		if(p.mPositiveButtonListener!=null){
			btnQr.setText(p.mPositiveButtonText);
			btnQr.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Passes 1 as which, and the cancel button passes 0. Neither button dismisses
					// the dialog, so the listener must call dismiss itself, as WelcomeActivity
					// does.
					p.mPositiveButtonListener.onClick(AlertDialogv2.this, 1);
				}
			});
		}else{
			btnQr.setVisibility(View.GONE);
		}
		
		if(p.mNegativeButtonListener!=null){
			btnQx.setText(p.mNegativeButtonText);
			btnQx.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					p.mNegativeButtonListener.onClick(AlertDialogv2.this, 0);					
				}
			});
		}else{
			btnQx.setVisibility(View.GONE);
		}
		
		// Only when both buttons show do they get the left and right backgrounds and 15-pixel
		// padding; a lone button keeps the layout's own look.
		if(p.mPositiveButtonListener!=null && p.mNegativeButtonListener!=null){
			btnQr.setBackgroundResource(R.drawable.btn_alert_right_bg);
			btnQr.setPadding(15, 15, 15, 15);
			btnQx.setBackgroundResource(R.drawable.btn_alert_left_bg);
			btnQx.setPadding(15, 15, 15, 15);
		}
		
		tvMsg.setText(p.msg);
	}
	public static class Builder {
		private P p = new P();
		
		public Builder(Context context) {
			p.context = context;
		}

		public Builder setMessage(CharSequence message) {
			p.msg = message;
			return this;
		}
		
		public Builder setMessage( int message) {
			// The string resource is resolved at once through the builder's context.
			p.msg = p.context.getString(message);
			return this;
		}
		
		public Builder setPositiveButton(int textId,
				final OnClickListener listener) {
			p.mPositiveButtonText = p.context.getString(textId);
			p.mPositiveButtonListener = listener;
			return this;
		}
		
		public Builder setPositiveButton(CharSequence text,
				final OnClickListener listener) {
			p.mPositiveButtonText = text;
			p.mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId,
				final OnClickListener listener) {
			p.mNegativeButtonText = p.context.getString(textId);
			p.mNegativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(
				CharSequence text, final OnClickListener listener) {
			p.mNegativeButtonText = text;
			p.mNegativeButtonListener = listener;
			return this;
		}
		
		public Builder setDismissListener(
				final OnDismissListener listener) {
			p.mOnDismissListener = listener;
			return this;
		}
		
		
		
		public AlertDialog create() {
			AlertDialog dialog = new AlertDialogv2(p);
			// Back and touches outside the dialog cancel it, which dismisses it without calling
			// either button listener.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(p.mOnCancelListener);
			dialog.setOnDismissListener(p.mOnDismissListener);
			return dialog;
		}
	}

	private static class P {
		
		Context context;
		
		CharSequence msg;

		CharSequence mPositiveButtonText;

		CharSequence mNegativeButtonText;

		OnClickListener mPositiveButtonListener;

		OnClickListener mNegativeButtonListener;
		
		OnCancelListener mOnCancelListener;
		
		OnDismissListener mOnDismissListener;
	}
}
