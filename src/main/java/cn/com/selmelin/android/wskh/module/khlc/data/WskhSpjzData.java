/*
 * Requests the getUUID endpoint for a phone number and returns the parsed JSON, or on any
 * exception an object with success false and the exception message as note.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhSpjzData {
	
	/**
	 * 视频见证
	 */
	public static JSONObject getVideoURL(String sjh){
		RequestParams params = new RequestParams();
		params.put("sj",sjh);
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/cowork/getUUID",params);
		JSONObject jo = null;
		try {
			jo = res.getJsonObject();
		} catch (Exception e) {
			jo = new JSONObject();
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
