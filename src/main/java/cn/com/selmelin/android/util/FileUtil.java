/*
 * File helpers: a temp folder under the app cache directory, empty-file creation, and copying a
 * stream into a file.
 */
package cn.com.selmelin.android.util;

import cn.com.selmelin.android.app.InjectApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 临时文件夹，不存在时创建
	 */
	public static File getTempFolder() {
		File folder = new File(InjectApplication.getApplication().getCacheDir(), "temp");
		// If the folder already exists, mkdirs does nothing and the same folder is returned.
		folder.mkdirs();
		return folder;
	}

	public static File createNewFile(File dir, String name) throws IOException {
		File file = new File(dir, name);
		// An existing file is kept as is, not truncated, because createNewFile does nothing when
		// the file exists.
		file.createNewFile();
		return file;
	}

	/**
	 * 将输入流写入path指定的文件，写完后关闭输入流
	 */
	public static void saveFile(String path, InputStream in) throws IOException {
		// The target is created or truncated; if opening it throws, this happens before the try,
		// so the caller still owns in.
		OutputStream out = new FileOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			out.close();
			in.close();
		}
	}
}
