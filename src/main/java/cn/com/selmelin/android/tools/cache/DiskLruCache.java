/*
 * Process-wide LRU cache mapping string keys to files in the temporary folder, deleting a file
 * from disk when its entry leaves the cache. getInstance builds the single instance lazily and
 * empties the temp folder first.
 */
package cn.com.selmelin.android.tools.cache;

import android.content.Context;
import android.support.v4.util.LruCache;

import cn.com.selmelin.android.util.FileUtil;

import java.io.File;

public class DiskLruCache extends LruCache<String, File> {
	private static DiskLruCache lruCache = null;
	private static File tempFolder;

	public synchronized static DiskLruCache getInstance(Context context) {
		if (lruCache == null) {
			// The folder must be set before construction, because the constructor deletes every
			// file already in it.
			tempFolder = FileUtil.getTempFolder();
			// sizeOf counts 1 per entry, so 100 caps the cache at 100 files.
			lruCache = new DiskLruCache(100);
		}
		return lruCache;
	}

	public static DiskLruCache getDiskLruCache() {
		return lruCache;
	}

	public static void setLruCache(DiskLruCache lruCache) {
		DiskLruCache.lruCache = lruCache;
	}

	private DiskLruCache(int maxSize) {
		super(maxSize);
		File[] files = tempFolder.listFiles();
		for (File file : files) {
			file.delete();
		}
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, File oldValue,
			File newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// Runs on eviction, removal and replacement alike, so the file leaving the cache is
		// deleted from disk, unless it is the same file put again.
		if (!oldValue.equals(newValue)) {
			oldValue.delete();
		}
	}

	@Override
	protected File create(String key) {
		return super.create(key);
	}

	@Override
	protected int sizeOf(String key, File value) {
		return super.sizeOf(key, value);
	}
}
