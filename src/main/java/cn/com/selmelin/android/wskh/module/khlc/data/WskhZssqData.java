/*
 * Thin wrappers that call EasyHttpEngine.request on certificate endpoints and return the response
 * JSON. Each one fills RequestParams and adds bfjg "1". downCert instead sends every value inside
 * one JSON string with BFJG as an integer. queryCert, requestCert, updateCert, checkDn and
 * reloadCert let any exception reach the caller. detachedSign and downCert catch a failed
 * getJsonObject and return an object with success false and the exception message as note.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class WskhZssqData {
	// 查询申请表数据
	public static JSONObject queryCert(String sj) throws Exception {
		RequestParams params = new RequestParams();
		params.put("sj", sj);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request(
				"/wskh/mobile/cert/queryCert", params);
		return response.getJsonObject();
	}
	
	// 生成申请表
	public static JSONObject requestCert(String sj, String jzr, String khsp)
			throws Exception {
		RequestParams params = new RequestParams();
		params.put("khsp", khsp);
		params.put("sj", sj);
		params.put("jzr", jzr);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request(
				"/wskh/mobile/cert/certRequest", params);
		return response.getJsonObject();
	}
	
	// 更新申请状态
	public static JSONObject updateCert(String sj) throws Exception {
		RequestParams params = new RequestParams();
		params.put("sj", sj);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request(
				"/wskh/mobile/cert/updateCert", params);
		return response.getJsonObject();
	}
	
	/**
	 * Sends sn, dn, the signed value and the signature. No exception escapes, so the caller must
	 * read "success" on the result.
	 */
	public static JSONObject detachedSign(String sn, String dn, String value, String sign) {
		RequestParams params = new RequestParams();
		params.put("sn", sn);
		params.put("dn", dn);
		params.put("value", value);
		params.put("sign", sign);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/cert/detachedSign", params);
		JSONObject jo;
		try {
			jo = response.getJsonObject();
		} catch (Exception e) {
			// The fallback object uses the same success/note keys as a normal reply, so callers
			// can handle both alike. A JSONException here is only printed, leaving a possibly
			// partial object.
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
	
	// 下载证书
	public static JSONObject downCert(String cKH,String sQM,String pKCS){
		// The parameters travel as one JSON string under "p" with upper-case keys: sQM goes out as
		// AUTHCODE, and LX is fixed at "1".
		JSONObject p = new JSONObject();
		try {
			p.put("CKH", cKH);
			p.put("AUTHCODE", sQM);
			p.put("LX", "1");
			p.put("PKCS", pKCS);
			p.put("BFJG", 1);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
		RequestParams params = new RequestParams();
		params.put("p", p.toString());
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/cert/downLoadCert", params);
		JSONObject jo;
		try {
			jo = response.getJsonObject();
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
	 * Sends the identity fields zjlb, zjbh and khxm with bdid. A network or parse failure
	 * propagates as an exception.
	 */
	public static JSONObject checkDn(String zjlb,String zjbh,String khxm,String bdid) throws Exception{
		RequestParams params = new RequestParams();
		params.put("zjlb", zjlb);
		params.put("zjbh", zjbh);
		params.put("khxm", khxm);
		params.put("bdid", bdid);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/cert/checkDn", params);
		
		return response.getJsonObject();
	}
	
	/**
	 * Sends the phone value sj, the identity fields and yyb. Failures propagate as in checkDn.
	 */
	public static JSONObject reloadCert(String sj,String zjlb,String zjbh,String khxm,String yyb) throws Exception{
		RequestParams params = new RequestParams();
		params.put("sj", sj);
		params.put("zjlb", zjlb);
		params.put("zjbh", zjbh);
		params.put("khxm", khxm);
		params.put("yyb", yyb);
		params.put("bfjg", "1");
		JsonHttpResponse response = EasyHttpEngine.request("/wskh/mobile/cert/reloadCert", params);

		return response.getJsonObject();
	}

}
