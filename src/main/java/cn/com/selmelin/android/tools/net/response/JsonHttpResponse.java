/*
 * Records the outcome of a JSON request and turns it into either a parsed result or an exception
 * for the caller. The onSuccess overloads fill a JSONObject or a JSONArray, and onFailure records
 * the error and, for HTTP errors, their status code. getJsonObject and getJsonArray then read that
 * shared state: status 911 calls the application's session-timeout handler and throws, a 200 with
 * the matching body returns it, and every other case shows a tip where possible and throws
 * ResponseException.
 */
package cn.com.selmelin.android.tools.net.response;

import cn.com.selmelin.android.R;
import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.app.util.MsgBuilder;
import cn.com.selmelin.android.app.util.SessionTimeoutHandler;
import cn.com.selmelin.android.tools.config.ApkConfig;
import cn.com.selmelin.android.tools.net.lang.ResponseException;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.util.NetworkUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHttpResponse extends JsonHttpResponseHandler {

	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private Header[] header;
	private int statusCode;
	private Throwable error;
	private String errorNote;

	@Override
	protected void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		this.statusCode = statusCode;
		this.header = headers;
		this.jsonObject = response;
	}

	@Override
	protected void onSuccess(int statusCode, Header[] headers,
			JSONArray response) {
		this.statusCode = statusCode;
		this.header = headers;
		this.jsonArray = response;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Header[] getHeader() {
		return header;
	}

	/**
	 * The checks run in order: session timeout, success, offline, detailed error tip. At most one
	 * tip is shown. A 200 whose body arrived as an array leaves jsonObject null, so this throws.
	 * For example, a failure with HttpResponseException status 500 while online, with error_tip
	 * set, shows the stack trace and then throws with the error's message.
	 */
	public JSONObject getJsonObject() throws Exception {
		if (statusCode == 911) {
			SessionTimeoutHandler stHandler = InjectApplication
					.getApplication().getSessionTimeoutHandler();
			if(stHandler!=null){
				stHandler.handler(InjectApplication.getCurrentActivity(),
						null);
			}
			
			throw new ResponseException("登录会话已过期", error,
					InjectApplication.getApplication());
		} else if (statusCode == HttpURLConnection.HTTP_OK && jsonObject != null) {
			LogUtils.d(jsonObject.toString());
			return jsonObject;
		} else if (NetworkUtil.getNetWorkType(InjectApplication
				.getApplication()) == 0) {
			MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(),
					MsgBuilder.SHOW_TIP,
					InjectApplication.getApplication().getString(
							R.string.net_invalid));
		} else if (ApkConfig.error_tip && InjectApplication.getCurrentActivity()!=null && error != null) {
			// The stack trace is rendered into a string so it can be shown as a tip; closing the
			// PrintWriter in finally releases it even if printing fails.
			PrintWriter printWriter = null;
			Writer info = null;
			try {
				info = new StringWriter();
				printWriter = new PrintWriter(info);
				error.printStackTrace(printWriter);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(printWriter!=null){
					printWriter.close();
				}
			}
			MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(),
					MsgBuilder.SHOW_TIP, info.toString());
		}
		// Reached on every path except the 200 return; with no recorded error the message falls
		// back to a fixed unknown-error text.
		throw new ResponseException(
				(error != null ? error.getMessage() : "未知异常"), error,
				InjectApplication.getApplication());
	}

	/**
	 * Same decision order as getJsonObject, but it succeeds only when the 200 body was a JSON
	 * array.
	 */
	public JSONArray getJsonArray() throws Exception {
		if (statusCode == 911) {
			SessionTimeoutHandler stHandler = InjectApplication
					.getApplication().getSessionTimeoutHandler();
			if(stHandler!=null){
				stHandler.handler(InjectApplication.getCurrentActivity(),
						null);
			}
			throw new ResponseException("登录会话已过期", error,
					InjectApplication.getApplication());
		} else if (statusCode == HttpURLConnection.HTTP_OK && jsonArray != null) {
			LogUtils.d(jsonArray.toString());
			return jsonArray;
		} else if (NetworkUtil.getNetWorkType(InjectApplication
				.getApplication()) == 0) {
			MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(),
					MsgBuilder.SHOW_TIP,
					InjectApplication.getApplication().getString(
							R.string.net_invalid));
		} else if (ApkConfig.error_tip
				&& InjectApplication.getCurrentActivity()!=null && error != null) {
			PrintWriter printWriter = null;
			Writer info = null;
			try {
				info = new StringWriter();
				printWriter = new PrintWriter(info);
				error.printStackTrace(printWriter);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(printWriter!=null){
					printWriter.close();
				}
			}
			MsgBuilder.sendMsg(InjectApplication.getCurrentActivity(),
					MsgBuilder.SHOW_TIP, info.toString());
		}
		throw new ResponseException(
				(error != null ? error.getMessage() : "未知异常"), error,
				InjectApplication.getApplication());
	}

	public Throwable getError() {
		return error;
	}

	public String getErrorNote() {
		return errorNote;
	}

	/**
	 * Calls the superclass first, then keeps the throwable and the body's text for getError and
	 * getErrorNote. Only HttpResponseException carries a status code, so other failures leave
	 * statusCode unchanged (0 if never set), and the getters fall through to the tip-and-throw
	 * branches.
	 */
	@Override
	protected void onFailure(Throwable error, Object responseBody) {
		super.onFailure(error, responseBody);
		if(error instanceof HttpResponseException){
			this.statusCode = ((HttpResponseException) error).getStatusCode();
		}
		this.error = error;
		this.errorNote = responseBody.toString();
	}

}
