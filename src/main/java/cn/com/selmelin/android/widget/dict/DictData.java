/*
 * Abstract dictionary entry with a code, a display text and an optional spelling used for
 * filtering; it is Serializable, so entries can be written with Java serialization.
 */
package cn.com.selmelin.android.widget.dict;

import java.io.Serializable;

/**
 * 字典数据：代码、显示内容、拼音（筛选用）
 */
public abstract class DictData implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String getCode();

	public abstract String getDetail();

	public abstract String getSpell();
}
