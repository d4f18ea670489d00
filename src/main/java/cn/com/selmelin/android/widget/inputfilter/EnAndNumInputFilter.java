/*
 * Accepts inserted text only if every character is an ASCII letter or digit; otherwise the whole
 * insertion is dropped, so pasting "ab-1" inserts nothing rather than "ab1".
 */
package cn.com.selmelin.android.widget.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 限制输入仅为英文或数字
 */
public class EnAndNumInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		boolean allowed = true;
		int len = source.length();
		for (int i = 0; i < len; i++) {
			if (!Pattern.matches("[a-zA-Z0-9]{1}", String.valueOf(source.charAt(i)))) {
				allowed = false;
				break;
			}
		}
		return allowed ? source : "";
	}

}
