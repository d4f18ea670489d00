package cn.com.selmelin.android.tools.dataprocess;

import android.view.View;

import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;

/**
 * 字段校验
 */
public interface IValidation {
	/**
	 * @param key 字段名
	 * @param clz 字段类型
	 * @param v 控件
	 * @param fp 字段标注
	 * @param text 字段中文名
	 * @param iv 取值类
	 * @return {错误提示（通过时为""）, 值}
	 */
	String[] check(String key, Class<?> clz, View v, FieldProperty fp, String text, IValue iv);
}
