/*
 * Stores the status code, headers and text body passed to onSuccess so they can be read later;
 * before success the getters return 0 and null.
 */
package cn.com.selmelin.android.tools.net.response;

import org.apache.http.Header;

public class HtmlHttpResponse extends HtmlHttpResponseHandler{

	private String content;
	private Header[] header;
	private int statusCode;
	@Override
	protected void onSuccess(int statusCode, Header[] headers, String content) {
		this.statusCode=statusCode;
		this.header=headers;
		this.content=content;
	}
	public int getStatusCode() {
		return statusCode;
	}

	public Header[] getHeader() {
		return header;
	}

	public String getContent() {
		return content;
	}

}
