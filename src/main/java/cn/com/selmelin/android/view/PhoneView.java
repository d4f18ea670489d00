/*
 * A horizontal row of three phone-type fields for area code, number and extension, separated by
 * "-" labels. Widths are weighted 3:6:3.
 */
package cn.com.selmelin.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 固定电话输入：区号、号码、分机三个输入框，getText合并为“区号-号码-分机”（空的部分省略）。
 */
public class PhoneView extends LinearLayout {
	private EditText area, number, extension;

	public PhoneView(Context context) {
		this(context, null);
	}

	public PhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		area = addEdit(context, "区号", 3);
		addSeparator(context);
		number = addEdit(context, "电话号码", 6);
		addSeparator(context);
		extension = addEdit(context, "分机", 3);
	}

	private EditText addEdit(Context context, String hint, float weight) {
		EditText et = new EditText(context);
		et.setHint(hint);
		et.setInputType(InputType.TYPE_CLASS_PHONE);
		// Width 0 with a weight divides the row's free space, so with weights 3, 6 and 3 the
		// number field gets half.
		addView(et, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return et;
	}

	private void addSeparator(Context context) {
		TextView tv = new TextView(context);
		tv.setText("-");
		addView(tv);
	}

	public String getText() {
		String a = area.getText().toString();
		String e = extension.getText().toString();
		// Area "010", number "12345678" and empty extension give "010-12345678"; the number is
		// always appended, so an area code alone gives "010-".
		return (a.length() > 0 ? a + "-" : "") + number.getText() + (e.length() > 0 ? "-" + e : "");
	}

	public void setError(CharSequence error) {
		// The error always shows on the number field, whichever part was wrong.
		number.setError(error);
	}
}
