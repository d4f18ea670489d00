/*
 * Caches the list filled by the subclass's setDataList. Each tranceData call starts a new thread
 * that loads or reuses the list under the object lock, then posts it to the main Looper for the
 * listener. The lock makes concurrent callers wait, so only one setDataList runs at a time. A
 * successful load is reused until setLoaded(false); a failed one is retried on the next call.
 */
package cn.com.selmelin.android.widget.dict;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.com.selmelin.android.view.DictEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典数据适配器：首次使用时在后台线程加载数据（setDataList可做同步网络请求），结果在UI线程回调。
 */
public abstract class DataAdapter {
	/**
	 * 数据转换回调，在UI线程执行
	 */
	public interface OnTranceDataListener {
		void tranceData(List<DictData> dataList);
	}

	protected Context context;
	/**
	 * 传给setDataList的扩展参数
	 */
	protected Map<String, Object> dataExtParams = new HashMap<String, Object>();
	private List<DictData> dataList = new ArrayList<DictData>();
	private boolean loaded = false;
	private boolean cascade = false;
	/**
	 * Bound to the main Looper, so listener callbacks run on the UI thread whichever thread called
	 * tranceData.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DataAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 加载数据到dataList，在后台线程调用
	 * @return 是否加载成功；失败时下次使用重新加载
	 */
	public abstract boolean setDataList(List<DictData> dataList, Map<String, Object> dataExtParams);

	/**
	 * 确保数据已加载，然后在UI线程回调listener
	 */
	public void tranceData(DictEditText dictEditText, final OnTranceDataListener listener) {
		new Thread() {
			public void run() {
				final List<DictData> list = load();
				handler.post(new Runnable() {
					public void run() {
						listener.tranceData(list);
					}
				});
			}
		}.start();
	}

	private synchronized List<DictData> load() {
		if (!loaded) {
			// Each attempt gets a fresh list, so a failed or repeated load never adds to earlier
			// entries, and holders of the previous list keep it unchanged.
			dataList = new ArrayList<DictData>();
			loaded = setDataList(dataList, dataExtParams);
		}
		return dataList;
	}

	/**
	 * 设置是否已加载，false时下次使用重新加载（级联父项改变时）
	 */
	public synchronized void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public void setCascade(boolean cascade) {
		this.cascade = cascade;
	}

	public boolean isCascade() {
		return cascade;
	}
}
