package cn.com.selmelin.android.wskh.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.selmelin.android.zhwskh.R;

/**
 * Alert with a single confirm button on alertv1_layout. Message and title set before show are
 * kept and applied in onCreate; a title is shown as the first line of the text.
 */
public class AlertDialogv1 extends AlertDialog {
	TextView tvMsg;
	CharSequence msg;
	CharSequence title;

	public AlertDialogv1(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs on first show. Anything set before that only reaches the view through the showText
		// call below.
		setContentView(R.layout.alertv1_layout);
		tvMsg = (TextView) findViewById(R.id.tip_text);
		findViewById(R.id.btn_qr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Applies a message or title set before the view existed, when showText could not write
		// it.
		showText();
	}

	@Override
	public void setMessage(CharSequence message) {
		msg = message;
		showText();
	}

	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		showText();
	}

	private void showText() {
		// Before onCreate there is no view, so the values are only kept.
		if (tvMsg != null) {
			// A null or empty title shows the message alone. Otherwise the title is the first
			// line.
			tvMsg.setText(TextUtils.isEmpty(title) ? msg : title + "\n" + msg);
		}
	}
}
