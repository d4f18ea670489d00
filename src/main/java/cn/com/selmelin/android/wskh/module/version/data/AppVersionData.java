/*
 * Asks the server whether an app version is current and builds the app download address from the
 * same server base. checkVersion sends the package and version name through EasyHttpEngine and
 * returns the JSON reply, while getDownLoadUrl appends the app path to the server address.
 */
package cn.com.selmelin.android.wskh.module.version.data;

import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionData {

	/**
	 * 检查更新
	 */
	public static JSONObject checkVersion(String appPackage,String versionName){
		RequestParams params=new RequestParams();
		params.put("appPackage", appPackage);
		params.put("versionName", versionName);
		JsonHttpResponse response=EasyHttpEngine.request("/wskh/mobile/checkAndroid", params);
		JSONObject jo=new JSONObject();
		try {
			jo=response.getJsonObject();
		} catch (Exception e) {
			// If reading the reply throws, the caller still gets an object, with success set to
			// false and the exception message in note.
			try {
				jo.put("success", false);
				jo.put("note", e.getMessage());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return jo;
	}
	public static String getDownLoadUrl(){
		return EasyHttpEngine.getServer()+"/wskh/mobile/app";
	}
	
}
