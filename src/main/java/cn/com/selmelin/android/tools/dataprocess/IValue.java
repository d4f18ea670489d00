package cn.com.selmelin.android.tools.dataprocess;

import android.view.View;

/**
 * 控件取值与设值
 */
public interface IValue {
	/**
	 * 取控件的值，转换为type类型
	 */
	Object getValue(View view, Class<?> type) throws Exception;

	/**
	 * 取控件的值（字符串）
	 */
	String getValueStr(View view);

	/**
	 * 把值设到控件，多值以splitFlag分隔
	 */
	boolean setValue(Object value, View view, String splitFlag);

	/**
	 * 把字符串值转换为clz类型
	 */
	Object getValueByStr(String value, Class<?> clz) throws Exception;
}
