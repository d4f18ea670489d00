/*
 * Decodes a successful body to text with the shared getText charset rule and passes the string to
 * the subclass. Failures go to the inherited onFailure.
 */
package cn.com.selmelin.android.tools.net.response;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * 文本响应，按响应的字符集解码，缺省 UTF-8
 */
public abstract class HtmlHttpResponseHandler extends HttpResponseHandler {

	protected abstract void onSuccess(int statusCode, Header[] headers, String content);

	@Override
	void handleSuccess(int statusCode, Header[] headers, HttpEntity entity, byte[] body) throws IOException {
		onSuccess(statusCode, headers, getText(entity, body));
	}
}
