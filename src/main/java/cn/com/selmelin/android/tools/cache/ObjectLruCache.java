/*
 * Lazily created, process-wide LRU cache of arbitrary objects by string key, holding up to 20
 * entries since each counts as size 1.
 */
package cn.com.selmelin.android.tools.cache;

import android.support.v4.util.LruCache;

/**
 * 描述：缓存对象 实现
 */

public class ObjectLruCache extends LruCache<String, Object> {
	private static ObjectLruCache lruCache = null;

	/**
	 * get 实例
	 */
	public synchronized static ObjectLruCache getInstance() {
		if (lruCache == null) {
			lruCache = new ObjectLruCache(20);
		}
		return lruCache;
	}

	private ObjectLruCache(int maxSize) {
		super(maxSize);
	}
}
