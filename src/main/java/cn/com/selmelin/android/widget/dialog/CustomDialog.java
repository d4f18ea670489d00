/*
 * Builds a dialog without the system title, using its own title-bar layout. It inflates the
 * caller's layout into the content area, wires the close button to dismiss, and then gives the
 * content root to the DialogCreateListener. Everything runs in the constructor, so the listener is
 * called before show.
 */
package cn.com.selmelin.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.selmelin.android.R;

/**
 * 带标题栏（图标、标题、关闭按钮）的对话框，内容布局填入widget_customdialog_content。
 */
public class CustomDialog extends Dialog {
	/**
	 * 内容创建回调，在内容布局填入后调用
	 */
	public interface DialogCreateListener {
		void onCreate(LinearLayout contentRootView);
	}

	public CustomDialog(Context context, int contentLayoutId, DialogCreateListener listener) {
		super(context);
		// requestWindowFeature must come before setContentView, otherwise the window throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.android_customdialog);
		LinearLayout content = (LinearLayout) findViewById(R.id.widget_customdialog_content);
		// With attachToRoot true, the inflated views are added to content and get that
		// LinearLayout's layout params.
		LayoutInflater.from(context).inflate(contentLayoutId, content, true);
		findViewById(R.id.widget_customdialog_close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		listener.onCreate(content);
	}

	/**
	 * 设置对话框占屏幕的比例；负值为LayoutParams常量（如-2 WRAP_CONTENT）
	 */
	public void setSizePercent(float w, float h) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// w=0.8 on a 1080-pixel-wide screen gives 864; w=-2 passes WRAP_CONTENT and -1
		// MATCH_PARENT unchanged.
		getWindow().setLayout(w < 0 ? (int) w : (int) (dm.widthPixels * w), h < 0 ? (int) h : (int) (dm.heightPixels * h));
	}

	public void setTitleText(String title) {
		((TextView) findViewById(R.id.widget_customdialog_title_text)).setText(title);
	}

	public void setTitleIcon(int resId) {
		((ImageView) findViewById(R.id.widget_customdialog_title_icon)).setImageResource(resId);
	}
}
