/*
 * Pairs starting or finishing an Activity with the app's enter or exit transition animations.
 */
package cn.com.selmelin.android.util;

import android.app.Activity;
import android.content.Intent;

import cn.com.selmelin.android.R;

/**
 * Activity切换动画：进入与返回使用与步骤切换相同的动画
 */
public class AnimationsUtil {

	public static void startAnimActivity(Activity activity, Intent intent) {
		activity.startActivity(intent);
		// overridePendingTransition must directly follow startActivity or finish to apply to that
		// transition.
		activity.overridePendingTransition(R.anim.activity_enter_in, R.anim.activity_enter_out);
	}

	public static void finishAnimActivity(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_exit_in, R.anim.activity_exit_out);
	}
}
