/*
 * Limits the field's length, as measured by StringUtil.getEnLen, to len by passing each insertion
 * to StringUtil.subStr along with the room left in dest.
 */
package cn.com.selmelin.android.widget.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

import cn.com.selmelin.android.util.StringUtil;

public class EnLenthInputFilter implements InputFilter {
	int len;

	/**
	 * Overwritten on every filter call, so it keeps no running total between edits.
	 */
	int currLen = 0; // 当前长度

	public EnLenthInputFilter(int len) {
		super();
		this.len = len;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		// Measures dest without the range dstart..dend being replaced.
		currLen = StringUtil.getEnLen(dest.toString())
				- StringUtil.getEnLen(dest.subSequence(dstart, dend).toString());

		return StringUtil.subStr(source.toString(), len - currLen);
	}

}
