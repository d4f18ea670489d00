/*
 * Holds the status code, headers and raw bytes from a successful binary response so callers can
 * read them through getters afterwards.
 */
package cn.com.selmelin.android.tools.net.response;

import org.apache.http.Header;

public class BinaryHttpResponse extends BinaryHttpResponseHandler{

	private  byte[] content;
	private  Header[] header;
	private  int statusCode;
	@Override
	protected void onSuccess(int statusCode, Header[] headers,
			byte[] byteArray) {
		this.statusCode=statusCode;
		this.header=headers;
		this.content=byteArray;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Header[] getHeader() {
		return header;
	}

	public byte[] getContent() {
		return content;
	}

	/**
	 * Progress updates are dropped, so nothing about the body is known until onSuccess stores it.
	 */
	@Override
	protected void onDataProgress(long contentLength, long loadedLength) {
		
	}

}
