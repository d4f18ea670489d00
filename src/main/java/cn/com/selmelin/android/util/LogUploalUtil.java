/*
 * Uploads every entry of a log folder through EasyHttpEngine.uploadFile, each on its own
 * LogUpdateThread. An entry is deleted once the server answers 200.
 */
package cn.com.selmelin.android.util;

import android.content.Context;

import cn.com.selmelin.android.tools.net.response.JsonHttpResponse;
import cn.com.selmelin.android.tools.thread.InterruptThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.HttpURLConnection;

public class LogUploalUtil {
	public static void uploadLogFile(String uploadUrl,File logFolder,Context context){
		// A null folder or a non-directory is ignored without any message.
		if(logFolder==null||!logFolder.isDirectory()){
			return;
		}
		File[] files = logFolder.listFiles();
		for (File file : files) {
			// The method name and argument order here match uploadLogFile(File, String) below.
			new LogUpdateThread(context).execute("uploadLogFile", file,uploadUrl);
		}
	}
	
	protected static class LogUpdateThread extends InterruptThread{

		public LogUpdateThread(Context context) {
			super(context);
		}
		
		public void uploadLogFile(final File file,String uploadUrl){
			try {
				JsonHttpResponse jhr = EasyHttpEngine.uploadFile(uploadUrl, null, file);
				if (jhr.getStatusCode() == HttpURLConnection.HTTP_OK) {
					LogUtils.d("日志["+file.getName()+"]上传成功");
					// A failed upload keeps the file, so the next call tries it again.
					file.delete();
				}else{
					LogUtils.d("日志["+file.getName()+"]上传失败");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
}
