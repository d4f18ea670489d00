/*
 * Unchecked exception that carries a message and an optional cause, so callers need not declare it
 * in throws clauses.
 */
package cn.com.selmelin.android.tools.thread.exception;

/**
 * 线程执行方法异常
 *
 */
public class ThreadMehtodException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ThreadMehtodException(String msg, Throwable e) {
		super(msg, e);
	}

	public ThreadMehtodException(String msg) {
		super(msg);
	}
}
