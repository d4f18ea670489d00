/*
 * Wraps one Apache DefaultHttpClient and one shared HttpContext for blocking GET and POST calls.
 * Each request gets the headers added so far and runs through HttpRequestRunnable on the calling
 * thread, so get and post return only after its run returns. Query strings for GET are built
 * separately by getUrlWithQueryString from RequestParams.
 */
package cn.com.selmelin.android.tools.net;

import android.content.Context;

import cn.com.selmelin.android.tools.net.lang.HttpRequestRunnable;
import cn.com.selmelin.android.tools.net.response.HttpResponseHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * 同步的HttpClient：get/post 返回时，响应处理器的回调都已执行完毕
 */
public class SyncHttpClient {
	private static final int TIMEOUT = 30 * 1000;
	private final DefaultHttpClient httpClient;
	private final HttpContext httpContext;
	private final Map<String, String> clientHeaderMap = new LinkedHashMap<String, String>();

	public SyncHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Sets a 30-second limit both on connecting and on waiting for data.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// A thread-safe connection manager lets the same client serve calls from several threads.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		httpContext = new SyncBasicHttpContext(new BasicHttpContext());
	}

	public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
		// Registering "https" again replaces the scheme set in the constructor for requests made
		// after this call.
		httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", sslSocketFactory, 443));
	}

	/**
	 * 添加请求头，之后的每个请求都会带上
	 */
	public void addHeader(String header, String value) {
		// A repeated name overwrites the stored value, and setHeader then replaces any header with
		// the same name on each request.
		clientHeaderMap.put(header, value);
	}

	public void get(String url, HttpResponseHandler responseHandler) {
		// GET takes no params; build the URL with getUrlWithQueryString first.
		sendRequest(httpClient, httpContext, addHeaders(new HttpGet(url)), null, responseHandler, null);
	}

	public void post(String url, RequestParams params, HttpResponseHandler responseHandler) {
		HttpPost request = new HttpPost(url);
		// With null params, the POST is sent with no body.
		if (params != null) {
			request.setEntity(params.getEntity());
		}
		sendRequest(httpClient, httpContext, addHeaders(request), null, responseHandler, null);
	}

	private HttpUriRequest addHeaders(HttpUriRequest request) {
		for (Map.Entry<String, String> entry : clientHeaderMap.entrySet()) {
			request.setHeader(entry.getKey(), entry.getValue());
		}
		return request;
	}

	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params == null) {
			return url;
		}
		String paramString = params.getParamString();
		if (paramString.length() == 0) {
			return url;
		}
		// Joins with "&" when the URL already has "?", e.g. "/p?x=1" plus a=1 gives "/p?x=1&a=1";
		// null params or an empty string leave url as it is.
		return url + (url.contains("?") ? "&" : "?") + paramString;
	}

	/**
	 * 在当前线程执行请求
	 */
	protected void sendRequest(DefaultHttpClient client,
			HttpContext httpContext, HttpUriRequest uriRequest,
			String contentType, HttpResponseHandler responseHandler, Context context) {
		// Runs synchronously: run is called directly rather than handed to a thread or executor.
		new HttpRequestRunnable(client, httpContext, uriRequest, responseHandler).run();
	}
}
