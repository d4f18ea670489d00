/*
 * Sends phone verification requests and returns the raw JsonHttpResponse without reading it, so
 * parsing and error handling are left to the caller. getYzm requests a code for a number, and
 * checkYzm posts the number and code to loginBysj with khzd fixed to "5".
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;

public class WskhSjyzData {

	/**
	 * 获取验证码
	 */
	public static JsonHttpResponse getYzm(String sjh){
		RequestParams params = new RequestParams();
		params.put("sj", sjh);
		return EasyHttpEngine.request("/wskh/mobile/login/getSjyzm",params);
	}
	
	public static JsonHttpResponse checkYzm(String sjh,String yzm){
		RequestParams params = new RequestParams();
		params.put("sj", sjh);
		params.put("yzm", yzm);
		params.put("khzd", "5");
		
		return EasyHttpEngine.request("/wskh/mobile/main/loginBysj",params);
	}
}
