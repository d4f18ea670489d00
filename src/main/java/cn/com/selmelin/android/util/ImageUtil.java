/*
 * Loads images downsampled by a power of two near a target size and writes shrunken JPEG copies.
 * compressImageFile uses getBitmap for the coarse cut, then scales exactly to fit.
 */
package cn.com.selmelin.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * 按目标宽高缩小采样读取图片，读取失败返回null
	 */
	public static Bitmap getBitmap(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		// The largest power of two that still leaves the image at least w by h.
		int sampleSize = 1;
		// For a 4000x3000 image and 1000x1000: at 1, 2000 and 1500 pass; at 2, 750 fails, so
		// sampleSize stays 2 and decodes 2000x1500.
		while (options.outWidth / (sampleSize * 2) >= w && options.outHeight / (sampleSize * 2) >= h) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 将图片缩小到maxW*maxH以内，按quality压缩为JPEG写入dst
	 */
	public static void compressImageFile(File src, File dst, int maxW, int maxH, int quality) throws IOException {
		Bitmap bitmap = getBitmap(src.getAbsolutePath(), maxW, maxH);
		if (bitmap == null) {
			throw new IOException("无法读取图片" + src);
		}
		// Continuing with maxW=maxH=1000: scale = min(0.5, 0.667) = 0.5, giving 1000x750. The cap
		// at 1 means smaller images are never enlarged.
		float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
		}
		OutputStream out = new FileOutputStream(dst);
		try {
			// quality goes to Bitmap.compress, which expects 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}
}
