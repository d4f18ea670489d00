/*
 * Declares the message-queue operations of Android's Handler as an interface. Code can then post
 * runnables and send, query or remove messages through any implementation rather than a concrete
 * Handler.
 */
package cn.com.selmelin.android.tools.thread;

import android.os.Looper;
import android.os.Message;

public interface IHandler {
	

	public Looper getLooper();

	public void dispatchMessage(Message msg);

	public Message obtainMessage();

	public Message obtainMessage(int what);

	public Message obtainMessage(int what, Object obj);

	public Message obtainMessage(int what, int arg1, int arg2);

	public Message obtainMessage(int what, int arg1, int arg2, Object obj);

	public boolean post(Runnable r);

	/**
	 * As in Handler, uptimeMillis is an absolute time in the SystemClock.uptimeMillis base, while
	 * the delayMillis variants count from now. A token lets removeCallbacks(r, token) or
	 * removeCallbacksAndMessages target only these posts.
	 */
	public boolean postAtTime(Runnable r, long uptimeMillis);

	public boolean postAtTime(Runnable r, Object token, long uptimeMillis);

	public boolean postDelayed(Runnable r, long delayMillis);

	public boolean postAtFrontOfQueue(Runnable r);

	public void removeCallbacks(Runnable r);

	public void removeCallbacks(Runnable r, Object token);

	public boolean sendMessage(Message msg);

	public boolean sendEmptyMessage(int what);

	public boolean sendEmptyMessageDelayed(int what, long delayMillis);

	public boolean sendEmptyMessageAtTime(int what, long uptimeMillis);

	public boolean sendMessageDelayed(Message msg, long delayMillis);

	public boolean sendMessageAtTime(Message msg, long uptimeMillis);

	public boolean sendMessageAtFrontOfQueue(Message msg);

	public void removeMessages(int what);

	public void removeMessages(int what, Object object);

	public void removeCallbacksAndMessages(Object token);

	public boolean hasMessages(int what);

	public boolean hasMessages(int what, Object object);

}
