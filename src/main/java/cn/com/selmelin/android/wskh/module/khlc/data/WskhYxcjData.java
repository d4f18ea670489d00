/*
 * Uploads a captured image file and exposes the download address. upload posts through its own
 * SyncHttpClient rather than EasyHttpEngine.request, adding a client-type header read from a
 * string resource. On success it returns the server's filepath, and otherwise it throws with the
 * server's note.
 */
package cn.com.selmelin.android.wskh.module.khlc.data;

import cn.com.selmelin.android.app.InjectApplication;
import cn.com.selmelin.android.tools.net.RequestParams;
import cn.com.selmelin.android.tools.net.SyncHttpClient;
import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.util.EasyHttpEngine;
import cn.com.selmelin.android.util.LogUtils;
import cn.com.selmelin.android.zhwskh.R;

import java.io.File;

import org.json.JSONObject;

public class WskhYxcjData {

	/**
	 * Built once when the class is initialised, so it keeps the server address
	 * EasyHttpEngine.getServer() returned at that moment.
	 */
	public final static String mediaDownloadUrl = EasyHttpEngine.getServer() + "/wskh/mobile/main/download";
	// 上传文件
	public static String upload(File file,String sjh,String yxlx,String yxlxmc,String htxy) throws Exception {
		// A new client and header are set up on every call, so no client state is shared between
		// uploads.
		SyncHttpClient client = new SyncHttpClient();
		client.addHeader("client-type", InjectApplication.getApplication().getString(R.string.client_type));
		JsonHttpResponse response = new JsonHttpResponse();

		RequestParams params = new RequestParams();
		params.put("file",file);
		// index is always sent as "0".
		params.put("index", "0");
		params.put("sj", sjh);
		params.put("yxlx", yxlx);// 影像类型
		params.put("yxlxmc", yxlxmc);
		params.put("htxy", htxy);
		LogUtils.d("影像上传参数:" + params);
		client.post(EasyHttpEngine.getServer() + "/wskh/mobile/main/upload", params, response);

		// The response is read right after post, which depends on post having filled it before it
		// returns.
		JSONObject result = response.getJsonObject();
		if(result.optBoolean("success")){
			return result.optString("filepath");
		}else {
			throw new Exception(result.optString("note"));
		}
	}
}
