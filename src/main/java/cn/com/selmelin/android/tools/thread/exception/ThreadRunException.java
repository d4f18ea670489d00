/*
 * Unchecked exception that carries a message, optionally with an underlying cause, and needs no
 * throws declaration.
 */
package cn.com.selmelin.android.tools.thread.exception;

/**
 * 运行线程异常
 *
 */
public class ThreadRunException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ThreadRunException(String msg, Throwable e) {
		super(msg, e);
	}

	public ThreadRunException(String msg) {
		super(msg);
	}
}
