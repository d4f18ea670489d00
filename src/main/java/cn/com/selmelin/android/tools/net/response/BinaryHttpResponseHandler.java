/*
 * Reads the response body in 4096-byte chunks into memory and reports progress after each chunk,
 * then passes the whole byte array to the subclass's onSuccess. The base class decides between
 * success and failure from the status code.
 */
package cn.com.selmelin.android.tools.net.response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 二进制响应，分块读取并报告进度
 */
public abstract class BinaryHttpResponseHandler extends HttpResponseHandler {

	protected abstract void onSuccess(int statusCode, Header[] headers, byte[] binaryData);

	protected abstract void onDataProgress(long totalBytes, long savedBytes);

	@Override
	byte[] readBody(HttpEntity entity) throws IOException {
		InputStream in = entity.getContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
				// totalBytes is what getContentLength reports, and HttpEntity gives a negative
				// value when the length is unknown, so any progress ratio must allow for that.
				onDataProgress(entity.getContentLength(), out.size());
			}
		} finally {
			// The stream is closed even when a read throws, and the IOException still propagates
			// out of sendResponseMessage.
			in.close();
		}
		return out.toByteArray();
	}

	@Override
	void handleSuccess(int statusCode, Header[] headers, HttpEntity entity, byte[] body) {
		onSuccess(statusCode, headers, body);
	}
}
