/*
 * Sends account requests to fixed server paths through EasyHttpEngine and returns each reply as a
 * JSONObject. All four methods follow the same steps: build RequestParams, call one path, then
 * read the reply. This lets callers check success and note on the result. If reading the reply
 * throws, the method returns a new object with success set to false and the exception message as
 * note.
 */
package cn.com.selmelin.android.wskh.module.khjd.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhKhjdData {
	/**
	 * 查询开户信息
	 */
	public static JSONObject getKhxx(String sjh) {
		RequestParams params = new RequestParams();
		params.put("sj", sjh);
		JsonHttpResponse response = EasyHttpEngine.request(
				"/wskh/mobile/query/queryKhxx", params);
		JSONObject jo = new JSONObject();
		// Any exception thrown while reading the reply becomes that failure object instead of
		// reaching the caller. If even building it fails, the trace is printed and the partly
		// filled object is still returned.
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}

	/**
	 * 查询开户状态信息
	 */
	public static JSONObject getKhztxx(String sjh) {
		RequestParams params = new RequestParams();
		params.put("sj", sjh);
		JsonHttpResponse response = EasyHttpEngine.request(
				"/wskh/mobile/query/queryKhztxx", params);
		JSONObject jo = new JSONObject();
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}

	/**
	 * 重新指定存管银行
	 */
	public static JSONObject renewCgyhzd(JSONObject formJson, String gtkhh,
			String zjzh, String sj) {
		RequestParams params = new RequestParams();
		// formJson goes out as a single string parameter, so the server receives its serialized
		// text rather than separate fields.
		params.put("formJson", formJson.toString());
		params.put("gtkhh", gtkhh);
		params.put("zjzh", zjzh);
		params.put("sj", sj);
		JsonHttpResponse response = EasyHttpEngine.request(
				"/wskh/mobile/main/renewCgyhzd", params);
		JSONObject jo = new JSONObject();
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}

	public static JSONObject renewShagzh(String khh, String gdh) {
		RequestParams params = new RequestParams();
		params.put("khh", khh);
		params.put("gdh", gdh);
		JsonHttpResponse response = EasyHttpEngine.request(
				"/wskh/mobile/main/renewShagzh", params);
		JSONObject jo = new JSONObject();
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}

}
