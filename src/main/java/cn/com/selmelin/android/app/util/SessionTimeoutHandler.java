package cn.com.selmelin.android.app.util;

import android.content.Context;

/**
 * 会话超时处理
 * 
 *
 */
public interface SessionTimeoutHandler {
	
	/**
	 * 处理会话超时
	 * @param context 当前的Context对象
	 * @param body 额外的参数
	 */
	void handler(Context context, String body);
}
