/*
 * Adapts a DictEditText to IValue by reading and writing its code; strings pass through
 * unconverted.
 */
package cn.com.selmelin.android.tools.dataprocess.util;

import android.view.View;

import cn.com.selmelin.android.tools.dataprocess.IValue;
import cn.com.selmelin.android.view.DictEditText;

/**
 * 字典值
 */
public class DictValueUtil implements IValue {
	@Override
	public Object getValue(View view, Class<?> type) throws Exception {
		// The type argument is ignored; the code string is always returned.
		return getValueStr(view);
	}

	@Override
	public String getValueStr(View view) {
		return ((DictEditText) view).getCode();
	}

	@Override
	public boolean setValue(Object value, View view, String splitFlag) {
		((DictEditText) view).setCode((String) value);
		return false;
	}

	@Override
	public Object getValueByStr(String value, Class<?> clz) throws Exception {
		return value;
	}
}
