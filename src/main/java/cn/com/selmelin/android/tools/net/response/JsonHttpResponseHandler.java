/*
 * Parses a successful body into a JSONObject or JSONArray and calls the matching onSuccess
 * overload. A bare string, number, literal or unparsable text goes to onFailure, with the decoded
 * text as the body.
 */
package cn.com.selmelin.android.tools.net.response;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON 响应：对象或数组，解析失败时以响应文本调用 onFailure
 */
public abstract class JsonHttpResponseHandler extends HttpResponseHandler {

	protected abstract void onSuccess(int statusCode, Header[] headers, JSONObject response);

	protected abstract void onSuccess(int statusCode, Header[] headers, JSONArray response);

	@Override
	void handleSuccess(int statusCode, Header[] headers, HttpEntity entity, byte[] body) throws IOException {
		String text = getText(entity, body);
		try {
			// nextValue parses only the first value in the text, so trailing content is not
			// examined; an empty body raises JSONException.
			Object json = new JSONTokener(text).nextValue();
			if (json instanceof JSONObject) {
				onSuccess(statusCode, headers, (JSONObject) json);
			} else if (json instanceof JSONArray) {
				onSuccess(statusCode, headers, (JSONArray) json);
			} else {
				onFailure(new JSONException("不是JSON对象或数组:" + text), text);
			}
		} catch (JSONException e) {
			onFailure(e, text);
		}
	}
}
