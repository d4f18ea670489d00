/*
 * Rejects an insertion outright if any of its characters is a double or single quote, so pasting a
 * quoted word inserts nothing; other text passes unchanged.
 */
package cn.com.selmelin.android.widget.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 限制输入不能有引号
 */
public class NoQuotInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		boolean allowed = true;
		int len = source.length();
		for (int i = 0; i < len; i++) {
			if (Pattern.matches("[\"']{1}", String.valueOf(source.charAt(i)))) {
				allowed = false;
				break;
			}
		}
		return allowed ? source : "";
	}

}
