/*
 * Callback that checks a view's text and records its outcome in the supplied ValidationResult.
 */
package cn.com.selmelin.android.tools.validation;

import android.widget.TextView;

import cn.com.selmelin.android.tools.dataprocess.lang.ValidationResult;

public interface SimpleValidationMethod {
    public void validation(TextView textView, String text, ValidationResult v);
}
