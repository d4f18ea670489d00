/*
 * Builds and sends Handler messages whose what is one of the codes below and whose optional text
 * travels in a Bundle under the key "content". Overloads accept a Handler, an IHandler or an
 * Activity; the Activity form picks the activity's own handler when it is a BaseV4Activity or
 * BaseActivity.
 */
package cn.com.selmelin.android.app.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.selmelin.android.app.BaseActivity;
import cn.com.selmelin.android.app.BaseV4Activity;
import cn.com.selmelin.android.tools.thread.IHandler;

public class MsgBuilder {
	/**
	 * 显示进度条
	 */
	public static final int SHOW_PROGRESS = 1;


	/**
	 * 隐藏进度条
	 */
	public static final int HIDDEN_PROGRESS = 2;


	/**
	 * 显示普通Toast
	 */
	public static final int SHOW_TOAST = 3;

	/**
	 * 显示长的Toast
	 */
	public static final int SHOW_LONG_TOAST = 4;



	/**
	 * 显示提示
	 */
	public static final int SHOW_TIP = 5;



	/**
	 * 显示无法取消的进度条
	 */
	public static final int SHOW_UNCANCEL_PROGRESS = 8;



	/**
	 * 设置进度条可取消
	 */
	public static final int SET_PROGRESS_CANCEL = 9;


	/**
	 * 设置进度条不可取消
	 */
	public static final int SET_PROGRESS_UNCANCEL = 10;


	/**
	 * 更新进度
	 */
	public static final int UPDATE_PROGRESS = 7;



	/**
	 * 显示普通Toast，并重新加载数据
	 */
	public static final int SHOW_TOAST_RELOAD = 18;

	/**
	 * 显示长的Toast，并重新加载数据
	 */
	public static final int SHOW_LONG_TOAST_RELOAD = 16;

	/**
	 * Message.obtain reuses a pooled Message when one is free; content may be null and is then
	 * stored as a null string under "content".
	 */
	public static Message build(int what, String content) {
		Message msg = Message.obtain();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		msg.setData(bundle);
		return msg;
	}

	/**
	 * Shortcut for messages with no text, equal to build(what, null).
	 */
	public static Message build(int what){
		return build(what,null);
	}


	public static void sendMsg(Handler mHandler,int what,String content){
		mHandler.sendMessage(build(what,content));
	}
	public static void sendMsg(Handler mHandler,int what){
		mHandler.sendMessage(build(what));
	}

	public static void sendMsg(IHandler mHandler,int what,String content){
		mHandler.sendMessage(build(what, content));
	}
	public static void sendMsg(IHandler mHandler,int what){
		mHandler.sendMessage(build(what));
	}


	public static void sendMsg(Activity context, int what, String content){
		Handler mHandler;
		// BaseV4Activity is checked before BaseActivity, so a class that is both uses the
		// BaseV4Activity handler. Otherwise a new Handler bound to the calling thread's Looper is
		// created, which requires that thread to have a Looper.
		if(context instanceof BaseV4Activity)
			mHandler = ((BaseV4Activity) context).handler;
		else if(context instanceof BaseActivity)
			mHandler = ((BaseActivity) context).handler;
		else
			mHandler = new Handler();
		// Only this overload trims the text; null is passed through unchanged, so " ok " is sent
		// as "ok".
		mHandler.sendMessage(build(what, content==null?content:content.trim()));
	}
	public static void sendMsg(Activity context, int what){
		Handler mHandler;
		if(context instanceof BaseV4Activity)
			mHandler = ((BaseV4Activity) context).handler;
		else if(context instanceof BaseActivity)
			mHandler = ((BaseActivity) context).handler;
		else
			mHandler = new Handler();
		mHandler.sendMessage(build(what));
	}



}
