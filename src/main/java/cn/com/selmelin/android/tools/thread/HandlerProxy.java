/*
 * Implements IHandler by forwarding every call unchanged to one wrapped android.os.Handler, so
 * messages and callbacks run on that handler's Looper. Each method returns exactly what the
 * wrapped handler returns, including false from post or send once its Looper has quit. Neither
 * constructor keeps the InterruptThread.
 */
package cn.com.selmelin.android.tools.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 后台线程使用的Handler代理，所有调用交给被包装的Handler
 */
public class HandlerProxy implements IHandler {

	/**
	 * Set once in the constructor and never null-checked; a null Handler only fails on the first
	 * delegated call.
	 */
	private Handler handler;

	/**
	 * The thread is not consulted: messages still go through after it is interrupted, since
	 * threads wait in loops for the dialogs they post.
	 */
	public HandlerProxy(Handler handler, InterruptThread thread) {
		this.handler = handler;
	}

	public HandlerProxy(Looper looper, InterruptThread thread) {
		// Builds a Handler on the given Looper, so messages run on that Looper's thread; new
		// Handler(looper) requires a non-null Looper.
		this(new Handler(looper), thread);
	}

	@Override
	public Looper getLooper() {
		return handler.getLooper();
	}

	@Override
	public void dispatchMessage(Message msg) {
		// Runs the message synchronously on the calling thread and bypasses the queue, as
		// Handler.dispatchMessage does.
		handler.dispatchMessage(msg);
	}

	@Override
	public Message obtainMessage() {
		// Messages come from the global pool with their target set to the wrapped handler, so
		// msg.sendToTarget() also goes through it.
		return handler.obtainMessage();
	}

	@Override
	public Message obtainMessage(int what) {
		return handler.obtainMessage(what);
	}

	@Override
	public Message obtainMessage(int what, Object obj) {
		return handler.obtainMessage(what, obj);
	}

	@Override
	public Message obtainMessage(int what, int arg1, int arg2) {
		return handler.obtainMessage(what, arg1, arg2);
	}

	@Override
	public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
		return handler.obtainMessage(what, arg1, arg2, obj);
	}

	@Override
	public boolean post(Runnable r) {
		return handler.post(r);
	}

	@Override
	public boolean postAtTime(Runnable r, long uptimeMillis) {
		// uptimeMillis uses the SystemClock.uptimeMillis time base, not wall-clock time.
		return handler.postAtTime(r, uptimeMillis);
	}

	@Override
	public boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
		// The token lets removeCallbacks(r, token) or removeCallbacksAndMessages(token) cancel
		// just this posting.
		return handler.postAtTime(r, token, uptimeMillis);
	}

	@Override
	public boolean postDelayed(Runnable r, long delayMillis) {
		return handler.postDelayed(r, delayMillis);
	}

	@Override
	public boolean postAtFrontOfQueue(Runnable r) {
		// Queued ahead of every pending message on the wrapped handler's queue.
		return handler.postAtFrontOfQueue(r);
	}

	@Override
	public void removeCallbacks(Runnable r) {
		handler.removeCallbacks(r);
	}

	@Override
	public void removeCallbacks(Runnable r, Object token) {
		handler.removeCallbacks(r, token);
	}

	@Override
	public boolean sendMessage(Message msg) {
		return handler.sendMessage(msg);
	}

	@Override
	public boolean sendEmptyMessage(int what) {
		return handler.sendEmptyMessage(what);
	}

	@Override
	public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		return handler.sendEmptyMessageDelayed(what, delayMillis);
	}

	@Override
	public boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
		return handler.sendEmptyMessageAtTime(what, uptimeMillis);
	}

	@Override
	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		return handler.sendMessageDelayed(msg, delayMillis);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		return handler.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public boolean sendMessageAtFrontOfQueue(Message msg) {
		return handler.sendMessageAtFrontOfQueue(msg);
	}

	@Override
	public void removeMessages(int what) {
		handler.removeMessages(what);
	}

	@Override
	public void removeMessages(int what, Object object) {
		handler.removeMessages(what, object);
	}

	@Override
	public void removeCallbacksAndMessages(Object token) {
		// A null token removes every pending callback and message of the wrapped handler.
		handler.removeCallbacksAndMessages(token);
	}

	@Override
	public boolean hasMessages(int what) {
		// Checks only messages sent through the wrapped handler, not others on the same Looper.
		return handler.hasMessages(what);
	}

	@Override
	public boolean hasMessages(int what, Object object) {
		return handler.hasMessages(what, object);
	}
}
