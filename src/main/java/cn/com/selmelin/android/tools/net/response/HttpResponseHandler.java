/*
 * sendResponseMessage reads the whole body once through readBody, then routes it by status code:
 * to onFailure with the decoded text, or to the subclass's handleSuccess with the raw bytes.
 * readBody and handleSuccess are package-private, so only subclasses in this package can change
 * them.
 */
package cn.com.selmelin.android.tools.net.response;

import android.os.Looper;

import cn.com.selmelin.android.util.LogUtils;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * 响应处理器：回调在执行请求的线程上直接调用
 */
public abstract class HttpResponseHandler {

	/**
	 * 校验请求线程：网络请求不应在主线程执行
	 */
	public void validationHttpThread() {
		// Compares Loopers to detect the main thread; the check only logs, and the request still
		// runs.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			LogUtils.d("网络请求在主线程执行");
		}
	}

	public void sendStartMessage() {
	}

	/**
	 * 状态码 ≥ 300 时以 HttpResponseException 调用 onFailure，响应体为文本
	 */
	public void sendResponseMessage(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// A response with no entity gives an empty array, so getText and handleSuccess never
		// receive null.
		byte[] body = entity == null ? new byte[0] : readBody(entity);
		StatusLine status = response.getStatusLine();
		// The body is read before the status is checked, so an error page's text is still
		// available to onFailure.
		if (status.getStatusCode() >= 300) {
			onFailure(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),
					getText(entity, body));
		} else {
			handleSuccess(status.getStatusCode(), response.getAllHeaders(), entity, body);
		}
	}

	public void sendFailureMessage(Throwable error, String responseBody) {
		onFailure(error, responseBody);
	}

	public void sendFinishMessage() {
	}

	protected void onFailure(Throwable error, Object responseBody) {
		LogUtils.d("请求失败:" + responseBody, error);
	}

	byte[] readBody(HttpEntity entity) throws IOException {
		return EntityUtils.toByteArray(entity);
	}

	/**
	 * 按响应的字符集解码，缺省 UTF-8
	 */
	static String getText(HttpEntity entity, byte[] body) throws IOException {
		// getContentCharSet reads the charset parameter of Content-Type, so "text/html;
		// charset=GBK" decodes as GBK.
		String charset = entity == null ? null : EntityUtils.getContentCharSet(entity);
		return new String(body, charset == null ? "UTF-8" : charset);
	}

	abstract void handleSuccess(int statusCode, Header[] headers, HttpEntity entity, byte[] body)
			throws IOException;
}
