/*
 * Callback that takes an InterruptThread and a value of generic type T.
 */
package cn.com.selmelin.android.tools.thread;

public interface OnEditViewListener<T> {
	void editView(InterruptThread thread, T v);
}
