/*
 * Server calls for the multi-step flow, most of them keyed by step name and phone number, covering
 * loading, saving and final submission of step state. Most return the response JSON, and replace
 * any read exception with an object holding success false and a note. saveCurrentStep instead
 * turns any unsuccessful result into a thrown Exception. getDict and getYybList throw on failure
 * and append their records to a list the caller supplies.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.widget.dict.DictData;
import cn.com.selmelin.android.widget.dict.SimpleDictData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WskhStepData {
	
	public static JSONObject loadStep(String stepName,String sjh){
		RequestParams params= new RequestParams();
		params.put("stepname", stepName);
		params.put("sj", sjh);
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/main/gotoStep",params);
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
	 * Returns true or throws. A read failure and a server reply without success true both become
	 * an Exception whose message is the note, because optBoolean returns false for a missing key.
	 */
	public static boolean saveCurrentStep(String stepName,String sjh) throws Exception{
		RequestParams params= new RequestParams();
		params.put("stepname", stepName);
		params.put("sj", sjh);
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/main/saveCurrentStep", params);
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
		if(!jo.optBoolean("success")){
			throw new Exception(jo.optString("note"));
		}
		return true;
	}
	
	public static JSONObject loadStepData(String step,String sjh){
		RequestParams params= new RequestParams();
		params.put("stepname", step);
		params.put("sj", sjh);
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/main/getStepInfo",params);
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
	
	public static JSONObject queryKhxx(String sjh){
		RequestParams params = new RequestParams();
		params.put("sj", sjh);
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/query/queryKhxx", params);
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
	 * 保存当前步骤数据
	 * @param formJson 数据域
	 * @param sjh 手机号
	 */
	public static JSONObject saveStepData(String stepName,JSONObject formJson,String sjh) {
		RequestParams params = new RequestParams();
		params.put("stepname", stepName);
		// The whole form is sent as one parameter holding its JSON text.
		params.put("formjson",formJson.toString());
		params.put("sj", sjh);
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/main/saveStepInfo",params);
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

	//加载字典
	public static List<DictData> getDict(String fldm,List<DictData> list) throws Exception{
		// Each record's IBM and NOTE become a SimpleDictData with an empty third argument,
		// appended to the caller's list, which is also returned. A response without a "records"
		// array makes records null and throws below.
		JsonHttpResponse res = EasyHttpEngine.get("/wskh/mobile/query/getDict?fldm=" + fldm, null, true);

		JSONArray records = res.getJsonObject().optJSONArray("records");
		JSONObject jo;
		for (int i = 0; i < records.length(); i++) {
			jo = records.getJSONObject(i);
			SimpleDictData sdd = new SimpleDictData(jo.optString("IBM"),jo.optString("NOTE"),"");
			list.add(sdd);
		}
		
		return list;
	}
	
	//加载营业部列表
	public static List<DictData> getYybList(List<DictData> list) throws Exception{
		// The same pattern as getDict, but records map ID and NAME.
		JsonHttpResponse res = EasyHttpEngine.get("/wskh/mobile/query/queryYyblb", null, true);

		JSONArray records = res.getJsonObject().optJSONArray("records");
		JSONObject jo;
		for (int i = 0; i < records.length(); i++) {
			jo = records.getJSONObject(i);
			SimpleDictData sdd = new SimpleDictData(jo.optString("ID"),jo.optString("NAME"),"");
			list.add(sdd);
		}
		
		return list;
	}
	
	/**
	 * Posts khzd with the phone number to lastCommit and returns the reply or the success-false
	 * fallback.
	 */
	public static JSONObject commitStep(String khzd,String sjh){
		RequestParams params = new RequestParams();
		params.put("khzd", khzd);
		params.put("sj", sjh);
		JsonHttpResponse res = EasyHttpEngine.request("/wskh/mobile/main/lastCommit",params);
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
