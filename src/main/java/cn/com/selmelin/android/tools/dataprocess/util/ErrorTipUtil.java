/*
 * Shows an error note on any view that exposes setError(CharSequence), calling it by reflection.
 * The device fingerprint, read once when the class loads, decides whether an error icon is also
 * placed on the right.
 */
package cn.com.selmelin.android.tools.dataprocess.util;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 错误消息提示util
 * Flyme 3.1特殊处理错误图片显示位置
 */
public class ErrorTipUtil {
	private static final String TAG = "ErrorTipUtil";

	/**
	 * 设备指纹 android.os.Build.FINGERPRINT，用于识别Flyme 3.1
	 */
	private static String FINGERPRINT = "";

	static {
		// If the reflective read fails, FINGERPRINT stays empty and the device check below never
		// matches.
		Build bd = new Build();
		try {
			Field field = Build.class.getField("FINGERPRINT");
			field.setAccessible(true);
			FINGERPRINT = field.get(bd).toString();
		} catch (NoSuchFieldException e) {
			LogUtils.w("no FINGERPRINT field",e);
		} catch (Exception e) {
			LogUtils.w(" FINGERPRINT error",e);
		}
	}

	/**
	 * 设置错误提示信息
	 * @param errorNote 错误提示
	 */
	public static void setError(View fieldView,String errorNote){
		CharSequence note = null;
		// An empty note passes null, which clears the error.
		if(TextUtils.isEmpty(errorNote)){
			note = null;
		}else{
			// Newlines become HTML breaks, and four non-breaking spaces pad the end, so "a\nb"
			// shows in gray as two lines.
			String text = "<font color=#808183>" + errorNote.trim().replace("\n", "<br/>") + "&nbsp;&nbsp;&nbsp;&nbsp;</font>";
			note = Html.fromHtml(text);
		}
		try {
			Method method = fieldView.getClass().getMethod("setError", new Class[] { CharSequence.class });
			method.invoke(fieldView, note);

			//Flyme 3.1特殊处理
			if(FINGERPRINT.indexOf("M35X.Flyme_OS_3.1")>=0 && !TextUtils.isEmpty(errorNote)){
				// This runs only when the fingerprint holds the marker and a note is shown.
				Method methodCompound = fieldView.getClass().getMethod("setCompoundDrawablesWithIntrinsicBounds", int.class,int.class,int.class,int.class);
				methodCompound.invoke(fieldView,0,0,R.drawable.indicator_input_error,0);
			}
		} catch (Exception e) {
			// A failure, such as a view without setError, is logged, not thrown.
			Log.e(TAG,fieldView.getClass().getName()+"执行setError异常",e);
		}
	}
}
