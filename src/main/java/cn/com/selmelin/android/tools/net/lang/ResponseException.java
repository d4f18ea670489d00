/*
 * Exception whose message is the given text when non-empty, otherwise a localized string chosen
 * from the cause's type through the Context's resources.
 */
package cn.com.selmelin.android.tools.net.lang;

import android.content.Context;
import android.text.TextUtils;

import cn.com.selmelin.android.R;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ResponseException extends Exception {
	private static final long serialVersionUID = 5484014835506538842L;

	/** The error message or null. */
	private String detailMessage;

	public ResponseException(String msg, Throwable e, Context context) {
		super(msg, e);
		// context is read only when msg is null or empty, so a non-empty msg needs no Context.
		if (!TextUtils.isEmpty(msg)) {
			detailMessage = msg;
		} else {
			// Checks run in order, so an IOException subclass not matched above gets the
			// io_exception text, and a cause of any other type leaves the message null or empty.
			if (e instanceof UnknownHostException) {
				detailMessage = context
						.getString(R.string.unknown_host_exception);
			} else if (e instanceof SocketException) {
				detailMessage = context.getString(R.string.socket_exception);
			} else if (e instanceof SocketTimeoutException) {
				detailMessage = context
						.getString(R.string.socket_timeout_exception);
			} else if (e instanceof IOException) {
				detailMessage = context.getString(R.string.io_exception);
			} else if (e instanceof IllegalArgumentException) {
				detailMessage = context
						.getString(R.string.illegal_argument_exception);
			} else {
				detailMessage = msg;
			}
		}
	}

	@Override
	public String getMessage() {
		return detailMessage;
	}
}
