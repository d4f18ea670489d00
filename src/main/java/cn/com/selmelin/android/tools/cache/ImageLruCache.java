package cn.com.selmelin.android.tools.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 描述：缓存图片 实现
 */

public class ImageLruCache extends LruCache<String, Bitmap> {
	/**
	 * Process-wide cache holding bitmaps up to an eighth of the VM's memory, each counted by its
	 * bytes.
	 */
	private static ImageLruCache lruCache = null;

	/**
	 * get 实例
	 */
	public synchronized static ImageLruCache getInstance() {
		if (lruCache == null) {
			lruCache = new ImageLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
		}
		return lruCache;
	}

	private ImageLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Counted in bytes to match maxSize: a 100x100 ARGB_8888 bitmap has 400 row bytes and
		// counts 40,000.
		return value.getRowBytes() * value.getHeight();
	}
}
