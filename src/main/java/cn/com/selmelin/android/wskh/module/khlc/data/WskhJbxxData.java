/*
 * Wraps server queries used in the basic-information step. Each method puts its arguments into
 * RequestParams, calls EasyHttpEngine.request with an endpoint path and returns the response JSON.
 * Every method except checkDn catches any exception from reading the response and returns an
 * object with success false and note set to the exception message, so callers test "success"
 * instead of catching. checkDn lets the exception propagate.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhJbxxData {

	// 三方信息核查
	public static JSONObject checkSf(String zjlb,String zjbh,String yyb){
		RequestParams params = new RequestParams();
		params.put("zjlb",zjlb);// 证件类别
		params.put("zjbh", zjbh);// 证件编号
		params.put("yyb", yyb);// 营业部
		
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/query/sfxxhc",params);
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
	
	//加载合同协议
	public static JSONObject loadHtxy(String id){
		RequestParams params = new RequestParams();
		params.put("id",id);
		
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/query/queryHtxy",params);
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
	
	//校验证书DN
	public static JSONObject checkDn(String khxm,String zjlb,String zjbh) throws Exception{
		RequestParams params = new RequestParams();
		params.put("khxm",khxm);
		params.put("zjlb", zjlb);
		params.put("zjbh", zjbh);
		params.put("bfjg", "1");
		
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/cert/checkDn",params);
		return res.getJsonObject();
	}
	
	/**
	 * 读取扫描信息
	 */
	public static JSONObject getOcrData(String sjh){
		RequestParams params = new RequestParams();
		params.put("sj", sjh);
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/main/getOcrInfo",params);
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
	
	public static JSONObject getOcrData(String sjh, int yxlx){
		RequestParams params = new RequestParams();
		params.put("sj", sjh);
		params.put("yxlx", yxlx + "");
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/main/getOcrInfo",params);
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
	
	/**
	 * 检查扫描件填写信息是否正确
	 * @param sjh 手机号
	 * @param yxlx 影像类型
	 */
	public static JSONObject checkOcrData(String sjh, int yxlx){
		RequestParams params = new RequestParams();
		params.put("sj", sjh);
		params.put("yxlx", yxlx + "");
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/main/checkOcrInfo",params);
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
