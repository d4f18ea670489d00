/*
 * Binds form views to an entity class through @FieldProperty on that class's own declared fields;
 * superclass fields are not read. validation reads each mapped view as a string, checks it and
 * records it by field name. getEntity builds an instance from those strings or straight from the
 * views, and setView writes field values back. Custom IValue and IValidation classes are created
 * by reflection on each use; plain text handling applies otherwise.
 */
package cn.com.selmelin.android.tools.dataprocess;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.selmelin.android.tools.dataprocess.annotation.FieldProperty;
import cn.com.selmelin.android.tools.dataprocess.annotation.TipProperty;
import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;
import cn.com.selmelin.android.tools.dataprocess.util.ErrorTipUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 表单绑定：按实体类的@FieldProperty字段校验界面控件、取值成实体、把实体值设回控件。
 */
public class DataTool {
	/**
	 * 普通文本控件（TextView）的取值与设值
	 */
	private static final IValue TEXT_VALUE = new IValue() {
		// Conversion returns the string unchanged whatever type is asked for, so fields without a
		// custom IValue must be String-typed or Field.set throws IllegalArgumentException.
		public Object getValue(View view, Class<?> type) throws Exception {
			return getValueByStr(getValueStr(view), type);
		}

		public String getValueStr(View view) {
			return ((TextView) view).getText().toString();
		}

		public boolean setValue(Object value, View view, String splitFlag) {
			((TextView) view).setText(value == null ? "" : value.toString());
			return true;
		}

		public Object getValueByStr(String value, Class<?> clz) throws Exception {
			return value;
		}
	};

	/**
	 * 逐个字段校验：必填、正则（提示dataExpressionTip）、validationClass，遇到第一个错误即止。
	 * 错误提示合并到结果，各字段的值放入vr.entity；setError时在控件上显示（或清除）错误。
	 */
	public static ValidationResult validation(Class<?> clz, View root, boolean setError) {
		ValidationResult vr = new ValidationResult();
		vr.entity = new HashMap<String, String>();
		// Every annotated field is checked and its string stored, whatever earlier fields
		// returned; how the results combine is left to ValidationResult.merge.
		for (Field f : clz.getDeclaredFields()) {
			FieldProperty fp = f.getAnnotation(FieldProperty.class);
			if (fp == null) {
				continue;
			}
			View v = root.findViewById(fp.mapToViewId());
			String[] re = check(f, v, fp, getIValue(fp));
			vr.entity.put(f.getName(), re[1]);
			if (setError) {
				ErrorTipUtil.setError(v, re[0]);
			}
			// re[0] must be non-null because trim is called on it; "" means the field passed.
			vr.merge(new ValidationResult(TextUtils.isEmpty(re[0]), re[0].trim()));
		}
		return vr;
	}

	private static String[] check(Field f, View v, FieldProperty fp, IValue iv) {
		TipProperty tp = f.getAnnotation(TipProperty.class);
		// Label precedence is a nonzero fieldCNId string resource, else fieldCN, else the field
		// name; e.g. an empty required field labelled 姓名 yields "姓名为必填项".
		String text = tp == null ? f.getName() : tp.fieldCNId() != 0 ? v.getContext().getString(tp.fieldCNId()) : tp.fieldCN();
		String value = iv.getValueStr(v);
		if (TextUtils.isEmpty(value)) {
			return new String[]{fp.required() ? text + "为必填项" : "", value};
		}
		// The regex and validationClass run only on non-empty values, and matches must cover the
		// whole string; the custom class runs only after the regex passes.
		if (fp.dataExpression().length() > 0 && !value.matches(fp.dataExpression())) {
			return new String[]{fp.dataExpressionTip(), value};
		}
		if (fp.validationClass() != IValidation.class) {
			return newInstance(fp.validationClass()).check(f.getName(), f.getType(), v, fp, text, iv);
		}
		return new String[]{"", value};
	}

	/**
	 * 生成实体：有校验结果时用其中的值（可在非UI线程调用），否则从控件取值
	 */
	public static Object getEntity(Class<?> clz, View root, ValidationResult vr) throws Exception {
		// Needs an accessible no-arg constructor. With vr, the views are not touched, and a field
		// missing from vr.entity gets getValueByStr(null, type).
		Object entity = clz.newInstance();
		for (Field f : clz.getDeclaredFields()) {
			FieldProperty fp = f.getAnnotation(FieldProperty.class);
			if (fp == null) {
				continue;
			}
			IValue iv = getIValue(fp);
			f.setAccessible(true);
			if (vr != null && vr.entity != null) {
				f.set(entity, iv.getValueByStr(vr.entity.get(f.getName()), f.getType()));
			} else {
				f.set(entity, iv.getValue(root.findViewById(fp.mapToViewId()), f.getType()));
			}
		}
		return entity;
	}

	/**
	 * 把实体的值设到控件，多值以逗号分隔
	 */
	public static void setView(Object entity, Class<?> clz, View root) {
		for (Field f : clz.getDeclaredFields()) {
			FieldProperty fp = f.getAnnotation(FieldProperty.class);
			if (fp == null) {
				continue;
			}
			f.setAccessible(true);
			try {
				getIValue(fp).setValue(f.get(entity), root.findViewById(fp.mapToViewId()), ",");
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static IValue getIValue(FieldProperty fp) {
		// Custom IValue classes need a no-arg constructor; a new instance is made on every call,
		// and any failure comes back as RuntimeException.
		return fp.valueConstructClass() == IValue.class ? TEXT_VALUE : newInstance(fp.valueConstructClass());
	}

	private static <T> T newInstance(Class<T> clz) {
		try {
			return clz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
